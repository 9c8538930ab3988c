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
 * Base dos geradores com moldura 3x3x3: além da frente e do ACTIVE, o estado guarda o tier do
 * núcleo instalado (0 = sem núcleo) e se a estrutura está formada. O BE mantém os dois em dia.
 */
public abstract class AbstractGeneratorBlock extends AbstractMachineBlock {

    /** Tier do núcleo; também é o estado de aparência da carcaça da estrutura. */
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
