/*
 * Ties the pastoral generator block to its codec and creates a PastoralGeneratorBlockEntity for
 * each placed block. Tier, formed state and loop sound come from the generator base.
 */
package brinotro.machine.pastoral;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import brinotro.machine.AbstractGeneratorBlock;

/** Block of the Pastoral Generator. */
public class PastoralGeneratorBlock extends AbstractGeneratorBlock {

    public PastoralGeneratorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // The block is rebuilt from properties alone, as its constructor takes nothing else.
        return simpleCodec(PastoralGeneratorBlock::new);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PastoralGeneratorBlockEntity(pos, state);
    }
}
