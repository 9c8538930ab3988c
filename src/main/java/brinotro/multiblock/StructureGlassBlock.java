/*
 * Defines the see-through frame block of machine structures, whose state holds the ghost flag, a
 * part index and a tier. A freshly placed block starts as a non-ghost with part 0 and tier 0.
 * Clicks and item use go to GhostBlocks, so glass finds its owning controller the same way casings
 * and ports do. Only the ghost flag decides whether it draws.
 */
package brinotro.multiblock;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The glass block used by machine structures. It carries the {@link GhostBlocks#GHOST},
 * {@link GhostBlocks#PART} and tier states and renders {@code INVISIBLE} while it is a ghost.
 */
public class StructureGlassBlock extends TransparentBlock {

    /**
     * simpleCodec needs only the Properties constructor, which is enough here because the block
     * takes no other constructor arguments.
     */
    public static final MapCodec<StructureGlassBlock> CODEC = simpleCodec(StructureGlassBlock::new);

    public StructureGlassBlock(BlockBehaviour.Properties props) {
        super(props);
        // Every property registered in createBlockStateDefinition must get a value here. Part 0 is
        // a value partFor never returns, so it marks a block that is not placed in a frame.
        registerDefaultState(stateDefinition.any()
                .setValue(GhostBlocks.GHOST, false)
                .setValue(GhostBlocks.PART, 0)
                .setValue(StructureCasingBlock.TIER, 0));
    }

    @Override
    protected MapCodec<? extends TransparentBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // This runs during the super constructor, so all three properties exist before
        // registerDefaultState sets them; setValue on an unregistered property would throw.
        builder.add(GhostBlocks.GHOST, GhostBlocks.PART, StructureCasingBlock.TIER);
    }

    /** Item branch shared by all structure glass blocks — see {@link GhostBlocks#coreOnFrame}. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                               BlockPos pos, Player player, InteractionHand hand,
                                               BlockHitResult hit) {
        // A tier core used on glass that belongs to an ore refinery ends the interaction here; any
        // other stack falls through to useWithoutItem.
        return GhostBlocks.coreOnFrame(level, pos, stack);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                                Player player, BlockHitResult hit) {
        // The controller kinds are tried in a fixed order: generator, fluid generator, cell
        // factory, ore refinery, then reactor. The menu opens only on the server, and the result
        // is PASS when nothing owns this position.
        return GhostBlocks.openController(level, pos, player);
    }

    /** Ghost glass renders invisible; player-placed glass renders its model. */
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return GhostBlocks.renderShape(state.getValue(GhostBlocks.GHOST));
    }
}
