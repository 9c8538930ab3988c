// Substituto simples da API do JEI (stand-in): só os membros que o mod usa.
package mezz.jei.api.runtime;

import mezz.jei.api.recipe.IFocus;

public interface IRecipesGui {
    <V> void show(IFocus<V> focus);
}
