package brinotro.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.InventoryMenu;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidStack;

import brinotro.client.gui.PoeGui;
import brinotro.machine.TierColors;

/**
 * Shared drawing helpers for the mod's screens. Most of them delegate to {@link PoeGui}, using the accent
 * colour of the panel drawn last.
 */
public final class GuiHelper {

    public static final int TEXT_TITLE = 0xFFE6EEF6;
    public static final int TEXT_LABEL = 0xFF8C9AAB;

    // The slate frame: a one-pixel dark outline, a lighter bevel round it, and a
    // gradient body.
    private static final int OUTLINE = 0xFF07080A;
    private static final int BEVEL_LIGHT = 0xFF4E5865;
    private static final int BEVEL_DARK = 0xFF0C0E11;
    private static final int BODY_TOP = 0xFF262B33;
    private static final int BODY_BOTTOM = 0xFF1A1E24;

    /** An empty slot: a hard two-tone frame and a recess darker than the body. */
    private static final int SLOT_BORDER_DARK = 0xFF08090B;
    private static final int SLOT_BORDER_LIGHT = 0xFF3A424D;
    private static final int SLOT_BODY = 0xFF11141A;

    private GuiHelper() {
    }

    /**
     * A tier-coloured panel; its accent becomes the colour of the widgets drawn after it.
     */
    public static void drawPanel(GuiGraphics g, int x, int y, int width, int height, int accentRgb) {
        // Tier 0's colour is replaced by the default accent.
        accent = accentRgb == TierColors.rgb(0) ? 0x2FE6FF : accentRgb;
        // This also sets the shared accent, so every later widget call on this screen takes this
        // panel's colour until the next panel is drawn. Before any panel has been drawn, the
        // default accent is used.
        PoeGui.panel(g, x, y, width, height, accent);
    }

    /** The frame colour of the panel currently being drawn. */
    private static int accent = 0x2FE6FF;

    /**
     * The accent colour of the panel drawn last.
     */
    public static int accent() {
        // This is static state shared by all screens, not by one panel instance. It holds whatever
        // the most recent drawPanel call set.
        return accent;
    }

    private static void drawLegacyPanel(GuiGraphics g, int x, int y, int width, int height, int accentRgb) {
        int x2 = x + width;
        int y2 = y + height;
        // Outline, bevel, body — an inset frame of flat and gradient layers.
        g.fill(x, y, x2, y2, OUTLINE);
        // The dark bevel fills the full inset, and the light one then stops a pixel short on the
        // right and bottom. That leaves light top and left edges and a one-pixel dark right and
        // bottom edge. Reversing the order would lose the dark strip.
        g.fill(x + 1, y + 1, x2 - 1, y2 - 1, BEVEL_DARK);
        g.fill(x + 1, y + 1, x2 - 2, y2 - 2, BEVEL_LIGHT);
        g.fillGradient(x + 2, y + 2, x2 - 2, y2 - 2, BODY_TOP, BODY_BOTTOM);

        // Title rule: the accent muted, with a bright fragment where it starts.
        int accent = TierColors.opaque(accentRgb);
        int accentDim = TierColors.opaque(TierColors.dim(accentRgb, 0.45f));
        g.fill(x + 6, y + 15, x2 - 6, y + 16, accentDim);
        // This is drawn after the dim rule so it covers its first 34 px (x + 6 to x + 40) in full
        // colour.
        g.fill(x + 6, y + 15, x + 40, y + 16, accent);

        // Corner brackets in the tier colour.
        int c = 6;
        // Each corner gets a horizontal and a vertical 6 px stroke, one pixel thick, inset 3 px
        // from the outer edge.
        g.fill(x + 3, y + 3, x + 3 + c, y + 4, accent);
        g.fill(x + 3, y + 3, x + 4, y + 3 + c, accent);
        g.fill(x2 - 3 - c, y + 3, x2 - 3, y + 4, accent);
        g.fill(x2 - 4, y + 3, x2 - 3, y + 3 + c, accent);
        g.fill(x + 3, y2 - 4, x + 3 + c, y2 - 3, accent);
        g.fill(x + 3, y2 - 3 - c, x + 4, y2 - 3, accent);
        g.fill(x2 - 3 - c, y2 - 4, x2 - 3, y2 - 3, accent);
        g.fill(x2 - 4, y2 - 3 - c, x2 - 3, y2 - 3, accent);
    }

    /** A faint rule for grouping parts of a column. */
    public static void drawSeparator(GuiGraphics g, int x, int y, int width) {
        PoeGui.separator(g, x, y, width, accent);
    }

    /** A standard item slot in the panel's accent. */
    public static void drawSlot(GuiGraphics g, int x, int y) {
        PoeGui.slot(g, x, y, accent);
    }

    /** A slot highlighted in the tier colour. */
    public static void drawAccentSlot(GuiGraphics g, int x, int y, int accentRgb) {
        // Tier 0 falls back to the default accent, the same rule drawPanel applies.
        PoeGui.accentSlot(g, x, y, accentRgb == TierColors.rgb(0) ? 0x2FE6FF : accentRgb);
    }

    /** A locked slot. */
    public static void drawLockedSlot(GuiGraphics g, int x, int y) {
        PoeGui.lockedSlot(g, x, y);
    }

    /**
     * A horizontal energy bar in the panel's accent.
     */
    public static void drawEnergyBarHorizontal(GuiGraphics g, int x, int y, int width, int height,
            int energy, int capacity) {
        PoeGui.energyBarHorizontal(g, x, y, width, height, energy, capacity, accent);
    }

    /**
     * A vertical energy bar in the panel's accent.
     */
    public static void drawEnergyBarVertical(GuiGraphics g, int x, int y, int width, int height,
            int energy, int capacity) {
        PoeGui.energyBarVertical(g, x, y, width, height, energy, capacity, accent);
    }

    /**
     * The progress bar in the machine's colour, shown as active while progress is above zero.
     */
    public static void drawProgressBar(GuiGraphics g, int x, int y, int width, int height,
            int progress, int max, int accentRgb) {
        // The last argument marks the bar active only for positive progress, so zero draws it idle
        // even when max is set.
        PoeGui.flowBar(g, x, y, width, height, progress, max,
                accentRgb == TierColors.rgb(0) ? 0x2FE6FF : accentRgb, progress > 0);
    }

    /** Bevelled border, then the recess the fill (or emptiness) sits in. */
    private static void drawBarFrame(GuiGraphics g, int x, int y, int width, int height) {
        // The light frame is one pixel larger on every side. The dark fill then covers its top and
        // left, leaving a light bevel only on the right and bottom.
        g.fill(x - 1, y - 1, x + width + 1, y + height + 1, SLOT_BORDER_LIGHT);
        g.fill(x - 1, y - 1, x + width, y + height, SLOT_BORDER_DARK);
        g.fill(x, y, x + width, y + height, 0xFF0A0C10);
    }

    /** Faint tick marks at the quarters. */
    private static void drawTicks(GuiGraphics g, int x, int y, int width, int height) {
        for (int i = 1; i < 4; i++) {
            // Integer division places the ticks; a width of 50 gives offsets 12, 25 and 37.
            int tx = x + width * i / 4;
            g.fill(tx, y + height - 2, tx + 1, y + height, 0x80000000);
        }
    }

    /** A counter readout: grouped digits, labelled by the caller. */
    public static String formatNumber(int value) {
        // The grouping separator follows the default locale, e.g. 1234567 becomes "1,234,567"
        // under an English locale.
        return String.format("%,d", value);
    }

    /** A counter readout: grouped digits (long, for values past the int range). */
    public static String formatNumber(long value) {
        return String.format("%,d", value);
    }

    /**
     * A fluid tank: a frame, a dark well, the fluid rising from the bottom in its tint colour, tick marks,
     * and a glass glint. {@code capacity} is the tank's maximum; an empty tank draws without fluid.
     */
    public static void drawFluidTank(GuiGraphics g, int x, int y, int width, int height,
            FluidStack fluid, int amount, int capacity) {
        g.fill(x - 1, y - 1, x + width + 1, y + height + 1, PoeGui.argb(0x70, accent));
        g.fill(x, y, x + width, y + height, 0xF0040608);

        // The capacity > 0 test also keeps the division below from dividing by zero.
        if (!fluid.isEmpty() && amount > 0 && capacity > 0) {
            // The long product avoids int overflow of height * amount, and clamping to capacity
            // keeps the fill within the tank. The minimum of 1 px keeps a small amount visible.
            // With height 52, amount 1000 and capacity 16000, the fill is 3 px.
            int filled = Math.max(1, (int) ((long) height * Math.min(amount, capacity) / capacity));
            IClientFluidTypeExtensions ext = IClientFluidTypeExtensions.of(fluid.getFluid());
            TextureAtlasSprite sprite = Minecraft.getInstance()
                    .getTextureAtlas(InventoryMenu.BLOCK_ATLAS)
                    .apply(ext.getStillTexture(fluid));
            int tint = ext.getTintColor(fluid);
            // The tint's alpha byte is ignored; the sprite is always drawn with alpha 1.
            float r = ((tint >> 16) & 0xFF) / 255f;
            float gr = ((tint >> 8) & 0xFF) / 255f;
            float b = (tint & 0xFF) / 255f;
            // Tile the sprite in 16 px pieces, from the bottom up.
            int top = y + height - filled;
            for (int dy = 0; dy < filled; dy += 16) {
                int h = Math.min(16, filled - dy);
                for (int dx = 0; dx < width; dx += 16) {
                    int w = Math.min(16, width - dx);
                    // This works out to y + height - dy - h, so pieces stack upward from the
                    // bottom and any short piece lands on top. A 40 px fill gives pieces 16, 16
                    // and 8 tall.
                    g.blit(x + dx, top + (filled - dy) - h, 0, w, h, sprite, r, gr, b, 1f);
                }
            }
        }

        // These are quarter marks, 4 px long, on the tank's left edge, drawn over the fluid.
        for (int i = 1; i < 4; i++) {
            int ty = y + height * i / 4;
            g.fill(x, ty, x + 4, ty + 1, PoeGui.argb(0xB0, accent));
        }
        // Glass glint on the left edge.
        g.fill(x, y, x + 2, y + height, 0x30FFFFFF);
        g.fill(x + width - 1, y, x + width, y + height, PoeGui.argb(0x40, accent));
    }

    /**
     * A tier-coloured button.
     */
    public static void drawButton(GuiGraphics g, Font font, int x, int y, int width, int height,
            Component text, int accentRgb, boolean hovered) {
        PoeGui.button(g, font, x, y, width, height, text, accentRgb, hovered, false, true);
    }
}
