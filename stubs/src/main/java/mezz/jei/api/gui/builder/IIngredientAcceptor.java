// Substituto simples da API do JEI (stand-in): só os membros que o mod usa.
package mezz.jei.api.gui.builder;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.material.Fluid;

public interface IIngredientAcceptor<T extends IIngredientAcceptor<T>> {
    T addItemStacks(List<ItemStack> stacks);

    T addItemStack(ItemStack stack);

    T addIngredients(Ingredient ingredient);

    T addFluidStack(Fluid fluid, long amount);
}
