/*
 * Draws the Cell Factory's main tab and handles clicks on its batch-mode buttons; the info tab
 * gets its text from info(). renderMainBg paints the mode buttons, cryo tank, flow arrow, output
 * slots, info well and energy bar in absolute screen coordinates. renderMainLabels then writes
 * text into the info well in coordinates relative to the panel. While the structure is not formed,
 * it shows the missing-block report instead of the job lines. Tooltip hit boxes and clicks reuse
 * the same layout constants, so the buttons are drawn and hit-tested at the same offsets.
 */
package brinotro.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.fluids.FluidStack;

import brinotro.client.gui.InfoPanel;
import brinotro.client.gui.PoeGui;
import brinotro.client.gui.PoeScreen;
import brinotro.config.PoeConfig;
import brinotro.exosuit.ExosuitComponentItem;
import brinotro.factory.CellFactoryBlockEntity;
import brinotro.factory.CellFactoryMenu;
import brinotro.factory.CellFactoryRecipe;
import brinotro.factory.CellFactoryStructure;
import brinotro.machine.AbstractMachineBlock;
import brinotro.material.PoeMaterial;
import brinotro.registry.ModExosuit;
import brinotro.registry.ModFluids;
import brinotro.registry.ModItems;

/**
 * Cell Factory UI: batch-mode buttons, a cryo tank with the flow arrow, and — when the structure
 * is incomplete — the missing count, the first gap and the block expected there.
 */
public class CellFactoryScreen extends PoeScreen<CellFactoryMenu> {

    private static final int ACCENT = 0x9F8CFF;

    private static final int BUTTON_X = 44;
    private static final int BUTTON_Y = 24;
    private static final int BUTTON_STEP = 22;
    private static final int BUTTON_SIZE = 20;

    private static final int TANK_X = 22;
    private static final int TANK_Y = 60;
    private static final int TANK_W = 14;
    private static final int TANK_H = 28;

    private static final int FLOW_X = 102;
    private static final int FLOW_Y = 66;
    private static final int FLOW_W = 18;

    private static final int ENERGY_X = 184;
    private static final int ENERGY_Y = 26;
    private static final int ENERGY_W = 10;
    private static final int ENERGY_H = 120;

    private static final int INFO_X = 12;
    private static final int INFO_Y = 94;
    private static final int INFO_W = 166;
    private static final int INFO_H = 56;

    public CellFactoryScreen(CellFactoryMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The tier supplier is a constant zero here, whereas the combustion screen passes its
        // menu's tier.
        addMachineTabs(menu.getFactory(), menu.getUiData(), () -> 0, separatorY, this::info);
        enableSoundButton(menu.getFactory());
    }

    @Override
    protected int accent() {
        return ACCENT;
    }

    /**
     * The switch is exhaustive over Mode, so the enum has exactly these five constants.
     * ALTERNATE's icon is not used by renderMainBg, which draws its two-cell composite instead.
     */
    private static ItemStack icon(CellFactoryBlockEntity.Mode mode) {
        return switch (mode) {
            case AUTO -> new ItemStack(ModItems.CELL_FACTORY.get());
            case ALTERNATE -> new ItemStack(ModItems.CELL_CASING.get());
            case CRYO -> new ItemStack(ModItems.REFINED_CRYO_CAPSULE.get());
            case PLASMA -> new ItemStack(ModItems.REFINED_PLASMA_CELL.get());
            case COMPONENTS -> new ItemStack(ModExosuit.component(PoeMaterial.RESONITE, ExosuitComponentItem.Kind.OXYGEN_TANK));
        };
    }

    @Override
    protected void renderMainBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;

        drawMachineSlots(g);

        // Batch-mode buttons: lit accent while active.
        for (CellFactoryBlockEntity.Mode mode : CellFactoryBlockEntity.Mode.values()) {
            // Buttons sit in one row, 22 px apart. With five modes, the row spans x 44 to 44 +
            // 4·22 + 20 = 152, relative to the panel.
            int bx = x + BUTTON_X + mode.ordinal() * BUTTON_STEP;
            int by = y + BUTTON_Y;
            boolean chosen = menu.getMode() == mode;
            // The outer fill is the one-pixel border and the inner fill is the face. Only the
            // chosen mode gets the accent border and the purple face.
            g.fill(bx, by, bx + BUTTON_SIZE, by + BUTTON_SIZE,
                    chosen ? PoeGui.argb(0xC0, ACCENT) : 0xFF1A1E24);
            g.fill(bx + 1, by + 1, bx + BUTTON_SIZE - 1, by + BUTTON_SIZE - 1,
                    chosen ? 0xFF221B3C : 0xFF0E1116);
            if (mode == CellFactoryBlockEntity.Mode.ALTERNATE) {
                // Both input cells, scaled down and overlapped inside the button.
                g.pose().pushPose();
                // Translating before scaling keeps the button's corner fixed. At 0.6 scale, the
                // second item's offset (14, 8) becomes about (8.4, 4.8) screen pixels, so the two
                // icons overlap. popPose restores the pose, so later items are drawn unscaled.
                g.pose().translate(bx + 1, by + 3, 0);
                g.pose().scale(0.6F, 0.6F, 1F);
                g.renderItem(new ItemStack(ModItems.REFINED_PLASMA_CELL.get()), 0, 0);
                g.renderItem(new ItemStack(ModItems.REFINED_CRYO_CAPSULE.get()), 14, 8);
                g.pose().popPose();
            } else {
                g.renderItem(icon(mode), bx + 2, by + 2);
            }
        }

        // Cryo tank.
        GuiHelper.drawFluidTank(g, x + TANK_X, y + TANK_Y, TANK_W, TANK_H,
                new FluidStack(ModFluids.CRYOFLUID.get(), 1),
                menu.getFluid(), Math.max(1, PoeConfig.FACTORY_FLUID_TANK.get()));

        // The flow arrow, marked working while creating.
        boolean working = menu.getStatus() == CellFactoryBlockEntity.STATUS_WORKING;
        // The bar's fill comes from progress against job time. The working flag only changes how
        // the bar is styled.
        PoeGui.flowBar(g, x + FLOW_X, y + FLOW_Y, FLOW_W, 3,
                menu.getProgress(), menu.getJobTime(), ACCENT, working);
        // Four one-pixel columns to the right of the bar form the arrowhead. Column i spans from
        // FLOW_Y-2+i to FLOW_Y+5-i, so the heights are 7, 5, 3 and 1, which narrows to a point
        // facing right.
        for (int i = 0; i < 4; i++) {
            g.fill(x + FLOW_X + FLOW_W + i, y + FLOW_Y - 2 + i,
                    x + FLOW_X + FLOW_W + i + 1, y + FLOW_Y + 5 - i, PoeGui.opaque(ACCENT));
        }

        // Six accent slots, the info well and the energy bar.
        for (int i = 0; i < CellFactoryBlockEntity.OUTPUTS; i++) {
            // Output slot i goes to column i % 3 and row i / 3 in an 18 px grid. For example, i =
            // 4 lands at (+18, +18).
            PoeGui.accentSlot(g, x + CellFactoryMenu.OUTPUT_X + i % 3 * 18, y + CellFactoryMenu.OUTPUT_Y + i / 3 * 18, ACCENT);
        }
        PoeGui.well(g, x + INFO_X, y + INFO_Y, INFO_W, INFO_H, ACCENT);
        PoeGui.energyBarVertical(g, x + ENERGY_X, y + ENERGY_Y, ENERGY_W, ENERGY_H,
                menu.getEnergy(), menu.getCapacity(), ACCENT);
    }

    private Component status() {
        int status = menu.getStatus();
        // Working is purple, a status that failed() accepts is red, and anything else is gray.
        ChatFormatting color = status == CellFactoryBlockEntity.STATUS_WORKING
                ? ChatFormatting.LIGHT_PURPLE
                : CellFactoryBlockEntity.failed(status) ? ChatFormatting.RED : ChatFormatting.GRAY;
        // The translation key suffix comes from statusKey. The text's color follows the status,
        // not the key.
        return Component.translatable("gui.brinotro.cell_factory.status."
                + CellFactoryBlockEntity.statusKey(status)).withStyle(color);
    }

    private static Component expected(int index) {
        // Lowercasing with Locale.ROOT keeps the key stable whatever the player's default locale
        // is.
        return Component.translatable("gui.brinotro.cell_factory.expected."
                + CellFactoryStructure.expected(index).name().toLowerCase(Locale.ROOT));
    }

    @Override
    protected void renderMainLabels(GuiGraphics g, int mouseX, int mouseY) {
        CellFactoryBlockEntity factory = menu.getFactory();
        // These coordinates are relative to the panel and lie five and four pixels inside the info
        // well. Each line below is one step lower than the last.
        int tx = INFO_X + 5;
        int ty = INFO_Y + 4;
        int step = PoeGui.lineHeight() + 3;

        PoeGui.text(g, font, Component.translatable("gui.brinotro.cell_factory.mode." + menu.getMode().id())
                .withStyle(ChatFormatting.WHITE)
                .append(Component.literal(" · ").withStyle(ChatFormatting.DARK_GRAY))
                .append(status()), tx, ty, 0xFFE6EEF6);

        // When the structure is not formed, rows 1 to 3 show the missing count, the first gap and
        // a hint, and the method returns early. The job and batch lines are therefore never drawn
        // in that state.
        if (menu.getStatus() == CellFactoryBlockEntity.STATUS_NOT_FORMED) {
            PoeGui.text(g, font, Component.translatable("gui.brinotro.cell_factory.missing",
                    menu.getMissing()), tx, ty + step, 0xFF8C9AAB);
            int first = menu.getFirstMissing();
            // A negative index means no first gap was reported, so that row is left blank.
            if (first >= 0) {
                // The world position comes from the controller's position, its FACING block-state
                // value and the structure index. The gap therefore moves with the factory's
                // facing.
                BlockPos at = CellFactoryStructure.at(factory.getBlockPos(),
                        factory.getBlockState().getValue(AbstractMachineBlock.FACING), first);
                PoeGui.text(g, font, Component.translatable("gui.brinotro.cell_factory.first_missing",
                        expected(first), at.getX(), at.getY(), at.getZ()), tx, ty + step * 2, 0xFFFF8A8A);
            }
            PoeGui.text(g, font, Component.translatable("gui.brinotro.cell_factory.ghost_hint"),
                    tx, ty + step * 3, 0xFF8C9AAB);
            return;
        }

        ItemStack result = factory.getJobResult();
        // The job and cost lines appear only while a job result exists. The batch line on row 3 is
        // drawn either way.
        if (!result.isEmpty()) {
            PoeGui.text(g, font, Component.translatable("gui.brinotro.cell_factory.job",
                    result.getCount(), result.getHoverName()), tx, ty + step, 0xFFE2D6FF);
            // Job time is in ticks, divided by 20 to give seconds. For example, 50 ticks shows as
            // "2.5".
            PoeGui.text(g, font, Component.translatable("gui.brinotro.cell_factory.job_cost",
                    String.format(java.util.Locale.ROOT, "%.1f", menu.getJobTime() / 20.0),
                    PoeGui.number(factory.energyPerTick())), tx, ty + step * 2, 0xFF8C9AAB);
        }
        PoeGui.text(g, font, Component.translatable("gui.brinotro.cell_factory.batch", factory.batchSize()),
                tx, ty + step * 3, 0xFF8C9AAB);
    }

    @Override
    protected void renderMainTooltips(GuiGraphics g, int mouseX, int mouseY) {
        for (CellFactoryBlockEntity.Mode mode : CellFactoryBlockEntity.Mode.values()) {
            // isHovering takes panel-relative coordinates, so no leftPos offset is added. The hit
            // box matches the drawn button, and returning after the first hit shows only one
            // tooltip.
            if (isHovering(BUTTON_X + mode.ordinal() * BUTTON_STEP, BUTTON_Y, BUTTON_SIZE, BUTTON_SIZE, mouseX, mouseY)) {
                g.renderComponentTooltip(font, List.of(
                        Component.translatable("gui.brinotro.cell_factory.mode." + mode.id()),
                        Component.translatable("gui.brinotro.cell_factory.mode." + mode.id() + ".desc")
                                .withStyle(ChatFormatting.GRAY)), mouseX, mouseY);
                return;
            }
        }
        // The hit box is one pixel larger on each side than the bar. The rate is passed negated
        // because the factory draws energy rather than making it.
        if (isHovering(ENERGY_X - 1, ENERGY_Y - 1, ENERGY_W + 2, ENERGY_H + 2, mouseX, mouseY)) {
            g.renderComponentTooltip(font, energyTooltip(menu.getEnergy(), menu.getCapacity(),
                    -menu.getFactory().energyPerTick()), mouseX, mouseY);
        } else if (isHovering(TANK_X, TANK_Y, TANK_W, TANK_H, mouseX, mouseY)) {
            // The fluid's name is read from the factory's tank, with the cryofluid name used when
            // the tank is empty. The amount shown comes from the menu's synced value.
            FluidStack fluid = menu.getFactory().getTank().getFluid();
            g.renderComponentTooltip(font, java.util.List.of(
                    fluid.isEmpty() ? net.minecraft.network.chat.Component.translatable("fluid.brinotro.cryofluid")
                            : fluid.getHoverName(),
                    net.minecraft.network.chat.Component.translatable("gui.brinotro.cell_factory.tank",
                            PoeGui.number(menu.getFluid()),
                            PoeGui.number(PoeConfig.FACTORY_FLUID_TANK.get())).withStyle(net.minecraft.ChatFormatting.GRAY),
                    net.minecraft.network.chat.Component.translatable("gui.brinotro.cell_factory.tank_hint")
                            .withStyle(net.minecraft.ChatFormatting.DARK_GRAY)), mouseX, mouseY);
        } else if (isHovering(FLOW_X, FLOW_Y - 3, FLOW_W + 4, 9, mouseX, mouseY) && menu.getCrafts() > 0) {
            // The percentage uses integer division: 30 of 120 ticks gives 25. The tooltip is shown
            // only while getCrafts() is above zero.
            g.renderComponentTooltip(font, java.util.List.of(
                    net.minecraft.network.chat.Component.translatable("gui.brinotro.cell_factory.progress",
                            menu.getProgress() * 100 / menu.getJobTime())), mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only a left click on the main tab can change the mode. Any other click, or a click
        // outside every button, falls through to the superclass.
        if (isMainTab() && button == 0) {
            for (CellFactoryBlockEntity.Mode mode : CellFactoryBlockEntity.Mode.values()) {
                if (isHovering(BUTTON_X + mode.ordinal() * BUTTON_STEP, BUTTON_Y, BUTTON_SIZE, BUTTON_SIZE, mouseX, mouseY)) {
                    // The button id is BUTTON_MODE plus the mode's ordinal, so the order of the
                    // Mode constants determines which id each button sends.
                    sendButton(CellFactoryBlockEntity.BUTTON_MODE + mode.ordinal());
                    playClick();
                    // Returning true consumes the click, so the superclass does not also handle
                    // it.
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private List<InfoPanel.Line> info() {
        CellFactoryBlockEntity factory = menu.getFactory();
        List<InfoPanel.Line> lines = new ArrayList<>();
        lines.add(new InfoPanel.Line(Component.translatable("gui.brinotro.cell_factory.info.title"), true));
        lines.add(new InfoPanel.Line(Component.translatable("gui.brinotro.cell_factory.info.structure"), false));
        lines.add(new InfoPanel.Line(Component.translatable("gui.brinotro.cell_factory.info.batch",
                PoeConfig.FACTORY_BATCH.get().toString()), false));
        lines.add(new InfoPanel.Line(Component.translatable("gui.brinotro.cell_factory.info.casing"), false));
        // Without a level there is no recipe list to read, so the panel keeps only the four fixed
        // lines.
        if (factory.getLevel() != null) {
            // Each recipe line gets a header and then a full scan of the recipe list, keeping the
            // recipes whose line matches. A line with no recipes still shows its header.
            for (CellFactoryRecipe.Line line : CellFactoryRecipe.Line.values()) {
                lines.add(new InfoPanel.Line(Component.translatable(
                        "gui.brinotro.cell_factory.line." + line.getSerializedName()), true));
                for (RecipeHolder<CellFactoryRecipe> holder : CellFactoryBlockEntity.recipes(factory.getLevel())) {
                    CellFactoryRecipe r = holder.value();
                    if (r.line() == line) {
                        // Each recipe line shows the result count and name, the energy per unit
                        // and the cycle time. The cycle time is converted from ticks to seconds by
                        // dividing by 20.
                        lines.add(new InfoPanel.Line(Component.translatable("gui.brinotro.cell_factory.info.recipe",
                                r.result().getCount(), r.result().getHoverName(),
                                PoeGui.number(factory.energyPerUnit(r)),
                                String.format(java.util.Locale.ROOT, "%.1f", factory.cycleTicks(r) / 20.0)), false));
                    }
                }
            }
        }
        return lines;
    }
}
