package brinotro.techtable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import brinotro.registry.ModBlockEntities;

/**
 * BlockEntity da Mesa Tecnológica. Não possui inventário próprio nem lógica de crafting.
 */
public class TechTableBlockEntity extends BlockEntity {

    /**
     * Holds no state of its own, so there is nothing extra to save or sync.
     */
    public TechTableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TECH_TABLE.get(), pos, state);
    }
}
