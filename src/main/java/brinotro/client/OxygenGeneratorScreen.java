/*
 * Shows the generator's container screen. The background draws the core slot, both tank gauges, a
 * flow arrow, the info well and the energy bar. The tank levels come from the menu's values A and
 * B, measured against the configured tank size. The rate and energy cost are read straight from
 * the block entity through gen(). The constructor gives the machine tabs a live tier supplier and
 * info() as its info-panel source.
 */
package brinotro.client;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

import brinotro.client.gui.InfoPanel;
import brinotro.client.gui.PoeGui;
import brinotro.client.gui.PoeScreen;
import brinotro.config.PoeConfig;
import brinotro.machine.CoreMachineMenu;
import brinotro.oxygen.OxygenGeneratorBlockEntity;
import brinotro.registry.ModFluids;
import brinotro.registry.ModItems;

/**
 * Oxygen generator GUI: a core slot (tier upgrades), water and oxygen tank bars, a FE bar,
 * and a panel with the status and the current rate and energy cost.
 */
public class OxygenGeneratorScreen extends PoeScreen<CoreMachineMenu> {

    private static final int ACCENT = 0x7FE9FF;
    /**
     * These offsets are relative to leftPos and topPos. The background, the labels and the
     * isHovering hit tests all use the same constants, so moving a tank only needs these values
     * changed.
     */
    private static final int WATER_X = 60, OXY_X = 128, TANK_Y = 30, TANK_W = 22, TANK_H = 72;
    private static final int FLOW_X = 88, FLOW_Y = 64, FLOW_W = 32;
    private static final int ENERGY_X = 182, ENERGY_Y = 26, ENERGY_W = 12, ENERGY_H = 120;
    private static final int INFO_X = 12, INFO_Y = 110, INFO_W = 162, INFO_H = 36;

    public OxygenGeneratorScreen(CoreMachineMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // The tier is passed as a supplier, so it is read again on each call and follows a core
        // swap.
        addMachineTabs(menu.getMachine(), menu.getUiData(), () -> menu.getMachine().getTier(), separatorY, this::info);
    }

    /**
     * The cast throws if the menu was opened on a machine that is not an oxygen generator.
     */
    private OxygenGeneratorBlockEntity gen() {
        return (OxygenGeneratorBlockEntity) menu.getMachine();
    }

    @Override
    protected int accent() {
        return ACCENT;
    }

    @Override
    protected void renderMainBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos, y = topPos;

        PoeGui.accentSlot(g, x + CoreMachineMenu.CORE_X, y + CoreMachineMenu.CORE_Y, ACCENT);
        // Slot 0 is the core slot; while it is empty, a faded tier-1 core is drawn as a hint.
        if (!menu.slots.get(0).hasItem()) {
            PoeGui.ghost(g, new ItemStack(ModItems.TIER_CORE_1.get()), x + CoreMachineMenu.CORE_X, y + CoreMachineMenu.CORE_Y);
        }

        // The configured tank size is floored at 1 before it becomes the gauge maximum. The
        // tooltips show the value as configured.
        int cap = Math.max(1, PoeConfig.OXYGEN_TANKS.get());
        // The one-mB stacks only pick each gauge's fluid. The levels are passed separately as
        // value A for water and value B for oxygen.
        GuiHelper.drawFluidTank(g, x + WATER_X, y + TANK_Y, TANK_W, TANK_H, new FluidStack(Fluids.WATER, 1), menu.getValueA(), cap);
        GuiHelper.drawFluidTank(g, x + OXY_X, y + TANK_Y, TANK_W, TANK_H, new FluidStack(ModFluids.OXYGEN.get(), 1), menu.getValueB(), cap);

        // Status 1 = running.
        boolean working = menu.getStatus() == OxygenGeneratorBlockEntity.STATUS_WORKING;
        // t counts 0 to 19, advancing two steps per unit of PoeGui.time(). It is replaced by 0
        // when the machine is not working, so the flow animation stops.
        int t = (int) (PoeGui.time() * 2.0f) % 20;
        PoeGui.flowBar(g, x + FLOW_X, y + FLOW_Y, FLOW_W, 3, working ? t : 0, 20, ACCENT, working);
        // These are four one-pixel columns with heights 7, 5, 3 and 1. Each is centred on the
        // three-pixel bar, so together they form an arrowhead at its right end.
        for (int i = 0; i < 4; i++) {
            g.fill(x + FLOW_X + FLOW_W + i, y + FLOW_Y - 2 + i, x + FLOW_X + FLOW_W + i + 1,
                    y + FLOW_Y + 5 - i, PoeGui.opaque(ACCENT));
        }

        PoeGui.well(g, x + INFO_X, y + INFO_Y, INFO_W, INFO_H, ACCENT);
        PoeGui.energyBarVertical(g, x + ENERGY_X, y + ENERGY_Y, ENERGY_W, ENERGY_H,
                menu.getEnergy(), menu.getCapacity(), ACCENT);
    }

    private Component status() {
        int status = menu.getStatus();
        // Working is aqua, missing energy or missing water is red, and every other status is gray.
        ChatFormatting color = status == OxygenGeneratorBlockEntity.STATUS_WORKING ? ChatFormatting.AQUA
                : status == OxygenGeneratorBlockEntity.STATUS_NO_ENERGY || status == OxygenGeneratorBlockEntity.STATUS_NO_WATER
                ? ChatFormatting.RED : ChatFormatting.GRAY;
        return Component.translatable("gui.brinotro.oxygen_generator.status."
                + OxygenGeneratorBlockEntity.statusKey(status)).withStyle(color);
    }

    @Override
    protected void renderMainLabels(GuiGraphics g, int mouseX, int mouseY) {
        drawTierBadge(g, gen().getTier());
        PoeGui.text(g, font, Component.translatable("gui.brinotro.charger.core"),
                12.0f, 29.0f, PoeGui.TEXT_DIM);
        PoeGui.textCentered(g, font, Component.translatable("gui.brinotro.oxygen_generator.water"),
                WATER_X + TANK_W / 2.0f, TANK_Y + TANK_H + 2, PoeGui.TEXT_DIM);
        PoeGui.textCentered(g, font, Component.translatable("fluid.brinotro.oxygen"),
                OXY_X + TANK_W / 2.0f, TANK_Y + TANK_H + 2, PoeGui.TEXT_DIM);

        // The second info line starts three pixels below one line height.
        int line = PoeGui.lineHeight() + 3;
        PoeGui.text(g, font, status(), INFO_X + 5, INFO_Y + 4, PoeGui.TEXT);
        // The energy figure is energyFor applied to the current ratePerTick, the same value the
        // energy tooltip subtracts.
        PoeGui.text(g, font,
                Component.translatable("gui.brinotro.oxygen_generator.rate_line",
                        gen().ratePerTick(), PoeGui.number(gen().energyFor(gen().ratePerTick()))),
                INFO_X + 5, INFO_Y + 4 + line, PoeGui.TEXT_DIM);
    }

    @Override
    protected void renderMainTooltips(GuiGraphics g, int mouseX, int mouseY) {
        int cap = PoeConfig.OXYGEN_TANKS.get();
        // Only one tooltip appears per frame: the water tank is tested first, then oxygen, then
        // the energy bar, whose hit area is one pixel wider on every side.
        if (isHovering(WATER_X, TANK_Y, TANK_W, TANK_H, mouseX, mouseY)) {
            g.renderComponentTooltip(font, List.of(
                    Component.translatable("gui.brinotro.oxygen_generator.water"),
                    Component.translatable("gui.brinotro.ore_refinery.oxygen",
                            PoeGui.number(menu.getValueA()), PoeGui.number(cap)).withStyle(ChatFormatting.GRAY),
                    Component.translatable("gui.brinotro.oxygen_generator.water_hint")
                            .withStyle(ChatFormatting.DARK_GRAY)), mouseX, mouseY);
        } else if (isHovering(OXY_X, TANK_Y, TANK_W, TANK_H, mouseX, mouseY)) {
            g.renderComponentTooltip(font, List.of(
                    Component.translatable("fluid.brinotro.oxygen"),
                    Component.translatable("gui.brinotro.ore_refinery.oxygen",
                            PoeGui.number(menu.getValueB()), PoeGui.number(cap)).withStyle(ChatFormatting.GRAY),
                    Component.translatable("gui.brinotro.oxygen_generator.oxygen_hint")
                            .withStyle(ChatFormatting.DARK_GRAY)), mouseX, mouseY);
        } else if (isHovering(ENERGY_X - 1, ENERGY_Y - 1, ENERGY_W + 2, ENERGY_H + 2, mouseX, mouseY)) {
            // While working, the delta is the negated cost of one tick at the current rate, so the
            // tooltip shows a drain; in any other status it is 0.
            long delta = menu.getStatus() == OxygenGeneratorBlockEntity.STATUS_WORKING
                    ? -gen().energyFor(gen().ratePerTick()) : 0;
            g.renderComponentTooltip(font, energyTooltip(menu.getEnergy(), menu.getCapacity(), delta), mouseX, mouseY);
        }
    }

    /** Info panel: what the generator does, the rates per tier, and the feed requirement. */
    private List<InfoPanel.Line> info() {
        StringBuilder rates = new StringBuilder();
        // This covers six tiers, 0 through 5. Every value after the first gets a " · " separator
        // in front, giving one line such as "r0 · r1 · … · r5".
        for (int tier = 0; tier <= 5; tier++) {
            rates.append(tier == 0 ? "" : " · ").append(PoeConfig.byTier(PoeConfig.OXYGEN_RATE, tier));
        }
        // Only the first of the four lines, the block name, passes true for its flag. The "how"
        // line fills in the configured water per mB and FE per mB.
        return List.of(
                new InfoPanel.Line(Component.translatable("block.brinotro.oxygen_generator"), true),
                new InfoPanel.Line(Component.translatable("gui.brinotro.oxygen_generator.info.how",
                        PoeConfig.OXYGEN_WATER_PER_MB.get(), PoeConfig.OXYGEN_FE_PER_MB.get()), false),
                new InfoPanel.Line(Component.translatable("gui.brinotro.oxygen_generator.info.rates",
                        rates.toString()), false),
                new InfoPanel.Line(Component.translatable("gui.brinotro.oxygen_generator.info.feed"), false));
    }
}
