/*
 * Holds the built-in default pool definitions, keyed by pool name, plus a versioned list of
 * entries added after the first release. A static initializer fills ALL with five pools in a fixed
 * order (mineral, pastoril, sombrio, nutritivo_terra, nutritivo_oceano). Each pool is a list of
 * five tiers, from basic to endgame, and every tier is built by tier(), so each one inherits the
 * previous tiers. An entry names either an item id or a tag starting with "#", a relative weight,
 * an inclusive min/max amount range and, optionally, a mod it depends on. Weights only mean
 * something relative to each other: mineral tier 1's own weights sum to 105, so cobblestone's 20
 * is about 19% of that tier alone, before inherited tiers are added. ALL is declared before the
 * static block, so it is already non-null when the block runs. VERSION and ADDED are kept
 * together: ADDED lists entries introduced after version 1, each tagged with the version that
 * introduced it.
 */
package brinotro.pool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Pools padrão embutidos no JAR. Cada entrada é a definição de UM TIER; todos os
 * tiers são criados com herança dos anteriores ligada.
 */
public final class DefaultPools {

    // ───── módulo de melhorias (versionado) ─────
    /** Bump quando adicionar itens novos a um pool de fábrica. */
    public static final int VERSION = 2;

    /** Itens adicionados em cada versão depois da primeira, com a versão
     *  mínima, o pool e o tier onde passam a existir. */
    public record Added(int version, String pool, int tier, PoolEntry entry) {}

    /**
     * Each Added names a pool by its key in ALL and a tier number that follows the labels in the
     * static block, where tier 3 is the third PoolDefinition in the list (index 2). The single v2
     * record uses the same item, weight 4 and amount range 1..1 as the breeze_rod entry already
     * listed in ALL's sombrio tier 3. Any later record should carry a version no higher than
     * VERSION, which is currently 2. List.of makes this list unmodifiable, so it cannot be changed
     * at runtime.
     */
    public static final List<Added> ADDED = List.of(
            // v2
            new Added(2, "sombrio", 3, e("minecraft:breeze_rod", 4, 1, 1)));

    /** Definições por pool: ordem estrita de tiers, do mais baixo pro mais alto. */
    public static final Map<String, List<PoolDefinition>> ALL = new LinkedHashMap<>();

    // ───── helpers de construção ─────
    private static PoolEntry e(String id, int weight, int min, int max) { return new PoolEntry(id, weight, min, max, null); }
    /**
     * Works like e(), except that it stores a non-null requiredMod where e() passes null. In this
     * file it is used only for the three allthemodium raw materials in mineral tier 5, each with
     * amount 1..1. For example, mod("allthemodium:raw_vibranium", 1, 1, 1, "allthemodium") yields
     * PoolEntry(id, weight 1, min 1, max 1, requiredMod "allthemodium"). PoolEntry's isTag()
     * depends only on the leading "#" of the id and ignores requiredMod.
     */
    private static PoolEntry mod(String id, int weight, int min, int max, String mod) { return new PoolEntry(id, weight, min, max, mod); }
    /**
     * Every tier built here has inheritPrevious set to true, so no definition in ALL can switch
     * inheritance off. Calling it with no arguments is allowed and gives an empty entry list, as
     * pastoril tier 5 does; with inheritance on, that tier's contents come entirely from tiers 1
     * to 4. The varargs array is never kept: its elements are copied into a new list.
     */
    private static PoolDefinition tier(PoolEntry... entries) {
        // Arrays.asList returns a fixed-size view backed by the varargs array. Wrapping it in a
        // new ArrayList gives each PoolDefinition its own resizable list, which can be added to or
        // removed from, unlike that view or a List.of result. The pool-level List.of around the
        // tiers is still unmodifiable, so the tier count per pool stays fixed even though each
        // tier's entries list can change.
        return new PoolDefinition(true, new ArrayList<>(Arrays.asList(entries)));
    }

    static {
        // ═══════════════════════════════════════════
        // 1. MINERAL — recursos brutos
        // ═══════════════════════════════════════════
        ALL.put("mineral", List.of(
                tier( // tier 1 — pedras e terra basicas (comuns)
                        e("minecraft:cobblestone", 20, 4, 8),
                        e("minecraft:stone", 10, 2, 6),
                        e("minecraft:gravel", 10, 2, 6),
                        e("minecraft:sand", 10, 2, 6),
                        e("minecraft:andesite", 5, 2, 4),
                        e("minecraft:diorite", 5, 2, 4),
                        e("minecraft:granite", 5, 2, 4),
                        e("minecraft:coal", 12, 1, 3),
                        e("minecraft:raw_iron", 10, 1, 2),
                        e("minecraft:raw_copper", 10, 1, 3),
                        e("minecraft:flint", 4, 1, 2),
                        e("minecraft:clay_ball", 4, 1, 4)
                ),
                tier( // tier 2 — pedras variadas + metais menores
                        e("minecraft:cobbled_deepslate", 8, 2, 6),
                        e("minecraft:raw_gold", 8, 1, 2),
                        e("minecraft:redstone", 8, 2, 5),
                        e("minecraft:lapis_lazuli", 6, 2, 5),
                        e("minecraft:quartz", 6, 1, 3),
                        e("#c:raw_materials/tin", 5, 1, 2),
                        e("#c:raw_materials/lead", 5, 1, 2),
                        e("#c:raw_materials/silver", 4, 1, 2),
                        e("#c:raw_materials/zinc", 4, 1, 2),
                        e("brinotro:raw_voltium", 6, 1, 2)
                ),
                tier( // tier 3 — gemas + metais "nobres"
                        e("minecraft:diamond", 4, 1, 1),
                        e("minecraft:emerald", 4, 1, 1),
                        e("minecraft:amethyst_shard", 6, 1, 3),
                        e("minecraft:obsidian", 5, 1, 2),
                        e("#c:raw_materials/osmium", 5, 1, 2),
                        e("#c:raw_materials/nickel", 5, 1, 2),
                        e("#c:raw_materials/uranium", 4, 1, 2),
                        e("brinotro:raw_resonite", 4, 1, 2)
                ),
                tier( // tier 4 — avançados / raros
                        e("minecraft:netherite_scrap", 2, 1, 1),
                        e("#c:gems/certus_quartz", 4, 1, 2),
                        e("#c:gems/fluorite", 4, 1, 2),
                        e("#c:gems/ruby", 3, 1, 1),
                        e("#c:gems/sapphire", 3, 1, 1),
                        e("#c:gems/peridot", 3, 1, 1),
                        e("#c:raw_materials/platinum", 3, 1, 1),
                        e("#c:raw_materials/iridium", 2, 1, 1),
                        e("brinotro:raw_pyrium", 3, 1, 1)
                ),
                tier( // tier 5 — endgame
                        e("#c:raw_materials", 10, 1, 2),
                        e("#c:gems", 6, 1, 1),
                        e("brinotro:raw_nyxium", 2, 1, 1),
                        mod("allthemodium:raw_allthemodium", 2, 1, 1, "allthemodium"),
                        mod("allthemodium:raw_vibranium", 1, 1, 1, "allthemodium"),
                        mod("allthemodium:raw_unobtainium", 1, 1, 1, "allthemodium")
                )
        ));

        // ═══════════════════════════════════════════
        // 2. PASTORIL — lã, criação, tecidos
        // ═══════════════════════════════════════════
        ALL.put("pastoril", List.of(
                tier( // tier 1 — iniciante (lã, couro bruto)
                        e("minecraft:white_wool", 10, 1, 3),
                        e("minecraft:leather", 10, 1, 2),
                        e("minecraft:feather", 10, 1, 3)
                ),
                tier( // tier 2 — pecuária básica
                        e("minecraft:egg", 8, 1, 3),
                        e("minecraft:beef", 8, 1, 3),
                        e("minecraft:porkchop", 8, 1, 3),
                        e("minecraft:chicken", 8, 1, 2),
                        e("minecraft:mutton", 8, 1, 2),
                        e("minecraft:rabbit", 5, 1, 2),
                        e("minecraft:rabbit_hide", 5, 1, 2)
                ),
                tier( // tier 3 — melhor pecuária
                        e("minecraft:honeycomb", 6, 1, 3),
                        e("minecraft:ink_sac", 6, 1, 3),
                        e("minecraft:glow_ink_sac", 4, 1, 2),
                        e("minecraft:turtle_scute", 3, 1, 1)
                ),
                tier( // tier 4 — versões coloridas de lã + pé de coelho
                        e("minecraft:rabbit_foot", 3, 1, 1),
                        e("minecraft:orange_wool", 3, 1, 2),
                        e("minecraft:magenta_wool", 3, 1, 2),
                        e("minecraft:light_blue_wool", 3, 1, 2),
                        e("minecraft:yellow_wool", 3, 1, 2),
                        e("minecraft:lime_wool", 3, 1, 2),
                        e("minecraft:pink_wool", 3, 1, 2),
                        e("minecraft:cyan_wool", 3, 1, 2),
                        e("minecraft:purple_wool", 3, 1, 2),
                        e("minecraft:blue_wool", 3, 1, 2),
                        e("minecraft:green_wool", 3, 1, 2),
                        e("minecraft:red_wool", 3, 1, 2),
                        e("minecraft:black_wool", 3, 1, 2)
                ),
                tier() // tier 5 — sem items exclusivos (endgame herda)
        ));

        // ═══════════════════════════════════════════
        // 3. SOMBRIO — drops de mobs e recursos do Nether/End
        // ═══════════════════════════════════════════
        ALL.put("sombrio", List.of(
                tier( // tier 1 — drops básicos (esqueleto/zumbi)
                        e("minecraft:bone", 10, 1, 3),
                        e("minecraft:rotten_flesh", 10, 1, 3),
                        e("minecraft:string", 10, 1, 3)
                ),
                tier( // tier 2 — combate
                        e("minecraft:gunpowder", 8, 1, 2),
                        e("minecraft:spider_eye", 7, 1, 2),
                        e("minecraft:slime_ball", 6, 1, 2),
                        e("minecraft:arrow", 5, 1, 4)
                ),
                tier( // tier 3 — Nether
                        e("minecraft:ender_pearl", 5, 1, 1),
                        e("minecraft:blaze_rod", 5, 1, 1),
                        e("minecraft:breeze_rod", 4, 1, 1),
                        e("minecraft:ghast_tear", 3, 1, 1),
                        e("minecraft:magma_cream", 4, 1, 2)
                ),
                tier( // tier 4 — End/Wither (raros, com shulker shell)
                        e("minecraft:wither_skeleton_skull", 1, 1, 1),
                        e("minecraft:shulker_shell", 2, 1, 1),
                        e("minecraft:phantom_membrane", 3, 1, 2)
                ),
                tier( // tier 5 — endgame
                        e("minecraft:nether_star", 1, 1, 1)
                )
        ));

        // ═══════════════════════════════════════════
        // 4. NUTRITIVO TERRA — plantações e drops terrestres
        // ═══════════════════════════════════════════
        ALL.put("nutritivo_terra", List.of(
                tier( // tier 1 — plantas iniciais
                        e("minecraft:wheat", 10, 1, 4),
                        e("minecraft:carrot", 10, 1, 4),
                        e("minecraft:potato", 10, 1, 4)
                ),
                tier( // tier 2 — plantas médias
                        e("minecraft:beetroot", 8, 1, 3),
                        e("minecraft:apple", 8, 1, 2),
                        e("minecraft:melon_slice", 8, 2, 6),
                        e("minecraft:pumpkin", 5, 1, 1)
                ),
                tier( // tier 3 — frutas raras + cogumelos
                        e("minecraft:cocoa_beans", 6, 1, 3),
                        e("minecraft:sweet_berries", 6, 1, 4),
                        e("minecraft:glow_berries", 4, 1, 3),
                        e("minecraft:brown_mushroom", 5, 1, 2),
                        e("minecraft:red_mushroom", 5, 1, 2)
                ),
                tier( // tier 4 — iguarias
                        e("minecraft:golden_apple", 1, 1, 1)
                ),
                tier( // tier 5 — endgame: agrega todos via tag
                        e("#c:crops", 8, 1, 3),
                        e("#c:foods", 6, 1, 2)
                )
        ));

        // ═══════════════════════════════════════════
        // 5. NUTRITIVO OCEANO — drops aquáticos
        // ═══════════════════════════════════════════
        ALL.put("nutritivo_oceano", List.of(
                tier( // tier 1 — peixes comuns e algas
                        e("minecraft:cod", 10, 1, 3),
                        e("minecraft:kelp", 10, 2, 6)
                ),
                tier( // tier 2 — peixes melhores + plantas marinhas
                        e("minecraft:salmon", 8, 1, 3),
                        e("minecraft:seagrass", 8, 2, 5),
                        e("minecraft:sea_pickle", 4, 1, 2)
                ),
                tier( // tier 3 — peixes raros
                        e("minecraft:pufferfish", 5, 1, 1),
                        e("minecraft:tropical_fish", 5, 1, 2)
                ),
                tier( // tier 4 — espólios raros do oceano
                        e("minecraft:nautilus_shell", 2, 1, 1),
                        e("minecraft:prismarine_shard", 4, 1, 3),
                        e("minecraft:prismarine_crystals", 4, 1, 3)
                ),
                tier( // tier 5 — endgame
                        e("minecraft:heart_of_the_sea", 1, 1, 1)
                )
        ));
    }

    /**
     * The private constructor stops anyone from creating an instance. All members are static and
     * filled when the class loads, so the data is read through DefaultPools.ALL, ADDED and VERSION
     * directly.
     */
    private DefaultPools() {}
}
