/*
 * Draws the plasma battery screen: a vertical charge bar, a stats well, a lower well holding the
 * charge slot, and tooltips for the bar and the empty slot. The constructor registers the machine
 * tabs and then inserts a links tab. Every draw call reads live values from the menu on each
 * frame, and all colours come from accent(), which depends on the battery tier. renderMainBg adds
 * leftPos/topPos to its positions, while renderMainLabels and the hover test use offsets relative
 * to the panel.
 */
package brinotro.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import brinotro.battery.PlasmaBatteryMenu;
import brinotro.client.gui.InfoPanel;
import brinotro.client.gui.LinksPanel;
import brinotro.client.gui.PoeGui;
import brinotro.client.gui.PoeScreen;
import brinotro.config.PoeConfig;
import brinotro.registry.ModItems;

/** Plasma Battery GUI — vertical charge bar, tier-accented slots and panels. */
public class PlasmaBatteryScreen extends PoeScreen<PlasmaBatteryMenu> {

    /**
     * Charge bar rectangle relative to the panel; renderMainBg draws it and renderMainTooltips
     * hit-tests it, so both stay aligned when it changes.
     */
    private static final int BAR_X = 14, BAR_Y = 26, BAR_W = 26, BAR_H = 120;
    /**
     * Stats well; values are right-aligned at STATS_X + STATS_W - 6 = 188.
     */
    private static final int STATS_X = 50, STATS_Y = 26, STATS_W = 144, STATS_H = 84;

    public PlasmaBatteryScreen(PlasmaBatteryMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // this::info is handed over as a supplier, so the info lines are rebuilt from current menu
        // values each time it is asked.
        addMachineTabs(menu.getBattery(), menu.getUiData(), () -> menu.getBattery().getTier(), separatorY, this::info);
        // Inserting at index 1 places the links tab right after the first tab. It receives menu
        // slot 1 and the first unlink button id.
        tabs.add(1, new Tab(Component.translatable("gui.brinotro.tab.links"),
            new ItemStack(ModItems.PLASMA_LINKER.get()),
            new LinksPanel(this, menu.getBattery(), menu.getBattery().getBlockPos(), PlasmaBatteryMenu.BUTTON_UNLINK_START,
                menu.slots.get(1), this::accent, Component.translatable("gui.brinotro.battery.links.hint"))));
    }

    @Override protected int accent() { return tierAccent(menu.getBattery().getTier()); }

    /**
     * Math.max(1, …) keeps a zero capacity from dividing by zero. For example, 2500 stored of
     * 10000 gives 0.25.
     */
    private double fraction() {
        return menu.getStored() / (double) Math.max(1, menu.getCapacity());
    }

    @Override
    protected void renderMainBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos, y = topPos, accent = accent();

        // The fraction is converted to an integer out of 10000 for the bar, so 0.25 becomes
        // 2500/10000.
        PoeGui.energyBarVertical(g, x + BAR_X, y + BAR_Y, BAR_W, BAR_H,
            (long) (fraction() * 10000), 10000, accent);

        PoeGui.well(g, x + STATS_X, y + STATS_Y, STATS_W, STATS_H, accent);
        // Lower well spans y 116–146, so its bottom lines up with the bar's bottom (26 + 120).
        PoeGui.well(g, x + STATS_X, y + 116, STATS_W, 30, accent);

        // Charge slot
        int sx = x + 160, sy = y + 124;
        PoeGui.accentSlot(g, sx, sy, accent);
        // The ghost item is drawn only while charge slot 0 is empty. It shows whichever gauntlet
        // the GAUNTLETS map iterates first.
        if (menu.slots.get(0).getItem().isEmpty()) {
            PoeGui.ghost(g, new ItemStack(ModItems.GAUNTLETS.values().iterator().next().get()), sx, sy);
        }
    }

    @Override
    protected void renderMainLabels(GuiGraphics g, int mouseX, int mouseY) {
        drawTierBadge(g, menu.getBattery().getTier());

        int x = 56;
        int right = STATS_X + STATS_W - 6;
        // Row spacing is the font line height plus 5 pixels.
        int line = PoeGui.lineHeight() + 5;

        g.pose().pushPose();
        // Translating before scaling keeps the position in unscaled pixels while the text is 1.6×
        // larger. The text has one decimal, e.g. "25.0%".
        g.pose().translate(x, STATS_Y + 6, 0);
        g.pose().scale(1.6f, 1.6f, 1f);
        g.drawString(font, String.format("%.1f%%", fraction() * 100), 0, 0, PoeGui.opaque(accent()), false);
        g.pose().popPose();

        int y = STATS_Y + 24;
        statLine(g, Component.translatable("gui.brinotro.stat.buffer"),
            Component.literal(PoeGui.number(menu.getStored()) + " FE"), x, y, right);
        statLine(g, Component.translatable("gui.brinotro.stat.capacity"),
            Component.literal(PoeGui.number(menu.getCapacity()) + " FE"), x, y + line, right);
        statLine(g, Component.translatable("gui.brinotro.stat.in"),
            Component.literal("+" + PoeGui.number(menu.getAverageIn()) + " FE/t").withStyle(ChatFormatting.GREEN),
            x, y + line * 2, right);
        // Output turns red instead of gold while redstone blocks the flow.
        statLine(g, Component.translatable("gui.brinotro.stat.out"),
            Component.literal("-" + PoeGui.number(menu.getAverageOut()) + " FE/t")
                .withStyle(menu.isRedstoneBlocked() ? ChatFormatting.RED : ChatFormatting.GOLD),
            x, y + line * 3, right);

        // STATS_Y + 96 = 122, which falls inside the lower well.
        PoeGui.text(g, font, Component.translatable("gui.brinotro.battery.charge_slot"), x, STATS_Y + 96, 0xFFE6EEF6);
        PoeGui.text(g, font, Component.translatable(menu.isRedstoneBlocked()
                ? "gui.brinotro.battery.blocked" : "gui.brinotro.battery.flowing"),
            x, STATS_Y + 96 + line, menu.isRedstoneBlocked() ? 0xFFFF5D5D : 0xFF8C9AAB);
    }

    @Override
    protected void renderMainTooltips(GuiGraphics g, int mouseX, int mouseY) {
        // The hover area is one pixel larger than the bar on every side.
        if (isHovering(BAR_X - 1, BAR_Y - 1, BAR_W + 2, BAR_H + 2, mouseX, mouseY)) {
            g.renderComponentTooltip(font, batteryTooltip(), mouseX, mouseY);
        } else if (hoveredSlot != null && hoveredSlot.index == 0 && !hoveredSlot.hasItem()) {
            g.renderComponentTooltip(font, List.of(
                Component.translatable("gui.brinotro.battery.charge_slot"),
                Component.translatable("gui.brinotro.battery.charge_slot.tooltip")
                    .withStyle(ChatFormatting.GRAY)), mouseX, mouseY);
        }
    }

    private List<Component> batteryTooltip() {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("gui.brinotro.energy_long",
            PoeGui.number(menu.getStored()), PoeGui.number(menu.getCapacity())).withStyle(ChatFormatting.RED));
        // The time estimate uses net flow in FE per tick, divided by 20 ticks per second. With
        // capacity 10000, 4000 stored and net +300, the result is 6000 / 300 / 20 = 1 s. A net of
        // exactly zero adds no line.
        long net = menu.getAverageIn() - menu.getAverageOut();
        if (net > 0) {
            double seconds = (menu.getCapacity() - menu.getStored()) / (double) net / 20.0;
            lines.add(Component.translatable("gui.brinotro.energy.full_in",
                PoeGui.duration(seconds)).withStyle(ChatFormatting.GREEN));
        } else if (net < 0) {
            double seconds = menu.getStored() / (double) -net / 20.0;
            lines.add(Component.translatable("gui.brinotro.energy.empty_in",
                PoeGui.duration(seconds)).withStyle(ChatFormatting.GOLD));
        }
        lines.add(Component.translatable("gui.brinotro.battery.max_transfer",
            PoeGui.number(PoeConfig.batteryTransfer(menu.getBattery().getTier())))
            .withStyle(ChatFormatting.DARK_GRAY));
        return lines;
    }

    private List<InfoPanel.Line> info() {
        return InfoPanel.machineInfo("battery", List.of(
            InfoPanel.Line.of(Component.translatable("gui.brinotro.info.buffer",
                PoeGui.number(menu.getCapacity()))),
            InfoPanel.Line.of(Component.translatable("gui.brinotro.battery.max_transfer",
                PoeGui.number(PoeConfig.batteryTransfer(menu.getBattery().getTier()))))
        ), menu.getUiData());
    }
}
