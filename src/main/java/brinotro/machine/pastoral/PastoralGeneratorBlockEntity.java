/*
 * Block entity for the pastoral generator. All behaviour comes from AbstractGeneratorBlockEntity,
 * and this class only supplies the registered PASTORAL_GENERATOR type and MachineType.PASTORAL.
 */
package brinotro.machine.pastoral;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import brinotro.machine.AbstractGeneratorBlockEntity;
import brinotro.machine.MachineType;
import brinotro.registry.ModBlockEntities;

public class PastoralGeneratorBlockEntity extends AbstractGeneratorBlockEntity {

    public PastoralGeneratorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PASTORAL_GENERATOR.get(), pos, state, MachineType.PASTORAL);
    }

}
