/*
 * Draws one shared container screen for the recycler, scanner and replicator blocks, choosing slot
 * highlights, ghosts, progress-bar length, tank visibility and translation keys by testing the
 * menu's machine with instanceof. The constructor adds machine tabs whose info panel is rebuilt
 * through info(). The background, label and tooltip passes then each read live menu values
 * (status, progress, energy, tank, value). The position constants are used both to draw the energy
 * bar, tank and status box and to test hovering over them, so moving one element moves its tooltip
 * area with it.
 */
package brinotro.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.fluids.FluidStack;

import brinotro.client.gui.PoeGui;
import brinotro.client.gui.PoeScreen;
import brinotro.matter.MatterMachineBlockEntity;
import brinotro.matter.MatterMenu;
import brinotro.matter.RecyclerBlockEntity;
import brinotro.matter.ReplicatorBlockEntity;
import brinotro.matter.ScannerBlockEntity;
import brinotro.registry.ModFluids;
import brinotro.registry.ModItems;

/**
 * Tela dos três blocos de matéria: Reciclador, Scanner e Replicador. Barra de
 * energia e tanque de plasma no lado direito.
 */
public class MatterScreen extends PoeScreen<MatterMenu> {

    public MatterScreen(MatterMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // The tier supplier re-reads the machine on each call, so the tabs follow a tier change
        // made while the screen is open.
        addMachineTabs(menu.getMachine(), menu.getUiData(), () -> menu.getMachine().getTier(),
                separatorY, this::info);
    }

    // energia e o tanque de plasma no lado direito
    private static final int ENERGY_X = 182;
    /**
     * Both the energy bar and the tank use BAR_Y and BAR_H, so the two right-hand columns line up
     * at the same height and hover area; isHovering takes these unshifted values while drawing
     * adds leftPos and topPos.
     */
    private static final int BAR_Y = 26;
    private static final int BAR_W = 12;
    private static final int BAR_H = 120;
    /**
     * The tank spans x 164 to 176 and the energy bar x 182 to 194, leaving a 6-pixel gap between
     * them.
     */
    private static final int TANK_X = 164;
    private static final int TANK_W = 12;
    // o Scanner não tem tanque de plasma
    private boolean hasTank() { return !(menu.getMachine() instanceof ScannerBlockEntity); }
    /**
     * The status box covers x 12 to 158 and y 100 to 146; text inside it is inset 5 pixels.
     */
    private static final int STATUS_X = 12, STATUS_Y = 100, STATUS_W = 146, STATUS_H = 46;

    /**
     * Any machine that is neither a recycler nor a scanner gets "replicator" here, and the result
     * forms the help keys and the info panel id.
     */
    private String kind() {
        return menu.getMachine() instanceof RecyclerBlockEntity ? "recycler"
                : menu.getMachine() instanceof ScannerBlockEntity ? "scanner" : "replicator";
    }

    /**
     * A tier of 0 or below falls back to the fixed magenta 0xE04AFF instead of a tier colour.
     */
    @Override protected int accent() { return menu.getMachine().getTier() > 0 ? tierAccent(menu.getMachine().getTier()) : 0xE04AFF; }

    @Override
    protected void renderMainBg(GuiGraphics gfx, float partialTick, int mouseX, int mouseY) {
        int ox = leftPos, oy = topPos, accent = accent();

        // caixa do núcleo de tier
        PoeGui.well(gfx, ox + 12, oy + 26, 42, 38, accent);
        PoeGui.accentSlot(gfx, ox + MatterMenu.CORE_X, oy + MatterMenu.CORE_Y, accent);
        // Slot 0 is the core slot; while it is empty a tier-1 core is drawn as a faded hint.
        if (!menu.slots.get(0).hasItem())
            PoeGui.ghost(gfx, new net.minecraft.world.item.ItemStack(ModItems.TIER_CORE_1.get()), ox + MatterMenu.CORE_X, oy + MatterMenu.CORE_Y);

        // slots da máquina: no Replicador, só o do padrão ganha destaque
        for (int i = 1; i < menu.playerStart(); i++) {
            // Indices 1 up to playerStart() minus 1 are the machine's own slots; slot 0 is skipped
            // because the core frame was drawn above.
            Slot s = menu.slots.get(i);
            // On the replicator only index 1, the pattern-chip slot, gets the accent frame; the
            // recycler and scanner accent every machine slot.
            if (menu.getMachine() instanceof ReplicatorBlockEntity && i > 1) PoeGui.slot(gfx, ox + s.x, oy + s.y, accent);
            else PoeGui.accentSlot(gfx, ox + s.x, oy + s.y, accent);
        }

        // Ghosts are drawn after the slot frames so they appear on top of them.
        ghostMachineSlots(gfx);

        boolean working = menu.getStatus() == MatterMachineBlockEntity.STATUS_WORKING;
        // The bar sits 6 pixels below the slot row and starts 22 pixels right of each machine's
        // reference slot; its length is 52 for the recycler, 22 for the scanner and 10 for the
        // replicator.
        int sy = oy + MatterMenu.SLOT_Y + 6;
        if (menu.getMachine() instanceof RecyclerBlockEntity) PoeGui.flowBar(gfx, ox + MatterMenu.RECYCLER_X + 22, sy, 52, 4, menu.getProgress(), menu.getMaxProgress(), accent, working);
        else if (menu.getMachine() instanceof ScannerBlockEntity) PoeGui.flowBar(gfx, ox + MatterMenu.SAMPLE_X + 22, sy, 22, 4, menu.getProgress(), menu.getMaxProgress(), accent, working);
        else PoeGui.flowBar(gfx, ox + MatterMenu.REPLICATOR_CHIP_X + 22, sy, 10, 4, menu.getProgress(), menu.getMaxProgress(), accent, working);

        // The stack amount of 1 only supplies the plasma fluid to draw; the fill comes from
        // getTank() against the capacity, which is raised to at least 1 (0 becomes 1).
        if (hasTank()) GuiHelper.drawFluidTank(gfx, ox + TANK_X, oy + BAR_Y, TANK_W, BAR_H,
                new FluidStack(ModFluids.PLASMA_MATTER.get(), 1), menu.getTank(), Math.max(1, menu.getTankCapacity()));

        // caixa de status do processo
        PoeGui.well(gfx, ox + STATUS_X, oy + STATUS_Y, STATUS_W, STATUS_H, accent);
        PoeGui.energyBarVertical(gfx, ox + ENERGY_X, oy + BAR_Y, BAR_W, BAR_H,
                menu.getEnergy(), Math.max(1, menu.getCapacity()), accent);
    }

    // ghost do chip de padrão no slot vazio
    private void ghostMachineSlots(GuiGraphics gfx) {
        net.minecraft.world.item.ItemStack chip = new net.minecraft.world.item.ItemStack(ModItems.PATTERN_CHIP.get());
        // The chip hint goes to slot 2 on the scanner and slot 1 on the replicator, only while
        // that slot is empty; the recycler gets none.
        if (menu.getMachine() instanceof ScannerBlockEntity && !menu.slots.get(2).hasItem())
            PoeGui.ghost(gfx, chip, leftPos + menu.slots.get(2).x, topPos + menu.slots.get(2).y);
        else if (menu.getMachine() instanceof ReplicatorBlockEntity && !menu.slots.get(1).hasItem())
            PoeGui.ghost(gfx, chip, leftPos + menu.slots.get(1).x, topPos + menu.slots.get(1).y);
    }

    private net.minecraft.network.chat.Component status() {
        int s = menu.getStatus();
        // Working and done map to green, idle and off to gray, and every other status code to red.
        net.minecraft.ChatFormatting color = (s == MatterMachineBlockEntity.STATUS_WORKING || s == MatterMachineBlockEntity.STATUS_DONE)
                ? net.minecraft.ChatFormatting.GREEN
                : (s == MatterMachineBlockEntity.STATUS_IDLE || s == MatterMachineBlockEntity.STATUS_OFF)
                ? net.minecraft.ChatFormatting.GRAY : net.minecraft.ChatFormatting.RED;
        // The key ends in the raw status number, so each status code needs its own translation
        // entry.
        return net.minecraft.network.chat.Component.translatable("gui.brinotro.matter.status." + s).withStyle(color);
    }

    @Override
    protected void renderMainLabels(GuiGraphics gfx, int mouseX, int mouseY) {
        drawTierBadge(gfx, menu.getMachine().getTier());
        PoeGui.text(gfx, font, net.minecraft.network.chat.Component.translatable("gui.brinotro.charger.core"), 16, 29, 0xFF8C9AAB);
        // Row spacing is the font line height plus 3 pixels.
        int step = PoeGui.lineHeight() + 3;
        // status + valor + dica
        PoeGui.text(gfx, font, status(), STATUS_X + 5, STATUS_Y + 5, 0xFFE6EEF6);
        // The value row appears only for a positive value, but the help line below always sits two
        // rows down, so a zero value leaves a blank row.
        if (menu.getValue() > 0)
            PoeGui.text(gfx, font, net.minecraft.network.chat.Component.translatable("gui.brinotro.matter.value",
                    brinotro.machine.MachineReport.formatNumber(menu.getValue())),
                    STATUS_X + 5, STATUS_Y + 5 + step, 0xFFE09AFF);
        // The wrap width of 136 pixels (146 minus 10) matches the 5-pixel inset on both sides of
        // the box.
        PoeGui.textWrapped(gfx, font,
                net.minecraft.network.chat.Component.translatable("gui.brinotro.matter." + kind() + ".help.1"),
                STATUS_X + 5, STATUS_Y + 5 + 2 * step, STATUS_W - 10, 0xFF5D6877);
    }

    @Override
    protected void renderMainTooltips(GuiGraphics gfx, int mouseX, int mouseY) {
        // Regions are tested in order, energy, tank, empty core slot, status box, and only the
        // first match shows a tooltip; the scanner skips the tank test because it has no tank.
        if (isHovering(ENERGY_X, BAR_Y, BAR_W, BAR_H, mouseX, mouseY))
            gfx.renderComponentTooltip(font, energyTooltip(menu.getEnergy(), menu.getCapacity(), 0L), mouseX, mouseY);
        else if (hasTank() && isHovering(TANK_X, BAR_Y, TANK_W, BAR_H, mouseX, mouseY))
            gfx.renderComponentTooltip(font, java.util.List.of(
                    net.minecraft.network.chat.Component.translatable("fluid.brinotro.plasma_matter"),
                    net.minecraft.network.chat.Component.translatable("gui.brinotro.matter.tank",
                            brinotro.machine.MachineReport.formatNumber(menu.getTank()),
                            brinotro.machine.MachineReport.formatNumber(menu.getTankCapacity())).withStyle(net.minecraft.ChatFormatting.GRAY)), mouseX, mouseY);
        else if (isHovering(MatterMenu.CORE_X, MatterMenu.CORE_Y, 16, 16, mouseX, mouseY) && !menu.slots.get(0).hasItem())
            gfx.renderComponentTooltip(font, java.util.List.of(net.minecraft.network.chat.Component.translatable("gui.brinotro.matter.core_hint")), mouseX, mouseY);
        else if (isHovering(STATUS_X, STATUS_Y, STATUS_W, STATUS_H, mouseX, mouseY)) {
            java.util.List<net.minecraft.network.chat.Component> tip = new java.util.ArrayList<>();
            for (int i = 1; i <= 2; i++) tip.add(net.minecraft.network.chat.Component.translatable(
                    "gui.brinotro.matter." + kind() + ".help." + i).withStyle(i == 1 ? net.minecraft.ChatFormatting.WHITE : net.minecraft.ChatFormatting.GRAY));
            gfx.renderComponentTooltip(font, tip, mouseX, mouseY);
        }
    }

    // painel de informações: status, tanque, dicas
    private java.util.List<brinotro.client.gui.InfoPanel.Line> info() {
        java.util.List<brinotro.client.gui.InfoPanel.Line> l = new java.util.ArrayList<>();
        l.add(brinotro.client.gui.InfoPanel.Line.of(status()));
        if (hasTank()) l.add(brinotro.client.gui.InfoPanel.Line.of(net.minecraft.network.chat.Component.translatable(
                "gui.brinotro.matter.tank", brinotro.machine.MachineReport.formatNumber(menu.getTank()),
                brinotro.machine.MachineReport.formatNumber(menu.getTankCapacity()))));
        for (int i = 1; i <= 2; i++) l.add(brinotro.client.gui.InfoPanel.Line.of(
                net.minecraft.network.chat.Component.translatable("gui.brinotro.matter." + kind() + ".help." + i)));
        return brinotro.client.gui.InfoPanel.machineInfo("matter_" + kind(), l, menu.getUiData());
    }
}
