/*
 * Shows the machines linked to a held tablet as a scrolling list and turns clicks into action
 * packets for the server. Each payload goes through update, which sorts the entries and re-clamps
 * the scroll offset. render and mouseClicked then walk that sorted list with the same row
 * geometry, so each button is hit-tested where it was drawn. tick asks for a refresh every 20
 * ticks, and TabletClient passes the reply back to update while this screen stays open.
 */
package brinotro.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

import brinotro.client.gui.PoeGui;
import brinotro.config.PoeConfig;
import brinotro.machine.MachineReport;
import brinotro.machine.RedstoneMode;
import brinotro.network.TabletActionPayload;
import brinotro.network.TabletDataPayload;
import brinotro.registry.ModItems;
import brinotro.registry.ModSounds;
import brinotro.tablet.TabletEntry;
import brinotro.tablet.TabletService;

/**
 * Holo tablet panel (cyan-framed): a scrollable list of linked machines with
 * inline status, power/redstone toggles, per-entry unlinking and alert muting;
 * rebuilt from the {@link TabletDataPayload} requested every second.
 */
public class TabletScreen extends Screen {
    private static final int W = 300;
    private static final int H = 214;
    /**
     * Row pitch; each row draws ROW_H - 2 pixels tall, leaving a 2-pixel gap.
     */
    private static final int ROW_H = 32;
    private static final int LIST_Y = 40;
    /**
     * The list area runs from LIST_Y to LIST_BOTTOM below the panel top, which is 164 pixels, or
     * five full rows.
     */
    private static final int LIST_BOTTOM = 204;
    private static final int CYAN = 0xFF3AE8FF;
    private static final int CYAN_DIM = 0xFF1A6F7F;
    private static final int PANEL = 0xE6061620;
    private static final int ROW = 0x80102A36;
    private static final int ROW_HOVER = 0xA0163A4A;
    private static final int OK = 0xFF39FF6A;
    private static final int IDLE = 0xFF9AA5B1;
    private static final int ERROR = 0xFFFF5A5A;
    private static final int BTN_H = 12;
    private static final int POWER_W = 34;
    private static final int RS_W = 30;
    private static final int UNLINK_W = 12;

    /**
     * Fixed for the screen's life; TabletClient only routes payloads here whose hand matches, and
     * every action packet carries it.
     */
    private final int hand;
    private int tier;
    private boolean muted;
    private List<TabletEntry> entries = List.of();
    /**
     * Pixels scrolled down the list, kept between 0 and maxScroll.
     */
    private double scroll;
    private int refreshTimer;

    /**
     * Top-left corner of the panel, set in init and shared by render and mouseClicked.
     */
    private int left;
    private int top;

    public TabletScreen(TabletDataPayload payload) {
        super(Component.translatable("item.brinotro.holo_tablet_" + payload.tier()));
        this.hand = payload.hand();
        update(payload);
    }

    public int getHand() { return hand; }

    public void update(TabletDataPayload payload) {
        this.tier = payload.tier();
        this.muted = payload.muted();
        List<TabletEntry> sorted = new ArrayList<>(payload.entries());
        // Loaded entries sort by descending severity, and unloaded ones get key 10 so they follow
        // any loaded entry with non-negative severity; ties sort by display name.
        sorted.sort(Comparator.<TabletEntry>comparingInt(e -> e.loaded() ? -e.severity() : 10)
                .thenComparing(e -> e.name().getString()));
        this.entries = sorted;
        // Re-clamps after the list changes so a shorter list doesn't leave the view scrolled past
        // its end; with ten entries the limit is 320 - 164 = 156.
        this.scroll = Mth.clamp(scroll, 0, maxScroll());
    }

    @Override
    protected void init() {
        left = (width - W) / 2;
        top = (height - H) / 2;
    }

    @Override
    public void tick() {
        // Twenty client ticks is about one second at the normal tick rate.
        if (++refreshTimer >= 20) {
            refreshTimer = 0;
            // Action -1: refresh request
            send(GlobalPos.of(Level.OVERWORLD, BlockPos.ZERO), TabletActionPayload.REFRESH);
        }
    }

    private void send(GlobalPos pos, int action) {
        PacketDistributor.sendToServer(new TabletActionPayload(hand, pos, action));
    }

    private int listHeight() {
        return LIST_BOTTOM - LIST_Y;
    }

    private double maxScroll() {
        // Content height minus visible height, never below zero, so five or fewer entries cannot
        // scroll.
        return Math.max(0, entries.size() * ROW_H - listHeight());
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        int x = left, y = top;
        g.fill(x, y, x + W, y + H, PANEL);
        frame(g, x, y, W, H, CYAN);
        // Faint scanlines for the hologram feel.
        for (int sy = y + 2; sy < y + H - 1; sy += 3) g.fill(x + 1, sy, x + W - 1, sy + 1, 0x0C3AE8FF);

        // Header: icon, title, range/summary line.
        ItemStack icon = new ItemStack(ModItems.HOLO_TABLETS.get(Math.max(0, Math.min(4, tier - 1))).get());
        // The icon index tier - 1 is clamped to 0..4, so tier 1 shows the first tablet and any
        // tier above 5 shows the fifth.
        g.renderFakeItem(icon, x + 8, y + 7);
        PoeGui.text(g, font, title, x + 28, y + 7, 0xFF7FF4FF);
        // A non-positive range means the tablet reaches the whole dimension, which gets a
        // different label.
        int range = PoeConfig.tabletRange(tier);
        Component rangeText = range > 0
                ? Component.translatable("tablet.brinotro.range", range)
                : Component.translatable("tablet.brinotro.range_dimension");
        // Only loaded entries count as errors, matching the red edge drawn in renderRow.
        long errors = entries.stream().filter(e -> e.loaded() && e.severity() == MachineReport.ERROR).count();
        Component summary = Component.translatable("tablet.brinotro.summary", entries.size(), errors);
        PoeGui.text(g, font, rangeText.copy().append("  ·  ").append(summary),
                x + 28, y + 18, errors > 0 ? 0xFFFFA0A0 : 0xFF8FB8C4);

        // Mute toggle (right side of header).
        Component bell = Component.translatable(muted ? "tablet.brinotro.alerts_off" : "tablet.brinotro.alerts_on");
        // mouseClicked rebuilds this label and width the same way, so the click area matches the
        // drawn button.
        int bellW = font.width(bell) + 10;
        int bx = x + W - bellW - 8, by = y + 8;
        GuiHelper.drawButton(g, font, bx, by, bellW, 14, bell, muted ? 0x9AA5B1 : 0x3AE8FF, inside(mouseX, mouseY, bx, by, bellW, 14));

        g.fill(x + 6, y + LIST_Y - 6, x + W - 6, y + LIST_Y - 5, 0xFF1A6F7F);

        // An empty list draws two hint lines and returns before the scissor, scroll bar and
        // tooltip.
        if (entries.isEmpty()) {
            PoeGui.textCentered(g, font, Component.translatable("tablet.brinotro.empty.1"), x + W / 2, y + 90, 0xFF8FB8C4);
            PoeGui.textCentered(g, font, Component.translatable("tablet.brinotro.empty.2"), x + W / 2, y + 104, 0xFF5F8894);
            return;
        }

        // Scrollable rows.
        g.enableScissor(x + 4, y + LIST_Y, x + W - 4, y + LIST_BOTTOM);
        // Row tops start above the list by the scroll offset; rows wholly outside the clip band
        // are skipped but still advance rowY.
        int rowY = y + LIST_Y - (int) scroll;
        Component tooltip = null;
        for (TabletEntry entry : entries) {
            if (rowY + ROW_H > y + LIST_Y && rowY < y + LIST_BOTTOM) {
                Component hover = renderRow(g, entry, x + 6, rowY, W - 12, mouseX, mouseY);
                // Hover counts only while the cursor is inside the clip band, so a clipped row
                // edge can't raise a tooltip.
                if (hover != null && mouseY >= y + LIST_Y && mouseY < y + LIST_BOTTOM) tooltip = hover;
            }
            rowY += ROW_H;
        }
        g.disableScissor();

        // Scroll indicator.
        if (maxScroll() > 0) {
            int trackX = x + W - 9, trackTop = y + LIST_Y, trackH = listHeight();
            // Thumb height is proportional to the visible share, with a minimum of 16. Ten entries
            // give 164 × 164 / 320 ≈ 84, and at scroll 78 the thumb sits (164 - 84) × 0.5 = 40
            // pixels down.
            int thumbH = Math.max(16, (int) (trackH * ((double) listHeight() / (entries.size() * ROW_H))));
            int thumbY = trackTop + (int) ((trackH - thumbH) * (scroll / maxScroll()));
            g.fill(trackX, trackTop, trackX + 3, trackTop + trackH, 0x40FFFFFF);
            g.fill(trackX, thumbY, trackX + 3, thumbY + thumbH, CYAN);
        }

        // Drawn after disableScissor so the tooltip isn't clipped to the list.
        if (tooltip != null) g.renderTooltip(font, tooltip, mouseX, mouseY);
    }

    /** Renders one row; returns the tooltip of the hovered element, if any. */
    private Component renderRow(GuiGraphics g, TabletEntry entry, int x, int y, int w, int mouseX, int mouseY) {
        boolean hovered = inside(mouseX, mouseY, x, y, w, ROW_H - 2);
        g.fill(x, y, x + w, y + ROW_H - 2, hovered ? ROW_HOVER : ROW);
        // Edge colour is dark grey when unloaded, otherwise set by severity, with any value other
        // than OK or ERROR shown as idle grey.
        int color = !entry.loaded() ? 0xFF3A4A52
                : switch (entry.severity()) { case MachineReport.OK -> OK; case MachineReport.ERROR -> ERROR; default -> IDLE; };
        g.fill(x, y, x + 2, y + ROW_H - 2, color);

        if (!entry.icon().isEmpty()) {
            g.renderFakeItem(entry.icon(), x + 6, y + 6);
        } else {
            PoeGui.textCentered(g, font, "?", x + 14, y + 10, 0xFF5F8894);
        }

        BlockPos pos = entry.pos().pos();
        String posText = pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
        int textX = x + 28;
        // With w = 288 the name column gets 288 - 28 - 154 = 106 pixels.
        int rightW = 154; // progress bar + power/rs buttons + unlink
        int textW = w - 28 - rightW;
        PoeGui.text(g, font, font.plainSubstrByWidth(entry.name().getString(), textW), textX, y + 4, 0xFFE3E9F0);

        // Later checks overwrite tooltip, so the unlink button wins over the power and redstone
        // buttons, which win over the energy bar and the name area.
        Component tooltip = null;
        if (!entry.loaded()) {
            // States 2 and 3 each pick their own reason; every other code reads as unloaded.
            String s = switch (entry.state()) {
                case 2 -> "tablet.brinotro.state.out_of_range";
                case 3 -> "tablet.brinotro.state.other_dimension";
                default -> "tablet.brinotro.state.unloaded";
            };
            Component reason = Component.translatable(s);
            // Unloaded rows show only the unlink button, so the reason text gets rightW - 20 extra
            // pixels, 240 in all at w = 288.
            PoeGui.text(g, font, font.plainSubstrByWidth(reason.getString() + " · " + posText,
                    textW + rightW - 12 - 8), textX, y + 16, 0xFF5F8894);
        } else {
            // Loaded entries are assumed to carry a report; an empty one makes orElseThrow throw
            // here.
            MachineReport report = entry.report().orElseThrow();
            Component status = entry.enabled() ? report.status() : Component.translatable("tablet.brinotro.status.disabled");
            int statusColor = entry.enabled() ? color : 0xFF9AA5B1;
            PoeGui.text(g, font, font.plainSubstrByWidth(status.getString(), textW), textX, y + 16, statusColor);
            if (inside(mouseX, mouseY, textX, y + 2, textW, ROW_H - 8)) {
                tooltip = Component.literal(entry.name().getString() + " (" + posText + ")")
                        .append("\n").append(status);
            }

            // Mini energy bar.
            int ex = x + w - rightW;
            int ew = 70;
            // Machines with zero or negative capacity get no bar, which also avoids dividing by
            // zero.
            if (report.capacity() > 0) {
                g.fill(ex, y + 6, ex + ew, y + 11, 0xFF0B1A20);
                // The fill is capped at a full bar; 500 of 2000 gives 70 × 0.25 = 17.5, which
                // rounds to 18 pixels.
                int filled = (int) Math.round(ew * Math.min(1.0, (double) report.energy() / report.capacity()));
                g.fill(ex, y + 6, ex + filled, y + 11, CYAN);
                if (inside(mouseX, mouseY, ex, y + 4, ew, 9)) {
                    tooltip = Component.literal(MachineReport.formatNumber(report.energy()) + " / "
                            + MachineReport.formatNumber(report.capacity()));
                }
            }
            PoeGui.text(g, font, font.plainSubstrByWidth(report.production().getString(), ew + 8),
                    ex, y + 16, 0xFF8FB8C4);

            // Power + redstone buttons.
            int bx = x + w - POWER_W - RS_W - UNLINK_W - 10;
            // From right to left the buttons are unlink, a 3-pixel gap, redstone, a 3-pixel gap,
            // then power; mouseClicked uses the same offsets.
            Component power = Component.translatable(entry.enabled() ? "tablet.brinotro.on" : "tablet.brinotro.off");
            GuiHelper.drawButton(g, font, bx, y + 4, POWER_W, BTN_H, power, entry.enabled() ? 0x39FF6A : 0xFF5A5A,
                    inside(mouseX, mouseY, bx, y + 4, POWER_W, BTN_H));
            RedstoneMode mode = RedstoneMode.byId(entry.redstone());
            int rx = bx + POWER_W + 3;
            GuiHelper.drawButton(g, font, rx, y + 4, RS_W, BTN_H,
                    Component.translatable("gui.brinotro.redstone.short." + mode.name().toLowerCase(Locale.ROOT)),
                    0xFF2130, inside(mouseX, mouseY, rx, y + 4, RS_W, BTN_H));
            if (inside(mouseX, mouseY, rx, y + 4, RS_W, BTN_H)) {
                tooltip = mode.getName();
            } else if (inside(mouseX, mouseY, bx, y + 4, POWER_W, BTN_H)) {
                tooltip = Component.translatable("tablet.brinotro.power.tooltip");
            }
        }

        // Unlink button — always available, even for unloaded entries.
        int ux = x + w - UNLINK_W - 4;
        // Placed 4 pixels in from the row's right edge; it is drawn and checked last so its
        // tooltip takes priority.
        GuiHelper.drawButton(g, font, ux, y + 4, UNLINK_W, BTN_H, Component.literal("x"), 0x9AA5B1,
                inside(mouseX, mouseY, ux, y + 4, UNLINK_W, BTN_H));
        if (inside(mouseX, mouseY, ux, y + 4, UNLINK_W, BTN_H)) {
            tooltip = Component.translatable("tablet.brinotro.unlink.tooltip").withStyle(ChatFormatting.GRAY);
        }
        return tooltip;
    }

    /**
     * Draws a one-pixel border plus brighter L-shaped accents at the top-left and bottom-right
     * corners that stick out one pixel past the frame.
     */
    private static void frame(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y, x + 1, y + h, color);
        g.fill(x + w - 1, y, x + w, y + h, color);
        int accent = 0xFF9AF8FF;
        g.fill(x - 1, y - 1, x + 8, y + 1, accent);
        g.fill(x - 1, y - 1, x + 1, y + 8, accent);
        g.fill(x + w - 8, y + h - 1, x + w + 1, y + h + 1, accent);
        g.fill(x + w - 1, y + h - 8, x + w + 1, y + h + 1, accent);
    }

    /**
     * Half-open test: the right and bottom edges themselves count as outside, so adjacent regions
     * never both match.
     */
    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0) return super.mouseClicked(mouseX, mouseY, button);
        Component bell = Component.translatable(muted ? "tablet.brinotro.alerts_off" : "tablet.brinotro.alerts_on");
        int bellW = font.width(bell) + 10;
        if (inside(mouseX, mouseY, left + W - bellW - 8, top + 8, bellW, 14)) {
            click();
            muted = !muted; // optimistic toggle
            // Action 3: toggle alert muting
            send(GlobalPos.of(Level.OVERWORLD, BlockPos.ZERO), TabletService.ACTION_MUTE);
            return true;
        }

        // Clicks outside the visible list band never reach the rows, so buttons on scrolled-off
        // rows can't be hit.
        if (mouseY < top + LIST_Y || mouseY >= top + LIST_BOTTOM) return super.mouseClicked(mouseX, mouseY, button);
        int x = left + 6, w = W - 12;
        int rowY = top + LIST_Y - (int) scroll;
        // Walks the rows with the same geometry as render, including off-screen ones; unlink is
        // checked first and is the only button for unloaded entries.
        for (TabletEntry entry : entries) {
            int ux = x + w - UNLINK_W - 4;
            if (inside(mouseX, mouseY, ux, rowY + 4, UNLINK_W, BTN_H)) {
                click();
                // Action 2: unlink
                send(entry.pos(), TabletService.ACTION_UNLINK);
                return true;
            }
            if (entry.loaded()) {
                int bx = x + w - POWER_W - RS_W - UNLINK_W - 10;
                if (inside(mouseX, mouseY, bx, rowY + 4, POWER_W, BTN_H)) {
                    click();
                    // Action 0: toggle power
                    send(entry.pos(), TabletService.ACTION_TOGGLE);
                    return true;
                }
                if (inside(mouseX, mouseY, bx + POWER_W + 3, rowY + 4, RS_W, BTN_H)) {
                    click();
                    // Action 1: cycle redstone mode
                    send(entry.pos(), TabletService.ACTION_REDSTONE);
                    return true;
                }
            }
            rowY += ROW_H;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // One notch moves half a row, 16 pixels, clamped to 0..maxScroll; the event is always
        // reported as handled.
        scroll = Mth.clamp(scroll - scrollY * (ROW_H / 2.0), 0, maxScroll());
        return true;
    }

    private void click() {
        if (minecraft != null) {
            minecraft.getSoundManager().play(
                    SimpleSoundInstance.forUI(ModSounds.GUI_CLICK.get(), 1.2F, 0.7F));
        }
    }
}
