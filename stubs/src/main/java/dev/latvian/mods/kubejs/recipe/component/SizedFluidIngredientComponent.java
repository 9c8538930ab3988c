// Substituto simples da API do KubeJS (stand-in): só os membros que o mod usa.
package dev.latvian.mods.kubejs.recipe.component;

import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

public final class SizedFluidIngredientComponent {
    public static final RecipeComponentType<SizedFluidIngredient> FLAT = () -> () -> SizedFluidIngredient.FLAT_CODEC;

    private SizedFluidIngredientComponent() {}
}
