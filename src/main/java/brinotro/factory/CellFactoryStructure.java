/*
 * Maps a 5 wide, 3 high, 3 deep box around a cell factory controller between flat indices, local
 * coordinates and world positions, and decides what each position must hold. Local x runs toward
 * the clockwise side of the controller's facing, y runs upward and z runs away from the front,
 * with the controller at (2, 1, 0). validate checks every position against that plan. updateFrame
 * switches the shell blocks' ghost state and links port block entities when the box forms or
 * breaks. findController works the other way, from a shell block back to a formed controller whose
 * box contains it.
 */
package brinotro.factory;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import brinotro.multiblock.GhostBlocks;
import brinotro.multiblock.StructureCasingBlock;
import brinotro.multiblock.StructurePortBlock;
import brinotro.multiblock.StructurePortBlockEntity;
import brinotro.multiblock.StructureValidator;
import brinotro.registry.ModBlocks;

/**
 * Estrutura 5x3x3 com o controlador no centro da face frontal.
 */
public final class CellFactoryStructure {
    public static final int WIDTH = 5;
    public static final int HEIGHT = 3;
    public static final int DEPTH = 3;
    public static final int CONTROLLER_X = 2;
    public static final int CONTROLLER_Y = 1;
    public static final int CONTROLLER_Z = 0;
    /**
     * SIZE is 45, so indices 0 to 44 cover the box.
     */
    public static final int SIZE = WIDTH * HEIGHT * DEPTH;

    public enum Expected {
        AIR,
        FRAME,
        PANEL,
        CONTROLLER
    }

    /**
     * missing holds failing indices in ascending order, because validate scans from 0 upward;
     * first gives the lowest one, or -1 when there are none.
     */
    public record Result(boolean formed, List<Integer> missing) {
        public static final Result FORMED = new Result(true, List.of());

        public int first() {
            return missing.isEmpty() ? -1 : missing.get(0);
        }
    }

    private CellFactoryStructure() {
    }

    /**
     * z varies fastest, then y, then x: (2, 1, 0) gives (2*3+1)*3+0 = 21, and lx, ly and lz turn
     * 21 back into 2, 1 and 0.
     */
    public static int index(int lx, int ly, int lz) {
        return (lx * HEIGHT + ly) * DEPTH + lz;
    }

    public static int lx(int index) {
        return index / (HEIGHT * DEPTH);
    }

    public static int ly(int index) {
        return (index / DEPTH) % HEIGHT;
    }

    public static int lz(int index) {
        return index % DEPTH;
    }

    public static Expected expected(int lx, int ly, int lz) {
        if (lx == CONTROLLER_X && ly == CONTROLLER_Y && lz == CONTROLLER_Z) {
            return Expected.CONTROLLER;
        }
        // Counts the axes on which the position lies on the box boundary. None means one of the
        // three interior cells, one means a face panel, and two or three mean an edge or corner
        // frame. For example, (1, 1, 0) touches only the front and is a PANEL, while (0, 0, 0)
        // touches three faces and is a FRAME.
        int edges = (lx == 0 || lx == WIDTH - 1 ? 1 : 0)
                + (ly == 0 || ly == HEIGHT - 1 ? 1 : 0)
                + (lz == 0 || lz == DEPTH - 1 ? 1 : 0);
        return switch (edges) {
            case 0 -> Expected.AIR;
            case 1 -> Expected.PANEL;
            default -> Expected.FRAME;
        };
    }

    public static Expected expected(int index) {
        return expected(lx(index), ly(index), lz(index));
    }

    /** Direção em que cresce o eixo local x. */
    public static Direction left(Direction facing) {
        return facing.getClockWise();
    }

    /** Canto de origem da caixa (lx = ly = lz = 0). */
    public static BlockPos origin(BlockPos controller, Direction facing) {
        // Steps 2 blocks against local x and 1 down, so at(..., 2, 1, 0) lands back on the
        // controller.
        return controller.relative(left(facing), -CONTROLLER_X).below(CONTROLLER_Y);
    }

    /** Posição local: `lx` à esquerda, `ly` acima e `lz` para trás a partir da origem. */
    public static BlockPos at(BlockPos controller, Direction facing, int lx, int ly, int lz) {
        return origin(controller, facing)
                .relative(left(facing), lx)
                .above(ly)
                .relative(facing.getOpposite(), lz);
    }

    public static BlockPos at(BlockPos controller, Direction facing, int index) {
        return at(controller, facing, lx(index), ly(index), lz(index));
    }

    public static BlockPos center(BlockPos controller, Direction facing) {
        // The middle interior cell, directly behind the controller.
        return at(controller, facing, 2, 1, 1);
    }

    public static boolean contains(BlockPos controller, Direction facing, BlockPos pos) {
        BlockPos origin = origin(controller, facing);
        Direction left = left(facing);
        Direction back = facing.getOpposite();
        int dx = pos.getX() - origin.getX();
        int dy = pos.getY() - origin.getY();
        int dz = pos.getZ() - origin.getZ();
        // Projects the world offset back onto the local axes. With facing north, left is east and
        // back is south, so lx = dx and lz = dz; y needs no projection.
        int lx = dx * left.getStepX() + dz * left.getStepZ();
        int lz = dx * back.getStepX() + dz * back.getStepZ();
        return lx >= 0 && lx < WIDTH && dy >= 0 && dy < HEIGHT && lz >= 0 && lz < DEPTH;
    }

    public static Result validate(BlockGetter level, BlockPos controller, Direction facing) {
        List<Integer> missing = new ArrayList<>();
        for (int i = 0; i < SIZE; i++) {
            Expected expected = expected(i);
            if (expected == Expected.CONTROLLER) continue;
            BlockPos pos = at(controller, facing, i);
            // Precedence groups this as (unloaded in a Level) or (wrong block), so an unloaded
            // position counts as missing; a plain BlockGetter gets no load check.
            if (level instanceof Level loaded && !loaded.isLoaded(pos)
                    || !matches(level.getBlockState(pos), expected)) {
                missing.add(i);
            }
        }
        // A complete box returns the shared FORMED instance.
        return missing.isEmpty() ? Result.FORMED : new Result(false, missing);
    }

    public static boolean matches(BlockState state, Expected expected) {
        Block block = state.getBlock();
        return switch (expected) {
            case AIR -> state.isAir();
            case FRAME -> StructureValidator.isFrameBlock(block);
            // Panels accept glass or any frame block, edges and corners accept frame blocks only,
            // and the controller cell always passes.
            case PANEL -> StructureValidator.isFrameBlock(block) || state.is(ModBlocks.STRUCTURE_GLASS.get());
            case CONTROLLER -> true;
        };
    }

    /** Bloco de prévia: vidro nos painéis da frente e do topo, carcaça no resto. */
    public static BlockState preview(int index) {
        Expected expected = expected(index);
        // ly == 2 is the top layer and lz == 0 is the front face; every other panel and every edge
        // previews as casing.
        boolean glass = expected == Expected.PANEL && (lz(index) == 0 || ly(index) == 2);
        return glass
                ? ModBlocks.STRUCTURE_GLASS.get().defaultBlockState()
                : ModBlocks.STRUCTURE_CASING.get().defaultBlockState();
    }

    public static List<BlockPos> ports(Level level, BlockPos controller, Direction facing) {
        List<BlockPos> ports = new ArrayList<>();
        for (int i = 0; i < SIZE; i++) {
            BlockPos pos = at(controller, facing, i);
            // Interior air and the controller cell are never reported; unloaded positions are
            // skipped.
            if (expected(i) != Expected.AIR && expected(i) != Expected.CONTROLLER
                    && level.isLoaded(pos)
                    && level.getBlockState(pos).getBlock() instanceof StructurePortBlock) {
                ports.add(pos);
            }
        }
        return ports;
    }

    /** Atualiza o estado dos blocos da carcaça e das portas ao formar ou desfazer a estrutura. */
    public static void updateFrame(Level level, BlockPos controller, Direction facing, boolean formed) {
        for (int i = 0; i < SIZE; i++) {
            Expected expected = expected(i);
            if (expected == Expected.AIR || expected == Expected.CONTROLLER) continue;
            BlockPos pos = at(controller, facing, i);
            if (!level.isLoaded(pos)) continue;

            BlockState state = level.getBlockState(pos);
            BlockState updated = state;

            // Each property is set only where the block has it, so casing, glass and port blocks
            // share this loop; ghost follows formed, while tier and part reset to 0 either way.
            if (updated.hasProperty(GhostBlocks.GHOST)) {
                updated = updated.setValue(GhostBlocks.GHOST, formed);
            }
            if (updated.hasProperty(StructureCasingBlock.TIER)) {
                updated = updated.setValue(StructureCasingBlock.TIER, 0);
            }
            if (updated.hasProperty(GhostBlocks.PART)) {
                updated = updated.setValue(GhostBlocks.PART, 0);
            }
            // Flag 2 sends the change to clients without neighbour updates, and only when a
            // property actually changed.
            if (updated != state) level.setBlock(pos, updated, 2);

            // Portas apontam para o controlador só enquanto a estrutura está formada.
            if (level.getBlockEntity(pos) instanceof StructurePortBlockEntity port) {
                port.setController(formed ? controller : null);
            }
            // Capabilities are invalidated at every loaded shell position, so cached lookups
            // refresh after a port links or unlinks.
            level.invalidateCapabilities(pos);
        }
    }

    /** Controlador da estrutura formada a que este bloco pertence, ou null. */
    @Nullable
    public static CellFactoryBlockEntity frameController(Level level, BlockPos pos, BlockState state) {
        // Only blocks in ghost state, which updateFrame sets while the box is formed, start the
        // search.
        return state.hasProperty(GhostBlocks.GHOST) && state.getValue(GhostBlocks.GHOST)
                ? findController(level, pos)
                : null;
    }

    /** Todas as posições da carcaça, sem o ar interno nem o controlador. */
    public static List<BlockPos> frame(BlockPos controller, Direction facing) {
        List<BlockPos> blocks = new ArrayList<>();
        for (int i = 0; i < SIZE; i++) {
            Expected expected = expected(i);
            if (expected != Expected.AIR && expected != Expected.CONTROLLER) {
                blocks.add(at(controller, facing, i));
            }
        }
        return blocks;
    }

    /**
     * Procura nas redondezas um controlador formado cuja caixa contenha a posição dada.
     */
    @Nullable
    public static CellFactoryBlockEntity findController(Level level, BlockPos pos) {
        // Scans 9 by 5 by 9 = 405 positions. Any box position lies at most 2 blocks sideways or
        // deep and 1 vertically from its controller, so the range covers every possible
        // controller; the first match in scan order wins.
        for (BlockPos candidate : BlockPos.betweenClosed(
                pos.offset(-4, -2, -4),
                pos.offset(4, 2, 4))) {
            BlockState state = level.getBlockState(candidate);
            // Requires a formed cell factory block whose own box, built from its facing, contains
            // pos.
            if (!(state.getBlock() instanceof CellFactoryBlock)
                    || !state.getValue(CellFactoryBlock.FORMED)
                    || !contains(candidate, state.getValue(CellFactoryBlock.FACING), pos)) {
                continue;
            }
            if (level.getBlockEntity(candidate) instanceof CellFactoryBlockEntity factory) {
                return factory;
            }
        }
        return null;
    }
}
