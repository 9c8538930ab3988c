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
 * Gerador de Fluidos, com a mesma moldura 3x3x3 dos geradores. No cliente o tick anima a bomba,
 * que tem o próprio som de motor no lugar da loop.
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
