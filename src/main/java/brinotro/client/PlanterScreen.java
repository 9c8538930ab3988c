/*
 * Draws the client screen for a planter machine: a tier-core slot, a column of card slots, a grid
 * of plots with seed and soil slots and growth bars, a service row with fertilizer, water bucket,
 * water tank and output grid, a stats panel and a vertical energy bar. Synced numbers such as
 * energy, water, cost, status and pending come from the menu. Tier, plot statuses, progress and
 * soil are read from the machine block entity. The background pass draws slots and wells first and
 * then a small turning 3D plant over each visible plot. The label pass writes status lines into
 * the stats panel, and the tooltip pass answers only the first hovered region, in a fixed order.
 * The same status lines also feed an info tab through info().
 */
package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

import brinotro.client.gui.InfoPanel;
import brinotro.client.gui.PoeGui;
import brinotro.client.gui.PoeScreen;
import brinotro.planter.PlantResolver;
import brinotro.planter.PlanterBlockEntity;
import brinotro.planter.PlanterMenu;
import brinotro.registry.ModItems;

public class PlanterScreen extends PoeScreen<PlanterMenu> {
    // accent used while no tier core is installed
    private static final int GREEN = 0x5DDC6A;

    // energy bar and water tank
    private static final int ENERGY_X = 208, ENERGY_Y = 92, ENERGY_W = 16, ENERGY_H = 72;
    /**
     * All region coordinates are relative to leftPos/topPos, and the tooltip checks reuse them, so
     * moving a region here moves its hover area too.
     */
    private static final int TANK_X = 72, TANK_Y = 92, TANK_W = 50, TANK_H = 16;
    // stats panel (left column, x=32)
    private static final int STATS_X = 32, STATS_Y = 112, STATS_W = 90, STATS_H = 52;
    private static final int ICON_W = 16;
    /**
     * The plot well starts at plotX-2 and is 64 wide, so it ends at plotX+62. A bar at plotX+57
     * that is 5 wide therefore sits flush with the well's right edge.
     */
    private static final int BAR_DX = 57;
    private static final int BAR_W = 5;

    public PlanterScreen(PlanterMenu menu, Inventory inv, Component title) {
        // The GUI image is 236 by 262. The separator and the inventory label are both placed below
        // the machine area at y 172.
        super(menu, inv, title, 236, 262);
        separatorY = 172;
        inventoryLabelX = 37;
        inventoryLabelY = 175;

        var planter = menu.getMachine();
        // The tier supplier and this::info are passed as callbacks, so the tabs read live values
        // each time they draw.
        addMachineTabs(planter, menu.getUiData(), planter::getTier, separatorY, this::info);
        // Visor tab goes right after the first tab
        tabs.add(1, new Tab(Component.translatable("gui.brinotro.tab.visor"),
                new ItemStack(Items.SPYGLASS),
                new PlanterVisorPanel(this, planter, imageWidth, separatorY)));
    }

    @Override
    protected int accent() {
        // A tier of 0 or below falls back to GREEN. For example, tier 2 gives tierAccent(2).
        int tier = menu.getMachine().getTier();
        return tier > 0 ? tierAccent(tier) : GREEN;
    }

    private int plots() {
        // Plot indices at or past this count are treated as locked by the drawing, tooltips and
        // growing count.
        return menu.getMachine().unlockedPlotsClient();
    }

    @Override
    protected void renderMainBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos, y = topPos;
        int accent = accent();
        var planter = menu.getMachine();

        // Top: tier core slot + card column (18px spacing).
        PoeGui.accentSlot(g, x + PlanterMenu.CORE_X, y + PlanterMenu.CORE_Y, accent);
        // Menu slot indices used in this file are 0 core, 1+i seed, 10+i soil, 19 fertilizer, 20
        // water and 21+i card. They must match PlanterMenu's slot order.
        if (!menu.slots.get(0).hasItem())
            PoeGui.ghost(g, new ItemStack(ModItems.TIER_CORE_1.get()), x + PlanterMenu.CORE_X, y + PlanterMenu.CORE_Y);
        int cards = planter.unlockedCards();
        int firstCard = 21;
        for (int i = 0; i < PlanterBlockEntity.CARDS; i++) {
            // Cards are stacked 18 px apart, so card 2 sits at CARD_Y+36.
            int sx = x + PlanterMenu.CARD_X, sy = y + PlanterMenu.CARD_Y + i * 18;
            PoeGui.slot(g, sx, sy, accent);
            // locked tile marks an empty card slot that is not unlocked yet
            if (i >= cards && !menu.slots.get(firstCard + i).hasItem())
                PoeGui.lockedSlot(g, sx, sy);
        }

        // Visible plots only; locked ones among them are drawn as problems.
        int plots = plots();
        for (int i = 0; i < PlanterBlockEntity.PLOTS; i++) {
            // Hidden plots get no well, slots or bar at all, which keeps their screen area blank.
            if (!planter.plotVisible(i)) continue;
            // state well behind the plot's status
            int px = x + PlanterMenu.plotX(i) - 2, py = y + PlanterMenu.plotY(i) - 2;
            // A plot counts as a problem when it is locked or when its status is anything other
            // than empty or growing.
            boolean problem = i >= plots || problem(planter.getPlotStatus(i));
            PoeGui.well(g, px, py, 64, 20, problem ? 0xFF5D5D : accent);
            // red frame marks a locked plot or one with a problem, so problems are spottable
            if (problem) g.renderOutline(px, py, 64, 20, PoeGui.argb(220, 0xFF4040));
            int sx = x + PlanterMenu.plotX(i);
            // The seed slot is at +18 and the soil slot at +38. The leftmost 16 px cell stays free
            // for the plant model drawn later.
            PoeGui.accentSlot(g, sx + 18, y + PlanterMenu.plotY(i), accent);
            PoeGui.slot(g, sx + 38, y + PlanterMenu.plotY(i), accent);
            // faint hints so an empty plot reads as a planting spot, not dead storage
            if (!menu.slots.get(10 + i).hasItem())
                PoeGui.ghost(g, new ItemStack(Items.DIRT), sx + 38, y + PlanterMenu.plotY(i));
            if (!menu.slots.get(1 + i).hasItem())
                PoeGui.ghost(g, new ItemStack(Items.WHEAT_SEEDS), sx + 18, y + PlanterMenu.plotY(i));
            float progress = planter.getPlotProgress(i);
            int bx = sx + BAR_DX, by = y + PlanterMenu.plotY(i);
            // A dark 16 px track is drawn first, and the fill is then inset 1 px on each side over
            // it.
            g.fill(bx, by, bx + BAR_W, by + 16, 0xFF0B0E12);
            // The fill height grows from the bottom. For example, progress 0.5 gives round(8) = 8
            // px, and progress 1 fills all 16 px.
            int h = Math.round(16 * progress);
            // Red wins over everything else. Otherwise a near-complete plot at 0.999 or above
            // turns bright green, so float rounding just below 1 still reads as ready.
            int fill = problem ? 0xFF5D5D : progress >= 0.999F ? 0xB8FF6A : GREEN;
            g.fill(bx + 1, by + 16 - h, bx + BAR_W - 1, by + 16, PoeGui.opaque(fill));
        }

        // Service row: fertilizer, water bucket, water tank, output grid.
        PoeGui.accentSlot(g, x + PlanterMenu.FERTILIZER_X, y + PlanterMenu.SERVICE_Y, accent);
        PoeGui.slot(g, x + PlanterMenu.WATER_X, y + PlanterMenu.SERVICE_Y, accent);
        if (!menu.slots.get(19).hasItem())
            PoeGui.ghost(g, new ItemStack(Items.BONE_MEAL), x + PlanterMenu.FERTILIZER_X, y + PlanterMenu.SERVICE_Y);
        if (!menu.slots.get(20).hasItem())
            PoeGui.ghost(g, new ItemStack(Items.WATER_BUCKET), x + PlanterMenu.WATER_X, y + PlanterMenu.SERVICE_Y);
        // The water stack only names the fluid to draw. The fill level comes from the separate
        // water and capacity arguments.
        GuiHelper.drawFluidTank(g, x + TANK_X, y + TANK_Y, TANK_W, TANK_H, new FluidStack(Fluids.WATER, 1),
                menu.getWater(), menu.getWaterCapacity());
        // Outputs wrap every 4 columns. For example, output 5 lands at column 1, row 1, which is
        // OUTPUT_X+18, SERVICE_Y+18.
        for (int i = 0; i < PlanterBlockEntity.OUTPUTS; i++)
            PoeGui.slot(g, x + PlanterMenu.OUTPUT_X + (i % 4) * 18, y + PlanterMenu.SERVICE_Y + (i / 4) * 18, accent);

        // Status panel + energy bar
        PoeGui.well(g, x + STATS_X, y + STATS_Y, STATS_W, STATS_H, accent);
        // Math.max(1, …) keeps the bar from receiving a zero maximum when the capacity is 0.
        PoeGui.energyBarVertical(g, x + ENERGY_X, y + ENERGY_Y, ENERGY_W, ENERGY_H,
                menu.getEnergy(), Math.max(1, menu.getCapacity()), accent);

        // Plants drawn over their plots.
        renderMiniPlants(g, partialTick);
    }

    /** Each visible plot's plant as a mini block on its soil, turning when animations are on. */
    private void renderMiniPlants(GuiGraphics g, float partialTick) {
        var planter = menu.getMachine();
        var mc = Minecraft.getInstance();
        // Time is measured in game ticks plus the partial tick for smooth turning. It stays 0 when
        // no level is loaded.
        float time = mc.level == null ? 0 : mc.level.getGameTime() + partialTick;
        PoseStack pose = g.pose();
        for (int i = 0; i < PlanterBlockEntity.PLOTS; i++) {
            if (!planter.plotVisible(i)) continue;
            // The seed is read from the block entity's item handler by SLOT_SEED + i, not from the
            // menu's slot list.
            ItemStack seed = planter.getItems().getStackInSlot(PlanterBlockEntity.SLOT_SEED + i);
            pose.pushPose();
            // centred on the plot's left cell
            pose.translate(leftPos + PlanterMenu.plotX(i) + 8.0F,
                    topPos + PlanterMenu.plotY(i) + 14, 120.0F);
            // The negative Y scale flips the model, because GUI y grows downward while model y
            // grows upward.
            pose.scale(17.0F, -17.0F, 17.0F);
            pose.mulPose(Axis.XP.rotationDegrees(24.0F));
            // The model is tilted 24° and turned 45°, plus 0.6° per tick when animations are on.
            // For example, at 100 ticks it is turned 45+60 = 105°.
            pose.mulPose(Axis.YP.rotationDegrees(45.0F + (PoeGui.animations() ? time * 0.6F : 0)));
            // hand the resolved plant to the shared drawer
            PlantDrawer.draw(pose, g.bufferSource(), PlantResolver.resolve(seed), seed,
                    planter.getPlotSoil(i), planter.getPlotProgress(i), 0.72F, 1F,
                    net.minecraft.client.renderer.LightTexture.FULL_BRIGHT, mc.level,
                    planter.getBlockPos(), time + i * 17);
            // Each push is matched by a pop so the shared pose stack is left unchanged for later
            // drawing.
            pose.popPose();
        }
        // Flushing draws the buffered plant geometry now, before the later label and tooltip
        // passes.
        g.flush();
    }

    // plot statuses 0 and 1 are the healthy ones
    static boolean problem(int status) {
        // This method is static and package-visible so other client classes can share the same
        // rule for a healthy plot.
        return status != PlanterBlockEntity.PLOT_EMPTY && status != PlanterBlockEntity.PLOT_GROWING;
    }

    private Component status() {
        // Any status code not listed here, including unknown ones, shows as idle in gray.
        return switch (menu.getStatus()) {
            case PlanterBlockEntity.STATUS_WORKING -> Component.translatable("gui.brinotro.planter.status.working")
                    .withStyle(ChatFormatting.GREEN);
            case PlanterBlockEntity.STATUS_NO_ENERGY -> Component.translatable("gui.brinotro.planter.status.no_energy")
                    .withStyle(ChatFormatting.RED);
            case PlanterBlockEntity.STATUS_OUTPUT_FULL -> Component.translatable("gui.brinotro.planter.status.output_full")
                    .withStyle(ChatFormatting.GOLD);
            case PlanterBlockEntity.STATUS_PROBLEM -> Component.translatable("gui.brinotro.planter.status.problem")
                    .withStyle(ChatFormatting.RED);
            case PlanterBlockEntity.STATUS_OFF -> Component.translatable("gui.brinotro.planter.status.off")
                    .withStyle(ChatFormatting.GRAY);
            default -> Component.translatable("gui.brinotro.planter.status.idle")
                    .withStyle(ChatFormatting.GRAY);
        };
    }

    @Override
    protected void renderMainLabels(GuiGraphics g, int mouseX, int mouseY) {
        drawTierBadge(g, menu.getMachine().getTier());
        // Each line is one font line height plus 2 px apart. The text is placed 4 px inside the
        // stats panel.
        int line = PoeGui.lineHeight() + 2, tx = STATS_X + 4, ty = STATS_Y + 4;
        PoeGui.text(g, font, status(), tx, ty, 0xFFE6EEF6);
        PoeGui.text(g, font, Component.translatable("gui.brinotro.planter.plots", growing(), plots()),
                tx, ty + line, 0xFF8C9AAB);
        PoeGui.text(g, font, Component.translatable("gui.brinotro.planter.cost",
                PoeGui.number(menu.getCost())), tx, ty + line * 2, 0xFF8C9AAB);
        PoeGui.text(g, font, Component.translatable("gui.brinotro.planter.speed",
                String.format("%.2f", menu.getMachine().growthSpeed())), tx, ty + line * 3, 0xFF8C9AAB);
        // The pending line takes the fifth row only when the count is positive, so otherwise that
        // row stays empty.
        if (menu.getPending() > 0)
            PoeGui.text(g, font, Component.translatable("gui.brinotro.planter.pending", menu.getPending())
                    .withStyle(ChatFormatting.GOLD), tx, ty + line * 4, 0xFFE6EEF6);

        PoeGui.textCentered(g, font, Component.translatable("gui.brinotro.planter.harvest"), 164, 83, 0xFF8C9AAB);
    }

    /**
     * Only unlocked plots are counted, so a locked plot reporting growing does not raise the
     * number.
     */
    private int growing() {
        int n = 0;
        for (int i = 0; i < plots(); i++)
            if (menu.getMachine().getPlotStatus(i) == PlanterBlockEntity.PLOT_GROWING) n++;
        return n;
    }

    @Override
    protected void renderMainTooltips(GuiGraphics g, int mouseX, int mouseY) {
        // The checks run in order and only the first hovered region gets a tooltip. The cost is
        // negated so the energy tooltip shows it as a drain.
        if (isHovering(ENERGY_X, ENERGY_Y, ENERGY_W, ENERGY_H, mouseX, mouseY)) {
            g.renderComponentTooltip(font, energyTooltip(menu.getEnergy(), menu.getCapacity(),
                    -menu.getCost()), mouseX, mouseY);
        } else if (isHovering(TANK_X, TANK_Y, TANK_W, TANK_H, mouseX, mouseY)) {
            g.renderComponentTooltip(font, List.of(
                    Component.translatable("gui.brinotro.planter.tank",
                            PoeGui.number(menu.getWater()), PoeGui.number(menu.getWaterCapacity())),
                    Component.translatable("gui.brinotro.planter.tank.hint").withStyle(ChatFormatting.GRAY)), mouseX, mouseY);
        } else if (isHovering(PlanterMenu.FERTILIZER_X, PlanterMenu.SERVICE_Y, 16, 16, mouseX, mouseY)) {
            g.renderComponentTooltip(font, List.of(
                    Component.translatable("gui.brinotro.planter.slot.fertilizer"),
                    Component.translatable("gui.brinotro.planter.fertilizer_left",
                            PoeGui.duration(menu.getFertilizerTicks() / 20d)).withStyle(ChatFormatting.GRAY)),
                    mouseX, mouseY);
        } else if (isHovering(PlanterMenu.WATER_X, PlanterMenu.SERVICE_Y, 16, 16, mouseX, mouseY)) {
            g.renderTooltip(font, Component.translatable("gui.brinotro.planter.slot.water"), mouseX, mouseY);
        } else if (isHovering(PlanterMenu.CORE_X, PlanterMenu.CORE_Y, 16, 16, mouseX, mouseY)) {
            g.renderTooltip(font, Component.translatable("gui.brinotro.planter.core_hint"), mouseX, mouseY);
        } else {
            for (int i = 0; i < PlanterBlockEntity.PLOTS; i++)
                if (menu.getMachine().plotVisible(i)
                        && isHovering(PlanterMenu.plotX(i) - 2, PlanterMenu.plotY(i) - 2, 64, 20, mouseX, mouseY)) {
                    g.renderComponentTooltip(font, plotTooltip(i), mouseX, mouseY);
                    break;
                }
        }
    }

    private List<Component> plotTooltip(int plot) {
        PlanterBlockEntity planter = menu.getMachine();
        List<Component> lines = new ArrayList<>();
        // The title uses a 1-based number, so plot 0 appears as plot 1.
        lines.add(Component.translatable("gui.brinotro.planter.plot", plot + 1).withStyle(ChatFormatting.WHITE));
        // Locked plots get a warning line.
        if (plot >= planter.unlockedPlotsClient())
            lines.add(Component.translatable("gui.brinotro.planter.plot.locked").withStyle(ChatFormatting.RED));
        ItemStack seed = planter.getItems().getStackInSlot(PlanterBlockEntity.SLOT_SEED + plot);
        int status = planter.getPlotStatus(plot);
        // An empty seed slot returns early, so an empty plot never shows stage, soil or status
        // lines.
        if (seed.isEmpty()) {
            lines.add(Component.translatable("gui.brinotro.planter.plot.empty").withStyle(ChatFormatting.GRAY));
            lines.add(Component.translatable("gui.brinotro.planter.plot.empty_hint").withStyle(ChatFormatting.DARK_GRAY));
            return lines;
        }
        lines.add(seed.getHoverName().copy().withStyle(ChatFormatting.GREEN));
        var info = PlantResolver.resolve(seed);
        float progress = planter.getPlotProgress(plot);
        // The stage line is shown only when the seed resolves to a plant. For example, progress
        // 0.5 shows as 50%, with a 1-based stage.
        if (info != null)
            lines.add(Component.translatable("gui.brinotro.planter.plot.stage",
                    info.stageAt(progress) + 1, info.stages(), Math.round(progress * 100))
                    .withStyle(ChatFormatting.GRAY));
        var soil = planter.getPlotSoil(plot);
        // The soil line is skipped when the soil is null or air.
        if (soil != null && soil != Blocks.AIR)
            lines.add(Component.translatable("gui.brinotro.planter.plot.soil", soil.getName())
                    .withStyle(ChatFormatting.GRAY));
        var need = planter.getPlotNeed(plot);
        // Each problem status adds one red line. Empty, and any status not listed, adds nothing.
        switch (status) {
            case PlanterBlockEntity.PLOT_GROWING -> lines.add(Component.translatable(
                    "gui.brinotro.planter.plot.time", PoeGui.duration(planter.ticksLeft(plot) / 20d))
                    .withStyle(ChatFormatting.AQUA));
            case PlanterBlockEntity.PLOT_NOT_PLANT -> lines.add(
                    Component.translatable("gui.brinotro.planter.plot.not_plant").withStyle(ChatFormatting.RED));
            case PlanterBlockEntity.PLOT_CRUX -> lines.add(Component.translatable(
                    "gui.brinotro.planter.plot.crux", need == null ? Component.literal("?") : need.getName())
                    .withStyle(ChatFormatting.RED));
            case PlanterBlockEntity.PLOT_SOIL ->
                lines.add((need == null || need == Blocks.BARRIER
                        || need == Blocks.AIR
                        ? Component.translatable("gui.brinotro.planter.plot.soil_none")
                        : Component.translatable("gui.brinotro.planter.plot.soil_need", need.getName()))
                    .withStyle(ChatFormatting.RED));
            case PlanterBlockEntity.PLOT_TIER ->
                lines.add(Component.translatable("gui.brinotro.planter.plot.tier",
                        info == null ? 1 : info.minTier()).withStyle(ChatFormatting.RED));
            case PlanterBlockEntity.PLOT_BLOCKED -> lines.add(
                    Component.translatable("gui.brinotro.planter.plot.blocked").withStyle(ChatFormatting.RED));
            default -> {}
        }
        return lines;
    }

    private List<InfoPanel.Line> info() {
        // These are the same status, plots, cost and speed lines as the stats panel, without the
        // pending line. They are rebuilt on each call, so the info tab reflects current values.
        return InfoPanel.machineInfo("planter", List.of(
                InfoPanel.Line.of(status()),
                InfoPanel.Line.of(Component.translatable("gui.brinotro.planter.plots", growing(), plots())),
                InfoPanel.Line.of(Component.translatable("gui.brinotro.planter.cost", PoeGui.number(menu.getCost()))),
                InfoPanel.Line.of(Component.translatable("gui.brinotro.planter.speed",
                        String.format("%.2f", menu.getMachine().growthSpeed())))),
                menu.getUiData());
    }
}
