/*
 * Defines the casing and glass blocks of the boss structure, each carrying a boolean FORMED state
 * that starts false and is switched by the structure logic. The glass flag, fixed at construction,
 * decides how faces are culled and how light passes. Glass always lets skylight through, while
 * casing does so only once formed.
 */
package brinotro.display;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * A casing or glass block of the boss structure. {@link #FORMED} mirrors
 * whether the structure is complete.
 */
public class BossPartBlock extends Block {

    public static final BooleanProperty FORMED = BooleanProperty.create("formed");

    private final boolean glass;

    public BossPartBlock(boolean glass, BlockBehaviour.Properties properties) {
        super(properties);
        this.glass = glass;
        registerDefaultState(stateDefinition.any().setValue(FORMED, false));
    }

    public boolean isGlass() {
        return glass;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FORMED);
    }

    @Override
    protected boolean skipRendering(BlockState state, BlockState neighbor, Direction side) {
        // Glass hides any face touching another block of this same instance, so a glass wall shows
        // no inner seams. Casing keeps the default culling rule.
        return (glass && neighbor.is(this)) || super.skipRendering(state, neighbor, side);
    }

    @Override
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        // Returning full brightness stops ambient-occlusion darkening around these blocks.
        return 1f;
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        return glass || state.getValue(FORMED);
    }
}
