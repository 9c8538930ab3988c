package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

import brinotro.accelerator.AcceleratorBlockEntity;
import brinotro.config.PoeClientConfig;
import brinotro.machine.AbstractMachineBlock;
import brinotro.machine.TierColors;

/**
 * Renders the temporal accelerator: three solid rings with glowing lights,
 * each spinning on its own tilted axis, a pulsing centre core with crossed
 * coils, an emitter shaft, two dashed displacement arcs and the tier's Roman
 * numeral.
 * Spin is an <em>accumulated phase</em> whose rate eases toward the tier's
 * target, so a tier change smoothly changes the spin rate instead of
 * snapping the rings to a new angle.
 *
 * Geometry is drawn in a 16-unit block space and scaled down by {@link #px}.
 */
public class TemporalAcceleratorRenderer implements BlockEntityRenderer<AcceleratorBlockEntity> {
    private static final ResourceLocation WHITE =
            ResourceLocation.fromNamespaceAndPath("brinotro", "textures/misc/white.png");
    private static final int METAL = 0x34313F;
    private static final int METAL_EDGE = 0x4A4658;
    private static final int PURPLE = 0xA850FF;
    private static final int GOLD = 0xF6C84A;
    private static final int GOLD_HOT = 0xFFF1B0;
    private static final float CENTER_Y = 8.4f;  // height of the ring and core centre
    private static final float EMITTER_Y = 4.12f; // bottom of the emitter shaft
    // {radius, tube thickness, spin rate}
    private static final float[][] RINGS = {
            {4.900f, 0.42f, 2.2f},
            {4.000f, 0.38f, -2.9f},
            {3.100f, 0.34f, 3.7f}};

    /** accumulated spin phase + the rate it chases — per accelerator */
    private static final class Spin { float phase, speed, lastTime = -1f; }

    /**
     * Keyed weakly on the block entity, so a removed accelerator's spin state can be collected
     * without explicit cleanup.
     */
    private static final Map<Object, Spin> SPINS = new WeakHashMap<>();

    public TemporalAcceleratorRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void render(AcceleratorBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        if (be.getLevel() == null) return;
        boolean active = be.getBlockState().getValue(AbstractMachineBlock.ACTIVE);
        // Game time is wrapped every 72000 ticks so that the float keeps sub-tick precision for
        // partialTick. At the wrap t drops back, and the dt rule below treats that frame as zero
        // elapsed time.
        float t = (be.getLevel().getGameTime() % 72000L) + partialTick;
        int tier = be.getClientTier();

        // chase-the-target spin: lerp the RATE so tier changes glide (the
        // accumulated phase never jumps, so the rings never snap to a new angle)
        Spin s = SPINS.computeIfAbsent(be, b -> new Spin());
        // dt is forced to 0 on the first frame, when time runs backwards (wrap or world change),
        // and after a gap of more than 20 ticks. This stops the phase from leaping after a pause
        // or after time off-screen.
        float dt = (s.lastTime < 0f || t < s.lastTime || t - s.lastTime > 20f)
                ? 0f : t - s.lastTime;
        s.lastTime = t;
        float target = active ? speedFactor(tier) : 0f;
        // Exponential easing keeps the approach independent of frame rate. Each tick closes about
        // 7.7% of the gap (1 - e^-0.08), with a time constant of 12.5 ticks.
        s.speed += (target - s.speed) * (1f - (float) Math.exp(-0.08f * dt));
        // Wrapping keeps the phase small enough for float precision over long sessions.
        s.phase = (s.phase + s.speed * dt) % 36000f;

        boolean fx = !PoeClientConfig.REDUCED_EFFECTS.get();
        var facing = be.getBlockState().getValue(AbstractMachineBlock.FACING);
        pose.pushPose();
        pose.translate(0.5, 0.0, 0.5); // rotate about the block centre to match the facing
        // Rotate by 180 minus the facing's Y rotation so the model's front follows FACING.
        pose.mulPose(Axis.YP.rotationDegrees(180 - facing.toYRot()));
        pose.translate(-0.5, 0.0, -0.5);
        // Power is the current speed as a fraction of the tier target, clamped to 0..1. At tier 3
        // (target 2.1), a speed of 1.05 gives 0.5. When the machine goes inactive, power fades
        // with the decaying speed rather than cutting off. The 0.01 floor guards the division.
        draw(pose, buffers, light, t, s.phase, Mth.clamp(s.speed / Math.max(0.01f, speedFactor(tier)), 0f, 1f), tier, fx);
        pose.popPose();

        // The roll happens once per rendered frame, so particle density grows with frame rate.
        if (active && fx && be.getLevel().random.nextInt(6) == 0) {
            var bp = be.getBlockPos();
            var rnd = be.getLevel().random;
            be.getLevel().addParticle(
                    new DustParticleOptions(
                            new Vector3f(1.0f, 0.82f, 0.35f), 0.35f),
                    bp.getX() + 0.5 + (rnd.nextDouble() - 0.5) * 0.5,
                    bp.getY() + 0.3 + rnd.nextDouble() * 0.4,
                    bp.getZ() + 0.5 + (rnd.nextDouble() - 0.5) * 0.5,
                    0, 0.012, 0);
        }
    }

    /** Spin rate per tier: 0.5 below tier 1, then 1.0 plus 0.55 per tier above 1. */
    private static float speedFactor(int tier) {
        // Tier 3 gives 2.1 and tier 5 gives 3.2.
        return tier <= 0 ? 0.5f : 1.0f + 0.55f * (tier - 1);
    }

    /** Draws the device without a block entity, centred on the pose origin,
     *  at the tier-3 spin rate and at full or zero power. */
    static void draw(PoseStack pose, MultiBufferSource buffers, int light, float t, boolean active, boolean fx) {
        pose.pushPose();
        // Cancels the +8px centring inside the inner draw, so the device sits on the pose origin.
        pose.translate(-0.5, 0.0, -0.5);
        // The phase is plain t times the tier-3 rate, with no easing. Power is either 1 or 0.
        draw(pose, buffers, light, t, t * speedFactor(3), active ? 1f : 0f, 3, fx);
        pose.popPose();
    }

    static void draw(PoseStack pose, MultiBufferSource buffers, int light,
                     float t, float spin, float power, int tier, boolean fx) {
        // The rings are drawn in two passes so that all solid vertices are emitted before the glow
        // buffer is requested.
        VertexConsumer solid = buffers.getBuffer(RenderType.entitySolid(WHITE));
        // one pulse shared by the core and its containment cube
        float pulse = 0.5f + 0.5f * Mth.sin(t * 0.15f);
        // per ring: {tilt°, yaw rate relative to the phase}
        float[][] marks = {{18f, 0f}, {90f, 0.7f}, {64f, -0.5f}};
        for (int i = 0; i < RINGS.length; i++) {
            // each band spins on its own tilted axis
            pose.pushPose();
            pose.translate(px(8), px(CENTER_Y), px(8));
            // Order matters: first precess about Y, then tilt, then spin about the ring's own
            // axis. The rate is divided by 2.2, so the outer ring spins at exactly the phase and
            // the inner rings at about -1.32x and 1.68x.
            pose.mulPose(Axis.YP.rotationDegrees(spin * marks[i][1] + i * 60f));
            pose.mulPose(Axis.XP.rotationDegrees(marks[i][0]));
            pose.mulPose(Axis.YP.rotationDegrees(spin * RINGS[i][2] / 2.2f));
            ringSolid(solid, pose.last(), px(RINGS[i][0]), px(RINGS[i][1]), light);
            pose.popPose();
        }

        VertexConsumer glow = buffers.getBuffer(PoeRenderTypes.GLOW);
        for (int i = 0; i < RINGS.length; i++) {
            // lights set into each ring, brighter with power
            pose.pushPose();
            pose.translate(px(8), px(CENTER_Y), px(8));
            // These three rotations must stay identical to the solid pass, or the lights drift off
            // their band.
            pose.mulPose(Axis.YP.rotationDegrees(spin * marks[i][1] + i * 60f));
            pose.mulPose(Axis.XP.rotationDegrees(marks[i][0])); // same tilt as the band
            pose.mulPose(Axis.YP.rotationDegrees(spin * RINGS[i][2] / 2.2f));
            ringLights(glow, pose.last(), px(RINGS[i][0]), px(RINGS[i][1]), PURPLE,
                    (int) (40 + 170 * power));
            pose.popPose();
        }

        // centre device: crossed coils + core cube + containment aura
        pose.pushPose();
        pose.translate(px(8), px(CENTER_Y), px(8));
        // The core turns with raw time, not the phase, so it keeps rotating while the rings are
        // stopped.
        pose.mulPose(Axis.YP.rotationDegrees(t * 1.5f));
        float coreR = px(1.1f + 0.35f * pulse * power);
        // three crossed coils along the axes
        int coil = (int) (40 + 180 * power);
        beam(glow, pose.last(), new Vector3f(0, -coreR * 1.6f, 0), new Vector3f(0, coreR * 1.6f, 0), px(0.18f), GOLD_HOT, coil);
        beam(glow, pose.last(), new Vector3f(-coreR, 0, 0), new Vector3f(coreR, 0, 0), px(0.18f), GOLD_HOT, coil);
        beam(glow, pose.last(), new Vector3f(0, 0, -coreR), new Vector3f(0, 0, coreR), px(0.18f), GOLD_HOT, coil);
        float cube = px(0.55f + 0.15f * pulse);
        cube(glow, pose.last(), cube, GOLD, (int) (30 + 130 * power));
        // The outer cube is 2.2 times the size of the inner one and much fainter.
        cube(glow, pose.last(), cube * 2.2f, GOLD, (int) (10 + 45 * power)); // containment aura
        pose.popPose();

        // Below 2% power the shaft is hidden, so a nearly stopped machine shows no emitter.
        if (power > 0.02f) {
            // emitter shaft rising into the core: gold outer beam, pale-gold inner beam
            beam(glow, pose.last(), new Vector3f(px(8), px(EMITTER_Y), px(8)), new Vector3f(px(8), px(7.2f), px(8)),
                    px(0.20f), GOLD, (int) (60 + 110 * power));
            beam(glow, pose.last(), new Vector3f(px(8), px(EMITTER_Y), px(8)), new Vector3f(px(8), px(7.2f), px(8)),
                    px(0.07f), GOLD_HOT, (int) (90 + 120 * power));
        }
        if (fx && power > 0.02f) {
            // displacement arcs: two dashed ellipses on tilted planes, counter-spinning
            for (int i = 0; i < 2; i++) {
                pose.pushPose();
                pose.translate(px(8), px(CENTER_Y), px(8));
                pose.mulPose(Axis.YP.rotationDegrees(spin * (i == 0 ? 1.6f : -1.1f)));
                pose.mulPose(Axis.ZP.rotationDegrees(i == 0 ? 14f : -22f));
                dashedEllipse(glow, pose.last(), px(i == 0 ? 5.5f : 5.2f), px(i == 0 ? 5.5f : 4.6f), px(0.09f),
                        i == 0 ? GOLD : PURPLE, (int) (40 + 110 * power));
                pose.popPose();
            }
        }

        // tier numeral; its brightness never drops below the 0.25 power level
        if (tier >= 1 && tier <= 5) {
            romanNumeral(glow, pose.last(), tier, TierColors.rgb(tier),
                    (int) (90 + 160 * Math.max(power, 0.25f)));
        }
    }

    /** 5-row voxel-font Roman numeral strings, I–V. */
    private static final String[][] ROMAN = {
            {"X", "X", "X", "X", "X"},
            {"X.X", "X.X", "X.X", "X.X", "X.X"},
            {"X.X.X", "X.X.X", "X.X.X", "X.X.X", "X.X.X"},
            {"X.X...X", "X.X...X", "X..X.X.", "X..X.X.", "X...X.."},
            {"X...X", "X...X", ".X.X.", ".X.X.", "..X.."},
    };

    /** The tier numeral as flat cells, centred horizontally near the top of the block;
     *  columns are laid out right to left. */
    private static void romanNumeral(VertexConsumer vc, PoseStack.Pose p, int tier, int rgb, int a) {
        String[] rows = ROMAN[tier - 1];
        float c = 0.19f; // cell size
        float width = rows[0].length() * c;
        // The grid is centred vertically on y = 14.1. With c = 0.19, rows span 14.575 down to
        // 13.625.
        float x0 = 8f - width / 2f, y0 = 14.1f + 2.5f * c;
        for (int row = 0; row < 5; row++) for (int col = 0; col < rows[row].length(); col++) {
            if (rows[row].charAt(col) != 'X') continue;
            // Columns are mirrored: col 0 is drawn rightmost. Rows are drawn downward from y0.
            float x = x0 + width - (col + 1) * c, y = y0 - (row + 1) * c;
            // Placed at z = 0.1px. Only one winding is emitted, so the numeral is visible from one
            // side only.
            flat(vc, p, px(x), px(y), px(x + c), px(y + c), px(0.1f), rgb, a);
        }
    }

    /** Single-sided quad at depth z. */
    private static void flat(VertexConsumer vc, PoseStack.Pose p, float x0, float y0, float x1, float y1, float z, int rgb, int a) {
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        vc.addVertex(p, x1, y1, z).setColor(r, g, b, a);
        vc.addVertex(p, x1, y0, z).setColor(r, g, b, a);
        vc.addVertex(p, x0, y0, z).setColor(r, g, b, a);
        vc.addVertex(p, x0, y1, z).setColor(r, g, b, a);
    }

    /** Two-tone solid band on the XZ plane. */
    private static void ringSolid(VertexConsumer vc, PoseStack.Pose pose, float r, float tube, int light) {
        // 24 segments, alternating the two metal colours.
        int seg = 24;
        for (int i = 0; i < seg; i++) {
            float a0 = Mth.TWO_PI * i / seg, a1 = Mth.TWO_PI * (i + 1) / seg;
            Vector3f p0 = new Vector3f(r * Mth.cos(a0), 0, r * Mth.sin(a0));
            Vector3f p1 = new Vector3f(r * Mth.cos(a1), 0, r * Mth.sin(a1));
            prism(vc, pose, p0, p1, tube, (i % 2 == 0) ? METAL : METAL_EDGE, light);
        }
    }

    /** Glowing dashes along a ring, one on every other segment. */
    private static void ringLights(VertexConsumer vc, PoseStack.Pose pose, float r, float tube, int rgb, int a) {
        int seg = 24;
        for (int i = 0; i < seg; i += 2) {
            // Only even segments get a dash, covering their middle half (0.25 to 0.75), which
            // gives 12 dashes per ring.
            float a0 = Mth.TWO_PI * (i + 0.25f) / seg, a1 = Mth.TWO_PI * (i + 0.75f) / seg;
            Vector3f p0 = new Vector3f(r * Mth.cos(a0), 0, r * Mth.sin(a0));
            Vector3f p1 = new Vector3f(r * Mth.cos(a1), 0, r * Mth.sin(a1));
            // Slightly thicker than the band so the lights stand out from its surface.
            beam(vc, pose, p0, p1, tube * 1.12f, rgb, a);
        }
    }

    /** Dashed ellipse on the XZ plane, drawn with beams. */
    private static void dashedEllipse(VertexConsumer vc, PoseStack.Pose pose,
                                      float rx, float rz, float tube, int rgb, int a) {
        // 44 segments with every other one drawn give 22 dashes, each equal in length to its gap.
        int seg = 44;
        for (int i = 0; i < seg; i += 2) {
            float a0 = Mth.TWO_PI * i / seg, a1 = Mth.TWO_PI * (i + 1) / seg;
            Vector3f p0 = new Vector3f(rx * Mth.cos(a0), 0, rz * Mth.sin(a0));
            Vector3f p1 = new Vector3f(rx * Mth.cos(a1), 0, rz * Mth.sin(a1));
            beam(vc, pose, p0, p1, tube, rgb, a);
        }
    }

    /** Solid square prism from a to b with lit face normals. */
    private static void prism(VertexConsumer vc, PoseStack.Pose pose,
                              Vector3f a, Vector3f b, float w, int rgb, int light) {
        Vector3f dir = new Vector3f(b).sub(a).normalize();
        // The helper axis must not be near-parallel to dir, or the cross product collapses. Ring
        // segments lie in XZ and therefore use Y.
        Vector3f side = Math.abs(dir.y) > 0.9f
                ? new Vector3f(1, 0, 0) : new Vector3f(0, 1, 0);
        Vector3f u = new Vector3f(dir).cross(side).normalize().mul(w);
        Vector3f vv = new Vector3f(dir).cross(u).normalize().mul(w);
        // extend both ends a little so neighbouring segments overlap and ring gaps close
        float cap = w * 0.35f;
        Vector3f a2 = new Vector3f(a).sub(new Vector3f(dir).mul(cap));
        Vector3f b2 = new Vector3f(b).add(new Vector3f(dir).mul(cap));
        Vector3f[] c = {
                new Vector3f(a2).sub(u).sub(vv), new Vector3f(a2).add(u).sub(vv),
                new Vector3f(a2).add(u).add(vv), new Vector3f(a2).sub(u).add(vv),
                new Vector3f(b2).sub(u).sub(vv), new Vector3f(b2).add(u).sub(vv),
                new Vector3f(b2).add(u).add(vv), new Vector3f(b2).sub(u).add(vv)};
        // Each face lists its corners in a consistent winding. The first two faces are the end
        // caps.
        int[][] faces = {{0, 3, 2, 1}, {4, 5, 6, 7}, {0, 1, 5, 4},
                {1, 2, 6, 5}, {2, 3, 7, 6}, {3, 0, 4, 7}};
        // each face's normal points from the prism centre to the face centre
        Vector3f center = new Vector3f(a2).add(b2).mul(0.5f);
        for (int[] f : faces) {
            // The normal points from the prism centre to the face centre. This is valid because
            // the box is convex and symmetric about its centre.
            Vector3f n = new Vector3f(c[f[0]]).add(c[f[1]]).add(c[f[2]]).add(c[f[3]])
                    .div(4f).sub(center).normalize();
            for (int k : f) {
                vc.addVertex(pose, c[k].x, c[k].y, c[k].z)
                        .setColor(rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255, 255)
                        .setUv(0.5f, 0.5f)
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(light)
                        .setNormal(pose, n.x, n.y, n.z);
            }
        }
    }

    private static void cube(VertexConsumer vc, PoseStack.Pose pose, float h, int rgb, int a) {
        box(vc, pose, -h, -h, -h, h, h, h, rgb, a);
    }

    private static void box(VertexConsumer vc, PoseStack.Pose pose,
                            float x0, float y0, float z0, float x1, float y1, float z1, int rgb, int a) {
        Vector3f[][] faces = {
                {new Vector3f(x0, y1, z0), new Vector3f(x0, y1, z1), new Vector3f(x1, y1, z1), new Vector3f(x1, y1, z0)},
                {new Vector3f(x0, y0, z1), new Vector3f(x0, y0, z0), new Vector3f(x1, y0, z0), new Vector3f(x1, y0, z1)},
                {new Vector3f(x1, y1, z0), new Vector3f(x1, y0, z0), new Vector3f(x0, y0, z0), new Vector3f(x0, y1, z0)},
                {new Vector3f(x0, y1, z1), new Vector3f(x0, y0, z1), new Vector3f(x1, y0, z1), new Vector3f(x1, y1, z1)},
                {new Vector3f(x0, y1, z0), new Vector3f(x0, y0, z0), new Vector3f(x0, y0, z1), new Vector3f(x0, y1, z1)},
                {new Vector3f(x1, y1, z1), new Vector3f(x1, y0, z1), new Vector3f(x1, y0, z0), new Vector3f(x1, y1, z0)}};
        for (Vector3f[] f : faces) {
            quad(vc, pose, f, rgb, a);
        }
    }

    /** Beam from a to b as two crossed double-sided quads. */
    private static void beam(VertexConsumer vc, PoseStack.Pose pose,
                             Vector3f a, Vector3f b, float w, int rgb, int alpha) {
        Vector3f dir = new Vector3f(b).sub(a);
        // Also guards the normalize below against dividing by zero.
        if (dir.lengthSquared() < 1.0e-10f) return; // endpoints coincide — no axis
        dir.normalize();
        // arbitrary width axes — camera-independent so GUI/model renders match
        Vector3f ref = Math.abs(dir.y) < 0.9f
                ? new Vector3f(0, 1, 0) : new Vector3f(1, 0, 0);
        Vector3f u = new Vector3f(dir).cross(ref).normalize().mul(w);
        Vector3f v = new Vector3f(dir).cross(u).normalize().mul(w);
        for (Vector3f off : new Vector3f[]{u, v}) {
            quad(vc, pose, new Vector3f[]{
                    new Vector3f(a).add(off), new Vector3f(b).add(off),
                    new Vector3f(b).sub(off), new Vector3f(a).sub(off)}, rgb, alpha);
        }
    }

    /** Emits the quad in both winding orders so it shows from both sides. */
    private static void quad(VertexConsumer vc, PoseStack.Pose pose, Vector3f[] q, int rgb, int alpha) {
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        // Callers add offsets to scaled power, so the result is clamped into the byte range.
        int a = Mth.clamp(alpha, 0, 255);
        for (int i = 0; i < 4; i++) {
            vc.addVertex(pose, q[i].x, q[i].y, q[i].z).setColor(r, g, b, a);
        }
        // The reverse winding doubles the vertex count but makes each quad visible from both
        // sides.
        for (int i = 3; i >= 0; i--) {
            vc.addVertex(pose, q[i].x, q[i].y, q[i].z).setColor(r, g, b, a);
        }
    }

    /** 16-unit block space → block units. */
    private static float px(float unit) {
        return unit / 16f;
    }
}
