// Substituto simples da API do JEI (stand-in): só os membros que o mod usa.
package mezz.jei.api.recipe;

import java.util.List;

public interface IFocusGroup {
    List<IFocus<?>> getAllFocuses();

    default boolean isEmpty() {
        return getAllFocuses().isEmpty();
    }
}
