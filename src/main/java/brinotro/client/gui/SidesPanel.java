/*
 * Draws the side configuration tab and handles its input. The tab holds a strip of supported
 * resource types, six side cells laid out as an unfolded cube, a spinning block preview tinted by
 * side mode, eject and pull toggles, and five quick-action buttons. Modes and toggle states are
 * read from slot 0 of the synced container data for the selected type. Changes go out as button
 * ids through the screen and appear only after the data syncs back. The panel itself keeps just
 * the selected type, a Ctrl+click side selection and the preview's drag angle. render,
 * mouseClicked and tooltip each rebuild the same rectangles from shared layout helpers.
 */
package brinotro.client.gui;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import brinotro.machine.side.MachineUiData;
import brinotro.machine.side.RelativeSide;
import brinotro.machine.side.ResourceType;
import brinotro.machine.side.SideMode;
import brinotro.machine.side.SideTransfer;

/**
 * The side configurator tab.
 * A resource-type selector followed by an unfolded-cube layout in which every
 * relative side cycles its mode on left click and backwards on right click; the
 * auto-eject/auto-pull toggles; a draggable preview of the machine tinted per face
 * by side mode; and a row of quick actions pinned against the panel bottom.
 * <p>
 * These settings are per resource type, and a type is only offered when the
 * machine supports it.
 */
public class SidesPanel implements PoeScreen.TabPanel {

    /** Cube cell size and the step between neighbouring cells. */
    private static final int CELL = 22;
    /**
     * STEP is CELL plus 2, so neighbouring cells are separated by a 2-pixel gap.
     */
    private static final int STEP = 24;
    /** The resource-type strip rides at the very top of the tab, above the cube. */
    private static final int TYPE_Y = 22;
    /**
     * Height of each type-strip button.
     */
    private static final int TYPE_H = 13;
    /** Top-left of the cube's bounding box (relative to the gui). */
    private static final int CROSS_X = 12;
    private static final int CROSS_Y = 40;

    private final PoeScreen<?> screen;
    private final ContainerData data;
    /**
     * Read on demand for the facing and for the preview model.
     */
    private final Supplier<BlockState> state;
    /**
     * Machine tier for the transfer-rate tooltip; negative values are treated as 0 in speedLine.
     */
    private final IntSupplier tier;
    private final int width;
    /**
     * Panel bottom relative to the gui top; the quick-action rows are anchored to it.
     */
    private final int bottom;

    /** The selected resource type, or {@code null} until one is picked. */
    @Nullable
    private ResourceType type;
    /**
     * Sides picked with Ctrl+click. A plain click on a member of a selection of two or more
     * applies the new mode to every member.
     */
    private final EnumSet<RelativeSide> selection = EnumSet.noneOf(RelativeSide.class);
    /**
     * Preview rotation offset in degrees. While dragging it holds the whole spin-plus-drag angle.
     * Otherwise the auto-spin term is added on top, and press and release convert between the two
     * forms.
     */
    private float dragYaw;
    /**
     * True only between a left press on the preview and the next release.
     */
    private boolean dragging;

    public SidesPanel(PoeScreen<?> screen, ContainerData data, Supplier<BlockState> state,
                      IntSupplier tier, int width, int bottom) {
        this.screen = screen;
        this.data = data;
        this.state = state;
        this.tier = tier;
        this.width = width;
        this.bottom = bottom;
    }

    private int left() {
        return screen.getGuiLeft();
    }

    private int top() {
        return screen.getGuiTop();
    }

    /** The resource types this machine can move, in display order. */
    private List<ResourceType> types() {
        // The list keeps enum order, which sets both the strip order and the fallback choice in
        // type().
        List<ResourceType> list = new ArrayList<>();
        for (ResourceType handler : ResourceType.values()) {
            if (MachineUiData.supports(data, 0, handler)) {
                list.add(handler);
            }
        }
        return list;
    }

    /** The selected type, snapped back to a supported one if the state changed. */
    private ResourceType type() {
        // Snaps lazily on every read. If the machine supports no type, ITEMS is used, so callers
        // always get a non-null type.
        List<ResourceType> types = types();
        if (type == null || !types.contains(type)) {
            type = types.isEmpty() ? ResourceType.ITEMS : types.get(0);
        }
        return type;
    }

    private SideMode mode(RelativeSide side) {
        // Goes through type(), so every read follows the snapped type.
        return MachineUiData.mode(data, 0, type(), side);
    }

    /** Whether the selected type can use a side mode. */
    private boolean allows(SideMode mode) {
        return MachineUiData.allows(data, 0, type(), mode);
    }

    private Direction facing() {
        // Blocks without a horizontal facing are treated as facing north.
        BlockState state = this.state.get();
        return state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                ? state.getValue(BlockStateProperties.HORIZONTAL_FACING)
                : Direction.NORTH;
    }

    /** Cell top-left (relative to the gui) for a side. */
    private static int[] cell(RelativeSide side) {
        // Cross layout: TOP above FRONT, then LEFT, FRONT, RIGHT and BACK in one row, then BOTTOM
        // below FRONT. For example, BACK sits at (12 + 72, 40 + 24) = (84, 64).
        return switch (side) {
            case TOP -> new int[]{CROSS_X + STEP, CROSS_Y};
            case LEFT -> new int[]{CROSS_X, CROSS_Y + STEP};
            case FRONT -> new int[]{CROSS_X + STEP, CROSS_Y + STEP};
            case RIGHT -> new int[]{CROSS_X + STEP * 2, CROSS_Y + STEP};
            case BACK -> new int[]{CROSS_X + STEP * 3, CROSS_Y + STEP};
            case BOTTOM -> new int[]{CROSS_X + STEP, CROSS_Y + STEP * 2};
        };
    }

    private int previewX() {
        // Starts 6 pixels right of the four-cell row: 12 + 96 + 6 = 114.
        return CROSS_X + STEP * 4 + 6;
    }

    private int previewW() {
        // Fills to 10 pixels short of the right edge; for a width of 200 that is 200 - 10 - 114 =
        // 76.
        return width - 10 - previewX();
    }

    /** The preview well, beside the cube; the two toggles are stacked under it. */
    private static final int PREVIEW_Y = 38;
    private static final int PREVIEW_H = 54;

    private int toggleY(int i) {
        // Toggle 0 sits at 38 + 54 + 3 = 95 and toggle 1 at 108, which leaves a 1-pixel gap
        // between the 12-high buttons.
        return PREVIEW_Y + PREVIEW_H + 3 + i * 13;
    }

    /** The quick-action rows, pinned above the bottom edge of the panel. */
    private int quickY(int row) {
        // Row 1 sits 18 pixels above the bottom and row 0 13 pixels above that. With a bottom of
        // 200, the rows are at 169 and 182.
        return bottom - 6 - 12 - (1 - row) * 13;
    }

    /** The quick-action rectangles as {@code {x,y,w,button}} (relative to the gui). */
    private int[][] quickButtons() {
        int x0 = CROSS_X;
        int w = width - 22;
        // For a width of 200: w = 178, third = 174 / 3 = 58 and half = 176 / 2 = 88. The last
        // button of each row takes the rounding remainder, so every row spans exactly w.
        int third = (w - 4) / 3;
        int half = (w - 2) / 2;
        // The fourth entry is the quick-action id. It picks the label, tint, enabled state and
        // tooltip, and it is the id that gets sent.
        return new int[][]{
                {x0, quickY(0), third, MachineUiData.QUICK_ALL_INPUT},
                {x0 + third + 2, quickY(0), third, MachineUiData.QUICK_ALL_OUTPUT},
                {x0 + 2 * (third + 2), quickY(0), w - 2 * (third + 2), MachineUiData.QUICK_ALL_BOTH},
                {x0, quickY(1), half, MachineUiData.QUICK_CLEAR},
                {x0 + half + 2, quickY(1), w - half - 2, MachineUiData.QUICK_RESET}
        };
    }

    /** A quick action's label. */
    private static Component quickName(int action) {
        // Labels are keyed by the numeric action id.
        return Component.translatable("gui.brinotro.side.quick." + action);
    }

    /** Whether a quick action applies to the selected type. */
    private boolean quickEnabled(int action) {
        // Clear and reset, and any other id, are always enabled.
        return switch (action) {
            case MachineUiData.QUICK_ALL_INPUT -> allows(SideMode.INPUT);
            case MachineUiData.QUICK_ALL_OUTPUT -> allows(SideMode.OUTPUT);
            case MachineUiData.QUICK_ALL_BOTH -> allows(SideMode.BOTH);
            default -> true;
        };
    }

    /** Whether eject applies to the selected type. */
    private boolean canEject() {
        return allows(SideMode.OUTPUT) || allows(SideMode.BOTH);
    }

    /** Whether pull applies to the selected type. */
    private boolean canPull() {
        return allows(SideMode.INPUT) || allows(SideMode.BOTH);
    }

    private static boolean in(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /** The side cell under the mouse, or {@code null}. */
    @Nullable
    private RelativeSide sideAt(double mouseX, double mouseY) {
        // Cells do not overlap, so at most one side can match.
        for (RelativeSide side : RelativeSide.values()) {
            int[] c = cell(side);
            if (in(mouseX, mouseY, left() + c[0], top() + c[1], CELL, CELL)) {
                return side;
            }
        }
        return null;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.getInstance().font;
        int x = left();
        int y = top();
        int acc = screen.accent();

        List<ResourceType> types = types();
        int tx = x + CROSS_X;
        for (ResourceType handler : types) {
            // Every type button is 54 pixels wide with a 3-pixel gap; mouseClicked walks the same
            // positions.
            int w = typeWidth();
            PoeGui.button(g, font, tx, y + TYPE_Y, w, TYPE_H, handler.getName(),
                    acc, in(mouseX, mouseY, tx, y + TYPE_Y, w, TYPE_H), handler == type(), true);
            tx += w + 3;
        }

        // Computed once so that the cell fill, the rim and the preview highlight agree on the
        // hovered side.
        RelativeSide hovered = sideAt(mouseX, mouseY);

        for (RelativeSide side : RelativeSide.values()) {
            int[] c = cell(side);
            int cx = x + c[0];
            int cy = y + c[1];
            SideMode mode = mode(side);

            boolean isHovered = side == hovered;
            boolean isSelected = selection.contains(side);
            // The mode colour fill is stronger under the mouse (0x70) than at rest (0x48).
            PoeGui.chamfer(g, cx, cy, CELL, CELL, 3,
                    PoeGui.argb(isHovered ? 0x70 : 0x48, mode.rgb()));
            // The rim shows the mode's colour; hovering turns it white.
            PoeGui.chamferOutline(g, cx, cy, CELL, CELL, 3,
                    isHovered ? 0xFFFFFFFF : PoeGui.opaque(mode.rgb()));
            if (isSelected) {
                // A wider white ring marks selected sides.
                PoeGui.chamferOutline(g, cx - 2, cy - 2, CELL + 4, CELL + 4, 4, 0xFFFFFFFF);
            }

            PoeGui.textCentered(g, font,
                    Component.translatable("gui.brinotro.side." + side.name().toLowerCase() + ".short"),
                    cx + CELL / 2.0F, cy + 4, 0xFFE6EEF6);
            PoeGui.textCentered(g, font,
                    Component.translatable("gui.brinotro.side.mode." + mode.name().toLowerCase() + ".short"),
                    cx + CELL / 2.0F, cy + 13, PoeGui.opaque(PoeGui.mix(mode.rgb(), 0xFFFFFF, 0.5F)));
        }

        // Legend of the mode colours.
        legend(g, font, x + CROSS_X + STEP * 2 + 2, y + CROSS_Y + 2, SideMode.INPUT);
        // The legend sits in the empty corners of the cross, in the RIGHT cell's column: two
        // entries beside TOP and two beside BOTTOM.
        legend(g, font, x + CROSS_X + STEP * 2 + 2, y + CROSS_Y + 12, SideMode.OUTPUT);
        legend(g, font, x + CROSS_X + STEP * 2 + 2, y + CROSS_Y + STEP * 2 + 2, SideMode.BOTH);
        legend(g, font, x + CROSS_X + STEP * 2 + 2, y + CROSS_Y + STEP * 2 + 12, SideMode.OFF);

        // Draggable preview, tinted per face by side mode.
        int px = x + previewX();
        int py = y + PREVIEW_Y;
        int pw = previewW();
        PoeGui.well(g, px, py, pw, PREVIEW_H, acc);
        // Indexed by world Direction ordinal. Each world face maps to a relative side through the
        // facing, so the tints follow the configuration when the block is rotated.
        int[] faces = new int[6];
        Direction facing = facing();
        for (Direction direction : Direction.values()) {
            RelativeSide side = RelativeSide.fromDirection(facing, direction);
            SideMode mode = mode(side);
            // The hovered side is tinted strongly on any mode, OFF faces stay untinted (0), and
            // other modes get a light tint.
            int alpha = side == hovered ? 0xB0 : (mode == SideMode.OFF ? 0x00 : 0x58);
            faces[direction.ordinal()] = alpha == 0 ? 0 : PoeGui.argb(alpha, mode.rgb());
        }

        // The angle is the facing's rotation plus a fixed 30 degrees, plus the drag offset. The
        // auto-spin adds 0.6 degrees per unit of PoeGui.time() only while not dragging.
        float yaw = facing.toYRot() + 30.0F + dragYaw + (dragging ? 0.0F : PoeGui.time() * 0.6F);
        // The scissor is inset 1 pixel so the model never draws over the well's border.
        g.enableScissor(px + 1, py + 1, px + pw - 1, py + PREVIEW_H - 1);
        PoeGui.blockPreview(g, state.get(), px + pw / 2.0F, py + PREVIEW_H / 2.0F + 1, 25, yaw, 25, faces);
        g.disableScissor();

        toggle(g, font, mouseX, mouseY, 0, "eject", MachineUiData.autoEject(data, 0, type()), canEject());
        toggle(g, font, mouseX, mouseY, 1, "pull", MachineUiData.autoPull(data, 0, type()), canPull());

        for (int[] b : quickButtons()) {
            int bx = x + b[0];
            int by = y + b[1];
            // Each action is tinted by the mode it sets; reset uses the accent.
            int basis = switch (b[3]) {
                case MachineUiData.QUICK_CLEAR -> SideMode.OFF.rgb();
                case MachineUiData.QUICK_RESET -> acc;
                // modeFor maps the three all-side actions to their mode; other ids fall back to
                // OFF.
                default -> modeFor(b[3]).rgb();
            };
            PoeGui.button(g, font, bx, by, b[2], 12, quickName(b[3]),
                    basis, in(mouseX, mouseY, bx, by, b[2], 12), false, quickEnabled(b[3]));
        }
    }

    private int typeWidth() {
        // Fixed width shared by render and mouseClicked.
        return 54;
    }

    /** The side mode a quick action sets, used for its tint. */
    private static SideMode modeFor(int quickAction) {
        return switch (quickAction) {
            case MachineUiData.QUICK_ALL_INPUT -> SideMode.INPUT;
            case MachineUiData.QUICK_ALL_OUTPUT -> SideMode.OUTPUT;
            case MachineUiData.QUICK_ALL_BOTH -> SideMode.BOTH;
            default -> SideMode.OFF;
        };
    }

    private static void legend(GuiGraphics g, Font font, int x, int y, SideMode mode) {
        // A 5-by-5 swatch, shifted down 1 pixel to line up with the text.
        g.fill(x, y + 1, x + 5, y + 6, PoeGui.opaque(mode.rgb()));
        PoeGui.text(g, font, Component.translatable("gui.brinotro.side.legend." + mode.name().toLowerCase()),
                x + 8, y, 0xFF8C9AAB);
    }

    private void toggle(GuiGraphics g, Font font, int mouseX, int mouseY, int index, String key,
                        boolean on, boolean enabled) {
        // Toggles sit under the preview and share its x and width.
        int bx = left() + previewX();
        int by = top() + toggleY(index);
        int bw = previewW();
        Component text = Component.translatable("gui.brinotro.side." + key,
                Component.translatable(on ? "gui.brinotro.toggle.on" : "gui.brinotro.toggle.off"));
        // Green when on, grey when off; a disabled toggle is still drawn, with the enabled flag
        // passed as false.
        PoeGui.button(g, font, bx, by, bw, 12, text, on ? 0x3DDC6A : 0x8C9AAB,
                in(mouseX, mouseY, bx, by, bw, 12), on, enabled);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int x = left();
        int y = top();

        int tx = x + CROSS_X;
        for (ResourceType handler : types()) {
            if (in(mouseX, mouseY, tx, y + TYPE_Y, typeWidth(), TYPE_H)) {
                // Clicking the type that is already selected consumes the click silently.
                if (handler != type) {
                    type = handler;
                    // Modes differ per type, so the side selection is dropped when the type
                    // changes.
                    selection.clear();
                    screen.playClick();
                }
                return true;
            }
            tx += typeWidth() + 3;
        }

        RelativeSide side = sideAt(mouseX, mouseY);
        if (side != null) {
            // Ctrl+click toggles a side's membership in the selection.
            if (button == 0 && Screen.hasControlDown()) {
                // remove returns false when the side was absent, so a single call both tests
                // membership and removes; add runs only when needed.
                if (!selection.remove(side)) {
                    selection.add(side);
                }
                screen.playClick();
                return true;
            }
            // Right-click cycles backwards, shift-click sets OFF, and a click on a
            // member of a multi-selection re-modes the whole set.
            if (button != 0 && button != 1) {
                // A click on a cell with any other mouse button is left unconsumed.
                return false;
            }
            // The next mode comes from the clicked side alone and is applied to every target.
            // Shift forces OFF; otherwise a left click cycles forward and a right click backward.
            SideMode next = Screen.hasShiftDown() ? SideMode.OFF
                    : MachineUiData.cycle(data, 0, type(), mode(side), button == 0);
            // A click outside the selection, or on a selection of one, changes only the clicked
            // side.
            List<RelativeSide> targets = selection.contains(side) && selection.size() > 1
                    ? List.copyOf(selection) : List.of(side);
            for (RelativeSide target : targets) {
                // Targets already in the next mode are skipped, so no redundant ids are sent.
                if (mode(target) != next) {
                    screen.sendButton(MachineUiData.sideButton(type(), target, next));
                }
            }
            screen.playClick();
            return true;
        }

        for (int i = 0; i < 2; i++) {
            if (in(mouseX, mouseY, x + previewX(), y + toggleY(i), previewW(), 12)) {
                // A click on a toggle that is unavailable for this type is still consumed, but
                // nothing is sent.
                if (i == 0 ? canEject() : canPull()) {
                    // Eject and pull are flipped through the quick-action channel for the selected
                    // type.
                    screen.sendButton(MachineUiData.quickButton(type(), i == 0 ? MachineUiData.QUICK_EJECT : MachineUiData.QUICK_PULL));
                    screen.playClick();
                }
                return true;
            }
        }
        for (int[] b : quickButtons()) {
            if (in(mouseX, mouseY, x + b[0], y + b[1], b[2], 12)) {
                // Disabled quick actions swallow the click without sending or clearing the
                // selection.
                if (quickEnabled(b[3])) {
                    screen.sendButton(MachineUiData.quickButton(type(), b[3]));
                    screen.playClick();
                    // A whole-strip action clears the selection.
                    selection.clear();
                }
                return true;
            }
        }
        // Only a left press starts a drag; the toggles and quick rows are tested first.
        if (in(mouseX, mouseY, x + previewX(), y + PREVIEW_Y, previewW(), PREVIEW_H) && button == 0) {
            dragging = true;
            // The current auto-spin angle is folded into dragYaw so the preview does not jump when
            // the spin term drops out; the modulo keeps the value bounded.
            dragYaw += PoeGui.time() * 0.6F;
            dragYaw %= 360.0F;
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (dragging) {
            // Horizontal motion turns the preview by 2.5 degrees per pixel; vertical motion is
            // ignored.
            dragYaw += (float) dragX * 2.5F;
            return true;
        }
        return false;
    }

    @Override
    public void mouseReleased(double mouseX, double mouseY, int button) {
        if (dragging) {
            dragging = false;
            // Hand the angle back to the auto-spin without a jump.
            dragYaw -= PoeGui.time() * 0.6F;
        }
    }

    @Override
    @Nullable
    public List<Component> tooltip(int mouseX, int mouseY) {
        int x = left();
        int y = top();

        RelativeSide side = sideAt(mouseX, mouseY);
        if (side != null) {
            SideMode mode = mode(side);
            // Converts the relative side to its world direction for the current facing.
            Direction world = side.toDirection(facing());
            List<Component> lines = new ArrayList<>();
            lines.add(Component.translatable("gui.brinotro.side.tooltip.title", side.getName(), type().getName())
                    .withStyle(ChatFormatting.AQUA));
            lines.add(Component.translatable("gui.brinotro.side.tooltip.mode", mode.getName())
                    .withStyle(style -> style.withColor(mode.rgb())));
            lines.add(Component.translatable("gui.brinotro.side.tooltip.world",
                            Component.translatable("gui.brinotro.direction." + world.getName()))
                    .withStyle(ChatFormatting.DARK_GRAY));
            lines.add(Component.translatable("gui.brinotro.side.tooltip.hint1")
                    .withStyle(ChatFormatting.GRAY));
            lines.add(Component.translatable("gui.brinotro.side.tooltip.hint2")
                    .withStyle(ChatFormatting.GRAY));
            // The selection count is shown only while a selection exists.
            if (!selection.isEmpty()) {
                lines.add(Component.translatable("gui.brinotro.side.tooltip.selected", selection.size())
                        .withStyle(ChatFormatting.YELLOW));
            }
            return lines;
        }

        // The toggle tooltips add the tier's transfer rate, or why the toggle is unavailable.
        for (int i = 0; i < 2; i++) {
            if (in(mouseX, mouseY, x + previewX(), y + toggleY(i), previewW(), 12)) {
                // Decides whether the tooltip explains why the toggle is unavailable or gives the
                // rate.
                boolean possible = i == 0 ? canEject() : canPull();
                List<Component> lines = new ArrayList<>();
                lines.add(Component.translatable("gui.brinotro.side." + (i == 0 ? "eject" : "pull") + ".desc")
                        .withStyle(ChatFormatting.GRAY));
                if (!possible) {
                    lines.add(Component.translatable("gui.brinotro.side."
                                    + (i == 0 ? "eject" : "pull") + ".unavailable", type().getName())
                            .withStyle(ChatFormatting.RED));
                } else {
                    lines.add(speedLine().withStyle(ChatFormatting.DARK_AQUA));
                }
                return lines;
            }
        }

        for (int[] b : quickButtons()) {
            if (in(mouseX, mouseY, x + b[0], y + b[1], b[2], 12)) {
                // The description names the selected type so the player sees which settings the
                // action changes.
                return List.of(Component.translatable("gui.brinotro.side.quick." + b[3] + ".desc",
                        type().getName()).withStyle(ChatFormatting.GRAY));
            }
        }

        if (in(mouseX, mouseY, x + previewX(), y + PREVIEW_Y, previewW(), PREVIEW_H)) {
            return List.of(Component.translatable("gui.brinotro.side.preview").withStyle(ChatFormatting.GRAY));
        }
        return null;
    }

    /** What this tier's transfer rate actually is, for the selected type. */
    private MutableComponent speedLine() {
        // A negative tier is clamped to 0 before the transfer rates are looked up.
        int t = Math.max(0, tier.getAsInt());
        // The switch covers every ResourceType. Energy is quoted per tick, while items and fluids
        // are quoted per transfer.
        return switch (type()) {
            case ITEMS -> Component.translatable("gui.brinotro.side.speed.items",
                    t, SideTransfer.itemsPerTransfer(t));
            case ENERGY -> Component.translatable("gui.brinotro.side.speed.energy",
                    t, PoeGui.number(SideTransfer.energyPerTick(t)));
            case FLUIDS -> Component.translatable("gui.brinotro.side.speed.fluids",
                    t, PoeGui.number(SideTransfer.fluidPerTransfer(t)));
        };
    }
}
