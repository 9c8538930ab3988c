/*
 * Works out, without changing any stacks, which tech-table recipe a list of stacks can make and
 * how many items each stack gives. find tries every recipe of the tech-table type through match.
 * It passes each result through the caller's predicate, records the refused ones if asked, and
 * keeps the candidate with the largest total. match reserves one base, reserves each sized
 * ingredient greedily, then confirms with the recipe's own matches and assemble. isBase tells
 * automation which items may enter the base slot.
 */
package brinotro.techtable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

import brinotro.capture.ContainmentSphereItem;
import brinotro.registry.ModRecipes;

/**
 * 从一组槽位里找出能做的科技桌配方。
 * 只算配方、不碰库存：返回的 take 由调用方按它扣。
 */
public final class AutoTechTableMatcher {
    private AutoTechTableMatcher() {}

    /** 一次成功的匹配结果 */
    public record Match(RecipeHolder<TechTableRecipe> recipe, ItemStack result,
                        int[] take, int total) {}

    /**
     * 在 {@code inputs} 里找出能做的配方，返回它要扣的数量。
     * 多个可做时选用料总数最多的那个（相同时取先遇到的）。
     *
     * @param allowed 结果放行门；被挡下的候选在 blocked 非空时收进 blocked，
     *                方便调用方报原因
     */
    @Nullable
    public static Match find(Level level, List<ItemStack> inputs,
                             Predicate<ItemStack> allowed,
                             @Nullable List<Match> blocked) {
        // The strict > keeps the earlier recipe on a tie; for example, totals 3, 5, 5 pick the
        // first 5.
        Match best = null;
        for (RecipeHolder<TechTableRecipe> holder : level.getRecipeManager()
                .getAllRecipesFor(ModRecipes.TECH_TABLE_TYPE.get())) {
            Match match = match(holder, inputs, level);
            if (match == null) continue;
            if (!allowed.test(match.result())) {
                if (blocked != null) blocked.add(match);
                continue;
            }
            if (best == null || match.total() > best.total()) best = match;
        }
        return best;
    }

    /** 单个配方的匹配方案；凑不齐返回 null */
    @Nullable
    public static Match match(RecipeHolder<TechTableRecipe> holder,
                              List<ItemStack> inputs, Level level) {
        TechTableRecipe recipe = holder.value();
        // left holds the counts not yet reserved, so a stack used for the base or one ingredient
        // cannot also cover another.
        int[] left = new int[inputs.size()];
        int[] take = new int[inputs.size()];
        for (int i = 0; i < inputs.size(); i++) left[i] = inputs.get(i).getCount();

        // 基座 1 个
        ItemStack base = ItemStack.EMPTY;
        if (recipe.base().isPresent()) {
            var ing = recipe.base().get();
            int hit = -1;
            // The base is taken from the first index with an item left that passes the ingredient
            // test, scanning from slot 0.
            for (int i = 0; i < inputs.size(); i++) {
                if (left[i] > 0 && ing.test(inputs.get(i))) {
                    hit = i;
                    break;
                }
            }
            if (hit < 0) return null;
            // The base always counts as a single item, whatever the stack size.
            base = inputs.get(hit).copyWithCount(1);
            left[hit]--;
            take[hit]++;
        }

        // 材料：从第 1 槽起依次贪心扣，第 0 槽最后，数量不够就从下一槽补；装满的收容球不算
        List<ItemStack> accepted = new ArrayList<>();
        int total = base.isEmpty() ? 0 : 1;
        for (SizedIngredient ingredient : recipe.ingredients()) {
            int need = ingredient.count();
            ItemStack source = ItemStack.EMPTY;
            // i = k % size gives the order 1, 2, …, 6, 0 for seven inputs, so the base slot is
            // drawn on last; a need larger than one stack continues into later matching slots.
            for (int k = 1; k <= inputs.size() && need > 0; k++) {
                int i = k % inputs.size();
                int taken = Math.min(left[i], need);
                // Full containment spheres are never used as ingredients.
                if (taken <= 0 || ContainmentSphereItem.isFull(inputs.get(i))
                        || !ingredient.ingredient().test(inputs.get(i))) continue;
                left[i] -= taken;
                take[i] += taken;
                need -= taken;
                // The first stack drawn from stands in for the whole ingredient.
                if (source.isEmpty()) source = inputs.get(i);
            }
            if (need > 0) return null;
            accepted.add(source.copyWithCount(ingredient.count()));
            total += ingredient.count();
        }

        // 最后交给配方自身的 matches 判定
        while (accepted.size() < TechTableRecipe.MAX_INGREDIENTS) accepted.add(ItemStack.EMPTY);
        TechTableInput probe = new TechTableInput(base, accepted);
        if (!recipe.matches(probe, level)) return null;
        ItemStack result = recipe.assemble(probe, level.registryAccess());
        // A recipe that assembles to nothing is treated as not matching.
        if (result.isEmpty()) return null;
        return new Match(holder, result, take, total);
    }

    /** 该物品能做某配方的基座吗（自动化插基座槽的门） */
    public static boolean isBase(Level level, ItemStack stack) {
        // An empty stack is never a base; otherwise the stack must pass at least one recipe's base
        // ingredient.
        if (stack.isEmpty()) return false;
        for (RecipeHolder<TechTableRecipe> holder : level.getRecipeManager()
                .getAllRecipesFor(ModRecipes.TECH_TABLE_TYPE.get())) {
            if (holder.value().base().map(ing -> ing.test(stack)).orElse(false)) return true;
        }
        return false;
    }
}
