package brinotro.replication;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import brinotro.machine.AbstractMachineBlock;
import brinotro.registry.ModSounds;

/** Câmara de Replicação; a tela e o tick vêm de {@link AbstractMachineBlock}. */
public class ReplicationChamberBlock extends AbstractMachineBlock {

    public ReplicationChamberBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return simpleCodec(ReplicationChamberBlock::new);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ReplicationChamberBlockEntity(pos, state);
    }

    @Override
    public SoundEvent loopSound(BlockState state) {
        return ModSounds.PROCESSOR_LOOP.get();
    }
}
