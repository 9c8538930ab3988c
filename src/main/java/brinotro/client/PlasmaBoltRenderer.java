/*
 * Renders the gauntlet bolt in a local frame whose +z points along its velocity, drawing trail
 * ribbons, turbulent head shells and random arcs into the glow buffer. For the first LAUNCH ticks
 * the whole drawing is shifted toward the owner's palm by an offset that shrinks smoothly to zero.
 * The head size also shrinks as the camera gets close. Arc shapes come from one RandomSource that
 * is reseeded per bolt and per two-tick window, so the same window gives the same arcs on every
 * frame.
 */
package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import brinotro.gauntlet.PlasmaBoltEntity;

/**
 * Gauntlet plasma bolt: a rolling comet trail, a turbulent glowing head and
 * flickering lightning arcs. During the first ticks the bolt is drawn pulled
 * back onto the owner's palm and eases out onto its real position.
 */
public class PlasmaBoltRenderer extends EntityRenderer<PlasmaBoltEntity> {

    /**
     * Returned only as the entity texture; the actual geometry is drawn into the glow buffer.
     */
    private static final ResourceLocation WHITE =
        ResourceLocation.fromNamespaceAndPath("brinotro", "textures/misc/white.png");

    /**
     * Length of the palm-to-bolt ease, in ticks.
     */
    private static final float LAUNCH = 3f;
    /**
     * Shared by every bolt this renderer draws; it is reseeded right before each use, so arc
     * shapes do not depend on draw order.
     */
    private final RandomSource arcs = RandomSource.create();

    public PlasmaBoltRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    public boolean shouldRender(PlasmaBoltEntity b, Frustum f, double x, double y, double z) {
        // During the first 6 ticks culling is bypassed, because the drawn position can sit back at
        // the palm, outside the entity's own bounds.
        if (b.tickCount < 6) return true;
        return super.shouldRender(b, f, x, y, z);
    }

    @Override
    public void render(PlasmaBoltEntity bolt, float yaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffers, int light) {
        float size = bolt.getSize();
        float t = bolt.tickCount + partialTick;
        int rgb = bolt.getColor();
        int hot = GauntletAnim.mix(rgb, 0xFFFFFF, 0.4f);
        // Bolts larger than 0.31 use the big variant: six arcs instead of three, a longer trail
        // and less head stretch.
        boolean arc = size > 0.31f;

        Vec3 v = bolt.getDeltaMovement();
        double speed = v.length();
        // A near-zero velocity falls back to +z, so a zero vector is never normalized.
        Vec3 dir = speed > 1.0E-4 ? v.scale(1.0 / speed) : new Vec3(0, 0, 1);

        VertexConsumer glow = buffers.getBuffer(PoeRenderTypes.GLOW);
        pose.pushPose();
        pose.translate(0f, bolt.getBbHeight() / 2f, 0f);

        // Launch visual: starts at the owner's palm and eases onto the bolt's
        // real position over LAUNCH ticks.
        float muzzleDist = (float) (t * speed);
        net.minecraft.world.entity.Entity own = bolt.getOwner();
        // The palm is looked up only while t < LAUNCH and an owner exists. Otherwise it stays null
        // and no offset is applied.
        GauntletRenderer.Palm palm = (own != null && t < LAUNCH)
            ? GauntletRenderer.palm(own.getId()) : null;
        if (palm != null) {
            Vec3 pos = new Vec3(Mth.lerp(partialTick, bolt.xo, bolt.getX()),
                Mth.lerp(partialTick, bolt.yo, bolt.getY()) + bolt.getBbHeight() / 2f,
                Mth.lerp(partialTick, bolt.zo, bolt.getZ()));
            float u = t / LAUNCH;
            // This is 1 − smoothstep(u). At t=0 the offset is 1 (fully at the palm), at t=1.5 it
            // is 0.5, and at t=3 it is 0.
            float off = 1f - u * u * (3f - 2f * u);
            Vec3 local = palm.pos().subtract(pos).scale(off);
            pose.translate(local.x, local.y, local.z);
            // Caps the trail at the distance from the palm to the drawn head, so the trail never
            // reaches behind the hand.
            muzzleDist = (float) palm.pos().distanceTo(pos.add(local));
        }

        // Distance-based scale so it doesn't pop up/swell as the camera closes in.
        Vec3 boltPos = new Vec3(Mth.lerp(partialTick, bolt.xo, bolt.getX()),
            Mth.lerp(partialTick, bolt.yo, bolt.getY()) + bolt.getBbHeight() / 2f,
            Mth.lerp(partialTick, bolt.zo, bolt.getZ()));
        if (palm != null) {
            float u = t / LAUNCH;
            float off = 1f - u * u * (3f - 2f * u);
            // Repeats the same palm offset so the camera distance is measured from where the head
            // is actually drawn.
            boltPos = boltPos.add(palm.pos().subtract(boltPos).scale(off));
        }
        double dist = entityRenderDispatcher.camera.getPosition().distanceTo(boltPos);
        // Scale is distance/4, clamped. At 2 blocks the scale is 0.5, past 4 blocks it is 1, and
        // below 0.88 blocks it stays at 0.22.
        float distScale = net.minecraft.util.Mth.clamp((float) dist / 4f, 0.22f, 1f);
        size *= distScale;

        // Local +z → flight direction (shared orientation for core/trail/arcs).
        pose.mulPose(new Quaternionf().rotationTo(0, 0, 1, (float) dir.x, (float) dir.y, (float) dir.z));
        // The product of the two sines lies in [-1, 1], so flick stays between 0.70 and 1.00.
        float flick = 0.85f + 0.15f * Mth.sin(t * 3.7f) * Mth.sin(t * 1.9f + 1.3f);

        // Comet trail: three rolled pairs of ribbons, an outer coloured one
        // and a shorter inner hot one, capped by the distance travelled.
        float trailLen = Math.min(muzzleDist, (float) (0.60 + speed * (arc ? 0.90 : 0.75)));
        // Very short trails are skipped, e.g. on the first frame when muzzleDist is about 0.
        if (trailLen > 0.02f) {
            for (int i = 0; i < 3; i++) {
                pose.pushPose();
                // Three flat ribbon pairs set 60° apart cover every viewing angle, and they roll
                // 25° per tick.
                pose.mulPose(Axis.ZP.rotationDegrees(i * 60 + t * 25f));
                ribbon(glow, pose.last(), trailLen, size * 1.10f, rgb, 0.42f * flick);
                ribbon(glow, pose.last(), trailLen * 0.70f, size * 0.45f, hot, 0.65f * flick);
                pose.popPose();
            }
        }

        // Head: stretched along the flight direction, layered turbulent
        // shells around a small white core.
        pose.pushPose();
        // Stretch the head along the flight axis: 1.6× for small bolts and 1.15× for large ones.
        pose.scale(1f, 1f, arc ? 1.15f : 1.6f);
        SphereMesh.DEFAULT.renderTurbulent(glow, pose.last(), size * 2.30f * flick, rgb,
            (int) (28 * flick), 0.05f, t * 9.0f, 0.22f);
        SphereMesh.DEFAULT.renderTurbulent(glow, pose.last(), size * 1.05f, rgb, 120,
            0.15f, t * 14.0f, 0.20f);
        SphereMesh.DEFAULT.renderTurbulent(glow, pose.last(), size * 0.60f, hot, 120,
            0.10f, t * 18.0f + 40f, 0.14f);
        // A small, nearly opaque white core sits inside the shells.
        SphereMesh.DEFAULT.render(glow, pose.last(), size * 0.22f, 0xFFFFFF, 220, 0.05f);
        pose.popPose();

        // Lightning arcs, reseeded every two ticks so they flicker.
        arcs.setSeed(bolt.getId() * 7919L + (bolt.tickCount / 2) * 104729L);
        // The seed above mixes the bolt id with tickCount/2, so ticks 4 and 5 share one arc
        // pattern and different bolts get different ones.
        int zaps = arc ? 6 : 3;
        for (int i = 0; i < zaps; i++) {
            // The z range is [-1, 0.6), so arcs lean toward the tail.
            Vector3f out = new Vector3f(arcs.nextFloat() * 2f - 1f, arcs.nextFloat() * 2f - 1f,
                arcs.nextFloat() * 1.6f - 1f).normalize();
            // Arc length varies from 0.6× to 1.2× of the base length.
            float zlen = size * (arc ? 2.6f : 2.0f) * (0.6f + 0.6f * arcs.nextFloat());
            arc(glow, pose.last(), out, zlen, size * 0.060f,
                GauntletAnim.mix(rgb, 0xFFFFFF, 0.7f), 0.80f, arcs);
        }

        // Matches the pushPose before the palm offset and orientation.
        pose.popPose();
        super.render(bolt, yaw, partialTick, pose, buffers, light);
    }

    /** Flat ribbon trailing along -z, narrowing and fading out at the tail. */
    private static void ribbon(VertexConsumer vc, PoseStack.Pose pose, float len, float width,
                               int rgb, float peak) {
        // The head edge is full width at the peak alpha. The tail narrows to 15% width and alpha
        // 0.
        HoloDraw.vertex(vc, pose, -width, 0f, 0f, rgb, peak);
        HoloDraw.vertex(vc, pose, width, 0f, 0f, rgb, peak);
        HoloDraw.vertex(vc, pose, width * 0.15f, 0f, -len, rgb, 0f);
        HoloDraw.vertex(vc, pose, -width * 0.15f, 0f, -len, rgb, 0f);
    }

    /** 4-segment jagged lightning chain out from the origin, tapering in width. */
    private static void arc(VertexConsumer vc, PoseStack.Pose pose, Vector3f out, float len,
                            float w, int rgb, float peak, RandomSource r) {
        int segs = 4;
        // The chain starts at 25% of len and its points step through 0.5, 0.75, 1.0 and 1.25 ×
        // len.
        Vector3f a = new Vector3f(out).mul(len * 0.25f);
        for (int s = 0; s < segs; s++) {
            Vector3f b = new Vector3f(out).mul(len * (0.25f + 0.25f * (s + 1)));
            // Each point is jittered by up to ±17.5% of len per axis. Each segment uses three
            // random draws, so changing the draw order changes every seeded pattern.
            b.add((r.nextFloat() - 0.5f) * len * 0.35f, (r.nextFloat() - 0.5f) * len * 0.35f,
                (r.nextFloat() - 0.5f) * len * 0.35f);
            // With peak 0.8 the segments fade 0.8, 0.6, 0.4, 0.2, and widths taper to 1, 0.82,
            // 0.64 and 0.46 × w.
            float f = peak * (1f - s / (float) segs);
            segment(vc, pose, a, b, w * (1f - s * 0.18f), rgb, f);
            a = b;
        }
    }

    /** Two crossed quads between two points, slightly fading toward the far end. */
    private static void segment(VertexConsumer vc, PoseStack.Pose pose, Vector3f a, Vector3f b,
                                float w, int rgb, float peak) {
        Vector3f d = new Vector3f(b).sub(a);
        // Coincident points have no direction, so that segment is skipped.
        if (d.lengthSquared() < 1.0E-10f) return;
        d.normalize();
        // The helper axis switches to x when d is nearly vertical, so the cross product never
        // collapses to zero.
        Vector3f side = new Vector3f(d).cross(Math.abs(d.y) < 0.9f ? new Vector3f(0, 1, 0)
            : new Vector3f(1, 0, 0)).normalize().mul(w);
        Vector3f side2 = new Vector3f(d).cross(side).normalize().mul(w);
        for (Vector3f s : new Vector3f[]{side, side2}) {
            HoloDraw.vertex(vc, pose, a.x - s.x, a.y - s.y, a.z - s.z, rgb, peak);
            HoloDraw.vertex(vc, pose, a.x + s.x, a.y + s.y, a.z + s.z, rgb, peak);
            HoloDraw.vertex(vc, pose, b.x + s.x, b.y + s.y, b.z + s.z, rgb, peak * 0.8f);
            HoloDraw.vertex(vc, pose, b.x - s.x, b.y - s.y, b.z - s.z, rgb, peak * 0.8f);
        }
    }

    @Override
    public ResourceLocation getTextureLocation(PlasmaBoltEntity e) { return WHITE; }
}
