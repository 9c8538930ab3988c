/*
 * Game tests for the mod's dust recipes under compat/, which must exist only when the matching mod
 * is loaded. The Mekanism and Create tests pass at once when their mod is absent. Otherwise they
 * look up each material's recipes through recipe and check type, input, rejection, output and
 * count through check. missingModsDoNotLoadRecipes covers both sides for eleven mods by probing
 * one recipe per folder and requiring its presence to equal the mod's loaded state.
 */
package brinotro.gametest;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.ItemLike;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import brinotro.material.PoeMaterial;
import brinotro.registry.ModMaterials;

/**
 * As receitas de pó dos multimods, em compat/<mod>/. Com o mod instalado, cada receita tem que existir
 * e render o pó; com o mod ausente, a receita não existe, e o teste confere exatamente esse caso.
 */
@GameTestHolder("brinotro_compat")
@PrefixGameTestTemplate(false)
public class DustCompatTests {

    /**
     * Looks up brinotro:compat/<path> in the level's recipe manager. The assertion fails the test
     * before holder.get() runs, so an absent recipe reports its path instead of throwing
     * NoSuchElementException.
     */
    private static RecipeHolder<?> recipe(GameTestHelper h, String path) {
        Optional<RecipeHolder<?>> holder = h.getLevel().getRecipeManager()
                .byKey(ResourceLocation.fromNamespaceAndPath("brinotro", "compat/" + path));
        h.assertTrue(holder.isPresent(), "receita compat/" + path + " carregada");
        return holder.get();
    }

    /** Checa a receita: tipo certo, aceita a matéria-prima, recusa o resto, rende n de pó. */
    private static void check(GameTestHelper h, String path, String type,
                              ItemLike input, ItemLike dust, int count) {
        RecipeHolder<?> holder = recipe(h, path);
        // The holder is untyped, so the recipe is cast to accept any RecipeInput. Both matches
        // calls below pass a SingleRecipeInput.
        Recipe<RecipeInput> recipe = (Recipe<RecipeInput>) holder.value();
        ResourceLocation got = BuiltInRegistries.RECIPE_TYPE.getKey(recipe.getType());
        // String.valueOf turns an unregistered type's null key into the text null, so the
        // comparison fails with the message rather than a NullPointerException.
        h.assertTrue(type.equals(String.valueOf(got)), path + ": tipo " + type + ", veio " + got);
        h.assertTrue(recipe.matches(new SingleRecipeInput(new ItemStack(input)), h.getLevel()),
                path + ": não aceita " + input);
        // Cobblestone is the negative sample: a recipe that accepted any item would pass the
        // previous check but fail this one.
        h.assertFalse(recipe.matches(new SingleRecipeInput(new ItemStack(Items.COBBLESTONE)), h.getLevel()),
                path + ": aceita pedregulho");
        ItemStack out = recipe.getResultItem(h.getLevel().registryAccess());
        // Both item and stack size must match. For example, enriching from raw expects exactly 2
        // dust and crushing from ingot exactly 1.
        h.assertTrue(out.is(dust.asItem()) && out.getCount() == count,
                path + ": esperado " + count + " " + dust + ", veio " + out);
    }

    // enriching do Mekanism: dois pós da matéria-prima e do minério; crushing: um pó da barra.
    @GameTest(template = "platform")
    public static void mekanismDustRecipes(GameTestHelper h) {
        // With Mekanism absent the test passes immediately; the absent case is asserted in
        // missingModsDoNotLoadRecipes.
        if (!ModList.get().isLoaded("mekanism")) { h.succeed(); return; }
        for (PoeMaterial m : PoeMaterial.values()) {
            ModMaterials.MaterialSet set = ModMaterials.get(m);
            String name = m.id() + "_dust";
            check(h, "mekanism/enriching/" + name + "_from_raw",
                    "mekanism:enriching", set.raw().get(), set.dust().get(), 2);
            // Only the first entry of oreList is checked, so any further ore variants of a
            // material get no enriching check here.
            check(h, "mekanism/enriching/" + name + "_from_ore",
                    "mekanism:enriching", set.oreList().get(0).get(), set.dust().get(), 2);
            check(h, "mekanism/crushing/" + name + "_from_ingot",
                    "mekanism:crushing", set.ingot().get(), set.dust().get(), 1);
        }
        h.succeed();
    }

    // crushing/milling do Create: um pó da matéria-prima.
    @GameTest(template = "platform")
    public static void createDustRecipes(GameTestHelper h) {
        if (!ModList.get().isLoaded("create")) { h.succeed(); return; }
        for (PoeMaterial m : PoeMaterial.values()) {
            ModMaterials.MaterialSet set = ModMaterials.get(m);
            String name = m.id() + "_dust";
            check(h, "create/crushing/" + name + "_from_raw",
                    "create:crushing", set.raw().get(), set.dust().get(), 1);
            check(h, "create/milling/" + name + "_from_raw",
                    "create:milling", set.raw().get(), set.dust().get(), 1);
        }
        h.succeed();
    }

    // receita de compat só existe com o mod instalado: o teste confere os dois lados.
    @GameTest(template = "platform")
    public static void missingModsDoNotLoadRecipes(GameTestHelper h) {
        // {mod, pasta da receita}
        String[][] mods = {
                {"thermal_expansion", "thermal/pulverizer"},
                {"immersiveengineering", "immersiveengineering/crusher"},
                {"occultism", "occultism/crushing"},
                {"alltheores", "alltheores/hammer"},
                {"enderio", "enderio/sag_milling"},
                {"oritech", "oritech/pulverizer"},
                {"modern_industrialization", "modern_industrialization/macerator"},
                {"actuallyadditions", "actuallyadditions/crushing"},
                {"energizedpower", "energizedpower/pulverizer"},
                {"mekanism", "mekanism/enriching"},
                {"create", "create/milling"},
        };
        for (String[] mod : mods) {
            // voltium_dust_from_raw is the single recipe probed per folder. For example, with
            // Create loaded, compat/create/milling/voltium_dust_from_raw must be present, and with
            // Create absent the lookup must be empty. Either way the equality is true==true or
            // false==false and passes.
            Optional<RecipeHolder<?>> holder = h.getLevel().getRecipeManager()
                    .byKey(ResourceLocation.fromNamespaceAndPath("brinotro",
                            "compat/" + mod[1] + "/voltium_dust_from_raw"));
            h.assertTrue(holder.isPresent() == ModList.get().isLoaded(mod[0]),
                    mod[1] + ": carregada = " + holder.isPresent()
                            + ", mod instalado = " + ModList.get().isLoaded(mod[0]));
        }
        h.succeed();
    }
}
