package brinotro.processing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;

import brinotro.config.PoeConfig;
import brinotro.item.CardMath;
import brinotro.item.CardType;
import brinotro.machine.AbstractGeneratorBlockEntity;
import brinotro.machine.MachineType;
import brinotro.pool.GenerationPool;

/**
 * Executa um ciclo da máquina: sorteia o resultado do pool e aplica, em
 * ordem, Toque Suave/Fortuna → Looting → Stack → Smelter.
 */
public final class OperationProcessor {

    /** Tag dos itens multiplicados pela Fortuna. */
    public static final TagKey<Item> FORTUNE_AFFECTED = ItemTags.create(
            ResourceLocation.fromNamespaceAndPath("brinotro", "fortune_affected"));

    private OperationProcessor() {
    }

    /** Cache item → resultado de fundição (compartilhado entre todas as máquinas). */
    private static final Map<Item, ItemStack> SMELT_CACHE = new HashMap<>();

    /** Limpa o cache de resultados de fundição. */
    public static synchronized void clearCaches() {
        SMELT_CACHE.clear();
    }

    /**
     * Processa um ciclo de {@code machine} e devolve os itens gerados,
     * divididos em pilhas do tamanho máximo do item.
     */
    public static List<ItemStack> process(AbstractGeneratorBlockEntity machine,
                                           GenerationPool pool, ServerLevel level) {
        RandomSource random = level.getRandom();
        Optional<ItemAmount> rolled = pool.roll(random);
        // An empty roll or a count of zero or less gives no stacks, so the later steps never scale
        // a non-positive amount.
        if (rolled.isEmpty() || rolled.get().count() <= 0) {
            return List.of();
        }

        ItemAmount amount = rolled.get();
        MachineType type = machine.getMachineType();

        // Toque Suave: troca o item gerado pelo bloco de minério correspondente.
        if (type == MachineType.MINERAL) {
            // Silk Touch and Fortune exclude each other: with a Silk Touch card the Fortune
            // multiplier is never applied.
            if (machine.getCardLevel(CardType.SILK_TOUCH) > 0) {
                amount = amount.withItem(SilkTouchMapper.map(amount.item()));
            } else {
                // Fortuna só multiplica itens da tag fortune_affected.
                int fortune = machine.getCardLevel(CardType.FORTUNE);
                // The throwaway stack exists only to test the item against the fortune_affected
                // tag.
                if (fortune > 0
                        && new ItemStack(amount.item()).is(FORTUNE_AFFECTED)) {
                    int f = CardMath.scaled(PoeConfig.fortuneLevel(fortune),
                            machine.getCardCount(CardType.FORTUNE));
                    amount = amount.withCount(applyFortune(amount.count(), f, random));
                }
            }
        }

        int looting = machine.getCardLevel(CardType.LOOTING);
        if (looting > 0 && CardType.LOOTING.worksIn(type)) {
            int l = CardMath.scaled(PoeConfig.lootingLevel(looting),
                    machine.getCardCount(CardType.LOOTING));
            // Looting adds 0 to l extra items uniformly. For example, l = 2 adds 0, 1 or 2. The
            // bound l + 1 must be positive.
            amount = amount.withCount(amount.count() + random.nextInt(l + 1));
        }

        int stack = machine.getCardLevel(CardType.STACK);
        if (stack > 0) {
            // Stack runs after Looting, so the looting bonus is multiplied too. The product
            // saturates at Integer.MAX_VALUE instead of wrapping.
            amount = amount.withCount(safeMultiply(amount.count(),
                    CardMath.scaled(PoeConfig.stackMultiplier(stack),
                            machine.getCardCount(CardType.STACK))));
        }

        // Smelter runs last, on the multiplied count and on the item Silk Touch may have swapped
        // in. It multiplies by the recipe's result count, so a result of 2 doubles the amount.
        // Items without a smelting recipe pass through unchanged.
        if (machine.getCardLevel(CardType.SMELTER) > 0) {
            ItemStack smelted = smeltResult(amount.item(), level);
            if (!smelted.isEmpty()) {
                amount = new ItemAmount(smelted.getItem(),
                        safeMultiply(amount.count(), smelted.getCount()));
            }
        }

        return toStacks(amount);
    }

    /**
     * The bonus lies in -1..f, and -1 is clamped to 0, so the multiplier is 1..f+1 and 1 is twice
     * as likely. For example, with f = 3, nextInt(5) - 1 gives -1..3, so the factors are 1, 1, 2,
     * 3, 4.
     */
    private static int applyFortune(int base, int f, RandomSource random) {
        // bônus: nextInt(f+2)-1, mínimo 0; multiplica a base por (bônus + 1)
        int bonus = random.nextInt(f + 2) - 1;
        return safeMultiply(base, Math.max(0, bonus) + 1);
    }

    /** Multiplica com saturação em Integer.MAX_VALUE. */
    private static int safeMultiply(int base, int factor) {
        // The multiply is widened to long first so the product cannot overflow. Only the upper
        // bound is clamped.
        long result = (long) base * factor;
        return (int) Math.min(Integer.MAX_VALUE, result);
    }

    /**
     * Synchronized because the cache is one static HashMap for every machine. Results persist
     * until clearCaches(), so changed recipes need that call. The cached stack is a copy of the
     * recipe result, and the result count is all that is read from it.
     */
    public static synchronized ItemStack smeltResult(Item input, ServerLevel level) {
        // Cache compartilhado entre todas as máquinas; item sem receita
        // também é cacheado (EMPTY) e não refaz a busca.
        return SMELT_CACHE.computeIfAbsent(input, item ->
                level.getRecipeManager()
                        .getRecipeFor(RecipeType.SMELTING,
                                new SingleRecipeInput(new ItemStack(item)),
                                level)
                        .map(holder -> holder.value().getResultItem(level.registryAccess()).copy())
                        .orElse(ItemStack.EMPTY));
    }

    /** Divide a quantidade em pilhas do tamanho máximo do item. */
    public static List<ItemStack> toStacks(ItemAmount ia) {
        List<ItemStack> out = new ArrayList<>();
        // Clamped to at least 1 so the loop always makes progress.
        int stackMax = Math.max(1, new ItemStack(ia.item()).getMaxStackSize());
        int remaining = ia.count();
        // For example, 130 items with a stack size of 64 give 64, 64, 2. A count of zero or less
        // gives an empty list.
        while (remaining > 0) {
            int chunk = Math.min(stackMax, remaining);
            out.add(new ItemStack(ia.item(), chunk));
            remaining -= chunk;
        }
        return out;
    }
}
