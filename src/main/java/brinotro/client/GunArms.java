package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The hands holding the gun in first person: the player's own arm models, each pointed from a shoulder
 * position at a point on the gun (the grip for the main hand, the fore end for the off hand).
 */
public final class GunArms {

    // Where the hands go on the gun, in model pixels: the grip for the main hand, the fore end for the off hand.
    static float GRIP_X = 1.9f, GRIP_Y = 4.2f, GRIP_Z = 8.0f;
    static float FORE_X = 10.6f, FORE_Y = 4.4f, FORE_Z = 8.0f;

    // Shoulder positions the arms are aimed from; X is mirrored for the side being drawn.
    static float MAIN_SHOULDER_X = 0.62f, MAIN_SHOULDER_Y = -0.98f, MAIN_SHOULDER_Z = 0.05f;
    static float OFF_SHOULDER_X = -0.42f, OFF_SHOULDER_Y = -1.02f, OFF_SHOULDER_Z = -0.12f;

    /** Degrees of roll about the arm, signed by the side being drawn. */
    static float MAIN_ROLL = 200f;
    static float OFF_ROLL = 160f;

    /** Scale of the drawn arms. */
    static float ARM_SCALE = 1.0f;

    private GunArms() {
    }

    public static void render(PoseStack pose, MultiBufferSource buffers, int light,
                              AbstractClientPlayer player, ItemStack stack,
                              float partialTick, float equip) {
        Minecraft mc = Minecraft.getInstance();
        EntityRenderer<? super AbstractClientPlayer> raw = mc.getEntityRenderDispatcher().getRenderer(player);
        // Only a PlayerRenderer provides the arm model; with any other renderer no arms are drawn.
        if (!(raw instanceof PlayerRenderer renderer)) {
            return;
        }
        HumanoidArm mainArm = player.getMainArm();
        // The value +1 means right-handed and -1 left-handed. It mirrors the shoulder X, the roll
        // and the item display context.
        int side = mainArm == HumanoidArm.RIGHT ? 1 : -1;

        // Rebuild the gun's first-person transform, so the grip and fore end are read in the same
        // coordinates the gun is drawn with.
        PoseStack gun = new PoseStack();
        // This is a fresh stack, separate from pose, so the grip and fore end come out relative to
        // the gun transform's own origin. The arms are then drawn in pose from those points.
        GunClientHandler.gunTransform(gun, side, partialTick, equip);
        // Apply the item model's own first-person display transform for the hand the gun is held in.
        ItemDisplayContext context = side > 0
                ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                : ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
        // Passing true for left-handed makes the model mirror its display transform, matching how
        // the gun is drawn in that hand.
        mc.getItemRenderer().getModel(stack, player.level(), player, 0)
                .applyTransform(context, gun, side < 0);
        gun.translate(-0.5f, -0.5f, -0.5f);

        // Model pixels are divided by 16 into block units, e.g. GRIP_X 1.9 becomes 0.11875.
        Vector3f grip = gun.last().pose().transformPosition(new Vector3f(GRIP_X / 16f, GRIP_Y / 16f, GRIP_Z / 16f));
        Vector3f fore = gun.last().pose().transformPosition(new Vector3f(FORE_X / 16f, FORE_Y / 16f, FORE_Z / 16f));

        PlayerModel<AbstractClientPlayer> model = renderer.getModel();
        boolean slim = player.getSkin().model() == PlayerSkin.Model.SLIM;
        ResourceLocation skin = player.getSkin().texture();
        // The main arm uses the left model part exactly when the main hand is left; the off arm
        // always uses the opposite part.
        boolean mainIsRight = side > 0;
        // Main hand on the grip, off hand forward on the fore end.
        arm(pose, buffers, light, player, model, skin, slim,
                !mainIsRight, grip, new Vector3f(MAIN_SHOULDER_X * side, MAIN_SHOULDER_Y, MAIN_SHOULDER_Z), MAIN_ROLL * side);
        arm(pose, buffers, light, player, model, skin, slim,
                mainIsRight, fore, new Vector3f(OFF_SHOULDER_X * side, OFF_SHOULDER_Y, OFF_SHOULDER_Z), OFF_ROLL * side);
    }

    private static void arm(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                            PlayerModel<AbstractClientPlayer> model, ResourceLocation skin, boolean slim,
                            boolean left, Vector3f hand, Vector3f shoulder, float roll) {
        ModelPart armPart = left ? model.leftArm : model.rightArm;
        ModelPart sleeve = left ? model.leftSleeve : model.rightSleeve;
        // Save the parts' pose, scale and visibility so the player model is left as it was.
        PartPose armPose = armPart.storePose();
        PartPose sleevePose = sleeve.storePose();
        float armY = armPart.yScale;
        float sleeveY = sleeve.yScale;
        boolean armVisible = armPart.visible;
        boolean sleeveVisible = sleeve.visible;
        // At the hand, turn +Y onto the shoulder-to-hand direction, then roll about that axis.
        Vector3f dir = new Vector3f(hand).sub(shoulder).normalize();
        pose.pushPose();
        pose.translate(hand.x, hand.y, hand.z);
        // This maps the arm model's +Y, its length axis, onto the shoulder-to-hand direction.
        pose.mulPose(new Quaternionf().rotationTo(0f, 1f, 0f, dir.x, dir.y, dir.z));
        pose.mulPose(Axis.YP.rotationDegrees(roll));
        pose.scale(ARM_SCALE, ARM_SCALE, ARM_SCALE);

        // Shift the arm model so its hand end sits at the target point.
        float center = slim ? 0.5f : 1.0f;
        // This centres the arm's width on the axis (1 px, or 0.5 px for the slim arm). It also
        // moves it 10 px (5/8 block) along -Y, so the end of the arm lands on the hand point.
        pose.translate((left ? -center : center) / 16f, -5f / 8f, 0f);

        // A zero pose stops the part's own pivot and rotation from adding to the transform built
        // above.
        armPart.loadPose(PartPose.ZERO);
        armPart.yScale = 1f;
        armPart.visible = true;
        armPart.render(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(skin)), light, OverlayTexture.NO_OVERLAY);
        sleeve.loadPose(PartPose.ZERO);
        sleeve.yScale = 1f;
        // The sleeve layer follows the player's skin customisation setting; the arm itself is
        // always shown.
        sleeve.visible = player.isModelPartShown(left ? PlayerModelPart.LEFT_SLEEVE
                : PlayerModelPart.RIGHT_SLEEVE);
        // The sleeve overlay uses a translucent render type, while the arm uses cutout.
        sleeve.render(pose, buffers.getBuffer(RenderType.entityTranslucent(skin)), light, OverlayTexture.NO_OVERLAY);
        pose.popPose();

        // The saved state is restored, since this same model is used to render the player
        // elsewhere.
        armPart.loadPose(armPose);
        armPart.yScale = armY;
        armPart.visible = armVisible;
        sleeve.loadPose(sleevePose);
        sleeve.yScale = sleeveY;
        sleeve.visible = sleeveVisible;
    }
}
