/*
 * Renders a floating-machine block item as its block model in the ACTIVE = true state, then draws
 * that machine type's animated floating effect on top of it. Animation time comes from the client
 * level's game time plus the partial tick, and falls back to 0 when there is no level.
 */
package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import brinotro.machine.AbstractMachineBlock;
import brinotro.registry.ModBlocks;

/**
 * Draws a floating machine BlockItem as its block in the active state plus its floating effect.
 */
public class FloatingMachineItemRenderer extends BlockEntityWithoutLevelRenderer {

    /**
     * Passes the client's block-entity dispatcher and entity models to the base renderer, so the
     * Minecraft instance must already exist when this is constructed.
     */
    public FloatingMachineItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(final ItemStack stack, final ItemDisplayContext context,
            final PoseStack pose, final MultiBufferSource buffers, final int light, final int overlay) {
        // Only block items are drawn; any other stack renders nothing.
        if (!(stack.getItem() instanceof BlockItem blockItem)) {
            return;
        }
        final var mc = Minecraft.getInstance();
        // Wrapping at 72000 ticks keeps the value small, which holds float precision. The partial
        // tick adds smooth motion between ticks.
        final float time = mc.level != null
                ? (mc.level.getGameTime() % 72000L) + mc.getTimer().getGameTimeDeltaPartialTick(false)
                : 0.0F;

        // Solid block in its active state.
        final BlockState state = blockItem.getBlock().defaultBlockState().setValue(AbstractMachineBlock.ACTIVE, true);
        mc.getBlockRenderer().renderSingleBlock(state, pose, buffers, light, overlay);

        pose.pushPose();
        // Effects are centred horizontally on the block at its base height. The push/pop pair
        // stops this offset from reaching later rendering.
        pose.translate(0.5, 0.0, 0.5);
        // Floating effect, picked by machine type.
        if (blockItem.getBlock() == ModBlocks.TEMPORAL_ACCELERATOR.get()) {
            TemporalAcceleratorRenderer.draw(pose, buffers, light, time, true, true);
        } else if (blockItem.getBlock() == ModBlocks.DIMENSIONAL_PORTAL.get()) {
            PortalRenderer.draw(pose, buffers, time, true, true, 0.8F);
        } else {
            // Any block other than the two named machines falls through to the black hole effect.
            BlackHoleRenderer.draw(pose, buffers, time, true, false, null, ItemStack.EMPTY);
        }
        pose.popPose();
    }
}
