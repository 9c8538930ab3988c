/*
 * Draws a formed reactor structure each frame as a block-entity renderer. render reads the
 * controller's formed size, state-change timestamp, active flag and client heat, derives an eased
 * power factor and a heat-driven color, then moves the pose to the structure center to draw
 * skeleton segments and nodes, sagging lines, support beams and the plasma sphere. Static helpers
 * build vertices directly: beam and ribbon emit double-sided quads for the glow buffer, while
 * cylinder, torus, box and prism emit one-sided, full-bright quads wound by orientedQuad. Each
 * pushPose is popped in the same method, and random effects use generators reseeded from coarse
 * time steps so they hold still for a few ticks.
 */
package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Random;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3f;

import brinotro.config.PoeClientConfig;
import brinotro.config.PoeConfig;
import brinotro.machine.AbstractMachineBlock;
import brinotro.multiblock.Skeleton;
import brinotro.reactor.ReactorControllerBlock;
import brinotro.reactor.ReactorControllerBlockEntity;
import brinotro.reactor.ReactorSkeleton;
import brinotro.reactor.ReactorValidator;

/**
 * Renders the formed plasma reactor around the center of its structure: the skeleton, the sagging
 * discharge lines, the support beams and the plasma sphere, which grows and shrinks with the
 * startup/shutdown ramp and changes color with the heat.
 */
public class PlasmaReactorRenderer implements BlockEntityRenderer<ReactorControllerBlockEntity> {

    /**
     * Texture for the solid entity render type; orientedQuad samples it at UV (0.5, 0.5) and
     * supplies the vertex color.
     */
    private static final ResourceLocation WHITE =
            ResourceLocation.fromNamespaceAndPath("brinotro", "textures/misc/white.png");

    /**
     * Colors are packed 0xRRGGBB with no alpha; alpha is passed separately to each drawing helper.
     */
    private static final int CYAN = 0x3AD8FF;
    private static final int VIOLET = 0xA04CFF;
    /**
     * Metal and copper tones are used only by the solid-mesh helpers.
     */
    private static final int METAL_DARK = 0x3A3546;
    private static final int METAL = 0x5A5468;
    private static final int METAL_LIGHT = 0x9C95AE;
    private static final int COPPER = 0xB87333;
    /**
     * Packed light value handed to setLight in orientedQuad, so solid meshes render full-bright
     * whatever the world light.
     */
    private static final int LIGHT = 0xF000F0;

    /** Ticks for the shutdown wind-down (startup ramps over {@link PoeConfig#REACTOR_STARTUP_TICKS}). */
    private static final float SHUTDOWN_TICKS = 40f;

    /**
     * The context is ignored; the renderer keeps no per-instance state, so every value is
     * recomputed on each render call.
     */
    public PlasmaReactorRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(ReactorControllerBlockEntity reactor, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // A size of 0 means the structure is not formed; the early return happens before any push,
        // so the pose stack is left untouched.
        int size = reactor.getFormedSize();
        if (reactor.getLevel() == null || size == 0) {
            return;
        }
        // Wrapping game time modulo 720000 keeps the float small enough for the trig arguments
        // below to keep fractional precision; the wrap makes animations jump once per cycle.
        float time = (reactor.getLevel().getGameTime() % 720000L) + partialTick;
        // Startup ramps over REACTOR_STARTUP_TICKS from the activation timestamp; shutdown winds the
        // plasma down over SHUTDOWN_TICKS from the instant it stopped.
        float sinceStateChange = reactor.getLevel().getGameTime() - reactor.getStateChangedAt() + partialTick;
        // Active: progress rises from 0 to 1 over the configured startup ticks (if that were 100,
        // 50 ticks after activation gives 0.5). Inactive: it falls from 1 to 0 over 40 ticks (10
        // ticks after stopping gives 1 - 10/40 = 0.75). Both are clamped, so stale timestamps give
        // 0 or 1.
        float stateProgress = reactor.isActive()
                ? Mth.clamp(sinceStateChange / PoeConfig.REACTOR_STARTUP_TICKS.get(), 0f, 1f)
                : Mth.clamp(1f - sinceStateChange / SHUTDOWN_TICKS, 0f, 1f);
        // Quadratic ease-out of progress: 0 gives 0, 0.5 gives 1 - 0.25 = 0.75, 1 gives 1, so the
        // sphere grows fast, then settles.
        float power = 1f - (1f - stateProgress) * (1f - stateProgress);
        boolean reduced = PoeClientConfig.REDUCED_EFFECTS.get();
        // Radius at full power; the drawn sphere is this times power and jitter.
        float fullRadius = ReactorControllerBlock.sphereRadius(size);

        // Idle color drifts between cyan and violet with a period of about 2π / 0.015 ≈ 419 ticks.
        int color = lerpColor(CYAN, VIOLET, 0.5f + 0.5f * Mth.sin(time * 0.015f));
        // Heat becomes a fraction so it can be compared with the percent thresholds divided by
        // 100; for example a 90 percent danger setting becomes 0.9.
        float heat = reactor.getClientHeat() / 1000f;
        float alarmStart = PoeConfig.REACTOR_ALARM_PERCENT.get() / 100f;
        float dangerStart = PoeConfig.REACTOR_DANGER_PERCENT.get() / 100f;
        float overdrive = 0f;
        // In danger the color flickers between orange and red, faster as heat rises. Overdrive is
        // separate from the danger threshold: it is 0 up to heat 0.9 and reaches 1 at 1.0 (heat
        // 0.95 gives 0.5).
        if (heat >= dangerStart) {
            color = lerpColor(0xFF8A2E, 0xFF1A1A, 0.5f + 0.5f * Mth.sin(time * (0.3f + heat * 0.5f)));
            overdrive = Mth.clamp((heat - 0.9f) / 0.1f, 0f, 1f);
        } else if (heat >= alarmStart) {
            // Between the thresholds the base color blends toward orange; with alarm 0.6, danger
            // 0.8 and heat 0.7 the blend factor is 0.1 / 0.2 = 0.5. The 0.01 floor avoids dividing
            // by zero or a negative span when the thresholds are equal or inverted.
            color = lerpColor(color, 0xFF8A2E,
                    Mth.clamp((heat - alarmStart) / Math.max(0.01f, dangerStart - alarmStart), 0f, 1f));
        }
        // Hot accent color: 55 percent of the way from the current color to white.
        int hot = lerpColor(color, 0xFFFFFF, 0.55f);
        // At overdrive 1 the two sines sum to at most ±1.6, so the radius shakes by up to 1 ±
        // 0.128; below overdrive it stays exactly 1.
        float jitter = overdrive > 0f
                ? 1f + overdrive * 0.08f * (Mth.sin(time * 1.9f) + 0.6f * Mth.sin(time * 3.7f + 1.3f))
                : 1f;

        // Translate to the center of the formed structure.
        int h = (size - 1) / 2;
        Direction facing = reactor.getBlockState().getValue(AbstractMachineBlock.FACING);
        // The pose origin is the controller block's corner, so the structure center is turned into
        // an offset from the controller position.
        BlockPos center = ReactorValidator.center(reactor.getBlockPos(), facing, size);
        BlockPos offset = center.subtract(reactor.getBlockPos());
        pose.pushPose();
        // Adding 0.5 on each axis moves from the center block's corner to its middle.
        pose.translate(offset.getX() + 0.5, offset.getY() + 0.5, offset.getZ() + 0.5);

        // Light is sampled at the structure center, not at the controller, and is used only for
        // the skeleton modules.
        int light = LevelRenderer.getLightColor(reactor.getLevel(),
                ReactorValidator.center(reactor.getBlockPos(), facing, size));

        // ---- the skeleton: segments and nodes ----
        ReactorSkeleton skeleton = new ReactorSkeleton(size, fullRadius);
        // Segments are drawn first, then nodes, both with the sampled light.
        for (Skeleton.Segment segment : skeleton.segments()) {
            ModuleModels.renderSegment(segment, pose, buffers, light);
        }
        for (Skeleton.Node node : skeleton.nodes()) {
            ModuleModels.renderNode(node, pose, buffers, light);
        }
        // One glow buffer is shared by the sagging lines and the support beams.
        VertexConsumer beam = buffers.getBuffer(PoeRenderTypes.GLOW);

        // ---- sagging violet lines from each tower top over its elbow to a lower vertex ----
        for (int i = 0; i < 4; i++) {
            // Each of the four branches runs tower top → elbow → lower vertex 1, 3, 5 or 7, so
            // lowerVertex needs at least eight entries.
            Vector3f[] branch = {skeleton.towerTop[i], skeleton.elbow[i],
                    skeleton.lowerVertex[1 + i * 2]};
            // Each of the two legs is split into six steps. The sag 0.22·m·sin(πt) is zero at both
            // ends, so the legs meet exactly at the elbow, and it is deepest at step 3 (t = 0.5).
            for (int seg = 0; seg < 2; seg++) {
                Vector3f prev = new Vector3f(branch[seg]);
                for (int s = 1; s <= 6; s++) {
                    float t = s / 6f;
                    Vector3f p = new Vector3f(branch[seg]).lerp(branch[seg + 1], t);
                    p.y -= 0.22f * skeleton.m * Mth.sin(t * (float) Math.PI);
                    // Line width scales with the skeleton's m factor, so the lines stay in
                    // proportion with the structure size.
                    beam(beam, pose.last(), prev, p, 0.020f * skeleton.m, VIOLET, (int) (170 * 1f));
                    prev = p;
                }
            }
        }

        // ---- flickering cyan support beams, only while powered ----
        if (power > 0.001f) {
            // Per-beam index that shifts each beam's flicker phase by 1.3 radians, so the beams do
            // not pulse in unison.
            int bi = 0;
            for (ReactorSkeleton.Beam b : skeleton.beams()) {
                // Flicker swings between 0.6 and 1.0.
                float flicker = 0.8f + 0.2f * Mth.sin(time * 0.35f + bi * 1.3f);
                // Two passes per beam: a narrow core whose width and alpha follow the flicker
                // (alpha 90 to 150 at full power), then a wide faint halo at alpha 35·power.
                beam(beam, pose.last(), b.from(), b.to(), 0.035f * skeleton.m * flicker, CYAN,
                        (int) (150 * power * flicker));
                beam(beam, pose.last(), b.from(), b.to(), 0.100f * skeleton.m, CYAN, (int) (35 * power));
                bi++;
            }
        }

        // ---- the plasma sphere, sized by power and shaken when overheating ----
        if (power > 0.001f) {
            // The sphere grows with power (power 0.75 gives 75 percent of full radius) and shakes
            // with jitter when overdriven.
            renderPlasma(buffers, pose, fullRadius * power * jitter, time, color, hot, reduced, size);
        }

        // Balances the push made before the translation, restoring the caller's pose.
        pose.popPose();
    }

    /**
     * The plasma sphere: layered glow spheres, a wire crown and random arcs (skipped under reduced
     * effects), a faint outer shell and three tilted rings.
     */
    private static void renderPlasma(MultiBufferSource buffers, PoseStack pose, float radius, float time,
            int color, int hot, boolean reduced, int size) {
        // Pulse in [0, 1] with a period of about 2π / 0.12 ≈ 52 ticks; it slightly breathes the
        // inner spheres, shell and crown alpha.
        float pulse = 0.5f + 0.5f * Mth.sin(time * 0.12f);
        VertexConsumer glow = buffers.getBuffer(PoeRenderTypes.GLOW);

        // ---- plasma interior: rotating layered spheres, turbulent unless reduced ----
        pose.pushPose();
        // The interior turns slowly about Y and X at different rates, so its shading never repeats
        // in a simple loop.
        pose.mulPose(Axis.YP.rotationDegrees(time * 0.3f));
        pose.mulPose(Axis.XP.rotationDegrees(time * 0.17f));
        // Three core layers: an opaque white center, a fainter white layer, and a hot-tinted
        // middle at 0.45 radius.
        SphereMesh.DEFAULT.render(glow, pose.last(), radius * (0.38f + pulse * 0.04f), 0xFFFFFF, 255, 0.1f);
        SphereMesh.DEFAULT.render(glow, pose.last(), radius * (0.5f + pulse * 0.04f), 0xFFFFFF, 120, 0.1f);
        SphereMesh.DEFAULT.render(glow, pose.last(), radius * 0.45f, hot, 160, 0.3f);
        // Reduced effects replace the two turbulent outer layers with one plain sphere at full
        // radius.
        if (reduced) {
            SphereMesh.DEFAULT.render(glow, pose.last(), radius, color, 45, 0.2f);
        } else {
            SphereMesh.DEFAULT.renderTurbulent(glow, pose.last(), radius * 0.78f, color, 70, 0.3f, time, 0.1f);
            SphereMesh.DEFAULT.renderTurbulent(glow, pose.last(), radius, color, 40, 0.25f, time + 40f, 0.06f);
        }
        // Restores the pose before the crown, which uses its own rotation.
        pose.popPose();

        // ---- wire crown and random arcs ----
        if (!reduced) {
            pose.pushPose();
            // The crown turns the opposite way about Y from the interior and tilts about Z, so the
            // two layers slide past each other.
            pose.mulPose(Axis.YP.rotationDegrees(-time * 0.45f));
            pose.mulPose(Axis.ZP.rotationDegrees(time * 0.2f));
            // Hot ribbons along the wire mesh's edges, just outside the sphere.
            for (Vector3f[] edge : SphereMesh.WIRE.edges()) {
                // Edge endpoints are scaled by radius·1.04, placing the crown just outside the
                // outermost interior layer.
                Vector3f a = new Vector3f(edge[0]).mul(radius * 1.04f);
                Vector3f b = new Vector3f(edge[1]).mul(radius * 1.04f);
                // The normalized sum of the endpoints points outward at the edge midpoint. Used as
                // the ribbon's normal, it makes the ribbon face outward and lie along the surface.
                // Width never drops below 0.012 because of the max(1, radius) factor.
                Vector3f bulge = new Vector3f(a).add(b).normalize();
                ribbon(glow, pose.last(), a, b, bulge, 0.012f * Math.max(1f, radius), hot,
                        (int) (90f + 50f * pulse));
            }
            pose.popPose();

            // Random arcs between nearby points on the surface, reseeded every 3 ticks.
            Random rnd = new Random((long) (time / 3f) * 31L + size);
            // Integer division: size 5 gives 2 + 2 = 4 arcs.
            int strikes = 2 + size / 2;
            for (int i = 0; i < strikes; i++) {
                Vector3f a = randomUnit(rnd);
                // The second endpoint is the first direction plus a random offset of length 0.9,
                // renormalized, which keeps the two ends near each other on the sphere.
                Vector3f b = new Vector3f(a).add(randomUnit(rnd).mul(0.90f)).normalize();
                // mul changes a and b in place, which is harmless because both are recreated each
                // loop. Every arc point after the first is pushed out to the full radius with a
                // mid-span swell, so arcs leave the surface at 0.95 radius and rise above it.
                jaggedArc(glow, pose.last(), a.mul(radius * 0.95f), b.mul(radius * 0.95f),
                        radius, 7, 0.12f * radius, rnd, 0.020f * Math.max(1f, radius), hot, 220);
            }
        }

        // Faint outer shell.
        SphereMesh.DEFAULT.render(glow, pose.last(), radius * (1.15f + pulse * 0.04f), color, 16, 0.1f);

        // ---- three tilted, counter-rotating rings beyond the shell ----
        for (int ring = 0; ring < 3; ring++) {
            pose.pushPose();
            // The rings start 60 degrees apart about Y. Even rings turn at +0.9 and odd rings at
            // -0.7 degrees per tick, so neighbors counter-rotate.
            pose.mulPose(Axis.YP.rotationDegrees(ring * 60f + time * (ring % 2 == 0 ? 0.9f : -0.7f)));
            // Tilts are 55, 90 and 125 degrees about X.
            pose.mulPose(Axis.XP.rotationDegrees(55f + ring * 35f));
            // Squashing the local Z by 0.6 turns each circle into an ellipse before the annulus is
            // drawn.
            pose.scale(1f, 1f, 0.6f);
            // Ring radii are 1.25, 1.37 and 1.49 times the sphere radius, all beyond the shell.
            float rr = radius * (1.25f + 0.12f * ring);
            // Thickness is 0.035·max(1, radius), so rings on small spheres keep a minimum width;
            // each annulus has 48 segments.
            FloatingFx.glowAnnulus(glow, pose.last(), rr, rr + 0.035f * Math.max(1f, radius),
                    48, hot, 190, 0xFFFFFF, 140);
            pose.popPose();
        }
    }

    /** Two rings above and below the sphere, wrapped in copper windings and glowing while powered. */
    private static void renderContainmentRings(MultiBufferSource buffers, PoseStack pose, float sphereRadius,
            float time, int color, int hot, float power) {
        // Major radius clears the sphere by 12 percent plus 0.15; radius 2 gives 2.39.
        float tubeMajor = sphereRadius * 1.12f + 0.15f;
        // One ring above and one below the center, at ±0.62 of the sphere radius.
        for (float ringY : new float[] { sphereRadius * 0.62f, -sphereRadius * 0.62f }) {
            // The ring itself: a torus around the Y axis.
            torus(buffers.getBuffer(RenderType.entitySolid(WHITE)), pose.last(), ringY, tubeMajor,
                    0.06f, 32, 8, METAL);
            // Copper windings: short capped cylinders along the ring's tangent.
            int turns = 16;
            // Windings sit at half-step angles (t + 0.5), so with 16 turns the first is at 11.25
            // degrees rather than on the X axis.
            for (int t = 0; t < turns; t++) {
                double ang = Math.PI * 2 * (t + 0.5) / turns;
                // Point on the ring's center circle at this angle and height.
                Vector3f onRing = new Vector3f((float) Math.cos(ang) * tubeMajor, ringY, (float) Math.sin(ang) * tubeMajor);
                // (-sin, 0, cos) is the circle's direction of travel; scaled by 0.07 on each side,
                // each winding is 0.14 long.
                Vector3f tangent = new Vector3f((float) -Math.sin(ang), 0f, (float) Math.cos(ang)).mul(0.07f);
                cylinder(buffers.getBuffer(RenderType.entitySolid(WHITE)), pose.last(),
                        new Vector3f(onRing).sub(tangent), new Vector3f(onRing).add(tangent), 0.10f, 8, COPPER);
            }
            // Pulsing glow ring just inside the ring while powered.
            if (power > 0.001f) {
                // Adding ringY to the phase puts the upper and lower rings out of step; alpha runs
                // from 100·power to 200·power.
                int a = (int) (200 * power * (0.75f + 0.25f * Mth.sin(time * 0.3f + ringY)));
                // The glow sits 0.07 inside the major radius, on the inner side of the tube.
                glowRing(buffers.getBuffer(PoeRenderTypes.GLOW), pose.last(), ringY,
                        tubeMajor - 0.07f, 0.025f, hot, a);
            }
        }
    }

    /** A square base plate with a cylinder mount, a copper band and two glow rings. */
    private static void renderPedestal(MultiBufferSource buffers, PoseStack.Pose pose, float x, float baseTop,
            float z, int color, float power) {
        // Dark base plate.
        box(buffers.getBuffer(RenderType.entitySolid(WHITE)), pose, x - 0.34f, baseTop, z - 0.34f,
                x + 0.34f, baseTop + 0.12f, z + 0.34f, METAL_DARK);
        // The mount cylinder and a copper band around it.
        cylinder(buffers.getBuffer(RenderType.entitySolid(WHITE)), pose, new Vector3f(x, baseTop + 0.12f, z),
                new Vector3f(x, baseTop + 0.42f, z), 0.22f, 14, METAL);
        // The band is wider than the mount (0.25 vs 0.22) and spans 0.20 to 0.30 above the plate,
        // so it stands out around the middle of the mount cylinder.
        cylinder(buffers.getBuffer(RenderType.entitySolid(WHITE)), pose, new Vector3f(x, baseTop + 0.20f, z),
                new Vector3f(x, baseTop + 0.30f, z), 0.25f, 14, COPPER);
        // Glow ring on top of the mount, brighter with power.
        glowRingAt(buffers.getBuffer(PoeRenderTypes.GLOW), pose, x, baseTop + 0.43f, z, 0.20f, 0.025f,
                color, (int) (100 + 120 * power));
        // A subtle ring on the plate.
        glowRingAt(buffers.getBuffer(PoeRenderTypes.GLOW), pose, x, baseTop + 0.125f, z, 0.30f, 0.02f,
                color, (int) (80 + 100 * power));
    }

    // ---- one arm: shoulder, elbow, wrist, three-blade head and, when powered, its discharge ----

    private static void renderArm(MultiBufferSource buffers, PoseStack pose, float reach, float time,
            int index, int color, int hot, float power, boolean reduced) {
        // Captured before any push; later pushes add new entries above it, so p stays the arm's
        // base frame for all drawing outside the tip blocks.
        PoseStack.Pose p = pose.last();
        float yoke = 0.12f;
        // Elbow height is halfway between the yoke and the reach; reach 1 gives 0.12 + 0.88·0.5 =
        // 0.56.
        float joint = yoke + (reach - yoke) * 0.5f;
        Vector3f yokeAttach = new Vector3f(0f, yoke, 0f);
        // The elbow juts out in X more for longer arms: reach 1 gives 0.14.
        Vector3f jointPos = new Vector3f(0.08f + 0.06f * reach, joint, 0f);
        // The blade hub sits 0.14 below the reach, so the blade tips at reach + 0.12 end just
        // above it.
        Vector3f bladeTop = new Vector3f(0f, reach - 0.14f, 0f);

        // 1) shoulder axle and upper arm.
        cylinder(buffers.getBuffer(RenderType.entitySolid(WHITE)), p, new Vector3f(-0.16f, yoke, 0f),
                new Vector3f(0.16f, yoke, 0f), 0.11f, 10, METAL_DARK);
        cylinder(buffers.getBuffer(RenderType.entitySolid(WHITE)), p, yokeAttach, jointPos, 0.095f, 10, METAL);

        // 2) the elbow joint.
        cylinder(buffers.getBuffer(RenderType.entitySolid(WHITE)), p, new Vector3f(jointPos.x, jointPos.y, -0.15f),
                new Vector3f(jointPos.x, jointPos.y, 0.15f), 0.115f, 10, METAL_DARK);

        // 3) the forearm down to the wrist: a sleeve, then a thinner rod.
        Vector3f shaftEnd = new Vector3f(jointPos).lerp(bladeTop, 0.4f);
        cylinder(buffers.getBuffer(RenderType.entitySolid(WHITE)), p, jointPos, shaftEnd, 0.080f, 10, METAL);
        cylinder(buffers.getBuffer(RenderType.entitySolid(WHITE)), p, shaftEnd, bladeTop, 0.050f, 10, METAL_LIGHT);

        // 4) wrist hub and three blades spinning about Y (standing still under reduced effects).
        cylinder(buffers.getBuffer(RenderType.entitySolid(WHITE)), p, new Vector3f(bladeTop).sub(0f, 0.04f, 0f),
                new Vector3f(bladeTop).add(0f, 0.05f, 0f), 0.12f, 12, METAL_DARK);
        // Spin is in degrees; index·40 staggers arms. Reduced effects freeze all blades at angle
        // 0.
        float spin = reduced ? 0f : time * 1.2f + index * 40;
        for (int b = 0; b < 3; b++) {
            // Three blades 120 degrees apart.
            double ang = Math.toRadians(spin + b * 120);
            // Each blade flares from radius 0.08 at the root to 0.19 at the knee, then narrows to
            // 0.12 at the tip, giving a bent claw shape.
            Vector3f root = new Vector3f((float) Math.cos(ang) * 0.08f, bladeTop.y + 0.04f, (float) Math.sin(ang) * 0.08f);
            Vector3f knee = new Vector3f((float) Math.cos(ang) * 0.19f, reach - 0.02f, (float) Math.sin(ang) * 0.19f);
            Vector3f tip = new Vector3f((float) Math.cos(ang) * 0.12f, reach + 0.12f, (float) Math.sin(ang) * 0.12f);
            prism(buffers.getBuffer(RenderType.entitySolid(WHITE)), p, root, knee, 0.030f, METAL_LIGHT);
            prism(buffers.getBuffer(RenderType.entitySolid(WHITE)), p, knee, tip, 0.022f, METAL_LIGHT);
        }

        // 5) glowing conductors down both sides of the arm, brighter with power.
        VertexConsumer glow = buffers.getBuffer(PoeRenderTypes.GLOW);
        // Conductors are mirrored at z = ±0.10. The lower run ends at z = ±0.07, so they converge
        // toward the wrist. Alpha runs from 80 unpowered to 200 at full power.
        for (float side : new float[] { -0.10f, 0.10f }) {
            beam(glow, p, new Vector3f(0.02f, yoke + 0.10f, side), new Vector3f(jointPos.x, jointPos.y, side), 0.014f, color, (int) (80 + 120 * power));
            beam(glow, p, new Vector3f(jointPos.x, jointPos.y, side), new Vector3f(0.03f, bladeTop.y, side * 0.7f), 0.012f, color, (int) (80 + 120 * power));
        }
        // The shoulder ring keeps a fixed alpha, while the wrist ring follows power.
        glowRing(glow, p, yoke, 0.15f, 0.020f, color, 200);          // shoulder ring
        glowRing(glow, p, bladeTop.y + 0.06f, 0.125f, 0.018f, hot, (int) (100 + 140 * power)); // wrist ring

        // 6) glowing elbow.
        pose.pushPose();
        // Translation is needed because SphereMesh draws about the local origin.
        pose.translate(jointPos.x, jointPos.y, jointPos.z);
        SphereMesh.DEFAULT.render(glow, pose.last(), 0.05f, hot, 230, 0.3f);
        pose.popPose();

        // 7) the discharge at the tip, when powered.
        if (power > 0.001f) {
            pose.pushPose();
            // Moves the core and halo to the arm tip at height reach.
            pose.translate(0f, reach, 0f);
            // core
            SphereMesh.DEFAULT.render(glow, pose.last(), 0.05f + 0.025f * power, 0xFFFFFF, (int) (255 * power), 0.2f);
            // halo
            SphereMesh.DEFAULT.render(glow, pose.last(), 0.11f, hot, (int) (90 * power), 0.2f);
            pose.popPose();

            // The seed advances every 2 ticks, and index·13 gives each arm its own streamer
            // pattern.
            Random rnd = new Random((long) (time / 2f) * 977L + index * 13L);
            if (reduced) {
                // Reduced effects draw one straight upward beam whose width and alpha scale with
                // power.
                beam(glow, p, new Vector3f(0f, reach, 0f), new Vector3f(0f, reach + 0.30f, 0f), 0.04f * power, hot, (int) (180 * power));
            } else {
                // Both streamers draw from the same generator, so they take different jitter and
                // split apart. A bulge radius of 0 keeps them on the straight chord.
                for (int a = 0; a < 2; a++) {           // two jagged streamers upward
                    jaggedArc(glow, p, new Vector3f(0f, reach + 0.05f, 0f), new Vector3f(0f, reach + 0.32f, 0f),
                            0f, 5, 0.06f, rnd, 0.018f, hot, (int) (220 * power));
                }
            }
        }
    }

    /**
     * A jagged arc from {@code a} to {@code b} drawn as beam segments. With a positive
     * {@code bulgeRadius} every point is pushed out to that radius, swelling slightly at mid-span
     * (0 = straight chord). All points except the last are jittered randomly.
     */
    private static void jaggedArc(VertexConsumer buffer, PoseStack.Pose pose, Vector3f a, Vector3f b,
            float bulgeRadius, int segments, float jitter, Random rnd, float width, int rgb, int alpha) {
        // The arc has exactly segments beams; the first starts at a unchanged.
        Vector3f prev = new Vector3f(a);
        for (int s = 1; s <= segments; s++) {
            // t runs from 1/segments to 1, so the final point lies at b before any bulge.
            float t = (float) s / segments;
            Vector3f next = new Vector3f(a).lerp(b, t);
            // Normalizing then scaling sets each point's distance from the local origin. At t = 1
            // the swell is about zero, so the last point lands at exactly bulgeRadius.
            if (bulgeRadius > 0f) {
                // Bulge radially outward (keep direction, lift length), swelling at mid-span.
                next.normalize().mul(bulgeRadius * (1f + 0.08f * Mth.sin(t * (float) Math.PI)));
            }
            // The last point is not jittered, so the arc ends on its target instead of wandering.
            if (s < segments) {
                next.add((rnd.nextFloat() - 0.5f) * 2f * jitter,
                        (rnd.nextFloat() - 0.5f) * 2f * jitter,
                        (rnd.nextFloat() - 0.5f) * 2f * jitter);
            }
            // Each step draws one beam from the previous point, which chains the segments without
            // gaps.
            beam(buffer, pose, prev, next, width, rgb, alpha);
            prev = next;
        }
    }

    /**
     * Normalizing three independent Gaussians gives a direction spread evenly over the unit
     * sphere, unlike normalizing uniform cube samples.
     */
    private static Vector3f randomUnit(Random rnd) {
        return new Vector3f((float) rnd.nextGaussian(), (float) rnd.nextGaussian(), (float) rnd.nextGaussian()).normalize();
    }

    // ---- solid-mesh helpers (quads with explicit outward normals) ----

    /** Capped cylinder from {@code a} to {@code b}. */
    private static void cylinder(VertexConsumer buf, PoseStack.Pose pose, Vector3f a, Vector3f b,
            float r, int sides, int rgb) {
        // Unnormalized axis; its length is checked before any normalization.
        Vector3f axis = new Vector3f(b).sub(a);
        if (axis.lengthSquared() < 1.0E-8f) {
            return;     // zero-length cylinder: no axis frame to orient from
        }
        Vector3f dir = new Vector3f(axis).normalize();
        // Crossing with Y when the axis is near vertical would give a near-zero vector, so X is
        // used instead.
        Vector3f helper = Math.abs(dir.y) > 0.9f ? new Vector3f(1, 0, 0) : new Vector3f(0, 1, 0);
        // u and v are unit vectors perpendicular to the axis and to each other, forming the frame
        // for the circular cross-section.
        Vector3f u = new Vector3f(dir).cross(helper).normalize();
        Vector3f v = new Vector3f(dir).cross(u).normalize();
        for (int s = 0; s < sides; s++) {
            // Angles of this side's two edges around the axis.
            double t0 = 2 * Math.PI * s / sides, t1 = 2 * Math.PI * (s + 1) / sides;
            Vector3f n0 = new Vector3f(u).mul((float) Math.cos(t0)).add(new Vector3f(v).mul((float) Math.sin(t0)));
            Vector3f n1 = new Vector3f(u).mul((float) Math.cos(t1)).add(new Vector3f(v).mul((float) Math.sin(t1)));
            Vector3f a0 = new Vector3f(a).add(new Vector3f(n0).mul(r)), a1 = new Vector3f(a).add(new Vector3f(n1).mul(r));
            Vector3f b0 = new Vector3f(b).add(new Vector3f(n0).mul(r)), b1 = new Vector3f(b).add(new Vector3f(n1).mul(r));
            // The side-wall normal is the average of the two edge directions, pointing out through
            // the middle of the face.
            Vector3f nm = new Vector3f(n0).add(n1).normalize();
            orientedQuad(buf, pose, a0, a1, b1, b0, nm, rgb);   // side wall
            // Caps repeat a vertex (a0 here, b1 below), so each quad is really a triangle slice of
            // a fan around the cap center.
            orientedQuad(buf, pose, a, a1, a0, a0, new Vector3f(dir).negate(), rgb);   // near cap
            orientedQuad(buf, pose, b, b0, b1, b1, dir, rgb);   // far cap
        }
    }

    /** Torus about the Y axis at height y. */
    private static void torus(VertexConsumer buf, PoseStack.Pose pose, float y, float bigR, float r,
            int segments, int sides, int rgb) {
        // segments steps around the major circle, sides steps around the tube.
        for (int i = 0; i < segments; i++) {
            double a0 = 2 * Math.PI * i / segments, a1 = 2 * Math.PI * (i + 1) / segments;
            for (int j = 0; j < sides; j++) {
                double b0 = 2 * Math.PI * j / sides, b1 = 2 * Math.PI * (j + 1) / sides;
                Vector3f p00 = torusPoint(a0, b0, bigR, r, y), p10 = torusPoint(a1, b0, bigR, r, y);
                Vector3f p11 = torusPoint(a1, b1, bigR, r, y), p01 = torusPoint(a0, b1, bigR, r, y);
                // Tube center at the quad's mid-angle; subtracting it from the quad's average
                // corner gives an outward normal even on the inner side of the torus.
                Vector3f ringCenter = new Vector3f((float) Math.cos((a0 + a1) / 2) * bigR, y, (float) Math.sin((a0 + a1) / 2) * bigR);
                Vector3f nm = new Vector3f(p00).add(p10).add(p11).add(p01).div(4f).sub(ringCenter).normalize();
                orientedQuad(buf, pose, p00, p10, p11, p01, nm, rgb);
            }
        }
    }

    private static Vector3f torusPoint(double a, double b, float bigR, float r, float y) {
        // Distance from the Y axis: the major radius plus the tube offset, so b = 0 is the outer
        // equator and b = π the inner one.
        float ring = bigR + r * (float) Math.cos(b);
        return new Vector3f((float) Math.cos(a) * ring, y + r * (float) Math.sin(b), (float) Math.sin(a) * ring);
    }

    /** Full-bright quad, wound so that its face normal agrees with {@code n} (reversed if needed). */
    private static void orientedQuad(VertexConsumer buf, PoseStack.Pose pose, Vector3f a, Vector3f b, Vector3f c, Vector3f d,
            Vector3f n, int rgb) {
        // Face normal from the first corner's two edges, which works for the cylinder's
        // repeated-vertex caps because a, b and c stay distinct.
        Vector3f face = new Vector3f(b).sub(a).cross(new Vector3f(c).sub(a));
        // A negative dot product means the winding faces away from n, so the corners are reversed.
        Vector3f[] q = face.dot(n) >= 0f ? new Vector3f[] { a, b, c, d } : new Vector3f[] { d, c, b, a };
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, bl = rgb & 0xFF;
        for (Vector3f vtx : q) {
            // Alpha is always 255, UV is fixed at the texture center, there is no overlay, and
            // light is the full-bright constant.
            buf.addVertex(pose, vtx.x, vtx.y, vtx.z).setColor(r, g, bl, 255).setUv(0.5f, 0.5f)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LIGHT).setNormal(pose, n.x, n.y, n.z);
        }
    }

    /** Axis-aligned solid box (each face's normal is the face center minus the box center). */
    private static void box(VertexConsumer buf, PoseStack.Pose pose, float x0, float y0, float z0, float x1, float y1, float z1, int rgb) {
        // Corners 0 to 3 are the z0 face in order (x0y0, x1y0, x1y1, x0y1) and 4 to 7 repeat it at
        // z1; solidFaces relies on this order.
        Vector3f[] c = {
                new Vector3f(x0, y0, z0), new Vector3f(x1, y0, z0), new Vector3f(x1, y1, z0), new Vector3f(x0, y1, z0),
                new Vector3f(x0, y0, z1), new Vector3f(x1, y0, z1), new Vector3f(x1, y1, z1), new Vector3f(x0, y1, z1) };
        // For an axis-aligned box, face center minus box center is the exact axis normal.
        solidFaces(buf, pose, c, rgb);
    }

    /** Square-section prism from {@code a} to {@code b}. */
    private static void prism(VertexConsumer buf, PoseStack.Pose pose, Vector3f a, Vector3f b, float w, int rgb) {
        // Direction between the two endpoints; both offsets below are built perpendicular to it.
        Vector3f dir = new Vector3f(b).sub(a).normalize();
        Vector3f helper = Math.abs(dir.y) > 0.9f ? new Vector3f(1, 0, 0) : new Vector3f(0, 1, 0);
        // s and u are perpendicular offsets of length w, so the square section is 2w on a side.
        // Corners follow the same 0 to 7 order as box.
        Vector3f s = new Vector3f(dir).cross(helper).normalize().mul(w), u = new Vector3f(dir).cross(s).normalize().mul(w);
        Vector3f[] c = { new Vector3f(a).sub(s).sub(u), new Vector3f(a).add(s).sub(u), new Vector3f(a).add(s).add(u), new Vector3f(a).sub(s).add(u),
                new Vector3f(b).sub(s).sub(u), new Vector3f(b).add(s).sub(u), new Vector3f(b).add(s).add(u), new Vector3f(b).sub(s).add(u) };
        solidFaces(buf, pose, c, rgb);
    }

    /**
     * Works for any eight corners in box order; the centroid is the average of all eight.
     */
    private static void solidFaces(VertexConsumer buf, PoseStack.Pose pose, Vector3f[] c, int rgb) {
        Vector3f center = new Vector3f();
        for (Vector3f v : c) center.add(v);
        // Average of the eight corners.
        center.div(8f);
        // Faces in order: near, far, first side, second side, top, bottom, by corner index.
        int[][] faces = { { 0, 1, 2, 3 }, { 4, 5, 6, 7 }, { 0, 4, 7, 3 }, { 1, 5, 6, 2 }, { 3, 2, 6, 7 }, { 0, 1, 5, 4 } };
        for (int[] f : faces) {
            Vector3f a = c[f[0]], b = c[f[1]], vc = c[f[2]], d = c[f[3]];
            // Normal from the box center through the face center; orientedQuad then fixes each
            // face's winding to match it.
            Vector3f n = new Vector3f(a).add(b).add(vc).add(d).div(4f).sub(center).normalize();
            orientedQuad(buf, pose, a, b, vc, d, n, rgb);
        }
    }

    // ---- glowing corner brackets: three short bars pointing inward from each corner ----

    private static void drawCornerBrackets(MultiBufferSource buffers, PoseStack.Pose pose, float half,
            float y0, float y1, int rgb, int alpha) {
        // All three bars at each corner go into the shared glow buffer.
        VertexConsumer beam = buffers.getBuffer(PoeRenderTypes.GLOW);
        // Bar length is 35 percent of the half-size, capped at 0.9: half 2 gives 0.7, half 3 gives
        // 0.9.
        float arm = Math.min(0.9f, half * 0.35f);      // bracket branch length
        float w = 0.025f;
        // Eight corners of the box span with three bars each give 24 glow boxes.
        for (float x : new float[] { -half, half }) {
            for (float z : new float[] { -half, half }) {
                for (float y : new float[] { y0, y1 }) {
                    // Each offset points toward the interior: x = -half gives dx = +arm, the
                    // bottom corners point up and the top corners point down.
                    float dx = -Math.signum(x) * arm, dy = (y == y0 ? 1 : -1) * arm, dz = -Math.signum(z) * arm;
                    // min and max put the bounds in order, so glowBox always gets x0 ≤ x1
                    // whichever way the bar points.
                    glowBox(beam, pose, Math.min(x, x + dx), y - w, z - w, Math.max(x, x + dx), y + w, z + w, rgb, alpha);
                    glowBox(beam, pose, x - w, Math.min(y, y + dy), z - w, x + w, Math.max(y, y + dy), z + w, rgb, alpha);
                    glowBox(beam, pose, x - w, y - w, Math.min(z, z + dz), x + w, y + w, Math.max(z, z + dz), rgb, alpha);
                }
            }
        }
    }

    /**
     * Same corner layout as box, but every face is double-sided glow, with no normals and no
     * winding checks.
     */
    private static void glowBox(VertexConsumer buf, PoseStack.Pose pose, float x0, float y0, float z0, float x1, float y1, float z1, int rgb, int alpha) {
        Vector3f[] c = {
                new Vector3f(x0, y0, z0), new Vector3f(x1, y0, z0), new Vector3f(x1, y1, z0), new Vector3f(x0, y1, z0),
                new Vector3f(x0, y0, z1), new Vector3f(x1, y0, z1), new Vector3f(x1, y1, z1), new Vector3f(x0, y1, z1) };
        // Same face table as solidFaces.
        int[][] faces = { { 0, 1, 2, 3 }, { 4, 5, 6, 7 }, { 0, 4, 7, 3 }, { 1, 5, 6, 2 }, { 3, 2, 6, 7 }, { 0, 1, 5, 4 } };
        for (int[] f : faces) emitDoubleSided(buf, pose, new Vector3f[] { c[f[0]], c[f[1]], c[f[2]], c[f[3]] }, rgb, alpha);
    }

    /** Thin flat glowing ring around the Y axis at height y. */
    private static void glowRing(VertexConsumer buf, PoseStack.Pose pose, float y, float radius, float halfWidth, int rgb, int alpha) {
        // Centered on the local Y axis.
        glowRingAt(buf, pose, 0f, y, 0f, radius, halfWidth, rgb, alpha);
    }

    /**
     * Flat annulus in the horizontal plane at height y, centered at (cx, cz).
     */
    private static void glowRingAt(VertexConsumer buf, PoseStack.Pose pose, float cx, float y, float cz, float radius, float halfWidth, int rgb, int alpha) {
        // 32 trapezoids approximate the circle.
        int segments = 32;
        for (int i = 0; i < segments; i++) {
            double a0 = Math.PI * 2 * i / segments, a1 = Math.PI * 2 * (i + 1) / segments;
            float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
            // The band runs from radius - halfWidth to radius + halfWidth, so its total width is
            // twice halfWidth.
            float in = radius - halfWidth, out = radius + halfWidth;
            emitDoubleSided(buf, pose, new Vector3f[] {
                    new Vector3f(cx + c0 * in, y, cz + s0 * in), new Vector3f(cx + c0 * out, y, cz + s0 * out),
                    new Vector3f(cx + c1 * out, y, cz + s1 * out), new Vector3f(cx + c1 * in, y, cz + s1 * in) }, rgb, alpha);
        }
    }

    // ---- light beams (two crossed ribbons between two points) ----

    private static void beam(VertexConsumer buffer, PoseStack.Pose pose, Vector3f a, Vector3f b,
            float width, int rgb, int alpha) {
        // Left unnormalized; later comparisons account for its length.
        Vector3f dir = new Vector3f(b).sub(a);
        if (dir.lengthSquared() < 1.0E-8f) {
            return;     // degenerate: a and b coincide
        }
        // The vertical test is scaled by the length because dir is not normalized here; it picks X
        // when the beam is within about 26 degrees of vertical.
        Vector3f helper = Math.abs(dir.y) > 0.9f * dir.length() ? new Vector3f(1, 0, 0) : new Vector3f(0, 1, 0);
        // side and up are perpendicular to the beam and to each other.
        Vector3f side = new Vector3f(dir).cross(helper).normalize();
        Vector3f up = new Vector3f(dir).cross(side).normalize();
        // Two ribbons turned 90 degrees apart about the beam axis, so it looks solid from any
        // side. width is passed as halfWidth, so the drawn strip is twice width across.
        ribbon(buffer, pose, a, b, side, width, rgb, alpha);
        ribbon(buffer, pose, a, b, up, width, rgb, alpha);
    }

    private static void ribbon(VertexConsumer buffer, PoseStack.Pose pose, Vector3f a, Vector3f b,
            Vector3f normal, float halfWidth, int rgb, int alpha) {
        // across is perpendicular to both the segment and normal, so the quad faces along the part
        // of normal perpendicular to the segment.
        Vector3f across = new Vector3f(b).sub(a).cross(normal);
        if (across.lengthSquared() < 1.0E-8f) {
            return;     // degenerate: direction parallel to the normal, or zero length
        }
        // Scaled to halfWidth, so the strip is 2·halfWidth wide.
        across.normalize().mul(halfWidth);
        emitDoubleSided(buffer, pose, new Vector3f[] {
                new Vector3f(a).sub(across), new Vector3f(b).sub(across), new Vector3f(b).add(across), new Vector3f(a).add(across) }, rgb, alpha);
    }

    /** One quad in both windings, so it is visible from either side. */
    private static void emitDoubleSided(VertexConsumer buffer, PoseStack.Pose pose, Vector3f[] q, int rgb, int alpha) {
        // Unpacks the channels; any bits above 0xFFFFFF are ignored.
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        // Callers compute alpha from sines and power, so it is clamped to [0, 255] here.
        int al = Math.max(0, Math.min(255, alpha));
        for (int i = 0; i < 4; i++) {
            // Only position and color are written per vertex.
            buffer.addVertex(pose, q[i].x, q[i].y, q[i].z).setColor(r, g, b, al);
        }
        // The same four corners in reverse order form the back face.
        for (int i = 3; i >= 0; i--) {
            buffer.addVertex(pose, q[i].x, q[i].y, q[i].z).setColor(r, g, b, al);
        }
    }

    /**
     * Per-channel linear blend, truncated toward zero; lerpColor(CYAN, VIOLET, 0.5) gives red (58
     * + 160) / 2 = 109. t is not clamped here, and every caller passes a value in [0, 1].
     */
    private static int lerpColor(int a, int b, float t) {
        int r = (int) Mth.lerp(t, (a >> 16) & 0xFF, (b >> 16) & 0xFF);
        int g = (int) Mth.lerp(t, (a >> 8) & 0xFF, (b >> 8) & 0xFF);
        int bl = (int) Mth.lerp(t, a & 0xFF, b & 0xFF);
        return (r << 16) | (g << 8) | bl;
    }

    /**
     * The drawing reaches far beyond the controller block, so it keeps rendering when the
     * controller itself is outside the view.
     */
    @Override
    public boolean shouldRenderOffScreen(ReactorControllerBlockEntity reactor) {
        return true;
    }

    /**
     * Radius in blocks within which the structure is drawn.
     */
    public int getViewDistance() {
        return 96;
    }

    @Override
    public AABB getRenderBoundingBox(ReactorControllerBlockEntity reactor) {
        // The minimum of 3 gives a box even when the reactor is unformed and reports size 0.
        int size = Math.max(3, reactor.getFormedSize());
        Direction facing = reactor.getBlockState().getValue(AbstractMachineBlock.FACING);
        // A unit box on the center block, grown by half the structure plus one on each side. Size
        // 5 gives 3 blocks each way, so the box is 7 blocks wide.
        return new AABB(ReactorValidator.center(reactor.getBlockPos(), facing, size))
                .inflate((size - 1) / 2.0 + 1.0);
    }
}
