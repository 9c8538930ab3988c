/*
 * Renders the Recycler's animated core each frame from its ACTIVE state and the game time. render
 * moves the origin to the block's horizontal centre and calls draw, which undoes that offset and
 * works in 1/16-block pixel units. draw writes glow columns, three nested boxes turning at
 * different rates, a sphere and orbiting motes into the GLOW buffer, then shows the input item
 * sinking into the core. Because draw takes time, flags and the input stack as arguments, it does
 * not need a block entity to run.
 */
package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.joml.Quaternionf;

import brinotro.config.PoeClientConfig;
import brinotro.machine.AbstractMachineBlock;
import brinotro.matter.RecyclerBlockEntity;

/**
 * The Recycler's black hole: glowing columns, a spinning core of nested boxes inside a glow sphere,
 * orbiting motes, and the input item sinking into the core while the machine runs.
 */
public class BlackHoleRenderer implements BlockEntityRenderer<RecyclerBlockEntity> {

    /**
     * RGB colours without alpha; each drawing call receives its alpha separately.
     */
    private static final int BLUE = 0x3A8BFF;
    private static final int CYAN = 0x4FD8FF;
    private static final int WHITE = 0xE6F6FF;

    /** Height of the core, in pixels. */
    private static final float CORE_Y = 9.1f;

    public BlackHoleRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    @SuppressWarnings("null")
    public void render(RecyclerBlockEntity recycler, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        // Without a level there is no game time to animate from, so nothing is drawn.
        if (recycler.getLevel() == null) return;
        boolean active = recycler.getBlockState().getValue(AbstractMachineBlock.ACTIVE);
        // Taking the tick count modulo 72,000 keeps the float small enough that partialTick still
        // adds a visible fraction; the animation jumps once each time it wraps.
        float time = recycler.getLevel().getGameTime() % 72_000L + partialTick;

        pose.pushPose();
        // draw translates back by -0.5 and scales by 1/16, so its origin is the block corner and
        // (8, 8) in pixels is the block centre.
        pose.translate(0.5, 0.0, 0.5);
        draw(pose, buffers, time, active, !PoeClientConfig.REDUCED_EFFECTS.get(),
                null, recycler.getInput().getStackInSlot(0));
        pose.popPose();
    }

    @SuppressWarnings("null")
    static void draw(PoseStack pose, MultiBufferSource buffers, float time, boolean active, boolean effects,
                     Quaternionf faceCamera, ItemStack input) {
        // Idle machines still glow, at 55 percent of the running brightness.
        float power = active ? 1.0f : 0.55f;
        // flicker ranges from 0.8 to 1.0; with effects off it stays at 1 so brightness is steady.
        float flicker = effects ? 0.9f + 0.1f * Mth.sin(time * 0.7f) : 1.0f;

        pose.pushPose();
        pose.translate(-0.5, 0.0, -0.5);
        pose.scale(1 / 16f, 1 / 16f, 1 / 16f);
        VertexConsumer glow = buffers.getBuffer(PoeRenderTypes.GLOW);
        PoseStack.Pose p = pose.last();

        // Inner and outer glow columns around the core.
        HoloDraw.column(glow, p, 8, 8, 0.45f, 12.4f, 10.3f, 8, CYAN, 0.75f * power * flicker, 0.35f * power);
        HoloDraw.column(glow, p, 8, 8, 0.9f, 12.4f, 10.3f, 8, CYAN, 0.25f * power * flicker, 0.08f);

        // The core bobs gently and spins faster while active.
        float y = CORE_Y + Mth.sin(time * 0.06f) * 0.25f;
        // Degrees per tick: active turns fully in about 103 ticks (360 / 3.5), idle in 300.
        float spin = time * (active ? 3.5f : 1.2f);
        // Each rotated box gets its own push and pop, so its rotations do not carry over to the
        // next box; the white innermost box is only translated.
        pose.pushPose();
        pose.translate(8, y, 8);
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(spin));
        pose.mulPose(Axis.XP.rotationDegrees(35));
        HoloDraw.box(glow, pose.last(), -1.30f, -1.30f, -1.30f, 1.30f, 1.30f, 1.30f,
                BLUE, 0.55f * power * flicker);
        pose.popPose();
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(-spin * 1.4f + 45));
        pose.mulPose(Axis.ZP.rotationDegrees(35));
        HoloDraw.box(glow, pose.last(), -0.95f, -0.95f, -0.95f, 0.95f, 0.95f, 0.95f,
                CYAN, 0.60f * power * flicker);
        pose.popPose();
        HoloDraw.box(glow, pose.last(), -0.45f, -0.45f, -0.45f, 0.45f, 0.45f, 0.45f,
                WHITE, 0.9f * power);
        // The sphere's alpha peaks at 40 when active with no flicker and drops to 17 idle at the
        // lowest flicker (40 × 0.55 × 0.8 = 17.6, truncated).
        SphereMesh.DEFAULT.render(glow, pose.last(), 2.4f, BLUE, (int) (40.0f * power * flicker), 0.0f);

        // Motes orbiting the core.
        if (effects) {
            // Sixteen motes spaced 0.39 radians apart; i % 4 cycles the orbit radius through 2.0,
            // 2.45, 2.9 and 3.35, and every third mote is white.
            for (int i = 0; i < 16; i++) {
                float a = time * (active ? 0.060f : 0.020f) + i * 0.39f;
                float r = 2.0f + (i % 4) * 0.45f;
                float h = Mth.sin(a * 1.7f + i) * 1.8f;
                HoloDraw.mote(glow, pose.last(), Mth.cos(a) * r, h, Mth.sin(a) * r,
                        0.11f, i % 3 == 0 ? WHITE : CYAN, 0.85f * power);
            }
        }

        // Leaves the core's translation so the item below is placed from the block-corner pixel
        // origin.
        pose.popPose();

        // The input item sinks into the core and shrinks while active.
        if (active && effects && !input.isEmpty()) {
            // rise runs from 0 to 1 every 40 ticks; the item moves from y 14.6 down to 9.6 and its
            // scale 5.5 × (1 - rise²) shrinks from 5.5 to 0, being 4.125 halfway.
            float rise = (time * 0.025f) % 1.0f;
            pose.pushPose();
            pose.translate(8, Mth.lerp(rise, 14.6f, CORE_Y + 0.5f), 8);
            float s = 5.5f * (1 - rise * rise);
            pose.scale(s, s, s);
            pose.mulPose(Axis.YP.rotationDegrees(time * 12f));
            // Drawn at full brightness so the item reads as lit by the core regardless of
            // surrounding light.
            Minecraft.getInstance().getItemRenderer().renderStatic(input,
                    ItemDisplayContext.FIXED, LightTexture.FULL_BRIGHT,
                    OverlayTexture.NO_OVERLAY, pose, buffers, null, 0);
            pose.popPose();
        }
        pose.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(RecyclerBlockEntity recycler) {
        // Only slightly larger than the block, since every effect stays within a few pixels of it.
        return new AABB(recycler.getBlockPos()).inflate(0.2);
    }
}
