// Substituto simples da API do KubeJS (stand-in): só os membros que o mod usa.
package dev.latvian.mods.kubejs.recipe.component;

public interface RecipeComponentType<T> {
    RecipeComponent<T> instance();
}
