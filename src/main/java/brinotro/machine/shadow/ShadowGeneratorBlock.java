/*
 * Ties the shadow generator block to its codec and creates a ShadowGeneratorBlockEntity for each
 * placed block. Tier, formed state and loop sound come from the generator base.
 */
package brinotro.machine.shadow;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import brinotro.machine.AbstractGeneratorBlock;

/** Block of the Shadow Generator. */
public class ShadowGeneratorBlock extends AbstractGeneratorBlock {

    public ShadowGeneratorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // The block is rebuilt from properties alone, as its constructor takes nothing else.
        return simpleCodec(ShadowGeneratorBlock::new);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ShadowGeneratorBlockEntity(pos, state);
    }
}
