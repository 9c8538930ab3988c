package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import brinotro.drone.DroneEntity;

/**
 * Renders the drone: a hovering body tinted by its material, two fans turning at a fixed rate in
 * opposite directions with a glow under each, and the whole craft pitched forward with its
 * movement speed.
 */
public class DroneRenderer extends EntityRenderer<DroneEntity> {

    /** Overall scale of the drone model. */
    private static final float SCALE = 0.75f;

    public DroneRenderer(final EntityRendererProvider.Context context) {
        super(context);
        shadowRadius = 0.45f;
    }

    @Override
    public void render(final DroneEntity drone, final float entityYaw, final float partialTick,
            final PoseStack pose, final MultiBufferSource buffers, final int light) {
        // The age includes partialTick, so hovering and fan spin move smoothly between ticks.
        final float age = drone.tickCount + partialTick;

        // Face along the head yaw and pitch forward with movement speed.
        final float yaw = Mth.rotLerp(partialTick, drone.yHeadRotO, drone.yHeadRot);
        // The walk speed is clamped to 0..1, which limits the forward pitch to 12°.
        final float bank = Mth.clamp(drone.walkAnimation.speed(partialTick), 0, 1) * 12f;

        final int rgb = drone.material().color();

        pose.pushPose();
        pose.translate(0, 0.6 + Mth.sin(age * 0.10f) * 0.05f, 0); // hover
        pose.mulPose(Axis.YP.rotationDegrees(180f - yaw));
        pose.mulPose(Axis.XP.rotationDegrees(-bank));
        pose.mulPose(Axis.ZP.rotationDegrees(Mth.sin(age * 0.07f) * 1.7f)); // it is in the air
        pose.scale(SCALE, SCALE, SCALE);

        // Body, centred on the origin.
        pose.pushPose();
        pose.translate(-0.5, -0.5, -0.5);
        ModuleModels.render("drone_body", pose, buffers, light, PoeRenderTypes.BLOCK_MIPPED, rgb);
        pose.popPose();

        // One fan on each side, spinning in opposite directions.
        for (int side = -1; side <= 1; side += 2) {
            pose.pushPose();
            // The fan is moved to its mount before turning and centred after, so it spins about
            // its own middle. At 40° per tick it makes two full turns a second.
            pose.translate(side * 10.7f / 16f, 0.4f, 0);
            pose.mulPose(Axis.YP.rotationDegrees(age * (side > 0 ? 40f : -40f)));
            pose.translate(-0.5, -0.5, -0.5);
            ModuleModels.render("drone_fan", pose, buffers, light, PoeRenderTypes.BLOCK_MIPPED, rgb);
            pose.popPose();
        }

        final VertexConsumer glow = buffers.getBuffer(PoeRenderTypes.GLOW);
        for (int side = -1; side <= 1; side += 2) {
            // Offsetting the phase by side (±1 radian) keeps the two glows from pulsing together.
            // Each pulse runs between 0.5 and 1.0.
            final float pulse = 0.75f + 0.25f * Mth.sin(age * 0.5f + side);
            HoloDraw.column(glow, pose.last(), side * 10.7f / 16f, 0, 0.09f, 0.1625f, -0.40f, 10, rgb,
                    0.6f * pulse, 0);
            // A second column, wider and fainter, sits around the brighter inner one.
            HoloDraw.column(glow, pose.last(), side * 10.7f / 16f, 0, 0.17f, 0.1625f, -0.20f, 12, rgb,
                    0.22f * pulse, 0);
        }
        pose.popPose();

        // The base renderer still draws the name tag.
        super.render(drone, entityYaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(final DroneEntity drone) {
        // The custom model does not use this; the block atlas satisfies the contract.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
