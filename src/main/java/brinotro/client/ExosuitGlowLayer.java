/*
 * A render layer that, for each armour slot holding an exosuit piece, poses that piece's model
 * like the parent humanoid model and draws its glow texture over it. Each pass reads the material
 * tier, active components and energy from the worn stack, and hides the hands where gauntlets are
 * worn.
 */
package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import brinotro.exosuit.ExosuitArmorItem;

/**
 * Emissive layer of the Exosuit: for each worn piece, draws the material's {@code _glow} texture
 * over the piece's model, in the pose of the player's or mob's model. With energy the light is
 * stronger and the wave runs faster.
 */
class ExosuitGlowLayer<T extends LivingEntity, M extends HumanoidModel<T>> extends RenderLayer<T, M> {

    /**
     * Fixed visiting order; hand slots are not checked.
     */
    private static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    ExosuitGlowLayer(RenderLayerParent<T, M> parent) {
        super(parent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void render(PoseStack pose, MultiBufferSource buffers, int light, T entity, float limbSwing,
                       float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Invisible entities get no glow at all.
        if (entity.isInvisible()) {
            return;
        }
        for (EquipmentSlot slot : SLOTS) {
            ItemStack stack = entity.getItemBySlot(slot);
            if (!(stack.getItem() instanceof ExosuitArmorItem piece)) {
                continue;
            }
            ExosuitModel model = ExosuitClient.model(piece.pieceIndex());
            // The parent's pose is copied first so the glow lines up with the armour; the double
            // cast through the wildcard type bridges the model's generic parameter to T.
            getParentModel().copyPropertiesTo((HumanoidModel<T>) (HumanoidModel<?>) model);
            model.setTier(piece.getPoeMaterial().tier());
            model.hideHands(GauntletClient.wornOn(entity, HumanoidArm.RIGHT),
                    GauntletClient.wornOn(entity, HumanoidArm.LEFT));
            model.setActiveComponents(ExosuitClient.activeComponents(stack));
            // Tick age becomes seconds for the animation, e.g. 100 ticks gives 5.0; any stored
            // energy above zero selects the lit mode.
            model.renderGlow(pose, buffers, ExosuitArmorItem.texture(piece.getPoeMaterial(), "_glow"),
                    ageInTicks / 20.0F, ExosuitArmorItem.getEnergy(stack) > 0);
        }
    }
}
