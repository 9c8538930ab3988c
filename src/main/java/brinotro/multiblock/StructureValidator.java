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
 * Valida a moldura 3x3x3 dos geradores.
 *
 * <p>O cubo fica atrás do controlador, que ocupa o centro da face da frente. Nas coordenadas
 * locais (lx, ly, lz), de -1 a 1 a partir do centro do cubo, lx cresce para a direita de quem
 * olha a frente da máquina, ly para cima e lz para a frente; o controlador está em (0, 0, 1).
 * Arestas e cantos são carcaça (ou portas), o centro de cada face é vidro e o meio é ar.
 */
public final class StructureValidator {

    /** O que deve ocupar uma posição do cubo. */
    public enum Expected {
        /** Carcaça ou porta. */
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

    /** Se a moldura está completa; senão, o índice da primeira posição errada e o que falta nela. */
    public record Result(boolean formed, int problemIndex, @Nullable Expected expected) {
    }

    private static final int SIZE = 27;

    private StructureValidator() {
    }

    /** Centro do cubo: um bloco atrás do controlador. */
    public static BlockPos center(BlockPos controller, Direction facing) {
        return controller.relative(facing.getOpposite());
    }

    /** Posição no mundo das coordenadas locais (-1 a 1) a partir do centro. */
    public static BlockPos worldPos(BlockPos controller, Direction facing, int lx, int ly, int lz) {
        return center(controller, facing)
                .relative(facing.getClockWise(), lx)
                .above(ly)
                .relative(facing, lz);
    }

    /** Posição no mundo de um índice do cubo (0 a 26). */
    public static BlockPos fromIndex(BlockPos controller, Direction facing, int index) {
        return worldPos(controller, facing, index % 3 - 1, index / 3 % 3 - 1, index / 9 - 1);
    }

    /** O que pertence às coordenadas locais: nenhuma fora de zero é o ar do meio. */
    public static Expected expectedAt(int lx, int ly, int lz) {
        int off = (lx != 0 ? 1 : 0) + (ly != 0 ? 1 : 0) + (lz != 0 ? 1 : 0);
        return switch (off) {
            case 0 -> Expected.AIR;
            case 1 -> Expected.GLASS;
            default -> Expected.CASING;
        };
    }

    /** Carcaça e portas contam como moldura. */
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

    /** Confere o cubo inteiro e para na primeira posição errada. */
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
     * Ao formar, a moldura vira fantasma com o tier do gerador e as portas passam a apontar para
     * o controlador; ao desfazer, tudo volta a aparecer e as portas se soltam.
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

    /** Um bloco da moldura ao formar ou desfazer: fantasma, tier e a porta apontando para o controlador. */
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

    /** Gerador formado cujo cubo contém a posição dada, ou null. */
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
