/*
 * Ties the force field generator block to its codec and creates a ForceFieldBlockEntity for each
 * placed block. It adds no block state properties and no sound of its own.
 */
package brinotro.forcefield;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import brinotro.machine.AbstractMachineBlock;

/** Gerador de Campo de Força; a tela e o tick vêm de {@link AbstractMachineBlock}. */
public class ForceFieldBlock extends AbstractMachineBlock {

    public ForceFieldBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // The constructor takes only properties, so the plain simpleCodec constructor reference is
        // enough to rebuild the block.
        return simpleCodec(ForceFieldBlock::new);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ForceFieldBlockEntity(pos, state);
    }
}
