// Substituto simples da API do KubeJS (stand-in): só os membros que o mod usa.
package dev.latvian.mods.kubejs.recipe;

import java.util.Optional;

import dev.latvian.mods.kubejs.recipe.component.RecipeComponent;

public final class RecipeKey<T> {
    public enum Role { INPUT, OUTPUT, OTHER }

    public final RecipeComponent<T> component;
    public final String name;
    public final Role role;
    public boolean optional;
    public Optional<T> defaultValue = Optional.empty();

    public RecipeKey(RecipeComponent<T> component, String name, Role role) {
        this.component = component;
        this.name = name;
        this.role = role;
    }

    public RecipeKey<T> optional(T value) {
        optional = true;
        defaultValue = Optional.of(value);
        return this;
    }

    public RecipeKey<T> defaultOptional() {
        optional = true;
        return this;
    }
}
