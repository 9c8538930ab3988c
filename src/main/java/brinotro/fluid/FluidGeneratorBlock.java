package brinotro.fluid;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import brinotro.machine.AbstractGeneratorBlock;

/**
 * Fluid Generator, with the same 3x3x3 frame as the generators. On the client the tick animates the
 * pump, which has its own motor sound in place of the loop.
 */
public class FluidGeneratorBlock extends AbstractGeneratorBlock {

    public FluidGeneratorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return simpleCodec(FluidGeneratorBlock::new);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FluidGeneratorBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public SoundEvent loopSound(BlockState state) {
        return null;
    }

    @Override
    protected void clientTick(BlockEntity be) {
        if (be instanceof FluidGeneratorBlockEntity generator) {
            generator.clientTick();
        }
    }
}
