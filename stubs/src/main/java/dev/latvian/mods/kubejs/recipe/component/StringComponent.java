// Substituto simples da API do KubeJS (stand-in): só os membros que o mod usa.
package dev.latvian.mods.kubejs.recipe.component;

import com.mojang.serialization.Codec;

public final class StringComponent {
    public static final RecipeComponentType<String> STRING = () -> () -> Codec.STRING;

    private StringComponent() {}
}
