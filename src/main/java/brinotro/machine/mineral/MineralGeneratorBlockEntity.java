/*
 * Generator block entity with no logic of its own: it passes the registered mineral generator
 * entity type and MachineType.MINERAL to the shared generator base.
 */
package brinotro.machine.mineral;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import brinotro.machine.AbstractGeneratorBlockEntity;
import brinotro.machine.MachineType;
import brinotro.registry.ModBlockEntities;

public class MineralGeneratorBlockEntity extends AbstractGeneratorBlockEntity {
    public MineralGeneratorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MINERAL_GENERATOR.get(), pos, state, MachineType.MINERAL);
    }
}
