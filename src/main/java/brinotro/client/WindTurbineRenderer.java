/*
 * Draws only the spinning rotor of a wind turbine, six blocks above its base block entity; solar
 * units draw nothing here. The rotor angle builds up frame by frame in a static map keyed by block
 * position, so the spin stays smooth as speed changes. The static rotor method builds the hub and
 * three tinted blades from module models. WindTurbineItemRenderer uses it too.
 */
package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

import brinotro.machine.AbstractMachineBlock;
import brinotro.machine.TierColors;
import brinotro.renewable.RenewableBlock;
import brinotro.renewable.RenewableBlockEntity;

public class WindTurbineRenderer implements BlockEntityRenderer<RenewableBlockEntity> {

    /**
     * For each position it holds the current angle in degrees and the last frame's time, and it is
     * shared by every renderer instance.
     */
    private static final Map<BlockPos, float[]> ANGLES = new HashMap<>();
    static final float HUB_X = 8F, HUB_Y = 8.5F, HUB_Z = 0.8F, BLADE_WIDTH = 1.6F, BLADE_LENGTH = 2.2F;

    public WindTurbineRenderer(BlockEntityRendererProvider.Context c) {
    }

    @Override
    public void render(RenewableBlockEntity entity, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light, int overlay) {
        if (entity.isSolar() || entity.getLevel() == null) {
            return;
        }
        // The position is made immutable because a mutable key could change after it is stored and
        // break the lookup.
        float[] state = ANGLES.computeIfAbsent(entity.getBlockPos().immutable(),
                p -> new float[] {0F, 0F});
        float time = entity.getLevel().getGameTime() + partialTick;
        // The first frame after a position is added adds no rotation. Later gaps are clamped to 0
        // to 5 ticks, so a stall or a time jump never spins the rotor wildly.
        float delta = state[1] == 0F ? 0F : Math.max(0F, Math.min(5F, time - state[1]));
        state[1] = time;
        // Any positive speed is raised to at least 0.35. At speed 1 one tick adds 35 degrees, and
        // a speed of 0.1 still adds 12.25.
        float speed = entity.getClientSpeed() <= 0F ? 0F : Math.max(0.35F, entity.getClientSpeed());
        state[0] = (state[0] + delta * speed * 35F) % 360F;

        Direction facing = entity.getBlockState().getValue(AbstractMachineBlock.FACING);
        // Sample light at the rotating hub, not at the static base/nacelle.
        BlockPos hub = entity.getBlockPos().above(6).relative(facing);
        int hubLight = LevelRenderer.getLightColor(entity.getLevel(), hub);
        int rgb = TierColors.rgb(entity.getBlockState().getBlock() instanceof RenewableBlock renewable
                ? renewable.getTier() : 1);

        pose.pushPose();
        // Six blocks up is the top of the turbine's tower.
        pose.translate(0.0F, 6.0F, 0.0F);
        rotor(pose, buffers, hubLight, facing, state[0], rgb);
        pose.popPose();
    }

    static void rotor(PoseStack pose, MultiBufferSource buffers, int light, Direction facing,
            float angle, int rgb) {
        pose.pushPose();
        // Rotate the +Z-facing rotor plane into the machine's horizontal facing.
        pose.translate(0.5, 0.0, 0.5);
        // NORTH has toYRot 180, which gives no rotation, so the model's own orientation faces
        // north. SOUTH gives 180 degrees.
        pose.mulPose(Axis.YP.rotationDegrees(-facing.toYRot() + 180.0F));
        pose.translate(-0.5, 0.0, -0.5);
        // Move to the hub position, given in model pixels.
        pose.translate(HUB_X / 16.0F, HUB_Y / 16.0F, HUB_Z / 16.0F);
        // The spin is about the Z axis through the hub at (0.5, 0.53125, 0.05) blocks.
        pose.mulPose(Axis.ZP.rotationDegrees(angle));

        pose.pushPose();
        pose.translate(-0.5, -0.5, -0.5);
        ModuleModels.render("wind_rotor_hub", pose, buffers, light, PoeRenderTypes.BLOCK_MIPPED);
        pose.popPose();

        // The three blades are 120 degrees apart. After scaling, the -0.5 offset is 0.8 block on
        // X, 1.1 on Y and 0.5 on Z, which centres each stretched blade on the hub.
        for (int i = 0; i < 3; i++) {
            pose.pushPose();
            pose.mulPose(Axis.ZP.rotationDegrees(i * 120.0F));
            // Keep blade thickness fixed while stretching length and width.
            pose.scale(BLADE_WIDTH, BLADE_LENGTH, 1.0F);
            pose.translate(-0.5, -0.5, -0.5);
            ModuleModels.render("wind_blade", pose, buffers, light,
                    PoeRenderTypes.BLOCK_MIPPED, rgb);
            pose.popPose();
        }
        pose.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(RenewableBlockEntity entity) {
        return entity.getRenderBox();
    }

    @Override
    public boolean shouldRenderOffScreen(RenewableBlockEntity entity) {
        return true;
    }

    /** Keeps the raised rotor rendering from a long distance. */
    @Override
    public int getViewDistance() {
        return 128;
    }
}
