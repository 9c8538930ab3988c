/*
 * GameTest that places each listed see-through block on the "platform" template and asserts that
 * the state read back neither occludes, blocks view nor renders as a solid cube. Assertions run in
 * list order, so the first failing block ends the test and its display name appears in the
 * message.
 */
package brinotro.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import brinotro.building.BuildingBlocks;
import brinotro.building.BuildingType;
import brinotro.registry.ModBlocks;

/**
 * Blocos que deixam ver através deles não podem ocluir: nem canOcclude(),
 * nem bloquear a visão, nem ser desenhados como cubo sólido.
 */
@GameTestHolder("brinotro")
@PrefixGameTestTemplate(false)
public class BlockRenderPropsTests {

    /** Os blocos que deixam ver através deles. */
    private static List<Block> seeThroughBlocks() {
        // Families with tiers or variants are represented only by their element at index 0.
        return List.of(
                ModBlocks.MINERAL_GENERATOR.get(),
                ModBlocks.PASTORAL_GENERATOR.get(),
                ModBlocks.SHADOW_GENERATOR.get(),
                ModBlocks.NUTRITIVE_GENERATOR.get(),
                ModBlocks.FLUID_GENERATOR.get(),
                ModBlocks.FLUID_TANKS.get(0).get(),
                ModBlocks.STRUCTURE_GLASS.get(),
                ModBlocks.PLASMA_BATTERIES.get(0).get(),
                ModBlocks.TECH_TABLE.get(),
                ModBlocks.PLASMA_CHARGER.get(),
                ModBlocks.ARCANE_INFUSER.get(),
                ModBlocks.REPLICATION_CHAMBER.get(),
                ModBlocks.EXPERIENCE_DISTILLER.get(),
                ModBlocks.PLASMA_ALCHEMIST.get(),
                ModBlocks.QUANTUM_BRIDGE.get(),
                ModBlocks.FORCE_FIELD.get(),
                ModBlocks.TEMPORAL_ACCELERATOR.get(),
                ModBlocks.DIMENSIONAL_PORTAL.get(),
                ModBlocks.MATTER_RECYCLER.get(),
                ModBlocks.MATTER_SCANNER.get(),
                ModBlocks.MATTER_REPLICATOR.get(),
                ModBlocks.RESEARCH_LAB.get(),
                ModBlocks.SOLAR_PANELS.get(0).get(),
                ModBlocks.WIND_TURBINES.get(0).get(),
                ModBlocks.WIND_TURBINE_PART.get(),
                ModBlocks.COMBUSTION_GENERATORS.get(0).get(),
                BuildingBlocks.BLOCK.get(BuildingType.REINFORCED_GLASS).get(),
                BuildingBlocks.BLOCK.get(BuildingType.DARK_REINFORCED_GLASS).get(),
                BuildingBlocks.BLOCK.get(BuildingType.GRATING_FLOOR).get());
    }

    @GameTest(template = "platform")
    public static void seeThroughBlocksDoNotOcclude(GameTestHelper helper) {
        List<Block> blocks = seeThroughBlocks();
        for (int i = 0; i < blocks.size(); i++) {
            Block block = blocks.get(i);
            // Six blocks per row, two apart, leaving a one-block gap between neighbours; for
            // example i = 7 gives (2, 2, 2), and the 29 entries fill x 0–10 and z 0–8 at height 2.
            BlockPos pos = new BlockPos(i % 6 * 2, 2, i / 6 * 2);
            helper.setBlock(pos, block);
            // The state is read back from the level instead of taken from the block's default, so
            // whatever placement produced is the state tested.
            BlockState state = helper.getBlockState(pos);
            String name = block.getName().getString();

            helper.assertFalse(state.canOcclude(),
                    name + " oclui (falta noOcclusion(): raio-x nos vizinhos)");
            // Level-facing checks need absolute coordinates, unlike the helper's own set and get
            // calls.
            helper.assertFalse(state.isViewBlocking(helper.getLevel(), helper.absolutePos(pos)),
                    name + " bloqueia a visão");
            helper.assertFalse(state.isSolidRender(helper.getLevel(), helper.absolutePos(pos)),
                    name + " é desenhado como cubo sólido");
        }
        helper.succeed();
    }
}
