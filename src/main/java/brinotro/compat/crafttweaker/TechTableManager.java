/*
 * Turns CraftTweaker script calls into Tech Table recipes. Plain recipes have no base item.
 * Upgrades carry a base ingredient and a flag that says whether the output takes on the base's
 * components. Both kinds pass through add, which checks the size, clamps amounts and applies the
 * recipe through CraftTweaker under the type from ModRecipes.
 */
package brinotro.compat.crafttweaker;

import com.blamejared.crafttweaker.api.CraftTweakerAPI;
import com.blamejared.crafttweaker.api.action.recipe.ActionAddRecipe;
import com.blamejared.crafttweaker.api.annotation.ZenRegister;
import com.blamejared.crafttweaker.api.ingredient.IIngredient;
import com.blamejared.crafttweaker.api.ingredient.IIngredientWithAmount;
import com.blamejared.crafttweaker.api.item.IItemStack;
import com.blamejared.crafttweaker.api.recipe.manager.base.IRecipeManager;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

import org.openzen.zencode.java.ZenCodeType;

import brinotro.registry.ModRecipes;
import brinotro.techtable.TechTableRecipe;

@ZenRegister
@ZenCodeType.Name("mods.brinotro.TechTable")
public class TechTableManager implements IRecipeManager<TechTableRecipe> {
    /**
     * One shared manager that Java code can use without building a new one.
     */
    public static final TechTableManager INSTANCE = new TechTableManager();

    @ZenCodeType.Method
    public void addRecipe(String name, IItemStack output, IIngredientWithAmount[] ingredients) {
        // Plain recipe: no base ingredient and no component copying.
        add(name, output, Optional.empty(), ingredients, false);
    }

    /**
     * Upgrade sobre um item base. Com copyComponents a saída herda os componentes da base;
     * com false a saída sai crua.
     */
    @ZenCodeType.Method
    public void addUpgrade(String name, IItemStack output, IIngredient base, IIngredientWithAmount[] ingredients,
                           @ZenCodeType.OptionalBoolean(true) boolean copyComponents) {
        // copyComponents is true when the script leaves it out.
        add(name, output, Optional.of(base.asVanillaIngredient()), ingredients, copyComponents);
    }

    private void add(String name, IItemStack output, Optional<Ingredient> base, IIngredientWithAmount[] ingredients,
                     boolean copy) {
        // Only the upper limit, TechTableRecipe.MAX_INGREDIENTS, is checked, so an empty
        // ingredient array is accepted here, unlike in the Cell Factory.
        if (ingredients.length > TechTableRecipe.MAX_INGREDIENTS) {
            throw new IllegalArgumentException("A Mesa Tecnológica aceita no máximo 6 ingredientes");
        }
        // Amounts below 1 become 1, so a count of 0 still requires one item.
        final List<SizedIngredient> list = Arrays.stream(ingredients)
                .map(i -> new SizedIngredient(i.ingredient().asVanillaIngredient(), Math.max(1, i.amount())))
                .toList();
        // The output stack is copied before it goes into the recipe.
        final TechTableRecipe recipe = new TechTableRecipe(base, list, output.getInternal().copy(), copy);
        // fixRecipeId turns the script name into the recipe id, and the recipe is added as a
        // CraftTweaker action.
        CraftTweakerAPI.apply(new ActionAddRecipe(this, createHolder(fixRecipeId(name), recipe)));
    }

    @Override
    public RecipeType<TechTableRecipe> getRecipeType() {
        return ModRecipes.TECH_TABLE_TYPE.get();
    }
}
