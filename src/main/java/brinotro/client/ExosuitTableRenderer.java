package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import brinotro.config.PoeClientConfig;
import brinotro.exosuit.ExosuitArmorItem;
import brinotro.exosuit.ExosuitTableBlock;
import brinotro.exosuit.ExosuitTableBlockEntity;
import brinotro.material.PoeMaterial;

/**
 * The Assembly Table's hologram.
 *
 * <p>The armor model is drawn in place as a translucent hologram (fainter for empty slots), with a
 * projector around it: a light column and ring at the emitter, rising particles, and a laser from
 * each eye lens to a horizontal scan band that sweeps up and down. The suit is scaled with
 * {@link #HEIGHT} inside {@link HoloDraw#modelSpace}.</p>
 */
public class ExosuitTableRenderer implements BlockEntityRenderer<ExosuitTableBlockEntity> {

    // Projector pad centre, in model-space pixels.
    private static final float PAD_X = 8 + 8;
    /**
     * Resolves to 17.8 px; the column, ring, motes and the suit's base all start from this height.
     */
    private static final float PAD_Y = 16 + 0.8f + 1f;
    private static final float PAD_Z = 8 + 8;

    /** The suit's rendered height, in pixels. */
    private static final float HEIGHT = 13.5f;

    /** Eye lens positions in model space. */
    private static final float[][] LENS = {{10.4f, 25.9f, 27f}, {21.6f, 25.9f, 27f}};

    public ExosuitTableRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    /**
     * Projector parts draw after suit() has popped its own transforms, all on the GLOW buffer.
     */
    @Override
    public void render(ExosuitTableBlockEntity table, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        Level level = table.getLevel();
        // The game time drives every animation, so nothing is drawn until the block entity has a
        // level.
        if (level == null) {
            return;
        }
        boolean reduced = PoeClientConfig.REDUCED_EFFECTS.get();
        // Wrapping at 72,000 ticks keeps the tick count small, so adding the fractional partial
        // tick to a float keeps its precision.
        float time = level.getGameTime() % 72_000L + partial;
        float fl = HoloDraw.flicker(time, reduced);

        pose.pushPose();
        HoloDraw.modelSpace(pose, table.getBlockState().getValue(ExosuitTableBlock.FACING));

        suit(table, pose, buffers, time, fl, reduced);

        VertexConsumer vc = buffers.getBuffer(PoeRenderTypes.GLOW);
        // Captured after suit() has restored the stack, so the projector uses plain model space
        // and not the suit's scaled, flipped one.
        PoseStack.Pose p = pose.last();
        HoloDraw.column(vc, p, PAD_X, PAD_Z, 5.2f, PAD_Y, 23.8f, 16,
                0x4FD8FF, 0.32f * fl, 0f);
        // Emitter ring — same x/z as the column.
        HoloDraw.ring(vc, p, PAD_X, PAD_Y + 0.05f, PAD_Z, 5.6f, 0.35f, 32,
                0xC8F6FF, 0.75f * fl, reduced ? 0 : (int) (time / 3f) % 4);
        if (!reduced) {
            for (int i = 0; i < 14; i++) {
                // Seed mod 6.28 gives an angle in radians: i=1 gives 37.17 - 31.4 = 5.77.
                float seed = i * 37.17f;
                // Each mote loops every 1/0.012 ≈ 83 ticks, with phases staggered by 0.13 so they
                // don't rise in step.
                float t = ((time * 0.012f) + i * 0.13f) % 1f;
                float a = (float) (seed % 6.28);
                // Four radii in turn (3.2, 4.1, 5.0, 5.9) spread the motes across the column.
                float r = 3.2f + (i % 4) * 0.9f;
                HoloDraw.mote(vc, p, PAD_X + Mth.cos(a) * r, PAD_Y + 1f + t * 15.5f, PAD_Z + Mth.sin(a) * r,
                        0.28f, 0xC8F6FF, (1f - t) * 0.8f * fl);
            }
        }

        // Laser beams from each eye to a scan band. The band follows a slow sine wave up and down
        // (held at the middle with reduced effects).
        float sweep = reduced ? 0.5f : 0.5f + 0.5f * Mth.sin(time * 0.05f);
        // The target runs from 19.8 (sweep 0) to 30.3 (sweep 1), sitting at 25.05 with reduced
        // effects; one full sweep takes about 126 ticks.
        float yTarget = 19.8f + sweep * 10.5f;
        for (float[] lens : LENS) {
            // Targets lean toward the suit's centreline (x=16) so the beams converge.
            float tx = 16f + (lens[0] < 16f ? -1.6f : 1.6f);
            // Targets end up at x 14.4 and 17.6, at the pad's centre z.
            beam(vc, p, lens, tx, yTarget, 16f, 0.32f * fl);
        }

        pose.popPose();
    }

    private static void suit(ExosuitTableBlockEntity table, PoseStack pose, MultiBufferSource buffers,
                             float time, float fl, boolean reduced) {
        pose.pushPose();
        // Gentle bob.
        float bob = reduced ? 0f : Mth.sin(time * 0.06f) * 0.25f;
        // Lifted 0.4 px off the pad, plus a bob of at most ±0.25 px.
        pose.translate(PAD_X, PAD_Y + 0.4f + bob, PAD_Z);
        // Scale the model to the desired height and flip it upright.
        pose.scale(16f, 16f, 16f);
        // A humanoid model stands 32 px tall, so k = 13.5/32 ≈ 0.42 brings it to HEIGHT.
        float k = HEIGHT / 32f;
        pose.scale(k, k, k);
        // Flipping two axes is a half turn about z rather than a mirror, so the model stands
        // upright and its face winding is unchanged.
        pose.scale(-1f, -1f, 1f);
        // Settle feet to the base of the figure.
        pose.translate(0, -1.501 / 1f, 0);

        for (int slot = 0; slot < ExosuitTableBlockEntity.PIECES; slot++) {
            ItemStack stack = table.getPieces().getStackInSlot(slot);
            // Empty or foreign slots fall back to VOLTIUM so a faint placeholder piece still
            // shows.
            PoeMaterial material = stack.getItem() instanceof ExosuitArmorItem armor
                    ? armor.getPoeMaterial() : PoeMaterial.VOLTIUM;
            ExosuitModel model = ExosuitClient.model(slot);
            // Clears any pose, crouch or child flag left on this model so the hologram always
            // stands neutral.
            neutral(model);
            model.setTier(material.tier());
            // With fl = 1 the alpha byte is 127 for a fitted piece and 40 for an empty slot.
            float alpha = (stack.isEmpty() ? 0.16f : 0.5f) * fl;
            int tint = FastColor.ARGB32.color((int) (alpha * 255), 110, 225, 255);
            VertexConsumer consumer = buffers.getBuffer(RenderType.entityTranslucentEmissive(
                    ExosuitArmorItem.texture(material, "")));
            // 0xF000F0 is full-bright packed light, so the hologram ignores world lighting.
            model.renderToBuffer(pose, consumer, 0xF000F0, OverlayTexture.NO_OVERLAY, tint);
        }
        pose.popPose();
    }

    private static void neutral(ExosuitModel model) {
        model.head.resetPose();
        model.hat.resetPose();
        model.body.resetPose();
        model.rightArm.resetPose();
        model.leftArm.resetPose();
        model.rightLeg.resetPose();
        model.leftLeg.resetPose();
        model.crouching = false;
        model.young = false;
        model.hideHands(false, false);
    }

    /**
     * A laser: two tapered ribbons from the eye that fade out toward the target, plus a flat
     * horizontal band at the scan target.
     */
    private static void beam(VertexConsumer vc, PoseStack.Pose p, float[] lens,
                             float tx, float ty, float tz, float a) {
        // Ribbons and band are 6.4 px wide along z at the target.
        float half = 3.2f;
        for (float dy : new float[]{-0.9f, 0.9f}) {
            // Front face (eye -> band).
            HoloDraw.vertex(vc, p, lens[0], lens[1], lens[2], 0xC8F6FF, a);
            HoloDraw.vertex(vc, p, lens[0], lens[1], lens[2], 0xC8F6FF, a);
            HoloDraw.vertex(vc, p, tx, ty + dy, tz - half, 0x4FD8FF, 0f);
            HoloDraw.vertex(vc, p, tx, ty + dy, tz + half, 0x4FD8FF, 0f);
            // Back face, reversed winding so the ribbon shows from both sides.
            HoloDraw.vertex(vc, p, lens[0], lens[1], lens[2], 0xC8F6FF, a);
            HoloDraw.vertex(vc, p, tx, ty + dy, tz + half, 0x4FD8FF, 0f);
            HoloDraw.vertex(vc, p, tx, ty + dy, tz - half, 0x4FD8FF, 0f);
            HoloDraw.vertex(vc, p, lens[0], lens[1], lens[2], 0xC8F6FF, a);
        }
        // The target band.
        HoloDraw.vertex(vc, p, tx, ty - 0.15f, tz - half, 0xC8F6FF, a * 1.6f);
        HoloDraw.vertex(vc, p, tx, ty + 0.15f, tz - half, 0xC8F6FF, a * 1.6f);
        HoloDraw.vertex(vc, p, tx, ty + 0.15f, tz + half, 0xC8F6FF, a * 1.6f);
        HoloDraw.vertex(vc, p, tx, ty - 0.15f, tz + half, 0xC8F6FF, a * 1.6f);
    }

    @Override
    public AABB getRenderBoundingBox(ExosuitTableBlockEntity table) {
        // Covers 1.2 blocks beyond each side and 1.2 above the block, so the projection is not
        // culled while the block itself is off screen.
        return new AABB(table.getBlockPos()).inflate(1.2, 0, 1.2).expandTowards(0, 1.2, 0);
    }
}
