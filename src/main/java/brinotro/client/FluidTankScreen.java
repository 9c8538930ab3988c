/*
 * Renders the screen for a fluid tank menu and reads every figure from the menu on each frame. The
 * background draws a fluid gauge in the TANK rectangle and a well below it. The labels put the
 * fluid name, amount over capacity and transfer limit into that well. Hovering the gauge shows the
 * amount with a percentage, and info() reuses the same text for the machine tabs.
 */
package brinotro.client;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.fluids.FluidStack;

import brinotro.client.gui.InfoPanel;
import brinotro.client.gui.PoeGui;
import brinotro.client.gui.PoeScreen;
import brinotro.fluid.FluidTankMenu;

/** Full stat screen for the fluid tank: a large fluid gauge with the contents and transfer rate below it. */
public class FluidTankScreen extends PoeScreen<FluidTankMenu> {

    /**
     * Bottom of the content area; the well height and the label rows are measured up from it, and
     * the machine tabs receive it too.
     */
    private static final int BOTTOM = 156;

    /**
     * The gauge rectangle, relative to leftPos/topPos, is shared by the drawing and the hover
     * test.
     */
    private static final int TANK_X = 14;
    private static final int TANK_Y = 28;
    private static final int TANK_W = 178;
    private static final int TANK_H = 84;

    public FluidTankScreen(FluidTankMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        addMachineTabs(menu.getTank(), menu.getUiData(), menu::getTier, BOTTOM, this::info);
    }

    @Override
    protected int accent() {
        return tierAccent(Math.max(1, menu.getTier()));
    }

    @Override
    protected void renderMainBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        GuiHelper.drawFluidTank(g, leftPos + TANK_X, topPos + TANK_Y, TANK_W, TANK_H,
                menu.getTank().getFluid(), menu.getAmount(), menu.getCapacity());
        // The well starts 6 px under the gauge and takes the remaining height minus 12: 156 - (28
        // + 84) - 12 = 32 px.
        PoeGui.well(g, leftPos + 12, topPos + TANK_Y + TANK_H + 6, 182, BOTTOM - (TANK_Y + TANK_H) - 12, accent());
    }

    private Component fluidName() {
        FluidStack fluid = menu.getTank().getFluid();
        return fluid.isEmpty() ? Component.translatable("gui.brinotro.fluid.empty") : fluid.getHoverName();
    }

    @Override
    protected void renderMainLabels(GuiGraphics g, int mouseX, int mouseY) {
        drawTierBadge(g, menu.getTier());
        // Rows start at 156 - 33 = 123, inside the well that begins at 118.
        int y = BOTTOM - 33;
        statLine(g, fluidName(), Component.literal(PoeGui.number(menu.getAmount()) + " / " + PoeGui.number(menu.getCapacity()) + " mB"),
                18, y, 188);
        PoeGui.text(g, font, Component.translatable("tooltip.brinotro.tank.transfer",
                        PoeGui.number(menu.getTank().transferLimit())).withStyle(ChatFormatting.DARK_AQUA),
                18, y + PoeGui.lineHeight() + 5, 0xFFE6EEF6);
    }

    @Override
    protected void renderMainTooltips(GuiGraphics g, int mouseX, int mouseY) {
        if (isHovering(TANK_X, TANK_Y, TANK_W, TANK_H, mouseX, mouseY)) {
            // Long arithmetic avoids int overflow, and max(1, …) keeps zero capacity from dividing
            // by zero; 3000 of 8000 mB gives 37%.
            int percent = (int) (menu.getAmount() * 100L / Math.max(1, menu.getCapacity()));
            g.renderComponentTooltip(font, List.of(fluidName(),
                            Component.literal(PoeGui.number(menu.getAmount()) + " / " + PoeGui.number(menu.getCapacity())
                                    + " mB (" + percent + "%)").withStyle(ChatFormatting.GRAY)),
                    mouseX, mouseY);
        }
    }

    private List<InfoPanel.Line> info() {
        return InfoPanel.machineInfo("fluid_tank", List.of(
                InfoPanel.Line.of(Component.empty().append(fluidName())
                        .append(": " + PoeGui.number(menu.getAmount()) + " / " + PoeGui.number(menu.getCapacity()) + " mB")),
                InfoPanel.Line.of(Component.translatable("tooltip.brinotro.tank.transfer",
                        PoeGui.number(menu.getTank().transferLimit())))), menu.getUiData());
    }
}
