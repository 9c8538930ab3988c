/*
 * Draws the animated effect above a portal block in the world and gives the box used to cull it.
 * render centers the pose on the block, reads whether the block state is active, and wraps game
 * time into a float clock, then hands off to the static draw, which takes the height and the
 * effects flag as parameters. draw always lays down two dashed base rings. Only when active does
 * it add corner lines, and only when effects are also on does it add the banded cylinder and
 * rising sparks. Every shape goes into the same glow buffer.
 */
package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;

import brinotro.config.PoeClientConfig;
import brinotro.machine.AbstractMachineBlock;
import brinotro.portal.PortalBlockEntity;

public class PortalRenderer implements BlockEntityRenderer<PortalBlockEntity> {

    /**
     * The colour pair used by the rings, lines, cylinder gradient and sparks, as 0xRRGGBB with no
     * alpha byte; alpha is passed separately to each draw call.
     */
    private static final int PURPLE = 0x9A6BFF, CYAN = 0x4AD8FF;

    public PortalRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(PortalBlockEntity portal, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        // Game time is read from the level, so nothing is drawn until the entity has one.
        if (portal.getLevel() == null) return;
        boolean active = portal.getBlockState().getValue(AbstractMachineBlock.ACTIVE);
        // Taking game time modulo 72000 keeps the float clock small, so adding partialTick stays
        // precise; every animation jumps once when the clock wraps.
        float time = portal.getLevel().getGameTime() % 72000 + partialTick;

        pose.pushPose();
        // Moves the origin to the horizontal center of the block at its floor, which draw expects.
        pose.translate(0.5, 0.0, 0.5);
        // The effects flag is the reduced-effects setting inverted, and 1.9 is the cylinder
        // height, so the cylinder spans y 0.14 to 2.04 above the block floor.
        draw(pose, buffers, time, active, !PoeClientConfig.REDUCED_EFFECTS.get(), 1.9F);
        pose.popPose();
    }

    /** Draws the portal effect; the pose is centered on the base block with +Y up. */
    static void draw(PoseStack pose, MultiBufferSource buffers, float time, boolean active,
                     boolean effects, float height) {
        VertexConsumer glow = buffers.getBuffer(PoeRenderTypes.GLOW);
        // Ring rotation in degrees, growing 3 per tick while active and 0.6 while idle; the second
        // ring turns the opposite way at 1.4 times this rate.
        float spin = time * (active ? 3.0F : 0.6F);

        // Base rings — brighter and faster while active
        ring(glow, pose, 0.16F + Mth.sin(time * 0.1F) * 0.01F, 0.43F, 0.012F, 24, 0.65F, spin,
                CYAN, active ? 200 : 70);
        // Each ring bobs ±0.01 around its height, and the 1.0 phase offset keeps the two rings out
        // of step.
        ring(glow, pose, 0.24F + Mth.sin(time * 0.1F + 1.0F) * 0.01F, 0.36F, 0.009F, 16, 0.5F,
                -spin * 1.4F, PURPLE, active ? 190 : 55);

        // An inactive portal stops here, showing only the dim rings.
        if (!active) return;
        PoseStack.Pose last = pose.last();

        // Four short corner lines slanting down toward the rings
        for (float[] corner : new float[][] {{-0.2875F, -0.2875F}, {0.2875F, -0.2875F},
                {-0.2875F, 0.2875F}, {0.2875F, 0.2875F}}) {
            // Each line runs from height 0.2125 down to 0.16, pulled 15% toward the axis; the
            // corner (-0.2875, -0.2875) ends at about (-0.244, -0.244).
            FloatingFx.glowLine(glow, last,
                    new float[] {corner[0], 0.2125F, corner[1]},
                    new float[] {corner[0] * 0.85F, 0.16F, corner[1] * 0.85F},
                    0.006F, CYAN, 160);
        }

        // With reduced effects on, an active portal shows only the rings and the corner lines.
        if (!effects) return;

        // A cylinder of stacked bands, shading from purple to cyan and fading toward the top,
        // with ripples climbing upward over time.
        int sides = 24, bands = 6;
        float radius = 0.40F, bottom = 0.14F;
        for (int b = 0; b < bands; b++) {
            // Band edges split the height evenly: with height 1.9, band 0 spans 0.14 to about
            // 0.457.
            float y0 = bottom + height * b / bands;
            float y1 = bottom + height * (b + 1) / bands;
            // Fade factors run from 1 at the bottom to 0 at the top edge of the last band, so the
            // cylinder is fully transparent at its top.
            float f0 = 1.0F - (float) b / bands, f1 = 1.0F - (float) (b + 1) / bands;
            // The brightness ripple stays between 0.6 and 1.0; subtracting time moves the crests
            // upward as time grows.
            float wave0 = 0.6F + 0.4F * Mth.sin(y0 * 9.0F - time * 0.35F);
            float wave1 = 0.6F + 0.4F * Mth.sin(y1 * 9.0F - time * 0.35F);
            int c0 = mix(PURPLE, CYAN, (float) b / bands);
            int c1 = mix(PURPLE, CYAN, (float) (b + 1) / bands);
            for (int i = 0; i < sides; i++) {
                float a0 = (float) (2.0 * Math.PI * i / sides);
                float a1 = (float) (2.0 * Math.PI * (i + 1) / sides);
                float x0 = Mth.cos(a0) * radius, z0 = Mth.sin(a0) * radius;
                float x1 = Mth.cos(a1) * radius, z1 = Mth.sin(a1) * radius;
                // Colour and alpha are set per edge; the lower edge of band 0 is pure purple at
                // alpha 95 × wave0.
                FloatingFx.gradientQuad(glow, last,
                        new float[][] {{x0, y0, z0}, {x1, y0, z1}, {x1, y1, z1}, {x0, y1, z0}},
                        c0, (int) (95 * f0 * wave0), c1, (int) (95 * f1 * wave1));
            }
        }

        // Rising sparks that fade out as they climb
        for (int i = 0; i < 16; i++) {
            // Phase loops from 0 to 1 about every 67 ticks (1 / 0.015), offset by i/16 so the 16
            // sparks are spread evenly in height.
            float phase = (time * 0.015F + i / 16.0F) % 1.0F;
            float angle = i * 2.3F + time * 0.02F;
            // (i * 7) % 5 cycles through 0 to 4, so the orbit radius ranges from 0.24 to 0.38.
            float r = radius * (0.6F + 0.35F * ((i * 7) % 5) / 4.0F);
            float y = bottom + phase * height;
            pose.pushPose();
            pose.translate(Mth.cos(angle) * r, y, Mth.sin(angle) * r);
            pose.mulPose(Axis.YP.rotationDegrees(-angle * Mth.RAD_TO_DEG + 90.0F));
            // Alpha falls from 230 at the bottom to 0 as phase reaches 1 at the top, so each spark
            // fades out before it wraps back down.
            FloatingFx.glowDot(glow, pose.last(), 0, 0, 0, 0.012F,
                    i % 2 == 0 ? CYAN : PURPLE, (int) (230 * (1.0F - phase)));
            pose.popPose();
        }
    }

    // A flat ring of dashed segments tilted onto the horizontal plane.
    private static void ring(VertexConsumer glow, PoseStack pose, float y, float radius,
                             float width, int segments, float duty, float rotation,
                             int rgb, int alpha) {
        pose.pushPose();
        pose.translate(0, y, 0);
        // Rotating 90° about X lays the local XY plane flat, so the Z rotation that follows spins
        // the ring about the vertical axis.
        pose.mulPose(Axis.XP.rotationDegrees(90.0F));
        pose.mulPose(Axis.ZP.rotationDegrees(rotation));
        PoseStack.Pose last = pose.last();
        double step = 2.0 * Math.PI / segments;
        for (int i = 0; i < segments; i++) {
            // Each segment lights a duty fraction of its slot; with 24 segments and duty 0.65 that
            // is 9.75° lit, then a 5.25° gap.
            float a0 = (float) (step * i), a1 = (float) (step * i + step * duty);
            float c0 = Mth.cos(a0), s0 = Mth.sin(a0), c1 = Mth.cos(a1), s1 = Mth.sin(a1);
            FloatingFx.glowQuad(glow, last, new float[][] {
                    {c0 * (radius - width), s0 * (radius - width), 0},
                    {c0 * (radius + width), s0 * (radius + width), 0},
                    {c1 * (radius + width), s1 * (radius + width), 0},
                    {c1 * (radius - width), s1 * (radius - width), 0}}, rgb, alpha);
        }
        pose.popPose();
    }

    /**
     * Blends each channel linearly and truncates the result, with no alpha byte; at t = 0.5,
     * PURPLE and CYAN give red (154 + 74) / 2 = 114.
     */
    private static int mix(int a, int b, float t) {
        int r = (int) (((a >> 16) & 255) * (1 - t) + ((b >> 16) & 255) * t);
        int g = (int) (((a >> 8) & 255) * (1 - t) + ((b >> 8) & 255) * t);
        int bl = (int) ((a & 255) * (1 - t) + (b & 255) * t);
        return (r << 16) | (g << 8) | bl;
    }

    @Override
    public AABB getRenderBoundingBox(PortalBlockEntity portal) {
        // The block cube is extended 2 blocks up and grown by 0.2 on every side, which covers the
        // cylinder top at 2.04 and the 0.442 outer ring radius.
        return new AABB(portal.getBlockPos()).expandTowards(0, 2, 0).inflate(0.2);
    }
}
