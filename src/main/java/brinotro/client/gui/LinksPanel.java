/*
 * Draws a wireless links tab and handles its input, reading everything from a LinkSource on each
 * call. Links show 16 per page in two columns of eight; a link's list index is its priority, and
 * only indices below the source's limit count as active. Render snapshots the links, clamps the
 * page, then draws the header, core slot, rows and footer. Clicks, scrolling and tooltips reuse
 * the same row geometry and hit boxes, and share the mutable page field, so a given screen spot
 * maps to the same link index in all of them.
 */
package brinotro.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import brinotro.linker.LinkSource;
import brinotro.linker.WirelessLinks;
import brinotro.registry.ModItems;

/**
 * The device-agnostic "Wireless Links" tab: the link-count header, the Tier Core
 * slot and its limit-table tooltip, a paged 2-column list of links (links in other
 * dimensions tinted), per-row unlink, and priority ordering (slot order = priority,
 * first {@code limit} active). A device backend feeds it through a {@link LinkSource}.
 *
 * <p>While this tab is active, unlink clicks are sent as
 * {@code buttonStart + index} and the core slot is shown.
 */
public class LinksPanel implements PoeScreen.TabPanel {

    private static final int TOP = 26;       // header y relative to panel top
    private static final int LIST_Y = 52;    // list top relative to panel top
    private static final int ROW_H = 11;
    /**
     * ROWS * ROW_H gives an 88-pixel list; the footer sits one pixel below it.
     */
    private static final int ROWS = 8;
    private static final int COLS = 2;
    private static final int COL_W = 91;
    private static final int PER_PAGE = ROWS * COLS;
    private static final int ACTIVE = 0xFF39FF6A;    // bullet: within the limit
    private static final int INACTIVE = 0xFFFF5A5A;  // red bullet: beyond the limit

    private final PoeScreen<?> screen;
    private final LinkSource source;
    private final BlockPos origin;
    /**
     * The link at absolute list index i sends button id buttonStart + i.
     */
    private final int buttonStart;
    /**
     * When null, the core slot, its label and its tooltip are all skipped.
     */
    private final @Nullable Slot coreSlot;
    private final IntSupplier accent;
    private final Component emptyHint;
    /**
     * Zero-based page index; it can point past the last page after links are removed until render
     * clamps it.
     */
    private int page;

    public LinksPanel(PoeScreen<?> screen, LinkSource source, BlockPos origin,
                      int buttonStart, @Nullable Slot coreSlot, IntSupplier accent,
                      Component emptyHint) {
        this.screen = screen;
        this.source = source;
        this.origin = origin;
        this.buttonStart = buttonStart;
        this.coreSlot = coreSlot;
        this.accent = accent;
        this.emptyHint = emptyHint;
    }

    @Override public boolean showsSlot(Slot slot) { return slot == coreSlot; }

    /**
     * Copies the source list so the index loop below works on one fixed snapshot for the whole
     * call.
     */
    private List<GlobalPos> links() { return new ArrayList<>(source.getLinks()); }
    /**
     * Ceiling division with a floor of one page: 0 links gives 1 page, 16 gives 1, 17 gives
     * (17+15)/16 = 2.
     */
    private int pages(int count) { return Math.max(1, (count + PER_PAGE - 1) / PER_PAGE); }

    /** Column 0 fills top-to-bottom then column 1, so slot order = priority order. */
    private int rowX(int slot) { return screen.left() + 12 + (slot / ROWS) * COL_W; }
    /**
     * Slot 9, for example, is column 1 (x + 12 + 91) and row 1 (y + 52 + 11).
     */
    private int rowY(int slot) { return screen.top() + LIST_Y + (slot % ROWS) * ROW_H; }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        Font font = screen.textFont();
        int x = screen.left(), y = screen.top(), w = screen.panelWidth();
        int color = accent.getAsInt();
        List<GlobalPos> links = links();
        int limit = source.getLinkLimit();
        int count = links.size();
        // For example, page 1 with only 16 links left gives pages = 1, so page becomes 0.
        page = Math.min(page, pages(count) - 1);

        // Header: link count in red when over the limit, then the core line.
        PoeGui.text(g, font,
                Component.translatable("gui.brinotro.links.count", count, limit),
                x + 12, y + TOP, count > limit ? INACTIVE : count == limit ? 0xFFFFC83A : 0xFFE6EEF6);
        int tier = source.getLinkTier();
        // A tier of 0 is shown as no core fitted, still with the current limit.
        Component coreText = tier > 0
                ? Component.translatable("gui.brinotro.links.core_tier", tier, limit)
                : Component.translatable("gui.brinotro.links.core_none", limit);
        PoeGui.text(g, font, coreText, x + 12, y + TOP + 11, 0xFF8C9AAB);

        // The Tier Core slot, next to its label.
        if (coreSlot != null) {
            // This 16-pixel box at x + 180 must match the hit box the tooltip checks.
            int sx = x + 180, sy = y + TOP;
            PoeGui.accentSlot(g, sx, sy, color);
            if (!coreSlot.hasItem()) {
                // An empty slot shows a ghost tier-1 core as a hint of what belongs there.
                PoeGui.ghost(g, new ItemStack(ModItems.TIER_CORE_1.get()), sx, sy);
            }
            // The label is right-aligned five pixels left of the slot.
            PoeGui.textRight(g, font, Component.translatable("gui.brinotro.links.core"),
                    180 + x - 5, sy + 4, 0xFF8C9AAB);
        }

        // List well.
        PoeGui.well(g, x + 8, y + LIST_Y - 4, w - 16, screen.separator() - LIST_Y - 2, color);
        if (links.isEmpty()) {
            PoeGui.textWrapped(g, font, emptyHint, x + 12, y + LIST_Y, w - 26, 0xFF8C9AAB);
            // Returning here also skips the footer, since an empty list has nothing inactive and
            // only one page.
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        for (int slot = 0; slot < PER_PAGE; slot++) {
            // i is the absolute list index; slot is only the position within this page.
            int i = page * PER_PAGE + slot;
            if (i >= count) break;
            GlobalPos link = links.get(i);
            // With a limit of 4, indices 0 to 3 are active and every later link gets the red
            // bullet.
            boolean active = i < limit;
            // Without a loaded client level, every link is treated as being in the current
            // dimension.
            boolean otherDim = mc.level != null
                    && !link.dimension().equals(mc.level.dimension());
            int rx = rowX(slot), ry = rowY(slot);
            PoeGui.text(g, font, Component.literal(active ? "●" : "○"),
                    rx, ry, active ? ACTIVE : INACTIVE);
            String text = link.pos().getX() + " " + link.pos().getY() + " " + link.pos().getZ();
            PoeGui.text(g, font, Component.literal(text), rx + 8, ry,
                    !active ? 0xFF9E6A6A : otherDim ? 0xFF8FB8FF : 0xFF8C9AAB);
            // Red × for the row's unlink.
            boolean hover = unlinkHovered(slot, mouseX, mouseY);
            // The mark is drawn at COL_W - 16, inside the 10-pixel hit box that starts at COL_W -
            // 18.
            PoeGui.text(g, font, Component.literal("✕"), rx + COL_W - 16, ry,
                    hover ? 0xFFFF6A6A : 0xFF9E3A3A);
        }

        // Footer: inactive count + page indicator.
        int footY = y + LIST_Y + ROWS * ROW_H + 1;
        if (count > limit) {
            // Shows how many links sit beyond the limit, e.g. 7 links with limit 4 gives 3.
            PoeGui.text(g, font,
                    Component.translatable("gui.brinotro.links.inactive", count - limit),
                    x + 12, footY, INACTIVE);
        }
        if (pages(count) > 1) {
            PoeGui.textRight(g, font, Component.translatable("gui.brinotro.links.page",
                    page + 1, pages(count)), x + w - 12, footY, 0xFF5D6877);
        }
    }

    /** True while the mouse is over the given row's red unlink mark. */
    private boolean unlinkHovered(int slot, double mouseX, double mouseY) {
        // The box is 10 wide and one row high, starting a pixel above the text baseline row.
        int lx = rowX(slot) + COL_W - 18, ly = rowY(slot) - 1;
        return mouseX >= lx && mouseX < lx + 10 && mouseY >= ly && mouseY < ly + ROW_H;
    }

    /** True while the mouse is over the given row, left of its unlink mark. */
    private boolean rowHovered(int slot, double mouseX, double mouseY) {
        int lx = rowX(slot), ly = rowY(slot) - 1;
        // The row box is COL_W - 18 = 73 wide, ending exactly where the unlink box begins, so the
        // two never overlap.
        return mouseX >= lx && mouseX < lx + COL_W - 18 && mouseY >= ly && mouseY < ly + ROW_H;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The page may not have been clamped yet, so the loop stops at the live link count instead
        // of trusting the page.
        int count = source.getLinks().size();
        for (int slot = 0; slot < PER_PAGE; slot++) {
            int i = page * PER_PAGE + slot;
            if (i >= count) break;
            if (unlinkHovered(slot, mouseX, mouseY)) {
                // The absolute index is sent, not the on-page slot, so links on later pages are
                // addressed correctly.
                screen.sendButton(buttonStart + i);
                screen.playClick();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollY) {
        int pages = pages(source.getLinks().size());
        if (pages <= 1) return false;
        // Scrolling down (negative) moves to the next page, and the result is clamped to
        // 0..pages-1.
        page = Math.max(0, Math.min(pages - 1, page + (scrollY < 0 ? 1 : -1)));
        return true;
    }

    /** Empty core slot → the limit table; unlink mark → the unlink hint; a link row →
     *  target name, distance or dimension, and the active/inactive state. */
    @Override
    public @Nullable List<Component> tooltip(int mouseX, int mouseY) {
        int x = screen.left(), y = screen.top();
        // Only an empty slot gets this table, using the same 16x16 box that render draws at x +
        // 180.
        if (coreSlot != null && !coreSlot.hasItem()
                && mouseX >= x + 180 && mouseX < x + 180 + 16
                && mouseY >= y + TOP && mouseY < y + TOP + 16) {
            List<Component> lines = new ArrayList<>();
            lines.add(Component.translatable("gui.brinotro.links.core"));
            lines.add(Component.translatable("gui.brinotro.links.core.help")
                    .withStyle(ChatFormatting.GRAY));
            // Passes the limits for tiers 0 through 5 as the table's arguments.
            lines.add(Component.translatable("gui.brinotro.links.core.table",
                    WirelessLinks.limitFor(0), WirelessLinks.limitFor(1), WirelessLinks.limitFor(2),
                    WirelessLinks.limitFor(3), WirelessLinks.limitFor(4), WirelessLinks.limitFor(5))
                    .withStyle(ChatFormatting.DARK_GRAY));
            return lines;
        }

        List<GlobalPos> links = links();
        Minecraft mc = Minecraft.getInstance();
        for (int slot = 0; slot < PER_PAGE; slot++) {
            int i = page * PER_PAGE + slot;
            if (i >= links.size()) break;
            GlobalPos link = links.get(i);
            boolean otherDim = mc.level != null
                    && !link.dimension().equals(mc.level.dimension());
            // Within the current dimension this is the straight-line distance from origin rounded
            // to whole blocks: a link at (3,4,0) from (0,0,0) gives sqrt(25), shown as "5".
            String where = otherDim ? link.dimension().location().toString()
                    : String.format("%.0f", Math.sqrt(link.pos().distSqr(origin)));
            if (unlinkHovered(slot, mouseX, mouseY)) {
                // The unlink hint takes the same distance or dimension text as the row tooltip.
                return List.of(Component.translatable("gui.brinotro.reactor.unlink", where));
            }
            if (rowHovered(slot, mouseX, mouseY)) {
                List<Component> lines = new ArrayList<>();
                Component name;
                if (mc.level != null && !otherDim) {
                    // The block's name comes from the client's view of the world at that position.
                    name = mc.level.getBlockState(link.pos()).getBlock().getName();
                } else {
                    name = Component.literal(link.dimension().location().toString());
                }
                lines.add(name);
                lines.add((otherDim
                        ? Component.translatable("gui.brinotro.links.dimension", where)
                        : Component.translatable("gui.brinotro.links.distance", where))
                        .withStyle(ChatFormatting.GRAY));
                // Uses the same index-below-limit rule as the row bullets in render.
                lines.add(i < source.getLinkLimit()
                        ? Component.translatable("gui.brinotro.links.active_tip").withStyle(ChatFormatting.GREEN)
                        : Component.translatable("gui.brinotro.links.inactive_tip").withStyle(ChatFormatting.RED));
                return lines;
            }
        }
        // Null means nothing in this tab is under the mouse.
        return null;
    }
}
