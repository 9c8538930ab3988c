/*
 * Builds one 2x2x2 machine from eight blocks of this type that differ only in PART, and only the
 * P000 master holds and ticks the ResearchLabBlockEntity. getStateForPlacement checks that the
 * seven other cells can be replaced and returns a master state; setPlacedBy then fills those cells
 * using partOffset, which is rotated by FACING. masterPos reverses partOffset, so any part can
 * reach the master for the menu and the block entity. Breaking or removing any part tears down the
 * rest, and updateShape turns orphaned parts into air.
 */
package brinotro.research;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import brinotro.machine.AbstractMachineBlock;
import brinotro.registry.ModSounds;

/**
 * Multiblock machine made of 2x2x2 parts.
 * Only the master part (PART=P000) carries the {@link ResearchLabBlockEntity}.
 * All parts share every property except PART (see {@link #setOnAllParts}).
 */
public class ResearchLabBlock extends AbstractMachineBlock {

    /**
     * dx, dy and dz are each 0 or 1, given for a NORTH-facing structure, and partOffset rotates
     * them for the other facings.
     */
    public enum Part implements StringRepresentable {
        P000(0, 0, 0), P100(1, 0, 0), P010(0, 1, 0), P110(1, 1, 0),
        P001(0, 0, 1), P101(1, 0, 1), P011(0, 1, 1), P111(1, 1, 1);

        public final int dx, dy, dz;

        Part(int dx, int dy, int dz) {
            this.dx = dx;
            this.dy = dy;
            this.dz = dz;
        }

        public boolean isMaster() {
            return this == P000;
        }

        @Override
        public String getSerializedName() {
            // String concatenation starts from "p", so the digits are appended rather than summed:
            // P101 serializes as "p101".
            return "p" + dx + dy + dz;
        }
    }

    public static final EnumProperty<Part> PART = EnumProperty.create("part", Part.class);
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");

    public ResearchLabBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(PART, Part.P000).setValue(POWERED, false));
    }

    @Override
    public SoundEvent loopSound(BlockState state) {
        return ModSounds.PROCESSOR_LOOP.get();
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return simpleCodec(ResearchLabBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The super call keeps the parent's properties, and PART and POWERED are appended to them.
        super.createBlockStateDefinition(builder);
        builder.add(PART, POWERED);
    }

    /**
     * Sets a property on all parts of the structure, skipping parts that already
     * have the value.
     */
    public static <T extends Comparable<T>> void setOnAllParts(
            Level level, BlockPos master, Property<T> property, T value) {
        BlockState masterState = level.getBlockState(master);
        // Does nothing if the given position no longer holds a lab block, for example after the
        // structure was broken; the caller must pass the master position, because FACING is read
        // from it.
        if (!(masterState.getBlock() instanceof ResearchLabBlock)) {
            return;
        }
        for (BlockPos pos : allPositions(master, masterState.getValue(FACING))) {
            BlockState part = level.getBlockState(pos);
            // Skipping non-lab blocks and parts that already hold the value avoids needless
            // updates; flag 2 sends the change to clients without neighbour updates.
            if (part.getBlock() instanceof ResearchLabBlock && !part.getValue(property).equals(value)) {
                level.setBlock(pos, part.setValue(property, value), 2);
            }
        }
    }

    /**
     * Offset of each part from the master, rotated around the Y axis:
     * NORTH 0°, EAST 90°, SOUTH 180°, WEST 270°.
     */
    public static BlockPos partOffset(Direction facing, Part part) {
        // Example: facing EAST, P100 (dx 1) maps to (0,0,1) and P001 (dz 1) maps to (-1,0,0);
        // facing SOUTH, P111 maps to (-1,1,-1). dy is never rotated.
        return switch (facing) {
            case EAST -> new BlockPos(-part.dz, part.dy, part.dx);
            case SOUTH -> new BlockPos(-part.dx, part.dy, -part.dz);
            case WEST -> new BlockPos(part.dz, part.dy, -part.dx);
            default -> new BlockPos(part.dx, part.dy, part.dz); // NORTH
        };
    }

    public static BlockPos masterPos(BlockPos pos, BlockState state) {
        // Example: a P100 part facing SOUTH at (10,64,10) has offset (-1,0,0), so its master is at
        // (11,64,10). For P000 the offset is zero and pos itself is returned.
        return pos.subtract(partOffset(state.getValue(FACING), state.getValue(PART)));
    }

    public static List<BlockPos> allPositions(BlockPos master, Direction facing) {
        // Entries follow Part.values() order, so the first entry is the master position itself.
        List<BlockPos> list = new ArrayList<>(8);
        for (Part part : Part.values()) {
            list.add(master.offset(partOffset(facing, part)));
        }
        return list;
    }

    /**
     * Places all 8 parts around the master position.
     * Flags 3 = notify neighbours + send to clients.
     */
    public static void placeAll(LevelAccessor level, BlockPos master, BlockState masterState) {
        Direction facing = masterState.getValue(FACING);
        for (Part part : Part.values()) {
            level.setBlock(master.offset(partOffset(facing, part)), masterState.setValue(PART, part), 3);
        }
    }

    private boolean isMasterAt(LevelAccessor level, BlockPos master) {
        BlockState state = level.getBlockState(master);
        // Both the block and PART are checked, so a non-master lab part lying at that position
        // does not count as a master.
        return state.is(this) && state.getValue(PART).isMaster();
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = super.getStateForPlacement(context);
        if (state == null) {
            return null;
        }
        // Forces the master part whatever state the parent returned, since the clicked block
        // becomes P000.
        state = state.setValue(PART, Part.P000);
        BlockPos pos = context.getClickedPos();
        Level level = context.getLevel();
        // The structure needs the layer at y+1, so any click at or above max build height minus 1
        // is refused; with a max of 320, y 319 is refused and y 318 is allowed.
        if (pos.getY() >= level.getMaxBuildHeight() - 1) {
            return null;
        }
        for (BlockPos other : allPositions(pos, state.getValue(FACING))) {
            // The clicked position is skipped because placement replaces it anyway; any other cell
            // that cannot be replaced cancels the whole placement.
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
        // Only a master state spawns the rest of the structure.
        if (!state.getValue(PART).isMaster()) {
            return;
        }
        Direction facing = state.getValue(FACING);
        for (Part part : Part.values()) {
            if (!part.isMaster()) {
                // Overwrites the cells without checking them again, relying on the check made in
                // getStateForPlacement.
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
        // Runs when a neighbour changes: a non-master part whose master cell no longer holds a lab
        // master removes itself, while the master is never removed here.
        if (!state.getValue(PART).isMaster() && !isMasterAt(level, masterPos(pos, state))) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, direction, neighbor, level, pos, neighborPos);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Work is done on the server only.
        if (!level.isClientSide()) {
            BlockPos master = masterPos(pos, state);
            Direction facing = state.getValue(FACING);
            // Breaking a non-master part removes the master, with its drops in survival and
            // without them in creative, so the structure yields only the master's drops.
            if (!state.getValue(PART).isMaster() && isMasterAt(level, master)) {
                if (player.isCreative()) {
                    // In creative mode the master is removed without drops.
                    level.setBlock(master, Blocks.AIR.defaultBlockState(), 2 | 32 | 1);
                } else {
                    level.destroyBlock(master, true, player);
                }
            }
            // Clears every remaining part except the broken one, which the normal break then
            // removes.
            removeOthers(level, master, facing, pos);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Runs only when the block becomes a different block; property changes such as
        // setOnAllParts toggling POWERED keep the same block and skip this cleanup.
        if (!state.is(newState.getBlock())) {
            BlockPos master = masterPos(pos, state);
            Direction facing = state.getValue(FACING);
            // If the master goes, the other parts are cleared without drops; if a part goes by
            // other means, the master is destroyed with drops, and its own onRemove then clears
            // the rest.
            if (state.getValue(PART).isMaster()) {
                removeOthers(level, master, facing, pos);
            } else if (isMasterAt(level, master)) {
                level.destroyBlock(master, true);
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    private void removeOthers(Level level, BlockPos master, Direction facing, BlockPos except) {
        for (BlockPos other : allPositions(master, facing)) {
            // Only lab blocks are removed, so other blocks inside the footprint are left alone.
            if (!other.equals(except) && level.getBlockState(other).is(this)) {
                // Flags 2|32|1: send to clients, suppress drops, notify neighbours.
                level.setBlock(other, Blocks.AIR.defaultBlockState(), 2 | 32 | 1);
            }
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hitResult) {
        // Any part opens the master's GUI.
        BlockPos master = masterPos(pos, state);
        // Opens the menu only on the server and only if the master's block entity is a
        // MenuProvider; the master position is sent along with the menu.
        if (player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(master) instanceof MenuProvider provider) {
            serverPlayer.openMenu(provider, master);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Only the master holds the block entity.
        return state.getValue(PART).isMaster() ? new ResearchLabBlockEntity(pos, state) : null;
    }

    /**
     * Only the master's block entity ticks.
     */
    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Non-master parts get no ticker, matching their lack of a block entity.
        return state.getValue(PART).isMaster() ? super.getTicker(level, state, type) : null;
    }

    /**
     * The master's block entity reached from any part, or null if there is none.
     */
    @Nullable
    public static ResearchLabBlockEntity masterEntity(BlockGetter level, BlockPos pos, BlockState state) {
        // Returns null for a non-lab state or when the master position holds no lab block entity,
        // for example after the master was removed.
        if (!(state.getBlock() instanceof ResearchLabBlock)) {
            return null;
        }
        return level.getBlockEntity(masterPos(pos, state)) instanceof ResearchLabBlockEntity lab ? lab : null;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Every part is a full block.
        return Shapes.block();
    }
}
