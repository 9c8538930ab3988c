/*
 * Block for one combustion generator tier: it keeps the tier given at construction, makes a
 * CombustionGeneratorBlockEntity for each placed block without passing the tier to it, and returns
 * the generator loop sound for every state.
 */
package brinotro.combustion;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import brinotro.machine.AbstractMachineBlock;
import brinotro.registry.ModSounds;

/** Combustion Generator of one tier (1 to 5): burns fuel and generates FE. */
public class CombustionGeneratorBlock extends AbstractMachineBlock {

    private final int tier;

    public CombustionGeneratorBlock(int tier, BlockBehaviour.Properties properties) {
        super(properties);
        this.tier = tier;
    }

    public int getTier() {
        return tier;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // The codec's factory captures this instance's tier, so each block that the codec builds
        // gets the same tier as this one.
        return simpleCodec(props -> new CombustionGeneratorBlock(tier, props));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CombustionGeneratorBlockEntity(pos, state);
    }

    @Override
    public SoundEvent loopSound(BlockState state) {
        return ModSounds.GENERATOR_LOOP.get();
    }
}
