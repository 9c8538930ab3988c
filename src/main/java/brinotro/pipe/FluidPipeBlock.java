/*
 * Keeps, in the block state, what each of the six faces touches (nothing, a pipe, a machine tank,
 * or an extract-mode machine), and derives the hitbox from it. Placement and neighbor changes call
 * sideFor per face, which combines this pipe's per-side switches in its block entity, the facing
 * pipe's switch and any fluid-handler capability on the neighbor. Any face change invalidates the
 * position in the per-level network manager so the network rebuilds. A click flips the clicked
 * face's switch and refreshes this pipe, then refreshes a neighboring pipe, because a pipe link
 * needs both pipes to agree.
 */
package brinotro.pipe;

import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.capabilities.Capabilities;

/**
 * Slim central pipe. Each face is independently one of: nothing, another pipe,
 * an adjacent machine's fluid tank, or a machine side in EXTRACT mode. Clicking
 * a face cycles MACHINE -> EXTRACT -> DISABLED -> MACHINE; against another pipe
 * it is PIPE -> DISABLED -> PIPE. Shift+click shows the network's status.
 * Connections are recomputed whenever a block changes around the pipe.
 */
public class FluidPipeBlock extends BaseEntityBlock {

    /**
     * One enum property per direction, named after the direction's serialized name.
     */
    public static final Map<Direction, EnumProperty<PipeSide>> SIDES =
            new EnumMap<>(Direction.class);

    static {
        for (Direction dir : Direction.values()) {
            SIDES.put(dir, EnumProperty.create(dir.getSerializedName(), PipeSide.class));
        }
    }

    /**
     * Block.box takes pixel units from 0 to 16, so the core is a 6-pixel cube centred in the block
     * and each arm runs from the core to one face.
     */
    private static final VoxelShape CORE = Block.box(5, 5, 5, 11, 11, 11);
    private static final Map<Direction, VoxelShape> ARMS = new HashMap<>();
    /**
     * Shape cache indexed by a 6-bit mask of connected faces (bit = Direction ordinal), so 64
     * slots cover every combination; getShape fills the slots lazily.
     */
    private static final VoxelShape[] SHAPES = new VoxelShape[64];

    static {
        ARMS.put(Direction.NORTH, Block.box(5, 5, 0, 11, 11, 5));
        ARMS.put(Direction.SOUTH, Block.box(5, 5, 11, 11, 11, 16));
        ARMS.put(Direction.WEST, Block.box(0, 5, 5, 5, 11, 11));
        ARMS.put(Direction.EAST, Block.box(11, 5, 5, 16, 11, 11));
        ARMS.put(Direction.DOWN, Block.box(5, 0, 5, 11, 5, 11));
        ARMS.put(Direction.UP, Block.box(5, 11, 5, 11, 16, 11));
    }

    public FluidPipeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every face starts as NONE, so a fresh default state has only the core as its shape.
        BlockState state = stateDefinition.any();
        for (EnumProperty<PipeSide> property : SIDES.values()) {
            state = state.setValue(property, PipeSide.NONE);
        }
        registerDefaultState(state);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return simpleCodec(FluidPipeBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        SIDES.values().forEach(builder::add);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FluidPipeBlockEntity(pos, state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
                                  CollisionContext context) {
        // Builds the mask from faces whose value is not NONE; with ordinals DOWN 0, UP 1, NORTH 2,
        // a pipe linked up and north gives 2 | 4 = 6.
        int mask = 0;
        for (Direction dir : Direction.values()) {
            if (state.getValue(SIDES.get(dir)).connected()) mask |= 1 << dir.ordinal();
        }
        VoxelShape shape = SHAPES[mask];
        // First request for this mask: the core is unioned with one arm per set bit, and the
        // result is stored for reuse.
        if (shape == null) {
            shape = CORE;
            for (Direction dir : Direction.values()) {
                if ((mask & 1 << dir.ordinal()) != 0) shape = Shapes.or(shape, ARMS.get(dir));
            }
            SHAPES[mask] = shape;
        }
        return shape;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // If no pipe block entity exists at the position yet, sideFor sees no switches, so machine
        // faces start as MACHINE rather than EXTRACT.
        return withConnections(defaultBlockState(), context.getLevel(), context.getClickedPos());
    }

    private BlockState withConnections(BlockState state, LevelAccessor level, BlockPos pos) {
        for (Direction dir : Direction.values()) {
            state = state.setValue(SIDES.get(dir), sideFor(level, pos, dir));
        }
        return state;
    }

    /**
     * What this face connects to. Pipes qualify only when both sides agree that
     * they are joined, so a side cycled to DISABLED disconnects here too.
     */
    public PipeSide sideFor(LevelAccessor level, BlockPos pos, Direction dir) {
        // self is null when the block entity is absent or of another type; every switch then reads
        // as off.
        FluidPipeBlockEntity self = level.getBlockEntity(pos) instanceof FluidPipeBlockEntity be
                ? be : null;
        // A face disabled on this pipe is NONE whatever lies beyond it.
        if (self != null && self.isDisabled(dir)) return PipeSide.NONE;
        BlockPos neighbor = pos.relative(dir);
        BlockState there = level.getBlockState(neighbor);
        // Pipes are checked before capabilities, so a neighboring pipe is always PIPE or NONE,
        // never MACHINE, even though it exposes a fluid handler.
        if (there.getBlock() instanceof FluidPipeBlock) {
            // The neighbor's switch is read on the face pointing back here (dir.getOpposite()).
            boolean theirsOff = level.getBlockEntity(neighbor) instanceof FluidPipeBlockEntity be
                    && be.isDisabled(dir.getOpposite());
            return theirsOff ? PipeSide.NONE : PipeSide.PIPE;
        }
        // Capabilities can only be queried on a real Level; on any other LevelAccessor a non-pipe
        // neighbor yields NONE. The handler is requested on the neighbor's face that touches this
        // pipe.
        if (level instanceof Level realLevel
                && realLevel.getCapability(Capabilities.FluidHandler.BLOCK, neighbor, there,
                        realLevel.getBlockEntity(neighbor), dir.getOpposite()) != null) {
            // The extract switch only matters once a handler is present; without one the face
            // falls through to NONE.
            return self != null && self.isExtract(dir) ? PipeSide.EXTRACT : PipeSide.MACHINE;
        }
        return PipeSide.NONE;
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only the face the update came from is recomputed here; neighborChanged recomputes all
        // six.
        PipeSide side = sideFor(level, pos, direction);
        if (state.getValue(SIDES.get(direction)) != side) {
            if (level instanceof ServerLevel serverLevel) {
                // The network is invalidated only on the server and only when the face's value
                // actually changes.
                FluidPipeNetworkManager.get(serverLevel).invalidate(pos);
            }
            return state.setValue(SIDES.get(direction), side);
        }
        return state;
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block,
                                   BlockPos fromPos, boolean moving) {
        super.neighborChanged(state, level, pos, block, fromPos, moving);
        // refresh casts the level to ServerLevel, so it must only run when not client side.
        if (!level.isClientSide()) refresh(level, pos, state);
    }

    private static void refresh(Level level, BlockPos pos, BlockState state) {
        // Block states are shared instances, so a reference check tells whether any face changed;
        // setBlock runs only then, but the network is invalidated either way.
        BlockState updated = ((FluidPipeBlock) state.getBlock()).withConnections(state, level, pos);
        if (updated != state) level.setBlock(pos, updated, Block.UPDATE_ALL);
        FluidPipeNetworkManager.get((ServerLevel) level).invalidate(pos);
    }

    private static Direction clickedSide(BlockPos pos, BlockHitResult hit) {
        // Offset of the hit point from the block centre; the dominant axis picks the face, e.g. a
        // hit at offset (0, 0, 0.4) gives SOUTH.
        Vec3 v = hit.getLocation().subtract(Vec3.atCenterOf(pos));
        return Direction.getNearest(v.x, v.y, v.z);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof FluidPipeBlockEntity pipe)) {
            return InteractionResult.PASS;
        }
        // The client reports success and changes nothing; the switch and message are handled on
        // the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;

        if (player.isShiftKeyDown()) {
            // getNetwork builds the network on demand and returns null only when the position is
            // unloaded or not a pipe.
            FluidPipeNetwork network = FluidPipeNetworkManager.get((ServerLevel) level).getNetwork(pos);
            if (network != null) {
                Component carrying = network.getBuffer().isEmpty()
                        ? Component.translatable("message.brinotro.pipe.empty")
                        : Component.translatable("message.brinotro.pipe.carrying",
                                network.getBuffer().getHoverName(), network.getBuffer().getAmount());
                player.displayClientMessage(Component.translatable("message.brinotro.pipe.info",
                        network.size(), network.endpointCount(), carrying)
                        .withStyle(ChatFormatting.AQUA), true);
            }
            return InteractionResult.CONSUME;
        }

        Direction dir = clickedSide(pos, hit);
        BlockPos neighbor = pos.relative(dir);
        boolean toPipe = level.getBlockState(neighbor).getBlock() instanceof FluidPipeBlock;
        String message;
        // Cycle: a disabled face returns to normal and loses extract too; a normal machine face
        // becomes extract; every other face (pipe, extract, or an empty face) becomes disabled.
        if (pipe.isDisabled(dir)) {
            pipe.setMode(dir, false, false);
            message = "normal";
        } else if (!toPipe && !pipe.isExtract(dir)
                && state.getValue(SIDES.get(dir)) == PipeSide.MACHINE) {
            pipe.setMode(dir, false, true);
            message = "extract";
        } else {
            pipe.setMode(dir, true, false);
            message = "disabled";
        }
        // Recomputes this pipe's faces and invalidates its network so the new switch takes effect.
        refresh(level, pos, state);
        // The neighboring pipe's own face depends on this pipe's switch, so it is refreshed too;
        // the block is checked again because refresh casts it to FluidPipeBlock.
        if (toPipe && level.getBlockState(neighbor).getBlock() instanceof FluidPipeBlock) {
            refresh(level, neighbor, level.getBlockState(neighbor));
        }
        // The message key comes from the mode word plus the localized direction, coloured grey,
        // gold or aqua by mode.
        player.displayClientMessage(Component.translatable(
                "message.brinotro.pipe." + message,
                Component.translatable("direction.brinotro." + dir.getSerializedName()))
                .withStyle(message.equals("disabled") ? ChatFormatting.GRAY
                         : message.equals("extract") ? ChatFormatting.GOLD
                         : ChatFormatting.AQUA), true);
        return InteractionResult.CONSUME;
    }
}
