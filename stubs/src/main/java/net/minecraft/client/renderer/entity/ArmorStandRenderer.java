// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.ArmorStand;

// O suporte de armadura: um modelo humanoide (o do jogo tem as suas varetas) e a camada da armadura vestida.
public class ArmorStandRenderer extends LivingEntityRenderer<ArmorStand, HumanoidModel<ArmorStand>> {
    public ArmorStandRenderer(EntityRendererProvider.Context context) {
        super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.ARMOR_STAND)), 0.0F);
        // Only the armor layer here; Minecraft also adds held-item, elytra and head layers.
        addLayer(new HumanoidArmorLayer<>(this, new HumanoidModel<>(context.bakeLayer(ModelLayers.ARMOR_STAND_INNER_ARMOR)),
                new HumanoidModel<>(context.bakeLayer(ModelLayers.ARMOR_STAND_OUTER_ARMOR))));
    }

    @Override
    public ResourceLocation getTextureLocation(ArmorStand entity) { return ResourceLocation.withDefaultNamespace("textures/entity/armorstand/wood.png"); }
}
