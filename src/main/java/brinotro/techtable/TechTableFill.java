package brinotro.techtable;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/**
 * "Preencher" da Mesa Tecnológica: monta a receita escolhida nos slots de base/ingredientes
 * a partir dos materiais do inventário do jogador. Casa cada ingrediente ao item do estoque
 * atendendo ao count (agrupa os materiais iguais).
 *
 * Dois modos: uma Peça (base + a quantidade da receita de cada ingrediente) ou Peça Máxima, que
 * infla o count dos ingredientes para o máximo de craftagens que o estoque permite:
 * cada insumo = sua quantidade da receita x craftagens; o ingrediente do qual se tem menos
 * manda (craftagens = (sobra // quantidade por craftagem) + 1).
 * Antes de preencher, tudo que está na base e nos 6 slots volta pro inventário.
 */
public final class TechTableFill {

    public static final int BASE_SLOT = 0;
    public static final int FIRST_INGREDIENT_SLOT = 1;

    private TechTableFill() {
    }

    /**
     * missing lists the indexes of unmatched ingredients, and index n (the ingredient count)
     * stands for the base. The plan is ok only when missing is empty.
     */
    public record Plan(ItemStack base, List<ItemStack> ingredients, List<Integer> missing) {
        public boolean ok() {
            return missing.isEmpty();
        }
    }

    /** Inventário do jogador + tudo arranjado na mesa (base + 6 ingredientes), como estoque. */
    public static List<ItemStack> stock(Player player, AbstractContainerMenu menu) {
        List<ItemStack> out = new ArrayList<>();
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.items.size(); i++) {
            add(out, inv.items.get(i));
        }
        // <= covers slot 0 (base) plus slots 1..MAX_INGREDIENTS. This expects those to be the
        // first slots of the menu.
        for (int i = 0; i <= TechTableRecipe.MAX_INGREDIENTS; i++) {
            add(out, menu.slots.get(i).getItem());
        }
        return out;
    }

    /**
     * Stacks with the same item and components merge into one pooled copy, whose count may exceed
     * a stack size.
     */
    private static void add(List<ItemStack> pool, ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }
        for (ItemStack s : pool) {
            if (ItemStack.isSameItemSameComponents(s, stack)) {
                s.grow(stack.getCount());
                return;
            }
        }
        pool.add(stack.copy());
    }

    public static Plan plan(TechTableRecipe recipe, List<ItemStack> stock, boolean max) {
        // Pools again into fresh copies, so the shrinking below leaves the given stock list's
        // stacks unchanged.
        List<ItemStack> pool = new ArrayList<>();
        for (ItemStack s : stock) {
            add(pool, s);
        }
        List<Integer> missing = new ArrayList<>();
        int n = recipe.ingredients().size();
        ItemStack base = ItemStack.EMPTY;
        if (recipe.base().isPresent()) {
            Ingredient wanted = recipe.base().get();
            for (ItemStack s : pool) {
                if (s.getCount() > 0 && wanted.test(s)) {
                    base = s.copyWithCount(1);
                    s.shrink(1);
                    break;
                }
            }
            if (base.isEmpty()) {
                missing.add(n);
            }
        }

        ItemStack[] chosen = new ItemStack[n];
        for (int i = 0; i < n; i++) {
            SizedIngredient needed = recipe.ingredients().get(i);
            ItemStack best = null;
            for (ItemStack s : pool) {
                // Picks the largest pooled stack that alone covers the count. Stacks that differ
                // in components are never combined.
                if (s.getCount() >= needed.count() && needed.ingredient().test(s)
                        && (best == null || s.getCount() > best.getCount())) {
                    best = s;
                }
            }
            if (best == null) {
                missing.add(i);
            } else {
                chosen[i] = best.copyWithCount(needed.count());
                best.shrink(needed.count());
            }
        }
        // When anything is missing, the plan carries no base and no ingredients.
        if (!missing.isEmpty()) {
            return new Plan(ItemStack.EMPTY, List.of(), List.copyOf(missing));
        }

        // Peça Máxima: quantas craftagens cabem no estoque real. Só para receita sem base.
        // Para cada insumo, divide o que sobra depois da primeira craftagem pela soma de todos
        // os insumos com o mesmo item (o mesmo item pode servir 2+ slots); o ingrediente mais
        // apertado manda. Limitado ao tamanho da pilha de cada ingrediente.
        int times = 1;
        // Only recipes without a base scale. With a base, times stays 1.
        if (max && base.isEmpty() && n > 0) {
            times = Integer.MAX_VALUE;
            for (int i = 0; i < n; i++) {
                int per = recipe.ingredients().get(i).count();
                int left = 0;
                int perCraftOfType = 0;
                for (ItemStack s : pool) {
                    if (ItemStack.isSameItemSameComponents(s, chosen[i])) {
                        left = s.getCount();
                    }
                }
                for (int j = 0; j < n; j++) {
                    if (ItemStack.isSameItemSameComponents(chosen[j], chosen[i])) {
                        perCraftOfType += recipe.ingredients().get(j).count();
                    }
                }
                // Example: this slot needs 2, another slot uses the same item needing 1, and 10
                // are left after the first craft. That gives 1 + 10 / 3 = 4 crafts.
                times = Math.min(times, 1 + left / perCraftOfType);
                // Keeps each slot within one stack. For example, 3 per craft with a max stack of
                // 64 allows at most 21 crafts.
                times = Math.min(times, chosen[i].getMaxStackSize() / per);
            }
            times = Math.max(1, times);
        }

        List<ItemStack> ingredients = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            ingredients.add(chosen[i].copyWithCount(recipe.ingredients().get(i).count() * times));
        }
        return new Plan(base, ingredients, List.of());
    }

    /** Tira tudo da mesa de volta pro inventário e arranja a receita a partir dos materiais (sem craftar). */
    public static boolean fill(Player player, AbstractContainerMenu menu, TechTableRecipe recipe, boolean max) {
        if (recipe.ingredients().size() > TechTableRecipe.MAX_INGREDIENTS) {
            return false;
        }
        Plan plan = plan(recipe, stock(player, menu), max);
        if (!plan.ok()) {
            return false;
        }
        Inventory inv = player.getInventory();
        // Devolve tudo da mesa (base + 6 ingredientes) pro inventário antes de preencher.
        for (int i = 0; i <= TechTableRecipe.MAX_INGREDIENTS; i++) {
            Slot slot = menu.slots.get(i);
            // Copied before the slot is emptied, so the stack handed back is independent of the
            // slot.
            ItemStack back = slot.getItem().copy();
            slot.set(ItemStack.EMPTY);
            if (!back.isEmpty()) {
                inv.placeItemBackInInventory(back);
            }
        }
        // Consome do inventário exatamente o necessário (agrupando materiais iguais).
        List<ItemStack> wanted = new ArrayList<>(plan.ingredients());
        if (!plan.base().isEmpty()) {
            wanted.add(plan.base());
        }
        for (ItemStack w : wanted) {
            int left = w.getCount();
            // Takes from the main inventory list only, first slots first, until the count is met.
            for (int i = 0; i < inv.items.size() && left > 0; i++) {
                ItemStack s = inv.items.get(i);
                if (ItemStack.isSameItemSameComponents(s, w)) {
                    int take = Math.min(left, s.getCount());
                    s.shrink(take);
                    left -= take;
                }
            }
            // w is the same object as the plan's stack, so shrinking it by the shortfall makes the
            // slots receive only what was actually taken.
            w.shrink(left);
        }
        if (!plan.base().isEmpty()) {
            menu.slots.get(BASE_SLOT).set(plan.base());
        }
        for (int i = 0; i < plan.ingredients().size(); i++) {
            menu.slots.get(FIRST_INGREDIENT_SLOT + i).set(plan.ingredients().get(i));
        }
        // Pushes the slot changes to the client right away.
        menu.broadcastChanges();
        return true;
    }
}
