package brinotro.pool;

import java.util.List;
import java.util.Optional;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;

import brinotro.processing.ItemAmount;

/**
 * Pool de geração <b>resolvido</b>: cada entrada já traz a lista de itens reais
 * que pode sortear.
 *
 * <p>A roleta é IMUTÁVEL: roda em cima de {@link #entries} copiadas na construção.</p>
 */
public class GenerationPool {

    public record ResolvedEntry(String source, List<Item> items, int weight, int min, int max) {}

    private final List<ResolvedEntry> entries;
    private final int totalWeight;

    /**
     * Incoming entries are copied, so later changes to the caller's list do not affect rolls. The
     * total is computed once here.
     */
    public GenerationPool(List<ResolvedEntry> entries) {
        this.entries = List.copyOf(entries);
        this.totalWeight = entries.stream().mapToInt(ResolvedEntry::weight).sum();
    }

    public boolean isEmpty() { return entries.isEmpty() || totalWeight <= 0; }
    public List<ResolvedEntry> getEntries() { return entries; }
    public int getTotalWeight() { return totalWeight; }

    /** Sorteia uma saída aleatória ponderada. {@link Optional#empty()} se o pool está vazio. */
    public Optional<ItemAmount> roll(RandomSource random) {
        if (isEmpty()) return Optional.empty();
        // The pick falls in 0..totalWeight-1. With weights 3 and 1, picks 0 to 2 select the first
        // entry and pick 3 selects the second.
        int pick = random.nextInt(totalWeight);
        for (ResolvedEntry e : entries) {
            pick -= e.weight();
            if (pick < 0) {
                // An entry with an empty items list makes nextInt(0) throw here.
                Item item = e.items().get(random.nextInt(e.items().size()));
                // The amount is inclusive of both min and max. When max is not above min, it is
                // exactly min.
                int amount = e.min() + (e.max() > e.min() ? random.nextInt(e.max() - e.min() + 1) : 0);
                return Optional.of(new ItemAmount(item, amount));
            }
        }
        return Optional.empty();
    }
}
