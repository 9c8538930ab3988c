package brinotro.techtable;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

/**
 * Entrada de uma receita de Mesa Tecnológica: o item base e os itens de ingrediente.
 * O índice 0 é a base; os seguintes são os ingredientes, na ordem da lista.
 */
public record TechTableInput(ItemStack base, List<ItemStack> ingredients) implements RecipeInput {

    @Override
    public ItemStack getItem(int index) {
        // Index 0 is always the base, even when empty. Index k maps to ingredient k - 1, and
        // out-of-range indexes throw from List.get.
        return index == 0 ? base : ingredients.get(index - 1);
    }

    @Override
    public int size() {
        return 1 + ingredients.size();
    }
}
