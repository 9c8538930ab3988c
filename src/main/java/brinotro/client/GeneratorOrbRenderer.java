/*
 * Renders a generator controller's block entity in one of two modes chosen by its FORMED state.
 * Unformed, it draws the structure highlight and the diorama at block size, turned to face the
 * controller's direction. Formed, it moves to the corner of the 3x3x3 box around the structure
 * centre and scales everything by 3. It then draws the unformed block model as a large shell,
 * flushes it, and draws the diorama scaled inside. The enlarged bounding box and the off-screen
 * flag keep the large formed render from being culled.
 */
package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.data.ModelData;

import brinotro.client.structure.StructureHighlight;
import brinotro.machine.AbstractGeneratorBlock;
import brinotro.machine.AbstractGeneratorBlockEntity;
import brinotro.machine.nutritive.NutritiveGeneratorBlock;
import brinotro.multiblock.StructureValidator;

/**
 * Two-stage 3D rendering of the generator multiblock:
 * unformed controllers render the structure highlight and the centerpiece at block scale;
 * once formed the controller renders its block model scaled up over the whole 3x3x3 structure
 * and the centerpiece scaled to match.
 */
public class GeneratorOrbRenderer implements BlockEntityRenderer<AbstractGeneratorBlockEntity> {

    /**
     * A factor of 3 makes one block-model unit cover the full 3-block width of the structure.
     */
    private static final float SCALE = 3f;

    public GeneratorOrbRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(AbstractGeneratorBlockEntity be, float pt, PoseStack pose, MultiBufferSource buffers,
                       int light, int overlay) {
        BlockState state = be.getBlockState();
        // Nothing is drawn without a level or for a block that is not a generator, since the
        // property reads below need the generator's state properties.
        if (be.getLevel() == null || !(state.getBlock() instanceof AbstractGeneratorBlock)) return;
        int tier = state.getValue(AbstractGeneratorBlock.TIER);
        boolean active = state.getValue(AbstractGeneratorBlock.ACTIVE);
        boolean formed = state.getValue(AbstractGeneratorBlock.FORMED);
        // OCEAN exists only on some generator blocks, so it is read only when present and is false
        // otherwise.
        boolean ocean = state.hasProperty(NutritiveGeneratorBlock.OCEAN)
                && state.getValue(NutritiveGeneratorBlock.OCEAN);
        Direction facing = state.getValue(AbstractGeneratorBlock.FACING);

        if (!formed) {
            StructureHighlight.render(be.getLevel(), be.getBlockPos(), facing, pt, pose, buffers);
            pose.pushPose();
            // The model is rotated about the block's vertical centre line by 180 minus the
            // facing's yaw: NORTH (yaw 180) gives 0°, SOUTH (yaw 0) gives 180°.
            pose.translate(0.5, 0, 0.5);
            pose.mulPose(Axis.YP.rotationDegrees(180 - facing.toYRot()));
            pose.translate(-0.5, 0, -0.5);
            GeneratorDioramas.render(be, be.getBlockPos(), facing, be.getMachineType(), ocean, active,
                    tier, be.getLevel(), pt, pose, buffers, light);
            pose.popPose();
            // The return keeps the unformed path from also running the formed rendering.
            return;
        }

        BlockPos center = StructureValidator.center(be.getBlockPos(), facing);
        // offset from the controller to the structure's center
        var off = center.subtract(be.getBlockPos());
        BlockPos above = center.above();
        // Light is sampled one block above the centre, and that value lights both the shell model
        // and the centerpiece instead of the controller's own light.
        int centerLight = LevelRenderer.getLightColor(be.getLevel(), above);
        pose.pushPose();
        // The pose moves to the minimum corner of the 3x3x3 box around the centre. If the centre
        // is one block +Z from the controller, off is (0,0,1) and the shift is (-1,-1,0); scaling
        // by 3 then stretches the unit cube over the whole structure.
        pose.translate(off.getX() - 1, off.getY() - 1, off.getZ() - 1);
        pose.scale(SCALE, SCALE, SCALE);
        // the unformed block model, scaled up to cover the whole structure
        BlockState unformedState = state.setValue(AbstractGeneratorBlock.FORMED, false);
        // The FORMED=false state's model is what gets drawn as the scaled shell.
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(unformedState, pose, buffers,
                centerLight, OverlayTexture.NO_OVERLAY,
                ModelData.EMPTY, null);
        // flush the scaled model before drawing the centerpiece
        if (buffers instanceof MultiBufferSource.BufferSource bs) {
            // The solid and mipped batches are drawn now, so the scaled model reaches the screen
            // before the centerpiece; this only happens when the buffer source can be flushed.
            bs.endBatch(Sheets.solidBlockSheet());
            bs.endBatch(PoeRenderTypes.BLOCK_MIPPED);
        }
        // centerpiece: aligned to facing, as in the unformed case
        pose.translate(0.5, 0, 0.5);
        // This is the same facing rotation as the unformed case, applied inside the scaled space,
        // so it pivots on the centre of the whole structure.
        pose.mulPose(Axis.YP.rotationDegrees(180 - facing.toYRot()));
        pose.translate(-0.5, 0, -0.5);
        // world position of the structure's base center
        Vec3 centerPos =
                new Vec3(center.getX() + 0.5, center.getY() - 1, center.getZ() + 0.5);
        // centerPos is the world position of the structure's bottom face at its centre column
        // (centre y minus 1), passed along with the scale.
        GeneratorDioramas.renderScaled(be, be.getBlockPos(), facing, be.getMachineType(), ocean,
                active, tier, be.getLevel(), pt, pose, buffers, centerLight, SCALE, centerPos);
        pose.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(AbstractGeneratorBlockEntity be) {
        // The box is the controller's block grown by 3 on every side, which covers the scaled
        // render wherever the centre lies next to the controller.
        return new AABB(be.getBlockPos()).inflate(SCALE);
    }

    @Override
    public boolean shouldRenderOffScreen(AbstractGeneratorBlockEntity be) {
        // Only formed controllers draw while off-screen, because only they draw beyond their own
        // block.
        return be.getBlockState().getValue(AbstractGeneratorBlock.FORMED);
    }

    @Override
    public int getViewDistance() {
        // The render distance is 160 blocks (10 chunks).
        return 10 * 16;
    }
}
