package brinotro.multiblock;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import brinotro.machine.AbstractGeneratorBlock;
import brinotro.machine.AbstractGeneratorBlockEntity;
import brinotro.machine.AbstractMachineBlock;
import brinotro.registry.ModBlocks;

/**
 * Validates the generators' 3x3x3 frame.
 *
 * <p>The cube sits behind the controller, which takes the centre of the front face. In local
 * coordinates (lx, ly, lz), from -1 to 1 around the cube's centre, lx grows to the right of someone
 * facing the machine's front, ly upwards and lz towards the front; the controller is at (0, 0, 1).
 * Edges and corners are casing (or ports), the centre of each face is glass and the middle is air.
 */
public final class StructureValidator {

    /** What must fill a position of the cube. */
    public enum Expected {
        /** Casing or port. */
        CASING("block.brinotro.structure_casing"),
        GLASS("block.brinotro.structure_glass"),
        AIR("gui.brinotro.structure.air");

        private final String key;

        Expected(String key) {
            this.key = key;
        }

        public Component getName() {
            return Component.translatable(key);
        }
    }

    /** Whether the frame is complete; otherwise, the index of the first wrong position and what it lacks. */
    public record Result(boolean formed, int problemIndex, @Nullable Expected expected) {
    }

    private static final int SIZE = 27;

    private StructureValidator() {
    }

    /** Centre of the cube: one block behind the controller. */
    public static BlockPos center(BlockPos controller, Direction facing) {
        return controller.relative(facing.getOpposite());
    }

    /** World position of the local coordinates (-1 to 1) around the centre. */
    public static BlockPos worldPos(BlockPos controller, Direction facing, int lx, int ly, int lz) {
        return center(controller, facing)
                .relative(facing.getClockWise(), lx)
                .above(ly)
                .relative(facing, lz);
    }

    /** World position of a cube index (0 to 26). */
    public static BlockPos fromIndex(BlockPos controller, Direction facing, int index) {
        return worldPos(controller, facing, index % 3 - 1, index / 3 % 3 - 1, index / 9 - 1);
    }

    /** What belongs at the local coordinates: all of them zero is the air in the middle. */
    public static Expected expectedAt(int lx, int ly, int lz) {
        int off = (lx != 0 ? 1 : 0) + (ly != 0 ? 1 : 0) + (lz != 0 ? 1 : 0);
        return switch (off) {
            case 0 -> Expected.AIR;
            case 1 -> Expected.GLASS;
            default -> Expected.CASING;
        };
    }

    /** Casing and ports count as frame. */
    public static boolean isFrameBlock(Block block) {
        return block == ModBlocks.STRUCTURE_CASING.get() || block instanceof StructurePortBlock;
    }

    public static boolean matches(BlockState state, Expected expected) {
        return switch (expected) {
            case CASING -> isFrameBlock(state.getBlock());
            case GLASS -> state.is(ModBlocks.STRUCTURE_GLASS.get());
            case AIR -> state.isAir();
        };
    }

    /** Checks the whole cube and stops at the first wrong position. */
    public static Result validate(ServerLevel level, BlockPos controller, Direction facing) {
        for (int i = 0; i < SIZE; i++) {
            BlockPos pos = fromIndex(controller, facing, i);
            if (pos.equals(controller)) {
                continue;
            }
            Expected expected = expectedAt(i % 3 - 1, i / 3 % 3 - 1, i / 9 - 1);
            if (!level.isLoaded(pos) || !matches(level.getBlockState(pos), expected)) {
                return new Result(false, i, expected);
            }
        }
        return new Result(true, -1, null);
    }

    /**
     * When forming, the frame turns ghost with the generator's tier and the ports start pointing at
     * the controller; when breaking up, everything shows again and the ports are released.
     */
    public static void updateFrame(ServerLevel level, BlockPos controller, Direction facing, int frameTier,
                                   boolean formed) {
        for (int i = 0; i < SIZE; i++) {
            BlockPos pos = fromIndex(controller, facing, i);
            if (!pos.equals(controller) && expectedAt(i % 3 - 1, i / 3 % 3 - 1, i / 9 - 1) != Expected.AIR) {
                updateFramePart(level, pos, controller, frameTier, formed);
            }
        }
    }

    /** One frame block when forming or breaking up: ghost, tier and the port pointing at the controller. */
    public static void updateFramePart(Level level, BlockPos pos, BlockPos controller, int frameTier, boolean formed) {
        if (!level.isLoaded(pos)) {
            return;
        }
        BlockState state = level.getBlockState(pos);
        BlockState updated = state;
        if (updated.hasProperty(GhostBlocks.GHOST)) {
            updated = updated.setValue(GhostBlocks.GHOST, formed);
        }
        if (updated.hasProperty(StructureCasingBlock.TIER)) {
            updated = updated.setValue(StructureCasingBlock.TIER, frameTier);
        }
        if (updated.hasProperty(GhostBlocks.PART)) {
            updated = updated.setValue(GhostBlocks.PART, 0);
        }
        if (updated != state) {
            level.setBlock(pos, updated, 2);
        }
        if (level.getBlockEntity(pos) instanceof StructurePortBlockEntity port) {
            port.setController(formed ? controller : null);
        }
        level.invalidateCapabilities(pos);
    }

    /** Formed generator whose cube contains the given position, or null. */
    @Nullable
    public static AbstractGeneratorBlockEntity findController(Level level, BlockPos pos) {
        for (BlockPos scan : BlockPos.betweenClosed(pos.offset(-2, -2, -2), pos.offset(2, 2, 2))) {
            BlockState state = level.getBlockState(scan);
            if (!(state.getBlock() instanceof AbstractGeneratorBlock)
                    || !state.getValue(AbstractGeneratorBlock.FORMED)) {
                continue;
            }
            BlockPos core = center(scan, state.getValue(AbstractMachineBlock.FACING));
            if (Math.abs(pos.getX() - core.getX()) <= 1
                    && Math.abs(pos.getY() - core.getY()) <= 1
                    && Math.abs(pos.getZ() - core.getZ()) <= 1
                    && level.getBlockEntity(scan) instanceof AbstractGeneratorBlockEntity generator) {
                return generator;
            }
        }
        return null;
    }
}
