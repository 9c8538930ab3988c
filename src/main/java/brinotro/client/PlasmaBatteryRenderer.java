package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

import brinotro.battery.PlasmaBatteryBlockEntity;
import brinotro.config.PoeClientConfig;
import brinotro.machine.TierColors;

/**
 * Renders the plasma battery's floating crystal, its charge gauges and the
 * surrounding glow effects. Geometry is drawn with flat-color quads on the
 * GLOW render type so no external texture is required.
 */
public class PlasmaBatteryRenderer implements BlockEntityRenderer<PlasmaBatteryBlockEntity> {

    private static final int GOLD = 0xF4CD3F;
    private static final int GOLD_HOT = 0xFFF2A0;
    private static final int PURPLE = 0x8A3BFF;
    /** Heights in pixels above the block base. */
    private static final float EMITTER_Y = 4.12f;
    private static final float CRYSTAL_Y = 8.6f;
    private static final float[] POSTS = {1.5f, 14.5f};
    /** Bottom and top of the charge gauge streams (px). */
    private static final float GAUGE_Y0 = 4.5f;
    private static final float GAUGE_Y1 = 11.1f;

    // Octahedron definition: 6 vertices, 8 faces, 12 edges (unit octahedron).
    private static final float[][] OCTA = {
            {1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
    private static final int[][] OCTA_FACES = {
            {2, 0, 4}, {2, 4, 1}, {2, 1, 5}, {2, 5, 0},
            {3, 4, 0}, {3, 1, 4}, {3, 5, 1}, {3, 0, 5}};
    private static final int[][] OCTA_EDGES = {
            {0, 2}, {1, 2}, {4, 2}, {5, 2}, // top pyramid
            {0, 3}, {1, 3}, {4, 3}, {5, 3}, // bottom pyramid
            {0, 4}, {4, 1}, {1, 5}, {5, 0}}; // equator

    public PlasmaBatteryRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(PlasmaBatteryBlockEntity battery, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        if (battery.getLevel() == null) {
            return;
        }
        // Clamping keeps the sizes, speeds and alphas derived from charge within their designed
        // ranges.
        float charge = Mth.clamp(battery.getClientCharge(), 0.0f, 1.0f);
        boolean charging = battery.isClientCharging();
        // Game time is wrapped before the float conversion so small fractions such as partialTick
        // survive; a float near a very large tick count can no longer hold them. 72000 is a
        // multiple of 50, so the glitch slots stay aligned across each wrap.
        float time = battery.getLevel().getGameTime() % 72000L + partialTick;
        boolean reduced = PoeClientConfig.REDUCED_EFFECTS.get();
        float pulse = 0.5f + 0.5f * Mth.sin(time * (charging ? 0.3f : 0.1f));
        int tierRgb = TierColors.rgb(battery.getTier());
        VertexConsumer glow = buffers.getBuffer(PoeRenderTypes.GLOW);
        PoseStack.Pose root = pose.last();

        // Charge gauge: thin streams along each corner post rising with the
        // current charge level, tinted by tier.
        if (charge > 0.005f) {
            // At charge 0.5 the stream tops out at 4.5 + 6.6 * 0.5 = 7.8 px.
            float top = GAUGE_Y0 + (GAUGE_Y1 - GAUGE_Y0) * charge;
            // Alpha pulses between 85 and 130 while charging and is 107 otherwise.
            int a = (int) (85 + 45 * (charging ? pulse : 0.5f));
            for (float px : POSTS) {
                for (float pz : POSTS) {
                    // Streams sit just inside the faces at 0.47 or 15.53 px. Each post gets one
                    // slab on its x face and one on its z face.
                    float fx = px < 8 ? 0.47f : 15.53f; // face inner edges
                    float fz = pz < 8 ? 0.47f : 15.53f;
                    box(glow, root, fx - 0.02f, GAUGE_Y0, pz - 0.3f,
                            fx + 0.02f, top, pz + 0.3f, tierRgb, a);
                    box(glow, root, px - 0.3f, GAUGE_Y0, fz - 0.02f,
                            px + 0.3f, top, fz + 0.02f, tierRgb, a);
                }
            }
        }

        // Floating crystal: grows, brightens, spins faster and bobs with
        // charge; dim and still when empty.
        float half = 1.5f + 1.9f * charge; // grows with charge
        // Charge below 0.005 counts as empty: dim, still, and without the other effects.
        float bright = charge < 0.005f ? 0.12f : 0.3f + 0.7f * charge;
        float spin = charge < 0.005f ? 0f : time * (0.5f + 1.2f * charge + (charging ? 2.5f : 0f));
        float bob = charge < 0.005f ? 0f : Mth.sin(time * 0.06f) * 0.3f;
        // The flicker factor stays between 0.72 and 1.0.
        float flicker = charge < 0.005f ? 1f : 0.86f + 0.1f * Mth.sin(time * 1.7f) + 0.04f * Mth.sin(time * 5.3f);
        // The crystal is narrower than it is tall. At charge 1, half is 3.4 px, so h is 0.2125 and
        // w is about 0.132 blocks.
        float w = px(half * 0.62f);
        float h = px(half);
        // Seeding by block position puts neighbouring batteries in different glitch slots.
        long seed = battery.getBlockPos().asLong();
        // Occasional glitch: in some 50-tick slots the crystal jumps sideways
        // for the first 2.5 ticks and flickers harder.
        int slot = (int) Math.floorDiv((long) time, 50L);
        float inSlot = time - slot * 50f;
        boolean glitch = charge > 0.005f && !reduced
                && Math.floorMod(slot * 31 + seed, 3L) == 0 && inSlot < 2.5f;
        // The glitch offset is 0.45 px; its side depends on seed and slot, so the same slot always
        // jumps the same way.
        float gx = glitch ? (Math.floorMod(seed + slot * 7L, 2L) == 0 ? 0.45f : -0.45f) : 0f;
        if (glitch) {
            // Flicker can reach 1.5 here, which pushes some alphas past 255; quad clamps them.
            flicker *= 1.5f;
        }
        // The crystal's translate and spin live in a pushed pose. Root still refers to the outer
        // entry, so the gauges, cone and beam drawn with it are unaffected.
        pose.pushPose();
        pose.translate(px(8 + gx), px(CRYSTAL_Y + bob), px(8));
        pose.mulPose(Axis.YP.rotationDegrees(spin));
        // Faint faces with brighter edge beams.
        octahedron(glow, pose.last(), w, h, GOLD, (int) ((5 + 14 * bright) * flicker),
                GOLD, (int) ((35 + 95 * bright) * flicker));
        if (charge > 0.005f) {
            // Wider faint halo along the edges.
            haloEdges(glow, pose.last(), w, h, GOLD, (int) ((6 + 12 * bright) * flicker));
        }

        // Horizontal diamond bands through the shell, following its slope,
        // brightening where a sweeping band passes.
        if (charge > 0.005f) {
            // 0.02 per tick gives one bottom-to-top sweep every 50 ticks.
            float band = (time * 0.02f % 1f) * 2f - 1f; // sweep y in [-1, 1]
            // The step is 0.4 / half, so a bigger crystal gets more bands. At half 1.5 the step is
            // 0.267, giving 8 bands; at half 3.4 it is about 0.118. The bound of 0.96 keeps k =
            // 0.95 despite float drift.
            for (float k = -0.95f; k < 0.96f; k += 0.4f / half) {
                // At height k * h the octahedron's half-width is w * (1 - |k|), so each band hugs
                // the shell.
                float s = w * (1f - Math.abs(k));
                // Near is 1 on the sweep line and falls to 0 at 0.2 away in k.
                float near = Math.max(0f, 1f - Math.abs(k - band) * 5f);
                diamond(glow, pose.last(), k * h, s, 0.0025f, GOLD,
                        (int) ((4 + 8 * bright + 55 * near * bright) * flicker));
            }
            // Three bright bands drifting upward through the shell.
            for (int i = 0; i < 3; i++) {
                // The three bands sit 1/3 of the cycle apart, and each repeats about every 83
                // ticks.
                float k = ((time * 0.012f + i / 3f) % 1f) * 2f - 1f;
                float s = w * (1f - Math.abs(k));
                // This skips bands at the tips, where the diamond shrinks to a point.
                if (s > 0.002f) {
                    diamond(glow, pose.last(), k * h, s, 0.004f, GOLD_HOT,
                            (int) ((30 + 70 * bright) * flicker * (1f - Math.abs(k) * 0.6f)));
                }
            }
            // Bright node at the center.
            float c = px(0.22f + 0.08f * pulse);
            boxB(glow, pose.last(), -c, -c, -c, c, c, c, GOLD,
                    (int) ((25 + 35 * pulse) * bright));
        }
        pose.popPose();

        // Projection cone: faint truncated cone from the emitter up to the
        // crystal's center height, fading out towards the top.
        if (charge > 0.005f) {
            // This is the crystal's bottom tip in px; y1 + half is its centre, where the cone
            // ends.
            float y1 = CRYSTAL_Y + bob - half;
            int a = (int) ((45 + 85 * charge) * (charging ? 0.6f + 0.4f * pulse : 1f));
            // The cone's top radius is the crystal's horizontal half-extent plus 0.4 px.
            projectionCone(glow, root, EMITTER_Y, 0.45f, y1 + half, half * 0.62f + 0.4f, GOLD, (int) (a * 0.22f));
            // Beam from the emitter to the bottom tip of the crystal.
            box(glow, root, 7.9f, EMITTER_Y, 7.9f, 8.1f, y1, 8.1f, GOLD_HOT, a);
            // Bright ring on the emitter, pulsing with charge.
            ring(glow, root, 8f, 4.17f, 8f, 1.3f, 0.12f, GOLD,
                    (int) (80 + 100 * pulse * charge));
        }

        // Counter-rotating purple squares and a tilted dashed ring around
        // the crystal.
        if (!reduced && charge > 0.005f) {
            int a = (int) (25 + 60 * charge);
            for (int i = 0; i < 2; i++) {
                pose.pushPose();
                pose.translate(px(8), px(8 + i * 1.2f), px(8));
                // The second square sits 1.2 px higher, starts 45 degrees ahead and turns the
                // other way.
                pose.mulPose(Axis.YP.rotationDegrees(time * (i == 0 ? 0.6f : -0.45f) + i * 45));
                square(glow, pose.last(), px(4.6f), px(0.12f), PURPLE, a);
                pose.popPose();
            }
            // Slowly rotating dashed ring around the crystal.
            pose.pushPose();
            pose.translate(px(8), px(CRYSTAL_Y), px(8));
            pose.mulPose(Axis.YP.rotationDegrees(-time * 1.4f));
            // Vertices are tilted first, then spun, so the tilted ring itself turns about the
            // vertical axis.
            pose.mulPose(Axis.XP.rotationDegrees(18f)); // tilt
            dashedRing(glow, pose.last(), half + 1.6f, 0.08f, GOLD, (int) (35 + 80 * charge));
            pose.popPose();
        }

        // Occasional dust particles rising from the base while charging.
        if (charging && !reduced && battery.getLevel().random.nextInt(4) == 0) {
            BlockPos pos = battery.getBlockPos();
            // Particles spread at most 0.225 blocks from the block centre.
            double x = pos.getX() + 0.5 + (battery.getLevel().random.nextDouble() - 0.5) * 0.45;
            double z = pos.getZ() + 0.5 + (battery.getLevel().random.nextDouble() - 0.5) * 0.45;
            battery.getLevel().addParticle(new DustParticleOptions(
                    new Vector3f(1.0f, 0.82f, 0.3f), 0.4f), x, pos.getY() + 0.3, z, 0, 0.02, 0);
        }
    }

    /**
     * There are 16 px per block, so px(8) is the block centre, 0.5.
     */
    private static float px(float v) {
        return v / 16f;
    }

    // --- specialized primitives ------------------------------------------

    /** Octahedron shell with half extents {@code hx}/{@code hy}; faces are
     * triangles drawn as quads with a repeated last vertex. Edges are drawn
     * as beams when {@code edgeA} is above zero. */
    private static void octahedron(VertexConsumer vc, PoseStack.Pose p, float hx, float hy, int faceRgb, int faceA, int edgeRgb, int edgeA) {
        Vector3f[] v = new Vector3f[6];
        for (int i = 0; i < 6; i++) {
            v[i] = new Vector3f(OCTA[i][0] * hx, OCTA[i][1] * hy, OCTA[i][2] * hx);
        }
        for (int[] f : OCTA_FACES) {
            // Repeating the third vertex collapses the four-vertex quad into the face's triangle.
            quad(vc, p, new Vector3f[]{v[f[0]], v[f[1]], v[f[2]], v[f[2]]}, faceRgb, faceA);
        }
        if (edgeA > 0) {
            for (int[] e : OCTA_EDGES) {
                // The 0.003 term keeps edges visible on the smallest crystal.
                beam(vc, p, v[e[0]], v[e[1]], hx * 0.03f + 0.003f, edgeRgb, edgeA);
            }
        }
    }

    /** Thick beams along the octahedron's edges, used as a halo. */
    private static void haloEdges(VertexConsumer vc, PoseStack.Pose p, float hx, float hy, int rgb, int a) {
        Vector3f[] v = new Vector3f[6];
        for (int i = 0; i < 6; i++) {
            v[i] = new Vector3f(OCTA[i][0] * hx, OCTA[i][1] * hy, OCTA[i][2] * hx);
        }
        for (int[] e : OCTA_EDGES) {
            beam(vc, p, v[e[0]], v[e[1]], hx * 0.09f + 0.006f, rgb, a);
        }
    }

    /** Faint solid truncated cone with vertical alpha gradient. */
    private static void projectionCone(VertexConsumer vc, PoseStack.Pose p, float y0, float r0, float y1, float r1, int rgb, int a) {
        final int n = 8;
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        int a0 = Mth.clamp(a, 0, 255);
        for (int i = 0; i < n; i++) {
            // 6.2831855 is 2π as a float, so the cone has n = 8 even sectors.
            float t0 = 6.2831855f * i / n;
            float t1 = 6.2831855f * (i + 1) / n;
            // ring at y0/r0 with alpha a0, ring at y1/r1 with alpha 0
            float[][] q = {
                    {px(8 + r0 * Mth.cos(t0)), px(y0), px(8 + r0 * Mth.sin(t0)), a0},
                    {px(8 + r1 * Mth.cos(t0)), px(y1), px(8 + r1 * Mth.sin(t0)), 0},
                    {px(8 + r1 * Mth.cos(t1)), px(y1), px(8 + r1 * Mth.sin(t1)), 0},
                    {px(8 + r0 * Mth.cos(t1)), px(y0), px(8 + r0 * Mth.sin(t1)), a0}
            };
            for (int k = 0; k < 4; k++) {
                // Alpha a0 at the bottom ring and 0 at the top give the upward fade.
                vc.addVertex(p, q[k][0], q[k][1], q[k][2]).setColor(r, g, b, (int) q[k][3]);
            }
            // The reverse winding makes the cone visible from inside and outside.
            for (int k = 3; k >= 0; k--) {
                vc.addVertex(p, q[k][0], q[k][1], q[k][2]).setColor(r, g, b, (int) q[k][3]);
            }
        }
    }

    /** Horizontal diamond outline (4 beams) at height y. */
    private static void diamond(VertexConsumer vc, PoseStack.Pose p, float y, float s, float t, int rgb, int a) {
        Vector3f[] v = {
                new Vector3f(s, y, 0), new Vector3f(0, y, s),
                new Vector3f(-s, y, 0), new Vector3f(0, y, -s)};
        for (int i = 0; i < 4; i++) {
            beam(vc, p, v[i], v[(i + 1) % 4], t, rgb, a);
        }
    }

    /** Dashed ring on the XZ plane: every other segment of the circle is drawn. */
    private static void dashedRing(VertexConsumer vc, PoseStack.Pose p, float radius, float width, int rgb, int a) {
        final int n = 40;
        // Stepping by 2 draws 20 of the 40 segments as dashes.
        for (int i = 0; i < n; i += 2) {
            float a0 = 6.2831855f * i / n;
            float a1 = 6.2831855f * (i + 1) / n;
            beam(vc, p,
                    new Vector3f(px(radius * Mth.cos(a0)), 0, px(radius * Mth.sin(a0))),
                    new Vector3f(px(radius * Mth.cos(a1)), 0, px(radius * Mth.sin(a1))),
                    px(width), rgb, a);
        }
    }

    /** Square outline in the XZ plane, made of four thin slabs. */
    private static void square(VertexConsumer vc, PoseStack.Pose p, float s, float t, int rgb, int a) {
        float h = s / 2;
        boxB(vc, p, -h, -t / 2, -h, h, t / 2, -h + t, rgb, a);
        boxB(vc, p, -h, -t / 2, h - t, h, t / 2, h, rgb, a);
        // The west and east slabs are shortened by t at each end so corners are not drawn twice at
        // double brightness.
        boxB(vc, p, -h, -t / 2, -h + t, -h + t, t / 2, h - t, rgb, a);
        boxB(vc, p, h - t, -t / 2, -h + t, h, t / 2, h - t, rgb, a);
    }

    /** Flat ring on the XZ plane at height cy, built from beam segments. */
    private static void ring(VertexConsumer vc, PoseStack.Pose p, float cx, float cy, float cz, float radius, float width, int rgb, int a) {
        final int n = 32;
        for (int i = 0; i < n; i++) {
            float a0 = 6.2831855f * i / n;
            float a1 = 6.2831855f * (i + 1) / n;
            Vector3f p0 = new Vector3f(px(cx + radius * Mth.cos(a0)), px(cy), px(cz + radius * Mth.sin(a0)));
            Vector3f p1 = new Vector3f(px(cx + radius * Mth.cos(a1)), px(cy), px(cz + radius * Mth.sin(a1)));
            beam(vc, p, p0, p1, px(width), rgb, a);
        }
    }

    /** Box given in pixel coordinates. */
    private static void box(VertexConsumer vc, PoseStack.Pose p, float x0, float y0, float z0, float x1, float y1, float z1, int rgb, int a) {
        boxB(vc, p, px(x0), px(y0), px(z0), px(x1), px(y1), px(z1), rgb, a);
    }

    /** Box given in block units, built from six double-sided quads. */
    private static void boxB(VertexConsumer vc, PoseStack.Pose p, float x0, float y0, float z0, float x1, float y1, float z1, int rgb, int a) {
        Vector3f[][] faces = {
                {new Vector3f(x0, y1, z0), new Vector3f(x0, y1, z1), new Vector3f(x1, y1, z1), new Vector3f(x1, y1, z0)}, // top
                {new Vector3f(x0, y0, z1), new Vector3f(x0, y0, z0), new Vector3f(x1, y0, z0), new Vector3f(x1, y0, z1)}, // bottom
                {new Vector3f(x1, y1, z0), new Vector3f(x1, y0, z0), new Vector3f(x0, y0, z0), new Vector3f(x0, y1, z0)}, // north
                {new Vector3f(x0, y1, z1), new Vector3f(x0, y0, z1), new Vector3f(x1, y0, z1), new Vector3f(x1, y1, z1)}, // south
                {new Vector3f(x0, y1, z0), new Vector3f(x0, y0, z0), new Vector3f(x0, y0, z1), new Vector3f(x0, y1, z1)}, // west
                {new Vector3f(x1, y1, z1), new Vector3f(x1, y0, z1), new Vector3f(x1, y0, z0), new Vector3f(x1, y1, z0)}, // east
        };
        for (Vector3f[] f : faces) {
            quad(vc, p, f, rgb, a);
        }
    }

    /** Beam between two points, drawn as two crossed quads. */
    private static void beam(VertexConsumer vc, PoseStack.Pose p, Vector3f a, Vector3f b, float width, int rgb, int alpha) {
        Vector3f dir = new Vector3f(b).sub(a);
        // A zero-length beam has no direction to normalize, so it is skipped.
        if (dir.lengthSquared() < 1.0e-10f) {
            return;
        }
        dir.normalize();
        // The helper axis must not be parallel to dir, or the cross product would vanish.
        Vector3f helper = Math.abs(dir.y) < 0.9f ? new Vector3f(0, 1, 0) : new Vector3f(1, 0, 0);
        Vector3f u = new Vector3f(dir).cross(helper).normalize().mul(width);
        // w is perpendicular to both dir and u, so the two quads cross at right angles.
        Vector3f w = new Vector3f(dir).cross(u).normalize().mul(width);
        for (Vector3f off : new Vector3f[]{u, w}) {
            quad(vc, p, new Vector3f[]{
                    new Vector3f(a).add(off), new Vector3f(b).add(off),
                    new Vector3f(b).sub(off), new Vector3f(a).sub(off)}, rgb, alpha);
        }
    }

    /** One quad, drawn front AND back so it is visible from any side. */
    private static void quad(VertexConsumer vc, PoseStack.Pose p, Vector3f[] q, int rgb, int alpha) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        int a = Mth.clamp(alpha, 0, 255);
        for (int i = 0; i < 4; i++) {
            vc.addVertex(p, q[i].x, q[i].y, q[i].z).setColor(r, g, b, a);
        }
        for (int i = 3; i >= 0; i--) {
            vc.addVertex(p, q[i].x, q[i].y, q[i].z).setColor(r, g, b, a);
        }
    }

    private static int lerp(int from, int to, float t) {
        int r = (int) Mth.lerp(t, (from >> 16) & 0xFF, (to >> 16) & 0xFF);
        int g = (int) Mth.lerp(t, (from >> 8) & 0xFF, (to >> 8) & 0xFF);
        int b = (int) Mth.lerp(t, from & 0xFF, to & 0xFF);
        return (r << 16) | (g << 8) | b;
    }
}
