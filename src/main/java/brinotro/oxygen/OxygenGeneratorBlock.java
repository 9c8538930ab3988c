/*
 * Defines only what differs from the shared machine block: its codec, its block entity and its
 * loop sound.
 */
package brinotro.oxygen;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import brinotro.machine.AbstractMachineBlock;
import brinotro.registry.ModSounds;

/** Oxygen Generator, which supplies the Ore Refinery; the screen and the tick come from {@link AbstractMachineBlock}. */
public class OxygenGeneratorBlock extends AbstractMachineBlock {

    public OxygenGeneratorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // simpleCodec rebuilds the block from its Properties alone, which matches the one-argument
        // constructor.
        return simpleCodec(OxygenGeneratorBlock::new);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed block gets its own entity at that position.
        return new OxygenGeneratorBlockEntity(pos, state);
    }

    @Override
    public SoundEvent loopSound(BlockState state) {
        // The state is ignored: the same processor loop plays whatever the block's state.
        return ModSounds.PROCESSOR_LOOP.get();
    }
}
