package brinotro.portal;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import brinotro.machine.AbstractMachineBlock;

/** The Dimensional Portal: a reduced-height plinth. */
public class PortalBlock extends AbstractMachineBlock {

    /** height of the plinth; players arrive standing on top of it. */
    public static final double HEIGHT = 0.125;
    /** a flat pad, full-width but only this tall, rather than a full block. */
    private static final VoxelShape SHAPE = Shapes.box(0, 0, 0, 1, HEIGHT, 1);

    public PortalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // Rebuilds the block from its properties alone, so the constructor must stay
        // properties-only.
        return simpleCodec(PortalBlock::new);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each portal block carries its own entity, which holds the link, energy and status.
        return new PortalBlockEntity(pos, state);
    }

    /** always the flat pad shape. */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
                                  CollisionContext context) {
        // Used for every state; the pad is a full block wide and HEIGHT tall, and travelling
        // players arrive standing on top of it.
        return SHAPE;
    }

}
