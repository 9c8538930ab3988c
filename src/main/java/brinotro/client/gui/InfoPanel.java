/*
 * Builds and draws a machine's info tab as scrollable wrapped text. machineInfo assembles the
 * usual list of Lines: a description, optional live state, and an optional side summary from
 * sidesSummary. The panel holds a supplier of such lists and calls it on every render, so the text
 * follows live values. render lays the lines out from the current scroll offset inside a clipped
 * well, records the total height and draws a scroll bar on overflow. mouseScrolled clamps against
 * the height from the last render, so scrolling has no range until a frame has been drawn.
 */
package brinotro.client.gui;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import brinotro.machine.side.RelativeSide;
import brinotro.machine.side.ResourceType;
import brinotro.machine.side.SideMode;

/**
 * The info tab: a wrapped, scrollable text read-out. Content is a supplier,
 * re-laid-out on every frame, so live values stay current while the panel
 * is open.
 */
public class InfoPanel implements PoeScreen.TabPanel {
    /** One wrapped text unit: either a heading or flowing body text. */
    public record Line(Component text, boolean heading) {
        public static Line heading(Component text) {
            return new Line(text, true);
        }

        public static Line of(Component text) {
            return new Line(text, false);
        }

        /** Paragraph break between blocks. */
        public static Line gap() {
            return new Line(Component.empty(), false);
        }
    }

    /**
     * The uniform shape of every machine's read-out: what it does, its live
     * state, and how each resource's sides are configured.
     */
    public static java.util.List<Line> machineInfo(String id,
            java.util.List<Line> now, @Nullable net.minecraft.world.inventory.ContainerData ui) {
        // Each section after the first gets a gap and appears only with content: "now" when the
        // list is non-empty, "sides" when ui is given and at least one resource type is supported.
        // The description key is built from id, e.g. id "foo" reads gui.brinotro.info.desc.foo.
        java.util.List<Line> lines = new java.util.ArrayList<>();
        lines.add(Line.heading(Component.translatable("gui.brinotro.info.what")));
        lines.add(Line.of(Component.translatable("gui.brinotro.info.desc." + id)));
        if (!now.isEmpty()) {
            lines.add(Line.gap());
            lines.add(Line.heading(Component.translatable("gui.brinotro.info.now")));
            lines.addAll(now);
        }
        if (ui != null) {
            java.util.List<Line> sides = sidesSummary(ui);
            if (!sides.isEmpty()) {
                lines.add(Line.gap());
                lines.add(Line.heading(Component.translatable("gui.brinotro.info.sides")));
                lines.addAll(sides);
            }
        }
        return lines;
    }

    /**
     * The configured side map, one line per supported resource type, with
     * the sides grouped by mode (input, output, both).
     */
    public static java.util.List<Line> sidesSummary(net.minecraft.world.inventory.ContainerData ui) {
        // One line per resource type; types for which MachineUiData.supports returns false are
        // skipped entirely rather than shown as none.
        java.util.List<Line> lines = new java.util.ArrayList<>();
        for (ResourceType type : ResourceType.values()) {
            if (!brinotro.machine.side.MachineUiData.supports(ui, 0, type)) {
                continue;
            }
            net.minecraft.network.chat.MutableComponent text = Component.empty()
                    .append(type.getName()).append(": ");
            boolean any = false;
            // Modes are listed in the fixed order input, output, both; sides in any other mode are
            // not shown, and the "none" text appears only when no side has one of these three
            // modes.
            for (SideMode mode : new SideMode[] { SideMode.INPUT, SideMode.OUTPUT, SideMode.BOTH }) {
                java.util.List<String> names = new java.util.ArrayList<>();
                for (RelativeSide side : RelativeSide.values()) {
                    if (brinotro.machine.side.MachineUiData.mode(ui, 0, type, side) == mode) {
                        names.add(side.getName().getString());
                    }
                }
                if (!names.isEmpty()) {
                    // The " · " separator goes before every group but the first, tracked by any;
                    // each mode name is coloured with its mode.rgb().
                    text.append(Component.literal(any ? " · " : ""))
                            .append(Component.empty().append(mode.getName()).withStyle(
                                    (java.util.function.UnaryOperator<net.minecraft.network.chat.Style>) (s)
                                            -> s.withColor(mode.rgb())))
                            .append(" " + String.join(", ", names));
                    any = true;
                }
            }
            if (!any) {
                text.append(Component.translatable("gui.brinotro.info.sides.none"));
            }
            lines.add(Line.of(text));
        }
        return lines;
    }

    /**
     * Offset in pixels from the GUI top to the panel's well; text starts 3 pixels below it.
     */
    private static final int TOP = 24;

    private final PoeScreen<?> screen;
    private final java.util.function.Supplier<java.util.List<Line>> lines;
    /**
     * width is the panel width and bottom its lower edge relative to the GUI top.
     */
    private final int width, bottom;
    /**
     * Pixels scrolled, held between 0 and contentHeight - view by mouseScrolled.
     */
    private int scroll;
    /**
     * Laid-out text height from the latest render; it stays 0 until the first frame, which keeps
     * scrolling locked.
     */
    private int contentHeight;

    public InfoPanel(PoeScreen<?> screen, java.util.function.Supplier<java.util.List<Line>> lines,
            int width, int bottom) {
        this.screen = screen;
        this.lines = lines;
        this.width = width;
        this.bottom = bottom;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        net.minecraft.client.gui.Font font = net.minecraft.client.Minecraft.getInstance().font;
        // The text area is inset 14 pixels on each side (w = width - 28) and runs from 27 pixels
        // below the GUI top to 6 above bottom; the scissor cuts lines scrolled out of the well.
        int x = screen.getGuiLeft() + 14;
        int top = screen.getGuiTop() + TOP + 3;
        int bottomY = screen.getGuiTop() + bottom - 6;
        int w = width - 28;
        PoeGui.well(g, x - 4, top - 4, w + 8, bottomY - top + 7, screen.accent());
        g.enableScissor(x - 3, top - 2, x + w + 3, bottomY + 1);
        // Scrolling is done by starting the layout scroll pixels higher, so lines above the view
        // are drawn and then clipped.
        int y = top - scroll;
        for (Line line : lines.get()) {
            // Any line with empty text, not only Line.gap(), becomes a 4-pixel space.
            if (line.text().getString().isEmpty()) {
                y += 4;
            } else if (line.heading()) {
                PoeGui.text(g, font, line.text(), x, y,
                        PoeGui.opaque(PoeGui.mix(screen.accent(), 0xffffff, 0.3f)));
                y += PoeGui.lineHeight() + 2;
            } else {
                // Body text wraps to w, and textWrapped returns the y below its last row.
                y = PoeGui.textWrapped(g, font, line.text(), x, y, w, 0xff8c9aab);
            }
        }
        g.disableScissor();
        // Adding scroll back gives the full height whatever the current offset.
        contentHeight = y + scroll - top;
        int view = bottomY - top;
        if (contentHeight > view) {
            // The bar is sized by the visible share, at least 10 pixels; e.g. view 100 and content
            // 400 give barH 25, and at the full scroll of 300 barY = top + 75 * 300 / 300 = top +
            // 75, so the bar ends at the bottom.
            int barH = Math.max(10, view * view / contentHeight);
            int barY = top + (view - barH) * scroll / Math.max(1, contentHeight - view);
            g.fill(x + w + 2, barY, x + w + 3, barY + barH,
                    PoeGui.argb(160, screen.accent()));
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollY) {
        // Same view height that render uses: bottomY - top = (bottom - 6) - (TOP + 3) = bottom - 9
        // - TOP.
        int view = bottom - 9 - TOP;
        // Each unit of scrollY moves 10 pixels, with positive values moving toward the top; the
        // event is always reported as handled.
        scroll = net.minecraft.util.Mth.clamp(scroll - (int) (scrollY * 10),
                0, Math.max(0, contentHeight - view));
        return true;
    }
}
