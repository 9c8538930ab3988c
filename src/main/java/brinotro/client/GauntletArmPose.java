package brinotro.client;

import net.minecraft.client.model.HumanoidModel;
import net.neoforged.fml.common.asm.enumextension.EnumProxy;
import net.neoforged.neoforge.client.IArmPoseTransformer;

/** Enum-extension proxy for the gauntlet arm pose and its arm transform. */
public final class GauntletArmPose {

    // Proxy for the extended enum entry; the loader creates the real entry at runtime.
    public static final EnumProxy<HumanoidModel.ArmPose> PROXY = new EnumProxy<>(HumanoidModel.ArmPose.class, false, (IArmPoseTransformer) (model, entity, arm) ->
            GauntletAnim.poseArm(model, entity, arm));

    /**
     * Holds only the static proxy. The arm pose itself is recomputed in GauntletAnim.poseArm each
     * frame.
     */
    private GauntletArmPose() {}
}
