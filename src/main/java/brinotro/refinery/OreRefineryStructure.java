/*
 * Maps the eight cells of the refinery's 2x2x2 box to world positions from a controller position
 * and facing, checks the seven non-controller cells for frame blocks, and finds a formed
 * controller from any cell. An index decodes x-major as index = lx*4 + ly*2 + lz, with index 0
 * being the controller itself. validate, ports, updateFrame and frame all walk indices 1 to 7
 * through at(), so they agree on the layout, while contains does the reverse mapping that
 * findController relies on.
 */
package brinotro.refinery;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import brinotro.multiblock.GhostBlocks;
import brinotro.multiblock.StructurePortBlock;
import brinotro.multiblock.StructureValidator;
import brinotro.registry.ModBlocks;

/**
 * 2x2x2 structure with the controller at the lower front corner (index 0). The other seven
 * blocks are casing, glass or ports.
 */
public final class OreRefineryStructure {
    private static final int WIDTH = 2;
    private static final int HEIGHT = 2;
    private static final int DEPTH = 2;
    /**
     * Eight cells in all; the loops start at 1 to skip the controller cell.
     */
    private static final int SIZE = WIDTH * HEIGHT * DEPTH;

    /**
     * missing holds the failed indices in ascending order, since validate checks them from 1
     * upward.
     */
    public record Result(boolean formed, List<Integer> missing) {
        /**
         * One shared instance for every complete structure, with an empty missing list.
         */
        public static final Result FORMED = new Result(true, List.of());

        /**
         * Returns -1 when nothing is missing, otherwise the lowest failed index.
         */
        public int first() {
            return missing.isEmpty() ? -1 : missing.get(0);
        }
    }

    private OreRefineryStructure() {
    }

    public static int lx(int index) {
        // Integer division by 4; for example, index 5 gives 5 / 4 = 1.
        return index / (HEIGHT * DEPTH);
    }

    public static int ly(int index) {
        // Index 5 gives (5 / 2) % 2 = 2 % 2 = 0.
        return (index / DEPTH) % HEIGHT;
    }

    public static int lz(int index) {
        // Index 5 gives 5 % 2 = 1, so index 5 is the cell (1, 0, 1).
        return index % DEPTH;
    }

    /** Direction in which the local x axis grows. */
    public static Direction left(Direction facing) {
        // With the controller facing north, clockwise gives east, so the local x axis grows east.
        return facing.getClockWise();
    }

    /** Local position: `lx` to the left, `ly` up and `lz` backwards from the controller. */
    public static BlockPos at(BlockPos controller, Direction facing, int lx, int ly, int lz) {
        // The three moves are independent offsets, so their order does not change the result.
        return controller
                .relative(left(facing), lx)
                .above(ly)
                .relative(facing.getOpposite(), lz);
    }

    public static BlockPos at(BlockPos controller, Direction facing, int index) {
        return at(controller, facing, lx(index), ly(index), lz(index));
    }

    /**
     * Projects the world offset onto the left and back axes; the steps of a horizontal direction
     * are 0 or ±1, so exactly one term of each sum is nonzero. Example: facing north, left is east
     * and back is south; a position one block east and one south of the controller gives lx = 1
     * and lz = 1, which is inside.
     */
    public static boolean contains(BlockPos controller, Direction facing, BlockPos pos) {
        Direction left = left(facing);
        Direction back = facing.getOpposite();
        int dx = pos.getX() - controller.getX();
        int dy = pos.getY() - controller.getY();
        int dz = pos.getZ() - controller.getZ();
        int lx = dx * left.getStepX() + dz * left.getStepZ();
        int lz = dx * back.getStepX() + dz * back.getStepZ();
        // dy is used directly because the box never rotates vertically.
        return lx >= 0 && lx < WIDTH && dy >= 0 && dy < HEIGHT && lz >= 0 && lz < DEPTH;
    }

    /** Casing, ports or glass of the structure. */
    private static boolean matches(BlockState state) {
        return StructureValidator.isFrameBlock(state.getBlock()) || state.is(ModBlocks.STRUCTURE_GLASS.get());
    }

    public static Result validate(BlockGetter level, BlockPos controller, Direction facing) {
        List<Integer> missing = new ArrayList<>();
        for (int i = 1; i < SIZE; i++) {
            BlockPos pos = at(controller, facing, i);
            // && binds tighter than ||, so an unloaded cell counts as missing without its state
            // being read; a BlockGetter that is not a Level skips the loaded check.
            if (level instanceof Level loaded && !loaded.isLoaded(pos)
                    || !matches(level.getBlockState(pos))) {
                missing.add(i);
            }
        }
        // Returns the shared FORMED instance when all seven cells match.
        return missing.isEmpty() ? Result.FORMED : new Result(false, missing);
    }

    /** Preview block: glass in the upper front row, casing elsewhere. */
    public static BlockState preview(int index) {
        // Only indices 2 and 6 (ly = 1, lz = 0) get glass.
        return ly(index) == 1 && lz(index) == 0
                ? ModBlocks.STRUCTURE_GLASS.get().defaultBlockState()
                : ModBlocks.STRUCTURE_CASING.get().defaultBlockState();
    }

    public static List<BlockPos> ports(Level level, BlockPos controller, Direction facing) {
        List<BlockPos> ports = new ArrayList<>();
        for (BlockPos pos : frame(controller, facing)) {
            // Unloaded cells are skipped, so the list can be shorter than the number of ports
            // actually built.
            if (level.isLoaded(pos) && level.getBlockState(pos).getBlock() instanceof StructurePortBlock) {
                ports.add(pos);
            }
        }
        return ports;
    }

    /** Updates the state of the casing and port blocks when the structure forms or breaks up. */
    public static void updateFrame(Level level, BlockPos controller, Direction facing, boolean formed) {
        for (BlockPos pos : frame(controller, facing)) {
            // Each of the seven frame cells gets the formed flag along with the controller
            // position.
            StructureValidator.updateFramePart(level, pos, controller, 0, formed);
        }
    }

    /** Controller of the formed structure this block belongs to, or null. */
    @Nullable
    public static OreRefineryBlockEntity frameController(Level level, BlockPos pos, BlockState state) {
        // Only states that have the GHOST property set to true lead to a search; any other state
        // returns null at once.
        return state.hasProperty(GhostBlocks.GHOST) && state.getValue(GhostBlocks.GHOST)
                ? findController(level, pos)
                : null;
    }

    /** The seven casing positions, without the controller. */
    public static List<BlockPos> frame(BlockPos controller, Direction facing) {
        List<BlockPos> blocks = new ArrayList<>();
        // Cells come in index order, 1 to 7.
        for (int i = 1; i < SIZE; i++) {
            blocks.add(at(controller, facing, i));
        }
        return blocks;
    }

    /** Searches nearby for a formed controller whose box contains the given position. */
    @Nullable
    public static OreRefineryBlockEntity findController(Level level, BlockPos pos) {
        // Every cell lies at most one block from its controller on each axis, so this 3x3x3 cube
        // around pos covers any controller whose box could contain pos.
        for (BlockPos candidate : BlockPos.betweenClosed(pos.offset(-1, -1, -1), pos.offset(1, 1, 1))) {
            BlockState state = level.getBlockState(candidate);
            // Skips blocks that are not refinery controllers, controllers that are not formed, and
            // controllers whose box does not include pos.
            if (!(state.getBlock() instanceof OreRefineryBlock)
                    || !state.getValue(OreRefineryBlock.FORMED)
                    || !contains(candidate, state.getValue(OreRefineryBlock.FACING), pos)) {
                continue;
            }
            // Returns the first match in iteration order, as long as its block entity is a
            // refinery.
            if (level.getBlockEntity(candidate) instanceof OreRefineryBlockEntity refinery) {
                return refinery;
            }
        }
        return null;
    }
}
