package brinotro.reactor;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import brinotro.machine.AbstractMachineBlock;
import brinotro.registry.ModBlocks;

/**
 * Works out and places a whole reactor shell around a controller position, for a given front
 * and edge size.
 */
public final class ReactorBuilder {
    private ReactorBuilder() {
    }

    /** Where every part of a build goes, plus the interior that has to end up empty. */
    public record Plan(BlockPos controller, Direction front, int size,
                       List<BlockPos> casings, List<BlockPos> walls,
                       List<BlockPos> stabilizers, List<BlockPos> interior) {
        /** Box around the whole cube. */
        public AABB bounds() {
            // Half the edge, so the cube spans the centre ±h; size 5 gives h = 2 and a 5×5×5 cube.
            int h = (size - 1) / 2;
            BlockPos centre = ReactorValidator.center(controller, front, size);
            // Corner block centres inflated by half a block reach the outer block faces; size 5
            // gives a box 5 blocks wide.
            return new AABB(centre.offset(-h, -h, -h).getCenter(), centre.offset(h, h, h).getCenter())
                    .inflate(0.5);
        }
    }

    /**
     * Sorts every cell of the cube into the part lists, keyed by its offset from the centre. Kinds
     * outside these four are placed by nothing in the plan.
     */
    public static Plan plan(BlockPos controller, Direction front, int size) {
        int h = (size - 1) / 2;
        BlockPos centre = ReactorValidator.center(controller, front, size);
        List<BlockPos> casings = new ArrayList<>();
        List<BlockPos> walls = new ArrayList<>();
        List<BlockPos> stabilizers = new ArrayList<>();
        List<BlockPos> interior = new ArrayList<>();
        for (int dx = -h; dx <= h; dx++) {
            for (int dy = -h; dy <= h; dy++) {
                for (int dz = -h; dz <= h; dz++) {
                    BlockPos pos = centre.offset(dx, dy, dz);
                    // The controller's cell is left out of every list, whatever kind it falls
                    // under, so the lists never place over it.
                    if (pos.equals(controller)) {
                        continue; // the controller is placed separately
                    }
                    switch (ReactorValidator.expectedAt(dx, dy, dz, h)) {
                        case CASING -> casings.add(pos);
                        case WALL -> walls.add(pos);
                        case STABILIZER -> stabilizers.add(pos);
                        case AIR -> interior.add(pos);
                        default -> {
                        }
                    }
                }
            }
        }
        return new Plan(controller, front, size, casings, walls, stabilizers, interior);
    }

    /**
     * First spot that can't take the build (not loaded, or holding a block that can't be replaced),
     * or {@code null} when the footprint is clear. The controller's own spot counts too.
     */
    @Nullable
    public static BlockPos firstObstruction(Level level, Plan plan) {
        // The controller's spot is in no list, so it is checked on its own, before the groups.
        if (!level.getBlockState(plan.controller()).canBeReplaced()) {
            return plan.controller();
        }
        // Group order decides which blocked spot gets reported when several are blocked.
        for (List<BlockPos> group : List.of(plan.casings(), plan.walls(), plan.stabilizers(), plan.interior())) {
            for (BlockPos pos : group) {
                if (!level.isLoaded(pos) || !level.getBlockState(pos).canBeReplaced()) {
                    return pos;
                }
            }
        }
        return null;
    }

    /** Raises the shell: inside to air, casings, walls, stabilizers, then the controller. */
    public static void place(Level level, Plan plan, int glassAvailable) {
        BlockState casing = ModBlocks.REACTOR_CASING.get().defaultBlockState();
        BlockState glass = ModBlocks.REACTOR_GLASS.get().defaultBlockState();
        BlockState stabilizer = ModBlocks.PLASMA_STABILIZER.get().defaultBlockState();

        // Order: clear the inside, then casings, walls and stabilizers. The controller is set
        // last, after every shell block is in place.
        for (BlockPos pos : plan.interior()) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
        for (BlockPos pos : plan.casings()) {
            level.setBlock(pos, casing, Block.UPDATE_ALL);
        }
        // Walls get glass while it lasts, plain casing after that.
        int glassLeft = glassAvailable;
        for (BlockPos pos : plan.walls()) {
            // Post-decrement: with glassAvailable 3, the first three walls in list order get
            // glass. Zero or a negative value gives all casing.
            level.setBlock(pos, glassLeft-- > 0 ? glass : casing, Block.UPDATE_ALL);
        }
        for (BlockPos pos : plan.stabilizers()) {
            level.setBlock(pos, stabilizer, Block.UPDATE_ALL);
        }
        level.setBlock(plan.controller(), ModBlocks.REACTOR_CONTROLLER.get().defaultBlockState()
                .setValue(AbstractMachineBlock.FACING, plan.front()), Block.UPDATE_ALL);
    }
}
