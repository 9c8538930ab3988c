/*
 * Temporal accelerator block: it creates an AcceleratorBlockEntity, reports the processor loop as
 * its looping sound, and has separate outline and collision shapes so that entities collide only
 * with the low base.
 */
package brinotro.accelerator;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import brinotro.machine.AbstractMachineBlock;
import brinotro.registry.ModSounds;

public class AcceleratorBlock extends AbstractMachineBlock {

    @Override
    public SoundEvent loopSound(BlockState state) {
        return ModSounds.PROCESSOR_LOOP.get();
    };

    // base baixa + coluna central; a colisão usa só a base
    static final VoxelShape BASE = box(0, 0, 0, 16, 4, 16);
    /**
     * Box units are sixteenths of a block. The base is a full-width slab 4 high, and the column is
     * a centred 10 by 10 square rising from the slab's top to the block's top; getShape returns
     * the union of the two.
     */
    static final VoxelShape SHAPE = Shapes.or(BASE, box(3, 4, 3, 13, 16, 13));

    public AcceleratorBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // The codec rebuilds the block from its Properties through the same constructor.
        return simpleCodec(AcceleratorBlock::new);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AcceleratorBlockEntity(pos, state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return BASE;
    }
}
