// Substituto simples da API do KubeJS (stand-in): só os membros que o mod usa.
package dev.latvian.mods.kubejs.recipe.component;

import net.neoforged.neoforge.common.crafting.SizedIngredient;

public final class SizedIngredientComponent {
    public static final RecipeComponentType<SizedIngredient> FLAT = () -> () -> SizedIngredient.FLAT_CODEC;

    private SizedIngredientComponent() {}
}
