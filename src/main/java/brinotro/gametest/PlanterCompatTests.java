/*
 * Game tests for the planter with crops and soils from other mods. Each test first checks ModList
 * and succeeds straight away when the mod is missing, so the suite can run without these mods. The
 * tests use PlanterTests helpers to build, seed, tick and harvest a planter, then read the plot
 * status or count items in the output slots. Mystical Agriculture covers tier refusal and the soil
 * bonus, and Farmer's Delight covers rice.
 */
package brinotro.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import brinotro.planter.MysticalCompat;
import brinotro.planter.PlanterBlockEntity;

/**
 * The planter against the crops and soils of OTHER mods.
 *
 * Each test passes straight away when the mod it needs is not loaded.
 */
@GameTestHolder("brinotro_compat")
@PrefixGameTestTemplate(false)
public class PlanterCompatTests {

    // Mystical Agriculture.

    /** Inferium seeds grow with a T1 core and yield Inferium essence. */
    @GameTest(template = PoeTestUtil.PLATFORM)
    public static void mysticalInferiumGivesEssence(GameTestHelper h) {
        // The early return skips every registry lookup by id from a mod that is not loaded.
        if (!ModList.get().isLoaded("mysticalagriculture")) { h.succeed(); return; }

        PlanterBlockEntity p = PlanterTests.planter(h, new BlockPos(4, 1, 4), 1);
        PlanterTests.seed(p, 0, PlanterTests.item("mysticalagriculture:inferium_seeds"));
        PlanterTests.tick(h, p);
        // With a T1 core the Inferium plot is growing, not refused for its tier.
        h.assertValueEqual(p.getPlotStatus(0), PlanterBlockEntity.PLOT_GROWING, "Inferium cresce com T1");

        PlanterTests.harvestNow(h, p, 0);
        // At least one essence is enough, because the drop count can vary.
        h.assertTrue(PlanterTests.countOut(p, PlanterTests.item("mysticalagriculture:inferium_essence")) >= 1,
                "essência de Inferium");
        h.succeed();
    }

    /** Inferium farmland raises the chance of extra essence, so over many harvests
     *  it yields more than plain farmland. */
    @GameTest(template = PoeTestUtil.PLATFORM)
    public static void mysticalInferiumFarmlandBonus(GameTestHelper h) {
        if (!ModList.get().isLoaded("mysticalagriculture")) { h.succeed(); return; }

        Block crop = BuiltInRegistries.BLOCK
                .get(ResourceLocation.parse("mysticalagriculture:inferium_crop"));
        Block farmland = BuiltInRegistries.BLOCK
                .get(ResourceLocation.parse("mysticalagriculture:inferium_farmland"));
        // The chance on plain vanilla farmland is the baseline that the Inferium farmland must
        // beat.
        h.assertTrue(MysticalCompat.secondaryChance(crop, farmland) > MysticalCompat.secondaryChance(crop, Blocks.FARMLAND),
                "a terra de Inferium aumenta a chance");

        // Two separate planters, one on plain soil and one on the bonus soil, are harvested in the
        // same loop so their totals can be compared.
        PlanterBlockEntity plain = PlanterTests.planter(h, new BlockPos(2, 1, 2), 1);
        PlanterBlockEntity bonus = PlanterTests.planter(h, new BlockPos(6, 1, 2), 1);
        PlanterTests.seed(plain, 0, PlanterTests.item("mysticalagriculture:inferium_seeds"));
        PlanterTests.seed(bonus, 0, PlanterTests.item("mysticalagriculture:inferium_seeds"));
        // Slot 9 holds the soil.
        bonus.getItems().setStackInSlot(PlanterBlockEntity.SLOT_SOIL, new ItemStack(farmland.asItem()));
        // A tick moves the soil from slot SLOT_SOIL into the plot, which getPlotSoil(0) then
        // confirms.
        PlanterTests.tick(h, bonus);
        h.assertValueEqual(bonus.getPlotSoil(0), farmland, "terra de Inferium na vaga");

        // Many harvests: the bonus is random at each one, so it only shows in the totals.
        Item essence = PlanterTests.item("mysticalagriculture:inferium_essence");
        int withoutBonus = 0, withBonus = 0;
        // The extra essence is random at each harvest, so 300 rounds are run to make the
        // difference show reliably in the totals.
        for (int i = 0; i < 300; i++) {
            PlanterTests.harvestNow(h, plain, 0); PlanterTests.harvestNow(h, bonus, 0);
            // countOut reads what is in the output slots now. Clearing them after each count keeps
            // the sums from counting the same items twice.
            withoutBonus += PlanterTests.countOut(plain, essence);
            withBonus += PlanterTests.countOut(bonus, essence);
            clearOutput(plain); clearOutput(bonus);
        }
        h.assertTrue(withBonus > withoutBonus,
                "com a terra de Inferium: " + withBonus + " essências, sem: " + withoutBonus);
        h.succeed();
    }

    /** Empties the output slots (25 to 40). */
    private static void clearOutput(PlanterBlockEntity p) {
        // The loop runs from FIRST_OUTPUT up to SLOTS, which is excluded, so only output slots are
        // emptied and the seed and soil slots stay as they are.
        for (int i = PlanterBlockEntity.FIRST_OUTPUT; i < PlanterBlockEntity.SLOTS; i++) {
            p.getItems().setStackInSlot(i, ItemStack.EMPTY);
        }
    }

    /** A crop above the core's tier is refused until a higher core is fitted. */
    @GameTest(template = PoeTestUtil.PLATFORM)
    public static void mysticalHighTierRefused(GameTestHelper h) {
        if (!ModList.get().isLoaded("mysticalagriculture")) { h.succeed(); return; }

        PlanterBlockEntity p = PlanterTests.planter(h, new BlockPos(4, 1, 4), 1);
        PlanterTests.seed(p, 0, PlanterTests.item("mysticalagriculture:diamond_seeds"));
        PlanterTests.tick(h, p);
        // Diamond seeds with a T1 core give PLOT_TIER, not growing.
        h.assertValueEqual(p.getPlotStatus(0), PlanterBlockEntity.PLOT_TIER, "diamante precisa de núcleo maior");

        // core(5) falls to the default branch of the switch and returns the tier-5 core.
        p.getCore().setStackInSlot(0, PoeTestUtil.core(5));
        // The diamond seeds are put back in SLOT_SEED before ticking again with the new core.
        p.getItems().setStackInSlot(PlanterBlockEntity.SLOT_SEED, new ItemStack(PlanterTests.item("mysticalagriculture:diamond_seeds")));
        PlanterTests.tick(h, p); PlanterTests.tick(h, p);
        h.assertValueEqual(p.getPlotStatus(0), PlanterBlockEntity.PLOT_GROWING, "com T5 cresce");
        h.succeed();
    }

    // Farmer's Delight.

    /** Rice grows in the planter and is harvested as rice panicles. */
    @GameTest(template = PoeTestUtil.PLATFORM)
    public static void farmersDelightRiceWithWater(GameTestHelper h) {
        if (!ModList.get().isLoaded("farmersdelight")) { h.succeed(); return; }

        PlanterBlockEntity p = PlanterTests.planter(h, new BlockPos(4, 1, 4), 1);
        // The rice is planted with no water block placed around the planter.
        PlanterTests.seed(p, 0, PlanterTests.item("farmersdelight:rice"));
        PlanterTests.tick(h, p);
        h.assertValueEqual(p.getPlotStatus(0), PlanterBlockEntity.PLOT_GROWING, "arroz cresce (na água)");

        PlanterTests.harvestNow(h, p, 0);
        // The harvest is checked for rice panicles, not for the rice item that was planted.
        h.assertTrue(PlanterTests.countOut(p, PlanterTests.item("farmersdelight:rice_panicle")) >= 1,
                "panícula de arroz");
        h.succeed();
    }
}
