/*
 * Draws a shield item from the vanilla shield model's handle and plate, using a texture chosen by
 * the material's id. The model is baked on the first renderByItem call and reused after that. When
 * the glow flag is set at construction, the plate is drawn a second time with a glow texture.
 */
package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ShieldModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import brinotro.material.PoeMaterial;

/**
 * Shield item renderer for PoE tiers: the vanilla shield model with a
 * per-material texture, plus an optional emissive overlay
 * (<tier>_shield_glow.png) drawn on the plate. The banner layer is not drawn.
 */
public class TieredShieldRenderer extends BlockEntityWithoutLevelRenderer {
    private final PoeMaterial material;
    private final ResourceLocation texture;
    private final ResourceLocation glow;
    private ShieldModel model;

    public TieredShieldRenderer(PoeMaterial material, boolean glow) {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(),
                Minecraft.getInstance().getEntityModels());
        this.material = material;
        this.texture = ResourceLocation.fromNamespaceAndPath(
                "brinotro",
                "textures/entity/shield/" + material.id() + "_shield.png");
        // A null glow location is how renderByItem knows to skip the overlay pass.
        this.glow = glow
                ? ResourceLocation.fromNamespaceAndPath(
                "brinotro",
                "textures/entity/shield/" + material.id() + "_shield_glow.png") : null;
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack pose,
                             MultiBufferSource buffer, int light, int overlay) {
        // The model is built lazily on the first render, then kept in the field for every later
        // call.
        if (model == null) {
            model = new ShieldModel(Minecraft.getInstance()
                    .getEntityModels().bakeLayer(ModelLayers.SHIELD));
        }
        // The push and pop around the flip keep the scale from leaking into the caller's pose.
        pose.pushPose();
        pose.scale(1.0f, -1.0f, -1.0f); // vanilla shield flip
        VertexConsumer vc = ItemRenderer
                .getFoilBufferDirect(buffer, model.renderType(texture), true, stack.hasFoil());
        model.handle().render(pose, vc, light, overlay);
        model.plate().render(pose, vc, light, overlay);
        // emissive overlay on the plate only
        if (glow != null) {
            var glowVc = buffer.getBuffer(RenderType.eyes(glow));
            // The plate is drawn again with the same pose and light, so the glow texture lines up
            // exactly over the base plate.
            model.plate().render(pose, glowVc, light, overlay);
        }
        pose.popPose();
    }

    public PoeMaterial getMaterial() {
        return material;
    }
}
