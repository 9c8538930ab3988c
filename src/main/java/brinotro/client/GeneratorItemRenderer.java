/*
 * Renders a generator item in inventories and hands. It draws its block's default state, forced to
 * active at tier 1 where that state has an ACTIVE property, and then draws the diorama for the
 * MachineType this renderer was built with.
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
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import brinotro.machine.AbstractGeneratorBlock;
import brinotro.machine.MachineType;

/** Inventory rendering for a generator item: the block model plus its diorama. */
public class GeneratorItemRenderer extends BlockEntityWithoutLevelRenderer {

    private final MachineType type;

    /**
     * One renderer is created per MachineType, and it uses the client's block entity dispatcher
     * and entity models.
     */
    public GeneratorItemRenderer(MachineType type) {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(),
                Minecraft.getInstance().getEntityModels());
        this.type = type;
    }

    @Override
    public void renderByItem(ItemStack stack,
                             ItemDisplayContext context,
                             PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // Stacks whose item is not a BlockItem draw nothing.
        if (!(stack.getItem() instanceof BlockItem bi)) return;
        BlockState state = bi.getBlock().defaultBlockState();
        // The state is only changed when it has ACTIVE; TIER is then set to 1 along with it.
        if (state.hasProperty(AbstractGeneratorBlock.ACTIVE)) {
            // the inventory shows the active scene
            state = state.setValue(AbstractGeneratorBlock.ACTIVE, true)
                    .setValue(AbstractGeneratorBlock.TIER, 1);
        }
        Minecraft mc = Minecraft.getInstance();
        mc.getBlockRenderer().renderSingleBlock(state, pose, buffers, light, overlay, ModelData.EMPTY, null);
        // The partial tick comes from the game timer, so the diorama keeps animating in item
        // views.
        float pt = mc.getTimer().getGameTimeDeltaPartialTick(true);
        // The diorama is drawn with no block position, facing NORTH, not ocean and active;
        // mc.level can be null when no world is loaded.
        GeneratorDioramas.render(type, null, Direction.NORTH, type, false, true,
                mc.level, pt, pose, buffers, light);
    }
}
