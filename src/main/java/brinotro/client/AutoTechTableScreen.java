/*
 * Draws the automated tech table's screen entirely from menu state: a slot well with accent-framed
 * base and output slots, a cycle meter, an info panel and a vertical energy bar. The constructor
 * registers the machine tabs with info() as the source of the info tab's lines, and builds a
 * recipe book that reads stock() for the items on hand. renderMainBg adds leftPos and topPos to
 * every position, while renderMainLabels passes panel-relative coordinates without them.
 * renderMainTooltips shows at most one tooltip per frame, picked by hover region in a fixed
 * priority order.
 */
package brinotro.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import brinotro.client.gui.InfoPanel;
import brinotro.client.gui.PoeGui;
import brinotro.client.gui.PoeScreen;
import brinotro.client.gui.TechRecipeBook;
import brinotro.techtable.AutoTechTableBlockEntity;
import brinotro.techtable.AutoTechTableMenu;

/** The automated tech table: the manual table's panels plus an energy bar, crafting state and cycle meter. */
public class AutoTechTableScreen extends PoeScreen<AutoTechTableMenu> {

    /**
     * Single tint shared by every frame, the meter, the energy bar and the recipe book; the solid
     * fills for the plus and the arrowhead wrap it in PoeGui.opaque.
     */
    private static final int ACCENT = 0xFFA43A; // tech orange

    /**
     * The bar's rectangle relative to the screen origin; renderMainTooltips reuses it with a
     * one-pixel margin, so editing these moves both the drawn bar and its hover area.
     */
    private static final int ENERGY_X = 182, ENERGY_Y = 26, ENERGY_W = 12, ENERGY_H = 120;
    /** The info panel below the slots. */
    private static final int INFO_X = 12, INFO_Y = 84, INFO_W = 162, INFO_H = 62;
    /**
     * The arrowhead starts at FLOW_X + FLOW_W (140) and is 4 pixels wide, which is why the meter's
     * hover strip is FLOW_W + 4 wide.
     */
    private static final int FLOW_X = 110, FLOW_W = 30;

    public AutoTechTableScreen(AutoTechTableMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // info is passed as a method reference, so its lines are built from the table's values at
        // the moment it is called rather than once here.
        addMachineTabs(menu.getTable(), menu.getUiData(), () -> 0, separatorY, this::info);
        // The recipe book gets stock as a supplier, so it sees the table's current inputs each
        // time it asks instead of a list copied at construction.
        this.recipeBook = new TechRecipeBook(this, ACCENT, 149, 65, this::stock);
    }

    /** The non-empty stacks of the table's first seven slots, handed to the recipe book. */
    private List<ItemStack> stock() {
        List<ItemStack> out = new ArrayList<>();
        // Only slots 0 to 6 are read; empty stacks are skipped, so the list can be shorter than
        // seven or empty.
        for (int i = 0; i < 7; i++) {
            ItemStack stack = this.menu.getTable().getItems().getStackInSlot(i);
            if (!stack.isEmpty()) out.add(stack);
        }
        return out;
    }

    @Override protected int accent() { return ACCENT; }

    // Status 1 is crafting.
    private boolean working() { return this.menu.getStatus() == AutoTechTableBlockEntity.STATUS_WORKING; }

    @Override
    protected void renderMainBg(GuiGraphics gg, float partialTick, int mouseX, int mouseY) {
        // Every position below is offset from this corner, so the whole screen moves together when
        // it is re-centred.
        int x = this.leftPos, y = this.topPos;

        // Well behind the slot area, 164 by 54 pixels starting at (10, 24).
        PoeGui.well(gg, x + 10, y + 24, 164, 54, ACCENT);
        drawMachineSlots(gg);

        // Base slot and result slot, framed in the accent.
        PoeGui.accentSlot(gg, x + AutoTechTableMenu.BASE_X, y + AutoTechTableMenu.BASE_Y, ACCENT);
        PoeGui.accentSlot(gg, x + AutoTechTableMenu.OUTPUT_X, y + AutoTechTableMenu.OUTPUT_Y, ACCENT);

        // A plus between inputs and base, then the cycle meter ending in an arrowhead toward the output.
        int ay = y + AutoTechTableMenu.BASE_Y + 7;
        // Horizontal stroke of the plus, 7 pixels wide from x+73 to x+80; the next fill is the
        // vertical stroke at x+76 from ay-3 to ay+4, so the two cross at (76, ay).
        gg.fill(x + 73, ay, x + 80, ay + 1, PoeGui.opaque(ACCENT));
        gg.fill(x + 76, ay - 3, x + 77, ay + 4, PoeGui.opaque(ACCENT));
        // The meter is 3 pixels tall starting at ay-1, which centres it on the same row as the
        // plus and the arrowhead.
        PoeGui.flowBar(gg, x + FLOW_X, ay - 1, FLOW_W, 3,
                this.menu.getTimer(), this.menu.getInterval(), ACCENT, working());
        // Each column of the arrowhead loses a pixel at top and bottom: i=0 spans ay-3 to ay+4 (7
        // pixels), i=3 spans ay to ay+1 (1 pixel), giving a right-pointing triangle.
        for (int i = 0; i < 4; i++) {
            gg.fill(x + FLOW_X + FLOW_W + i, ay - 3 + i, x + FLOW_X + FLOW_W + i + 1, ay + 4 - i, PoeGui.opaque(ACCENT));
        }

        // Info panel with the last crafted item; its text is drawn in renderMainLabels.
        PoeGui.well(gg, x + INFO_X, y + INFO_Y, INFO_W, INFO_H, ACCENT);
        // The icon sits 4 pixels in and 16 down, so its 16-pixel width ends at INFO_X+20, just
        // left of the "last" text drawn at INFO_X+23.
        ItemStack last = this.menu.getTable().getLastResult();
        if (!last.isEmpty()) gg.renderItem(last, x + INFO_X + 4, y + INFO_Y + 16);

        PoeGui.energyBarVertical(gg, x + ENERGY_X, y + ENERGY_Y, ENERGY_W, ENERGY_H,
                this.menu.getEnergy(), this.menu.getCapacity(), ACCENT);
    }

    /** The single status word, coloured to match the lamp on the block. */
    private Component status() {
        // The colour depends only on the lamp state returned by light(st); any status whose lamp
        // is none of the three listed falls back to gray.
        int st = this.menu.getStatus();
        ChatFormatting color = switch (AutoTechTableBlockEntity.light(st)) {
            case AutoTechTableBlockEntity.LIGHT_AMBER -> ChatFormatting.YELLOW;
            case AutoTechTableBlockEntity.LIGHT_GREEN -> ChatFormatting.GREEN;
            case AutoTechTableBlockEntity.LIGHT_RED -> ChatFormatting.RED;
            default -> ChatFormatting.GRAY;
        };
        // 3 is no energy, 5 is switched off; the rest use the table's own keys.
        String key = st == AutoTechTableBlockEntity.STATUS_NO_ENERGY ? "gui.brinotro.machine.status.no_energy"
                : st == AutoTechTableBlockEntity.STATUS_OFF ? "gui.brinotro.machine.status.off"
                : "gui.brinotro.automated_tech_table.status." + AutoTechTableBlockEntity.statusKey(st);
        return Component.translatable(key).withStyle(color);
    }

    @Override
    protected void renderMainLabels(GuiGraphics gg, int mouseX, int mouseY) {
        AutoTechTableBlockEntity table = this.menu.getTable();
        PoeGui.text(gg, this.font, Component.translatable("gui.brinotro.automated_tech_table.inputs"),
                16, 26, 0xFF8C9AAB);
        PoeGui.text(gg, this.font, Component.translatable("gui.brinotro.automated_tech_table.base"),
                88, 33, 0xFF8C9AAB);
        PoeGui.text(gg, this.font, Component.translatable("gui.brinotro.automated_tech_table.output"),
                148, 33, 0xFF8C9AAB);

        // Rows in the panel are lineHeight+3 apart: status at ty, the "last" label at ty+line, the
        // item name at ty+2*line-2 to tuck it under the label, and the owner or lock line at
        // ty+3*line.
        int tx = INFO_X + 5, ty = INFO_Y + 4, line = PoeGui.lineHeight() + 3;
        PoeGui.text(gg, this.font, status(), tx, ty, 0xFFE6EEF6);

        ItemStack last = table.getLastResult();
        Component lastName = last.isEmpty()
                ? Component.translatable("gui.brinotro.automated_tech_table.none")
                : last.getHoverName();
        PoeGui.text(gg, this.font, Component.translatable("gui.brinotro.automated_tech_table.last"),
                tx + 18, ty + line, 0xFF8C9AAB);
        // The x offset of 18 keeps the name clear of the item icon drawn in renderMainBg.
        PoeGui.text(gg, this.font, lastName, tx + 18, ty + line * 2 - 2, 0xFFFFD9A8);

        // Status 2 is locked: show what is needed instead of the owner.
        if (this.menu.getStatus() == AutoTechTableBlockEntity.STATUS_LOCKED) {
            // lockedName() fills the translation's argument, replacing the owner row while the
            // table is locked.
            PoeGui.text(gg, this.font, Component.translatable("gui.brinotro.automated_tech_table.needs",
                    table.lockedName()), tx, ty + line * 3, 0xFFFF7070);
        } else {
            // An empty owner name is shown as "?" so the row is never blank.
            PoeGui.text(gg, this.font, Component.translatable("gui.brinotro.automated_tech_table.owner",
                    table.getOwnerName().isEmpty() ? "?" : table.getOwnerName()), tx, ty + line * 3, 0xFF8C9AAB);
        }
    }

    /** Lines for the machine info tab. */
    private List<InfoPanel.Line> info() {
        // interval() is in ticks and divided by 20 to give seconds, formatted with one decimal in
        // Locale.ROOT so the separator is always a dot; 50 ticks shows as "2.5".
        AutoTechTableBlockEntity table = this.menu.getTable();
        return List.of(
                new InfoPanel.Line(Component.translatable("gui.brinotro.automated_tech_table.info.title"), true),
                new InfoPanel.Line(Component.translatable("gui.brinotro.automated_tech_table.info.cycle",
                        String.format(Locale.ROOT, "%.1f", table.interval() / 20.0)), false),
                new InfoPanel.Line(Component.translatable("gui.brinotro.automated_tech_table.info.cost",
                        PoeGui.number(table.energyPerCraft())), false),
                new InfoPanel.Line(Component.translatable("gui.brinotro.automated_tech_table.info.owner",
                        table.getOwnerName().isEmpty() ? "?" : table.getOwnerName()), false),
                new InfoPanel.Line(Component.translatable("gui.brinotro.automated_tech_table.info.automation"), false));
    }

    @Override
    protected void renderMainTooltips(GuiGraphics gg, int mouseX, int mouseY) {
        // Checked in order: energy bar, then an empty base slot, then the meter strip, then the
        // info panel; the first match wins.
        if (isHovering(ENERGY_X - 1, ENERGY_Y - 1, ENERGY_W + 2, ENERGY_H + 2, mouseX, mouseY)) {
            gg.renderComponentTooltip(this.font,
                    energyTooltip(this.menu.getEnergy(), this.menu.getCapacity(), 0L), mouseX, mouseY);
        } else if (this.hoveredSlot != null && !this.hoveredSlot.hasItem()
                && this.hoveredSlot.index == AutoTechTableBlockEntity.SLOT_BASE) {
            // Hint shown only while the base slot is empty, telling the player what belongs there.
            gg.renderTooltip(this.font, Component.translatable("gui.brinotro.tech_table.base_slot"),
                    mouseX, mouseY);
        } else if (isHovering(FLOW_X, ENERGY_Y + 20, FLOW_W + 4, 9, mouseX, mouseY)) {
            // The hover strip is fixed at y 46 to 55 and x FLOW_X to FLOW_X+34, covering meter and
            // arrowhead horizontally; it is not derived from BASE_Y, so moving the base slot does
            // not move it.
            gg.renderComponentTooltip(this.font, List.of(
                    Component.translatable("gui.brinotro.automated_tech_table.cycle",
                            String.format(Locale.ROOT, "%.1f", this.menu.getInterval() / 20.0),
                            PoeGui.number(this.menu.getTable().energyPerCraft()))), mouseX, mouseY);
        } else if (isHovering(INFO_X, INFO_Y, INFO_W, INFO_H, mouseX, mouseY)) {
            // Help text for the whole info panel; the last two lines are grayed as secondary.
            gg.renderComponentTooltip(this.font, List.of(
                    Component.translatable("gui.brinotro.automated_tech_table.help.1"),
                    Component.translatable("gui.brinotro.automated_tech_table.help.2")
                            .withStyle(ChatFormatting.GRAY),
                    Component.translatable("gui.brinotro.automated_tech_table.help.3")
                            .withStyle(ChatFormatting.GRAY)), mouseX, mouseY);
        }
    }
}
