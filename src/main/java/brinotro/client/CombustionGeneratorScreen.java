/*
 * Draws the combustion generator's main tab. The tab has a fuel slot with a furnace-style flame, a
 * stats well, a horizontal burn-time bar and an energy bar. The accent color follows the menu's
 * tier, and the same tier supplier is given to the machine tabs. The flame, the burn bar and the
 * status line all read the menu's burn time and burn duration. The energy tooltip uses
 * fePerTick(), so it reports zero output while nothing is burning.
 */
package brinotro.client;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import brinotro.client.gui.InfoPanel;
import brinotro.client.gui.PoeGui;
import brinotro.client.gui.PoeScreen;
import brinotro.combustion.CombustionGeneratorMenu;
import brinotro.config.PoeConfig;

/**
 * Combustion generator: a furnace-style flame well over the fuel slot, a stats well and a
 * burn-time bar.
 */
public class CombustionGeneratorScreen extends PoeScreen<CombustionGeneratorMenu> {

    private static final int ENERGY_X = 182;
    private static final int ENERGY_Y = 26;
    private static final int ENERGY_W = 12;
    private static final int ENERGY_H = 120;

    private static final int FLAME_X = 33;
    private static final int FLAME_Y = 30;
    private static final int FLAME_W = 10;
    private static final int FLAME_H = 34;

    private static final int STATS_X = 62;
    private static final int STATS_Y = 26;
    private static final int STATS_W = 112;
    private static final int STATS_H = 64;

    private static final int BURN_Y = 104;

    public CombustionGeneratorScreen(CombustionGeneratorMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        addMachineTabs(menu.getGenerator(), menu.getUiData(), menu::getTier, separatorY, this::info);
    }

    @Override
    protected int accent() {
        // Tier 0 and below are clamped to tier 1, so the accent always has a tier color to use.
        return tierAccent(Math.max(1, menu.getTier()));
    }

    /** The live output: zero while the flame is out, otherwise the generator's per-tick rate. */
    private int fePerTick() {
        return menu.getBurnTime() > 0 ? menu.getGenerator().fePerTick() : 0;
    }

    @Override
    protected void renderMainBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        int accent = accent();

        // This small well starts at x + 12 and is 44 px wide, so it ends just before the stats
        // well, which starts at x + 62.
        PoeGui.well(g, x + STATS_X - 50, y + STATS_Y, 44, STATS_H, accent);

        // Fuel slot well, the usual dark frame and ghost hint.
        PoeGui.accentSlot(g, x + CombustionGeneratorMenu.FUEL_X, y + CombustionGeneratorMenu.FUEL_Y, accent);
        // Slot 0 is the fuel slot. A coal ghost is drawn only while it is empty.
        if (menu.slots.get(0).getItem().isEmpty()) {
            PoeGui.ghost(g, new ItemStack(Items.COAL), x + CombustionGeneratorMenu.FUEL_X, y + CombustionGeneratorMenu.FUEL_Y);
        }

        // The furnace flame: drains from the top as the fuel burns.
        g.fill(x + FLAME_X - 1, y + FLAME_Y - 1, x + FLAME_X + FLAME_W + 1, y + FLAME_Y + FLAME_H + 1,
                PoeGui.argb(0x70, accent));
        g.fill(x + FLAME_X, y + FLAME_Y, x + FLAME_X + FLAME_W, y + FLAME_Y + FLAME_H, 0xF0040608);
        if (menu.getBurnTime() > 0 && menu.getBurnDuration() > 0) {
            // The flame height is proportional to the burn time left and is never less than one
            // pixel. For example, 850 of 1600 ticks gives 34·850/1600 = 18 px, filled upward from
            // the bottom.
            int h = Math.max(1, FLAME_H * menu.getBurnTime() / menu.getBurnDuration());
            // The flame flickers while it burns, unless animations are disabled.
            float flicker = PoeGui.animations()
                    ? 0.85F + 0.15F * (float) Math.sin(PoeGui.time() * 0.6F) : 1F;
            g.fillGradient(x + FLAME_X, y + FLAME_Y + FLAME_H - h,
                    x + FLAME_X + FLAME_W, y + FLAME_Y + FLAME_H,
                    PoeGui.argb((int) (255 * flicker), 0xFFD24A), 0xFFE0520F);
        }

        // Stats well, burn-time bar and energy bar.
        PoeGui.well(g, x + STATS_X, y + STATS_Y, STATS_W, STATS_H, accent);
        // The bar runs from x + 12 for 162 px. The duration is clamped to at least 1, so the bar
        // gets a positive maximum even before any fuel has burned.
        PoeGui.flowBar(g, x + STATS_X - 50,
                y + BURN_Y, 162, 6,
                menu.getBurnTime(), Math.max(1, menu.getBurnDuration()), 0xFF8A2A, menu.getBurnTime() > 0);
        PoeGui.energyBarVertical(g, x + ENERGY_X, y + ENERGY_Y, ENERGY_W, ENERGY_H,
                menu.getEnergy(), menu.getCapacity(), accent);
    }

    @Override
    protected void renderMainLabels(GuiGraphics g, int mouseX, int mouseY) {
        drawTierBadge(g, menu.getTier());

        int tier = menu.getTier();
        // Stat values are right-aligned five pixels inside the stats well's right edge, at 62 +
        // 112 - 5 = 169.
        int right = STATS_X + STATS_W - 5;
        int line = PoeGui.lineHeight() + 4;
        statLine(g, Component.translatable("gui.brinotro.stat.generation"),
                Component.translatable("gui.brinotro.combustion.rate", PoeGui.number(menu.getGenerator().fePerTick())),
                STATS_X + 5, STATS_Y + 6, right);
        statLine(g, Component.translatable("gui.brinotro.stat.efficiency"),
                Component.literal("x" + String.format("%.2f", PoeConfig.combustionEfficiency(tier))),
                STATS_X + 5, STATS_Y + 6 + line, right);
        statLine(g, Component.translatable("gui.brinotro.stat.burn_left"),
                Component.literal(PoeGui.duration(menu.getBurnTime() / 20.0)),
                STATS_X + 5, STATS_Y + 6 + line * 2, right);
        statLine(g, Component.translatable("gui.brinotro.stat.buffer"),
                Component.literal(PoeGui.number(menu.getEnergy()) + " FE"),
                STATS_X + 5, STATS_Y + 6 + line * 3, right);

        // Burning takes priority over everything else. Otherwise a full buffer is reported before
        // lack of fuel, because energy at capacity explains why no fuel is burning.
        Component status = Component.translatable(menu.getBurnTime() > 0
                ? "gui.brinotro.status.burning"
                : menu.getEnergy() >= menu.getCapacity() ? "gui.brinotro.status.buffer_full"
                : "gui.brinotro.status.no_fuel");
        PoeGui.text(g, font, status, 12, BURN_Y + 11, menu.getBurnTime() > 0 ? 0xFF5DFF8F : 0xFFFFC14A);
    }

    @Override
    protected void renderMainTooltips(GuiGraphics g, int mouseX, int mouseY) {
        if (isHovering(ENERGY_X - 1, ENERGY_Y - 1, ENERGY_W + 2, ENERGY_H + 2, mouseX, mouseY)) {
            // The rate comes from fePerTick(), so the tooltip shows zero output while the flame is
            // out.
            g.renderComponentTooltip(font, energyTooltip(menu.getEnergy(), menu.getCapacity(), fePerTick()), mouseX, mouseY);
        } else if (isHovering(FLAME_X, FLAME_Y, FLAME_W, FLAME_H, mouseX, mouseY)
                || isHovering(12, BURN_Y - 2, 162, 10, mouseX, mouseY)) {
            // The burn-time tooltip shows for both the flame box and the burn bar's strip, which
            // is widened two pixels above the bar.
            g.renderTooltip(font, net.minecraft.network.chat.Component.translatable(
                    "gui.brinotro.burn_time", String.format("%.1f", menu.getBurnTime() / 20.0)), mouseX, mouseY);
        } else if (hoveredSlot == menu.slots.get(0) && !hoveredSlot.hasItem()) {
            // The fuel-slot help shows only while the hovered slot is the empty fuel slot.
            g.renderComponentTooltip(font, List.of(
                    Component.translatable("gui.brinotro.fuel_slot"),
                    Component.translatable("gui.brinotro.fuel_slot.desc").withStyle(ChatFormatting.GRAY)),
                    mouseX, mouseY);
        }
    }

    private List<InfoPanel.Line> info() {
        int tier = menu.getTier();
        return InfoPanel.machineInfo("combustion", List.of(
                InfoPanel.Line.of(Component.translatable("gui.brinotro.info.combustion.rate",
                        PoeGui.number(menu.getGenerator().fePerTick()))),
                InfoPanel.Line.of(Component.translatable("gui.brinotro.info.combustion.efficiency",
                        String.format("%.2f", PoeConfig.combustionEfficiency(tier)))),
                InfoPanel.Line.of(Component.translatable("gui.brinotro.info.buffer",
                        PoeGui.number(menu.getCapacity())))
        ), menu.getUiData());
    }
}
