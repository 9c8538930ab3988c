/*
 * Draws a wind turbine block item as a small model of the full machine: a base, five tower
 * segments, a nacelle and a spinning rotor. The base and rotor blades are tinted by tier colour.
 * It reuses WindTurbineRenderer's rotor drawing so the item and the placed block look alike.
 */
package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.Direction;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import brinotro.machine.TierColors;
import brinotro.renewable.RenewableBlock;

public class WindTurbineItemRenderer extends BlockEntityWithoutLevelRenderer {

    public WindTurbineItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(),
                Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack pose,
            MultiBufferSource buffers, int light, int overlay) {
        // Any stack whose block is not a RenewableBlock uses the tier 1 colour.
        int tier = stack.getItem() instanceof BlockItem block
                && block.getBlock() instanceof RenewableBlock renewable ? renewable.getTier() : 1;
        int rgb = TierColors.rgb(tier);
        float time = Minecraft.getInstance().level != null
                ? Minecraft.getInstance().level.getGameTime()
                        + Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false)
                : 0.0F;

        pose.pushPose();
        float miniature = 0.10F;
        // A scale of 0.10 turns each one-unit model into 0.1 block. Offsetting by 0.45 on X and Z
        // centres that column in the item's unit cube.
        pose.translate(0.5 - miniature / 2.0F, 0.02, 0.5 - miniature / 2.0F);
        pose.scale(miniature, miniature, miniature);
        ModuleModels.render("wind_turbine_active", pose, buffers, light,
                PoeRenderTypes.BLOCK_MIPPED, rgb);
        // Each step rises one model unit, so steps 1 to 5 draw tower segments and step 6 draws the
        // nacelle. This leaves the pose six units up, where the rotor goes, matching the placed
        // block's offset.
        for (int i = 1; i <= 6; i++) {
            pose.translate(0.0F, 1.0F, 0.0F);
            ModuleModels.render(i == 6 ? "wind_nacelle" : "wind_tower_segment", pose, buffers,
                    light, PoeRenderTypes.BLOCK_MIPPED);
        }
        // At 18 degrees per tick the rotor turns once every 20 ticks. With no level the time stays
        // 0 and the rotor is still.
        WindTurbineRenderer.rotor(pose, buffers, light, Direction.NORTH,
                time * 18.0F % 360.0F, rgb);
        pose.popPose();
    }
}
