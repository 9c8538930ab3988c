/*
 * Checks the 3x3x3 generator cube around a controller against what StructureValidator expects at
 * each offset, and exposes the result as a Status a StructureView can read. Grid coordinates 0..2
 * are shifted to offsets -1..1 and turned into world positions by the controller's facing. at
 * sorts each cell into OK, MISSING, WRONG or null for unloaded. summary walks all 27 cells layer
 * by layer and counts the casings and glass in place. It also records the first failing cell as a
 * Problem, whose lines explain the fault as tooltip text.
 */
package brinotro.client.structure;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.registries.DeferredBlock;

import brinotro.building.BuildingBlocks;
import brinotro.building.BuildingType;
import brinotro.multiblock.StructureValidator;
import brinotro.registry.ModBlocks;

/**
 * O validador do gerador como {@link StructureView.Status}.
 *
 * <p>Cada célula do cubo 3x3x3 é comparada com o que {@link StructureValidator} espera
 * nela; o resumo conta as peças certas e nomeia a primeira fora do lugar.
 *
 * <p>A célula (1,1,1) da grade corresponde ao deslocamento zero em relação ao controlador.
 */
public final class GeneratorStructureCheck implements StructureView.Status {

    private final Level level;
    private final BlockPos controller;
    private final Direction facing;

    public GeneratorStructureCheck(Level level, BlockPos controller, Direction facing) {
        this.level = level;
        this.controller = controller;
        this.facing = facing;
    }

    /** O bloco do mundo em uma célula do cubo, pela orientação do controlador. */
    public BlockPos worldPos(int x, int y, int z) {
        // Shifts grid indices to offsets; for example, (1,1,1) becomes (0,0,0), the controller
        // itself, and (0,2,1) becomes (-1,1,0).
        return StructureValidator.worldPos(controller, facing, x - 1, y - 1, z - 1);
    }

    @Override
    @Nullable
    public StructureView.Cell at(int x, int y, int z) {
        BlockPos pos = worldPos(x, y, z);
        // The controller counts as correct before any state or load check.
        if (pos.equals(controller)) return StructureView.Cell.OK; // o próprio controlador
        // Null for an unloaded position, so no block state is read from an unloaded chunk.
        if (!level.isLoaded(pos)) return null;

        StructureValidator.Expected expected = StructureValidator.expectedAt(x - 1, y - 1, z - 1);
        BlockState state = level.getBlockState(pos);
        if (StructureValidator.matches(state, expected)) return StructureView.Cell.OK;
        // A mismatch on air is reported as a missing piece; any other block is a wrong piece.
        return state.isAir() ? StructureView.Cell.MISSING : StructureView.Cell.WRONG;
    }

    /** Quanto do cubo está pronto, e a primeira peça que cobra conserto. */
    public Summary summary() {
        int casings = 0;
        int glass = 0;
        // Starts true; each AIR cell sets it to that cell's result in turn, so the last AIR cell
        // visited decides.
        boolean centerEmpty = true;
        boolean formed = true;
        @Nullable Problem first = null;
        for (int y = 0; y < 3; y++) {
            for (int z = 0; z < 3; z++) {
                for (int x = 0; x < 3; x++) {
                    StructureView.Cell cell = at(x, y, z);
                    BlockPos pos = worldPos(x, y, z);
                    // The controller is neither counted nor reported as a problem.
                    if (pos.equals(controller)) continue;

                    StructureValidator.Expected expected = StructureValidator.expectedAt(x - 1, y - 1, z - 1);
                    // An unloaded cell (null) counts as not correct, so it clears formed and can
                    // become the problem.
                    boolean ok = cell == StructureView.Cell.OK;
                    switch (expected) {
                        case CASING -> casings += ok ? 1 : 0;
                        case GLASS -> glass += ok ? 1 : 0;
                        case AIR -> centerEmpty = ok;
                        default -> {}
                    }
                    if (!ok) {
                        formed = false;
                        // Keeps only the first failure in scan order: lowest layer first, then z,
                        // then x.
                        if (first == null) {
                            // The found state is null for unloaded cells, so lines() reports them
                            // as missing.
                            first = new Problem(pos, expected,
                                    cell == null ? null : level.getBlockState(pos));
                        }
                    }
                }
            }
        }
        return new Summary(casings, glass, centerEmpty, formed, first);
    }

    /** A primeira peça que derruba a estrutura, nomeada. */
    public record Problem(BlockPos pos, StructureValidator.Expected expected, @Nullable BlockState found) {
        /** As linhas do tooltip. */
        public List<Component> lines() {
            List<Component> lines = new ArrayList<>();
            // An unloaded position and an empty one give the same missing message.
            if (found == null || found.isAir()) {
                lines.add(Component.translatable("gui.brinotro.structure.missing",
                        expected.getName(), pos.getX(), pos.getY(), pos.getZ())
                        .withStyle(ChatFormatting.RED));
                return lines;
            }
            // An AIR cell that failed while holding a block gets a message asking for the space to
            // be cleared.
            if (expected == StructureValidator.Expected.AIR) {
                lines.add(Component.translatable("gui.brinotro.structure_view.need_air",
                        pos.getX(), pos.getY(), pos.getZ()).withStyle(ChatFormatting.RED));
                return lines;
            }
            lines.add(Component.translatable("gui.brinotro.structure_view.wrong",
                    found.getBlock().getName(), pos.getX(), pos.getY(), pos.getZ(),
                    expected.getName()).withStyle(ChatFormatting.RED));
            // The decorative glass hint is checked first, so it wins over the two placement hints
            // below.
            if (isDecorativeGlass(found)) {
                lines.add(Component.translatable("gui.brinotro.structure_view.wrong_glass")
                        .withStyle(ChatFormatting.GOLD));
            } else if (expected == StructureValidator.Expected.CASING
                    && found.is(ModBlocks.STRUCTURE_GLASS.get())) {
                lines.add(Component.translatable("gui.brinotro.structure_view.glass_on_edge")
                        .withStyle(ChatFormatting.GOLD));
            } else if (expected == StructureValidator.Expected.GLASS
                    && StructureValidator.isFrameBlock(found.getBlock())) {
                lines.add(Component.translatable("gui.brinotro.structure_view.casing_on_face")
                        .withStyle(ChatFormatting.GOLD));
            }
            return lines;
        }
    }

    /** Bloco, laje ou escada de vidro reforçado decorativo (claro ou escuro). */
    private static boolean isDecorativeGlass(BlockState state) {
        // Tests the full block, slab and stairs for both glass variants; shapes with no registered
        // entry are skipped.
        for (BuildingType type : new BuildingType[] {
                BuildingType.REINFORCED_GLASS, BuildingType.DARK_REINFORCED_GLASS }) {
            for (Map<BuildingType, DeferredBlock<Block>> blocks
                    : List.of(BuildingBlocks.BLOCK, BuildingBlocks.SLAB, BuildingBlocks.STAIRS)) {
                DeferredBlock<Block> block = blocks.get(type);
                if (block != null && state.is(block.get())) return true;
            }
        }
        return false;
    }

    /** A contagem de ingredientes, e se o cubo está pronto. */
    public record Summary(int casings, int glass, boolean centerEmpty, boolean formed,
                          @Nullable Problem problem) {
        /** Totais esperados no cubo completo. */
        public static final int CASINGS = 20;
        public static final int GLASS = 5;
    }
}
