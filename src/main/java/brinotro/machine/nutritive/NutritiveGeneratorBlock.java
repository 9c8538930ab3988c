/*
 * Defines the nutritive generator block, which adds an OCEAN boolean to the generator base's tier
 * and formed properties. It creates a NutritiveGeneratorBlockEntity for each placed block and
 * rebuilds itself from properties alone.
 */
package brinotro.machine.nutritive;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import brinotro.machine.AbstractGeneratorBlock;

/** Block of the Nutritive Generator; OCEAN shows the ocean mode chosen in the screen. */
public class NutritiveGeneratorBlock extends AbstractGeneratorBlock {

    /**
     * OCEAN is only a block state flag here. It defaults to false for a newly placed block.
     */
    public static final BooleanProperty OCEAN = BooleanProperty.create("ocean");

    public NutritiveGeneratorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The state passed in already carries the TIER and FORMED defaults set by the parent
        // constructor, so chaining from it keeps them and only adds OCEAN.
        registerDefaultState(defaultBlockState().setValue(OCEAN, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Calling super first keeps the inherited properties. Without it, the defaults for TIER
        // and FORMED would point at properties the state does not have.
        super.createBlockStateDefinition(builder);
        builder.add(OCEAN);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return simpleCodec(NutritiveGeneratorBlock::new);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new NutritiveGeneratorBlockEntity(pos, state);
    }
}
