/*
 * Generates the mod's recipe data at data-generation time. It covers crafting-table recipes
 * (shaped and shapeless), furnace and blast-furnace smelting, and custom TechTableRecipe and
 * CellFactoryRecipe entries. buildRecipes is the entry point: it calls buildingRecipes and then a
 * chain of static helpers, and each helper pushes a themed group of recipes into the same
 * RecipeOutput. Most custom recipes go through the tech, bench, tiered and factory helpers, which
 * wrap SizedIngredient lists and build ids under the brinotro namespace with the tech_table/, bare
 * or cell_factory/ prefixes. Tier progressions walk PoeMaterial.values() in declaration order and
 * treat each entry as the tier that follows the one before it.
 */
package brinotro.datagen;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.data.recipes.ShapelessRecipeBuilder;
import net.minecraft.data.recipes.SimpleCookingRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.Tags;

import brinotro.building.BuildingBlocks;
import brinotro.building.BuildingType;
import brinotro.drone.DroneModule;
import brinotro.item.CardType;
import brinotro.material.PoeMaterial;
import brinotro.module.ModuleType;
import brinotro.registry.ModFluids;
import brinotro.registry.ModItems;
import brinotro.registry.ModMaterials;
import brinotro.registry.ModModules;
import brinotro.registry.ModTags;
import brinotro.registry.ModTools;
import brinotro.techtable.TechTableRecipe;
import brinotro.tool.ToolKind;

/**
 * Receitas geradas em data: bancada, fornalha, Mesa de Tecnologia
 * e Fábrica de Células.
 */
public class ModRecipeProvider extends RecipeProvider {
    /**
     * Holds no state of its own; the registry lookup future goes straight to RecipeProvider, which
     * supplies it when it later calls buildRecipes.
     */
    public ModRecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries);
    }

    /**
     * Emits every building-block recipe. The base metal block is crafted from vanilla iron plus a
     * Voltium ingot, and every other building block is then derived from that metal block, from
     * reinforced glass or from a base block's slab and stairs. Each recipe id is prefixed with
     * building/, so the ids cannot clash with the material or tech-table ids emitted later.
     */
    private void buildingRecipes(RecipeOutput output) {
        // These three maps are keyed by BuildingType, and each value is resolved with get(). For
        // that to work, the blocks must already exist in the registry when data generation runs.
        var B = BuildingBlocks.BLOCK;
        var SLAB = BuildingBlocks.SLAB;
        var STAIRS = BuildingBlocks.STAIRS;
        // The metal block and the reinforced glass are resolved once here and reused as
        // ingredients and unlock triggers by the shape, plus-cross and glass recipes below.
        Block metal = B.get(BuildingType.SOLID_METAL_BLOCK).get();
        Block glass = B.get(BuildingType.REINFORCED_GLASS).get();

        // Base: 8 ferros + 1 voltium → 16 blocos
        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, metal, 16)
                .pattern("III").pattern("IVI").pattern("III")
                .define('I', Tags.Items.INGOTS_IRON)
                .define('V', ModTags.ingot(PoeMaterial.VOLTIUM))
                .unlockedBy("has_voltium", has(ModTags.ingot(PoeMaterial.VOLTIUM)))
                .save(output, id("building/solid_metal_block"));

        // Formas do metal → saídas variadas
        buildingShape(output, BuildingType.REINFORCED_WALL_PANEL, 4, metal, "MM", "MM");
        buildingShape(output, BuildingType.SUPPORT_PILLAR, 2, metal, "M", "M");
        buildingShape(output, BuildingType.TECH_DOOR_FRAME, 3, metal, "M", "M", "M");
        buildingShape(output, BuildingType.TRIM_BLOCK, 2, metal, "MM");
        // Worked example: the two-row diagonal pattern uses 2 metal blocks and yields 2 corner
        // blocks. The trim row "MM" likewise turns 2 metal blocks into 2 trim blocks, and the 2x2
        // panel turns 4 metal blocks into 4 panels.
        buildingShape(output, BuildingType.CORNER_BLOCK, 2, metal, "M ", " M");

        // Blocos "+" : M na cruz, X no centro → 4
        for (var entry : BUILDING_PLUS.entrySet()) {
            // Iterates BUILDING_PLUS in insertion order. Each entry becomes one recipe with 4
            // metal blocks in a plus shape around the mapped centre ingredient, giving 4 blocks,
            // and the id is taken from the key's id().
            Block block = B.get(entry.getKey()).get();
            ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, block, 4)
                    .pattern(" M ").pattern("MXM").pattern(" M ")
                    .define('M', metal)
                    .define('X', entry.getValue())
                    .unlockedBy(getHasName(metal), has(metal))
                    .save(output, id("building/" + entry.getKey().id()));
        }

        // Vidro reforçado: base, e vidro escuro (tintura preta)
        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS, glass, 4)
                .pattern(" G ").pattern("GMG").pattern(" G ")
                .define('G', Tags.Items.GLASS_BLOCKS_COLORLESS)
                .define('M', metal)
                .unlockedBy(getHasName(metal), has(metal))
                .save(output, id("building/reinforced_glass"));
        // Dark reinforced glass is made from reinforced glass rather than from raw glass. The
        // reinforced-glass recipe above must therefore exist for this one to be reachable: 4
        // reinforced glass plus 1 black dye gives 4 dark panes.
        ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS,
                        B.get(BuildingType.DARK_REINFORCED_GLASS).get(), 4)
                .pattern(" G ").pattern("GDG").pattern(" G ")
                .define('G', glass)
                .define('D', Tags.Items.DYES_BLACK)
                .unlockedBy(getHasName(glass), has(glass))
                .save(output, id("building/dark_reinforced_glass"));

        // Lajes e escadas: tudo sai do bloco base
        for (BuildingType type : BuildingType.values()) {
            // Only types whose shapes() is true get slab and stair variants. For any other type,
            // SLAB and STAIRS are never queried, so those maps need not contain it.
            if (!type.shapes()) {
                continue;
            }
            Block block = B.get(type).get();
            Block slab = SLAB.get(type).get();
            Block stairs = STAIRS.get(type).get();
            // RecipeProvider's slabBuilder and stairBuilder supply the vanilla 3-wide slab pattern
            // and stair pattern, which give 6 slabs and 4 stairs from the base block.
            slabBuilder(RecipeCategory.BUILDING_BLOCKS, slab, Ingredient.of(block))
                    .unlockedBy(getHasName(block), has(block))
                    .save(output, id("building/" + type.id() + "_slab"));
            stairBuilder(stairs, Ingredient.of(block))
                    .unlockedBy(getHasName(block), has(block))
                    .save(output, id("building/" + type.id() + "_stairs"));
        }
    }

    /** Ingrediente central de cada bloco da receita em "+". */
    static final java.util.Map<BuildingType, Ingredient> BUILDING_PLUS = buildingPlus();

    /**
     * Builds the centre-ingredient map for the plus recipes. A LinkedHashMap keeps the insertion
     * order, so the loop in buildingRecipes emits recipes in the order written here. A
     * BuildingType must appear here to get a plus recipe; types left out get none from this path.
     */
    private static java.util.Map<BuildingType, Ingredient> buildingPlus() {
        var m = new java.util.LinkedHashMap<BuildingType, Ingredient>();
        m.put(BuildingType.LAB_FLOOR_TILE, Ingredient.of(Tags.Items.DYES_LIGHT_GRAY));
        m.put(BuildingType.GRATING_FLOOR, Ingredient.of(Items.IRON_BARS));
        m.put(BuildingType.CEILING_PANEL, Ingredient.of(Tags.Items.DUSTS_GLOWSTONE));
        m.put(BuildingType.LIGHT_PANEL, Ingredient.of(Items.GLOWSTONE));
        m.put(BuildingType.HAZARD_TECH_PANEL, Ingredient.of(Tags.Items.DYES_YELLOW));
        m.put(BuildingType.VENT_BLOCK, Ingredient.of(Items.IRON_TRAPDOOR));
        m.put(BuildingType.CONDUIT_BLOCK, Ingredient.of(Tags.Items.INGOTS_COPPER));
        m.put(BuildingType.GLOWING_CIRCUIT_BLOCK, Ingredient.of(Tags.Items.DUSTS_REDSTONE));
        m.put(BuildingType.MACHINE_CASING_BLOCK, Ingredient.of(Tags.Items.INGOTS_IRON));
        m.put(BuildingType.GLASS_VENT_PANEL, Ingredient.of(Tags.Items.GLASS_PANES_COLORLESS));
        return m;
    }

    /**
     * Creates a shaped recipe whose rows use only the key M, bound to the given metal block. Any
     * other non-space character in a row would have no definition in the builder. The result count
     * is passed in separately from the pattern, so a 2-block pattern can still give 3 results.
     */
    private static void buildingShape(RecipeOutput output, BuildingType type, int count,
                                      ItemLike metal, String... rows) {
        var builder = ShapedRecipeBuilder.shaped(RecipeCategory.BUILDING_BLOCKS,
                BuildingBlocks.BLOCK.get(type).get(), count);
        // Each varargs string becomes one pattern row in order. One to three rows of up to three
        // characters fit the crafting grid used here.
        for (String row : rows) {
            builder.pattern(row);
        }
        builder.define('M', metal)
                .unlockedBy(getHasName(metal), has(metal))
                .save(output, id("building/" + type.id()));
    }

    /**
     * The only override and the entry point RecipeProvider calls. Every helper below writes into
     * the output it receives, and none of them returns anything.
     */
    @Override
    protected void buildRecipes(RecipeOutput output) {
        // Building blocks come first. The structure_casing and boss_containment_casing recipes
        // later consume the solid metal block this step defines.
        buildingRecipes(output);

        // ── Por material: ingotes, blocos, comprimidos ────────────────────
        for (PoeMaterial m : PoeMaterial.values()) {
            // Each material has a registered MaterialSet that supplies its raw item, ores, dust,
            // nugget, ingot and storage blocks. Every branch below reads from that set.
            ModMaterials.MaterialSet set = ModMaterials.get(m);
            String name = m.id();

            // Smeltable materials get four cooking recipes that turn raw items, ores or dust into
            // an ingot. Non-smeltable materials skip cooking entirely and instead get a tech-table
            // recipe that uses the dust as its base, with one plasma cell and two Nyxium ingots,
            // and passes false as the last argument.
            if (m.smeltable()) {
                // Forja: raw + minérios → ingote (xp escala com o tier)
                List<ItemLike> sources = new ArrayList<>();
                // The ingredient combines the raw item and every ore variant in the set's ores
                // map. One recipe therefore covers all ore blocks; an empty ores map leaves just
                // the raw item.
                sources.add(set.raw().get());
                set.ores().values().forEach(o -> sources.add(o.get()));
                // Experience grows linearly with tier. Tier 1 gives 0.7 + 0.3 = 1.0 xp and tier 3
                // gives 0.7 + 0.9 = 1.6. The same value is used for all four cooking recipes of
                // the material.
                float xp = 0.7F + (0.3F * m.tier());
                // 200 ticks in the furnace versus 100 in the blast furnace below, matching the
                // usual ore cooking times. Both recipes unlock when the player holds the raw item.
                SimpleCookingRecipeBuilder
                        .smelting(Ingredient.of(sources.toArray(ItemLike[]::new)),
                                RecipeCategory.MISC, set.ingot().get(), xp, 200)
                        .unlockedBy(getHasName(set.raw().get()), has(set.raw().get()))
                        .save(output, id(name + "_ingot_from_smelting"));
                SimpleCookingRecipeBuilder
                        .blasting(Ingredient.of(sources.toArray(ItemLike[]::new)),
                                RecipeCategory.MISC, set.ingot().get(), xp, 100)
                        .unlockedBy(getHasName(set.raw().get()), has(set.raw().get()))
                        .save(output, id(name + "_ingot_from_blasting"));
                // Dust goes through a separate pair of recipes, each with its own id suffix. The
                // dust and ore-based ids never collide, even though both produce the same ingot.
                SimpleCookingRecipeBuilder
                        .smelting(Ingredient.of(set.dust().get()), RecipeCategory.MISC,
                                set.ingot().get(), xp, 200)
                        .unlockedBy(getHasName(set.dust().get()), has(set.dust().get()))
                        .save(output, id(name + "_ingot_from_dust_smelting"));
                SimpleCookingRecipeBuilder
                        .blasting(Ingredient.of(set.dust().get()), RecipeCategory.MISC,
                                set.ingot().get(), xp, 100)
                        .unlockedBy(getHasName(set.dust().get()), has(set.dust().get()))
                        .save(output, id(name + "_ingot_from_dust_blasting"));
            } else {
                // Não fundível: pó → ingote via Mesa de Tecnologia
                output.accept(id("tech_table/" + name + "_ingot_from_dust"), new TechTableRecipe(
                        Optional.of(Ingredient.of(set.dust().get())),
                        List.of(sized(Ingredient.of(ModTags.PLASMA_CELLS), 1),
                                sized(Ingredient.of(ModTags.ingot(PoeMaterial.NYXIUM)), 2)),
                        new ItemStack(set.ingot().get()), false), null);
            }

            // compressão: pepita ↔ ingote, ingote ↔ bloco, raw ↔ bloco raw
            compress(output, set.nugget().get(), set.ingot().get(), name + "_ingot_from_nuggets", name + "_nuggets_from_ingot");
            // Three pack/unpack pairs per material: nugget to ingot, ingot to storage block, and
            // raw item to raw block. The raw pair runs even for non-smeltable materials, so every
            // MaterialSet must provide a raw item and a raw block.
            compress(output, set.ingot().get(), set.storageBlock().get(), name + "_block", name + "_ingots_from_block");
            compress(output, set.raw().get(), set.rawBlock().get(), "raw_" + name + "_block", "raw_" + name + "_from_block");
        }

        // ── Ferramentas de Voltium ────────────────────────────────────────
        voltiumTools(output);

        // ── Upgrades de ferramentas ───────────────────────────────────────
        toolUpgrades(output);

        // ── Exosuit ────────────────────────────────────────────────────────
        exosuit(output);

        // ── Módulos ───────────────────────────────────────────────────────
        modules(output);
        // The generic modules are emitted before the effect module's cards. Both read
        // ModModules.UPGRADE_MODULE, but neither depends on the other's recipes.
        effectModules(output);

        // ── Carregador de plasma ──────────────────────────────────────────
        tech(output, "plasma_charger", new ItemStack(ModItems.PLASMA_CHARGER.get()),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.VOLTIUM)), 6),
                sized(Ingredient.of(ModTags.PLASMA_CELLS), 2),
                sized(Ingredient.of(Tags.Items.STORAGE_BLOCKS_REDSTONE), 1),
                sized(Ingredient.of(Items.ENDER_EYE), 1));
        // Esferas de contenção: a primeira na bancada
        spheres(output);
        // Needs no base item. Enchanting table and bookshelves come in alongside two alloys and
        // two plasma cells.
        tech(output, "arcane_infuser", new ItemStack(ModItems.ARCANE_INFUSER.get()),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.RESONITE)), 4),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.PYRIUM)), 4),
                sized(Ingredient.of(Items.ENCHANTING_TABLE), 1),
                sized(Ingredient.of(Items.BOOKSHELF), 4),
                sized(Ingredient.of(ModTags.PLASMA_CELLS), 2));

        // Cano de fluido: bancada (forma vanilla de grade)
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.FLUID_PIPE.get(), 8)
                .pattern("VVV").pattern("GGG").pattern("VVV")
                .define('V', ModTags.ingot(PoeMaterial.VOLTIUM))
                .define('G', Tags.Items.GLASS_BLOCKS)
                .unlockedBy("has_voltium", has(ModTags.ingot(PoeMaterial.VOLTIUM)))
                .save(output, id("fluid_pipe"));

        // Built once and shared with every helper that takes a plasmaCells parameter, so all of
        // them match the same PLASMA_CELLS tag.
        Ingredient plasmaCells = Ingredient.of(ModTags.PLASMA_CELLS);

        // Câmara de Replicação
        tech(output, "replication_chamber", new ItemStack(ModItems.REPLICATION_CHAMBER.get()),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.PYRIUM)), 6),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.NYXIUM)), 2),
                sized(Ingredient.of(ModItems.CONTAINMENT_SPHERES.get(1).get()), 1),
                sized(Ingredient.of(ModItems.STRUCTURE_GLASS.get()), 4),
                sized(plasmaCells, 2));

        // Destilador de experiência
        tech(output, "experience_distiller", new ItemStack(ModItems.EXPERIENCE_DISTILLER.get()),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.RESONITE)), 4),
                sized(Ingredient.of(ModItems.FLUID_TANKS.get(1).get()), 1),
                sized(Ingredient.of(Items.EXPERIENCE_BOTTLE), 4),
                sized(plasmaCells, 2));

        // Alquimista de Plasma
        tech(output, "plasma_alchemist", new ItemStack(ModItems.PLASMA_ALCHEMIST.get()),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.RESONITE)), 4),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.PYRIUM)), 2),
                sized(Ingredient.of(Items.BREWING_STAND), 1),
                sized(Ingredient.of(Items.CAULDRON), 1),
                sized(Ingredient.of(ModItems.FLUID_TANKS.get(0).get()), 1),
                sized(plasmaCells, 2));

        // These helpers all receive the same shared cell ingredient. They only add recipes, so
        // their order affects the sequence of entries but not what the recipes contain.
        planter(output, plasmaCells);
        logistics(output, plasmaCells);
        defense(output, plasmaCells);
        playerItems(output, plasmaCells);
        endgame(output, plasmaCells);
        basics(output, plasmaCells);
        cards(output, plasmaCells);

        // Laboratório de Pesquisa: bancada
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC,
                        ModItems.RESEARCH_LAB.get())
                .pattern("VGV").pattern("BRB").pattern("VCV")
                .define('V', ModTags.ingot(PoeMaterial.VOLTIUM))
                .define('G', Tags.Items.GLASS_BLOCKS)
                .define('B', Items.BOOKSHELF)
                .define('R', Items.REDSTONE_BLOCK)
                .define('C', Items.CRAFTING_TABLE)
                .unlockedBy("has_voltium", has(ModTags.ingot(PoeMaterial.VOLTIUM)))
                .save(output, id("research_lab"));
    }

    // ── Automação agrícola ────────────────────────────────────────────────

    private static void planter(RecipeOutput output, Ingredient plasmaCells) {
        // The planter recipe consumes a tier-1 core and structure glass. Structure glass is itself
        // a tech-table recipe from basics, so it must be crafted first in play.
        tech(output, "planter", new ItemStack(ModItems.PLANTER.get()),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.RESONITE)), 6),
                sized(Ingredient.of(ModItems.STRUCTURE_GLASS.get()), 4),
                sized(Ingredient.of(Items.DIRT), 4),
                sized(Ingredient.of(Items.BONE_MEAL), 8),
                sized(Ingredient.of(ModItems.TIER_CORE_1.get()), 1),
                sized(plasmaCells, 2));

        // Lists in ModItems.CARDS are indexed by level minus one. Index 0 is card level I, so
        // get(1) and get(2) below are levels II and III.
        var harvest = ModItems.CARDS.get(CardType.ABUNDANT_HARVEST);
        Ingredient paper = Ingredient.of(Items.PAPER);
        Ingredient voltiumNugget = Ingredient.of(ModTags.nugget(PoeMaterial.VOLTIUM));
        // I: papel + pepitas na bancada; II–III: tech table com custo crescente
        bench(output, "abundant_harvest_card_1", new ItemStack(harvest.get(0).get()),
                sized(paper, 1), sized(voltiumNugget, 4),
                sized(Ingredient.of(Items.HAY_BLOCK), 1),
                sized(Ingredient.of(Items.BONE_BLOCK), 1));
        tech(output, "abundant_harvest_card_2", new ItemStack(harvest.get(1).get()),
                sized(Ingredient.of(harvest.get(0).get()), 1),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.RESONITE)), 2),
                sized(Ingredient.of(Items.GOLDEN_CARROT), 4),
                sized(plasmaCells, 1));
        tech(output, "abundant_harvest_card_3", new ItemStack(harvest.get(2).get()),
                sized(Ingredient.of(harvest.get(1).get()), 1),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.PYRIUM)), 2),
                sized(Ingredient.of(Items.HAY_BLOCK), 4),
                sized(plasmaCells, 2));
        // Carta de Filtro de Sementes
        tech(output, "seed_filter_card", new ItemStack(ModItems.CARDS.get(CardType.SEED_FILTER).get(0).get()),
                sized(paper, 1), sized(voltiumNugget, 4),
                sized(Ingredient.of(Items.HOPPER), 1),
                sized(Ingredient.of(Items.WHEAT_SEEDS), 8));
        // Carta de Compostagem
        tech(output, "composting_card", new ItemStack(ModItems.CARDS.get(CardType.COMPOSTING).get(0).get()),
                sized(paper, 1), sized(voltiumNugget, 4),
                sized(Ingredient.of(Items.COMPOSTER), 1),
                sized(Ingredient.of(Items.BONE_MEAL), 4));
    }

    // ── Endgame / utilidades ──────────────────────────────────────────────

    private static void endgame(RecipeOutput output, Ingredient plasmaCells) {
        // Acelerador temporal
        tech(output, "temporal_accelerator", new ItemStack(ModItems.TEMPORAL_ACCELERATOR.get()),
                sized(Ingredient.of(Items.CLOCK), 1),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.NYXIUM)), 4),
                sized(Ingredient.of(Items.EMERALD), 2),
                sized(Ingredient.of(ModItems.TIER_CORE_3.get()), 1),
                sized(plasmaCells, 2));
        // Portal dimensional: entregue em par
        tech(output, "dimensional_portal", new ItemStack(ModItems.DIMENSIONAL_PORTAL.get(), 2),
                sized(Ingredient.of(Items.ENDER_EYE), 2),
                sized(Ingredient.of(Items.OBSIDIAN), 4),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.RESONITE)), 4),
                sized(Ingredient.of(ModItems.TIER_CORE_2.get()), 1),
                sized(plasmaCells, 2));

        // The composter is the distinctive part; pyrium ingots, a tier-2 core and two cells make
        // up the rest.
        tech(output, "matter_recycler", new ItemStack(ModItems.MATTER_RECYCLER.get()),
                sized(Ingredient.of(Items.COMPOSTER), 1),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.PYRIUM)), 4),
                sized(Ingredient.of(ModItems.TIER_CORE_2.get()), 1),
                sized(plasmaCells, 2));

        tech(output, "matter_scanner", new ItemStack(ModItems.MATTER_SCANNER.get()),
                sized(Ingredient.of(Items.OBSERVER), 1),
                sized(Ingredient.of(Tags.Items.GLASS_BLOCKS), 2),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.RESONITE)), 4),
                sized(Ingredient.of(ModItems.TIER_CORE_3.get()), 1),
                sized(plasmaCells, 2));

        // Replicador de matéria
        tech(output, "matter_replicator", new ItemStack(ModItems.MATTER_REPLICATOR.get()),
                sized(Ingredient.of(Items.NETHER_STAR), 1),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.ZENITHIUM)), 4),
                sized(Ingredient.of(ModItems.TIER_CORE_4.get()), 1),
                sized(plasmaCells, 4));

        // Chip de Padrão
        ShapelessRecipeBuilder
                .shapeless(RecipeCategory.MISC, ModItems.PATTERN_CHIP.get(), 4)
                .requires(Items.PAPER).requires(Items.REDSTONE)
                .requires(ModTags.ingot(PoeMaterial.RESONITE))
                .unlockedBy("has_resonite", has(ModTags.ingot(PoeMaterial.RESONITE)))
                .save(output, id("pattern_chip"));
    }

    // ── Itens de jogador (drones, manoplas) ───────────────────────────────

    private static void playerItems(RecipeOutput output, Ingredient plasmaCells) {
        // Tier cores in ascending order. Index i matches tiers[i] in the upgrade loop below, so
        // the loop only works while there are at most five materials.
        var cores = new net.minecraft.world.item.Item[] {
                ModItems.TIER_CORE_1.get(), ModItems.TIER_CORE_2.get(),
                ModItems.TIER_CORE_3.get(), ModItems.TIER_CORE_4.get(), ModItems.TIER_CORE_5.get()};
        // The enum's declaration order stands in for tier order. tiers[0] is the bench-crafted
        // starting tier, and each later index is upgraded from the one before.
        PoeMaterial[] tiers = PoeMaterial.values();

        // Drone/gauntlet tier 1: bancada; demais: segurando a base + Mesa de Tecnologia
        bench(output, "voltium_drone", new ItemStack(ModItems.DRONES.get(PoeMaterial.VOLTIUM).get()),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.VOLTIUM)), 4),
                sized(Ingredient.of(cores[0]), 1),
                sized(Ingredient.of(Items.PHANTOM_MEMBRANE), 2),
                sized(Ingredient.of(Items.ENDER_EYE), 1),
                sized(plasmaCells, 1));
        // The bench helper rejects more than 9 items. Here 5 ingots + 1 core + 1 blaze rod + 2
        // cells = 9, exactly at the limit; the drone above also totals 4 + 1 + 2 + 1 + 1 = 9.
        bench(output, "voltium_plasma_gauntlet", new ItemStack(ModItems.GAUNTLETS.get(PoeMaterial.VOLTIUM).get()),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.VOLTIUM)), 5),
                sized(Ingredient.of(cores[0]), 1),
                sized(Ingredient.of(Items.BLAZE_ROD), 1),
                sized(plasmaCells, 2));
        // One iteration per adjacent pair of materials. With the five cores above, i runs from 1
        // to tiers.length - 1, and each step registers a drone upgrade and a gauntlet upgrade.
        for (int i = 1; i < tiers.length; i++) {
            PoeMaterial from = tiers[i - 1];
            PoeMaterial to = tiers[i];
            // The boolean array runs the body twice, first as drone and then as gauntlet, so the
            // two item lines share one ingredient template.
            for (boolean drone : new boolean[] {true, false}) {
                List<net.neoforged.neoforge.common.crafting.SizedIngredient> ingredients = new ArrayList<>();
                // Drones cost 6 ingots of the new tier and gauntlets cost 5. Worked example at i =
                // 1: the drone upgrade asks for 6 ingots of tiers[1], cores[1] and 2 plasma cells.
                ingredients.add(sized(Ingredient.of(ModTags.ingot(to)), drone ? 6 : 5));
                ingredients.add(sized(Ingredient.of(cores[i]), 1));
                ingredients.add(sized(plasmaCells, 2));
                // Only a Zenithium target adds a nether star. The other targets keep the three
                // shared ingredients.
                if (to == PoeMaterial.ZENITHIUM) {
                    ingredients.add(sized(Ingredient.of(Tags.Items.NETHER_STARS), 1));
                }
                // The previous tier's item becomes the tech-table base, and the new tier's item
                // becomes the result. Both come from the same map, DRONES or GAUNTLETS, chosen by
                // the drone flag.
                net.minecraft.world.item.Item base = drone
                        ? ModItems.DRONES.get(from).get() : ModItems.GAUNTLETS.get(from).get();
                net.minecraft.world.item.Item result = drone
                        ? ModItems.DRONES.get(to).get() : ModItems.GAUNTLETS.get(to).get();
                // The id is built from the target material, for example "<to>_drone". The base
                // tier is not part of it, so each target has one upgrade per line.
                String name = to.id() + (drone ? "_drone" : "_plasma_gauntlet");
                // The last argument is true for these base-item upgrades. The same holds for the
                // sphere, holo tablet, machine and tool upgrades elsewhere in this class.
                output.accept(id("tech_table/" + name), new TechTableRecipe(
                        Optional.of(Ingredient.of(base)), ingredients, new ItemStack(result), true), null);
            }
        }

        // Módulos de drone: Mesa de Tecnologia
        var modules = ModItems.DRONE_MODULES;
        // Drone modules are plain tech-table crafts with no base item. Each costs a themed vanilla
        // item plus a single plasma cell.
        tech(output, "drone_module_magnet", new ItemStack(modules.get(DroneModule.MAGNET).get()),
                sized(Ingredient.of(Items.IRON_INGOT), 4),
                sized(Ingredient.of(Items.REDSTONE), 2), sized(plasmaCells, 1));
        tech(output, "drone_module_combat", new ItemStack(modules.get(DroneModule.COMBAT).get()),
                sized(Ingredient.of(Items.DIAMOND_SWORD), 1),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.PYRIUM)), 2), sized(plasmaCells, 1));
        tech(output, "drone_module_light", new ItemStack(modules.get(DroneModule.LIGHT).get()),
                sized(Ingredient.of(Items.GLOWSTONE), 4), sized(plasmaCells, 1));
        tech(output, "drone_module_repair", new ItemStack(modules.get(DroneModule.REPAIR).get()),
                sized(Ingredient.of(Items.ANVIL), 1),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.RESONITE)), 2), sized(plasmaCells, 1));
        tech(output, "drone_module_collector", new ItemStack(modules.get(DroneModule.COLLECTOR).get()),
                sized(Ingredient.of(Items.CHEST), 1),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.VOLTIUM)), 2), sized(plasmaCells, 1));
    }

    // ── Defesa: criostase e campo de força ────────────────────────────────
    private static void defense(RecipeOutput output, Ingredient plasmaCells) {
        // Porta de fluido estrutural
        tech(output, "structure_fluid_port", new ItemStack(ModItems.STRUCTURE_FLUID_PORT.get()),
                sized(Ingredient.of(ModItems.REACTOR_CASING.get()), 1),
                sized(Ingredient.of(ModItems.FLUID_TANKS.get(0).get()), 1),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.PYRIUM)), 2));

        // Balde de criofluido
        tech(output, "cryofluid_bucket", new ItemStack(ModFluids.CRYOFLUID_BUCKET.get()),
                sized(Ingredient.of(Items.WATER_BUCKET), 1),
                sized(Ingredient.of(Items.BLUE_ICE), 1),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.RESONITE)), 1));

        // Cápsula de criostase: entregue em par
        tech(output, "cryo_capsule", new ItemStack(ModItems.CRYO_CAPSULE.get(), 2),
                sized(Ingredient.of(Items.BLUE_ICE), 2),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.RESONITE)), 1),
                sized(Ingredient.of(Tags.Items.GLASS_BLOCKS), 2));

        // Gerador de campo de força
        tech(output, "force_field_generator", new ItemStack(ModItems.FORCE_FIELD.get()),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.NYXIUM)), 4),
                sized(Ingredient.of(ModItems.STRUCTURE_GLASS.get()), 4),
                sized(Ingredient.of(Items.DIAMOND_BLOCK), 1),
                sized(plasmaCells, 2));

    }

    // ── Logística e tablets ───────────────────────────────────────────────

    private static void logistics(RecipeOutput output, Ingredient plasmaCells) {
        // Yields two bridges per craft. Each bridge needs four Nyxium ingots' worth of materials
        // split across the pair.
        tech(output, "quantum_bridge", new ItemStack(ModItems.QUANTUM_BRIDGE.get(), 2),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.NYXIUM)), 4),
                sized(Ingredient.of(Items.ENDER_EYE), 2),
                sized(Ingredient.of(Items.CHEST), 1),
                sized(Ingredient.of(ModItems.FLUID_TANKS.get(0).get()), 1),
                sized(plasmaCells, 2));

        // Tablet holográfico: entrada em bancada, demais tiers na tech table
        bench(output, "holo_tablet_1", new ItemStack(ModItems.HOLO_TABLETS.get(0).get()),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.VOLTIUM)), 4),
                sized(Ingredient.of(ModItems.STRUCTURE_GLASS.get()), 2),
                sized(Ingredient.of(ModItems.PLASMA_LINKER.get()), 1),
                sized(plasmaCells, 1));
        // Parallel to cellCounts: index i upgrades HOLO_TABLETS[i] into HOLO_TABLETS[i+1] using
        // metals[i]. Five tablet levels are therefore assumed, one crafted on the bench and four
        // upgraded.
        PoeMaterial[] metals = {PoeMaterial.RESONITE, PoeMaterial.PYRIUM,
                PoeMaterial.NYXIUM, PoeMaterial.ZENITHIUM};
        // Cell cost per upgrade step. Worked example: the step from tablet 3 to tablet 4 is i = 2,
        // using PYRIUM and 2 cells.
        int[] cellCounts = {1, 2, 2, 3};
        for (int i = 0; i < metals.length; i++) {
            List<net.neoforged.neoforge.common.crafting.SizedIngredient> ingredients = new ArrayList<>();
            ingredients.add(sized(Ingredient.of(ModTags.ingot(metals[i])), 4));
            // Index 3 is the Zenithium step, the only one that also needs a nether star. The star
            // is added before the cells, so ingredient order differs from the other steps.
            if (i == 3) {
                ingredients.add(sized(Ingredient.of(Tags.Items.NETHER_STARS), 1));
            }
            ingredients.add(sized(plasmaCells, cellCounts[i]));
            // The id is numbered by result level, so i = 0 writes holo_tablet_2. It does not
            // collide with the crafting-table id holo_tablet_1, which has no tech_table/ prefix.
            output.accept(id("tech_table/holo_tablet_" + (i + 2)), new TechTableRecipe(
                    Optional.of(Ingredient.of(ModItems.HOLO_TABLETS.get(i).get())), ingredients,
                    new ItemStack(ModItems.HOLO_TABLETS.get(i + 1).get()), true), null);
        }
    }

    /**
     * Three containment sphere tiers. The first is shaped on the crafting table, and each later
     * one upgrades the previous sphere as its tech-table base.
     */
    private static void spheres(RecipeOutput output) {
        // I: 4 voltium + vidro + 1 pérola (bancada); II: 1 célula + 4 pyr; III: 2 células + 4 nyx + 1 estrela
        var t1 = ModItems.CONTAINMENT_SPHERES.get(0).get();
        var t2 = ModItems.CONTAINMENT_SPHERES.get(1).get();
        var t3 = ModItems.CONTAINMENT_SPHERES.get(2).get();
        // Shaped 3x3 with four Voltium ingots at the corners, four glass blocks at the edges and
        // an ender pearl in the centre. It unlocks on holding an ender pearl rather than Voltium.
        ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, t1)
                .pattern("VGV").pattern("GPG").pattern("VGV")
                .define('V', ModTags.ingot(PoeMaterial.VOLTIUM))
                .define('G', Tags.Items.GLASS_BLOCKS)
                .define('P', Tags.Items.ENDER_PEARLS)
                .unlockedBy("has_ender_pearl", has(Tags.Items.ENDER_PEARLS))
                .save(output, id("containment_sphere_1"));
        // A local cell ingredient equivalent to the shared plasmaCells. spheres is called before
        // plasmaCells is declared in buildRecipes, so it builds its own.
        Ingredient cell = Ingredient.of(ModTags.PLASMA_CELLS);
        output.accept(id("tech_table/containment_sphere_2"), new TechTableRecipe(
                Optional.of(Ingredient.of(t1)),
                List.of(sized(Ingredient.of(ModTags.ingot(PoeMaterial.PYRIUM)), 4),
                        sized(cell, 1)),
                new ItemStack(t2), true), null);
        // Tier III takes tier II as its base and adds 4 Nyxium ingots, a nether star and 2 cells.
        // Reaching it requires both earlier recipes.
        output.accept(id("tech_table/containment_sphere_3"), new TechTableRecipe(
                Optional.of(Ingredient.of(t2)),
                List.of(sized(Ingredient.of(ModTags.ingot(PoeMaterial.NYXIUM)), 4),
                        sized(Ingredient.of(Tags.Items.NETHER_STARS), 1),
                        sized(cell, 2)),
                new ItemStack(t3), true), null);
    }

    // ── Módulos ───────────────────────────────────────────────────────────

    private static void modules(RecipeOutput output) {
        // Module base and upgrade module items are reused by the display, module and upgrade
        // recipes below. They are resolved once here.
        net.minecraft.world.item.Item base = ModModules.MODULE_BASE.get();
        net.minecraft.world.item.Item upgrade = ModModules.UPGRADE_MODULE.get();
        var cell = ModTags.PLASMA_CELLS;

        // Do nada → bancada
        Ingredient voltium = Ingredient.of(ModTags.ingot(PoeMaterial.VOLTIUM));
        Ingredient pyrium = Ingredient.of(ModTags.ingot(PoeMaterial.PYRIUM));
        Ingredient itemDisplay = Ingredient.of(ModItems.ITEM_DISPLAY.get());
        // Bench totals stay within the 9-item limit: item_display uses 4 + 1 + 1 = 6 and
        // weapon_stand uses 1 + 1 + 2 = 4.
        bench(output, "item_display", new ItemStack(ModItems.ITEM_DISPLAY.get()),
                sized(voltium, 4),
                sized(Ingredient.of(ModItems.STRUCTURE_GLASS.get()), 1),
                sized(Ingredient.of(Tags.Items.DUSTS_GLOWSTONE), 1));
        bench(output, "weapon_stand", new ItemStack(ModItems.WEAPON_STAND.get()),
                sized(itemDisplay, 1), sized(Ingredient.of(Items.ITEM_FRAME), 1),
                sized(voltium, 2));
        // The armor display needs an item display as one of its ingredients, so the item_display
        // recipe above must be crafted first. This one totals 1 + 1 + 4 + 1 = 7 items.
        bench(output, "armor_display", new ItemStack(ModItems.ARMOR_DISPLAY.get()),
                sized(itemDisplay, 1), sized(Ingredient.of(Items.ARMOR_STAND), 1),
                sized(voltium, 4), sized(Ingredient.of(cell), 1));
        bench(output, "drone_stand", new ItemStack(ModItems.DRONE_STAND.get()),
                sized(itemDisplay, 1), sized(Ingredient.of(Items.PHANTOM_MEMBRANE), 2),
                sized(voltium, 2), sized(Ingredient.of(cell), 1));
        // Cápsula de espécimes
        tech(output, "specimen_capsule", new ItemStack(ModItems.SPECIMEN_CAPSULE.get()),
                sized(Ingredient.of(ModItems.STRUCTURE_GLASS.get()), 6),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.RESONITE)), 4),
                sized(Ingredient.of(ModItems.CONTAINMENT_SPHERES.get(0).get()), 1),
                sized(Ingredient.of(ModItems.TIER_CORE_1.get()), 1),
                sized(Ingredient.of(cell), 2));
        tech(output, "boss_containment_controller", new ItemStack(ModItems.BOSS_CONTROLLER.get()),
                sized(pyrium, 4), sized(Ingredient.of(ModItems.TIER_CORE_3.get()), 1),
                sized(Ingredient.of(ModItems.CONTAINMENT_SPHERES.get(1).get()), 1),
                sized(Ingredient.of(Items.ENDER_EYE), 1), sized(Ingredient.of(cell), 2));
        // Trades 8 solid metal blocks and 1 Pyrium ingot for 8 casings, the same 8-for-8 pattern
        // as the structure and reactor casings in basics.
        tech(output, "boss_containment_casing", new ItemStack(ModItems.BOSS_CASING.get(), 8),
                sized(Ingredient.of(BuildingBlocks.BLOCK.get(BuildingType.SOLID_METAL_BLOCK).get()), 8),
                sized(pyrium, 1));
        tech(output, "boss_containment_glass", new ItemStack(ModItems.BOSS_GLASS.get(), 8),
                sized(Ingredient.of(ModItems.STRUCTURE_GLASS.get()), 8), sized(pyrium, 1));
        tech(output, "exosuit_table", new ItemStack(ModItems.EXOSUIT_TABLE.get()),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.VOLTIUM)), 8),
                sized(Ingredient.of(ModItems.STRUCTURE_GLASS.get()), 4),
                sized(Ingredient.of(ModItems.TIER_CORE_1.get()), 1),
                sized(Ingredient.of(cell), 2),
                sized(Ingredient.of(Items.ARMOR_STAND), 1),
                sized(Ingredient.of(Tags.Items.STORAGE_BLOCKS_REDSTONE), 1));

        // Mesa Automática: upgrade sem-grade da Mesa de Tecnologia
        output.accept(id("tech_table/automated_tech_table"), new TechTableRecipe(
                Optional.of(Ingredient.of(ModItems.TECH_TABLE.get())),
                List.of(sized(Ingredient.of(ModItems.TIER_CORE_2.get()), 1),
                        sized(Ingredient.of(ModTags.ingot(PoeMaterial.PYRIUM)), 4),
                        sized(Ingredient.of(Items.HOPPER), 1),
                        sized(Ingredient.of(cell), 1)),
                new ItemStack(ModItems.AUTOMATED_TECH_TABLE.get()), false), null);

        // Congelador Criogênico: na tech table
        tech(output, "cryo_freezer", new ItemStack(ModItems.CRYO_FREEZER.get()),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.VOLTIUM)), 4),
                sized(Ingredient.of(Items.PACKED_ICE), 4),
                sized(Ingredient.of(ModItems.TIER_CORE_1.get()), 1),
                sized(Ingredient.of(Tags.Items.GLASS_BLOCKS), 2),
                sized(Ingredient.of(Items.BUCKET), 1));

        // ── Fábrica de Células ──
        tech(output, "cell_factory", new ItemStack(ModItems.CELL_FACTORY.get()),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.RESONITE)), 4),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.PYRIUM)), 4),
                sized(Ingredient.of(ModItems.TIER_CORE_2.get()), 1),
                sized(Ingredient.of(Tags.Items.GLASS_BLOCKS), 4),
                sized(Ingredient.of(cell), 2));
        cellFactory(output);

        // ── Refinaria de Minérios ──
        refinery(output);

        // Núcleo base (2 por receita) e módulo de upgrade
        tech(output, "module_base", new ItemStack(base, 2),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.VOLTIUM)), 4),
                sized(Ingredient.of(ModItems.TIER_CORE_1.get()), 1),
                sized(Ingredient.of(Tags.Items.DUSTS_REDSTONE), 4));
        // The upgrade module consumes a module base. Since the module_base recipe yields two
        // bases, one base craft feeds two upgrade modules.
        tech(output, "upgrade_module", new ItemStack(upgrade),
                sized(Ingredient.of(base), 1),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.RESONITE)), 4),
                sized(Ingredient.of(cell), 2),
                sized(Ingredient.of(Tags.Items.GEMS_DIAMOND), 1));

        // Cada módulo: custo de fabricação + upgrades de nível na Mesa.
        Map<ModuleType, List<net.neoforged.neoforge.common.crafting.SizedIngredient>> first =
                new EnumMap<>(ModuleType.class);
        // Type-specific crafting cost for each ModuleType. The loop below reads this map for every
        // value of ModuleType, so every type needs an entry here; a missing one would hand null to
        // addAll and abort generation.
        first.put(ModuleType.NIGHT_VISION, List.of(
                sized(Ingredient.of(Items.GOLDEN_CARROT), 4), sized(Ingredient.of(Tags.Items.GLASS_BLOCKS), 2)));
        first.put(ModuleType.WATER_BREATHING, List.of(
                sized(Ingredient.of(Items.PUFFERFISH), 2), sized(Ingredient.of(Items.TURTLE_SCUTE), 1)));
        first.put(ModuleType.AUTO_FEED, List.of(
                sized(Ingredient.of(Items.CAKE), 1), sized(Ingredient.of(Items.BREAD), 4)));
        first.put(ModuleType.LUCK, List.of(
                sized(Ingredient.of(Tags.Items.STORAGE_BLOCKS_LAPIS), 1), sized(Ingredient.of(Tags.Items.GEMS_EMERALD), 2)));
        first.put(ModuleType.FLIGHT, List.of(
                sized(Ingredient.of(Items.ELYTRA), 1), sized(Ingredient.of(Items.PHANTOM_MEMBRANE), 4),
                sized(Ingredient.of(ModItems.TIER_CORE_3.get()), 1)));
        first.put(ModuleType.EXTRA_HEALTH, List.of(
                sized(Ingredient.of(Items.GOLDEN_APPLE), 2), sized(Ingredient.of(ModItems.TIER_CORE_1.get()), 1)));
        first.put(ModuleType.RESISTANCE, List.of(
                sized(Ingredient.of(Tags.Items.STORAGE_BLOCKS_IRON), 1), sized(Ingredient.of(Tags.Items.OBSIDIANS), 2)));
        first.put(ModuleType.FIRE_RESISTANCE, List.of(
                sized(Ingredient.of(Items.MAGMA_CREAM), 4), sized(Ingredient.of(Tags.Items.OBSIDIANS), 2)));
        first.put(ModuleType.CHARGER, List.of(
                sized(Ingredient.of(Tags.Items.STORAGE_BLOCKS_REDSTONE), 1), sized(Ingredient.of(cell), 2)));
        first.put(ModuleType.ENERGY_CAPACITY, List.of(
                sized(Ingredient.of(cell), 3), sized(Ingredient.of(Tags.Items.STORAGE_BLOCKS_REDSTONE), 1)));
        first.put(ModuleType.SPEED, List.of(
                sized(Ingredient.of(Items.SUGAR), 4), sized(Ingredient.of(Tags.Items.DUSTS_REDSTONE), 2)));
        first.put(ModuleType.HASTE, List.of(
                sized(Ingredient.of(Tags.Items.STORAGE_BLOCKS_GOLD), 1), sized(Ingredient.of(Items.SUGAR), 2)));
        first.put(ModuleType.STRENGTH, List.of(
                sized(Ingredient.of(Items.BLAZE_POWDER), 4), sized(Ingredient.of(Tags.Items.STORAGE_BLOCKS_IRON), 1)));
        first.put(ModuleType.JUMP_BOOST, List.of(
                sized(Ingredient.of(Items.RABBIT_FOOT), 2), sized(Ingredient.of(Tags.Items.SLIME_BALLS), 2)));
        first.put(ModuleType.FALL_PROTECTION, List.of(
                sized(Ingredient.of(Tags.Items.FEATHERS), 4), sized(Ingredient.of(Items.SLIME_BLOCK), 1)));
        first.put(ModuleType.STEP_ASSIST, List.of(
                sized(Ingredient.of(Items.PISTON), 2), sized(Ingredient.of(Tags.Items.SLIME_BALLS), 2)));

        // For each module type: one craft recipe that consumes a module base plus the type's cost,
        // then a ladder of level upgrades up to type.maxLevel().
        for (ModuleType type : ModuleType.values()) {
            net.minecraft.world.item.Item module = ModModules.get(type);
            // Fabricação: núcleo base (shapeless via sem-grade) + custo do tipo
            List<net.neoforged.neoforge.common.crafting.SizedIngredient> list = new ArrayList<>();
            // The base goes first in the list, and the type-specific entries are appended after
            // it. The list is then turned into the varargs array that tech expects.
            list.add(sized(Ingredient.of(base), 1));
            list.addAll(first.get(type));
            tech(output, "module_" + type.id(), new ItemStack(module), list.toArray(
                    net.neoforged.neoforge.common.crafting.SizedIngredient[]::new));
            // Upgrades de nível 1→N: base do nível + módulo de upgrade (metade do nível em cópias)
            for (int level = 1; level < type.maxLevel(); level++) {
                // Matches a stack of this module whose MODULE_LEVEL equals the current level. The
                // first argument is false, a non-strict match, so other components on the stack do
                // not block it.
                Ingredient from =
                        net.neoforged.neoforge.common.crafting.DataComponentIngredient.of(false,
                                brinotro.registry.ModDataComponents.MODULE_LEVEL, level, module);
                // A fresh stack with MODULE_LEVEL set to level + 1 becomes the result. A maxLevel
                // of 1 produces no upgrade recipes, since the loop body never runs.
                ItemStack to = new ItemStack(module);
                to.set(brinotro.registry.ModDataComponents.MODULE_LEVEL.get(), level + 1);
                // Upgrade modules needed = (level + 1) / 2 with integer division. Level 1→2 costs
                // 1, 2→3 costs 1, 3→4 costs 2 and 4→5 costs 2.
                TechTableRecipe recipe = new TechTableRecipe(Optional.of(from),
                        List.of(sized(Ingredient.of(upgrade), (level + 1) / 2)), to, true);
                // Ids carry the target level, for example module_<id>_level_3. Each type therefore
                // has one recipe per step from level 2 up to maxLevel.
                output.accept(id("tech_table/module_" + type.id() + "_level_" + (level + 1)), recipe, null);
            }
        }
    }

    // ── Carta de efeito + gravação de poção ───────────────────────────────

    private static void effectModules(RecipeOutput output) {
        // The blank effect module is made from a module base, which keeps it on the same base-item
        // economy as the other modules.
        net.minecraft.world.item.Item effect = ModModules.EFFECT_MODULE.get();
        // Carta limpa: módulo base + brewing stand + célula
        tech(output, "module_effect", new ItemStack(effect),
                sized(Ingredient.of(ModModules.MODULE_BASE.get()), 1),
                sized(Ingredient.of(Items.BREWING_STAND), 1),
                sized(Ingredient.of(ModTags.PLASMA_CELLS), 1));
        // Gravação: receita dedicada
        output.accept(id("tech_table/module_effect_engrave"),
                new brinotro.techtable.EffectEngraveRecipe(), null);

        // Upgrades de nível 1→10 para a carta limpa e cada carta gravada
        net.minecraft.world.item.Item upgrade = ModModules.UPGRADE_MODULE.get();
        // Starts with the blank effect module and then appends every engraved variant from
        // EFFECT_MODULES. All of them get the same upgrade ladder.
        List<net.minecraft.world.item.Item> modules = new ArrayList<>(List.of(effect));
        ModModules.EFFECT_MODULES.values().forEach(h -> modules.add(h.get()));
        for (net.minecraft.world.item.Item module : modules) {
            // The recipe id is taken from the item's registry path. That ties the id to the
            // registered name, which must already exist when data generation runs.
            String name = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(module).getPath();
            // Unlike modules, the level cap here is fixed at 10. Levels 1 to 9 produce recipes
            // whose results are levels 2 to 10.
            for (int level = 1; level < 10; level++) {
                // Uses the same non-strict level match as the generic modules. Worked example: the
                // 9→10 step costs (9 + 1) / 2 = 5 upgrade modules.
                var from = net.neoforged.neoforge.common.crafting.DataComponentIngredient.of(false,
                        brinotro.registry.ModDataComponents.MODULE_LEVEL, level, module);
                ItemStack to = new ItemStack(module);
                to.set(brinotro.registry.ModDataComponents.MODULE_LEVEL.get(), level + 1);
                output.accept(id("tech_table/" + name + "_level_" + (level + 1)), new TechTableRecipe(
                        Optional.of(from), List.of(sized(Ingredient.of(upgrade), (level + 1) / 2)), to, true), null);
            }
        }
    }

    // ── Refinaria de Minérios ─────────────────────────────────────────────

    private static void refinery(RecipeOutput output) {
        // The refinery helper builds its own cell ingredient. The chips list is indexed by tier
        // minus one.
        Ingredient cell = Ingredient.of(ModTags.PLASMA_CELLS);
        var chips = ModItems.PRODUCTION_CHIPS;

        // Controlador: via tech table
        tech(output, "ore_refinery_controller", new ItemStack(ModItems.ORE_REFINERY.get()),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.RESONITE)), 4),
                sized(Ingredient.of(ModItems.STRUCTURE_GLASS.get()), 2),
                sized(Ingredient.of(Items.BLAST_FURNACE), 1),
                sized(Ingredient.of(ModItems.TIER_CORE_1.get()), 1),
                sized(cell, 2));

        // Gerador de Oxigênio
        tech(output, "oxygen_generator", new ItemStack(ModItems.OXYGEN_GENERATOR.get()),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.VOLTIUM)), 4),
                sized(Ingredient.of(Tags.Items.GLASS_BLOCKS), 2),
                sized(Ingredient.of(Items.BUCKET), 1),
                sized(Ingredient.of(ModItems.TIER_CORE_1.get()), 1),
                sized(cell, 2));

        // Chip de produção I: bancada
        bench(output, "production_chip_1", new ItemStack(chips.get(0).get()),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.VOLTIUM)), 4),
                sized(Ingredient.of(Tags.Items.DUSTS_REDSTONE), 4),
                sized(Ingredient.of(Tags.Items.GEMS_QUARTZ), 1));
        // II–V: chip anterior com custo crescente
        net.neoforged.neoforge.common.crafting.SizedIngredient[][] next = {
                {sized(Ingredient.of(ModTags.ingot(PoeMaterial.RESONITE)), 4), sized(cell, 2),
                        sized(Ingredient.of(Tags.Items.GEMS_DIAMOND), 2)},
                {sized(Ingredient.of(ModTags.ingot(PoeMaterial.PYRIUM)), 4), sized(cell, 4),
                        sized(Ingredient.of(Tags.Items.INGOTS_NETHERITE), 1)},
                {sized(Ingredient.of(ModTags.ingot(PoeMaterial.NYXIUM)), 4), sized(cell, 8),
                        sized(Ingredient.of(Tags.Items.NETHER_STARS), 1)},
                {sized(Ingredient.of(ModTags.ingot(PoeMaterial.ZENITHIUM)), 4),
                        sized(Ingredient.of(ModItems.REFINED_PLASMA_CELL.get()), 4),
                        sized(Ingredient.of(Tags.Items.NETHER_STARS), 1)}};
        // Chip tier t uses chip t-1 as its base and next[t-2] as its extra cost. Worked example: t
        // = 4 reads chips[2], needs 4 Nyxium, 8 cells and a star, and yields chips[3]. Unlike the
        // other upgrades, these pass false as the last argument.
        for (int t = 2; t <= 5; t++) {
            output.accept(id("tech_table/production_chip_" + t), new TechTableRecipe(
                    Optional.of(Ingredient.of(chips.get(t - 2).get())), List.of(next[t - 2]),
                    new ItemStack(chips.get(t - 1).get()), false), null);
        }
    }

    // ── Itens de largada, máquinas por tier, combustíveis ────────────────
    // Tier 1 na bancada, sem pesquisa; tier 2 em diante na Mesa de Tecnologia, com a pesquisa.

    private static void basics(RecipeOutput output, Ingredient plasmaCells) {
        // Shared ingredients for the starter, tier-machine and structure recipes. They are built
        // once so each recipe below can size them freely.
        Ingredient voltium = Ingredient.of(ModTags.ingot(PoeMaterial.VOLTIUM));
        Ingredient resonite = Ingredient.of(ModTags.ingot(PoeMaterial.RESONITE));
        Ingredient pyrium = Ingredient.of(ModTags.ingot(PoeMaterial.PYRIUM));
        Ingredient redstone = Ingredient.of(Tags.Items.DUSTS_REDSTONE);
        Ingredient glass = Ingredient.of(Tags.Items.GLASS_BLOCKS);
        PoeMaterial[] tiers = PoeMaterial.values();

        // The tech table itself comes from the bench, since every tech recipe after it depends on
        // it. 4 + 1 + 1 = 6 items.
        bench(output, "tech_table", new ItemStack(ModItems.TECH_TABLE.get()),
                sized(voltium, 4), sized(Ingredient.of(Items.CRAFTING_TABLE), 1),
                sized(Ingredient.of(Tags.Items.STORAGE_BLOCKS_REDSTONE), 1));
        // The starting plasma cell is a bench recipe. It is what the PLASMA_CELLS tag ingredients
        // throughout this class are expected to reach first.
        bench(output, "plasma_cell", new ItemStack(ModItems.PLASMA_CELL.get()),
                sized(voltium, 1), sized(glass, 1), sized(redstone, 2));
        bench(output, "guide_book", new ItemStack(ModItems.GUIDE_BOOK.get()),
                sized(Ingredient.of(Items.BOOK), 1), sized(voltium, 1));

        // Núcleos: o II–V pede 4 blocos do metal anterior, o extra do tier e o núcleo anterior
        var cores = new net.minecraft.world.item.Item[] {
                ModItems.TIER_CORE_1.get(), ModItems.TIER_CORE_2.get(),
                ModItems.TIER_CORE_3.get(), ModItems.TIER_CORE_4.get(), ModItems.TIER_CORE_5.get()};
        bench(output, "tier_core_1", new ItemStack(cores[0]),
                sized(voltium, 4), sized(redstone, 4), sized(Ingredient.of(Items.GOLD_INGOT), 1));
        // Extra ingredient per core from II to V, indexed by t - 2, and parallel to extraCount.
        Ingredient[] extra = {Ingredient.of(Tags.Items.GEMS_DIAMOND), Ingredient.of(Tags.Items.INGOTS_NETHERITE),
                Ingredient.of(Tags.Items.NETHER_STARS), Ingredient.of(Tags.Items.NETHER_STARS)};
        // Worked example: core IV (t = 4) uses extra[2] = nether stars × extraCount[2] = 1,
        // together with 4 storage blocks of tiers[2] and core III.
        int[] extraCount = {4, 2, 1, 2};
        // Each core consumes the previous core and four storage blocks of the previous material,
        // looked up by its id through ModTags.storageItem.
        for (int t = 2; t <= 5; t++) {
            tech(output, "tier_core_" + t, new ItemStack(cores[t - 1]),
                    sized(Ingredient.of(ModTags.storageItem(tiers[t - 2].id())), 4),
                    sized(extra[t - 2], extraCount[t - 2]), sized(Ingredient.of(cores[t - 2]), 1));
        }

        // Geradores de recursos
        bench(output, "mineral_generator", new ItemStack(ModItems.MINERAL_GENERATOR.get()),
                sized(voltium, 4), sized(Ingredient.of(Items.IRON_PICKAXE), 1), sized(redstone, 2));
        bench(output, "pastoral_generator", new ItemStack(ModItems.PASTORAL_GENERATOR.get()),
                sized(voltium, 4), sized(Ingredient.of(Items.HAY_BLOCK), 1), sized(redstone, 2));
        bench(output, "shadow_generator", new ItemStack(ModItems.SHADOW_GENERATOR.get()),
                sized(voltium, 4), sized(Ingredient.of(Items.ROTTEN_FLESH), 2), sized(redstone, 2));
        bench(output, "nutritive_generator", new ItemStack(ModItems.NUTRITIVE_GENERATOR.get()),
                sized(voltium, 4), sized(Ingredient.of(Tags.Items.SEEDS), 2), sized(redstone, 2));
        bench(output, "fluid_generator", new ItemStack(ModItems.FLUID_GENERATOR.get()),
                sized(voltium, 4), sized(Ingredient.of(Items.BUCKET), 1), sized(glass, 2), sized(redstone, 2));

        // Máquinas por tier: o tier 1 na bancada, os demais sobre o tier anterior (mantém os dados)
        bench(output, "combustion_generator_1", new ItemStack(ModItems.COMBUSTION_GENERATORS.get(0).get()),
                sized(voltium, 4), sized(Ingredient.of(Items.COAL_BLOCK), 1), sized(redstone, 2));
        bench(output, "solar_panel_1", new ItemStack(ModItems.SOLAR_PANELS.get(0).get()),
                sized(voltium, 3), sized(glass, 3), sized(redstone, 2));
        bench(output, "wind_turbine_1", new ItemStack(ModItems.WIND_TURBINES.get(0).get()),
                sized(voltium, 4), sized(Ingredient.of(Items.IRON_BARS), 2), sized(redstone, 2));
        bench(output, "plasma_battery_1", new ItemStack(ModItems.PLASMA_BATTERIES.get(0).get()),
                sized(voltium, 4), sized(Ingredient.of(Tags.Items.STORAGE_BLOCKS_REDSTONE), 2), sized(plasmaCells, 1));
        bench(output, "fluid_tank_1", new ItemStack(ModItems.FLUID_TANKS.get(0).get()),
                sized(voltium, 4), sized(glass, 4), sized(Ingredient.of(Items.BUCKET), 1));
        // Each machine line lists five tiers. Tier 1 is crafted on the bench above, and tiers 2 to
        // 5 are upgraded here in order.
        for (List<? extends ItemLike> line : List.of(ModItems.COMBUSTION_GENERATORS, ModItems.SOLAR_PANELS,
                ModItems.WIND_TURBINES, ModItems.PLASMA_BATTERIES, ModItems.FLUID_TANKS)) {
            // Worked example: t = 3 takes line[1] as its base, needs 4 ingots of tiers[2] and 2
            // cells (t - 1), and yields line[2].
            for (int t = 2; t <= 5; t++) {
                // asItem() gives the plain Item, whose registry path becomes the recipe id under
                // tech_table/.
                net.minecraft.world.item.Item to = line.get(t - 1).asItem();
                // The last argument is true, as in the other base-upgrade recipes.
                output.accept(id("tech_table/" + net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(to).getPath()),
                        new TechTableRecipe(Optional.of(Ingredient.of(line.get(t - 2))),
                                List.of(sized(Ingredient.of(ModTags.ingot(tiers[t - 1])), 4), sized(plasmaCells, t - 1)),
                                new ItemStack(to), true), null);
            }
        }

        // Cabos (8 por receita), carvão energizado e blocos de combustível
        for (int t = 1; t <= 5; t++) {
            // The ingot for tier t comes from tiers[t - 1]. Tier 1 therefore uses the first
            // material and tier 5 the fifth.
            Ingredient metal = Ingredient.of(ModTags.ingot(tiers[t - 1]));
            // Tier 1 takes 3 redstone and 3 ingots on the bench for 8 cables. Each later tier
            // takes 8 cables of the previous tier and 1 ingot on the tech table, again for 8. The
            // cable count per craft stays at 8 throughout.
            tiered(output, t, "energy_cable_" + t, new ItemStack(ModItems.ENERGY_CABLES.get(t - 1).get(), 8),
                    t == 1 ? sized(redstone, 3) : sized(Ingredient.of(ModItems.ENERGY_CABLES.get(t - 2).get()), 8),
                    sized(metal, t == 1 ? 3 : 1));
            // Tier 1 energized coal is 1 coal + 2 redstone. Higher tiers merge 2 coals of the
            // previous tier with 1 dust of the current material, doubling the base coal per step.
            tiered(output, t, "energized_coal_" + t, new ItemStack(ModItems.ENERGIZED_COALS.get(t - 1).get()),
                    t == 1 ? sized(Ingredient.of(Items.COAL), 1) : sized(Ingredient.of(ModItems.ENERGIZED_COALS.get(t - 2).get()), 2),
                    t == 1 ? sized(redstone, 2) : sized(Ingredient.of(ModTags.dust(tiers[t - 1])), 1));
            // Nine energized coals of the same tier pack into one block. tiered sends tier 1 to
            // the bench, where 9 items is exactly the limit.
            tiered(output, t, "energized_coal_block_" + t, new ItemStack(ModItems.ENERGIZED_COAL_BLOCKS.get(t - 1).get()),
                    sized(Ingredient.of(ModItems.ENERGIZED_COALS.get(t - 1).get()), 9));
            // Compressed coal stacks recursively. Tier 1 is 9 vanilla coal blocks, and each later
            // tier is 9 blocks of the tier below.
            tiered(output, t, "compressed_coal_block_" + t, new ItemStack(ModItems.COMPRESSED_COAL_BLOCKS.get(t - 1).get()),
                    sized(Ingredient.of(t == 1 ? Items.COAL_BLOCK : ModItems.COMPRESSED_COAL_BLOCKS.get(t - 2).get()), 9));
        }

        // Estruturas: refinaria (Resonite) e reator (Pyrium)
        Ingredient casing = Ingredient.of(ModItems.STRUCTURE_CASING.get());
        Ingredient reactorCasing = Ingredient.of(ModItems.REACTOR_CASING.get());
        // The structure casing is the base of the reactor casing and the ports below, so it must
        // be crafted before them.
        tech(output, "structure_casing", new ItemStack(ModItems.STRUCTURE_CASING.get(), 8),
                sized(Ingredient.of(BuildingBlocks.BLOCK.get(BuildingType.SOLID_METAL_BLOCK).get()), 8),
                sized(resonite, 1));
        tech(output, "structure_glass", new ItemStack(ModItems.STRUCTURE_GLASS.get(), 8),
                sized(glass, 8), sized(resonite, 1));
        tech(output, "structure_item_port", new ItemStack(ModItems.STRUCTURE_ITEM_PORT.get()),
                sized(casing, 1), sized(Ingredient.of(Items.HOPPER), 1), sized(resonite, 2));
        tech(output, "structure_energy_port", new ItemStack(ModItems.STRUCTURE_ENERGY_PORT.get()),
                sized(casing, 1), sized(Ingredient.of(Tags.Items.STORAGE_BLOCKS_REDSTONE), 1), sized(resonite, 2));
        // Eight structure casings plus one Pyrium ingot give eight reactor casings. The reactor
        // controller and stabilizer then consume those casings.
        tech(output, "reactor_casing", new ItemStack(ModItems.REACTOR_CASING.get(), 8),
                sized(casing, 8), sized(pyrium, 1));
        tech(output, "reactor_glass", new ItemStack(ModItems.REACTOR_GLASS.get(), 8),
                sized(Ingredient.of(ModItems.STRUCTURE_GLASS.get()), 8), sized(pyrium, 1), sized(plasmaCells, 1));
        // Uses cores[1], the tier-2 core, together with 4 reactor casings and 4 cells.
        tech(output, "reactor_controller", new ItemStack(ModItems.REACTOR_CONTROLLER.get()),
                sized(reactorCasing, 4), sized(pyrium, 4), sized(Ingredient.of(cores[1]), 1), sized(plasmaCells, 4));
        tech(output, "plasma_stabilizer", new ItemStack(ModItems.PLASMA_STABILIZER.get()),
                sized(reactorCasing, 1), sized(pyrium, 2), sized(Ingredient.of(Tags.Items.GEMS_DIAMOND), 1),
                sized(plasmaCells, 2));

        tech(output, "plasma_linker", new ItemStack(ModItems.PLASMA_LINKER.get()),
                sized(resonite, 2), sized(Ingredient.of(Tags.Items.ENDER_PEARLS), 1), sized(redstone, 2),
                sized(plasmaCells, 1));
        tech(output, "lunar_lens", new ItemStack(ModItems.LUNAR_LENS.get()),
                sized(resonite, 2), sized(glass, 2), sized(Ingredient.of(Tags.Items.GEMS_QUARTZ), 2),
                sized(plasmaCells, 1));
    }

    // ── Cartas de upgrade e de fluido ─────────────────────────────────────

    private static void cards(RecipeOutput output, Ingredient plasmaCells) {
        Ingredient paper = Ingredient.of(Items.PAPER);
        Ingredient resonite = Ingredient.of(ModTags.ingot(PoeMaterial.RESONITE));
        // I: papel + pepitas na bancada; II–III: carta anterior na tech table (como a de colheita)
        Map<CardType, Ingredient> themes = new EnumMap<>(CardType.class);
        themes.put(CardType.SPEED, Ingredient.of(Items.SUGAR));
        themes.put(CardType.EFFICIENCY, Ingredient.of(Tags.Items.DUSTS_GLOWSTONE));
        themes.put(CardType.STACK, Ingredient.of(Items.CHEST));
        themes.put(CardType.FORTUNE, Ingredient.of(Items.LAPIS_LAZULI));
        themes.put(CardType.LOOTING, Ingredient.of(Items.ROTTEN_FLESH));
        themes.forEach((type, theme) -> {
            var levels = ModItems.CARDS.get(type);
            tiered(output, 1, type.itemId(1), new ItemStack(levels.get(0).get()), sized(paper, 1),
                    sized(Ingredient.of(ModTags.nugget(PoeMaterial.VOLTIUM)), 4), sized(theme, 2));
            for (int level = 2; level <= 3; level++) {
                tiered(output, level, type.itemId(level), new ItemStack(levels.get(level - 1).get()),
                        sized(Ingredient.of(levels.get(level - 2).get()), 1),
                        sized(Ingredient.of(ModTags.ingot(PoeMaterial.values()[level - 1])), 2),
                        sized(theme, 4), sized(plasmaCells, level - 1));
            }
        });
        tech(output, "silk_touch_card", new ItemStack(ModItems.CARDS.get(CardType.SILK_TOUCH).get(0).get()),
                sized(paper, 1), sized(resonite, 2), sized(Ingredient.of(Tags.Items.STRINGS), 4), sized(plasmaCells, 1));
        tech(output, "smelter_card", new ItemStack(ModItems.CARDS.get(CardType.SMELTER).get(0).get()),
                sized(paper, 1), sized(resonite, 2), sized(Ingredient.of(Items.BLAST_FURNACE), 1), sized(plasmaCells, 1));

        var fluid = ModItems.FLUID_CARDS;
        tech(output, "water_card", new ItemStack(fluid.get(brinotro.fluid.FluidCardType.WATER).get()),
                sized(paper, 1), sized(resonite, 2), sized(Ingredient.of(Items.WATER_BUCKET), 1), sized(plasmaCells, 1));
        tech(output, "lava_card", new ItemStack(fluid.get(brinotro.fluid.FluidCardType.LAVA).get()),
                sized(paper, 1), sized(resonite, 2), sized(Ingredient.of(Items.LAVA_BUCKET), 1), sized(plasmaCells, 1));
        tech(output, "soul_lava_card", new ItemStack(fluid.get(brinotro.fluid.FluidCardType.SOUL_LAVA).get()),
                sized(paper, 1), sized(resonite, 2), sized(Ingredient.of(Items.LAVA_BUCKET), 1),
                sized(Ingredient.of(Items.GHAST_TEAR), 1), sized(plasmaCells, 1));
        tech(output, "cryofluid_card", new ItemStack(fluid.get(brinotro.fluid.FluidCardType.CRYOFLUID).get()),
                sized(paper, 1), sized(resonite, 2), sized(Ingredient.of(Items.BLUE_ICE), 2), sized(plasmaCells, 1));
    }

    /** Tier 1 na bancada (sem pesquisa); tier 2 em diante na Mesa de Tecnologia (com a pesquisa). */
    private static void tiered(RecipeOutput output, int tier, String name, ItemStack result,
                               net.neoforged.neoforge.common.crafting.SizedIngredient... ingredients) {
        // Tier 1 goes to the bench, and every other value, including 0 or negative, goes to tech.
        // A tier-1 call must therefore fit the 9-item bench limit.
        if (tier == 1) {
            bench(output, name, result, ingredients);
        } else {
            tech(output, name, result, ingredients);
        }
    }

    // ── Helpers de receita ─────────────────────────────────────────────────

    private static net.neoforged.neoforge.common.crafting.SizedIngredient sized(
            Ingredient ingredient, int count) {
        // Pairs an ingredient with a required count. The count is read again by bench to total the
        // bench items.
        return new net.neoforged.neoforge.common.crafting.SizedIngredient(ingredient, count);
    }

    /** Receita sem grade na Mesa de Tecnologia, sem item-base. */
    private static void tech(RecipeOutput output, String name, ItemStack result,
                             net.neoforged.neoforge.common.crafting.SizedIngredient... ingredients) {
        // No base item (Optional.empty) and false as the last argument. The id is tech_table/ plus
        // the given name, so two calls with the same name would produce duplicate ids.
        output.accept(id("tech_table/" + name), new TechTableRecipe(Optional.empty(),
                List.of(ingredients), result, false), null);
    }

    /** Receita sem forma na bancada; no máximo 9 itens no total. */
    private static void bench(RecipeOutput output, String name, ItemStack result,
                              net.neoforged.neoforge.common.crafting.SizedIngredient... ingredients) {
        // Only the result's item and count are handed to the builder; any data components on the
        // ItemStack are not used. Armor items go to the COMBAT category and everything else to
        // MISC.
        var builder = ShapelessRecipeBuilder.shapeless(
                result.getItem() instanceof net.minecraft.world.item.ArmorItem
                        ? RecipeCategory.COMBAT : RecipeCategory.MISC, result.getItem(), result.getCount());
        // Each SizedIngredient is added count times, so total is the number of grid slots the
        // recipe fills.
        int total = 0;
        for (var ingredient : ingredients) {
            builder.requires(ingredient.ingredient(), ingredient.count());
            total += ingredient.count();
        }
        // A 3x3 grid has 9 slots. More items cannot be placed, so generation stops here with the
        // recipe name rather than writing an unusable recipe.
        if (total > 9) {
            throw new IllegalStateException("receita de bancada com " + total + " itens: " + name);
        }
        // Every bench recipe unlocks when the player holds a Voltium ingot, regardless of what it
        // makes.
        builder.unlockedBy("has_voltium", has(ModTags.ingot(PoeMaterial.VOLTIUM)))
                .save(output, id(name));
    }

    // ── Exosuit ────────────────────────────────────────────────────────────

    private static void exosuit(RecipeOutput output) {
        // Base ingot cost per armor slot index 0 to 3, matching the order of ModExosuit.TYPES.
        int[] ingots = {5, 8, 7, 4};
        // TYPES is read by index 0 to 3 in the loop below, so it must hold at least four armor
        // types.
        var types = brinotro.registry.ModExosuit.TYPES;
        // Indexed by m.tier() - 1, so tiers are expected to lie between 1 and 5.
        net.minecraft.world.item.Item[] cores = {ModItems.TIER_CORE_1.get(), ModItems.TIER_CORE_2.get(),
                ModItems.TIER_CORE_3.get(), ModItems.TIER_CORE_4.get(), ModItems.TIER_CORE_5.get()};
        // Each material produces four armor pieces. The first material is crafted on the bench;
        // every later one goes through tech with the previous material's piece as its base.
        for (PoeMaterial m : PoeMaterial.values()) {
            for (int i = 0; i < 4; i++) {
                ArmorItem.Type type = types.get(i);
                List<net.neoforged.neoforge.common.crafting.SizedIngredient> list = new ArrayList<>();
                // Every piece starts with ingots of its own material, plus the tier's core in the
                // next slot.
                list.add(new net.neoforged.neoforge.common.crafting.SizedIngredient(
                        Ingredient.of(ModTags.ingot(m)), ingots[i]));
                list.add(new net.neoforged.neoforge.common.crafting.SizedIngredient(
                        Ingredient.of(cores[m.tier() - 1]), 1));
                // Tier 1: bancada; demais: peça anterior + Mesa de Tecnologia
                Optional<Ingredient> base = Optional.empty();
                if (m == PoeMaterial.VOLTIUM) {
                    // For Voltium, index 1 drops from 8 to 5 ingots so the bench limit holds. 5
                    // ingots + 1 core + 3 components = 9, whereas 8 would total 12 and make bench
                    // throw.
                    if (i == 1) {
                        list.set(0, new net.neoforged.neoforge.common.crafting.SizedIngredient(
                                Ingredient.of(ModTags.ingot(m)), 5));
                    }
                    // The Voltium totals per slot come out as 0: 5 + 1 + 1 glass + 2 components =
                    // 9; 1: 9 as above; 2: 7 + 1 + 1 redstone block = 9; 3: 4 + 1 + 2 slime balls
                    // = 7.
                    switch (i) {
                        case 0 -> list.add(new net.neoforged.neoforge.common.crafting.SizedIngredient(
                                Ingredient.of(Tags.Items.GLASS_BLOCKS), 1));
                        case 1 -> {
                        }
                        case 2 -> list.add(new net.neoforged.neoforge.common.crafting.SizedIngredient(
                                Ingredient.of(Tags.Items.STORAGE_BLOCKS_REDSTONE), 1));
                        default -> list.add(new net.neoforged.neoforge.common.crafting.SizedIngredient(
                                Ingredient.of(Tags.Items.SLIME_BALLS), 2));
                    }
                } else {
                    // Previous material by ordinal. ModExosuit.get(from, type) gives the
                    // lower-tier piece of the same slot, which becomes the tech-table base.
                    PoeMaterial from = PoeMaterial.values()[m.ordinal() - 1];
                    base = Optional.of(Ingredient.of(brinotro.registry.ModExosuit.get(from, type)));
                    // células de plasma por tier (a peça do corpo não leva)
                    int[] cells = {0, 1, 2, 4, 8};
                    // Slot index 1 gets no cells. Worked example for the other slots: a tier-2
                    // material asks for cells[1] = 1 cell and tier 5 asks for cells[4] = 8.
                    if (i != 1) {
                        list.add(new net.neoforged.neoforge.common.crafting.SizedIngredient(
                                Ingredient.of(ModTags.PLASMA_CELLS), cells[m.tier() - 1]));
                    }
                    // One tier-specific rare material per piece. The default branch covers any
                    // material past the three named cases and adds a nether star.
                    switch (m) {
                        case RESONITE -> list.add(new net.neoforged.neoforge.common.crafting.SizedIngredient(
                                Ingredient.of(Tags.Items.GEMS_DIAMOND), 2));
                        case PYRIUM -> list.add(new net.neoforged.neoforge.common.crafting.SizedIngredient(
                                Ingredient.of(Tags.Items.INGOTS_NETHERITE), 1));
                        case NYXIUM -> list.add(new net.neoforged.neoforge.common.crafting.SizedIngredient(
                                Ingredient.of(Tags.Items.NETHER_STARS), 1));
                        default -> {
                            list.add(new net.neoforged.neoforge.common.crafting.SizedIngredient(
                                    Ingredient.of(Tags.Items.NETHER_STARS), 1));
                            // In the default branch, indices 2 and 3 also take two end crystals on
                            // top of the star.
                            if (i >= 2) { // calça e bota do último tier exigem cristal do fim
                                list.add(new net.neoforged.neoforge.common.crafting.SizedIngredient(
                                        Ingredient.of(Items.END_CRYSTAL), 2));
                            }
                        }
                    }
                }
                // Componentes do tier: capacete = lente de visão noturna + tanque de oxigênio;
                // corpo = jetpack + célula de energia + suporte dorsal
                if (i == 0) {
                    // Index 0 consumes the night-vision lens and oxygen tank of the same material,
                    // and index 1 consumes the jetpack, energy cell and dorsal support. Those
                    // components come from exosuitComponents and the cell factory, so they must be
                    // made first.
                    list.add(component(m, brinotro.exosuit.ExosuitComponentItem.Kind.NIGHT_VISION_LENS));
                    list.add(component(m, brinotro.exosuit.ExosuitComponentItem.Kind.OXYGEN_TANK));
                } else if (i == 1) {
                    list.add(component(m, brinotro.exosuit.ExosuitComponentItem.Kind.JETPACK));
                    list.add(component(m, brinotro.exosuit.ExosuitComponentItem.Kind.ENERGY_CELL));
                    list.add(component(m, brinotro.exosuit.ExosuitComponentItem.Kind.DORSAL_SUPPORT));
                }

                // The result is a plain stack of the material's piece for this slot.
                ItemStack result = new ItemStack(brinotro.registry.ModExosuit.get(m, type));
                // Voltium pieces go through bench and are checked against the 9-item limit. The
                // others go into a tech-table recipe.
                if (m == PoeMaterial.VOLTIUM) {
                    bench(output, m.id() + "_exosuit_" + type.getName(), result,
                            list.toArray(new net.neoforged.neoforge.common.crafting.SizedIngredient[0]));
                } else {
                    // Here the base is always present, so the last argument comes out true.
                    TechTableRecipe recipe = new TechTableRecipe(base, list, result, base.isPresent());
                    output.accept(id("tech_table/" + m.id() + "_exosuit_" + type.getName()), recipe, null);
                }
            }
        }
        // Component recipes are emitted after the armor recipes. They only add entries, so this
        // order does not change what either group contains.
        exosuitComponents(output);
    }

    /**
     * Wraps the component item for this material and kind as a single-count ingredient.
     */
    private static net.neoforged.neoforge.common.crafting.SizedIngredient component(
            PoeMaterial m, brinotro.exosuit.ExosuitComponentItem.Kind kind) {
        return new net.neoforged.neoforge.common.crafting.SizedIngredient(
                Ingredient.of(brinotro.registry.ModExosuit.component(m, kind)), 1);
    }

    // ── Componentes do exosuit por metal ───────────────────────────────────

    private static void exosuitComponents(RecipeOutput output) {
        // Components reuse the PLASMA_CELLS tag directly and wrap it in an Ingredient for each
        // entry.
        var cell = ModTags.PLASMA_CELLS;
        for (PoeMaterial m : PoeMaterial.values()) {
            // Zenithium adds end crystals to two kinds. That is only legal off the bench, and this
            // material never reaches the bench branch.
            boolean zen = m == PoeMaterial.ZENITHIUM;
            for (brinotro.exosuit.ExosuitComponentItem.Kind kind
                    : brinotro.exosuit.ExosuitComponentItem.Kind.values()) {
                List<net.neoforged.neoforge.common.crafting.SizedIngredient> list = new ArrayList<>();
                // The default branch applies to every Kind not named above. Among the kinds used
                // in this class that is DORSAL_SUPPORT, priced at 4 ingots and 2 pistons.
                switch (kind) {
                    case JETPACK -> {
                        list.add(sized(Ingredient.of(ModTags.ingot(m)), 4));
                        list.add(sized(Ingredient.of(cell), 2));
                        list.add(sized(Ingredient.of(Items.PHANTOM_MEMBRANE), 2));
                    }
                    case OXYGEN_TANK -> {
                        list.add(sized(Ingredient.of(ModTags.ingot(m)), 3));
                        list.add(sized(Ingredient.of(Tags.Items.GLASS_BLOCKS), 2));
                        list.add(sized(Ingredient.of(Items.PRISMARINE_CRYSTALS), 2));
                    }
                    case NIGHT_VISION_LENS -> {
                        list.add(sized(Ingredient.of(ModTags.ingot(m)), 2));
                        list.add(sized(Ingredient.of(Tags.Items.GLASS_BLOCKS), 2));
                        list.add(sized(Ingredient.of(Items.GOLDEN_CARROT), 1));
                    }
                    case ENERGY_CELL -> {
                        list.add(sized(Ingredient.of(ModTags.ingot(m)), 2));
                        list.add(sized(Ingredient.of(cell), 2));
                        list.add(sized(Ingredient.of(Tags.Items.STORAGE_BLOCKS_REDSTONE), 1));
                    }
                    default -> {
                        list.add(sized(Ingredient.of(ModTags.ingot(m)), 4));
                        list.add(sized(Ingredient.of(Items.PISTON), 2));
                    }
                }
                // Zenithium: jetpack e lente exigem cristal do fim
                if (zen && (kind == brinotro.exosuit.ExosuitComponentItem.Kind.JETPACK
                        || kind == brinotro.exosuit.ExosuitComponentItem.Kind.NIGHT_VISION_LENS)) {
                    // Two end crystals on top of the base cost, added after the switch so the base
                    // cost stays the same for all materials.
                    list.add(sized(Ingredient.of(Items.END_CRYSTAL), 2));
                }
                ItemStack result = new ItemStack(brinotro.registry.ModExosuit.component(m, kind));
                // Voltium components go to the bench; the largest is the jetpack at 4 + 2 + 2 = 8
                // items. Other materials go to tech, and the cell factory also registers oxygen
                // tanks and energy cells for them under cell_factory/ ids.
                if (m == PoeMaterial.VOLTIUM) {
                    bench(output, m.id() + "_" + kind.id(), result,
                            list.toArray(new net.neoforged.neoforge.common.crafting.SizedIngredient[0]));
                } else {
                    tech(output, m.id() + "_" + kind.id(), result,
                            list.toArray(new net.neoforged.neoforge.common.crafting.SizedIngredient[0]));
                }
            }
        }
    }

    // ── Linhas da Fábrica de Células ───────────────────────────────────────

    private static void cellFactory(RecipeOutput output) {
        // Cell casings are the shared shell consumed by every refined cell and component line
        // below.
        Ingredient casing = Ingredient.of(ModItems.CELL_CASING.get());
        // A casca: linha CASING (2 por receita)
        factory(output, "casing", brinotro.factory.CellFactoryRecipe.Line.CASING,
                new ItemStack(ModItems.CELL_CASING.get(), 2), null, 2000, 100,
                sized(Ingredient.of(Tags.Items.GLASS_BLOCKS), 2),
                sized(Ingredient.of(ModTags.ingot(PoeMaterial.VOLTIUM)), 1));

        // CompoundIngredient accepts either the ingot or the dust of the material, so a single
        // slot takes whichever the player has.
        Ingredient resonite = net.neoforged.neoforge.common.crafting.CompoundIngredient.of(
                Ingredient.of(ModTags.ingot(PoeMaterial.RESONITE)),
                Ingredient.of(ModTags.dust(PoeMaterial.RESONITE)));
        Ingredient pyrium = net.neoforged.neoforge.common.crafting.CompoundIngredient.of(
                Ingredient.of(ModTags.ingot(PoeMaterial.PYRIUM)),
                Ingredient.of(ModTags.dust(PoeMaterial.PYRIUM)));

        ItemStack cryo = new ItemStack(ModItems.REFINED_CRYO_CAPSULE.get());
        // The two cold-line recipes give the same refined cryo capsule. One spends blue ice, the
        // other 250 units of cryofluid instead. Both cost 8000 energy and 160 ticks.
        factory(output, "cryo_capsule_blue_ice", brinotro.factory.CellFactoryRecipe.Line.COLD,
                cryo, null, 8000, 160, sized(casing, 1), sized(Ingredient.of(Items.BLUE_ICE), 1),
                sized(resonite, 1));
        // The fluid variant drops the blue ice and passes a SizedFluidIngredient. factory wraps it
        // in an Optional that is present.
        factory(output, "cryo_capsule_cryofluid", brinotro.factory.CellFactoryRecipe.Line.COLD,
                cryo, net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient.of(
                        brinotro.registry.ModFluids.CRYOFLUID.get(), 250), 8000, 160,
                sized(casing, 1), sized(resonite, 1));

        // The hot line is the most expensive here at 40000 energy. Its refined plasma cells feed
        // the top production chip step.
        factory(output, "plasma_cell", brinotro.factory.CellFactoryRecipe.Line.HOT,
                new ItemStack(ModItems.REFINED_PLASMA_CELL.get()), null, 40000, 200,
                sized(casing, 1), sized(pyrium, 1), sized(Ingredient.of(Tags.Items.DUSTS_REDSTONE), 2));

        // Componentes do exosuit por tier
        for (PoeMaterial m : PoeMaterial.values()) {
            // Voltium components come only from the bench recipes in exosuitComponents. Every
            // other material gets cell-factory versions here.
            if (m == PoeMaterial.VOLTIUM) {
                continue; // tier 1 é fabricado na bancada
            }
            // Oxygen tank: 2 casings, 3 ingots and 2 prismarine crystals, at 20000 energy over 200
            // ticks.
            factory(output, m.id() + "_oxygen_tank", brinotro.factory.CellFactoryRecipe.Line.COMPONENTS,
                    new ItemStack(brinotro.registry.ModExosuit.component(m,
                            brinotro.exosuit.ExosuitComponentItem.Kind.OXYGEN_TANK)), null, 20000, 200,
                    sized(casing, 2), sized(Ingredient.of(ModTags.ingot(m)), 3),
                    sized(Ingredient.of(Items.PRISMARINE_CRYSTALS), 2));
            // Energy cell: 1 casing, 2 ingots, 2 plasma cells and 1 redstone block, at 30000
            // energy over 200 ticks.
            factory(output, m.id() + "_energy_cell", brinotro.factory.CellFactoryRecipe.Line.COMPONENTS,
                    new ItemStack(brinotro.registry.ModExosuit.component(m,
                            brinotro.exosuit.ExosuitComponentItem.Kind.ENERGY_CELL)), null, 30000, 200,
                    sized(casing, 1), sized(Ingredient.of(ModTags.ingot(m)), 2),
                    sized(Ingredient.of(ModTags.PLASMA_CELLS), 2),
                    sized(Ingredient.of(Tags.Items.STORAGE_BLOCKS_REDSTONE), 1));
        }
    }

    /**
     * A null fluid becomes Optional.empty through ofNullable, which is how item-only recipes are
     * expressed. Energy and time are passed straight through to CellFactoryRecipe.
     */
    private static void factory(RecipeOutput output, String name,
                                brinotro.factory.CellFactoryRecipe.Line line, ItemStack result,
                                @Nullable
                                net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient fluid,
                                int energy, int time,
                                net.neoforged.neoforge.common.crafting.SizedIngredient... ingredients) {
        // Ids are prefixed with cell_factory/ and passed with no advancement, like the tech-table
        // recipes.
        output.accept(id("cell_factory/" + name), new brinotro.factory.CellFactoryRecipe(line,
                List.of(ingredients), Optional.ofNullable(fluid), result, energy, time), null);
    }

    // ── Ferramentas de Voltium ─────────────────────────────────────────────

    private static void voltiumTools(RecipeOutput output) {
        // All Voltium tools match any item in the Voltium ingot tag, not one specific item.
        TagKey<net.minecraft.world.item.Item> ingot = ModTags.ingot(PoeMaterial.VOLTIUM);
        // Rows follow the vanilla sword, pickaxe, axe, shovel and hoe layouts, and index i lines
        // up with kinds[i].
        String[][] patterns = {
                {"X", "X", "#"}, {"XXX", " # ", " # "}, {"XX", "X#", " #"},
                {"X", "#", "#"}, {"XX", " #", " #"}};
        ToolKind[] kinds = {ToolKind.SWORD, ToolKind.PICKAXE, ToolKind.AXE,
                ToolKind.SHOVEL, ToolKind.HOE};
        // X is the ingot and # is any wooden rod. The loop writes one shaped recipe per kind,
        // named voltium_<kind id>.
        for (int i = 0; i < kinds.length; i++) {
            var builder = ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS,
                    ModTools.get(PoeMaterial.VOLTIUM, kinds[i]));
            for (String row : patterns[i]) {
                builder.pattern(row);
            }
            // The keys are defined once after all rows are added. Every pattern above uses only X,
            // # and spaces, so no key is left undefined.
            builder.define('X', ingot)
                    .define('#', Tags.Items.RODS_WOODEN)
                    .unlockedBy("has_voltium", has(ingot))
                    .save(output, id("voltium_" + kinds[i].id()));
        }

        // Tesoura: dois lingotes na diagonal
        ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS,
                        ModTools.get(PoeMaterial.VOLTIUM, ToolKind.SHEARS))
                .pattern(" X").pattern("X ")
                .define('X', ingot)
                .unlockedBy("has_voltium", has(ingot))
                .save(output, id("voltium_shears"));

        // Arco: lingotes em arco + linhas
        ShapedRecipeBuilder.shaped(RecipeCategory.COMBAT,
                        ModTools.get(PoeMaterial.VOLTIUM, ToolKind.BOW))
                .pattern(" XS").pattern("X S").pattern(" XS")
                .define('X', ingot)
                .define('S', Tags.Items.STRINGS)
                .unlockedBy("has_voltium", has(ingot))
                .save(output, id("voltium_bow"));

        // Besta: varetas, lingote de voltium, linhas e gancho
        ShapedRecipeBuilder.shaped(RecipeCategory.COMBAT,
                        ModTools.get(PoeMaterial.VOLTIUM, ToolKind.CROSSBOW))
                .pattern("#X#").pattern("SHS").pattern(" # ")
                .define('#', Tags.Items.RODS_WOODEN)
                .define('X', ingot)
                .define('S', Tags.Items.STRINGS)
                .define('H', Items.TRIPWIRE_HOOK)
                .unlockedBy("has_voltium", has(ingot))
                .save(output, id("voltium_crossbow"));

        // Escudo tier 1: tábuas + lingote de voltium
        ShapedRecipeBuilder.shaped(RecipeCategory.COMBAT,
                        ModTools.get(PoeMaterial.VOLTIUM, ToolKind.SHIELD))
                .pattern("WXW").pattern("WWW").pattern(" W ")
                .define('W', ItemTags.PLANKS)
                .define('X', ingot)
                .unlockedBy("has_voltium", has(ingot))
                .save(output, id("voltium_shield"));

        // Pistola de plasma tier 1
        ShapedRecipeBuilder.shaped(RecipeCategory.COMBAT,
                        ModTools.get(PoeMaterial.VOLTIUM, ToolKind.PLASMA_GUN))
                .pattern("XVX").pattern("RBG").pattern("X  ")
                .define('X', ingot)
                .define('V', ModTags.storageItem(PoeMaterial.VOLTIUM.id()))
                .define('R', Tags.Items.DUSTS_REDSTONE)
                .define('B', Tags.Items.STORAGE_BLOCKS_REDSTONE)
                .define('G', Tags.Items.GLASS_PANES)
                .unlockedBy("has_voltium", has(ingot))
                .save(output, id("voltium_plasma_gun"));

        // Paxel: picareta + machado + pá
        ShapelessRecipeBuilder.shapeless(RecipeCategory.TOOLS,
                        ModTools.get(PoeMaterial.VOLTIUM, ToolKind.PAXEL))
                .requires(ModTools.get(PoeMaterial.VOLTIUM, ToolKind.PICKAXE))
                .requires(ModTools.get(PoeMaterial.VOLTIUM, ToolKind.AXE))
                .requires(ModTools.get(PoeMaterial.VOLTIUM, ToolKind.SHOVEL))
                .unlockedBy("has_voltium", has(ingot))
                .save(output, id("voltium_paxel"));
    }

    // ── Upgrades de ferramentas ────────────────────────────────────────────

    private static void toolUpgrades(RecipeOutput output) {
        // Each adjacent pair in declaration order yields one upgrade per ToolKind, with the lower
        // tool as its base.
        PoeMaterial[] tiers = PoeMaterial.values();
        // Starts at 1 so that tiers[0] is only ever a source. The first material's tools must
        // therefore come from voltiumTools or elsewhere.
        for (int t = 1; t < tiers.length; t++) {
            PoeMaterial from = tiers[t - 1];
            PoeMaterial to = tiers[t];
            // Every ToolKind value gets an upgrade, including shears, bow, crossbow, shield and
            // paxel, even though those are crafted differently at tier 1.
            for (ToolKind kind : ToolKind.values()) {
                // A pistola tem custo próprio; as demais pedem lingotes do novo metal
                List<net.neoforged.neoforge.common.crafting.SizedIngredient> ingredients =
                        kind == ToolKind.PLASMA_GUN ? plasmaGunUpgrade(to) : new ArrayList<>();
                // Non-gun tools cost kind.ingots() ingots of the new material. Worked example: a
                // target with tier() of 4 or more also adds 1 plasma cell.
                if (kind != ToolKind.PLASMA_GUN) {
                    ingredients.add(new net.neoforged.neoforge.common.crafting.SizedIngredient(
                            Ingredient.of(ModTags.ingot(to)), kind.ingots()));
                    // tier 4+ também pede uma célula de plasma
                    if (to.tier() >= 4) {
                        // The cell is added after the ingots, so ingredient order is ingots then
                        // cell.
                        ingredients.add(new net.neoforged.neoforge.common.crafting.SizedIngredient(
                                Ingredient.of(ModTags.PLASMA_CELLS), 1));
                    }
                }
                // The lower tool is the base and the same kind in the new material is the result.
                // The last argument is true.
                TechTableRecipe recipe = new TechTableRecipe(
                        Optional.of(Ingredient.of(ModTools.get(from, kind))),
                        ingredients,
                        new ItemStack(ModTools.get(to, kind)), true);
                // Ids look like tech_table/<to>_<kind>_upgrade. Each material and kind pair
                // produces one id.
                output.accept(id("tech_table/" + to.id() + "_" + kind.id() + "_upgrade"), recipe, null);
            }
        }
    }

    /** Custo do upgrade da pistola de plasma por tier de destino. */
    private static List<net.neoforged.neoforge.common.crafting.SizedIngredient> plasmaGunUpgrade(
            PoeMaterial to) {
        List<net.neoforged.neoforge.common.crafting.SizedIngredient> list = new ArrayList<>();
        Ingredient cell = Ingredient.of(ModTags.PLASMA_CELLS);
        // The costs climb with the target: 8/12/16/24 ingots and 2/4/6/8 cells, plus diamonds,
        // netherite, stars and end crystals.
        switch (to) {
            case RESONITE -> {
                list.add(new net.neoforged.neoforge.common.crafting.SizedIngredient(
                        Ingredient.of(ModTags.ingot(to)), 8));
                list.add(new net.neoforged.neoforge.common.crafting.SizedIngredient(cell, 2));
                list.add(new net.neoforged.neoforge.common.crafting.SizedIngredient(
                        Ingredient.of(Tags.Items.GEMS_DIAMOND), 2));
            }
            case PYRIUM -> {
                list.add(new net.neoforged.neoforge.common.crafting.SizedIngredient(
                        Ingredient.of(ModTags.ingot(to)), 12));
                list.add(new net.neoforged.neoforge.common.crafting.SizedIngredient(cell, 4));
                list.add(new net.neoforged.neoforge.common.crafting.SizedIngredient(
                        Ingredient.of(Tags.Items.INGOTS_NETHERITE), 2));
            }
            case NYXIUM -> {
                list.add(new net.neoforged.neoforge.common.crafting.SizedIngredient(
                        Ingredient.of(ModTags.ingot(to)), 16));
                list.add(new net.neoforged.neoforge.common.crafting.SizedIngredient(cell, 6));
                list.add(new net.neoforged.neoforge.common.crafting.SizedIngredient(
                        Ingredient.of(Tags.Items.NETHER_STARS), 1));
            }
            case ZENITHIUM -> {
                list.add(new net.neoforged.neoforge.common.crafting.SizedIngredient(
                        Ingredient.of(ModTags.ingot(to)), 24));
                list.add(new net.neoforged.neoforge.common.crafting.SizedIngredient(cell, 8));
                list.add(new net.neoforged.neoforge.common.crafting.SizedIngredient(
                        Ingredient.of(Tags.Items.NETHER_STARS), 2));
                list.add(new net.neoforged.neoforge.common.crafting.SizedIngredient(
                        Ingredient.of(Items.END_CRYSTAL), 4));
            }
            // Any other target leaves the list empty, and the upgrade then asks only for the lower
            // gun as its base.
            default -> {
            }
        }
        return list;
    }

    // ── Compressões ────────────────────────────────────────────────────────

    private static void compress(RecipeOutput output, ItemLike small, ItemLike big,
                                 String packId, String unpackId) {
        // Nine small items in a full 3x3 grid pack into one big item.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, big)
                .pattern("###").pattern("###").pattern("###")
                .define('#', small)
                .unlockedBy(getHasName(small), has(small))
                .save(output, id(packId));
        // The reverse is shapeless: one big item gives back 9 small ones. Each direction has its
        // own id, so the two recipes never overwrite each other.
        ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, small, 9)
                .requires(big)
                .unlockedBy(getHasName(big), has(big))
                .save(output, id(unpackId));
    }

    /**
     * Every recipe id generated here lives in the brinotro namespace, and the path carries the
     * folder-like prefixes chosen by the callers.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("brinotro", path);
    }
}
