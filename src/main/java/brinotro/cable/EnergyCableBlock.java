/*
 * A cable block whose six boolean state properties record which faces join a neighbour: another
 * cable of any tier, or a block exposing energy storage on the facing side. Connections are
 * computed on placement, corrected one face at a time when a neighbour's shape updates, and fully
 * recomputed on neighbour changes. On the server, each change in connections invalidates the
 * cable's entry in CableNetworkManager. The outline is the central core plus one arm per connected
 * face, cached per combination.
 */
package brinotro.cable;

import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.capabilities.Capabilities;

/**
 * Cabo de energia de um tier. Cada face liga em outro cabo ou num bloco que aceita energia
 * daquele lado; as ligações são recalculadas quando algo muda em volta, e cada mudança invalida
 * a rede do cabo no {@link CableNetworkManager}.
 */
public class EnergyCableBlock extends BaseEntityBlock {

    /**
     * One property per direction, named after the direction's serialized name; the same map drives
     * the state definition, the default state and the shape lookup.
     */
    public static final Map<Direction, BooleanProperty> CONNECTIONS = new EnumMap<>(Direction.class);

    static {
        for (Direction dir : Direction.values()) {
            CONNECTIONS.put(dir, BooleanProperty.create(dir.getSerializedName()));
        }
    }

    private static final VoxelShape CORE = Block.box(6, 6, 6, 10, 10, 10);
    private static final Map<Direction, VoxelShape> ARMS = new EnumMap<>(Direction.class);
    /**
     * Lazily filled cache indexed by a six-bit mask of connected faces, one bit per Direction
     * ordinal, so 2^6 = 64 entries cover every combination.
     */
    private static final VoxelShape[] SHAPES = new VoxelShape[64];

    static {
        ARMS.put(Direction.NORTH, Block.box(6, 6, 0, 10, 10, 6));
        ARMS.put(Direction.SOUTH, Block.box(6, 6, 10, 10, 10, 16));
        ARMS.put(Direction.WEST, Block.box(0, 6, 6, 6, 10, 10));
        ARMS.put(Direction.EAST, Block.box(10, 6, 6, 16, 10, 10));
        ARMS.put(Direction.DOWN, Block.box(6, 0, 6, 10, 6, 10));
        ARMS.put(Direction.UP, Block.box(6, 10, 6, 10, 16, 10));
    }

    private final int tier;

    public EnergyCableBlock(int tier, BlockBehaviour.Properties properties) {
        super(properties);
        this.tier = tier;
        // The default state has all six faces disconnected; placement then sets the real
        // connections.
        BlockState state = stateDefinition.any();
        for (BooleanProperty property : CONNECTIONS.values()) {
            state = state.setValue(property, false);
        }
        registerDefaultState(state);
    }

    public int getTier() {
        return tier;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return simpleCodec(props -> new EnergyCableBlock(tier, props));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        CONNECTIONS.values().forEach(builder::add);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EnergyCableBlockEntity(pos, state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Example: connections up (ordinal 1) and north (ordinal 2) give mask 2 | 4 = 6; the first
        // call unions the core with those two arms and stores it in slot 6, and later calls return
        // it directly.
        int mask = 0;
        for (Direction dir : Direction.values()) {
            if (state.getValue(CONNECTIONS.get(dir))) mask |= 1 << dir.ordinal();
        }
        VoxelShape shape = SHAPES[mask];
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
        return withConnections(defaultBlockState(), context.getLevel(), context.getClickedPos());
    }

    private BlockState withConnections(BlockState state, LevelAccessor level, BlockPos pos) {
        for (Direction dir : Direction.values()) {
            // Each face is set from its own neighbour check, overwriting what the state held, so
            // the result depends only on the current surroundings.
            state = state.setValue(CONNECTIONS.get(dir), connects(level, pos, dir));
        }
        return state;
    }

    /** Liga em outro cabo ou num bloco com energia daquele lado. */
    private static boolean connects(LevelAccessor level, BlockPos pos, Direction dir) {
        BlockPos neighbor = pos.relative(dir);
        BlockState there = level.getBlockState(neighbor);
        // Any cable block counts, whatever its tier.
        if (there.getBlock() instanceof EnergyCableBlock) {
            return true;
        }
        // The capability is queried on the neighbour's face that points back at this cable; when
        // the accessor is not a full Level, no capability check happens and only cables connect.
        return level instanceof Level realLevel
                && realLevel.getCapability(Capabilities.EnergyStorage.BLOCK, neighbor, there,
                        realLevel.getBlockEntity(neighbor), dir.getOpposite()) != null;
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only the face toward the changed neighbour is rechecked; the network is invalidated only
        // when that face actually flips, and only on a server level.
        boolean connected = connects(level, pos, direction);
        if (state.getValue(CONNECTIONS.get(direction)) != connected) {
            if (level instanceof ServerLevel serverLevel) {
                CableNetworkManager.get(serverLevel).invalidate(pos);
            }
            return state.setValue(CONNECTIONS.get(direction), connected);
        }
        return state;
    }

    /** A capability do vizinho pode surgir depois do bloco (o BE carrega depois); confere de novo. */
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block,
                                   BlockPos fromPos, boolean moving) {
        super.neighborChanged(state, level, pos, block, fromPos, moving);
        // Block states are canonical shared instances, so the identity comparison below is true
        // exactly when some face changed; only then is the block rewritten with full updates and
        // the network invalidated.
        if (level instanceof ServerLevel serverLevel) {
            BlockState updated = withConnections(state, level, pos);
            if (updated != state) {
                level.setBlock(pos, updated, Block.UPDATE_ALL);
                CableNetworkManager.get(serverLevel).invalidate(pos);
            }
        }
    }
}
