// Substituto simples da API do KubeJS (stand-in): só os membros que o mod usa.
package dev.latvian.mods.kubejs.recipe;

import dev.latvian.mods.kubejs.recipe.component.RecipeComponent;

public final class RecipeKey<T> {
    public final RecipeComponent<T> component;
    public final String name;
    public boolean optional;

    public RecipeKey(RecipeComponent<T> component, String name) {
        this.component = component;
        this.name = name;
    }

    public RecipeKey<T> optional(T value) {
        optional = true;
        return this;
    }

    public RecipeKey<T> defaultOptional() {
        optional = true;
        return this;
    }
}
