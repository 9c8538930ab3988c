package brinotro.gametest;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import brinotro.refinery.OreRefineryBlockEntity;
import brinotro.refinery.OreRefining;

/**
 * The refinery against the ores of OTHER mods: it finds them by tag, without knowing them one by one.
 *
 * Each test passes straight away when the mod it needs is not loaded.
 */
@GameTestHolder("brinotro_compat")
@PrefixGameTestTemplate(false)
public class RefineryCompatTests {

    private static Item item(String id) {
        // An unknown id yields Items.AIR, the registry's default, which is what the caller checks
        // for.
        return BuiltInRegistries.ITEM
                .get(ResourceLocation.parse(id));
    }

    /** Each mod's ore is accepted through c:ores and refines into two of its ingots. */
    private static void process(GameTestHelper h, String mod, String... materials) {
        // The return stops the test from using ids of an absent mod.
        if (!ModList.get().isLoaded(mod)) { h.succeed(); return; }

        OreRefineryBlockEntity r = RefineryTests.refinery(h, true, 5, 5);
        // Each material takes its own input slot i, so there can be no more materials than input
        // slots.
        for (int i = 0; i < materials.length; i++) {
            var ore = item(mod + ":" + materials[i] + "_ore");
            h.assertFalse(ore == Items.AIR, "min\u00e9rio " + materials[i] + " existe");
            h.assertTrue(r.accepts(new ItemStack(ore)), materials[i] + ": a Refinaria aceita pelo c:ores");
            r.getInputs().setStackInSlot(i, new ItemStack(ore, 3));
        }

        // 20_000 ticks is an upper bound. The checks below require everything to be finished
        // within it.
        RefineryTests.run(h.getLevel(), r, 20_000);

        h.assertTrue(r.isEmptyInside(), "terminou tudo");
        for (String m : materials) {
            var ingot = OreRefining.first("ingots", m).getItem();
            // Three ores per material at two ingots each gives 6.
            h.assertValueEqual(RefineryTests.count(r.getOutputs(), ingot), 6, m + ": 3 min\u00e9rios = 6 barras");
        }
        h.succeed();
    }

    @GameTest(template = PoeTestUtil.PLATFORM)
    public static void mekanismOresByTags(GameTestHelper h) {
        process(h, "mekanism", "tin", "lead", "osmium", "uranium");
    }

    @GameTest(template = PoeTestUtil.PLATFORM)
    public static void createZincByTags(GameTestHelper h) {
        process(h, "create", "zinc");
    }
}
