/*
 * Block entity for the shadow generator. Its behaviour is inherited from
 * AbstractGeneratorBlockEntity, and this class only passes the registered SHADOW_GENERATOR type
 * and MachineType.SHADOW.
 */
package brinotro.machine.shadow;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import brinotro.machine.AbstractGeneratorBlockEntity;
import brinotro.machine.MachineType;
import brinotro.registry.ModBlockEntities;

public class ShadowGeneratorBlockEntity extends AbstractGeneratorBlockEntity {

    public ShadowGeneratorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SHADOW_GENERATOR.get(), pos, state, MachineType.SHADOW);
    }

}
