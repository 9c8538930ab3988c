package brinotro.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import brinotro.config.PoeClientConfig;
import brinotro.registry.ModSounds;

/**
 * Shared drawing helpers for every POE screen: chamfered panels, segmented energy bars, slots,
 * buttons and tabs.
 *
 * <p>The animated pieces (the scan sweep, the energy pulse, the flow streaks, ...) honor
 * {@code poe:gui_animations}; {@code poe:reduced_effects} switches them off too.</p>
 */
public final class PoeGui {

    // ---------------------------------------------------------------------------
    // Palette — dark blues with a cyan accent
    // ---------------------------------------------------------------------------

    /** Primary accent — the cyan "energy" color of the mod. */
    public static final int CYAN = 0x2FE6FF;
    /** Body text. */
    public static final int TEXT = 0xFFE6EEF6;
    /** Secondary text. */
    public static final int TEXT_DIM = 0xFF8C9AAB;
    /** Captions, units and placeholders. */
    public static final int TEXT_FAINT = 0xFF5D6877;
    /** Success / output accents. */
    public static final int GOOD = 0xFF5DFF8F;
    /** Warnings and failures. */
    public static final int BAD = 0xFFFF5D5D;
    /** Attention accents. */
    public static final int WARN = 0xFFFFC14A;

    /**
     * Body colors carry their own alpha, so panels stay slightly see-through.
     */
    private static final int BODY_TOP = 0xE8101822;
    private static final int BODY_BOTTOM = 0xEE070B10;
    private static final int WELL = 0xD0060A0F;
    private static final int WELL_BORDER = 0xFF1E2833;

    /** Size of the chamfer that gives every panel its angular silhouette. */
    public static final int CHAMFER = 7;

    private PoeGui() {
    }

    // ---------------------------------------------------------------------------
    // Color & animation helpers
    // ---------------------------------------------------------------------------

    /** A 0xRRGGBB color with the given alpha. */
    public static int argb(int alpha, int rgb) {
        // alpha is masked to 8 bits, so 256 wraps to 0. For example, argb(0x90, CYAN) is
        // 0x902FE6FF.
        return (alpha & 0xFF) << 24 | rgb & 0xFFFFFF;
    }

    /** Forces a 0xRRGGBB color to full opacity. */
    public static int opaque(int rgb) {
        return 0xFF000000 | rgb;
    }

    /** Linear blend of two 0xRRGGBB colors. */
    public static int mix(int a, int b, float t) {
        // Alpha is dropped. The result is 0xRRGGBB, so callers pass it through argb or opaque. For
        // example, mix(0x2FE6FF, 0xFFFFFF, 0.45F) has red 47 + 0.45 * 208, truncated to 140.
        int r = (int) Mth.lerp(t, a >> 16 & 0xFF, b >> 16 & 0xFF);
        int g = (int) Mth.lerp(t, a >> 8 & 0xFF, b >> 8 & 0xFF);
        int bl = (int) Mth.lerp(t, a & 0xFF, b & 0xFF);
        return r << 16 | g << 8 | bl;
    }

    /** Whether animations are enabled, by config. */
    public static boolean animations() {
        // Either flag can turn animation off: both must allow it.
        return PoeClientConfig.GUI_ANIMATIONS.get() && !PoeClientConfig.REDUCED_EFFECTS.get();
    }

    /**
     * Animation time in ticks: the in-world tick, looped once per in-game day, plus the partial-tick
     * delta, so everything moves smoothly between ticks. {@code 0} while animations are disabled.
     */
    public static float time() {
        if (!animations()) return 0F;
        // Loop every in-game day so the float value stays small and precise.
        Minecraft mc = Minecraft.getInstance();
        long ticks = mc.level != null ? mc.level.getGameTime() : 0L;
        // The result lies in [0, 24001).
        return ticks % 24000L + mc.getTimer().getGameTimeDeltaPartialTick(false);
    }

    // ---------------------------------------------------------------------------
    // Text
    // ---------------------------------------------------------------------------

    /** The configured GUI text scale. */
    public static float textScale() {
        return PoeClientConfig.GUI_TEXT_SCALE.get().floatValue();
    }

    /** The height of one line of GUI text at the current scale. */
    public static int lineHeight() {
        // 9 is the vanilla font line height. At scale 0.75 this rounds 6.75 up to 7.
        return Math.round(9F * textScale());
    }

    /** The rendered width of {@code text} at the current scale. */
    public static int width(Font font, Component text) {
        return Math.round(font.width(text) * textScale());
    }

    /** Draws {@code text} top-left at ({@code x}, {@code y}), at the configured scale. */
    public static void text(GuiGraphics g, Font font, Component text, float x, float y, int color) {
        float s = textScale();
        g.pose().pushPose();
        g.pose().translate(x, y, 0F);
        g.pose().scale(s, s, 1F);
        g.drawString(font, text, 0, 0, color, false);
        g.pose().popPose();
    }

    /** Draws a plain string top-left at ({@code x}, {@code y}), at the configured scale. */
    public static void text(GuiGraphics g, Font font, String text, float x, float y, int color) {
        text(g, font, Component.literal(text), x, y, color);
    }

    /** Draws a formatted character sequence top-left at ({@code x}, {@code y}), at the configured scale. */
    public static void text(GuiGraphics g, Font font, FormattedCharSequence text, float x, float y, int color) {
        float s = textScale();
        g.pose().pushPose();
        g.pose().translate(x, y, 0F);
        g.pose().scale(s, s, 1F);
        g.drawString(font, text, 0, 0, color, false);
        g.pose().popPose();
    }

    /** Draws {@code text} horizontally centered on {@code centerX}. */
    public static void textCentered(GuiGraphics g, Font font, String text, float centerX, float y, int color) {
        textCentered(g, font, Component.literal(text), centerX, y, color);
    }

    /** Draws {@code text} horizontally centered on {@code centerX}. */
    public static void textCentered(GuiGraphics g, Font font, Component text, float centerX, float y, int color) {
        // This uses the unrounded scaled width, so centering keeps sub-pixel precision that
        // width() would lose.
        text(g, font, text, centerX - font.width(text) * textScale() / 2F, y, color);
    }

    /** Draws {@code text} right-aligned so it ends at {@code rightX}. */
    public static void textRight(GuiGraphics g, Font font, Component text, float rightX, float y, int color) {
        text(g, font, text, rightX - font.width(text) * textScale(), y, color);
    }

    /** Plays the shared GUI click sound. */
    public static void click() {
        // forUI takes pitch then volume: normal pitch at 0.8 volume.
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(ModSounds.GUI_CLICK.get(), 1F, 0.8F));
    }

    /**
     * Word-wraps {@code text} to {@code maxWidth} physical pixels and draws it top-left at
     * ({@code x}, {@code y}). Returns the y position right after the last line.
     */
    public static int textWrapped(GuiGraphics g, Font font, Component text, int x, int y, int maxWidth, int color) {
        float s = textScale();
        // Font.split measures unscaled glyph widths, so the physical limit is divided by the
        // scale. At scale 0.8, a maxWidth of 120 wraps at 150 font units.
        for (FormattedCharSequence line : font.split(text, (int) (maxWidth / s))) {
            g.pose().pushPose();
            g.pose().translate(x, y, 0F);
            g.pose().scale(s, s, 1F);
            g.drawString(font, line, 0, 0, color, false);
            g.pose().popPose();
            y += lineHeight() + 1;
        }
        return y;
    }

    // ---------------------------------------------------------------------------
    // Chamfered shapes
    // ---------------------------------------------------------------------------

    /** Fills a rectangle whose corners are cut diagonally (depth {@code c}). */
    public static void chamfer(GuiGraphics g, int x, int y, int w, int h, int c, int color) {
        // Clamping c to half the shorter side keeps the top and bottom corner bands from
        // overlapping. For c = 3, the rows are inset 3, 2 and 1 px, then the full-width middle
        // follows.
        c = Math.min(c, Math.min(w, h) / 2);
        for (int i = 0; i < c; i++) {
            int inset = c - i;
            g.fill(x + inset, y + i, x + w - inset, y + i + 1, color);
            g.fill(x + inset, y + h - 1 - i, x + w - inset, y + h - i, color);
        }
        g.fill(x, y + c, x + w, y + h - c, color);
    }

    /** Strokes a chamfered rectangle outline (diagonal corners included). */
    public static void chamferOutline(GuiGraphics g, int x, int y, int w, int h, int c, int color) {
        c = Math.min(c, Math.min(w, h) / 2);
        // Straight edges between the diagonal corners.
        g.fill(x + c, y, x + w - c, y + 1, color);
        g.fill(x + c, y + h - 1, x + w - c, y + h, color);
        g.fill(x, y + c, x + 1, y + h - c, color);
        g.fill(x + w - 1, y + c, x + w, y + h - c, color);
        // The diagonal corners.
        for (int i = 1; i < c; i++) {
            int left = x + c - i;
            int right = x + w - 1 - (c - i);
            g.fill(left, y + i, left + 1, y + i + 1, color);
            g.fill(right, y + i, right + 1, y + i + 1, color);
            g.fill(left, y + h - 1 - i, left + 1, y + h - i, color);
            g.fill(right, y + h - 1 - i, right + 1, y + h - i, color);
        }
    }

    // ---------------------------------------------------------------------------
    // Panels & surfaces
    // ---------------------------------------------------------------------------

    /**
     * The standard POE panel: chamfered body with a vertical gradient, a faint accent outer glow,
     * a scan sweep traveling down the face, an accent rim and bright corner caps.
     */
    public static void panel(GuiGraphics g, int x, int y, int w, int h, int accent) {
        final int c = CHAMFER;

        // Outer glow, two concentric rings.
        chamferOutline(g, x - 2, y - 2, w + 4, h + 4, c + 1, argb(24, accent));
        chamferOutline(g, x - 1, y - 1, w + 2, h + 2, c, argb(72, accent));

        // Glass body (walls first, then the chamfered center column to avoid double blending).
        for (int i = 0; i < c - 1; i++) {
            int inset = c - 1 - i;
            g.fill(x + 1 + inset, y + 1 + i, x + w - 1 - inset, y + 2 + i, BODY_TOP);
            g.fill(x + 1 + inset, y + h - 2 - i, x + w - 1 - inset, y + h - 1 - i, BODY_BOTTOM);
        }
        g.fillGradient(x + 1, y + c, x + w - 1, y + h - c, BODY_TOP, BODY_BOTTOM);

        // The faint "screen" glow under the title bar.
        g.fillGradient(x + 2, y + c, x + w - 2, y + Math.min(h - c, 60), argb(28, accent), argb(0, accent));

        // Scan sweep: a soft band traveling down the panel at a leisurely rate.
        scanLines(g, x + 2, y + c, w - 4, h - 2 * c, accent);

        // Solid rim, with brighter corner caps.
        chamferOutline(g, x, y, w, h, c, opaque(accent));
        int bright = opaque(mix(accent, 0xFFFFFF, 0.45F));
        // Caps overdraw the rim's diagonal pixels only at the top-left and bottom-right corners.
        for (int i = 1; i < c; i++) {
            g.fill(x + c - i, y + i, x + c - i + 1, y + i + 1, bright);
            g.fill(x + w - 1 - (c - i), y + h - 1 - i, x + w - (c - i), y + h - i, bright);
        }
    }

    /**
     * A faint, slow-moving brightness band over a region — the holographic "scan".
     * The scan lines themselves are always drawn (so the HUD keeps its texture even with
     * animations off); only the moving band honors {@code poe:gui_animations}.
     */
    public static void scanLines(GuiGraphics g, int x, int y, int w, int h, int accent) {
        // The static texture: faint white scan rows.
        for (int yy = y; yy < y + h; yy += 3) {
            g.fill(x, yy, x + w, yy + 1, 0x08FFFFFF);
        }
        if (!animations()) return;

        int band = 18;
        // pos runs from -band up to h, so the band enters fully above the region and leaves fully
        // below. top/bottom clip it to the region. With h = 100 one pass takes 118 / 0.6, about
        // 197 ticks.
        int pos = (int) (time() * 0.6F % (h + band)) - band; // top of band
        int top = Math.max(y, y + pos);
        int bottom = Math.min(y + h, y + pos + band);
        if (bottom > top) {
            g.fillGradient(x, top, x + w, bottom, argb(0, accent), argb(0x16, accent));
        }
    }

    /** A section header: bright text with a short accent rule under it. */
    public static void header(GuiGraphics g, Font font, Component title, int x, int y, int w, int accent) {
        text(g, font, title, x, y, TEXT);
        int lineY = y + lineHeight() + 3;
        g.fill(x, lineY, x + 28, lineY + 1, opaque(accent));
        for (int i = 28; i < w; i += 2) {
            // Only reached when w > 28, so the divisor is never zero. Alpha fades from 0x90 next
            // to the solid 28 px rule to near 0 at w.
            float t = 1F - (i - 28F) / (w - 28F);
            g.fill(x + i, lineY, x + Math.min(w, i + 2), lineY + 1, argb((int) (0x90 * t), accent));
        }
    }

    /** A small recessed "well" used for readouts (values, fields). */
    public static void well(GuiGraphics g, int x, int y, int w, int h, int accent) {
        chamfer(g, x, y, w, h, 3, WELL);
        chamferOutline(g, x, y, w, h, 3, argb(0x50, accent));
    }

    /** A themed horizontal separator (center-faded, accent-tinted). */
    public static void separator(GuiGraphics g, int x, int y, int w, int accent) {
        // Keeping half at least 1 avoids dividing by zero for widths under 2. Alpha is 0 at the
        // ends and peaks at the middle.
        int half = Math.max(1, w / 2);
        for (int i = 0; i < w; i += 2) {
            float t = 1F - (float) Math.abs(i - half) / half;
            g.fill(x + i, y, x + i + 2, y + 1, argb((int) (0x70 * t), accent));
        }
    }

    // ---------------------------------------------------------------------------
    // Slots
    // ---------------------------------------------------------------------------

    /** A recessed 16×16 slot frame whose top-left corner is at ({@code x}, {@code y}). */
    public static void slot(GuiGraphics g, int x, int y, int accent) {
        // The frame reaches 1 px outside the 16×16 item area, an 18×18 footprint.
        g.fill(x - 1, y - 1, x + 17, y + 17, 0xFF243040);   // outer bevel
        g.fill(x, y, x + 16, y + 16, 0xF0070A0E);            // floor
        g.fill(x, y, x + 16, y + 1, 0x40000000);             // inner shade
        g.fill(x - 1, y - 1, x + 2, y, argb(0x90, accent));  // faint accent corner
        g.fill(x - 1, y - 1, x, y + 2, argb(0x90, accent));
    }

    /** A slot frame with an accent glow. */
    public static void accentSlot(GuiGraphics g, int x, int y, int accent) {
        // The glow box starts 3 px outside the slot, so it spans 22×22 around the 16×16 item area.
        chamfer(g, x - 3, y - 3, 22, 22, 3, argb(0x30, accent));
        chamferOutline(g, x - 3, y - 3, 22, 22, 3, argb(0xC0, accent));
        g.fill(x - 1, y - 1, x + 17, y + 17, 0xFF243040);
        g.fill(x, y, x + 16, y + 16, 0xF0070A0E);
    }

    /** Draws {@code icon} at ({@code x}, {@code y}) in a "ghost" state — translucent and dark. */
    public static void ghost(GuiGraphics g, ItemStack icon, int x, int y) {
        g.renderFakeItem(icon, x, y);
        g.pose().pushPose();
        // The dark overlay is pushed forward in z so it covers the rendered item instead of being
        // hidden behind it.
        g.pose().translate(0F, 0F, 250F);
        g.fill(x, y, x + 16, y + 16, 0xB8070A0E);
        g.pose().popPose();
    }

    /** A slot frame marked as locked: dark well with a diagonal cross. */
    public static void lockedSlot(GuiGraphics g, int x, int y) {
        g.fill(x, y, x + 16, y + 16, 0xE0240E12);
        // Both diagonals cover pixels 4 to 11; the second one mirrors the first about the slot's
        // vertical center.
        for (int i = 4; i < 12; i++) {
            g.fill(x + i, y + i, x + i + 1, y + i + 1, 0xFF7A2A32);
            g.fill(x + 15 - i, y + i, x + 16 - i, y + i + 1, 0xFF7A2A32);
        }
    }

    // ---------------------------------------------------------------------------
    // Energy / progress bars
    // ---------------------------------------------------------------------------

    /** The energy gradient: red while low, orange in the middle, yellow when full. */
    private static int energyColor(float t) {
        // t runs from 0 to 1: red at 0, orange at 0.5, yellow at 1.
        return t < 0.5F ? mix(0xFF2E3A, 0xFF7A2A, t * 2F) : mix(0xFF7A2A, 0xFFD24A, (t - 0.5F) * 2F);
    }

    private static void barFrame(GuiGraphics g, int x, int y, int w, int h, int accent) {
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, argb(0x70, accent));
        g.fill(x, y, x + w, y + h, 0xF0040608);
    }

    /** A battery-style vertical bar: segmented, filling bottom-up, with a pulsing top segment. */
    public static void energyBarVertical(GuiGraphics g, int x, int y, int w, int h,
                                         long energy, long capacity, int accent) {
        barFrame(g, x, y, w, h, accent);
        int seg = 3;
        int gap = 1;
        // This counts the 3 px segments with 1 px gaps that fit inside the 1 px padding. For h =
        // 50: (48 + 1) / 4 gives 12.
        int count = Math.max(1, (h - 2 + gap) / (seg + gap));
        float fraction = capacity > 0L ? (float) Math.min(energy, capacity) / capacity : 0F;
        // Ceil minus a small epsilon makes any nonzero charge light at least one segment, while an
        // exact boundary does not light an extra one through float error. With 12 segments at half
        // charge, 6.0 - 0.001 ceils to 6.
        int lit = (int) Math.ceil(fraction * count - 0.001F);
        // pulse swings between 0.3 and 1.0. With animations off, time() is 0, so it stays at 0.65
        // (alpha 165) on the top lit segment.
        float pulse = 0.65F + 0.35F * Mth.sin(time() * 0.15F);
        for (int k = 0; k < count; k++) {
            // Segment 0 ends 1 px above the bottom edge, leaving the frame padding visible.
            int bottom = y + h - 1 - k * (seg + gap);
            int top = bottom - seg;
            // Color follows segment position, not charge, so the bottom segment is always red and
            // the top one yellow.
            int rgb = energyColor((float) k / Math.max(1, count - 1));
            if (k < lit) {
                int alpha = k == lit - 1 ? (int) (0xFF * pulse) : 0xFF;
                g.fill(x + 1, top, x + w - 1, bottom, argb(alpha, rgb));
                g.fill(x + 1, top, x + w - 1, top + 1, argb(alpha / 2, 0xFFFFFF)); // bright head
            } else {
                g.fill(x + 1, top, x + w - 1, bottom, argb(0x30, rgb));
            }
        }
        // Side glow alongside the lit segments.
        if (lit > 0) {
            // The glow runs from the top of the highest lit segment down to the bar's bottom.
            int litTop = y + h - 1 - lit * (seg + gap);
            g.fill(x - 2, litTop, x - 1, y + h, argb(0x30, 0xFF5A3A));
            g.fill(x + w + 1, litTop, x + w + 2, y + h, argb(0x30, 0xFF5A3A));
        }
    }

    /** A segmented vertical bar in a single color, lightening towards the top. */
    public static void segmentBarVertical(GuiGraphics g, int x, int y, int w, int h,
                                          long value, long max, int rgb, int accent) {
        barFrame(g, x, y, w, h, accent);
        int seg = 3;
        int gap = 1;
        int count = Math.max(1, (h - 2 + gap) / (seg + gap));
        float fraction = max > 0L ? (float) Math.min(value, max) / max : 0F;
        int lit = (int) Math.ceil(fraction * count - 0.001F);
        for (int k = 0; k < count; k++) {
            int bottom = y + h - 1 - k * (seg + gap);
            // Shading lightens toward at most 25% white at the top segment, whatever the fill.
            int shade = mix(rgb, 0xFFFFFF, 0.25F * k / Math.max(1, count - 1));
            g.fill(x + 1, bottom - seg, x + w - 1, bottom, k < lit ? opaque(shade) : argb(0x30, rgb));
        }
    }

    /** A horizontal segmented energy bar. */
    public static void energyBarHorizontal(GuiGraphics g, int x, int y, int w, int h,
                                           long energy, long capacity, int accent) {
        barFrame(g, x, y, w, h, accent);
        int seg = 3;
        int gap = 1;
        int count = Math.max(1, (w - 2 + gap) / (seg + gap));
        float fraction = capacity > 0L ? (float) Math.min(energy, capacity) / capacity : 0F;
        int lit = (int) Math.ceil(fraction * count - 0.001F);
        float pulse = 0.65F + 0.35F * Mth.sin(time() * 0.15F);
        for (int k = 0; k < count; k++) {
            int left = x + 1 + k * (seg + gap);
            int rgb = energyColor((float) k / Math.max(1, count - 1));
            if (k < lit) {
                int alpha = k == lit - 1 ? (int) (0xFF * pulse) : 0xFF;
                g.fill(left, y + 1, left + seg, y + h - 1, argb(alpha, rgb));
            } else {
                g.fill(left, y + 1, left + seg, y + h - 1, argb(0x30, rgb));
            }
        }
    }

    /**
     * The processing progress bar: a frame, a gradient fill left-to-right, flowing streaks while
     * the machine is working, and a bright leading edge.
     */
    public static void flowBar(GuiGraphics g, int x, int y, int w, int h,
                               int progress, int max, int accent, boolean active) {
        barFrame(g, x, y, w, h, accent);
        // The multiply is done in long so w * progress cannot overflow int. With w = 24, progress
        // = 50 and max = 200, filled is 6 px. A zero or negative max, or a negative progress,
        // leaves filled at zero or below, and the fill is skipped.
        int filled = max > 0 ? (int) ((long) w * Math.min(progress, max) / max) : 0;

        // Empty track hint.
        for (int i = 4; i < w; i += 8) {
            g.fill(x + i, y + h / 2, x + i + 2, y + h / 2 + 1, argb(0x40, accent));
        }
        if (filled <= 0) return;

        // The fill itself: bright at the top, darker at the bottom.
        g.fillGradient(x, y, x + filled, y + h, argb(0xFF, mix(accent, 0xFFFFFF, 0.15F)),
                argb(0xFF, mix(accent, 0x000000, 0.45F)));

        // Flow streaks running along the fill.
        if (active) {
            // Streaks are 4 px wide every 10 px. Starting one period to the left lets a streak
            // slide in from the edge, clipped by max(0, i). With animations off, offset stays 0
            // and the streaks stand still.
            int offset = (int) (time() * 0.8F) % 10;
            for (int i = -10 + offset; i < filled; i += 10) {
                int a = Math.max(0, i);
                int b = Math.min(filled, i + 4);
                if (b > a) g.fill(x + a, y, x + b, y + h, argb(0x60, 0xFFFFFF));
            }
        }

        // Glass sheen along the top edge.
        g.fill(x, y, x + filled, y + 1, argb(0x90, 0xFFFFFF));

        // Leading edge.
        int head = x + filled;
        // The white edge straddles the fill end and pokes 1 px above and below the bar.
        g.fill(head - 1, y - 1, head + 1, y + h + 1, 0xFFFFFFFF);
        g.fill(head + 1, y, head + 3, y + h, argb(0x60, accent));
    }

    // ---------------------------------------------------------------------------
    // Buttons
    // ---------------------------------------------------------------------------

    /** A small chamfered, accent-colored button. */
    public static void button(GuiGraphics g, Font font, int x, int y, int w, int h,
                              Component text, int accent, boolean hovered, boolean active, boolean enabled) {
        int rgb = enabled ? accent : 0x4A525C;
        int fill = active ? argb(0x55, rgb) : 0xE00A0E14;
        chamfer(g, x, y, w, h, 2, fill);
        if (hovered && enabled) chamfer(g, x, y, w, h, 2, argb(0x30, rgb));
        chamferOutline(g, x, y, w, h, 2, argb(hovered && enabled || active ? 0xFF : 0x90, rgb));
        int textColor = !enabled ? TEXT_FAINT : (active || hovered ? TEXT : opaque(mix(rgb, 0xFFFFFF, 0.35F)));
        // This centers the 7 px cap height, scaled, within the button height.
        textCentered(g, font, text, x + w / 2F, y + (h - 7F * textScale() - 1F) / 2F + 0.5F, textColor);
    }

    // ---------------------------------------------------------------------------
    // Tabs
    // ---------------------------------------------------------------------------

    /**
     * A tab, drawn on the left rail. Active tabs open into the panel: they merge with its edge
     * and carry an accent spine.
     */
    public static void tab(GuiGraphics g, int x, int y, int w, int h, ItemStack icon, int accent,
                           boolean active, boolean hovered) {
        if (active) {
            // Opens into the panel: flat right edge flush with the body.
            chamfer(g, x, y, w, h, 3, 0xFF101822);
            g.fill(x + w - 3, y + 1, x + w + 1, y + h - 1, 0xFF101822);
            chamferOutline(g, x, y, w + 2, h, 3, opaque(accent));
            // Erase the border where it touches the panel body.
            g.fill(x + w, y + 1, x + w + 2, y + h - 1, 0xFF101822);
            // Accent spine on the outer edge.
            g.fill(x + 1, y + 3, x + 2, y + h - 3, argb(0x60, accent));
        } else {
            // Inactive tabs sit 2 px narrower and shifted right, and the icon below moves 1 px to
            // stay centered in them.
            chamfer(g, x + 2, y, w - 2, h, 3, hovered ? 0xE0141C26 : 0xD80A0F15);
            chamferOutline(g, x + 2, y, w - 2, h, 3, argb(hovered ? 0xC0 : 0x60, accent));
        }
        g.renderItem(icon, x + (w - 16) / 2 + (active ? 0 : 1), y + (h - 16) / 2);
    }

    // ---------------------------------------------------------------------------
    // 3D block preview (floating block with face readouts)
    // ---------------------------------------------------------------------------

    /**
     * Renders a block as a floating 3D preview: the block model tilted like a hologram,
     * with colored quads floating just off any face that has a color. For faces without a
     * quad keep {@code faceColors} entries at 0.
     *
     * @param faceColors ARGB color per {@link Direction} ordinal (0 = no quad drawn), or {@code null}
     */
    public static void blockPreview(GuiGraphics g, BlockState state, float cx, float cy, float size,
                                    float yaw, float pitch, int[] faceColors) {
        PoseStack pose = g.pose();
        pose.pushPose();
        // z 150 lifts the block in front of the panel fills drawn before it.
        pose.translate(cx, cy, 150F);
        // GUI y grows downward while model Y grows upward, so Y is negated.
        pose.scale(size, -size, size); // model space [0,1]³, Y flipped to screen space
        pose.mulPose(Axis.XP.rotationDegrees(pitch));
        pose.mulPose(Axis.YP.rotationDegrees(yaw));
        // Centers the unit cube on the rotation pivot, so it spins about its own middle and (cx,
        // cy) is the cube's center. The transforms act on vertices in reverse order: center, then
        // yaw, then pitch.
        pose.translate(-0.5F, -0.5F, -0.5F);

        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(
                state, pose, g.bufferSource(), LightTexture.FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY,
                ModelData.EMPTY, null);
        // Submits the block before the face quads, so the quads are drawn over it.
        g.flush();

        if (faceColors != null) {
            VertexConsumer vc = g.bufferSource().getBuffer(RenderType.debugQuads());
            PoseStack.Pose last = pose.last();
            // 0.004 is measured in unit-cube space, before the size scale.
            float o = 0.004F; // float-off distance so the quad never z-fights the block face
            float lo = -o;
            float hi = 1F + o;
            for (Direction d : Direction.values()) {
                // faceColors must hold at least six entries, one per Direction ordinal, or this
                // index throws. A value of 0 means no quad, so fully transparent black cannot be
                // requested.
                int argb = faceColors[d.ordinal()];
                if (argb == 0) continue;
                float[][] q = switch (d) {
                    case DOWN -> new float[][]{{0, lo, 0}, {1, lo, 0}, {1, lo, 1}, {0, lo, 1}};
                    case UP -> new float[][]{{0, hi, 0}, {0, hi, 1}, {1, hi, 1}, {1, hi, 0}};
                    case NORTH -> new float[][]{{0, 0, lo}, {0, 1, lo}, {1, 1, lo}, {1, 0, lo}};
                    case SOUTH -> new float[][]{{0, 0, hi}, {1, 0, hi}, {1, 1, hi}, {0, 1, hi}};
                    case WEST -> new float[][]{{lo, 0, 0}, {lo, 0, 1}, {lo, 1, 1}, {lo, 1, 0}};
                    case EAST -> new float[][]{{hi, 0, 0}, {hi, 1, 0}, {hi, 1, 1}, {hi, 0, 1}};
                };
                for (float[] v : q) {
                    vc.addVertex(last, v[0], v[1], v[2]).setColor(argb);
                }
            }
            g.flush();
        }
        pose.popPose();
    }

    // ---------------------------------------------------------------------------
    // Formatting
    // ---------------------------------------------------------------------------

    /** A long grouped with thousand separators: {@code "81,000,000"}. */
    public static String number(long value) {
        // The grouping separator follows the JVM default locale.
        return String.format("%,d", value);
    }

    /** A duration in seconds, scaled: {@code "12.5 s"}, {@code "3 min 40 s"}, {@code "2 h 15 min"}. */
    public static String duration(double seconds) {
        if (seconds >= 3600D) return String.format("%d h %02d min", (long) seconds / 3600L, (long) seconds % 3600L / 60L);
        // Thresholds test the raw value, but rounding happens only in the format, so 59.96 s
        // prints as "60.0 s". Casts truncate: 220 s gives "3 min 40 s" and 8100 s gives "2 h 15
        // min".
        if (seconds >= 60D) return String.format("%d min %02d s", (long) seconds / 60L, (long) seconds % 60L);
        return String.format("%.1f s", seconds);
    }
}
