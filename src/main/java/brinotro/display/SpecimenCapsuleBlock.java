/*
 * Builds a twelve-block display as a 2x2x3 multiblock in which each block stores its facing and
 * which Part it is. Every part's position follows from the master's position through partOffset,
 * and masterPos reverses that, so only the master has a block entity. Placement checks all twelve
 * cells before the master is set, then setPlacedBy fills in the other eleven. playerWillDestroy,
 * onRemove and updateShape together clear the whole set when any part goes, with the specimen
 * dropped from the master's entity. Using any part reaches that entity, either to insert a
 * specimen or to open its menu, and collision shapes are precomputed per part.
 */
package brinotro.display;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import brinotro.machine.FacingShapes;
import brinotro.registry.ModBlocks;

/**
 * A specimen display capsule: a 2-wide x 2-deep x 3-tall multiblock,
 * anchored by a single {@link SpecimenBlockEntity} on the master part.
 * The other 11 parts are plain blocks that point back to the master by
 * arithmetic ({@link #masterPos}).
 */
public class SpecimenCapsuleBlock extends HorizontalDirectionalBlock implements EntityBlock {

    /**
     * One part of the multiblock as its offset from the master in the
     * north-facing frame. {@code P000} is the master. Rotated for any
     * facing by {@link #partOffset}.
     */
    public enum Part implements StringRepresentable {
        /**
         * Each name spells its own dx, dy, dz; dx and dz are 0 or 1 and dy runs 0 to 2, giving 12
         * parts.
         */
        P000(0, 0, 0), P100(1, 0, 0), P001(0, 0, 1), P101(1, 0, 1),
        P010(0, 1, 0), P110(1, 1, 0), P011(0, 1, 1), P111(1, 1, 1),
        P020(0, 2, 0), P120(1, 2, 0), P021(0, 2, 1), P121(1, 2, 1);

        public final int dx;
        public final int dy;
        public final int dz;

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
            // Built from the offsets, for example P120 serialises as p120.
            return "p" + dx + dy + dz;
        }
    }

    public static final EnumProperty<Part> PART = EnumProperty.create("part", Part.class);

    // The whole piece for "north" facing, in pixels from the master's
    // corner: a base, a narrower pane, and a crown.
    private static final double[][] BOXES = {
            {0, 0, 0, 32, 5, 32},       // base
            {2.4, 5, 2.4, 29.6, 43, 29.6}, // interior pane
            {0, 43, 0, 32, 48, 32},     // crown
    };

    /**
     * Per-part shape cut from BOXES in the north frame, handed to FacingShapes, which getShape
     * asks for the state's facing.
     */
    private static final Map<Part, FacingShapes> SHAPES = new EnumMap<>(Part.class);

    static {
        for (Part part : Part.values()) {
            VoxelShape shape = Shapes.empty();
            for (double[] b : BOXES) {
                // Clip each box to this part's 16-unit cell, then shift into
                // the part's own 0..16 space.
                double x0 = Math.max(b[0], part.dx * 16);
                // Example for P121 (dx 1, dy 2, dz 1): the crown's y 43..48 lies inside 32..48 and
                // shifts to 11..16; the pane's y 5..43 clips to 32..43, which is 0..11; its x
                // 2.4..29.6 clips to 16..29.6, which is 0..13.6.
                double y0 = Math.max(b[1], part.dy * 16);
                double z0 = Math.max(b[2], part.dz * 16);
                double x1 = Math.min(b[3], part.dx * 16 + 16);
                double y1 = Math.min(b[4], part.dy * 16 + 16);
                double z1 = Math.min(b[5], part.dz * 16 + 16);
                // The box misses this cell; for P121 the base clips to y0 = 32 and y1 = 5, so it
                // is skipped.
                if (x0 >= x1 || y0 >= y1 || z0 >= z1) {
                    continue;
                }
                shape = Shapes.or(shape, Block.box(
                        x0 - part.dx * 16, y0 - part.dy * 16, z0 - part.dz * 16,
                        x1 - part.dx * 16, y1 - part.dy * 16, z1 - part.dz * 16));
            }
            SHAPES.put(part, new FacingShapes(shape));
        }
    }

    public SpecimenCapsuleBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Default is a north-facing master, the state getStateForPlacement starts from.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(PART, Part.P000));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return simpleCodec(SpecimenCapsuleBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART);
    }

    /**
     * Block offset of {@code part} from the master for a capsule
     * facing {@code facing}: the part's own (dx, dz) are rotated into the
     * world frame. Exact, integer, no trig.
     */
    public static BlockPos partOffset(Direction facing, Part part) {
        // Turns the north-frame layout a quarter turn per facing. Example: EAST with P101 (dx 1,
        // dz 1) gives (-1, 0, 1), and SOUTH with P100 gives (-1, 0, 0).
        return switch (facing) {
            case EAST -> new BlockPos(-part.dz, part.dy, part.dx);
            case SOUTH -> new BlockPos(-part.dx, part.dy, -part.dz);
            case WEST -> new BlockPos(part.dz, part.dy, -part.dx);
            default -> new BlockPos(part.dx, part.dy, part.dz);
        };
    }

    /** The master position this part state belongs to. */
    public static BlockPos masterPos(BlockPos pos, BlockState state) {
        // Subtracts the rotated offset. Example: an EAST-facing P101 at (10, 64, 10) has offset
        // (-1, 0, 1), so its master is (11, 64, 9).
        return pos.subtract(partOffset(state.getValue(FACING), state.getValue(PART)));
    }

    /** Every part position of the capsule whose master is {@code master}. */
    public static List<BlockPos> allPositions(BlockPos master, Direction facing) {
        // Follows Part order, so the master's own position comes first.
        List<BlockPos> list = new ArrayList<>(12);
        for (Part part : Part.values()) {
            list.add(master.offset(partOffset(facing, part)));
        }
        return list;
    }

    /**
     * The centre of the floor footprint (the lower four parts), relative
     * to the master, at height 0.
     */
    public static Vec3 center(Direction facing) {
        double x = 0;
        double z = 0;
        // Averages the centres of the four floor cells. For NORTH the x terms are 0.5, 1.5, 0.5,
        // 1.5, giving 4 / 4 = 1, and z works the same way, so the result is (1, 0, 1).
        for (Part part : new Part[] {Part.P000, Part.P100, Part.P001, Part.P101}) {
            BlockPos o = partOffset(facing, part);
            x += o.getX() + 0.5;
            z += o.getZ() + 0.5;
        }
        return new Vec3(x / 4.0, 0, z / 4.0);
    }

    /** Places all 12 parts at once. */
    public static void placeAll(LevelAccessor level, BlockPos master, Direction facing) {
        // Uses the registered block and sets every cell, master included, without looking at what
        // is there first.
        BlockState state = ModBlocks.SPECIMEN_CAPSULE.get().defaultBlockState().setValue(FACING, facing);
        for (Part part : Part.values()) {
            level.setBlock(master.offset(partOffset(facing, part)),
                    state.setValue(PART, part), Block.UPDATE_ALL);
        }
    }

    private boolean isMasterAt(LevelAccessor level, BlockPos master) {
        BlockState state = level.getBlockState(master);
        // The is(this) check comes first, because reading PART from a foreign block's state would
        // fail.
        return state.is(this) && state.getValue(PART).isMaster();
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite());
        BlockPos pos = context.getClickedPos();
        Level level = context.getLevel();
        // The top part sits two above the clicked block, so this keeps it below the build limit.
        // With a limit of 320, a click at y 318 would put it at 320, so placement is refused.
        if (pos.getY() >= level.getMaxBuildHeight() - 2) {
            return null;
        }
        for (BlockPos other : allPositions(pos, state.getValue(FACING))) {
            // The clicked cell is skipped because the placement context already decides whether it
            // can be replaced.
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
        // Only the placed master spawns the rest; getStateForPlacement always yields P000.
        if (!state.getValue(PART).isMaster()) {
            return;
        }
        for (Part part : Part.values()) {
            if (!part.isMaster()) {
                // Master is already set, so updateShape on these new satellites finds it and keeps
                // them.
                level.setBlock(pos.offset(partOffset(state.getValue(FACING), part)),
                        state.setValue(PART, part), Block.UPDATE_ALL);
            }
        }
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor,
            LevelAccessor level, BlockPos pos, BlockPos fromPos) {
        // A satellite whose master is gone erases itself.
        if (!state.getValue(PART).isMaster() && !isMasterAt(level, masterPos(pos, state))) {
            return Blocks.AIR.defaultBlockState();
        }
        // A satellite whose master is still in place, and every master, keeps its state.
        return super.updateShape(state, direction, neighbor, level, pos, fromPos);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // The server makes these changes, and the client only runs the default handling.
        if (!level.isClientSide()) {
            BlockPos master = masterPos(pos, state);
            if (!state.getValue(PART).isMaster() && isMasterAt(level, master)) {
                // Breaking a satellite takes the master with it; in creative
                // the specimen is dropped and the master removed without drops.
                if (player.isCreative()) {
                    if (level.getBlockEntity(master) instanceof SpecimenBlockEntity capsule) {
                        capsule.dropSpecimen();
                    }
                    // Setting the master to air still runs its onRemove, but dropSpecimen has
                    // already emptied the slot, so nothing drops a second time.
                    level.setBlock(master, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | Block.UPDATE_SUPPRESS_DROPS);
                } else {
                    // Outside creative the master breaks with its drops, and its onRemove drops
                    // the specimen and clears the other parts.
                    level.destroyBlock(master, true, player);
                }
            }
            // Also runs when the master itself is broken; the broken block is skipped so that the
            // normal break handling deals with it.
            removeOthers(level, master, state.getValue(FACING), pos);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Only real removals count; a state change that keeps this block is ignored.
        if (!state.is(newState.getBlock())) {
            BlockPos master = masterPos(pos, state);
            if (state.getValue(PART).isMaster()) {
                // Any path that removes the master pops the specimen out
                // and clears the rest.
                if (level.getBlockEntity(pos) instanceof SpecimenBlockEntity capsule) {
                    capsule.dropSpecimen();
                }
                removeOthers(level, master, state.getValue(FACING), pos);
            } else if (isMasterAt(level, master)) {
                // Removing a satellite directly: take the master with it —
                // including whatever is inside.
                level.destroyBlock(master, true);
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    private void removeOthers(Level level, BlockPos master, Direction facing, BlockPos except) {
        for (BlockPos other : allPositions(master, facing)) {
            // Skips cells that now hold another block, and suppresses drops so removed parts yield
            // nothing.
            if (!other.equals(except) && level.getBlockState(other).is(this)) {
                level.setBlock(other, Blocks.AIR.defaultBlockState(),
                        Block.UPDATE_ALL | Block.UPDATE_SUPPRESS_DROPS);
            }
        }
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack held, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Any part reaches the master's entity, and the item goes in only when the slot is empty.
        if (!held.isEmpty() && SpecimenBlockEntity.accepts(held)
                && level.getBlockEntity(masterPos(pos, state)) instanceof SpecimenBlockEntity capsule
                && capsule.getSpecimen().getStackInSlot(0).isEmpty()) {
            if (!level.isClientSide()) {
                // Exactly one item goes in, and the handler's change hook saves and syncs it.
                capsule.getSpecimen().setStackInSlot(0, held.copyWithCount(1));
                // Creative players keep the held item.
                if (!player.getAbilities().instabuild) {
                    held.shrink(1);
                }
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide());
        }
        // Passing lets useWithoutItem run, so an unaccepted item or an already full slot opens the
        // menu instead.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        BlockPos master = masterPos(pos, state);
        if (player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(master) instanceof SpecimenBlockEntity capsule) {
            // Opens the master's menu and sends the master position along with it.
            serverPlayer.openMenu(capsule, master);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Only the master gets an entity, which is why everything else goes through masterPos.
        return state.getValue(PART).isMaster() ? new SpecimenBlockEntity(pos, state) : null;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Picks the precomputed shape for this part and lets FacingShapes supply it for the
        // state's facing.
        return SHAPES.get(state.getValue(PART)).get(state.getValue(FACING));
    }
}
