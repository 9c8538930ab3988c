// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.renderer.block.model;

import com.mojang.blaze3d.vertex.PoseStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class ItemTransform {
    public static final ItemTransform NO_TRANSFORM = new ItemTransform(new Vector3f(), new Vector3f(), new Vector3f(1.0F, 1.0F, 1.0F));

    public final Vector3f rotation;
    public final Vector3f translation;
    public final Vector3f scale;

    public ItemTransform(Vector3f rotation, Vector3f translation, Vector3f scale) {
        this.rotation = rotation;
        this.translation = translation;
        this.scale = scale;
    }

    public void apply(boolean leftHand, PoseStack poseStack) {
        if (this == NO_TRANSFORM) return;
        float side = leftHand ? -1.0F : 1.0F;
        poseStack.translate(side * translation.x(), translation.y(), translation.z());
        float rad = (float) Math.PI / 180F;
        poseStack.mulPose(new Quaternionf().rotationXYZ(rotation.x() * rad, rotation.y() * rad * side, rotation.z() * rad * side));
        poseStack.scale(scale.x(), scale.y(), scale.z());
    }
}
