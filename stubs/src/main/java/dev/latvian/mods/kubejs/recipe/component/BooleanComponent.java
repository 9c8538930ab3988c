// Substituto simples da API do KubeJS (stand-in): só os membros que o mod usa.
package dev.latvian.mods.kubejs.recipe.component;

import com.mojang.serialization.Codec;

public final class BooleanComponent {
    public static final RecipeComponent<Boolean> BOOLEAN = () -> Codec.BOOL;

    private BooleanComponent() {}
}
