// Substituto simples da API do CraftTweaker (stand-in): só os membros que o mod usa.
package com.blamejared.crafttweaker.api.recipe.manager.base;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

public interface IRecipeManager<T extends Recipe<?>> {
    RecipeType<T> getRecipeType();

    // Nome do script vira crafttweaker:<nome> (minúsculo, espaços e ':' trocados).
    default ResourceLocation fixRecipeId(String name) {
        String path = name.toLowerCase(Locale.ROOT).replace(' ', '_').replace(':', '.');
        return ResourceLocation.fromNamespaceAndPath("crafttweaker", path);
    }

    default RecipeHolder<T> createHolder(ResourceLocation id, T recipe) {
        return new RecipeHolder<>(id, recipe);
    }
}
