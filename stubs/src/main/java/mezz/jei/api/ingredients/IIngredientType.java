// Substituto simples da API do JEI (stand-in): só os membros que o mod usa.
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
}
