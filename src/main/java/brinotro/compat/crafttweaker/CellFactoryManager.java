/*
 * Turns CraftTweaker script calls into Cell Factory recipes. Both public methods feed the private
 * add, which checks the ingredient count, parses the line name, and clamps amounts, energy and
 * time. It then hands the finished recipe to CraftTweaker as an add action. getRecipeType links
 * every added recipe to the Cell Factory type registered in ModRecipes.
 */
package brinotro.compat.crafttweaker;

import com.blamejared.crafttweaker.api.CraftTweakerAPI;
import com.blamejared.crafttweaker.api.action.recipe.ActionAddRecipe;
import com.blamejared.crafttweaker.api.annotation.ZenRegister;
import com.blamejared.crafttweaker.api.fluid.IFluidStack;
import com.blamejared.crafttweaker.api.ingredient.IIngredientWithAmount;
import com.blamejared.crafttweaker.api.item.IItemStack;
import com.blamejared.crafttweaker.api.recipe.manager.base.IRecipeManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

import org.openzen.zencode.java.ZenCodeType;

import brinotro.factory.CellFactoryRecipe;
import brinotro.registry.ModRecipes;

/**
 * Adiciona receitas da Fábrica de Células. Cada entrada é "ingrediente × quantidade",
 * e a lista tem um, dois, três ou quatro itens. Energia e tempo têm padrões quando
 * o script os omite.
 */
@ZenRegister
@ZenCodeType.Name("mods.brinotro.CellFactory")
public class CellFactoryManager implements IRecipeManager<CellFactoryRecipe> {

    /**
     * Item-only recipe with an empty fluid slot; energy is 10000 and time is 200 when the script
     * leaves them out.
     */
    @ZenCodeType.Method
    public void addRecipe(String name, IItemStack output, IIngredientWithAmount[] ingredients,
                          String line, @ZenCodeType.OptionalInt(10000) int energy,
                          @ZenCodeType.OptionalInt(200) int time) {
        add(name, output, ingredients, Optional.empty(), line, energy, time);
    }

    /**
     * Receita com um fluido de entrada.
     */
    @ZenCodeType.Method
    public void addFluidRecipe(String name, IItemStack output, IIngredientWithAmount[] ingredients,
                               IFluidStack fluid, String line,
                               @ZenCodeType.OptionalInt(10000) int energy,
                               @ZenCodeType.OptionalInt(200) int time) {
        // The CraftTweaker fluid amount is cast to int when it becomes a sized fluid ingredient.
        add(name, output, ingredients,
                Optional.of(SizedFluidIngredient.of(fluid.getFluid(), (int) fluid.getAmount())), line, energy, time);
    }

    private void add(String name, IItemStack output, IIngredientWithAmount[] ingredients,
                     Optional<SizedFluidIngredient> fluid, String line, int energy, int time) {
        // An empty array is rejected, and so is one longer than CellFactoryRecipe.MAX_INGREDIENTS.
        if (ingredients.length < 1 || ingredients.length > CellFactoryRecipe.MAX_INGREDIENTS) {
            throw new IllegalArgumentException("A Fábrica de Células aceita de 1 a 4 ingredientes");
        }
        // Upper-casing with the root locale lets scripts write the line name in any case; a name
        // matching no constant makes valueOf throw.
        final CellFactoryRecipe.Line parsed = CellFactoryRecipe.Line.valueOf(line.toUpperCase(Locale.ROOT));
        // Amounts below 1 become 1, so a count of 0 or -2 still asks for one item.
        final List<SizedIngredient> list = Arrays.stream(ingredients)
                .map(i -> new SizedIngredient(i.ingredient().asVanillaIngredient(), Math.max(1, i.amount())))
                .toList();
        // The output stack is copied. Energy is kept at 0 or more, and time at 1 or more, so a
        // time of 0 becomes 1 tick.
        final CellFactoryRecipe recipe = new CellFactoryRecipe(parsed, list, fluid,
                output.getInternal().copy(), Math.max(0, energy), Math.max(1, time));
        CraftTweakerAPI.apply(new ActionAddRecipe(this, createHolder(fixRecipeId(name), recipe)));
    }

    @Override
    public RecipeType<CellFactoryRecipe> getRecipeType() {
        return ModRecipes.CELL_FACTORY_TYPE.get();
    }
}
