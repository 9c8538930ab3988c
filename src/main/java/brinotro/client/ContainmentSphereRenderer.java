package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;

import brinotro.capture.ContainmentSphereEntity;

/**
 * Renders a thrown containment sphere as its item, spinning and drawn at full brightness.
 * The item model brings its own texture; the block atlas is only returned to satisfy the renderer.
 */
public class ContainmentSphereRenderer extends EntityRenderer<ContainmentSphereEntity> {

    private final ItemRenderer itemRenderer;

    public ContainmentSphereRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(ContainmentSphereEntity sphere, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffer, int light) {
        // Skip the first ticks while the sphere is still right in front of the camera.
        if (sphere.tickCount < 2
                && entityRenderDispatcher.camera.getEntity().distanceToSqr(sphere) < 3.5 * 3.5) {
            // Returning here also skips super.render, so nothing at all is drawn for this sphere
            // on such a frame.
            return;
        }

        pose.pushPose();
        // Adding partialTick keeps the spin smooth between ticks. At age 10 the sphere is turned
        // 240° about Y and 170° about X.
        float age = sphere.tickCount + partialTick;
        pose.translate(0.0, 0.15, 0.0);
        pose.mulPose(Axis.YP.rotationDegrees(age * 24.0f));
        pose.mulPose(Axis.XP.rotationDegrees(age * 17.0f));
        pose.scale(1.1f, 1.1f, 1.1f);
        // Full bright, regardless of the light at the sphere's position.
        itemRenderer.renderStatic(sphere.getItem(), ItemDisplayContext.GROUND,
                15728880, OverlayTexture.NO_OVERLAY, pose, buffer, sphere.level(), sphere.getId());
        // Popped before super.render, so whatever the base renderer draws is not lifted, spun or
        // scaled.
        pose.popPose();

        super.render(sphere, yaw, partialTick, pose, buffer, light);
    }

    @Override
    public ResourceLocation getTextureLocation(ContainmentSphereEntity sphere) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
