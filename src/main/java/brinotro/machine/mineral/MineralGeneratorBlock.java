/*
 * Ties the mineral generator block to its codec and creates a MineralGeneratorBlockEntity for each
 * placed block. Tier, formed state and loop sound all come from the generator base.
 */
package brinotro.machine.mineral;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import brinotro.machine.AbstractGeneratorBlock;

/** Block of the Mineral Generator. */
public class MineralGeneratorBlock extends AbstractGeneratorBlock {

    public MineralGeneratorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // The constructor takes only properties, so a constructor reference is enough for the
        // codec.
        return simpleCodec(MineralGeneratorBlock::new);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MineralGeneratorBlockEntity(pos, state);
    }
}
