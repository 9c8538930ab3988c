// Substituto simples da API do KubeJS (stand-in): só os membros que o mod usa.
package dev.latvian.mods.kubejs.recipe.component;

import net.minecraft.world.item.crafting.Ingredient;

public final class IngredientComponent {
    public static final RecipeComponent<Ingredient> INGREDIENT = () -> Ingredient.CODEC;

    private IngredientComponent() {}
}
