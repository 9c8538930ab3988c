package brinotro.machine;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import brinotro.registry.ModSounds;

/**
 * Base of the generators with a 3x3x3 frame: besides the front and ACTIVE, the state holds the tier
 * of the installed core (0 = no core) and whether the structure is formed. The block entity keeps both
 * up to date.
 */
public abstract class AbstractGeneratorBlock extends AbstractMachineBlock {

    /** Tier of the core; also the look-state of the structure's casing. */
    public static final IntegerProperty TIER = IntegerProperty.create("tier", 0, 5);
    public static final BooleanProperty FORMED = BooleanProperty.create("formed");

    protected AbstractGeneratorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(TIER, 0).setValue(FORMED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(TIER, FORMED);
    }

    @Override
    public SoundEvent loopSound(BlockState state) {
        return ModSounds.GENERATOR_LOOP.get();
    }
}
