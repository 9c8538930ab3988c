/*
 * Draws the fluid generator GUI on the shared PoeScreen frame. It shows wells and slots for the
 * core, the fluid card and two bucket slots, a dotted arrow between the bucket slots, a fluid tank
 * gauge and a vertical energy bar. Every value shown is read from the menu or from the generator's
 * current fluid. rateText and statusText are rebuilt on each call and shared by the labels, the
 * tooltips and the info tab that info() supplies. Tooltips are chosen by hover in a fixed order:
 * energy bar, then tank, then an empty slot among the first four.
 */
package brinotro.client;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.fluids.FluidStack;

import brinotro.client.gui.InfoPanel;
import brinotro.client.gui.PoeGui;
import brinotro.client.gui.PoeScreen;
import brinotro.fluid.FluidGeneratorBlockEntity;
import brinotro.fluid.FluidGeneratorMenu;
import brinotro.registry.ModItems;

public class FluidGeneratorScreen extends PoeScreen<FluidGeneratorMenu> {
    /**
     * Tank and bar rectangles relative to the GUI origin. The same values drive both the drawing
     * and the tooltip hit tests, so changing one changes both.
     */
    private static final int TANK_X = 62;
    private static final int TANK_Y = 30;
    private static final int TANK_W = 84;
    private static final int TANK_H = 106;
    private static final int BAR_X = 180;
    private static final int BAR_Y = 30;
    private static final int BAR_W = 8;
    private static final int BAR_H = 106;

    /**
     * Registers the machine tabs, with info as the source of the info-panel lines and the tier
     * passed as a method reference rather than a value.
     */
    public FluidGeneratorScreen(final FluidGeneratorMenu menu, final Inventory inventory, final Component title) {
        super(menu, inventory, title);
        addMachineTabs(menu.getGenerator(), menu.getUiData(), menu::getTier, separatorY, this::info);
    }

    @Override
    protected int accent() {
        // A tier of 0 or below falls back to a fixed colour; otherwise the tier's accent colours
        // wells, slots and the arrow.
        return menu.getTier() > 0 ? tierAccent(menu.getTier()) : 0x3F76E4;
    }

    @Override
    protected void renderMainBg(final GuiGraphics graphics, final float partialTick, final int mouseX, final int mouseY) {
        final int x = leftPos;
        final int y = topPos;
        final int accent = accent();
        PoeGui.well(graphics, x + 12, y + 26, 38, 114, accent);   // core + fluid card
        PoeGui.well(graphics, x + 152, y + 26, 42, 114, accent);  // bucket slots
        PoeGui.accentSlot(graphics, x + FluidGeneratorMenu.CORE_X, y + FluidGeneratorMenu.CORE_Y, accent);      // core slot
        PoeGui.accentSlot(graphics, x + FluidGeneratorMenu.CARD_X, y + FluidGeneratorMenu.CARD_Y, accent);      // fluid card slot
        PoeGui.slot(graphics, x + FluidGeneratorMenu.IN_X, y + FluidGeneratorMenu.IN_Y, accent);           // upper bucket slot
        PoeGui.slot(graphics, x + FluidGeneratorMenu.OUT_X, y + FluidGeneratorMenu.OUT_Y, accent);           // lower bucket slot
        // Menu slot indices 0 to 3 are the core, fluid card, upper bucket and lower bucket. Each
        // shows a faded sample item while it is empty.
        ghostIfEmpty(graphics, 0, new ItemStack(ModItems.TIER_CORE_1.get()));
        // The first entry in FLUID_CARDS' iteration order serves as the sample, so at least one
        // card must be registered.
        ghostIfEmpty(graphics, 1, new ItemStack(ModItems.FLUID_CARDS.values().iterator().next().get()));
        ghostIfEmpty(graphics, 2, new ItemStack(Items.BUCKET));
        ghostIfEmpty(graphics, 3, new ItemStack(Items.WATER_BUCKET));
        // Dotted arrow from the upper to the lower bucket slot.
        final int ax = x + FluidGeneratorMenu.IN_X + 7;
        for (int yy = y + FluidGeneratorMenu.IN_Y + 21; yy < y + FluidGeneratorMenu.OUT_Y - 6; yy += 3) {
            graphics.fill(ax, yy, ax + 2, yy + 2, PoeGui.argb(0xA0, accent));
        }
        graphics.fill(ax - 2, y + FluidGeneratorMenu.OUT_Y - 6, ax + 4, y + FluidGeneratorMenu.OUT_Y - 4, PoeGui.opaque(accent));
        // The tank gauge takes the generator's current fluid with the menu's amount and capacity,
        // so an empty FluidStack is also passed through.
        GuiHelper.drawFluidTank(graphics, x + TANK_X, y + TANK_Y, TANK_W, TANK_H,
                menu.getGenerator().getFluid(), menu.getAmount(), menu.getCapacity());
        GuiHelper.drawEnergyBarVertical(graphics, x + BAR_X, y + BAR_Y, BAR_W, BAR_H,
                menu.getEnergy(), menu.getEnergyCapacity());
    }

    /**
     * Looks up the slot by menu index and draws the icon at that slot's own position, only while
     * the slot has no item.
     */
    private void ghostIfEmpty(final GuiGraphics graphics, final int index, final ItemStack icon) {
        final Slot slot = menu.slots.get(index);
        if (!slot.hasItem()) {
            PoeGui.ghost(graphics, icon, leftPos + slot.x, topPos + slot.y);
        }
    }

    private Component statusText() {
        // For example, status WORKING reads gui.brinotro.fluid.status.working; Locale.ROOT keeps
        // the lowercase key the same in every locale. WORKING is green, FULL is yellow and every
        // other status is red.
        final String key = "gui.brinotro.fluid.status." + menu.getStatus().name().toLowerCase(Locale.ROOT);
        final ChatFormatting color = menu.getStatus() == FluidGeneratorBlockEntity.Status.WORKING
                ? ChatFormatting.GREEN
                : menu.getStatus() == FluidGeneratorBlockEntity.Status.FULL
                        ? ChatFormatting.YELLOW
                        : ChatFormatting.RED;
        return Component.translatable(key).withStyle(color);
    }

    @Override
    protected void renderMainLabels(final GuiGraphics graphics, final int mouseX, final int mouseY) {
        drawTierBadge(graphics, menu.getTier());
        PoeGui.text(graphics, font, Component.translatable("gui.brinotro.charger.core"),
                16, 30, 0xFF8C9AAB);
        PoeGui.text(graphics, font, Component.translatable("gui.brinotro.fluid.card"),
                16, 74, 0xFF8C9AAB);
        // Rate and status are centred on x = 104, with the status one line height plus 2 px below
        // the rate.
        PoeGui.textCentered(graphics, font, rateText(), 104, 140, 0xFFE6EEF6);
        PoeGui.textCentered(graphics, font, statusText(), 104, 140 + PoeGui.lineHeight() + 2, 0xFFE6EEF6);
    }

    private Component rateText() {
        // Fills the translation with the generator's rate and the formatted FE per tick from the
        // menu.
        return Component.translatable("gui.brinotro.fluid.rate_cost",
                menu.getGenerator().rate(), PoeGui.number(menu.getFePerTick()));
    }

    @Override
    protected void renderMainTooltips(final GuiGraphics graphics, final int mouseX, final int mouseY) {
        // The checks are chained with else, so at most one tooltip shows and the energy bar takes
        // priority over the tank and the slots.
        if (isHovering(BAR_X, BAR_Y, BAR_W, BAR_H, mouseX, mouseY)) {
            graphics.renderComponentTooltip(font, List.of(
                    Component.translatable("gui.brinotro.fluid.energy"),
                    Component.literal(PoeGui.number(menu.getEnergy()) + " / "
                            + PoeGui.number(menu.getEnergyCapacity()) + " FE").withStyle(ChatFormatting.GRAY),
                    Component.translatable("gui.brinotro.fluid.cost", PoeGui.number(menu.getFePerTick()))
                            .withStyle(ChatFormatting.DARK_GRAY)), mouseX, mouseY);
        } else if (isHovering(TANK_X, TANK_Y, TANK_W, TANK_H, mouseX, mouseY)) {
            final FluidStack fluid = menu.getGenerator().getFluid();
            // An empty tank shows a translated empty label instead of a fluid name.
            final Component name = fluid.isEmpty()
                    ? Component.translatable("gui.brinotro.fluid.empty")
                    : fluid.getHoverName();
            // rateText is typed as Component, so copy() yields a MutableComponent that can take
            // the grey style.
            graphics.renderComponentTooltip(font, List.of(
                    name,
                    Component.literal(PoeGui.number(menu.getAmount()) + " / "
                            + PoeGui.number(menu.getCapacity()) + " mB").withStyle(ChatFormatting.GRAY),
                    rateText().copy().withStyle(ChatFormatting.DARK_GRAY)), mouseX, mouseY);
        } else if (hoveredSlot != null && !hoveredSlot.hasItem() && hoveredSlot.index < 4) {
            // The slot index is appended to the key, so index 2 reads gui.brinotro.fluid.slot.2;
            // this only fires for empty slots below index 4.
            graphics.renderTooltip(font,
                    Component.translatable("gui.brinotro.fluid.slot." + hoveredSlot.index), mouseX, mouseY);
        }
    }

    /**
     * Builds the info-tab lines in order: rate, energy, fluid with amount (or the empty label),
     * then status. They are passed to InfoPanel.machineInfo with the menu's UI data.
     */
    private List<InfoPanel.Line> info() {
        final FluidStack fluid = menu.getGenerator().getFluid();
        return InfoPanel.machineInfo("fluid_generator", List.of(
                InfoPanel.Line.of(rateText()),
                InfoPanel.Line.of(Component.literal(PoeGui.number(menu.getEnergy()) + " / "
                        + PoeGui.number(menu.getEnergyCapacity()) + " FE")),
                InfoPanel.Line.of(fluid.isEmpty()
                        ? Component.translatable("gui.brinotro.fluid.empty")
                        : Component.empty().append(fluid.getHoverName())
                                .append(": " + PoeGui.number(menu.getAmount()) + " / "
                                        + PoeGui.number(menu.getCapacity()) + " mB")),
                InfoPanel.Line.of(statusText())), menu.getUiData());
    }
}
