/*
 * Describes the boss structure as a fixed list of cells in a controller-relative frame and maps
 * each cell to a world position by the controller's facing. isComplete checks every cell against
 * its expected block, and setFormed writes the FORMED flag onto the casing and glass blocks it
 * finds. build places the whole template, controller included. The cell list is made once at class
 * load and cannot be modified, so every method walks the same 125 cells in the same order.
 */
package brinotro.display;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import brinotro.registry.ModBlocks;

/** The boss structure as a fixed template, positioned by the controller's facing. */
public final class BossStructure {

    public enum Kind { CONTROLLER, CASING, GLASS, AIR }

    /** Structure cell in the facing-local frame: x to the right, y up, z towards the back. */
    public record Cell(int x, int y, int z, Kind kind) { }

    /**
     * Built when the class loads; List.copyOf makes the result unmodifiable.
     */
    public static final List<Cell> CELLS = build();

    private BossStructure() { }

    // 5x5x5 box: casing floor and roof, glass walls, hollow inside.
    private static List<Cell> build() {
        List<Cell> cells = new ArrayList<>();
        for (int y = 0; y <= 4; y++) {
            for (int z = 0; z <= 4; z++) {
                for (int x = -2; x <= 2; x++) {
                    boolean side = Math.abs(x) == 2;
                    boolean edge = z == 0 || z == 4;
                    Kind kind;
                    // The controller sits at the front centre of the floor, so the box reaches two
                    // blocks to each side and four behind it.
                    if (y == 0 && x == 0 && z == 0) {
                        kind = Kind.CONTROLLER;
                    } else if (y == 0 || y == 4) {
                        kind = Kind.CASING;
                    } else if (side || edge) {
                        kind = Kind.GLASS;
                    } else {
                        kind = Kind.AIR;
                    }
                    cells.add(new Cell(x, y, z, kind));
                }
            }
        }
        return List.copyOf(cells);
    }

    /**
     * Right is the facing's clockwise side and back is opposite the facing. For example, facing
     * north, cell (2, 1, 3) lands two blocks east, one up and three south of the controller.
     */
    public static BlockPos world(BlockPos controller, Direction facing, Cell cell) {
        return controller
                .relative(facing.getClockWise(), cell.x())
                .above(cell.y())
                .relative(facing.getOpposite(), cell.z());
    }

    public static int count(Kind kind) {
        return (int) CELLS.stream().filter(c -> c.kind() == kind).count();
    }

    /** Whether the whole structure is standing for the given facing. */
    public static boolean isComplete(Level level, BlockPos controller, Direction facing) {
        for (Cell cell : CELLS) {
            BlockState state = level.getBlockState(world(controller, facing, cell));
            boolean ok = switch (cell.kind()) {
                // The controller cell is accepted whatever stands there.
                case CONTROLLER -> true;
                case CASING -> state.is(ModBlocks.BOSS_CASING.get());
                case GLASS -> state.is(ModBlocks.BOSS_GLASS.get());
                // Interior cells count as empty when they hold air or any replaceable block.
                case AIR -> state.isAir() || state.canBeReplaced();
            };
            // Stops at the first mismatching cell.
            if (!ok) return false;
        }
        return true;
    }

    /** Propagates the formed state to every casing/glass block. */
    public static void setFormed(Level level, BlockPos controller, Direction facing, boolean formed) {
        for (Cell cell : CELLS) {
            // The controller's own FORMED flag is set by its block entity, and air cells hold no
            // part.
            if (cell.kind() == Kind.AIR || cell.kind() == Kind.CONTROLLER) continue;
            BlockPos pos = world(controller, facing, cell);
            BlockState state = level.getBlockState(pos);
            // Only boss part blocks whose flag differs are written, so foreign or missing blocks
            // are left alone and unchanged ones cause no update. Flag 2 sends the change to
            // clients without neighbour updates.
            if (state.getBlock() instanceof BossPartBlock
                    && state.getValue(BossPartBlock.FORMED) != formed) {
                level.setBlock(pos, state.setValue(BossPartBlock.FORMED, formed), 2);
            }
        }
    }

    /** Places the full structure, controller included. */
    public static void build(Level level, BlockPos controller, Direction facing) {
        for (Cell cell : CELLS) {
            BlockState state = switch (cell.kind()) {
                case CONTROLLER -> ModBlocks.BOSS_CONTROLLER.get().defaultBlockState()
                        .setValue(BossControllerBlock.FACING, facing);
                case CASING -> ModBlocks.BOSS_CASING.get().defaultBlockState();
                case GLASS -> ModBlocks.BOSS_GLASS.get().defaultBlockState();
                case AIR -> Blocks.AIR.defaultBlockState();
            };
            // UPDATE_ALL notifies neighbours and clients, and the air cells clear whatever stood
            // inside the box.
            level.setBlock(world(controller, facing, cell), state, Block.UPDATE_ALL);
        }
    }
}
