/*
 * Block shared by the three matter machines, where the Kind given at construction selects the
 * outline and collision shapes (per facing) and which block entity subclass is created. All kinds
 * play the same processing loop sound.
 */
package brinotro.matter;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import brinotro.machine.AbstractMachineBlock;
import brinotro.machine.FacingShapes;
import brinotro.registry.ModSounds;

public class MatterMachineBlock extends AbstractMachineBlock {
    /**
     * Chooses the shapes and the block entity class; one block instance serves exactly one kind.
     */
    public enum Kind { RECYCLER, SCANNER, REPLICATOR }

    private final Kind kind;

    public MatterMachineBlock(Kind kind, BlockBehaviour.Properties properties) { super(properties); this.kind = kind; }
    public Kind getKind() { return kind; }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // The lambda captures this instance's kind, so a block rebuilt through the codec keeps the
        // same kind as the block that made it.
        return simpleCodec(properties -> new MatterMachineBlock(kind, properties));
    }

    // Formas base, rodadas conforme o facing do bloco.
    private static final FacingShapes RECYCLER_SHAPE = new FacingShapes(Shapes.or(
            box(0, 0, 0.4, 16, 6.6, 15.0),
            box(0.6, 6.6, 3.4, 15.4, 12.4, 12.6),
            box(2.6, 12.4, 2.6, 13.4, 16, 13.4)
    ));
    // Reciclador: a colisão omite o topo e deixa só as duas colunas laterais acima da base.
    private static final FacingShapes RECYCLER_COLLISION = new FacingShapes(Shapes.or(
            box(0, 0, 0.4, 16, 6.6, 15.0),
            box(0.6, 6.6, 3.4, 4.6, 12, 12.6),
            box(11.4, 6.6, 3.4, 15.4, 12, 12.6)
    ));
    /**
     * Scanner: a low base slab with two upper parts meeting at x=7.2, the right part reaching
     * higher up to 12.6 and the left one to 13.9.
     */
    private static final FacingShapes SCANNER_SHAPE = new FacingShapes(Shapes.or(
            box(0.2, 0, 2.0, 15.8, 4.6, 14.0),
            box(7.2, 4.6, 2.6, 15.4, 12.6, 13.4),
            box(0.4, 4.0, 6.2, 7.2, 13.9, 11.8)
    ));
    /**
     * Replicator: a base slab plus a second box reaching the full block height.
     */
    private static final FacingShapes REPLICATOR_SHAPE = new FacingShapes(Shapes.or(
            box(0, 0, 0.6, 16, 7.6, 15.2),
            box(0.5, 7.6, 0.9, 15.5, 16, 15.1)
    ));

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // FACING comes from the block state, so both outline and collision follow the block's
        // placed rotation.
        Direction facing = state.getValue(FACING);
        return switch (kind) {
            case RECYCLER -> RECYCLER_SHAPE.get(facing);
            case SCANNER -> SCANNER_SHAPE.get(facing);
            // The default branch covers REPLICATOR, the only kind left.
            default -> REPLICATOR_SHAPE.get(facing);
        };
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Only the recycler uses a separate collision shape; scanner and replicator collide with
        // exactly their outline.
        return kind == Kind.RECYCLER ? RECYCLER_COLLISION.get(state.getValue(FACING)) : getShape(state, level, pos, context);
    }

    @Override
    public SoundEvent loopSound(BlockState state) {
        return ModSounds.PROCESSOR_LOOP.get();
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Exhaustive switch without default: adding a Kind makes this a compile error until it
        // gets its own block entity here.
        return switch (kind) {
            case RECYCLER -> new RecyclerBlockEntity(pos, state);
            case SCANNER -> new ScannerBlockEntity(pos, state);
            case REPLICATOR -> new ReplicatorBlockEntity(pos, state);
        };
    }
}
