// Substituto simples da API do KubeJS (stand-in): só os membros que o mod usa.
package dev.latvian.mods.kubejs.recipe.component;

import java.util.List;

import com.mojang.serialization.Codec;

import dev.latvian.mods.kubejs.recipe.RecipeKey;

public interface RecipeComponent<T> {
    Codec<T> codec();

    default RecipeComponent<List<T>> asList() {
        Codec<List<T>> list = codec().listOf();
        return () -> list;
    }

    default RecipeKey<T> inputKey(String name) {
        return new RecipeKey<>(this, name);
    }

    default RecipeKey<T> outputKey(String name) {
        return new RecipeKey<>(this, name);
    }

    default RecipeKey<T> otherKey(String name) {
        return new RecipeKey<>(this, name);
    }
}
