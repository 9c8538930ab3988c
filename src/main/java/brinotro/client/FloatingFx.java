/*
 * Emits raw vertices for the floating effects into a caller-supplied VertexConsumer under a
 * PoseStack pose, four vertices per face in quad order. The disc, rim and sphere shapes all go
 * through vertex(), which writes a white tint, UV, no overlay, the given packed light and a
 * pose-transformed normal. The glow helpers write only position and colour. Each glow face is
 * emitted twice, once in each winding. glowBar, glowDot and glowLine build corner arrays and hand
 * them to glowQuad, while glowAnnulus hands its segments to gradientQuad. The class keeps no
 * state, and every member is static.
 */
package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;

/**
 * Shared vertex helpers for the floating-machine effects (disc, rim and sphere geometry plus
 * double-sided glow quads, bars, dots and lines).
 */
final class FloatingFx {

    /**
     * Private so the class cannot be created from outside; it only offers static helpers.
     */
    private FloatingFx() {
    }

    /**
     * Writes one complete vertex with an opaque white tint, so the texture keeps its own colours.
     * The normal is transformed by the pose along with the position. Only the textured shapes use
     * it; the glow helpers call addVertex directly.
     */
    static void vertex(final VertexConsumer consumer, final PoseStack.Pose pose,
            final float x, final float y, final float z, final float u, final float v,
            final int light, final float nx, final float ny, final float nz) {
        consumer.addVertex(pose, x, y, z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, nx, ny, nz);
    }

    /**
     * Draws a fan at height z, with each segment sent as a degenerate quad whose fourth corner
     * repeats the third, giving a triangle from the centre to two rim points. UVs map the disc
     * onto the unit square centred at (0.5, 0.5). For example, the front-face point (radius, 0)
     * gets u = 0.5 + 1 * radius / (2 * radius) = 1 and v = 0.5. With zero segments nothing is
     * drawn.
     */
    static void disc(final VertexConsumer consumer, final PoseStack.Pose pose, final float radius,
            final float z, final boolean front, final int segments, final int light) {
        final float normalZ = front ? 1.0F : -1.0F;
        for (int seg = 0; seg < segments; seg++) {
            final float a0 = (float) (Math.PI * 2.0 * seg / segments);
            final float a1 = (float) (Math.PI * 2.0 * (seg + 1) / segments);
            final float x0 = Mth.cos(a0) * radius;
            final float y0 = Mth.sin(a0) * radius;
            final float x1 = Mth.cos(a1) * radius;
            final float y1 = Mth.sin(a1) * radius;
            // Mirrors u on the back face so the texture is not reversed when the disc is seen from
            // -z.
            final float su = front ? 1.0F : -1.0F;
            // The duplicated last corner collapses the quad into the triangle centre, p0, p1.
            float[][] quad = {{0.0F, 0.0F}, {x0, y0}, {x1, y1}, {x1, y1}};
            if (!front) {
                // Swapping p0 and p1 reverses the winding, so this copy faces -z to match normalZ.
                quad = new float[][] {{0.0F, 0.0F}, {x1, y1}, {x0, y0}, {x0, y0}};
            }
            for (final float[] p : quad) {
                vertex(consumer, pose, p[0], p[1], z,
                        0.5F + su * p[0] / (2.0F * radius), 0.5F - p[1] / (2.0F * radius),
                        light, 0.0F, 0.0F, normalZ);
            }
        }
    }

    /** Curved wall: a ring of outward-facing faces between ±{@code half} on the z axis. */
    static void rim(final VertexConsumer consumer, final PoseStack.Pose pose, final float radius,
            final float half, final int segments, final float repeats, final int light) {
        // Each segment becomes one flat upright face between z = -half and z = +half, sitting on
        // the circle of the given radius.
        for (int seg = 0; seg < segments; seg++) {
            final float a0 = (float) (Math.PI * 2.0 * seg / segments);
            final float a1 = (float) (Math.PI * 2.0 * (seg + 1) / segments);
            final float c0 = Mth.cos(a0);
            final float s0 = Mth.sin(a0);
            final float c1 = Mth.cos(a1);
            final float s1 = Mth.sin(a1);
            // u runs from 0 to repeats around the ring, so the texture tiles that many times. For
            // example, with segments 8 and repeats 2, seg 2 gets u0 = 0.5 and u1 = 0.75.
            final float u0 = repeats * seg / segments;
            final float u1 = repeats * (seg + 1) / segments;
            // One normal per face, along the angle halfway between its edges, so lighting is flat
            // per face rather than smooth.
            final float nx = Mth.cos((a0 + a1) / 2.0F);
            final float ny = Mth.sin((a0 + a1) / 2.0F);
            // The bottom edge gets v = 1 and the top edge v = 0, so the texture's top row lies at
            // +half.
            vertex(consumer, pose, c0 * radius, s0 * radius, -half, u0, 1.0F, light, nx, ny, 0.0F);
            vertex(consumer, pose, c1 * radius, s1 * radius, -half, u1, 1.0F, light, nx, ny, 0.0F);
            vertex(consumer, pose, c1 * radius, s1 * radius, half, u1, 0.0F, light, nx, ny, 0.0F);
            vertex(consumer, pose, c0 * radius, s0 * radius, half, u0, 0.0F, light, nx, ny, 0.0F);
        }
    }

    /**
     * Returns a unit-sphere point for latitude theta (-pi/2 at -y up to pi/2 at +y) and longitude
     * phi around the y axis. Its length is 1, so sphere reuses it directly as the normal.
     */
    private static float[] point(final float theta, final float phi) {
        return new float[] {Mth.cos(theta) * Mth.cos(phi), Mth.sin(theta), Mth.cos(theta) * Mth.sin(phi)};
    }

    /** A UV sphere with its poles toward ±y. */
    static void sphere(final VertexConsumer consumer, final PoseStack.Pose pose, final float radius,
            final int stacks, final int slices, final int light) {
        for (int st = 0; st < stacks; st++) {
            // Latitude steps from the -y pole to the +y pole. For example, with stacks 4, st 0
            // gives t0 = -pi/2 and t1 = -pi/4.
            final float t0 = (float) (Math.PI * st / stacks - Math.PI / 2.0);
            final float t1 = (float) (Math.PI * (st + 1) / stacks - Math.PI / 2.0);
            for (int sl = 0; sl < slices; sl++) {
                final float p0 = (float) (Math.PI * 2.0 * sl / slices);
                final float p1 = (float) (Math.PI * 2.0 * (sl + 1) / slices);
                final float[][] pts = {point(t0, p0), point(t0, p1), point(t1, p1), point(t1, p0)};
                // u follows the slices and v the stacks across 0..1, so v = 0 sits at the -y pole
                // and u wraps once around the y axis.
                final float[][] uv = {{(float) sl / slices, (float) st / stacks},
                        {(float) (sl + 1) / slices, (float) st / stacks},
                        {(float) (sl + 1) / slices, (float) (st + 1) / stacks},
                        {(float) sl / slices, (float) (st + 1) / stacks}};
                // Reversed winding so the outer faces (what we look at) are front-facing.
                for (int idx = 3; idx >= 0; idx--) {
                    final float[] p = pts[idx];
                    // The unscaled unit point is passed as the normal, so it points straight out
                    // from the centre.
                    vertex(consumer, pose, p[0] * radius, p[1] * radius, p[2] * radius,
                            uv[idx][0], uv[idx][1], light, p[0], p[1], p[2]);
                }
            }
        }
    }

    /** Double-sided glow quad (points ordered 0-1-2-3). */
    static void glowQuad(final VertexConsumer consumer, final PoseStack.Pose pose,
            final float[][] quad, final int rgb, final int alpha) {
        // Unpacks 0xRRGGBB into channels and ignores any bits above them. Alpha is clamped to
        // 0..255, so callers may pass computed fades outside that range.
        final int r = (rgb >> 16) & 0xFF;
        final int g = (rgb >> 8) & 0xFF;
        final int b = rgb & 0xFF;
        final int a = Mth.clamp(alpha, 0, 255);
        // quad should hold exactly four points of three floats each. This loop walks the whole
        // array, while the reverse loop below reads only indices 3 down to 0.
        for (final float[] p : quad) {
            consumer.addVertex(pose, p[0], p[1], p[2]).setColor(r, g, b, a);
        }
        for (int idx = 3; idx >= 0; idx--) { // reversed winding keeps it visible from any side
            consumer.addVertex(pose, quad[idx][0], quad[idx][1], quad[idx][2]).setColor(r, g, b, a);
        }
    }

    /** Flat glowing ring in the z=0 plane, shading from the inner to the outer edge colour. */
    static void glowAnnulus(final VertexConsumer consumer, final PoseStack.Pose pose,
            final float inner, final float outer, final int segments,
            final int rgbIn, final int alphaIn, final int rgbOut, final int alphaOut) {
        // Each segment is a trapezoid from the inner to the outer radius. The inner corners are
        // listed first so that gradientQuad gives them the inner colour.
        for (int seg = 0; seg < segments; seg++) {
            final float a0 = (float) (Math.PI * 2.0 * seg / segments);
            final float a1 = (float) (Math.PI * 2.0 * (seg + 1) / segments);
            final float c0 = Mth.cos(a0);
            final float s0 = Mth.sin(a0);
            final float c1 = Mth.cos(a1);
            final float s1 = Mth.sin(a1);
            gradientQuad(consumer, pose, new float[][] {
                    {c0 * inner, s0 * inner, 0.0F}, {c1 * inner, s1 * inner, 0.0F},
                    {c1 * outer, s1 * outer, 0.0F}, {c0 * outer, s0 * outer, 0.0F}
            }, rgbIn, alphaIn, rgbOut, alphaOut);
        }
    }

    /** Double-sided glow quad whose inner edge (0,1) uses one rgb/alpha and outer edge (2,3) another. */
    static void gradientQuad(final VertexConsumer consumer, final PoseStack.Pose pose,
            final float[][] quad, final int rgbIn, final int alphaIn, final int rgbOut, final int alphaOut) {
        // Corners 0 and 1 take the inner colour and corners 2 and 3 the outer one, so colour and
        // alpha are interpolated across the face from edge to edge.
        final int[] colors = new int[] {rgbIn, rgbIn, rgbOut, rgbOut};
        final int[] alphas = new int[] {alphaIn, alphaIn, alphaOut, alphaOut};
        for (int idx = 0; idx < 4; idx++) {
            consumer.addVertex(pose, quad[idx][0], quad[idx][1], quad[idx][2])
                    .setColor((colors[idx] >> 16) & 0xFF, (colors[idx] >> 8) & 0xFF, colors[idx] & 0xFF,
                            Mth.clamp(alphas[idx], 0, 255));
        }
        // Emits the same corners in reverse order for the opposite side, and each corner keeps its
        // own colour.
        for (int idx = 3; idx >= 0; idx--) {
            consumer.addVertex(pose, quad[idx][0], quad[idx][1], quad[idx][2])
                    .setColor((colors[idx] >> 16) & 0xFF, (colors[idx] >> 8) & 0xFF, colors[idx] & 0xFF,
                            Mth.clamp(alphas[idx], 0, 255));
        }
    }

    /** Glow segment from {@code from} to {@code length} along the angle at height {@code z}. */
    static void glowBar(final VertexConsumer consumer, final PoseStack.Pose pose,
            final float angle, final float from, final float length, final float width,
            final float z, final int rgb, final int alpha) {
        // (px, py) is half the width along the perpendicular (-sin, cos) of the bar direction. The
        // quad therefore runs from distance from to distance length along the angle. For example,
        // angle 0 and width 2 give an offset of (0, 1), so the corners sit at y = ±1.
        final float c = Mth.cos(angle);
        final float s = Mth.sin(angle);
        final float px = -s * width / 2.0F;
        final float py = c * width / 2.0F;
        glowQuad(consumer, pose, new float[][] {
                {c * from + px, s * from + py, z}, {c * length + px, s * length + py, z},
                {c * length - px, s * length - py, z}, {c * from - px, s * from - py, z}
        }, rgb, alpha);
    }

    /** A small flat glow square centred on (x, y) in the plane at {@code z}. */
    static void glowDot(final VertexConsumer consumer, final PoseStack.Pose pose, final float x,
            final float y, final float z, final float size, final int rgb, final int alpha) {
        // size is a half-extent, so the square is 2 * size on each side.
        glowQuad(consumer, pose, new float[][] {
                {x - size, y - size, z}, {x + size, y - size, z},
                {x + size, y + size, z}, {x - size, y + size, z}
        }, rgb, alpha);
    }

    /** A glowing ribbon between two 3D points, drawn as two crossed quads. */
    static void glowLine(final VertexConsumer consumer, final PoseStack.Pose pose,
            final float[] a, final float[] b, final float width, final int rgb, final int alpha) {
        final float dx = b[0] - a[0];
        final float dy = b[1] - a[1];
        final float dz = b[2] - a[2];
        final float len = Mth.sqrt(dx * dx + dy * dy + dz * dz);
        // A segment shorter than 1e-4 has no usable direction and draws nothing.
        if (len < 1.0E-4F) {
            return;
        }
        // side is perpendicular to the line and to +y. For a vertical line that cross product
        // vanishes, norm returns null, and +x is used instead.
        float[] side = norm(cross(dx, dy, dz, 0.0F, 1.0F, 0.0F));
        if (side == null) {
            side = new float[] {1.0F, 0.0F, 0.0F};
        }
        // up is perpendicular to both the line and side, giving a second ribbon at right angles to
        // the first, so the line still shows when one ribbon is seen edge-on.
        final float[] up = norm(cross(dx, dy, dz, side[0], side[1], side[2]));
        for (final float[] o : new float[][] {side, up}) {
            // Skips any offset that norm could not normalise.
            if (o == null) {
                continue;
            }
            // The offset is applied on both sides of the centre line, so the ribbon's full width
            // is 2 * width.
            final float ox = o[0] * width;
            final float oy = o[1] * width;
            final float oz = o[2] * width;
            glowQuad(consumer, pose, new float[][] {
                    {a[0] + ox, a[1] + oy, a[2] + oz}, {b[0] + ox, b[1] + oy, b[2] + oz},
                    {b[0] - ox, b[1] - oy, b[2] - oz}, {a[0] - ox, a[1] - oy, a[2] - oz}
            }, rgb, alpha);
        }
    }

    /**
     * Standard cross product a × b.
     */
    private static float[] cross(final float ax, final float ay, final float az,
            final float bx, final float by, final float bz) {
        return new float[] {ay * bz - az * by, az * bx - ax * bz, ax * by - ay * bx};
    }

    /**
     * Returns the unit vector, or null when the length is below 1e-5. Callers use the null to
     * detect a cross product of parallel vectors.
     */
    private static float[] norm(final float[] v) {
        final float l = Mth.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        return l < 1.0E-5F ? null : new float[] {v[0] / l, v[1] / l, v[2] / l};
    }
}
