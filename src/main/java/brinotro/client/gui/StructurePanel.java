/*
 * Draws the generator tab: a 3D preview of the multiblock on the left, and a side column with
 * formed status, mode and layer buttons, a part list and two buttons at the bottom. Each render,
 * click and tooltip builds a fresh GeneratorStructureCheck from the machine's level, position and
 * facing, so what is shown follows the world rather than a cached result. The single StructureView
 * holds the preview's interactive state; render gives it the current check and final look before
 * drawing it. All coordinates are recomputed from the screen's left and top on each call, so
 * drawing, hit tests and tooltips share the same layout helpers.
 */
package brinotro.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import brinotro.client.structure.Blueprint;
import brinotro.client.structure.GeneratorStructureCheck;
import brinotro.client.structure.StructureControls;
import brinotro.client.structure.StructureHighlight;
import brinotro.client.structure.StructureScreen;
import brinotro.client.structure.StructureView;
import brinotro.config.PoeConfig;
import brinotro.machine.AbstractGeneratorBlock;
import brinotro.machine.AbstractGeneratorBlockEntity;
import brinotro.machine.AbstractMachineBlock;
import brinotro.machine.nutritive.NutritiveGeneratorBlock;
import brinotro.multiblock.StructureValidator;

public class StructurePanel implements PoeScreen.TabPanel {

    /**
     * Layout offsets in GUI pixels from the screen origin: the preview spans x 8 to 120 and the
     * side column spans x 124 to 196.
     */
    private static final int TOP = 20;
    private static final int VIEW_X = 8;
    private static final int VIEW_W = 112;
    private static final int SIDE_X = 124;
    private static final int SIDE_W = 72;
    private static final int BUTTON_H = 11;

    private final PoeScreen<?> screen;
    private final AbstractGeneratorBlockEntity machine;
    /**
     * Panel height measured from the screen top; viewH and worldY are derived from it.
     */
    private final int bottom;
    /**
     * Null when no "generator" blueprint exists; render and every input handler then do nothing,
     * or return false where they must return a value.
     */
    @Nullable
    private final StructureView view;

    public StructurePanel(PoeScreen<?> screen, AbstractGeneratorBlockEntity machine, int bottom) {
        this.screen = screen;
        this.machine = machine;
        this.bottom = bottom;
        Blueprint blueprint = Blueprint.get("generator");
        this.view = blueprint == null ? null : new StructureView(blueprint);
    }

    @Nullable
    private GeneratorStructureCheck check() {
        Level level = machine.getLevel();
        BlockState state = machine.getBlockState();
        if (level == null || !state.hasProperty(AbstractMachineBlock.FACING)) {
            return null;
        }
        return new GeneratorStructureCheck(level, machine.getBlockPos(), state.getValue(AbstractMachineBlock.FACING));
    }

    /**
     * Each property falls back when absent (ocean and active to false, tier to 1), so any
     * generator block state yields a look.
     */
    private StructureView.FinalLook finalLook() {
        BlockState state = machine.getBlockState();
        boolean ocean = state.hasProperty(NutritiveGeneratorBlock.OCEAN)
                && state.getValue(NutritiveGeneratorBlock.OCEAN);
        boolean active = state.hasProperty(AbstractMachineBlock.ACTIVE)
                && state.getValue(AbstractMachineBlock.ACTIVE);
        int tier = state.hasProperty(AbstractGeneratorBlock.TIER)
                ? state.getValue(AbstractGeneratorBlock.TIER) : 1;
        return StructureView.giantGenerator(state, machine.getMachineType(), ocean, active, tier);
    }

    private int viewY() {
        return screen.top() + TOP;
    }

    /**
     * With bottom 120 the preview is 120 - 20 - 4 = 96 pixels tall.
     */
    private int viewH() {
        return bottom - TOP - 4;
    }

    /**
     * The mode row sits one button height below the status line. With top 40 it is at 40 + 20 + 11
     * = 71, and the layer row is at 71 + 11 + 3 = 85.
     */
    private int modesY() {
        return screen.top() + TOP + BUTTON_H;
    }

    private int layersY() {
        return modesY() + BUTTON_H + 3;
    }

    /**
     * The two bottom buttons are anchored to the panel bottom, not to the part list above. With
     * top 40 and bottom 120, world is at 132 and full is at 145, ending at 156, 4 pixels above the
     * panel edge.
     */
    private int worldY() {
        return screen.top() + bottom - 22 - 6;
    }

    private int fullY() {
        return worldY() + BUTTON_H + 2;
    }

    /**
     * The bounds are half-open, so a point exactly at x + w or y + h is outside.
     */
    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * A one-line version of the problem, clipped with "..." so it fits
     * along the bottom of the viewport.
     */
    private static Component problemShort(GeneratorStructureCheck.Problem problem) {
        Font font = Minecraft.getInstance().font;
        // The width is measured in unscaled font pixels, so divide by the text scale.
        int room = (int) (104.0F / PoeGui.textScale());
        // The cases are checked in order: nothing or air found means a block is missing; a solid
        // block where air was expected gets the air message; anything else is a wrong block.
        Component line;
        if (problem.found() == null || problem.found().isAir()) {
            line = Component.translatable("gui.brinotro.structure_view.short_missing", problem.expected().getName());
        } else if (problem.expected() == StructureValidator.Expected.AIR) {
            line = Component.translatable("gui.brinotro.structure_view.short_air");
        } else {
            line = Component.translatable("gui.brinotro.structure_view.short_wrong", problem.found().getBlock().getName());
        }
        // Text that is too wide keeps the longest prefix that fits in room minus the width of
        // "...", so the line with its ellipsis still fits within room.
        String text = line.getString();
        return Component.literal(font.width(text) <= room
                ? text : font.plainSubstrByWidth(text, room - font.width("...")) + "...");
    }

    /**
     * Repeats render's y arithmetic (layer row, button height, 4-pixel gap, list title line plus
     * 1) so that part tooltips hit the same rows drawParts draws.
     */
    private int partsY() {
        return layersY() + BUTTON_H + 4 + PoeGui.lineHeight() + 1;
    }

    /**
     * Maps a part key to the count reported as placed correctly: 'C' and 'G' use the summary's
     * casing and glass counts, and any other key counts as 1.
     */
    private static Function<Character, Integer> okCount(GeneratorStructureCheck.Summary summary) {
        return key -> switch (key) {
            case 'C' -> summary.casings();
            case 'G' -> summary.glass();
            default -> 1;
        };
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.getInstance().font;
        int accent = screen.accentRgb();
        int left = screen.left();

        int vx = left + VIEW_X;
        int vy = viewY();
        int vw = VIEW_W;
        int vh = viewH();
        PoeGui.well(g, vx, vy, vw, vh, accent);

        // The well is already drawn, so the frame still shows an empty frame when there is no
        // blueprint or no check.
        GeneratorStructureCheck check = check();
        if (view == null || check == null) {
            return;
        }
        GeneratorStructureCheck.Summary summary = check.summary();
        if (summary.formed()) {
            // Formed: no guidance path is needed.
            StructureHighlight.off(machine.getBlockPos());
        }
        // The view must get the current check and look before render, or it would draw the
        // previous frame's state.
        view.status(check).finalLook(finalLook());
        view.render(g, vx, vy, vw, vh, partialTick, true);

        // The problem line is drawn inside the viewport.
        g.pose().pushPose();
        g.pose().translate(0, 0, 400); // Drawn above the 3D view
        // The short problem line is not drawn once the view reports finished.
        if (summary.problem() != null && !view.finished()) {
            PoeGui.text(g, font, problemShort(summary.problem()),
                    vx + 4, vy + vh - 4 - PoeGui.lineHeight(), -42406);
        }
        g.pose().popPose();

        // Status and controls
        int sx = left + SIDE_X;
        Component status = Component.translatable(summary.formed()
                ? "gui.brinotro.structure.formed" : "gui.brinotro.structure.incomplete")
                .withStyle(summary.formed() ? ChatFormatting.GREEN : ChatFormatting.RED);
        PoeGui.text(g, font, status, sx, vy + 1, PoeGui.TEXT);
        StructureControls.drawModes(g, font, view, sx, modesY(), SIDE_W, BUTTON_H,
                mouseX, mouseY, accent);
        StructureControls.drawLayers(g, font, view, sx, layersY(), SIDE_W, BUTTON_H,
                mouseX, mouseY, accent);

        // y walks down the side column below the layer buttons. drawParts returns the height it
        // used, at 17 pixels per row.
        int y = layersY() + BUTTON_H + 4;
        if (view.finished()) {
            PoeGui.textWrapped(g, font, Component.translatable("gui.brinotro.structure_view.finished_desc"),
                    sx, y, SIDE_W, PoeGui.TEXT_DIM);
        } else {
            PoeGui.text(g, font, StructureControls.listTitle(view), sx, y, PoeGui.TEXT_DIM);
            y += PoeGui.lineHeight() + 1;
            y += StructureControls.drawParts(g, font, view, okCount(summary), sx, y, SIDE_W, 17, true);
            // The center-empty marker is shown only while layer 0 is selected.
            if (view.layer() == 0) {
                PoeGui.text(g, font, Component.translatable("gui.brinotro.structure_view.center")
                                .append(summary.centerEmpty() ? " ✔" : " ✘"),
                        sx, y + 1, summary.centerEmpty() ? -12976278 : -42406);
            }
        }

        // The world-guide button (only enabled before formation).
        boolean world = machine.getLevel() != null
                && StructureHighlight.isOn(machine.getLevel(), machine.getBlockPos());
        // The label switches to the off text while the highlight is on. The last argument disables
        // the button once the structure is formed, matching mouseClicked, which ignores the toggle
        // then.
        PoeGui.button(g, font, sx, worldY(), SIDE_W, BUTTON_H,
                Component.translatable(world ? "gui.brinotro.structure_view.world_off"
                        : "gui.brinotro.structure_view.world"),
                4184319, inside(mouseX, mouseY, sx, worldY(), SIDE_W, BUTTON_H),
                world, !summary.formed());
        // The enlarged view button.
        PoeGui.button(g, font, sx, fullY(), SIDE_W, BUTTON_H,
                Component.translatable("gui.brinotro.structure_view.full"),
                accent, inside(mouseX, mouseY, sx, fullY(), SIDE_W, BUTTON_H), false, true);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (view == null) {
            return false;
        }
        int sx = screen.left() + SIDE_X;
        // Only the left button reaches the side controls; other buttons, and left clicks no
        // control claims, fall through to the preview.
        if (button == 0) {
            // The mode row is tested before the layer row; a hit on either plays a click and
            // consumes the event.
            if (StructureControls.clickModes(view, sx, modesY(), SIDE_W, BUTTON_H, mouseX, mouseY)
                    || StructureControls.clickLayers(view, sx, layersY(), SIDE_W, BUTTON_H, mouseX, mouseY)) {
                screen.playClick();
                return true;
            }
            // A click on the world button is consumed even when formed or when there is no check,
            // so it never reaches the preview; only an unformed structure toggles the highlight.
            if (inside(mouseX, mouseY, sx, worldY(), SIDE_W, BUTTON_H) && machine.getLevel() != null) {
                GeneratorStructureCheck check = check();
                if (check != null && !check.summary().formed()) {
                    StructureHighlight.toggle(machine.getLevel(), machine.getBlockPos());
                    screen.playClick();
                }
                return true;
            }
            if (inside(mouseX, mouseY, sx, fullY(), SIDE_W, BUTTON_H)) {
                screen.playClick();
                openFullScreen();
                return true;
            }
        }
        return view.mouseClicked(mouseX, mouseY, button,
                screen.left() + VIEW_X, viewY(), VIEW_W, viewH());
    }

    private void openFullScreen() {
        GeneratorStructureCheck check = check();
        if (view == null || check == null) {
            return;
        }
        // The big screen gets its own StructureView built from the same blueprint, with
        // copyViewOf(view) applied and then the current check and look.
        StructureView big = new StructureView(view.blueprint()).copyViewOf(view)
                .status(check).finalLook(finalLook());
        // The check is built once here, but the part counts and status lines are lambdas that call
        // summary() on each use, so the big screen reflects world edits made while it is open.
        Minecraft.getInstance().setScreen(new StructureScreen(
                Component.translatable("gui.brinotro.structure.title"),
                screen, big, key -> okCount(check.summary()).apply(key), () -> liveLines(check)));
    }

    /**
     * The live status for the big window: rebuilt on every call, not a
     * snapshot, so changes made in the world show up immediately.
     */
    private static List<Component> liveLines(GeneratorStructureCheck check) {
        GeneratorStructureCheck.Summary summary = check.summary();
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable(summary.formed()
                        ? "gui.brinotro.structure.ok" : "gui.brinotro.structure.incomplete")
                .withStyle(summary.formed() ? ChatFormatting.GREEN : ChatFormatting.RED));
        if (summary.problem() != null) {
            lines.addAll(summary.problem().lines());
        }
        lines.add(Component.translatable("gui.brinotro.structure_view.center")
                .append(summary.centerEmpty() ? " ✔" : " ✘")
                .withStyle(summary.centerEmpty() ? ChatFormatting.GREEN : ChatFormatting.RED));
        // A speed multiplier of 0.75 gives round(0.25 * 100) = 25. A multiplier above 1 yields a
        // negative bonus.
        int speedBonus = (int) Math.round((1.0 - PoeConfig.FORMED_SPEED_MULTIPLIER.get()) * 100);
        lines.add(Component.translatable("gui.brinotro.structure.bonus",
                        speedBonus, PoeConfig.FORMED_CAPACITY_MULTIPLIER.get())
                .withStyle(ChatFormatting.GRAY));
        return lines;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return view != null && view.mouseDragged(mouseX, mouseY);
    }

    @Override
    public void mouseReleased(double mouseX, double mouseY, int button) {
        // Release is forwarded for any button, so a drag ends even if it was started with another
        // button.
        if (view != null) {
            view.mouseReleased();
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollY) {
        return view != null && view.mouseScrolled(mouseX, mouseY, scrollY,
                screen.left() + VIEW_X, viewY(), VIEW_W, viewH());
    }

    @Override
    @Nullable
    public List<Component> tooltip(int mouseX, int mouseY) {
        int sx = screen.left() + SIDE_X;
        // Part rows are hit-tested only while the list is visible, that is, when the view is not
        // finished. The row index is the offset divided by 17: 40 pixels below partsY gives row 2.
        if (view != null && !view.finished()) {
            if (mouseX >= sx && mouseX < sx + SIDE_W && mouseY >= partsY()
                    && mouseY < partsY() + 17 * StructureControls.partRows(view)) {
                return StructureControls.partTooltip(view, (mouseY - partsY()) / 17);
            }
        }
        GeneratorStructureCheck check = check();
        int vx = screen.left() + VIEW_X;
        int vy = viewY();
        int vh = viewH();
        // The problem band is the bottom lineHeight + 6 pixels of the preview, slightly taller
        // than the drawn line, and shows the full multi-line problem.
        if (view != null && check != null
                && mouseX >= vx && mouseX < vx + VIEW_W
                && mouseY >= vy + vh - 6 - PoeGui.lineHeight() && mouseY < vy + vh) {
            GeneratorStructureCheck.Summary summary = check.summary();
            if (summary.problem() != null) {
                return summary.problem().lines();
            }
        }
        // The world button's tooltip is shown even when the button is disabled.
        if (inside(mouseX, mouseY, sx, worldY(), SIDE_W, BUTTON_H)) {
            return List.of(Component.translatable("gui.brinotro.structure_view.world.tooltip")
                    .withStyle(ChatFormatting.GRAY));
        }
        // The usage hint and legend are suppressed while the preview is being dragged.
        if (inside(mouseX, mouseY, screen.left() + VIEW_X, viewY(), VIEW_W, viewH())
                && view != null && !view.isDragging()) {
            return List.of(
                    Component.translatable("gui.brinotro.structure_view.hint")
                            .withStyle(ChatFormatting.GRAY),
                    Component.translatable("gui.brinotro.structure_view.legend")
                            .withStyle(ChatFormatting.DARK_GRAY)
            );
        }
        // Null is returned when no region matches.
        return null;
    }
}
