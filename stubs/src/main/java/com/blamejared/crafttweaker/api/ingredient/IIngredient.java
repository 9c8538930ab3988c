// Substituto simples da API do CraftTweaker (stand-in): só os membros que o mod usa.
package com.blamejared.crafttweaker.api.ingredient;

import net.minecraft.world.item.crafting.Ingredient;

public interface IIngredient {
    Ingredient asVanillaIngredient();
}
