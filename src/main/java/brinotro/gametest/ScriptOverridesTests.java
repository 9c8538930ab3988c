/*
 * Checks that overrides registered through ScriptOverrides, under either the KubeJS or the
 * CraftTweaker source, change the generation pools, plasma fuels, matter values, capture tiers and
 * reactor coolants once the matching table is reloaded. Each test adds overrides, reloads, asserts
 * the changed values, and then in a finally block runs cleanup, which clears both sources and
 * reloads everything. This keeps the overrides, held outside the test, away from later tests.
 * Several tests assert again after cleanup that the data-driven values are back.
 */
package brinotro.gametest;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import brinotro.capture.CaptureRules;
import brinotro.compat.script.ScriptOverrides;
import brinotro.matter.MatterValues;
import brinotro.pool.GenerationPool;
import brinotro.pool.PoolManager;
import brinotro.reactor.PlasmaFuelManager;
import brinotro.reactor.ReactorCoolants;
import brinotro.registry.ModItems;

/**
 * Mudanças vindas de scripts (KubeJS/CraftTweaker) aplicadas sobre as tabelas e recarregadas.
 * Cada teste desfaz o que mexeu, para não vazar em outros testes.
 */
@GameTestHolder("brinotro")
@PrefixGameTestTemplate(false)
public class ScriptOverridesTests {

    /** Recarrega tudo o que os scripts mexem. */
    private static void reloadAll() {
        // Tests reload just the table they touch mid-test, and run this full reload through
        // cleanup.
        PoolManager.reload();
        PlasmaFuelManager.reload();
        MatterValues.load();
        CaptureRules.load();
        ReactorCoolants.load();
    }

    /** Tira as mudanças das duas origens e volta a recarregar: nada vaza para o próximo teste. */
    private static void cleanup() {
        // Both sources are cleared because the tests register under either one.
        ScriptOverrides.clear(ScriptOverrides.Source.KUBEJS);
        ScriptOverrides.clear(ScriptOverrides.Source.CRAFTTWEAKER);
        reloadAll();
    }

    private static boolean poolHas(String categoria, int tier, Item item) {
        // A missing category or tier yields false. Otherwise, any entry whose item list contains
        // the item counts.
        GenerationPool pool = PoolManager.getPool(categoria, tier);
        return pool != null && pool.getEntries().stream().anyMatch(e -> e.items().contains(item));
    }

    @GameTest(template = "platform")
    public static void scriptsChangeGenerationPools(GameTestHelper helper) {
        try {
            // Uma entrada nova no T1 da categoria mineral é herdada pelos tiers acima;
            // * esvazia a categoria sombrio no T2.
            ScriptOverrides.add(ScriptOverrides.Source.KUBEJS,
                    new ScriptOverrides.PoolAdd("mineral", 1, "minecraft:dragon_breath", 5, 1, 2));
            // Only the pools are affected here, so only PoolManager is reloaded.
            PoolManager.reload();
            helper.assertTrue(poolHas("mineral", 1, Items.DRAGON_BREATH), "entrada de script no T1");
            // Tier 3 was never targeted, so finding the item there shows that an entry added to a
            // lower tier carries upward.
            helper.assertTrue(poolHas("mineral", 3, Items.DRAGON_BREATH), "herdada pelo T3");

            // The removal uses tier 0 and comes from the other source. The test expects it to
            // cancel the KubeJS addition in tier 3 as well.
            ScriptOverrides.add(ScriptOverrides.Source.CRAFTTWEAKER,
                    new ScriptOverrides.PoolRemove("mineral", 0, "minecraft:dragon_breath"));
            PoolManager.reload();
            helper.assertFalse(poolHas("mineral", 3, Items.DRAGON_BREATH), "removida em todos os tiers");

            // "*" in place of an item id must empty the sombrio tier 2 pool, while tier 1 keeps
            // its entries.
            ScriptOverrides.add(ScriptOverrides.Source.KUBEJS,
                    new ScriptOverrides.PoolRemove("sombrio", 2, "*"));
            PoolManager.reload();
            helper.assertTrue(PoolManager.getPool("sombrio", 2).isEmpty(), "clearPool esvazia o tier");
            helper.assertFalse(PoolManager.getPool("sombrio", 1).isEmpty(), "outros tiers continuam");
        } finally {
            cleanup();
        }
        // This is checked after cleanup, so the pool must come only from the JSON data again.
        helper.assertFalse(poolHas("mineral", 1, Items.DRAGON_BREATH), "sem o script, volta ao JSON");
        helper.succeed();
    }

    @GameTest(template = "platform")
    public static void scriptsChangePlasmaFuels(GameTestHelper helper) {
        try {
            // A Vara de Blaze vira combustível do plasma e a célula deixa de ser.
            ScriptOverrides.add(ScriptOverrides.Source.KUBEJS,
                    new ScriptOverrides.Fuel("minecraft:blaze_rod", 1200, 0.6));
            // A duration of 0 with a multiplier of 0.0 is expected to remove the plasma cell as a
            // fuel.
            ScriptOverrides.add(ScriptOverrides.Source.KUBEJS,
                    new ScriptOverrides.Fuel("brinotro:plasma_cell", 0, 0.0));
            PlasmaFuelManager.reload();

            PlasmaFuelManager.Fuel vara = PlasmaFuelManager.get(new ItemStack(Items.BLAZE_ROD));
            helper.assertTrue(vara != null && vara.duration() == 1200 && vara.multiplier() == 0.6,
                    "Vara de Blaze vira combustível");
            helper.assertFalse(PlasmaFuelManager.isFuel(new ItemStack(ModItems.PLASMA_CELL.get())),
                    "Célula removida");
        } finally {
            cleanup();
        }
        helper.assertTrue(PlasmaFuelManager.isFuel(new ItemStack(ModItems.PLASMA_CELL.get())),
                "Célula de volta");
        helper.assertFalse(PlasmaFuelManager.isFuel(new ItemStack(Items.BLAZE_ROD)),
                "Vara de Blaze some sem o script");
        helper.succeed();
    }

    @GameTest(template = "platform")
    public static void scriptsChangeMatterCaptureAndCoolants(GameTestHelper helper) {
        // The zombie tier is read before any override, so the check after cleanup compares against
        // the real prior value.
        int tierDoZumbi = CaptureRules.classify(EntityType.ZOMBIE).tier();
        try {
            ScriptOverrides.add(ScriptOverrides.Source.CRAFTTWEAKER,
                    new ScriptOverrides.Matter("minecraft:diamond", 999));
            // A matter value of 0 must leave cobblestone worth nothing, and after cleanup it must
            // be positive again.
            ScriptOverrides.add(ScriptOverrides.Source.CRAFTTWEAKER,
                    new ScriptOverrides.Matter("minecraft:cobblestone", 0));
            ScriptOverrides.add(ScriptOverrides.Source.KUBEJS,
                    new ScriptOverrides.Capture("minecraft:zombie", 3, null, null));
            // With lava registered as a coolant with 1234, fluidHeat of 1000 mB of lava must
            // return exactly 1234.
            ScriptOverrides.add(ScriptOverrides.Source.KUBEJS,
                    new ScriptOverrides.Coolant("minecraft:lava", true, 1234));
            // Four different tables are touched, so everything is reloaded.
            reloadAll();

            helper.assertValueEqual(MatterValues.value(Items.DIAMOND), 999, "valor de Matéria do diamante");
            helper.assertValueEqual(MatterValues.value(Items.COBBLESTONE), 0, "pedregulho bloqueado");
            helper.assertValueEqual(CaptureRules.classify(EntityType.ZOMBIE).tier(), 3,
                    "zumbi exige esfera T3");
            helper.assertValueEqual(ReactorCoolants.fluidHeat(new FluidStack(Fluids.LAVA, 1000)), 1234,
                    "lava como refrigerante");
        } finally {
            cleanup();
        }
        helper.assertValueEqual(CaptureRules.classify(EntityType.ZOMBIE).tier(), tierDoZumbi,
                "zumbi volta ao tier de antes");
        helper.assertTrue(MatterValues.value(Items.COBBLESTONE) > 0, "pedregulho volta a ter valor");
        helper.succeed();
    }

    @GameTest(template = "platform")
    public static void craftTweakerUndoRemovesOnlyItsChange(GameTestHelper helper) {
        try {
            // Desfazer uma mudança não tira a outra.
            ScriptOverrides.Fuel a = new ScriptOverrides.Fuel("minecraft:blaze_rod", 600, 1.0);
            ScriptOverrides.Fuel b = new ScriptOverrides.Fuel("minecraft:magma_cream", 600, 1.0);
            ScriptOverrides.add(ScriptOverrides.Source.CRAFTTWEAKER, a);
            ScriptOverrides.add(ScriptOverrides.Source.CRAFTTWEAKER, b);
            // Removal is passed the same object that was added. Only that fuel must disappear,
            // while b stays registered.
            ScriptOverrides.remove(ScriptOverrides.Source.CRAFTTWEAKER, a);
            PlasmaFuelManager.reload();
            helper.assertFalse(PlasmaFuelManager.isFuel(new ItemStack(Items.BLAZE_ROD)), "a desfeita");
            helper.assertTrue(PlasmaFuelManager.isFuel(new ItemStack(Items.MAGMA_CREAM)), "b continua");
        } finally {
            cleanup();
        }
        helper.succeed();
    }
}
