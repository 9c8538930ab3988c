package brinotro.reactor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import brinotro.multiblock.StructurePortBlock;
import brinotro.registry.ModBlocks;

/**
 * Finds and checks a reactor around its controller.
 *
 * <p>The reactor is a hollow cube behind the controller: its edges are casing,
 * its faces are walls with a plasma stabilizer at each face centre, and its
 * inside must be completely empty.
 */
public final class ReactorValidator {

    /**
     * Ordered largest first, so validate prefers the biggest cube that forms. Odd sizes give every
     * cube a centre block.
     */
    public static final int[] SIZES = {15, 11, 9, 7, 5, 3};

    /** Most problems kept in a single result. */
    public static final int MAX_PROBLEMS = 4;

    private ReactorValidator() {
    }

    public static boolean isValidSize(int size) {
        for (int s : SIZES) {
            if (s == size) {
                return true;
            }
        }
        return false;
    }

    /** What may legally occupy a position of the shell. */
    public enum Expected {
        CASING("block.brinotro.reactor_casing"),
        /** Casing, reactor glass, or a port. */
        WALL("gui.brinotro.reactor.wall"),
        STABILIZER("block.brinotro.plasma_stabilizer"),
        AIR("gui.brinotro.structure.air");

        private final String key;

        Expected(String key) {
            this.key = key;
        }

        public Component getName() {
            return Component.translatable(key);
        }
    }

    /** A wrong block: its offsets from the reactor centre and what belongs there. */
    public record Problem(int dx, int dy, int dz, Expected expected) {
    }

    public record Result(int size, boolean formed, int errors, List<Problem> problems) {
        /**
         * MAX_VALUE errors means any real attempt beats it, and the first size checked never gives
         * up early.
         */
        public static final Result NONE = new Result(0, false, Integer.MAX_VALUE, List.of());
    }

    /** The centre of the cube: h blocks behind the controller and h - 1 above it. */
    public static BlockPos center(BlockPos controller, Direction front, int size) {
        int h = (size - 1) / 2;
        // The controller ends up on the front face, centred sideways and h - 1 below the centre.
        // For size 7, h is 3, so it sits one block above the bottom edge; for size 3, it takes the
        // face-centre spot.
        return controller.relative(front.getOpposite(), h).above(h - 1);
    }

    /**
     * Checks every size from the largest and returns the first formed one.
     * Otherwise returns the attempt with the fewest errors; the best count so
     * far also lets later checks give up early.
     */
    public static Result validate(Level level, BlockPos controller, Direction front) {
        Result best = Result.NONE;
        for (int size : SIZES) {
            Result result = check(level, controller, front, size, best.errors());
            if (result.formed()) {
                return result;
            }
            // A strict comparison keeps the larger size on ties. An early-exit result always has
            // more errors than best, so it never replaces it.
            if (result.errors() < best.errors()) {
                best = result;
            }
        }
        return best;
    }

    private static Result check(Level level, BlockPos controller, Direction front, int size, int giveUpAfter) {
        int h = (size - 1) / 2;
        BlockPos center = center(controller, front, size);
        int errors = 0;
        List<Problem> problems = new ArrayList<>();

        for (int dx = -h; dx <= h; dx++) {
            for (int dy = -h; dy <= h; dy++) {
                for (int dz = -h; dz <= h; dz++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    if (pos.equals(controller)) {
                        // The controller sits inside the shell, so its own position is not
                        // checked.
                        continue;
                    }
                    Expected expected = expectedAt(dx, dy, dz, h);
                    // Unloaded positions count as errors rather than being read.
                    BlockState state = level.isLoaded(pos) ? level.getBlockState(pos) : null;
                    boolean ok = state != null && matches(state, expected);
                    if (!ok) {
                        errors++;
                        // The problem list is capped, but errors keep counting, so attempts can
                        // still be ranked by their full total.
                        if (problems.size() < MAX_PROBLEMS) {
                            problems.add(new Problem(dx, dy, dz, expected));
                        }
                        if (errors > giveUpAfter) {
                            // Already worse than what we have; stop paying for it.
                            return new Result(size, false, errors, problems);
                        }
                    }
                }
            }
        }
        return new Result(size, errors == 0, errors, problems);
    }

    /** What the offset belongs to in the cube; no coordinate on the border means the air inside. */
    public static Expected expectedAt(int dx, int dy, int dz, int h) {
        // Two or three coordinates on the border mean an edge or a corner, which must be casing.
        int onBorder = (Math.abs(dx) == h ? 1 : 0) + (Math.abs(dy) == h ? 1 : 0) + (Math.abs(dz) == h ? 1 : 0);
        if (onBorder == 0) {
            return Expected.AIR;
        }
        if (onBorder >= 2) {
            return Expected.CASING;
        }
        // One face: its centre holds the stabilizer, the rest is wall.
        int zeros = (dx == 0 ? 1 : 0) + (dy == 0 ? 1 : 0) + (dz == 0 ? 1 : 0);
        // For example, with h 2, offset (2,0,0) is a face centre and holds the stabilizer, while
        // (2,1,0) is wall.
        return zeros == 2 ? Expected.STABILIZER : Expected.WALL;
    }

    private static boolean matches(BlockState state, Expected expected) {
        Block block = state.getBlock();
        return switch (expected) {
            case CASING -> block == ModBlocks.REACTOR_CASING.get();
            case WALL -> block == ModBlocks.REACTOR_CASING.get()
                    || block == ModBlocks.REACTOR_GLASS.get()
                    || block instanceof StructurePortBlock;
            case STABILIZER -> block == ModBlocks.PLASMA_STABILIZER.get();
            case AIR -> state.isAir();
        };
    }

    /** Port blocks in the wall positions of a reactor of the given size. */
    public static List<BlockPos> findPorts(Level level, BlockPos controller, Direction front, int size) {
        int h = (size - 1) / 2;
        BlockPos center = center(controller, front, size);
        List<BlockPos> ports = new ArrayList<>();
        for (int dx = -h; dx <= h; dx++) {
            for (int dy = -h; dy <= h; dy++) {
                for (int dz = -h; dz <= h; dz++) {
                    // Only wall positions are scanned, since ports match nothing else. Unlike
                    // check, this does not test whether a position is loaded.
                    if (expectedAt(dx, dy, dz, h) != Expected.WALL) {
                        continue;
                    }
                    BlockPos pos = center.offset(dx, dy, dz);
                    if (level.getBlockState(pos).getBlock() instanceof StructurePortBlock) {
                        ports.add(pos);
                    }
                }
            }
        }
        return ports;
    }
}
