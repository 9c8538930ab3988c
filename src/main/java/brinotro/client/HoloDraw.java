package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;

/**
 * Hologram primitives: glow quads (POSITION_COLOR, {@link PoeRenderTypes#GLOW}) as
 * rectangles, frames, corner brackets, boxes, rings, columns, motes and pixel icons.
 * Colours in 0xRRGGBB and alpha in 0..1; each quad takes its four vertices.
 */
final class HoloDraw {

    private HoloDraw() {
    }

    /** Moves the pose into model space: pixels (16 per block), with the model's front turned to {@code facing}. */
    static void modelSpace(PoseStack pose, Direction facing) {
        pose.translate(0.5f, 0f, 0.5f);
        pose.mulPose(Axis.YP.rotationDegrees(180f - facing.toYRot()));
        pose.translate(-0.5f, 0f, -0.5f);
        pose.scale(1f / 16f, 1f / 16f, 1f / 16f);
    }

    /** Flicker of the hologram's glow, near 1 with short drops; constant with reduced effects. */
    static float flicker(float time, boolean reduced) {
        if (reduced) {
            return 1.0f;
        }
        float base = 0.92f + 0.05f * Mth.sin(time * 0.9f) + 0.03f * Mth.sin(time * 2.3f + 1.7f);
        return time % 97f < 2f ? base * 0.55f : base;
    }

    /** X offset (pixels) of a quick glitch, in a few time windows; zero the rest of the time. */
    static float glitch(float time, boolean reduced) {
        if (reduced) {
            return 0f;
        }
        float r = Mth.frac(Mth.sin((int) (time / 6f) * 12.9898f) * 43758.547f);
        return r > 0.96f ? (r - 0.98f) * 6f : 0f;
    }

    /** One coloured vertex; the alpha is clamped to 0..1. */
    static void vertex(VertexConsumer vc, PoseStack.Pose pose, float x, float y, float z, int rgb, float a) {
        vc.addVertex(pose, x, y, z).setColor((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF,
                (int) (Mth.clamp(a, 0f, 1f) * 255f));
    }

    /** Rectangle in the z plane. */
    static void rect(VertexConsumer vc, PoseStack.Pose pose, float x0, float y0, float x1, float y1, float z,
                     int rgb, float a) {
        vertex(vc, pose, x0, y0, z, rgb, a);
        vertex(vc, pose, x1, y0, z, rgb, a);
        vertex(vc, pose, x1, y1, z, rgb, a);
        vertex(vc, pose, x0, y1, z, rgb, a);
    }

    /** Rectangle in the z plane with the alpha going from {@code a0} (at y0) to {@code a1} (at y1). */
    static void rectV(VertexConsumer vc, PoseStack.Pose pose, float x0, float y0, float x1, float y1, float z,
                      int rgb, float a0, float a1) {
        vertex(vc, pose, x0, y0, z, rgb, a0);
        vertex(vc, pose, x1, y0, z, rgb, a0);
        vertex(vc, pose, x1, y1, z, rgb, a1);
        vertex(vc, pose, x0, y1, z, rgb, a1);
    }

    /** Outline of thickness {@code t} inside the rectangle. */
    static void frame(VertexConsumer vc, PoseStack.Pose pose, float x0, float y0, float x1, float y1, float z,
                      float t, int rgb, float a) {
        rect(vc, pose, x0, y0, x1, y0 + t, z, rgb, a);
        rect(vc, pose, x0, y1 - t, x1, y1, z, rgb, a);
        rect(vc, pose, x0, y0 + t, x0 + t, y1 - t, z, rgb, a);
        rect(vc, pose, x1 - t, y0 + t, x1, y1 - t, z, rgb, a);
    }

    /** Corner brackets: at each corner, two strokes of length {@code len} and thickness {@code t}. */
    static void corners(VertexConsumer vc, PoseStack.Pose pose, float x0, float y0, float x1, float y1, float z,
                        float len, float t, int rgb, float a) {
        rect(vc, pose, x0, y0, x0 + len, y0 + t, z, rgb, a);
        rect(vc, pose, x0, y0 + t, x0 + t, y0 + len, z, rgb, a);
        rect(vc, pose, x1 - len, y0, x1, y0 + t, z, rgb, a);
        rect(vc, pose, x1 - t, y0 + t, x1, y0 + len, z, rgb, a);
        rect(vc, pose, x0, y1 - t, x0 + len, y1, z, rgb, a);
        rect(vc, pose, x0, y1 - len, x0 + t, y1 - t, z, rgb, a);
        rect(vc, pose, x1 - len, y1 - t, x1, y1, z, rgb, a);
        rect(vc, pose, x1 - t, y1 - len, x1, y1 - t, z, rgb, a);
    }

    /** The six faces of a box. */
    static void box(VertexConsumer vc, PoseStack.Pose pose, float x0, float y0, float z0,
                    float x1, float y1, float z1, int rgb, float a) {
        rect(vc, pose, x0, y0, x1, y1, z0, rgb, a);
        rect(vc, pose, x0, y0, x1, y1, z1, rgb, a);
        vertex(vc, pose, x0, y0, z0, rgb, a);
        vertex(vc, pose, x0, y0, z1, rgb, a);
        vertex(vc, pose, x0, y1, z1, rgb, a);
        vertex(vc, pose, x0, y1, z0, rgb, a);
        vertex(vc, pose, x1, y0, z0, rgb, a);
        vertex(vc, pose, x1, y0, z1, rgb, a);
        vertex(vc, pose, x1, y1, z1, rgb, a);
        vertex(vc, pose, x1, y1, z0, rgb, a);
        vertex(vc, pose, x0, y0, z0, rgb, a);
        vertex(vc, pose, x1, y0, z0, rgb, a);
        vertex(vc, pose, x1, y0, z1, rgb, a);
        vertex(vc, pose, x0, y0, z1, rgb, a);
        vertex(vc, pose, x0, y1, z0, rgb, a);
        vertex(vc, pose, x1, y1, z0, rgb, a);
        vertex(vc, pose, x1, y1, z1, rgb, a);
        vertex(vc, pose, x0, y1, z1, rgb, a);
    }

    /**
     * Horizontal ring at height y, centred on (x, z): a band of width {@code width} around the radius.
     * With {@code dash} > 0 the ring is dashed, {@code dash} segments lit and {@code dash} dark.
     */
    static void ring(VertexConsumer vc, PoseStack.Pose pose, float x, float y, float z, float radius, float width,
                     int segments, int rgb, float a, int dash) {
        float inner = Math.max(0f, radius - width / 2f);
        float outer = radius + width / 2f;
        for (int i = 0; i < segments; i++) {
            if (dash > 0 && (i / dash) % 2 == 1) {
                continue;
            }
            float a0 = (float) (Math.PI * 2.0 * i / segments);
            float a1 = (float) (Math.PI * 2.0 * (i + 1) / segments);
            float c0 = Mth.cos(a0), s0 = Mth.sin(a0), c1 = Mth.cos(a1), s1 = Mth.sin(a1);
            vertex(vc, pose, x + c0 * inner, y, z + s0 * inner, rgb, a);
            vertex(vc, pose, x + c0 * outer, y, z + s0 * outer, rgb, a);
            vertex(vc, pose, x + c1 * outer, y, z + s1 * outer, rgb, a);
            vertex(vc, pose, x + c1 * inner, y, z + s1 * inner, rgb, a);
        }
    }

    /** Light column (open cylinder) at (x, z), from y0 to y1, with the alpha going from {@code a0} to {@code a1}. */
    static void column(VertexConsumer vc, PoseStack.Pose pose, float x, float z, float radius, float y0, float y1,
                       int segments, int rgb, float a0, float a1) {
        for (int i = 0; i < segments; i++) {
            float an0 = (float) (Math.PI * 2.0 * i / segments);
            float an1 = (float) (Math.PI * 2.0 * (i + 1) / segments);
            float px0 = x + Mth.cos(an0) * radius, pz0 = z + Mth.sin(an0) * radius;
            float px1 = x + Mth.cos(an1) * radius, pz1 = z + Mth.sin(an1) * radius;
            vertex(vc, pose, px0, y0, pz0, rgb, a0);
            vertex(vc, pose, px1, y0, pz1, rgb, a0);
            vertex(vc, pose, px1, y1, pz1, rgb, a1);
            vertex(vc, pose, px0, y1, pz0, rgb, a1);
        }
    }

    /** Light mote: three crossed quads of half-width {@code size}, visible from any side. */
    static void mote(VertexConsumer vc, PoseStack.Pose pose, float x, float y, float z, float size, int rgb, float a) {
        rect(vc, pose, x - size, y - size, x + size, y + size, z, rgb, a);
        vertex(vc, pose, x, y - size, z - size, rgb, a);
        vertex(vc, pose, x, y - size, z + size, rgb, a);
        vertex(vc, pose, x, y + size, z + size, rgb, a);
        vertex(vc, pose, x, y + size, z - size, rgb, a);
        vertex(vc, pose, x - size, y, z - size, rgb, a);
        vertex(vc, pose, x + size, y, z - size, rgb, a);
        vertex(vc, pose, x + size, y, z + size, rgb, a);
        vertex(vc, pose, x - size, y, z + size, rgb, a);
    }

    /**
     * Pixel icon in the z plane, with the top left corner at (x, y) and the rows going down:
     * 'o' = lit pixel (colour {@code hi}), 'X' = stroke (colour {@code base}), '.' = empty.
     */
    static void icon(VertexConsumer vc, PoseStack.Pose pose, String[] rows, float x, float y, float pixel, float z,
                     int hi, int base, float a) {
        for (int r = 0; r < rows.length; r++) {
            float top = y - r * pixel;
            for (int c = 0; c < rows[r].length(); c++) {
                char ch = rows[r].charAt(c);
                if (ch == '.') {
                    continue;
                }
                float left = x + c * pixel;
                rect(vc, pose, left, top - pixel, left + pixel, top, z, ch == 'o' ? hi : base, a);
            }
        }
    }

    /**
     * Lines of fake "text": {@code lines} lines from y, going down by {@code step} each,
     * made of words whose widths are picked by {@code seed}, up to the width {@code width}.
     */
    static void textLines(VertexConsumer vc, PoseStack.Pose pose, float x, float y, float width, int lines,
                          float step, float height, float z, int rgb, float a, int seed) {
        for (int line = 0; line < lines; line++) {
            float top = y - line * step;
            float cursor = x;
            int word = 0;
            while (cursor < x + width) {
                float r = Mth.frac(Mth.sin((seed * 31 + line * 7 + word) * 12.9898f) * 43758.547f);
                float len = Math.min(0.25f + r * 0.7f, x + width - cursor);
                rect(vc, pose, cursor, top - height, cursor + len, top, z, rgb, a);
                cursor += len + 0.15f;
                word++;
            }
        }
    }
}
