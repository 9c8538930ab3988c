/*
 * Draws a small exosuit HUD in a configurable screen corner each frame. Each of the four armor
 * slots has a wireframe of rectangles, tinted by the worn piece's material colour and filled from
 * the bottom by that piece's charge. Beside it sit the combined charge percent and half-size icons
 * of every enabled module. Nothing is drawn without a player, in spectator mode, when the config
 * turns it off, or when no exosuit piece is worn. All alphas are multiplied by one time-based
 * flicker factor, so figure, baseline and text pulse together.
 */
package brinotro.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import brinotro.config.PoeClientConfig;
import brinotro.exosuit.ExosuitArmorItem;
import brinotro.module.InstalledModule;
import brinotro.module.ModularItem;

/**
 * Tactical HUD for equipped exosuit pieces: a wireframe that draws missing pieces faintly and
 * fills each part from the bottom with that piece's own stored energy, capacity percent, and module
 * icons — drawn with raw GUI calls, no new assets. Only runs when at least one piece is worn.
 */
public final class ExosuitHud {
    public static final ResourceLocation LAYER =
            ResourceLocation.fromNamespaceAndPath("brinotro", "exosuit_hud");

    /**
     * The order of SLOTS matches the SHAPES, pieces and charge indices.
     */
    private static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    // Wireframe rectangles per piece, in a 22x38 px canvas.
    private static final int[][][] SHAPES = {
            {{7, 0, 8, 7}},                                                     // head
            {{5, 8, 12, 13}, {1, 8, 3, 12}, {18, 8, 3, 12}},                    // chest: torso + arms
            {{5, 22, 5, 11}, {12, 22, 5, 11}},                                  // legs
            {{4, 34, 6, 4}, {12, 34, 6, 4}}                                     // boots
    };
    /**
     * SHAPES rectangles are {x, y, w, h}; the widest reaches x 21 (18 + 3) and the boots end at y
     * 38 (34 + 4), giving this canvas.
     */
    private static final int FIG_W = 22;
    private static final int FIG_H = 38;
    private static final int MARGIN = 6;
    private static final int HOLO = 0x5FE3FF;

    private ExosuitHud() {
    }

    public static void render(GuiGraphics graphics, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null || player.isSpectator()) return;
        if (!PoeClientConfig.EXOSUIT_HUD.get()) return;

        ExosuitArmorItem[] pieces = new ExosuitArmorItem[4];
        float[] charge = new float[4];
        long energy = 0;
        long capacity = 0;
        boolean any = false;
        for (int i = 0; i < 4; i++) {
            ItemStack stack = player.getItemBySlot(SLOTS[i]);
            if (!(stack.getItem() instanceof ExosuitArmorItem piece)) continue;
            pieces[i] = piece;
            // A capacity of at least 1 avoids dividing by zero, and the ratio is capped at 1 if
            // energy exceeds capacity. The clamped value also feeds the total, so a zero-capacity
            // piece adds 1.
            int cap = Math.max(1, piece.capacity(stack));
            int e = ExosuitArmorItem.getEnergy(stack);
            charge[i] = Math.min(1f, (float) e / cap);
            energy += e;
            capacity += cap;
            any = true;
        }
        if (!any) return;

        // Game ticks plus the partial tick make the flicker and blink move smoothly between ticks;
        // without a level the time starts at 0.
        float time = (mc.level != null ? mc.level.getGameTime() : 0) + delta.getGameTimeDeltaPartialTick(false);
        // Hologram flicker: a gentle breathing sine plus rare sharp dropouts.
        float flicker = 0.85f + 0.10f * Mth.sin(time * 0.35f) + (Mth.sin(time * 2.7f) > 0.97f ? -0.3f : 0f);

        // The product is computed in long so energy * 100 cannot overflow int; e.g. 750 of 1000
        // gives 75%.
        int pct = capacity > 0 ? (int) (energy * 100 / capacity) : 0;
        String text = pct + "%";
        int textW = mc.font.width(text);

        int sw = graphics.guiWidth();
        int sh = graphics.guiHeight();
        PoeClientConfig.HudCorner corner = PoeClientConfig.EXOSUIT_HUD_CORNER.get();
        boolean right = corner == PoeClientConfig.HudCorner.TOP_RIGHT
                || corner == PoeClientConfig.HudCorner.BOTTOM_RIGHT;
        boolean bottom = corner == PoeClientConfig.HudCorner.BOTTOM_LEFT
                || corner == PoeClientConfig.HudCorner.BOTTOM_RIGHT;
        int x = right ? sw - MARGIN - FIG_W : MARGIN;
        // The bottom placement lifts the figure 3 px more so the baseline at FIG_H + 2..3 stays on
        // screen.
        int y = bottom ? sh - MARGIN - FIG_H - 3 : MARGIN;

        for (int i = 0; i < 4; i++) {
            int rgb = pieces[i] == null ? HOLO : pieces[i].getPoeMaterial().color();
            // Depleted piece: slow red warning blink.
            boolean low = pieces[i] != null && charge[i] < 0.15f && ((int) (time / 8f) % 2 == 0);
            if (low) rgb = 0xFF3B30;
            for (int[] r : SHAPES[i]) {
                drawPart(graphics, x + r[0], y + r[1], r[2], r[3], rgb,
                        pieces[i] == null ? -1f : charge[i], flicker);
            }
        }

        // Baseline
        graphics.fill(x - 1, y + FIG_H + 2, x + FIG_W + 1, y + FIG_H + 3, argb(HOLO, 0.35f * flicker));
        // Aggregate percent, vertically centered beside the figure
        int tx = right ? x - 4 - textW : x + FIG_W + 4;
        graphics.drawString(mc.font, text, tx, y + FIG_H / 2 - 4, argb(HOLO, 0.9f * flicker), true);

        // Active-module icons in rows of six next to the figure
        List<ItemStack> active = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            if (pieces[i] == null) continue;
            for (InstalledModule module : ModularItem.modules(player.getItemBySlot(SLOTS[i])))
                if (module.enabled()) active.add(module.toStack());
        }
        int perRow = 6;
        int cell = 9;
        // Ceiling division, e.g. 7 icons with 6 per row gives 2 rows.
        int rows = (active.size() + perRow - 1) / perRow;
        // In a bottom corner the icon rows stack above the figure, otherwise below the baseline.
        int iconsY = bottom ? y - 4 - rows * cell : y + FIG_H + 6;
        for (int i = 0; i < active.size(); i++) {
            // On the right side a full row ends at the figure's right edge; on the left it starts
            // 2 px left of the figure.
            int ix = (right ? x + FIG_W - perRow * cell : x - 2) + (i % perRow) * cell;
            int iy = iconsY + (i / perRow) * cell;
            graphics.pose().pushPose();
            graphics.pose().translate(ix, iy, 0);
            // Half scale turns a 16 px item into 8 px, fitting the 9 px cell.
            graphics.pose().scale(0.5f, 0.5f, 1f);
            graphics.renderItem(active.get(i), 0, 0);
            graphics.pose().popPose();
        }
    }

    private static void drawPart(GuiGraphics g, int x, int y, int w, int h, int rgb, float charge, float flicker) {
        // Charge of exactly 0 still gets the strong outline but no fill, because the fill test
        // below uses <= 0.
        float outline = charge < 0f ? 0.18f : 0.75f; // unequipped pieces render faintly
        g.fill(x, y, x + w, y + 1, argb(rgb, outline * flicker));
        g.fill(x, y + h - 1, x + w, y + h, argb(rgb, outline * flicker));
        g.fill(x, y + 1, x + 1, y + h - 1, argb(rgb, outline * flicker));
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, argb(rgb, outline * flicker));
        if (charge <= 0f) return;
        int inner = h - 2;
        // The fill covers the h - 2 inner rows and is at least one row for any positive charge;
        // e.g. torso h 13 at 0.5 charge gives round(5.5) = 6 rows.
        int filled = Math.max(1, Math.round(inner * charge));
        for (int row = 0; row < filled; row++) {
            // Rows count upward from the lowest inner row, y + h - 2, and alternate two alphas to
            // give a scanline look.
            int ry = y + h - 2 - row;
            float a = (row % 2 == 0 ? 0.45f : 0.28f) * flicker;
            g.fill(x + 1, ry, x + w - 1, ry + 1, argb(rgb, a));
        }
    }

    private static int argb(int rgb, float alpha) {
        // The alpha is clamped to 0..255 and placed in the top byte, replacing any alpha bits in
        // rgb.
        int a = Mth.clamp(Math.round(alpha * 255f), 0, 255);
        return (a << 24) | (rgb & 0xFFFFFF);
    }
}
