/*
 * Makes the exosuit table a 2x2x2 multiblock that reuses the research lab's part enum, offsets and
 * position list. Placing the block claims the clicked cell as P000, and once that state is placed,
 * setPlacedBy fills in the other parts when it is the master. Breaking or replacing any part tears
 * down the rest, and the master's installed pieces are dropped before its block entity goes. Only
 * the master has a block entity and ticker, and every part resolves the master position for menus
 * and lookups. Each part gets the slice of one shared model that falls inside its own cell.
 */
package brinotro.exosuit;

import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import brinotro.machine.AbstractMachineBlock;
import brinotro.machine.FacingShapes;
import brinotro.registry.ModBlocks;
import brinotro.research.ResearchLabBlock;

/**
 * The exosuit table - a 2x2x2 multiblock sharing the research lab's layout,
 * whose master part charges the exosuit pieces placed in it from its own
 * energy buffer. Any part opens the master's menu.
 */
public class ExosuitTableBlock extends AbstractMachineBlock {

    /**
     * Same property object as the research lab, so both blocks share part names and offset math.
     */
    public static final EnumProperty<ResearchLabBlock.Part> PART = ResearchLabBlock.PART;

    /** Model boxes in pixels, spanning the whole 2x2x2 footprint. */
    private static final double[][] BOXES = {
            {0.0, 0.0, 0.0, 32.0, 17.0, 32.0},
            {8.6, 17.0, 0.4, 23.4, 18.8, 6.4},
            {1.6, 17.0, 3.0, 8.0, 17.6, 21.0},
            {24.0, 17.0, 3.0, 30.4, 17.6, 21.0},
            {1.6, 17.0, 25.0, 5.4, 19.0, 29.0},
            {26.6, 17.0, 25.0, 30.4, 19.0, 29.0},
            {9.0, 17.0, 9.0, 23.0, 17.8, 23.0},
    };

    /**
     * Per-part collision and outline shapes, built once in the static block below and indexed by
     * part, then by facing.
     */
    private static final Map<ResearchLabBlock.Part, FacingShapes> SHAPES = new EnumMap<>(ResearchLabBlock.Part.class);

    static {
        // Parts whose clipped boxes are all empty keep Shapes.empty().
        for (ResearchLabBlock.Part part : ResearchLabBlock.Part.values()) {
            VoxelShape shape = Shapes.empty();
            for (double[] b : BOXES) {
                // Keep only the box volume inside this part, re-based to 0..16.
                double x0 = Math.max(b[0], part.dx * 16);
                double y0 = Math.max(b[1], part.dy * 16);
                double z0 = Math.max(b[2], part.dz * 16);
                double x1 = Math.min(b[3], part.dx * 16 + 16);
                double y1 = Math.min(b[4], part.dy * 16 + 16);
                double z1 = Math.min(b[5], part.dz * 16 + 16);
                if (x0 < x1 && y0 < y1 && z0 < z1) {
                    shape = Shapes.or(shape, Block.box(
                            x0 - part.dx * 16, y0 - part.dy * 16, z0 - part.dz * 16,
                            x1 - part.dx * 16, y1 - part.dy * 16, z1 - part.dz * 16));
                }
            }
            // FacingShapes is built from the unrotated shape and supplies the per-facing variant
            // that getShape reads.
            SHAPES.put(part, new FacingShapes(shape));
        }
    }

    public ExosuitTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default part is P000, the same part that getStateForPlacement assigns to the clicked
        // cell.
        registerDefaultState(defaultBlockState().setValue(PART, ResearchLabBlock.Part.P000));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return simpleCodec(ExosuitTableBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(PART);
    }

    // Multiblock math shared with the research lab.

    public static BlockPos masterPos(BlockPos pos, BlockState state) {
        // Subtracts this part's facing-dependent offset, so every part of one table maps to the
        // same master position.
        return pos.subtract(ResearchLabBlock.partOffset(state.getValue(FACING), state.getValue(PART)));
    }

    public static List<BlockPos> allPositions(BlockPos master, Direction facing) {
        return ResearchLabBlock.allPositions(master, facing);
    }

    /**
     * Writes every part, including the master, with UPDATE_ALL. Unlike setPlacedBy, this does not
     * depend on a placement.
     */
    public static void placeAll(LevelAccessor level, BlockPos master, Direction facing) {
        BlockState state = ModBlocks.EXOSUIT_TABLE.get().defaultBlockState().setValue(FACING, facing);
        for (ResearchLabBlock.Part part : ResearchLabBlock.Part.values()) {
            level.setBlock(master.offset(ResearchLabBlock.partOffset(facing, part)),
                    state.setValue(PART, part), Block.UPDATE_ALL);
        }
    }

    /**
     * Checks that the position holds this block and that its part is the master. A different block
     * or a stale non-master part counts as no master.
     */
    private boolean isMasterAt(LevelAccessor level, BlockPos master) {
        BlockState state = level.getBlockState(master);
        return state.is(this) && state.getValue(PART).isMaster();
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = super.getStateForPlacement(context);
        if (state == null) {
            return null;
        }
        state = state.setValue(PART, ResearchLabBlock.Part.P000);
        BlockPos pos = context.getClickedPos();
        Level level = context.getLevel();
        // The structure has two layers, so a click on the top buildable layer is refused because
        // the upper parts would fall outside the world.
        if (pos.getY() >= level.getMaxBuildHeight() - 1) {
            return null;
        }
        // The clicked cell is skipped because it is already being replaced by this placement. Any
        // other cell that cannot be replaced cancels placement by returning null.
        for (BlockPos other : allPositions(pos, state.getValue(FACING))) {
            if (!other.equals(pos) && !level.getBlockState(other).canBeReplaced(context)) {
                return null;
            }
        }
        return state;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only the master spreads out, so the non-master parts set here do not re-run the fill.
        if (!state.getValue(PART).isMaster()) {
            return;
        }
        Direction facing = state.getValue(FACING);
        for (ResearchLabBlock.Part part : ResearchLabBlock.Part.values()) {
            if (!part.isMaster()) {
                level.setBlock(pos.offset(ResearchLabBlock.partOffset(facing, part)),
                        state.setValue(PART, part), Block.UPDATE_ALL);
            }
        }
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // A non-master part whose master is missing turns into air on its next shape update. This
        // lets removal cascade through parts that the explicit cleanup missed.
        if (!state.getValue(PART).isMaster() && !isMasterAt(level, masterPos(pos, state))) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, direction, neighbor, level, pos, neighborPos);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.isClientSide()) {
            BlockPos master = masterPos(pos, state);
            Direction facing = state.getValue(FACING);
            // Breaking a non-master part brings down the master too. In creative, the pieces are
            // dropped and the master is cleared with flag 35 (UPDATE_ALL plus
            // UPDATE_SUPPRESS_DROPS), so the table block itself drops nothing. In survival,
            // destroyBlock drops it, and the master's onRemove then empties the slots.
            if (!state.getValue(PART).isMaster() && isMasterAt(level, master)) {
                if (player.isCreative()) {
                    dropPieces(level, master);
                    level.setBlock(master, Blocks.AIR.defaultBlockState(), 35);
                } else {
                    level.destroyBlock(master, true, player);
                }
            }
            // Cleans up the remaining parts around the master, skipping the cell the player is
            // breaking because super handles that one.
            removeOthers(level, master, facing, pos);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Runs only when the block actually changes, not when the same block's state changes, such
        // as FACING or ACTIVE.
        if (!state.is(newState.getBlock())) {
            BlockPos master = masterPos(pos, state);
            Direction facing = state.getValue(FACING);
            if (state.getValue(PART).isMaster()) {
                // Pieces are emptied here, before super.onRemove, while the master's block entity
                // is still readable.
                dropPieces(level, pos);
                removeOthers(level, master, facing, pos);
            } else if (isMasterAt(level, master)) {
                // Destroying the master in turn runs this method for it, which drops the pieces
                // and clears the other parts.
                level.destroyBlock(master, true);
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    private static void dropPieces(Level level, BlockPos master) {
        // Does nothing if the position has no table entity, for example when it is already gone.
        if (!(level.getBlockEntity(master) instanceof ExosuitTableBlockEntity table)) {
            return;
        }
        for (int i = 0; i < ExosuitTableBlockEntity.PIECES; i++) {
            ItemStack piece = table.getPieces().getStackInSlot(i);
            if (!piece.isEmpty()) {
                // Each non-empty stack is dropped as a copy at 1.1 blocks above the master, and
                // its slot is then cleared. Clearing stops a second call from duplicating items.
                // In the creative path, dropPieces runs and then the master's onRemove calls it
                // again on the now-empty slots.
                Containers.dropItemStack(level, master.getX() + 0.5, master.getY() + 1.1, master.getZ() + 0.5,
                        piece.copy());
                table.getPieces().setStackInSlot(i, ItemStack.EMPTY);
            }
        }
    }

    /**
     * Clears only cells still holding this block, without drops, so neighbouring blocks in the
     * footprint are left alone.
     */
    private void removeOthers(Level level, BlockPos master, Direction facing, BlockPos except) {
        for (BlockPos other : allPositions(master, facing)) {
            if (!other.equals(except) && level.getBlockState(other).is(this)) {
                level.setBlock(other, Blocks.AIR.defaultBlockState(), 35);
            }
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        // Any part opens the master's menu, and the master position is written into the open data
        // for the client-side menu. The client side does no work but still reports success.
        BlockPos master = masterPos(pos, state);
        if (player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(master) instanceof ExosuitTableBlockEntity table) {
            serverPlayer.openMenu(table, buf -> ExosuitTableMenu.writeOpenData(buf, master));
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    // Block entity (master only).

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Only the master carries the inventory and energy, and other parts return null.
        return state.getValue(PART).isMaster() ? new ExosuitTableBlockEntity(pos, state) : null;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Non-master parts have no ticker, which matches their lack of a block entity.
        return state.getValue(PART).isMaster() ? super.getTicker(level, state, type) : null;
    }

    @Nullable
    public static ExosuitTableBlockEntity masterEntity(BlockGetter level, BlockPos pos, BlockState state) {
        if (!(state.getBlock() instanceof ExosuitTableBlock)) {
            return null;
        }
        return level.getBlockEntity(masterPos(pos, state)) instanceof ExosuitTableBlockEntity table ? table : null;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Looks up the shape by part, then by facing.
        return SHAPES.get(state.getValue(PART)).get(state.getValue(FACING));
    }
}
