// Substituto simples da API do KubeJS (stand-in): só os membros que o mod usa.
package dev.latvian.mods.kubejs.recipe.component;

import com.mojang.serialization.Codec;

public final class NumberComponent {
    public static final RecipeComponent<Integer> INT = () -> Codec.INT;

    private NumberComponent() {}
}
