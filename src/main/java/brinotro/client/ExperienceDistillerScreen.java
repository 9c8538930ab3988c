/*
 * Draws the Experience Distiller's GUI from values the menu holds: an energy bar, an experience
 * tank, core and container slots with ghost items while empty, a stats well with rate, per-tick
 * cost and status, and two action buttons. The constructor registers the machine tabs, whose info
 * lines come from info(). init() adds the deposit and withdraw buttons, which only send their ids
 * through sendButton. Background, labels and tooltips are drawn in separate overrides. The layout
 * constants are offsets from leftPos/topPos and are reused as hover regions, so the drawing and
 * the tooltips stay aligned.
 */
package brinotro.client;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.fluids.FluidStack;

import brinotro.client.gui.InfoPanel;
import brinotro.client.gui.PoeGui;
import brinotro.client.gui.PoeScreen;
import brinotro.config.PoeConfig;
import brinotro.distiller.ExperienceDistillerBlockEntity;
import brinotro.distiller.ExperienceDistillerMenu;
import brinotro.registry.ModFluids;
import brinotro.registry.ModItems;

/**
 * Experience Distiller screen: a tinted energy bar, an experience tank, the machine-info tabs (see
 * {@link PoeScreen#addMachineTabs}), Core and container slots, a stats well with rate, cost and
 * status, and deposit / withdraw buttons. The per-tick cost is derived with
 * {@link ExperienceDistillerBlockEntity#energyFor}.
 */
public class ExperienceDistillerScreen extends PoeScreen<ExperienceDistillerMenu> {

    /** Experience-green accent, used when no tier core is installed. */
    private static final int XP_COLOR = 0x8CFF3A;

    /**
     * Both vertical bars share BAR_Y, BAR_W and BAR_H, so the energy bar at x 12 and the tank at x
     * 176 line up. renderMainTooltips tests hovering against the same numbers, so moving a bar
     * here moves its tooltip zone too.
     */
    private static final int ENERGY_X = 12;
    private static final int TANK_X = 176;
    private static final int BAR_Y = 26;
    private static final int BAR_W = 16;
    private static final int BAR_H = 120;
    private static final int STATS_X = 38;
    private static final int STATS_Y = 58;
    private static final int STATS_W = 130;
    private static final int STATS_H = 30;

    /**
     * The buttons start 16 pixels apart and are 13 high, which leaves a 3-pixel gap. These values
     * also define the deposit and withdraw hover zones in renderMainTooltips.
     */
    private static final int BUTTON_X = 38;
    private static final int BUTTON_W = 130;
    private static final int BUTTON_H = 13;
    private static final int DEPOSIT_Y = 118;
    private static final int WITHDRAW_Y = 134;

    public ExperienceDistillerScreen(ExperienceDistillerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The tier and the info lines are passed as a supplier and a method reference, so the tabs
        // read current menu data each time rather than values captured at construction.
        addMachineTabs(menu.getDistiller(), menu.getUiData(),
                () -> menu.getDistiller().getTier(), separatorY, this::info);
    }


    @Override
    protected int accent() {
        // Tier 0 means no core is installed and gives the green XP_COLOR. Any positive tier, for
        // example 2, is mapped through tierAccent(2).
        int tier = menu.getDistiller().getTier();
        return tier > 0 ? tierAccent(tier) : XP_COLOR;
    }

    @Override
    protected void init() {
        // super.init() must run first, because it computes leftPos and topPos, which the buttons
        // use for their absolute positions.
        super.init();
        addRenderableWidget(button(DEPOSIT_Y, ExperienceDistillerBlockEntity.BUTTON_DEPOSIT, "gui.brinotro.distiller.deposit", XP_COLOR));
        addRenderableWidget(button(WITHDRAW_Y, ExperienceDistillerBlockEntity.BUTTON_WITHDRAW, "gui.brinotro.distiller.withdraw", 0xFFC83A));
    }

    private AbstractButton button(int y, int id, String key, int color) {
        // The position is fixed when init runs. Since init runs again when the screen is resized,
        // the buttons are rebuilt at the new leftPos/topPos.
        return new AbstractButton(leftPos + BUTTON_X, topPos + y, BUTTON_W, BUTTON_H, Component.translatable(key)) {
            @Override
            public void onPress() {
                // Only the id (BUTTON_DEPOSIT or BUTTON_WITHDRAW) is forwarded here; no experience
                // is moved on the client side.
                sendButton(id);
            }

            @Override
            protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
                // The button is drawn with PoeGui in the colour given to button(), green for
                // deposit and gold for withdraw, and its hovered-or-focused state changes how it
                // looks.
                PoeGui.button(g, font, getX(), getY(), width, height, getMessage(),
                        color, isHoveredOrFocused(), false, true);
            }

            @Override
            protected void updateWidgetNarration(NarrationElementOutput output) {
                defaultButtonNarrationText(output);
            }
        };
    }

    @Override
    protected void renderMainBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        int accent = accent();
        // Math.max(1, …) keeps the capacity divisor at least 1, so a reported capacity of 0 draws
        // an empty bar instead of dividing by zero.
        PoeGui.energyBarVertical(g, x + ENERGY_X, y + BAR_Y, BAR_W, BAR_H,
                menu.getEnergy(), Math.max(1, menu.getCapacity()), accent);
        // The 1 mB FluidStack only chooses the experience fluid's look. The fill level comes from
        // getXpMb against the tank size, which is also floored at 1.
        GuiHelper.drawFluidTank(g, x + TANK_X, y + BAR_Y, BAR_W, BAR_H,
                new FluidStack(ModFluids.EXPERIENCE.get(), 1), menu.getXpMb(), Math.max(1, menu.getTank()));
        // Core slot, with a ghost core while empty.
        PoeGui.accentSlot(g, x + ExperienceDistillerMenu.CORE_X, y + ExperienceDistillerMenu.CORE_Y, accent);
        // Slot 0 is the core slot. The tier-1 core ghost is drawn only while that slot is empty.
        if (!menu.slots.get(0).hasItem()) {
            PoeGui.ghost(g, new ItemStack(ModItems.TIER_CORE_1.get()), x + ExperienceDistillerMenu.CORE_X, y + ExperienceDistillerMenu.CORE_Y);
        }
        // The live stats well above the controls.
        PoeGui.well(g, x + STATS_X, y + STATS_Y, STATS_W, STATS_H, accent);
        // Container input and output slots; the flow bar lights up while the input holds an item.
        int slotY = y + ExperienceDistillerMenu.CONTAINER_Y;
        PoeGui.accentSlot(g, x + ExperienceDistillerMenu.IN_X, slotY, accent);
        PoeGui.slot(g, x + ExperienceDistillerMenu.OUT_X, slotY, accent);
        // Slot 1 is the container input, shown with a bucket ghost while empty. The same hasItem
        // check also decides whether the flow bar below is lit.
        if (!menu.slots.get(1).hasItem()) {
            PoeGui.ghost(g, new ItemStack(Items.BUCKET), x + ExperienceDistillerMenu.IN_X, slotY);
        }
        // The flow bar starts 22 pixels right of the input slot and 6 pixels below its top, and it
        // is 30 pixels long and 4 high.
        PoeGui.flowBar(g, x + ExperienceDistillerMenu.IN_X + 22, slotY + 6, 30, 4, 1, 1, XP_COLOR,
                menu.slots.get(1).hasItem());
    }

    private Component status() {
        // Only the working and full codes have their own messages. Any other status value falls
        // through to the red no-energy text.
        return switch (menu.getStatus()) {
            case ExperienceDistillerBlockEntity.STATUS_WORKING -> Component.translatable("gui.brinotro.distiller.working")
                    .withStyle(ChatFormatting.GREEN);
            case ExperienceDistillerBlockEntity.STATUS_FULL -> Component.translatable("gui.brinotro.distiller.full")
                    .withStyle(ChatFormatting.GOLD);
            default -> Component.translatable("gui.brinotro.distiller.no_energy")
                    .withStyle(ChatFormatting.RED);
        };
    }

    @Override
    protected void renderMainLabels(GuiGraphics g, int mouseX, int mouseY) {
        drawTierBadge(g, menu.getDistiller().getTier());
        int rate = menu.getDistiller().rate();
        // The cost shown is energyFor applied to the current rate and the distiller's fePerXp,
        // which makes it match the per-tick figure the class describes.
        long cost = ExperienceDistillerBlockEntity.energyFor(rate, menu.getDistiller().fePerXp());

        int statsCenter = STATS_X + STATS_W / 2;
        PoeGui.textCentered(g, font, Component.translatable("gui.brinotro.charger.core"),
                102.0F, 27.0F, 0xFF8C9AAB);
        // Each stats line is the font line height plus 2 pixels, so the rate, cost and status
        // lines sit at STATS_Y + 4, + line and + 2 * line inside the 30-pixel well.
        int line = PoeGui.lineHeight() + 2;
        PoeGui.text(g, font, Component.translatable("gui.brinotro.distiller.rate", rate, rate * 20 / 20),
                STATS_X + 5, STATS_Y + 4, 0xFF8CFF3A);
        PoeGui.text(g, font, Component.translatable("gui.brinotro.distiller.cost", PoeGui.number(cost)),
                STATS_X + 5, STATS_Y + 4 + line, 0xFF8C9AAB);
        PoeGui.text(g, font, status(), STATS_X + 5, STATS_Y + 4 + 2 * line, 0xFFE6EEF6);

        PoeGui.textCentered(g, font, Component.translatable("gui.brinotro.distiller.containers"),
                statsCenter, 87.0F, 0xFF8C9AAB);
    }

    @Override
    protected void renderMainTooltips(GuiGraphics g, int mouseX, int mouseY) {
        // Only the first region that matches shows a tooltip. The core and input hints also
        // require their slots to be empty, so a filled slot shows no hint.
        if (isHovering(ENERGY_X, BAR_Y, BAR_W, BAR_H, mouseX, mouseY)) {
            g.renderComponentTooltip(font, energyTooltip(menu.getEnergy(), menu.getCapacity(), 0L), mouseX, mouseY);
        } else if (isHovering(TANK_X, BAR_Y, BAR_W, BAR_H, mouseX, mouseY)) {
            // The third tank value is getXpMb() / 20 in integer division, so for example 1,000 mB
            // gives 50 and 19 mB gives 0.
            g.renderComponentTooltip(font, java.util.List.of(
                    Component.translatable("fluid.brinotro.experience"),
                    Component.translatable("gui.brinotro.distiller.tank",
                            PoeGui.number(menu.getXpMb()), PoeGui.number(menu.getTank()),
                            PoeGui.number(menu.getXpMb() / 20)).withStyle(ChatFormatting.GRAY),
                    Component.translatable("gui.brinotro.distiller.output").withStyle(ChatFormatting.DARK_GRAY),
                    Component.translatable("gui.brinotro.distiller.input").withStyle(ChatFormatting.DARK_GRAY)), mouseX, mouseY);
        } else if (isHovering(ExperienceDistillerMenu.CORE_X, ExperienceDistillerMenu.CORE_Y, 16, 16, mouseX, mouseY) && !menu.slots.get(0).hasItem()) {
            g.renderTooltip(font, Component.translatable("gui.brinotro.distiller.core_hint"), mouseX, mouseY);
        } else if (isHovering(ExperienceDistillerMenu.IN_X, ExperienceDistillerMenu.CONTAINER_Y, 16, 16, mouseX, mouseY) && !menu.slots.get(1).hasItem()) {
            // The bottle value is read from the config each time the tooltip is shown, so a config
            // change appears without reopening the screen.
            g.renderComponentTooltip(font, java.util.List.of(
                    Component.translatable("gui.brinotro.distiller.slot.in"),
                    Component.translatable("gui.brinotro.distiller.slot.in_bottle",
                            PoeConfig.DISTILLER_BOTTLE_XP.get()).withStyle(ChatFormatting.GRAY)), mouseX, mouseY);
        } else if (isHovering(BUTTON_X, DEPOSIT_Y, BUTTON_W, BUTTON_H, mouseX, mouseY)) {
            g.renderTooltip(font, Component.translatable("gui.brinotro.distiller.deposit.tooltip"), mouseX, mouseY);
        } else if (isHovering(BUTTON_X, WITHDRAW_Y, BUTTON_W, BUTTON_H, mouseX, mouseY)) {
            g.renderTooltip(font, Component.translatable("gui.brinotro.distiller.withdraw.tooltip"), mouseX, mouseY);
        }
    }

    /**
     * This is rebuilt each time the tab asks for it, and it reuses the same rate and tank
     * formatting and status() so the info panel agrees with the stats well.
     */
    private java.util.List<InfoPanel.Line> info() {
        int rate = menu.getDistiller().rate();
        return InfoPanel.machineInfo("experience_distiller",
                java.util.List.of(
                        InfoPanel.Line.of(Component.translatable("gui.brinotro.distiller.rate",
                                rate, rate * 20 / 20)),
                        InfoPanel.Line.of(Component.translatable("gui.brinotro.distiller.tank",
                                PoeGui.number(menu.getXpMb()), PoeGui.number(menu.getTank()),
                                PoeGui.number(menu.getXpMb() / 20))),
                        InfoPanel.Line.of(status())),
                menu.getUiData());
    }
}
