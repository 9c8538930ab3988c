package brinotro.alchemy;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;

/**
 * Planejador de poções: encontra, para uma receita suportada, a cadeia de ingredientes
 * que o Alquimista de Plasma deve aplicar sobre a Garrafa d'Água.
 *
 * <p>A partir da água, explora todas as combinações com os itens do registro que são
 * ingredientes de preparo, montando um grafo de poções alcançáveis. Cada nó guarda o
 * caminho de ingredientes; assim a árvore de receitas nasce sozinha e funciona com
 * itens diferentes.
 */
public final class PotionPlanner {
    public static final int FORM_NORMAL = 0;
    public static final int FORM_SPLASH = 1;
    public static final int FORM_LINGERING = 2;

    public static final int POTENCY_NORMAL = 0;
    public static final int POTENCY_LONG = 1;   // redstone
    public static final int POTENCY_STRONG = 2; // pó de glowstone

    /**
     * The limit is only checked between nodes, so the map can exceed it by up to one node's worth
     * of new results.
     */
    private static final int MAX_NODES = 4000;

    /** Um passo do caminho: aplicar {@code ingredient} produzindo {@code result}. */
    public record Step(Item ingredient, ItemStack result) {}

    /** Um nó do grafo: o estado da garrafa e o caminho de ingredientes até ele. */
    public record Node(ItemStack stack, List<Step> steps) {}

    /**
     * Identity is the item plus the potion holder only. Count and other components are ignored, so
     * stacks differing only in those map to the same node.
     */
    private record Key(Item item, Optional<Holder<Potion>> potion) {
        static Key of(ItemStack stack) {
            PotionContents contents = stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
            return new Key(stack.getItem(), contents.potion());
        }
    }

    /**
     * The cache is keyed on the PotionBrewing instance identity. Passing a different instance
     * rebuilds the graph, and the same instance never re-explores.
     */
    private static PotionBrewing cachedFor;
    private static Map<Key, Node> cached = Map.of();

    private PotionPlanner() {
    }

    /** Garrafa d'água limpa, o estado inicial da exploração. */
    public static ItemStack waterBottle() {
        return PotionContents.createItemStack(Items.POTION, Potions.WATER);
    }

    /* --------------------------------------------------------------- grafo --- */

    /** Grafo de poções explorado (memoizado pela instância de {@link PotionBrewing}). */
    private static synchronized Map<Key, Node> graph(PotionBrewing brewing) {
        if (brewing != cachedFor) {
            cached = explore(brewing);
            cachedFor = brewing;
        }
        return cached;
    }

    /** BFS a partir da água, colecionando todo estado de poção alcançável (até o limite). */
    private static Map<Key, Node> explore(PotionBrewing brewing) {
        List<ItemStack> ingredients = new ArrayList<>();
        // Every registry item is tested as a single stack, once per exploration.
        for (Item item : BuiltInRegistries.ITEM) {
            ItemStack ingredient = new ItemStack(item);
            if (!ingredient.isEmpty() && brewing.isIngredient(ingredient)) {
                ingredients.add(ingredient);
            }
        }

        Map<Key, Node> nodes = new HashMap<>();
        Deque<Node> queue = new ArrayDeque<>();
        Node start = new Node(waterBottle(), List.of());
        nodes.put(Key.of(start.stack()), start);
        queue.add(start);

        while (!queue.isEmpty() && nodes.size() < MAX_NODES) {
            // Polling from the head makes this a breadth-first search. Each stored path uses the
            // fewest ingredients, and ties are won by the earlier ingredient in registry order.
            Node node = queue.poll();
            for (ItemStack ingredient : ingredients) {
                if (!brewing.hasMix(node.stack(), ingredient)) {
                    continue;
                }
                // Both stacks are copies, so the node's stored stack and the shared ingredient
                // list are left unchanged by mix.
                ItemStack result = brewing.mix(ingredient.copy(), node.stack().copy());
                if (result.isEmpty() || ItemStack.isSameItemSameComponents(result, node.stack())) {
                    continue;
                }
                Key key = Key.of(result);
                // The first path found is kept. Later, longer routes to the same state are
                // ignored.
                if (nodes.containsKey(key)) {
                    continue;
                }
                List<Step> steps = new ArrayList<>(node.steps());
                steps.add(new Step(ingredient.getItem(), result.copyWithCount(1)));
                // Results are stored with count 1 and immutable step lists, so nodes can be shared
                // between callers.
                Node next = new Node(result.copyWithCount(1), List.copyOf(steps));
                nodes.put(key, next);
                queue.add(next);
            }
        }
        return nodes;
    }

    /* ----------------------------------------------------------- consultas --- */

    /** Nó de um estado específico, ou {@code null} se for inalcançável/inválido. */
    @Nullable
    private static Node find(PotionBrewing brewing, ItemStack stack) {
        return graph(brewing).get(Key.of(stack));
    }

    /** Aplica {@code ingredient} ao nó e devolve o resultado, ou {@code null} se inválido. */
    @Nullable
    private static Node apply(PotionBrewing brewing, @Nullable Node node, Item ingredient) {
        if (node == null) {
            return null;
        }
        ItemStack reagent = new ItemStack(ingredient);
        if (!brewing.hasMix(node.stack(), reagent)) {
            return null;
        }
        // The result is looked up in the graph so the returned node carries its full path. A valid
        // mix whose result lies beyond MAX_NODES still yields null.
        ItemStack result = brewing.mix(reagent, node.stack().copy());
        if (result.isEmpty() || ItemStack.isSameItemSameComponents(result, node.stack())) {
            return null;
        }
        return find(brewing, result);
    }

    /** Poções base (conteúdo {@code potion:}), excluindo variantes de redstone/glowstone. */
    public static List<Holder<Potion>> basePotions(PotionBrewing brewing) {
        Map<Key, Node> graph = graph(brewing);

        // Receitas de modificação (redstone/glowstone) — suas saídas ficam de fora das bases.
        List<Holder<Potion>> variants = new ArrayList<>();
        for (Node node : graph.values()) {
            if (!node.stack().is(Items.POTION)) {
                continue;
            }
            // A potion counts as a variant if redstone or glowstone turns any potion node into it,
            // so long and strong forms drop out of the base list.
            for (Item modifier : new Item[] {Items.REDSTONE, Items.GLOWSTONE_DUST}) {
                Node modified = apply(brewing, node, modifier);
                if (modified != null && modified.stack().is(Items.POTION)) {
                    potion(modified.stack()).ifPresent(variants::add);
                }
            }
        }

        List<Holder<Potion>> bases = new ArrayList<>();
        for (Node node : graph.values()) {
            if (!node.stack().is(Items.POTION)) {
                continue;
            }
            Optional<Holder<Potion>> holder = potion(node.stack());
            if (holder.isEmpty() || variants.contains(holder.get())
                    || holder.get().value().getEffects().isEmpty()) {
                continue; // pula a água (sem efeitos) e variantes de redstone/glowstone
            }
            bases.add(holder.get());
        }
        // Sorted by id string. Holders without a key sort first with "".
        bases.sort(Comparator.comparing(
                (Holder<Potion> h) -> h.unwrapKey().map(k -> k.location().toString()).orElse("")));
        return bases;
    }

    /**
     * Nó final da receita, ou {@code null} se a combinação não existe.
     * @param form forma final ({@link #FORM_NORMAL}/{@link #FORM_SPLASH}/{@link #FORM_LINGERING})
     * @param potency {@link #POTENCY_NORMAL}/{@link #POTENCY_LONG}/{@link #POTENCY_STRONG}
     */
    @Nullable
    public static Node resolve(PotionBrewing brewing, Holder<Potion> base, int form, int potency) {
        // An unreachable base gives null here, and apply passes null through every later step.
        Node node = find(brewing, PotionContents.createItemStack(Items.POTION, base));
        if (potency == POTENCY_LONG) {
            node = apply(brewing, node, Items.REDSTONE);
        } else if (potency == POTENCY_STRONG) {
            node = apply(brewing, node, Items.GLOWSTONE_DUST);
        }
        // Lingering also takes this branch, so it is brewed as gunpowder, then dragon's breath. A
        // form above FORM_LINGERING ends as splash, and an unknown potency is treated as normal.
        if (form >= FORM_SPLASH) {
            node = apply(brewing, node, Items.GUNPOWDER);
        }
        if (form == FORM_LINGERING) {
            node = apply(brewing, node, Items.DRAGON_BREATH);
        }
        return node;
    }

    /** Se a combinação (base + potência + forma) produz uma poção válida. */
    public static boolean exists(PotionBrewing brewing, Holder<Potion> base, int form, int potency) {
        return resolve(brewing, base, form, potency) != null;
    }

    /* ------------------------------------------------------------ utilidade --- */

    /** Conteúdo de poção ({@code potion:}) de um stack, se houver. */
    public static Optional<Holder<Potion>> potion(ItemStack stack) {
        return stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).potion();
    }

    /** Id (ex.: {@code minecraft:healing}) de uma poção, ou {@code null}. */
    @Nullable
    public static ResourceLocation id(Holder<Potion> potion) {
        return potion.unwrapKey().map(key -> key.location()).orElse(null);
    }

    /** Ingredientes necessários: ⌈bottles / perIngredient⌉. */
    public static int ingredientsFor(int bottles, int perIngredient) {
        // Ceiling division with the divisor raised to at least 1. For example, 10 bottles at 3 per
        // ingredient gives (10 + 2) / 3 = 4, 0 per ingredient counts as 1, and 0 bottles gives 0.
        return (bottles + Math.max(1, perIngredient) - 1) / Math.max(1, perIngredient);
    }
}
