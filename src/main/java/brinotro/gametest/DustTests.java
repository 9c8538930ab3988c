/*
 * Game tests for dust in play. Real furnaces and blast furnaces are placed one per material and
 * read after a delay, and the recipe manager is queried for smelting, tech table and crafting
 * recipes. Each PoeMaterial's smeltable flag decides the expected outcome: an ingot from furnace,
 * card and smelting recipe, or else no result with the dust left in place. The last test builds
 * each building block's shaped grid, confirms the crafting table resolves it to the same result,
 * and requires that no stonecutter or tech table recipe produces a building block.
 */
package brinotro.gametest;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import brinotro.material.PoeMaterial;
import brinotro.processing.OperationProcessor;
import brinotro.registry.ModMaterials;
import brinotro.registry.ModRecipes;
import brinotro.techtable.TechTableRecipe;

/**
 * O pó no jogo: vira barra na fornalha, o pó de Zenithium não funde, o Cartão Fundidor refina o pó
 * direto, e os blocos de construção saem só na mesa de trabalho.
 */
@GameTestHolder("brinotro")
@PrefixGameTestTemplate(false)
public class DustTests {

    /**
     * Resolves the dust item from the material's registered set; every test here compares against
     * this same item.
     */
    private static Item dust(PoeMaterial m) { return ModMaterials.get(m).dust().get(); }

    /** Uma fornalha por material, cada uma com pó na entrada e carvão. Lê a barra do output. */
    private static void furnace(GameTestHelper h, net.minecraft.world.level.block.Block furnace, int ticks) {
        PoeMaterial[] all = PoeMaterial.values();
        java.util.List<AbstractFurnaceBlockEntity> furnaces = new java.util.ArrayList<>();
        for (int i = 0; i < all.length; i++) {
            // Furnaces sit in a row along x starting at 1, one block per material, so a material's
            // index in values() is also its index in furnaces.
            BlockPos pos = new BlockPos(1 + i, 2, 2);
            h.setBlock(pos, furnace);
            AbstractFurnaceBlockEntity be = h.getBlockEntity(pos);
            // Slot 0 is the input, 1 the fuel and 2 the output. A single dust is loaded, so one
            // finished cook is all each furnace has to do.
            be.setItem(0, new ItemStack(dust(all[i])));
            be.setItem(1, new ItemStack(Items.COAL));
            furnaces.add(be);
        }
        // The check is deferred by ticks, and succeed is called inside the callback, so the test
        // stays running until the outputs have been read.
        h.runAfterDelay(ticks, () -> {
            for (int i = 0; i < all.length; i++) {
                AbstractFurnaceBlockEntity be = furnaces.get(i);
                ItemStack out = be.getItem(2);
                if (all[i].smeltable()) {
                    h.assertTrue(out.is(ModMaterials.get(all[i]).ingot().get()),
                            "pó de " + all[i].id() + " vira barra, veio " + out);
                } else {
                    // A non-smeltable material must leave the output empty and keep its dust in
                    // slot 0, showing that no recipe consumed it.
                    h.assertTrue(out.isEmpty(), "pó de Zenithium não funde, veio " + out);
                    h.assertTrue(be.getItem(0).is(dust(all[i])), "o pó de Zenithium fica na entrada");
                }
            }
            h.succeed();
        });
    }

    @GameTest(template = "platform", timeoutTicks = 300)
    public static void dustSmeltsInFurnace(GameTestHelper h) {
        // Waits 20 * 11 = 220 ticks before reading, within the 300-tick timeout set above.
        furnace(h, Blocks.FURNACE, 20 * 11);
    }

    @GameTest(template = "platform", timeoutTicks = 200)
    public static void dustSmeltsInBlastFurnace(GameTestHelper h) {
        // Waits 20 * 6 = 120 ticks for the blast furnace, within its 200-tick timeout.
        furnace(h, Blocks.BLAST_FURNACE, 20 * 6);
    }

    /**
     * Pó de tudo que funde tem que refinar no Cartão Fundidor e ter receita de fornalha (a da
     * auto-fundição). O Zenithium não funde: ambas as vias recusam o pó.
     */
    @GameTest(template = "platform")
    public static void dustWorksWithSmelterCardAndAutoSmelt(GameTestHelper h) {
        for (PoeMaterial m : PoeMaterial.values()) {
            // Both paths are checked against the same dust: smeltResult for the card, and the
            // SMELTING recipe lookup, which the Javadoc ties to auto-smelting.
            ItemStack card = OperationProcessor.smeltResult(dust(m), h.getLevel());
            Optional<RecipeHolder<SmeltingRecipe>> furnace = h.getLevel().getRecipeManager()
                    .getRecipeFor(RecipeType.SMELTING, new SingleRecipeInput(new ItemStack(dust(m))), h.getLevel());
            // A smeltable material needs both an ingot from the card and a furnace recipe, and the
            // others need both to come back empty. A recipe added for only one path therefore
            // fails.
            if (m.smeltable()) {
                h.assertTrue(card.is(ModMaterials.get(m).ingot().get()),
                        "Cartão Fundidor: pó de " + m.id() + " -> barra, veio " + card);
                h.assertTrue(furnace.isPresent(), "auto-fundição: receita de fornalha do pó de " + m.id());
            } else {
                h.assertTrue(card.isEmpty(), "Cartão Fundidor não funde o pó de Zenithium");
                h.assertTrue(furnace.isEmpty(), "auto-fundição não funde o pó de Zenithium");
            }
        }
        h.succeed();
    }

    /** O Zenithium não funde: o pó tem receita na Mesa Tecnológica que dá a barra. */
    @GameTest(template = "platform")
    public static void zenithiumDustRefinedInTechTable(GameTestHelper h) {
        Item zen = dust(PoeMaterial.ZENITHIUM);
        boolean found = false;
        // Every tech table recipe whose base accepts the dust must give the ingot, so a second
        // matching recipe with another result also fails. found only records that at least one
        // recipe matched.
        for (RecipeHolder<TechTableRecipe> holder : h.getLevel().getRecipeManager()
                .getAllRecipesFor(ModRecipes.TECH_TABLE_TYPE.get())) {
            TechTableRecipe recipe = holder.value();
            // base is optional, so recipes without one are skipped before the ingredient is
            // tested.
            if (recipe.base().isPresent() && recipe.base().get().test(new ItemStack(zen))) {
                h.assertTrue(recipe.result().is(ModMaterials.get(PoeMaterial.ZENITHIUM).ingot().get()),
                        "pó de Zenithium -> barra na Mesa");
                found = true;
            }
        }
        h.assertTrue(found, "receita da Mesa Tecnológica para o pó de Zenithium");
        h.succeed();
    }

    /**
     * Os blocos de construção saem na mesa de trabalho: cada receita moldada deles é reconhecida pela
     * própria mesa e rende o bloco, e nenhum sai no cortador de pedras nem na Mesa Tecnológica.
     */
    @GameTest(template = "platform")
    public static void buildingBlocksOnlyOnCraftingTable(GameTestHelper h) {
        net.minecraft.world.item.crafting.RecipeManager manager = h.getLevel().getRecipeManager();
        java.util.Set<Item> building = new java.util.HashSet<>();
        brinotro.building.BuildingBlocks.ALL_ITEMS.forEach(item -> building.add(item.get()));
        // The set removes duplicates, and the floor of 18 catches a registration list that came
        // back short or empty.
        h.assertTrue(building.size() >= 18, "blocos de construção: " + building.size());

        java.util.Set<Item> crafted = new java.util.HashSet<>();
        for (RecipeHolder<net.minecraft.world.item.crafting.CraftingRecipe> holder
                : manager.getAllRecipesFor(RecipeType.CRAFTING)) {
            ItemStack result = holder.value().getResultItem(h.getLevel().registryAccess());
            // Only recipes whose result item is a building block go on; the comparison is by Item,
            // not by count.
            if (!building.contains(result.getItem())) continue;
            // só as receitas moldadas são montadas no grid
            if (!(holder.value() instanceof ShapedRecipe shaped)) continue;

            // o grid: o primeiro item aceito de cada ingrediente
            NonNullList<net.minecraft.world.item.crafting.Ingredient> ingredients = shaped.getIngredients();
            java.util.List<ItemStack> grid = new java.util.ArrayList<>();
            for (net.minecraft.world.item.crafting.Ingredient ingredient : ingredients) {
                // Empty ingredients become empty slots, so the grid keeps width times height
                // entries in the recipe's own order.
                grid.add(ingredient.isEmpty() ? ItemStack.EMPTY : ingredient.getItems()[0].copy());
            }
            CraftingInput input = CraftingInput.of(shaped.getWidth(), shaped.getHeight(), grid);
            Optional<RecipeHolder<CraftingRecipe>> match =
                    manager.getRecipeFor(RecipeType.CRAFTING, input, h.getLevel());
            h.assertTrue(match.isPresent(), holder.id() + ": a mesa de trabalho não reconhece a própria receita");
            ItemStack out = match.get().value().assemble(input, h.getLevel().registryAccess());
            h.assertTrue(out.is(result.getItem()) && out.getCount() == result.getCount(),
                    holder.id() + ": esperado " + result + ", veio " + out + " (" + match.get().id() + ")");
            // Reached only after both assertions above pass, so crafted holds just the results
            // verified on the table.
            crafted.add(result.getItem());
        }
        // Each building block needs at least one shaped crafting recipe that passed the checks
        // above.
        for (Item item : building) {
            h.assertTrue(crafted.contains(item), item + " sem receita na mesa de trabalho");
        }

        // e não saem no cortador de pedras nem na Mesa Tecnológica
        for (RecipeHolder<StonecutterRecipe> holder : manager.getAllRecipesFor(RecipeType.STONECUTTING)) {
            // Results are compared by Item only, so any count or component difference does not
            // exempt a building block.
            Item out = holder.value().getResultItem(h.getLevel().registryAccess()).getItem();
            h.assertFalse(building.contains(out), holder.id() + ": " + out + " no cortador de pedras");
        }
        for (RecipeHolder<TechTableRecipe> holder
                : manager.getAllRecipesFor(ModRecipes.TECH_TABLE_TYPE.get())) {
            // The same exclusion applies to the tech table, reading result() directly instead of
            // through registry access.
            Item out = holder.value().result().getItem();
            h.assertFalse(building.contains(out), holder.id() + ": " + out + " na Mesa Tecnológica");
        }
        h.succeed();
    }
}
