// Substituto simples da API do JEI (stand-in): só os membros que o mod usa.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT, OUTPUT, CATALYST
}
