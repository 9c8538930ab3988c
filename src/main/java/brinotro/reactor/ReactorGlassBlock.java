/*
 * Glass block for the reactor multiblock. It is a transparent block that carries the GhostBlocks
 * ghost flag and ReactorPartBlock's BASE value, its render shape follows the ghost flag, and its
 * empty-hand right-click hands off to GhostBlocks.
 */
package brinotro.reactor;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

import brinotro.multiblock.GhostBlocks;

/** O vidro do reator: bloco transparente que pode ficar fantasma. */
public class ReactorGlassBlock extends TransparentBlock {
    /**
     * The codec rebuilds the block from its properties, and codec() returns it.
     */
    public static final MapCodec<ReactorGlassBlock> CODEC = simpleCodec(ReactorGlassBlock::new);

    public ReactorGlassBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Starts non-ghost with BASE 0. Both properties must be added in
        // createBlockStateDefinition, or setValue would throw.
        registerDefaultState(stateDefinition.any()
            .setValue(GhostBlocks.GHOST, false)
            .setValue(ReactorPartBlock.BASE, 0));
    }

    @Override
    protected MapCodec<? extends TransparentBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(GhostBlocks.GHOST, ReactorPartBlock.BASE);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level,
            BlockPos pos, Player player,
            BlockHitResult hitResult) {
        // Empty-hand use is delegated entirely to GhostBlocks, and its result is returned
        // unchanged.
        return GhostBlocks.openController(level, pos, player);
    }

    /** Forma de render conforme o estado fantasma. */
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return GhostBlocks.renderShape(state.getValue(GhostBlocks.GHOST));
    }
}
