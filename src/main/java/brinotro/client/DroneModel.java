/*
 * Builds and animates a drone entity model for the entity renderer. createLayer lays out a body
 * part holding the hull boxes, four diagonal arms and four ducts, each duct carrying a child fan.
 * The constructor finds that body and the fans by the same names createLayer gave them, so the two
 * must be changed together. Each frame setupAnim sets the body's bob, turn, tilt and sway and
 * spins the fans, then renderToBuffer draws the body with all its children.
 */
package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import brinotro.drone.DroneEntity;

/**
 * Hand-built drone: a hull (nose, body, dorsal spine, ventral keel, camera mount),
 * four X arms and four ducted fans. Fan discs spin in the animation.
 */
public class DroneModel extends EntityModel<DroneEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("brinotro", "drone"), "main");

    /**
     * Distance in model units from the hull centre to each duct centre.
     */
    private static final float REACH = 14f;
    /**
     * Shared vertical offset of arms and ducts from the body pivot, so the arms meet the ducts at
     * one height.
     */
    private static final float ARM_Y = -2.5f;

    private final ModelPart body;
    private final ModelPart[] fans = new ModelPart[4];

    public DroneModel(ModelPart root) {
        this.body = root.getChild("body");
        // These lookups rely on the "duct" + i and "fan" names created in createLayer.
        for (int i = 0; i < 4; i++) this.fans[i] = body.getChild("duct" + i).getChild("fan");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Rest height 12 matches the base value setupAnim writes into body.y each frame.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5f, -3f, -6f, 10f, 6f, 12f)     // main hull
                .texOffs(0, 18).addBox(-2f, -5f, -4f, 4f, 2f, 8f)      // dorsal spine
                .texOffs(24, 18).addBox(-1f, -6f, -2f, 2f, 1f, 2f)     // top hump
                .texOffs(44, 0).addBox(-3.5f, -2.5f, -8f, 7f, 5f, 2f)  // nose cone
                .texOffs(0, 30).addBox(-4f, 3f, -5f, 8f, 4f, 8f)       // ventral keel
                .texOffs(32, 30).addBox(-1.5f, 4.5f, -9f, 3f, 3f, 4f)  // camera mount
                .texOffs(46, 30).addBox(-1f, 5f, -9.05f, 2f, 2f, 0f)   // dark lens plane
                .texOffs(0, 44).addBox(-4.5f, 7f, -0.5f, 3f, 3f, 4f)
                .texOffs(0, 44).addBox(-1.5f, 7f, -0.5f, 3f, 3f, 4f)
                .texOffs(0, 44).addBox(1.5f, 7f, -0.5f, 3f, 3f, 4f),
                PartPose.offset(0f, 12f, 0f));

        for (int i = 0; i < 4; i++) {
            // Angles run 45, 135, 225 and 315 degrees, putting the arms on the diagonals.
            float rot = (float) Math.toRadians(45 + 90 * i);
            // X-arm (from hull centre out to the motor)
            body.addOrReplaceChild("arm" + i, CubeListBuilder.create()
                            .texOffs(62, 0).addBox(-1.5f, -1f, 3f, 3f, 2f, 10f),
                    PartPose.offsetAndRotation(0f, ARM_Y, 0f, 0f, rot, 0f));

            // For i = 0, sin and cos of 45 degrees are about 0.707, so the duct sits about 9.9
            // units out on both x and z. The duct itself is not rotated; only the arm box, which
            // runs from 3 to 13 along its rotated z, reaches out toward it.
            float mx = Mth.sin(rot) * REACH;
            float mz = Mth.cos(rot) * REACH;
            PartDefinition duct = body.addOrReplaceChild("duct" + i, CubeListBuilder.create()
                    .texOffs(60, 14).addBox(-5f, -1.5f, -5f, 10f, 3f, 1f)   // shroud
                    .texOffs(60, 14).addBox(-5f, -1.5f, 4f, 10f, 3f, 1f)
                    .texOffs(60, 20).addBox(-5f, -1.5f, -4f, 1f, 3f, 8f)
                    .texOffs(60, 20).addBox(4f, -1.5f, -4f, 1f, 3f, 8f)
                    .texOffs(80, 20).addBox(-1.5f, 1.5f, -1.5f, 3f, 1f, 3f), // hub fairing
                    PartPose.offset(mx, ARM_Y, mz));
            // fan disc (the only thing animated)
            duct.addOrReplaceChild("fan", CubeListBuilder.create()
                            .texOffs(88, 0).addBox(-4f, 0f, -4f, 8f, 0f, 8f)    // blade disc (flat plane)
                            .texOffs(84, 14).addBox(-1f, -1f, -1f, 2f, 2f, 2f),
                    PartPose.ZERO);
        }
        // The 128 by 64 size must match the drone texture the texOffs values point into.
        return LayerDefinition.create(mesh, 128, 64);
    }

    @Override
    public void setupAnim(DroneEntity drone, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Bobs 0.8 units around the rest height, with a period of about 63 ticks (2π / 0.1).
        body.y = 12f + Mth.sin(ageInTicks * 0.1f) * 0.8f;
        // Follows only 30% of the head yaw: a 90 degree turn gives about 0.47 rad.
        body.yRot = netHeadYaw * Mth.DEG_TO_RAD * 0.3f;
        // Clamping keeps the forward tilt between 0 and 0.2 rad however fast the drone moves.
        body.xRot = Mth.clamp(limbSwingAmount, 0f, 1f) * 0.2f;
        body.zRot = Mth.sin(ageInTicks * 0.07f) * 0.03f;  // faint sway
        // Even and odd fans spin in opposite directions at 1.6 rad per tick, so diagonally
        // opposite fans share a direction.
        for (int i = 0; i < 4; i++) fans[i].yRot = ageInTicks * (i % 2 == 0 ? 1.6f : -1.6f);
    }

    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int packedLight,
                               int packedOverlay, int color) {
        // Only body is rendered, and its arm, duct and fan children are drawn with it.
        body.render(pose, buffer, packedLight, packedOverlay, color);
    }
}
