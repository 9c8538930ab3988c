// Substituto simples da API do CraftTweaker (stand-in): só os membros que o mod usa.
package com.blamejared.crafttweaker.api.ingredient;

public interface IIngredientWithAmount {
    IIngredient ingredient();

    int amount();
}
