package brinotro.machine;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import brinotro.research.ResearchLabBlock;

/**
 * Base for machines built from the research-lab part layout: the block entity
 * and its logic live only on the master part ({@link ResearchLabBlock.Part#P000}).
 *
 * All other parts are shells: they hold the {@link #PART} property, carry their
 * piece of the shape and forward breaking and GUI opening to the master.
 *
 * A subclass passes the boxes of the whole structure to the constructor and
 * creates the master BlockEntity.
 */
public abstract class TwoByTwoMachineBlock extends AbstractMachineBlock {
    /** See {@link ResearchLabBlock#PART}. */
    public static final EnumProperty<ResearchLabBlock.Part> PART = ResearchLabBlock.PART;

    /**
     * Filled once in the constructor with an entry for every Part, so lookups in getShape never
     * return null.
     */
    private final Map<ResearchLabBlock.Part, FacingShapes> shapes = new EnumMap<>(ResearchLabBlock.Part.class);

    protected TwoByTwoMachineBlock(BlockBehaviour.Properties properties, double[][] boxes) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(PART, ResearchLabBlock.Part.P000));

        // The boxes are given in coordinates of the whole structure. Each part keeps
        // the pieces inside its own unit cell, shifted into its block coordinates.
        for (ResearchLabBlock.Part part : ResearchLabBlock.Part.values()) {
            VoxelShape shape = Shapes.empty();
            for (double[] b : boxes) {
                // Clips each box to this part's unit cell. A box spanning x 8..24 gives x 16..24
                // for a part with dx 1, which is shifted to 0..8 below.
                double x0 = Math.max(b[0], part.dx * 16);
                double y0 = Math.max(b[1], part.dy * 16);
                double z0 = Math.max(b[2], part.dz * 16);
                double x1 = Math.min(b[3], part.dx * 16 + 16);
                double y1 = Math.min(b[4], part.dy * 16 + 16);
                double z1 = Math.min(b[5], part.dz * 16 + 16);
                // Boxes that only touch the cell's face have zero thickness here and are skipped
                // too.
                if (x0 >= x1 || y0 >= y1 || z0 >= z1) continue; // not in this unit cell
                shape = Shapes.or(shape, Block.box(x0 - part.dx * 16, y0 - part.dy * 16, z0 - part.dz * 16,
                        x1 - part.dx * 16, y1 - part.dy * 16, z1 - part.dz * 16));
            }
            shapes.put(part, new FacingShapes(shape));
        }
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(PART);
    }

    // ---- Implementation per machine ----

    /** Creates the machine's master BlockEntity. */
    protected abstract BlockEntity createMaster(BlockPos pos, BlockState state);

    /** Called when a player places the master. */
    protected void onPlacedBy(Level level, BlockPos master, Player player) {}

    // ---- Geometry Utility (Static & Delegate ResearchLabBlock) ----

    public static BlockPos masterPos(BlockPos pos, BlockState state) {
        // The part offset depends on facing, so the same part sits at a different world offset for
        // each direction.
        return pos.subtract(ResearchLabBlock.partOffset(
                state.getValue(FACING), state.getValue(PART)));
    }

    public static List<BlockPos> allPositions(BlockPos master, Direction facing) {
        return ResearchLabBlock.allPositions(master, facing);
    }

    /** Places every part of the structure around {@code master} without checking for obstacles. */
    public static void placeAll(LevelAccessor level, Block block, BlockPos master, Direction facing) {
        BlockState state = block.defaultBlockState().setValue(FACING, facing);
        for (ResearchLabBlock.Part part : ResearchLabBlock.Part.values()) {
            // Flag 3 both notifies neighbours and sends the change to clients.
            level.setBlock(master.offset(ResearchLabBlock.partOffset(facing, part)), state.setValue(PART, part), 3);
        }
    }

    private boolean isMasterAt(LevelAccessor level, BlockPos master) {
        BlockState state = level.getBlockState(master);
        // The is(this) check must come first: any other block lacks PART, and getValue would
        // throw.
        return state.is(this) && state.getValue(PART).isMaster();
    }

    /** The master's BlockEntity if it is of the given type, otherwise null. */
    @Nullable
    public static <T extends BlockEntity> T masterEntity(BlockGetter level, BlockPos pos, BlockState state, Class<T> type) {
        // Guards the getValue calls inside masterPos, which need FACING and PART on the state.
        if (!(state.getBlock() instanceof TwoByTwoMachineBlock)) return null;
        BlockEntity be = level.getBlockEntity(masterPos(pos, state));
        return type.isInstance(be) ? type.cast(be) : null;
    }

    // ---- placement ----

    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = super.getStateForPlacement(context);
        if (state == null) return null;
        // A placed item always becomes the master; the shells are added in setPlacedBy.
        state = state.setValue(PART, ResearchLabBlock.Part.P000);
        BlockPos pos = context.getClickedPos();
        Level level = context.getLevel();
        // Needs room above, and every other position of the structure must be replaceable.
        if (pos.getY() >= level.getMaxBuildHeight() - 1) return null;
        for (BlockPos other : allPositions(pos, state.getValue(FACING))) {
            // The clicked position is skipped because this placement replaces it anyway.
            if (!other.equals(pos) && !level.getBlockState(other).canBeReplaced(context)) return null;
        }
        return state;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Shells are set with setBlock, so normally only the master reaches this point.
        if (!state.getValue(PART).isMaster()) return; // only the master places the other parts
        // Runs before the shells exist.
        if (placer instanceof Player player) onPlacedBy(level, pos, player);
        Direction facing = state.getValue(FACING);
        for (ResearchLabBlock.Part part : ResearchLabBlock.Part.values()) {
            if (!part.isMaster()) {
                level.setBlock(pos.offset(ResearchLabBlock.partOffset(facing, part)), state.setValue(PART, part), 3);
            }
        }
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // A part whose master is gone turns into air.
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
            // Breaking a shell removes the master too, so the master's drops and contents follow
            // whichever part was hit.
            if (!state.getValue(PART).isMaster() && isMasterAt(level, master)) {
                if (player.isCreative()) {
                    // In creative, drop only the master's contents and remove it without loot.
                    dropContents(level, master);
                    // Flag 35 is 3 plus the suppress-drops bit, so no item drops in creative.
                    level.setBlock(master, Blocks.AIR.defaultBlockState(), 35);
                } else {
                    level.destroyBlock(master, true, player);
                }
            }
            // The broken position is excluded because the normal destroy flow removes it.
            removeOthers(level, master, facing, pos);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Changes that keep the same block, such as a new FACING or OCEAN value, must not tear the
        // structure down.
        if (!state.is(newState.getBlock())) {
            BlockPos master = masterPos(pos, state);
            Direction facing = state.getValue(FACING);
            if (state.getValue(PART).isMaster()) {
                dropContents(level, pos);
                removeOthers(level, master, facing, pos);
            } else if (isMasterAt(level, master)) {
                // Covers shells removed without a player, for example by an explosion.
                level.destroyBlock(master, true);
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    private static void dropContents(Level level, BlockPos master) {
        if (level.getBlockEntity(master) instanceof Contents contents) contents.dropContents();
    }

    private void removeOthers(Level level, BlockPos master, Direction facing, BlockPos except) {
        for (BlockPos other : allPositions(master, facing)) {
            // Only blocks of this type are cleared, so foreign blocks now standing in a part's
            // position are left alone.
            if (!other.equals(except) && level.getBlockState(other).is(this)) {
                // Drops are suppressed so only the master yields an item.
                level.setBlock(other, Blocks.AIR.defaultBlockState(), 35);
            }
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hitResult) {
        BlockPos master = masterPos(pos, state);
        // The master's position goes into the buffer, so the client menu binds to the master's
        // entity even when a shell was clicked.
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(master) instanceof MenuProvider menu) {
            serverPlayer.openMenu(menu, buf -> buf.writeBlockPos(master));
        }
        // Reports success on both sides, while the menu opens only on the server.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    // ---- BlockEntity/ticker is present only in the master ----

    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Shells have no block entity. All state lives on the master.
        return state.getValue(PART).isMaster() ? createMaster(pos, state) : null;
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Shells never tick.
        return state.getValue(PART).isMaster() ? super.getTicker(level, state, type) : null;
    }

    // ---- shape ----

    /** This part's piece of the structure's shape, turned to the block's facing. */
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapes.get(state.getValue(PART)).get(state.getValue(FACING));
    }

    /** Implemented by master block entities that drop their items when the structure breaks. */
    public interface Contents {
        void dropContents();
    }
}
