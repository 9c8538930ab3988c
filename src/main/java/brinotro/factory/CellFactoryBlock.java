/*
 * Machine block built on AbstractMachineBlock that adds its own FORMED flag to the block state and
 * creates a CellFactoryBlockEntity. It supplies a looping processor sound and forwards client
 * ticks to the block entity. On the server, it notifies the block entity when the block is
 * replaced by a different one.
 */
package brinotro.factory;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import brinotro.machine.AbstractMachineBlock;
import brinotro.registry.ModSounds;

/**
 * Controller of the Cell Factory, at the centre of the front face of the 5x3x3 structure of
 * {@link CellFactoryStructure}. FORMED tells whether the structure is complete. On the client the tick
 * advances the progress between syncs; when broken, the structure shows again.
 */
public class CellFactoryBlock extends AbstractMachineBlock {

    /**
     * A separate property from BossPartBlock.FORMED, registered below alongside the parent's
     * properties.
     */
    public static final BooleanProperty FORMED = BooleanProperty.create("formed");

    public CellFactoryBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Starts from the parent's default state and overrides only FORMED, keeping whatever
        // defaults the parent set for its own properties.
        registerDefaultState(defaultBlockState().setValue(FORMED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Calling the parent first keeps its properties; without it they would be missing from
        // every state.
        super.createBlockStateDefinition(builder);
        builder.add(FORMED);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return simpleCodec(CellFactoryBlock::new);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CellFactoryBlockEntity(pos, state);
    }

    @Override
    public SoundEvent loopSound(BlockState state) {
        return ModSounds.PROCESSOR_LOOP.get();
    }

    @Override
    protected void clientTick(BlockEntity be) {
        // Only ticks when the block entity at the position is a CellFactoryBlockEntity; any other
        // block entity is ignored.
        if (be instanceof CellFactoryBlockEntity factory) {
            factory.clientTick();
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Runs on the server and only when the block becomes a different block, so setting FORMED
        // does not count as breaking. It comes before the parent's onRemove, which removes the
        // block entity.
        if (!level.isClientSide() && !state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof CellFactoryBlockEntity factory) {
            factory.onBroken(level);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
