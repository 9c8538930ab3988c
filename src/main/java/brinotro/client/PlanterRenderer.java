/*
 * Block-entity renderer for planters. Each frame it reads the block state's active flag and
 * facing, rotates the drawing about the block's center to the facing yaw, then draws every
 * unlocked plot through PlantDrawer and the sliding arm model. render works out the light and
 * animation time and hands them to both static helpers, which take everything they need as
 * arguments.
 */
package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import brinotro.config.PoeClientConfig;
import brinotro.machine.AbstractMachineBlock;
import brinotro.planter.PlantResolver;
import brinotro.planter.PlanterBlockEntity;
import brinotro.planter.PlanterLayout;

/**
 * Renders a planter's plots (soil and plants) and its sliding arm.
 */
public class PlanterRenderer implements BlockEntityRenderer<PlanterBlockEntity> {

    /**
     * The arm's swing amplitude in model units of 1/16 block, so it moves at most 4.2/16 of a
     * block either way.
     */
    private static final float ARM_TRAVEL = 4.2f;

    public PlanterRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(PlanterBlockEntity machine, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        Level level = machine.getLevel();
        // Without a level there is nothing to light or animate, so nothing is drawn.
        if (level == null) return;
        BlockState state = machine.getBlockState();
        // A state without these properties is treated as inactive and facing north.
        boolean active = state.hasProperty(AbstractMachineBlock.ACTIVE) && state.getValue(AbstractMachineBlock.ACTIVE);
        Direction facing = state.hasProperty(AbstractMachineBlock.FACING) ? state.getValue(AbstractMachineBlock.FACING) : Direction.NORTH;
        // Game ticks plus the partial tick, so the animations move smoothly between ticks.
        float time = level.getGameTime() + partialTick;

        // While running, contents and arm get full block light; sky light is kept.
        int lit = active ? LightTexture.pack(15, LightTexture.sky(packedLight)) : packedLight;

        // Translating to the block's center before rotating turns the contents in place instead of
        // swinging them around a corner.
        pose.pushPose();
        pose.translate(0.5, 0, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(PlanterLayout.yaw(facing)));
        pose.translate(-0.5, 0, -0.5);
        renderContents(machine, pose, buffers, lit, time, level);
        // Passing 0 while inactive parks the arm at its center.
        renderArm(pose, buffers, lit, active ? time : 0f);
        pose.popPose();
    }

    public static void renderContents(PlanterBlockEntity machine, PoseStack pose,
                                      MultiBufferSource buffers, int lit, float time, Level level) {
        // Only unlocked plots are drawn. The count also drives cell width and positions, so the
        // layout changes as plots unlock.
        int count = machine.unlockedPlotsClient();
        float cell = PlanterLayout.cellWidth(count);
        for (int i = 0; i < count; i++) {
            ItemStack seed = machine.getItems().getStackInSlot(i);
            float[] c = PlanterLayout.cellCenter(count, i);
            pose.pushPose();
            // Plots sit 0.225 of a block up, and 0.3375 is passed as the height room for bed and
            // plant together.
            pose.translate(c[0], 0.225f, c[1]);
            // Adding i * 17 to the time offsets each plot's icon so they do not bob and spin in
            // step.
            PlantDrawer.draw(pose, buffers, PlantResolver.resolve(seed), seed,
                    machine.getPlotSoil(i), machine.getPlotProgress(i),
                    cell, 0.3375f, lit, level, machine.getBlockPos(), time + i * 17);
            pose.popPose();
        }
    }

    /** Slides the arm back and forth along x; a time of 0 leaves it parked. */
    public static void renderArm(PoseStack pose, MultiBufferSource buffers, int lit, float time) {
        // Swings between -4.2 and +4.2 model units with a period of 2π / 0.035, about 180 ticks. A
        // time of exactly 0 skips the sine and parks the arm.
        float x = time == 0 ? 0 : Mth.sin(time * 0.035f) * ARM_TRAVEL;
        pose.pushPose();
        pose.translate(x / 16f, 0, 0); // model units are 1/16
        ModuleModels.render("planter_arm", pose, buffers, lit, PoeRenderTypes.BLOCK_MIPPED);
        pose.popPose();
    }

    @Override
    public int getViewDistance() {
        // Read from the client config on each call, so a changed setting applies without
        // rebuilding the renderer.
        return PoeClientConfig.PLANTER_RENDER_DISTANCE.get();
    }
}
