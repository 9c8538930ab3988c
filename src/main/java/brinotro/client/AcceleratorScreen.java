/*
 * Draws the Temporal Accelerator screen on top of the shared PoeScreen frame. Background, labels
 * and tooltips are drawn in separate passes, and all of them read live values from the menu and
 * its machine each frame. The tab panel is given the `info` method, so its lines are also built
 * from those live values. The clock's hands turn with the machine's speed while it works;
 * otherwise they creep at a fixed slow rate. The layout constants place both the drawn wells and
 * the hover areas, so changing one moves both.
 */
package brinotro.client;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import brinotro.accelerator.AcceleratorBlockEntity;
import brinotro.client.gui.InfoPanel;
import brinotro.client.gui.PoeGui;
import brinotro.client.gui.PoeScreen;
import brinotro.config.PoeConfig;
import brinotro.machine.CoreMachineMenu;
import brinotro.registry.ModItems;

/** Temporal Accelerator GUI: core slot, clock whose hands turn with the accelerator speed, energy column. */
public class AcceleratorScreen extends PoeScreen<CoreMachineMenu> {

    /**
     * Offsets from leftPos/topPos; the energy column is both drawn and hit-tested with these
     * values.
     */
    private static final int ENERGY_X = 182, ENERGY_Y = 26, ENERGY_W = 12, ENERGY_H = 120;
    /**
     * The viewport holds the status line, the clock and the block count, and hovering it shows the
     * help tooltip.
     */
    private static final int VIEW_X = 12, VIEW_Y = 70, VIEW_W = 162, VIEW_H = 76;

    public AcceleratorScreen(CoreMachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The tier and the info lines are passed as a supplier and a method reference, so the tabs
        // read the current values whenever they use them.
        addMachineTabs(menu.getMachine(), menu.getUiData(), () -> menu.getMachine().getTier(), separatorY, this::info);
    }

    /**
     * The cast assumes this screen only ever opens on an accelerator machine; any other machine
     * would throw ClassCastException here.
     */
    private AcceleratorBlockEntity accelerator() {
        return (AcceleratorBlockEntity) this.menu.getMachine();
    }

    @Override
    protected int accent() {
        // A tier of 0 or less has no tier colour, so the fixed violet is used instead.
        return this.menu.getMachine().getTier() > 0 ? tierAccent(this.menu.getMachine().getTier()) : 0xB98CFF;
    }

    @Override
    protected void renderMainBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;
        int accent = accent();
        // core slot well, with a ghost core while the slot is empty
        PoeGui.well(g, x + 12, y + 26, 42, 38, accent);
        PoeGui.accentSlot(g, x + CoreMachineMenu.CORE_X, y + CoreMachineMenu.CORE_Y, accent);
        // Slot 0 is the core slot; the faded tier-1 core only hints at what belongs there.
        if (!this.menu.slots.get(0).hasItem()) {
            PoeGui.ghost(g, new ItemStack(ModItems.TIER_CORE_1.get()), x + CoreMachineMenu.CORE_X, y + CoreMachineMenu.CORE_Y);
        }
        // spec readout well
        PoeGui.well(g, x + 60, y + 26, 114, 38, accent);
        // study viewport
        PoeGui.well(g, x + VIEW_X, y + VIEW_Y, VIEW_W, VIEW_H, accent);
        // The centre sits 42 px below the viewport top, so the 26 px radius spans from 16 px to 68
        // px inside the 76 px well.
        drawClock(g, x + VIEW_X + VIEW_W / 2, y + VIEW_Y + 38 + 4, accent);
        // energy column
        PoeGui.energyBarVertical(g, x + ENERGY_X, y + ENERGY_Y, ENERGY_W, ENERGY_H, this.menu.getEnergy(), this.menu.getCapacity(), accent);
    }

    /** Clock: hand speed follows the accelerator speed. */
    private void drawClock(GuiGraphics g, int cx, int cy, int accent) {
        // Only STATUS_WORKING drives the hands at full speed; every other status gets the slow
        // creep.
        boolean on = this.menu.getStatus() == AcceleratorBlockEntity.STATUS_WORKING;
        int r = 26;
        // There are 60 ticks, one per 6 degrees; every fifth tick is 4 px long and brighter (alpha
        // 0xE0 against 0x60). The ticks are drawn inward from the rim by stepping the radius down
        // with k.
        for (int i = 0; i < 60; i++) {
            double a = Math.PI * 2 * i / 60.0;
            int len = i % 5 == 0 ? 4 : 1;
            for (int k = 0; k < len; k++) {
                int px = cx + (int) Math.round(Math.sin(a) * (r - k));
                int py = cy - (int) Math.round(Math.cos(a) * (r - k));
                g.fill(px, py, px + 1, py + 1, PoeGui.argb(i % 5 == 0 ? 0xE0 : 0x60, accent));
            }
        }
        // Speed is floored at 1 while working so the hands never stall; when not working 0.05
        // keeps a faint drift.
        float speed = on ? Math.max(1, accelerator().speed()) : 0.05F;
        float time = PoeGui.time();
        hand(g, cx, cy, time * 0.010F * speed, r - 8, 0xFFFFFFFF);        // hour hand
        // The second hand turns 12 times faster than the hour hand (0.120 against 0.010 per unit
        // of time), and both scale with the same speed.
        hand(g, cx, cy, time * 0.120F * speed, r - 4, PoeGui.opaque(PoeGui.mix(accent, 0xFFFFFF, 0.4F))); // second hand
        g.fill(cx - 1, cy - 1, cx + 2, cy + 2, PoeGui.opaque(accent));
    }

    /**
     * Draws a one-pixel line from the centre outward. The angle is clockwise from twelve o'clock,
     * because x uses sin and y subtracts cos on a downward screen axis.
     */
    private static void hand(GuiGraphics g, int cx, int cy, float angle, int length, int color) {
        for (int i = 0; i < length; i++) {
            int px = cx + (int) Math.round(Math.sin(angle) * i);
            int py = cy - (int) Math.round(Math.cos(angle) * i);
            g.fill(px, py, px + 1, py + 1, color);
        }
    }

    /**
     * Maps the synced status to a coloured line. Any value besides the three named ones, including
     * an unknown one, falls to the red no-energy text.
     */
    private Component status() {
        return switch (this.menu.getStatus()) {
            case AcceleratorBlockEntity.STATUS_WORKING -> Component.translatable(
                    "gui.brinotro.accelerator.status.working", accelerator().speed()).withStyle(ChatFormatting.GREEN);
            case AcceleratorBlockEntity.STATUS_IDLE -> Component.translatable(
                    "gui.brinotro.accelerator.status.idle").withStyle(ChatFormatting.GRAY);
            case AcceleratorBlockEntity.STATUS_OFF -> Component.translatable(
                    "gui.brinotro.machine.status.off").withStyle(ChatFormatting.GRAY);
            default -> Component.translatable("gui.brinotro.machine.status.no_energy")
                    .withStyle(ChatFormatting.RED);
        };
    }

    @Override
    protected void renderMainLabels(GuiGraphics g, int mouseX, int mouseY) {
        AcceleratorBlockEntity acc = accelerator();
        drawTierBadge(g, acc.getTier());
        PoeGui.text(g, this.font, Component.translatable("gui.brinotro.charger.core"), 16, 29, 0xFF8C9AAB);
        // The accelerated area is a cube around the machine; a radius of 2 gives 2*2+1 = 5, shown
        // as 5x5x5.
        int side = acc.radius() * 2 + 1;
        // Rows step by the font line height plus 4 px, starting at y 31.
        int line = PoeGui.lineHeight() + 4;
        PoeGui.text(g, this.font, Component.translatable("gui.brinotro.accelerator.area", side, side, side),
                66, 31, 0xFF7FF4FF);
        PoeGui.text(g, this.font, Component.translatable(
                "gui.brinotro.accelerator.speed", acc.speed()), 66, 31 + line, 0xFFB98CFF);
        PoeGui.text(g, this.font, Component.translatable(
                "gui.brinotro.force_field.cost", PoeGui.number(acc.costPerTick())), 66, 31 + 2 * line, 0xFF8C9AAB);
        PoeGui.text(g, this.font, status(), 17, 74, 0xFFE6EEF6);
        // The count comes from the menu's synced value A and is drawn right-aligned at x 169.
        PoeGui.textRight(g, this.font, Component.translatable(
                "gui.brinotro.accelerator.blocks", this.menu.getValueA()), 169, 137, 0xFF8C9AAB);
    }

    @Override
    protected void renderMainTooltips(GuiGraphics g, int mouseX, int mouseY) {
        // The hover box is 1 px larger on every side than the drawn column. The tooltip shows the
        // cost as a negative flow only while the machine is working; otherwise it shows zero.
        if (isHovering(ENERGY_X - 1, ENERGY_Y - 1, ENERGY_W + 2, ENERGY_H + 2, mouseX, mouseY)) {
            g.renderComponentTooltip(this.font, energyTooltip(this.menu.getEnergy(), this.menu.getCapacity(),
                    this.menu.getStatus() == AcceleratorBlockEntity.STATUS_WORKING ? -accelerator().costPerTick() : 0L),
                    mouseX, mouseY);
        } else if (isHovering(CoreMachineMenu.CORE_X, CoreMachineMenu.CORE_Y, 16, 16, mouseX, mouseY) && !this.menu.slots.get(0).hasItem()) {
            // Shown only while the core slot is empty. It gives the configured speeds for tier 0
            // and tier 5 and the cube side at tier 5.
            g.renderComponentTooltip(this.font, List.of(
                    Component.translatable("gui.brinotro.accelerator.core_hint"),
                    Component.translatable("gui.brinotro.accelerator.core_table",
                            PoeConfig.byTier(PoeConfig.ACCELERATOR_SPEED, 0),
                            PoeConfig.byTier(PoeConfig.ACCELERATOR_SPEED, 5),
                            PoeConfig.byTier(PoeConfig.ACCELERATOR_RADIUS, 5) * 2 + 1)
                            .withStyle(ChatFormatting.GRAY)), mouseX, mouseY);
        } else if (isHovering(VIEW_X, VIEW_Y, VIEW_W, VIEW_H, mouseX, mouseY)) {
            g.renderComponentTooltip(this.font, List.of(
                    Component.translatable("gui.brinotro.accelerator.help.1"),
                    Component.translatable("gui.brinotro.accelerator.help.2").withStyle(ChatFormatting.GRAY)),
                    mouseX, mouseY);
        }
    }

    /**
     * Builds the same area, speed and cost rows as the label pass, plus the status, so the tab and
     * the main view agree.
     */
    private List<InfoPanel.Line> info() {
        AcceleratorBlockEntity acc = accelerator();
        int side = acc.radius() * 2 + 1;
        return InfoPanel.machineInfo("temporal_accelerator", List.of(
                InfoPanel.Line.of(Component.translatable("gui.brinotro.accelerator.area", side, side, side)),
                InfoPanel.Line.of(Component.translatable("gui.brinotro.accelerator.speed", acc.speed())),
                InfoPanel.Line.of(Component.translatable(
                        "gui.brinotro.force_field.cost", PoeGui.number(acc.costPerTick()))),
                InfoPanel.Line.of(status())), this.menu.getUiData());
    }
}
