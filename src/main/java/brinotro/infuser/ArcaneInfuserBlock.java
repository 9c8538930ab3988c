/*
 * Ties the arcane infuser block to its codec and creates an ArcaneInfuserBlockEntity for each
 * placed block. It overrides only the looping sound, so the base machine class plays the processor
 * loop for it while it runs.
 */
package brinotro.infuser;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import brinotro.machine.AbstractMachineBlock;
import brinotro.registry.ModSounds;

/** Infusor Arcano; a tela e o tick vêm de {@link AbstractMachineBlock}. */
public class ArcaneInfuserBlock extends AbstractMachineBlock {

    public ArcaneInfuserBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return simpleCodec(ArcaneInfuserBlock::new);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ArcaneInfuserBlockEntity(pos, state);
    }

    @Override
    public SoundEvent loopSound(BlockState state) {
        // The state argument is ignored, so every state of this block returns the same
        // PROCESSOR_LOOP sound.
        return ModSounds.PROCESSOR_LOOP.get();
    }
}
