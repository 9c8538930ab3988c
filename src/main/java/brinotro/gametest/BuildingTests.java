package brinotro.gametest;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import brinotro.building.BuildingBlocks;
import brinotro.building.BuildingType;
import brinotro.building.ConnectedLogic;
import brinotro.building.ConnectedLogic.Piece;

/**
 * As formas dos blocos decorativos conectados. Cada teste monta um pedaço da construção e confere
 * as peças escolhidas para cada face do bloco, conforme os vizinhos.
 */
@GameTestHolder("brinotro")
@PrefixGameTestTemplate(false)
public class BuildingTests {

    /**
     * Short aliases so each expected row of four pieces reads as one line, quarter by quarter.
     */
    private static final Piece C = Piece.CENTER, I = Piece.ISOLATED, H = Piece.HORIZONTAL, V = Piece.VERTICAL, N = Piece.INNER;

    private static Block block(BuildingType type) {
        return BuildingBlocks.BLOCK.get(type).get();
    }

    /** As peças do bloco na posição (coordenadas relativas ao campo de teste) olhando para a face. */
    private static Piece[] pieces(GameTestHelper h, BlockPos relative, Direction face) {
        // ConnectedLogic reads the world, so the test-relative position is turned into a world
        // position first.
        BlockPos abs = h.absolutePos(relative);
        BlockState state = h.getLevel().getBlockState(abs);
        return ConnectedLogic.pieces(ConnectedLogic.mask(h.getLevel(), abs, state, face, false));
    }

    /**
     * Arrays.equals compares in order, so the four expected pieces must be given as quarters in
     * this order: top-left, top-right, bottom-left, bottom-right, as seen facing the face.
     */
    private static void expect(GameTestHelper h, BlockPos relative, Direction face, String what, Piece... want) {
        Piece[] got = pieces(h, relative, face);
        h.assertTrue(Arrays.equals(got, want), what + " (" + face + "): esperado " + Arrays.toString(want)
                + ", veio " + Arrays.toString(got));
    }

    @GameTest(template = "platform")
    public static void wallPicksPiecesAndUpdates(GameTestHelper h) {
        // Parede 3×3 de painel.
        Block panel = block(BuildingType.REINFORCED_WALL_PANEL);
        for (int x = 2; x <= 4; x++)
            for (int y = 2; y <= 4; y++) h.setBlock(new BlockPos(x, y, 4), panel);

        // Looking at the north face, larger x is on the viewer's left, so x = 4 is the left column
        // and y = 4 the top row.
        expect(h, new BlockPos(3, 3, 4), Direction.NORTH, "meio", C, C, C, C);
        // The outer quarter has no neighbour on either side (I). The quarters next to one edge run
        // along it (H or V). The inner quarter is surrounded (C).
        expect(h, new BlockPos(4, 4, 4), Direction.NORTH, "canto cima-esquerda", I, H, V, C);
        expect(h, new BlockPos(2, 2, 4), Direction.NORTH, "canto baixo-direita", C, V, H, I);
        expect(h, new BlockPos(3, 4, 4), Direction.NORTH, "meio de cima", H, H, C, C);
        expect(h, new BlockPos(4, 3, 4), Direction.NORTH, "meio da esquerda", V, C, V, C);

        // por trás, o meio também é centro
        expect(h, new BlockPos(3, 3, 4), Direction.SOUTH, "meio (atrás)", C, C, C, C);

        // Tirando o do meio, os vizinhos mudam de peça.
        h.setBlock(new BlockPos(3, 3, 4), Blocks.AIR);
        // With the middle gone, this block has neighbours only left and right, so its lower
        // quarters also become horizontal edges.
        expect(h, new BlockPos(3, 4, 4), Direction.NORTH, "meio de cima sem o centro", H, H, H, H);
        // Both the right and lower neighbours remain, but the diagonal between them is gone, so
        // that quarter becomes an inner corner (N).
        expect(h, new BlockPos(4, 4, 4), Direction.NORTH, "canto sem o centro", I, H, V, N);

        h.succeed();
    }

    /**
     * The floor layer is 4×4, so only the inner 2×2 has all eight neighbours.
     */
    @GameTest(template = "platform")
    public static void floorConnectsAcross(GameTestHelper h) {
        // Piso 4×4 visto de cima: os do meio são centro, os cantos têm borda.
        Block floor = block(BuildingType.LAB_FLOOR_TILE);
        for (int x = 1; x <= 4; x++)
            for (int z = 1; z <= 4; z++) h.setBlock(new BlockPos(x, 2, z), floor);

        for (int x = 2; x <= 3; x++)
            for (int z = 2; z <= 3; z++)
                expect(h, new BlockPos(x, 2, z), Direction.UP, "piso do meio " + x + "," + z, C, C, C, C);

        // Seen from above, north is the top and west is the left, so the north-west block (lowest
        // x and z) gets the same pieces as the wall's top-left corner.
        expect(h, new BlockPos(1, 2, 1), Direction.UP, "canto noroeste", I, H, V, C);
        expect(h, new BlockPos(4, 2, 4), Direction.UP, "canto sudeste", C, V, H, I);
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void glassCubeIsOnePane(GameTestHelper h) {
        // Cubo 3×3×3 de vidro: cada face conecta como um painel só, as faces internas entre vidros
        // iguais não são desenhadas e o vidro não oclui.
        for (BuildingType type : new BuildingType[] { BuildingType.REINFORCED_GLASS, BuildingType.DARK_REINFORCED_GLASS }) {
            Block glass = block(type);
            for (int x = 5; x <= 7; x++)
                for (int y = 2; y <= 4; y++)
                    for (int z = 5; z <= 7; z++) h.setBlock(new BlockPos(x, y, z), glass);

            // The id goes in every message so a failure says which glass broke.
            String n = type.id();
            expect(h, new BlockPos(6, 3, 5), Direction.NORTH, n + " meio da face norte", C, C, C, C);
            expect(h, new BlockPos(6, 4, 6), Direction.UP, n + " meio do topo", C, C, C, C);
            expect(h, new BlockPos(7, 3, 6), Direction.EAST, n + " meio da face leste", C, C, C, C);
            // These are the same pieces as the top middle of the flat wall. The cube block behind
            // this one does not change the north face's top edge.
            expect(h, new BlockPos(6, 4, 5), Direction.NORTH, n + " aresta de cima", H, H, C, C);

            // a face do bloco do meio voltada para o vizinho igual não é desenhada
            BlockState a = h.getBlockState(new BlockPos(6, 3, 6));
            // b is the block to the north of a (smaller z), so a's north face touches b.
            BlockState b = h.getBlockState(new BlockPos(6, 3, 5));
            h.assertTrue(a.skipRendering(b, Direction.NORTH), n + ": face interna entre dois vidros iguais não é desenhada");
            h.assertFalse(a.canOcclude(), n + " não oclui");

            // sem a opção de famílias, não conecta com o outro tipo de vidro
            h.assertFalse(ConnectedLogic.connects(a, block(type == BuildingType.REINFORCED_GLASS
                    ? BuildingType.DARK_REINFORCED_GLASS : BuildingType.REINFORCED_GLASS).defaultBlockState(), false),
                    n + ": não conecta com o outro vidro");
            // e, com a opção ligada, conecta com ele
            h.assertTrue(ConnectedLogic.connects(a, block(type == BuildingType.REINFORCED_GLASS
                    ? BuildingType.DARK_REINFORCED_GLASS : BuildingType.REINFORCED_GLASS).defaultBlockState(), true),
                    n + ": com a opção de famílias, conecta");
        }
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void pillarsAndTrimFollowTheirAxis(GameTestHelper h) {
        // Duas colunas de pilar lado a lado: cada uma segue só o próprio eixo.
        Block pillar = block(BuildingType.SUPPORT_PILLAR);
        for (int y = 2; y <= 4; y++) {
            h.setBlock(new BlockPos(1, y, 7), pillar);
            h.setBlock(new BlockPos(2, y, 7), pillar);
        }
        // The column at x = 2 is right beside it, yet the pillar only joins along its own Y axis.
        expect(h, new BlockPos(1, 3, 7), Direction.NORTH, "pilar do meio", V, V, V, V);
        // The top of the column caps off: the upper quarters are isolated and the lower ones
        // continue down.
        expect(h, new BlockPos(1, 4, 7), Direction.NORTH, "topo do pilar", I, I, V, V);

        // Pilar deitado no eixo X conecta na horizontal, vista de lado e de cima.
        BlockState lying = pillar.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
        // A pillar lying on X joins along x, which runs sideways both from the north and from
        // above.
        for (int x = 4; x <= 6; x++) h.setBlock(new BlockPos(x, 2, 1), lying);
        expect(h, new BlockPos(5, 2, 1), Direction.NORTH, "pilar deitado do meio", H, H, H, H);
        expect(h, new BlockPos(5, 2, 1), Direction.UP, "pilar deitado (cima)", H, H, H, H);

        // Faixa em linha: outra faixa em cima não muda a peça do meio.
        Block trim = block(BuildingType.TRIM_BLOCK);
        for (int x = 2; x <= 4; x++) h.setBlock(new BlockPos(x, 2, 3), trim);
        h.setBlock(new BlockPos(3, 3, 3), trim);
        expect(h, new BlockPos(3, 2, 3), Direction.NORTH, "faixa do meio (com outra em cima)", H, H, H, H);
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void insideCornerKeepsBorder(GameTestHelper h) {
        // Três blocos em L: o bloco do canto de dentro mantém a borda toda na face norte.
        Block panel = block(BuildingType.SOLID_METAL_BLOCK);
        h.setBlock(new BlockPos(3, 2, 3), panel);
        h.setBlock(new BlockPos(4, 2, 3), panel);
        h.setBlock(new BlockPos(4, 2, 2), panel);
        // The block at (4, 2, 2) sits in front of the neighbour's north face. With that face
        // covered, the neighbour no longer joins, so every quarter stays isolated.
        expect(h, new BlockPos(3, 2, 3), Direction.NORTH, "canto para dentro", I, I, I, I);
        h.succeed();
    }
}
