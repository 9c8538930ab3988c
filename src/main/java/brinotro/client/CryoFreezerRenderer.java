/*
 * Draws up to two frozen items from the freezer's output on the machine's floor, each as a
 * one-count copy of an output stack. Output slots are walked in order, and each drawn item takes
 * the next resting spot in SLOT_X. The walk stops once both spots are used. Each item is turned to
 * the block's facing, placed in sixteenth-of-a-block units and lit by the brighter of two light
 * readings.
 */
package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;

import brinotro.freezer.CryoFreezerBlockEntity;
import brinotro.machine.AbstractMachineBlock;

/** The items a cycle froze, stood on the work floor. */
public class CryoFreezerRenderer implements BlockEntityRenderer<CryoFreezerBlockEntity> {

    /** The two resting spots across the floor. */
    private static final float[] SLOT_X = {23f, 17f};
    private static final float FLOOR_Y = 3f;
    private static final float DEPTH_Z = 3.6f;
    private static final float SIZE = 4.6f;

    public CryoFreezerRenderer(BlockEntityRendererProvider.Context context) { }

    @Override
    public void render(CryoFreezerBlockEntity freezer, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        Level level = freezer.getLevel();
        if (level == null) return;

        Direction facing = freezer.getBlockState().getValue(AbstractMachineBlock.FACING);
        // Takes the larger of the packed light passed in and the packed light of the block in
        // front of the face.
        int drawLight = Math.max(light, LevelRenderer.getLightColor(level, freezer.getBlockPos().relative(facing)));

        int shown = 0;
        // The outer loop stops as soon as both resting spots are taken, so later output slots are
        // never read.
        for (int i = 0; i < CryoFreezerBlockEntity.OUTPUTS && shown < SLOT_X.length; i++) {
            ItemStack stack = freezer.getOutput().getStackInSlot(i);
            if (stack.isEmpty()) continue;
            // Because shown grows with n, the bound is re-evaluated smaller on each pass. With
            // shown=0 and a count of 3, n=0 draws (bound 2), then n=1 meets a bound of 1 and
            // stops. So each non-empty stack places one item.
            for (int n = 0; n < Math.min(stack.getCount(), SLOT_X.length - shown); n++, shown++) {
                pose.pushPose();
                SpecimenDraw.rotateToFacing(pose, facing);
                // Scaling to sixteenths after the facing turn lets SLOT_X, FLOOR_Y and DEPTH_Z be
                // written in pixel units.
                pose.scale(1f / 16f, 1f / 16f, 1f / 16f);
                pose.translate(SLOT_X[shown], FLOOR_Y + 2.3f, DEPTH_Z);
                pose.scale(SIZE, SIZE, SIZE);
                Minecraft.getInstance().getItemRenderer().renderStatic(stack.copyWithCount(1),
                        ItemDisplayContext.NONE, drawLight, OverlayTexture.NO_OVERLAY, pose, buffers, level, 0);
                pose.popPose();
            }
        }
    }

    @Override
    public AABB getRenderBoundingBox(CryoFreezerBlockEntity freezer) {
        // Items sit as far as 23/16 of a block along X, outside the block's own cube. The box is
        // grown two blocks each way so they are not culled while the block itself is off screen.
        return new AABB(freezer.getBlockPos()).inflate(2);
    }
}
