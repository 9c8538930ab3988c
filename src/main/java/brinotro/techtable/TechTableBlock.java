package brinotro.techtable;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import brinotro.machine.FacingShapes;
import brinotro.registry.ModBlocks;

/**
 * Tech table in two forms: a single block ({@code PART = SINGLE}) and a 2x2x2
 * structure whose master is P000.
 * <p>
 * Clicking any part of the structure opens the menu at the master position
 * ({@link #partOffset} maps parts to positions).
 * <p>
 * Both forms use {@link FacingShapes} to rotate their shapes with FACING.
 */
public class TechTableBlock extends HorizontalDirectionalBlock implements EntityBlock {

    public static final MapCodec<TechTableBlock> CODEC = simpleCodec(TechTableBlock::new);

    private static final Component TITLE = Component.translatable("container.brinotro.tech_table");

    public enum Part implements StringRepresentable {
        /**
         * SINGLE has offset (0,0,0), so masterPos of a single table is its own cell. Structure
         * loops use STRUCTURE, not values(), which would also yield SINGLE.
         */
        SINGLE(0, 0, 0),
        P000(0, 0, 0), P100(1, 0, 0), P010(0, 1, 0), P110(1, 1, 0),
        P001(0, 0, 1), P101(1, 0, 1), P011(0, 1, 1), P111(1, 1, 1);

        /**
         * The 8 parts of the big structure, in index order (bit x + 2*y + 4*z).
         */
        public static final Part[] STRUCTURE = {P000, P100, P010, P110, P001, P101, P011, P111};

        public final int dx, dy, dz;

        Part(int dx, int dy, int dz) {
            this.dx = dx;
            this.dy = dy;
            this.dz = dz;
        }

        public boolean isMaster() {
            // SINGLE counts as a master. It keeps a block entity, is never turned to air by
            // updateShape, and opens its own menu.
            return this == P000 || this == SINGLE;
        }

        @Override
        public String getSerializedName() {
            // Gives "single" or "p" plus the offset digits, e.g. "p011". Blockstate values must
            // stay unique.
            return this == SINGLE ? "single" : "p" + dx + dy + dz;
        }
    }

    public static final EnumProperty<Part> PART = EnumProperty.create("part", Part.class);

    /**
     * Shape of the single table, facing NORTH.
     */
    private static final FacingShapes SINGLE_SHAPES = new FacingShapes(
            Shapes.or(
                    Block.box(0.2, 0, 0.2, 15.8, 7.6, 15.8),
                    Block.box(0, 7.6, 0, 16, 9.5, 16),
                    Block.box(0.4, 9, 1, 3.6, 12.2, 10.4),
                    Block.box(12.4, 9, 1, 15.6, 12.2, 10.4)));

    /**
     * Model boxes of the big structure (32x17x32 base, facing NORTH),
     * in pixels [x0, y0, z0, x1, y1, z1].
     */
    private static final double[][] BIG_BOXES = {
            {0.0, 0.0, 0.0, 32.0, 17.0, 32.0},
            {9.4, 17.0, 3.0, 22.6, 18.0, 15.6},
            {0.8, 17.0, 2.0, 7.0, 24.0, 19.0},
            {25.0, 17.0, 2.0, 31.2, 24.0, 19.0},
            {7.0, 17.0, 20.6, 25.0, 19.6, 25.4},
            {9.0, 17.0, 26.6, 23.0, 20.6, 31.0}
    };

    /**
     * Per-part shapes of the big structure: each model box clipped to the part's
     * cell and moved into that block's own space.
     */
    private static final Map<Part, FacingShapes> BIG_SHAPES = new EnumMap<>(Part.class);

    static {
        // Take P110, whose cell spans pixels x 16..32, y 16..32, z 0..16. The box
        // {25,17,2,31.2,24,19} clips to x 25..31.2, y 17..24, z 2..16, then shifts by (-16,-16,0)
        // to (9,1,2,15.2,8,16). For P100 the same box gives nothing, since its y 17..24 lies above
        // 0..16.
        for (Part part : Part.STRUCTURE) {
            VoxelShape shape = Shapes.empty();
            for (double[] b : BIG_BOXES) {
                double x0 = Math.max(b[0], part.dx * 16), y0 = Math.max(b[1], part.dy * 16),
                        z0 = Math.max(b[2], part.dz * 16);
                double x1 = Math.min(b[3], part.dx * 16 + 16), y1 = Math.min(b[4], part.dy * 16 + 16),
                        z1 = Math.min(b[5], part.dz * 16 + 16);
                // Equal bounds mean a zero-thickness overlap, which is also skipped.
                if (x0 >= x1 || y0 >= y1 || z0 >= z1) {
                    continue; // the box does not touch this cell
                }
                shape = Shapes.or(shape, Block.box(x0 - part.dx * 16, y0 - part.dy * 16, z0 - part.dz * 16,
                        x1 - part.dx * 16, y1 - part.dy * 16, z1 - part.dz * 16));
            }
            // Every STRUCTURE part gets an entry, but SINGLE gets none, so getShape handles SINGLE
            // separately.
            BIG_SHAPES.put(part, new FacingShapes(shape));
        }
    }

    public TechTableBlock(Properties properties) {
        super(properties);
        // SINGLE is the default state, but getStateForPlacement always starts a structure as P000.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(PART, Part.SINGLE));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // HorizontalDirectionalBlock does not declare FACING itself, so it is added here along
        // with PART.
        builder.add(FACING, PART);
    }

    /**
     * Offset of each part of the big structure from the master, rotated around the Y axis:
     * NORTH 0°, EAST 90°, SOUTH 180°, WEST 270°.
     */
    public static BlockPos partOffset(Direction facing, Part part) {
        return switch (facing) {
            case EAST -> new BlockPos(-part.dz, part.dy, part.dx);
            case SOUTH -> new BlockPos(-part.dx, part.dy, -part.dz);
            case WEST -> new BlockPos(part.dz, part.dy, -part.dx);
            default -> new BlockPos(part.dx, part.dy, part.dz); // NORTH
        };
    }

    public static BlockPos masterPos(BlockPos pos, BlockState state) {
        return pos.subtract(partOffset(state.getValue(FACING), state.getValue(PART)));
    }

    public static List<BlockPos> allPositions(BlockPos master, Direction facing) {
        List<BlockPos> list = new ArrayList<>(8);
        for (Part part : Part.STRUCTURE) {
            list.add(master.offset(partOffset(facing, part)));
        }
        return list;
    }

    /**
     * Places all 8 parts of the big structure around the master position.
     * Flags 3 = notify neighbours + send to clients.
     */
    public static void placeAll(LevelAccessor level, BlockPos master, Direction facing) {
        // The state comes from the registered block because the method is static. Looping over
        // STRUCTURE means SINGLE is never written, and all 8 cells are overwritten unchecked.
        BlockState state = ModBlocks.TECH_TABLE.get().defaultBlockState().setValue(FACING, facing);
        for (Part part : Part.STRUCTURE) {
            level.setBlock(master.offset(partOffset(facing, part)), state.setValue(PART, part), 3);
        }
    }

    private boolean isMasterAt(LevelAccessor level, BlockPos master) {
        BlockState state = level.getBlockState(master);
        // Only P000 counts. A SINGLE table at the computed cell does not hold a structure's parts
        // in place.
        return state.is(this) && state.getValue(PART) == Part.P000;
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The table faces the player and is placed as the structure master.
        BlockState state = defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(PART, Part.P000);
        BlockPos pos = context.getClickedPos();
        Level level = context.getLevel();
        // The structure is two blocks tall. A click at max build height minus one would put the
        // top row at or above the limit.
        if (pos.getY() >= level.getMaxBuildHeight() - 1) {
            return null;
        }
        for (BlockPos other : allPositions(pos, state.getValue(FACING))) {
            // The clicked cell is skipped because the placement replaces it. Every other cell must
            // be replaceable.
            if (!other.equals(pos) && !level.getBlockState(other).canBeReplaced(context)) {
                return null;
            }
        }
        return state;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (state.getValue(PART) != Part.P000) {
            return; // only the structure master places the other parts
        }
        Direction facing = state.getValue(FACING);
        for (Part part : Part.STRUCTURE) {
            if (part != Part.P000) {
                // Flag 3 notifies neighbours and clients. The master already exists, so each new
                // part's updateShape keeps it.
                level.setBlock(pos.offset(partOffset(facing, part)), state.setValue(PART, part), 3);
            }
        }
    }

    /**
     * A part whose master no longer exists becomes air.
     */
    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // SINGLE and P000 are never turned to air here. A part with no P000 table at its master
        // cell becomes air and updates its neighbours, so an orphaned structure clears part by
        // part.
        if (!state.getValue(PART).isMaster() && !isMasterAt(level, masterPos(pos, state))) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, direction, neighbor, level, pos, neighborPos);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // SINGLE is excluded because its masterPos is its own cell. removeOthers would then clear
        // any tech table standing in the seven cells around it.
        if (!level.isClientSide() && state.getValue(PART) != Part.SINGLE) {
            BlockPos master = masterPos(pos, state);
            Direction facing = state.getValue(FACING);
            // Breaking a non-master part takes the master down with it. In survival the master
            // drops its loot with the player as breaker.
            if (!state.getValue(PART).isMaster() && isMasterAt(level, master)) {
                if (player.isCreative()) {
                    // In creative mode the master is removed without drops.
                    level.setBlock(master, Blocks.AIR.defaultBlockState(), 2 | 32 | 1);
                } else {
                    level.destroyBlock(master, true, player);
                }
            }
            // The hit cell is excluded because the normal break removes it.
            removeOthers(level, master, facing, pos);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Same-block state changes and SINGLE tables skip the teardown, SINGLE for the reason
        // given in playerWillDestroy.
        if (!state.is(newState.getBlock()) && state.getValue(PART) != Part.SINGLE) {
            BlockPos master = masterPos(pos, state);
            Direction facing = state.getValue(FACING);
            // When the master is lost, the rest is cleared. A lost non-master destroys the master
            // with drops, and the master's own onRemove then clears the rest.
            if (state.getValue(PART) == Part.P000) {
                removeOthers(level, master, facing, pos);
            } else if (isMasterAt(level, master)) {
                level.destroyBlock(master, true);
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    private void removeOthers(Level level, BlockPos master, Direction facing, BlockPos except) {
        for (BlockPos other : allPositions(master, facing)) {
            // Only cells still holding this block are cleared. Other blocks in those cells are
            // left alone.
            if (!other.equals(except) && level.getBlockState(other).is(this)) {
                // Flags 2|32|1: send to clients, suppress drops, notify neighbours.
                level.setBlock(other, Blocks.AIR.defaultBlockState(), 2 | 32 | 1);
            }
        }
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Part part = state.getValue(PART);
        // SINGLE is checked first because BIG_SHAPES has no entry for it, and the lookup would
        // return null.
        if (part == Part.SINGLE) {
            return SINGLE_SHAPES.get(state.getValue(FACING));
        }
        return BIG_SHAPES.get(part).get(state.getValue(FACING));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!level.isClientSide()) {
            // Any part opens the menu at the master position.
            BlockPos master = masterPos(pos, state);
            // The menu is bound to the master position whichever part was clicked. That position
            // is also the extra data written for the client.
            player.openMenu(new SimpleMenuProvider(
                            (id, inventory, p) -> new TechTableMenu(id, inventory,
                                    ContainerLevelAccess.create(level, master)), TITLE),
                    buf -> buf.writeBlockPos(master));
        }
        // The click counts as handled on both client and server.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // SINGLE and the structure master hold the block entity; the other parts have none.
        return state.getValue(PART).isMaster() ? new TechTableBlockEntity(pos, state) : null;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // The chunk check does not create the block entity, level.getBlockEntity does;
        // when it was only just created, resend the block.
        if (state.getValue(PART).isMaster()
                && level.getChunkAt(pos).getBlockEntity(pos, LevelChunk.EntityCreationType.CHECK) == null
                && level.getBlockEntity(pos) != null) {
            // Runs for both SINGLE and P000. Once the entity exists, the CHECK lookup finds it, so
            // this resend happens only on the tick that created it.
            level.sendBlockUpdated(pos, state, state, 8);
        }
    }
}
