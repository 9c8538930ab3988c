package brinotro.refinery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

import brinotro.config.PoeConfig;
import brinotro.registry.ModRecipes;

/**
 * The refining engine. Every stage works on a single item and resolves to the matching data-driven
 * {@link OreRefiningRecipe} first, then to a built-in default driven by registry tags and {@link PoeConfig}:
 * <ul>
 *   <li><b>Crushing</b> - ore ({@code ores/<id>}) → raws ({@code raw_materials/<id>}), else gems
 *       ({@code gems/<id>}), else the ore's furnace result, else dusts ({@code dusts/<id>}), at the crush yield</li>
 *   <li><b>Grinding</b> - raws (or raw blocks) → dusts at the grind yield, multiplied by the raw-block size</li>
 *   <li><b>Purifying</b> - dusts and gems are kept as they are</li>
 *   <li><b>Smelting</b> - dusts, raws or raw blocks → ingots ({@code ingots/<id>}) at the smelt yield,
 *       multiplied by the raw-block size</li>
 * </ul>
 */
public final class OreRefining {
    /** Raw materials per raw block. */
    public static final int RAW_PER_BLOCK = 9;

    private OreRefining() {}

    /**
     * A stage plan: the stage output (the processed item, or the input unchanged), the byproduct
     * of a recipe (if any), the minimum chip tier, and whether the item was actually processed
     * (as opposed to being passed through unchanged).
     */
    public record Step(List<ItemStack> outputs, Optional<OreRefiningRecipe.Byproduct> byproduct,
                       int minTier, boolean process) {
        static Step pass(ItemStack item) {
            // A pass-through keeps one unchanged copy with process false, so the chain records
            // nothing for the stage and carries the item on unchanged.
            return new Step(List.of(item.copyWithCount(1)), Optional.empty(), 1, false);
        }
    }

    /** The common-convention item tags use the {@code c} namespace. */
    public static TagKey<Item> tag(String path) {
        // Every default lookup goes through this, so only tags in the c namespace take part in the
        // built-in rules.
        return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", path));
    }

    /** The material id for a {@code c:<prefix>/<material>} tag, or null. */
    @Nullable
    public static String material(ItemStack stack, String prefix) {
        // Only direct children count: for c:ores/iron this gives "iron", while "ores/" and
        // "ores/iron/deep" are skipped. Sorting makes the pick stable when an item has several
        // such tags.
        String start = prefix + "/";
        var holder = stack.getItem().builtInRegistryHolder();
        return holder.tags()
                .filter(t -> t.location().getNamespace().equals("c") && t.location().getPath().startsWith(start))
                .map(t -> t.location().getPath().substring(start.length()))
                .filter(m -> !m.isEmpty() && !m.contains("/"))
                .sorted().findFirst().orElse(null);
    }

    /** The material id for a {@code c:storage_blocks/raw_<material>} raw block, or null. */
    @Nullable
    public static String rawBlockMaterial(ItemStack stack) {
        // For c:storage_blocks/raw_iron this gives "iron"; the same direct-child and sorted-first
        // rules as material apply.
        var holder = stack.getItem().builtInRegistryHolder();
        return holder.tags()
                .filter(t -> t.location().getNamespace().equals("c")
                        && t.location().getPath().startsWith("storage_blocks/raw_"))
                .map(t -> t.location().getPath().substring("storage_blocks/raw_".length()))
                .filter(m -> !m.isEmpty() && !m.contains("/"))
                .sorted().findFirst().orElse(null);
    }

    /** The canonical item of a tag: a member from the {@code minecraft} namespace when present, else the first. */
    public static ItemStack first(TagKey<Item> tag) {
        var set = BuiltInRegistries.ITEM.getTag(tag);
        // A missing or empty tag gives EMPTY, which every caller treats as "no such item" and
        // falls through on.
        if (set.isEmpty() || set.get().size() == 0) {
            return ItemStack.EMPTY;
        }
        for (var holder : set.get()) {
            // Members from the minecraft namespace win over other mods' copies of the same
            // material, whatever the tag order.
            if (holder.unwrapKey().map(k -> k.location().getNamespace().equals("minecraft")).orElse(false)) {
                return new ItemStack(holder);
            }
        }
        return new ItemStack(set.get().get(0));
    }

    public static ItemStack first(String prefix, @Nullable String material) {
        // A null material gives EMPTY, so lookups can take the result of material() directly.
        return material == null ? ItemStack.EMPTY : first(tag(prefix + "/" + material));
    }

    /**
     * How many items a single ore yields when crushed: the {@code "<material>=<yield>"} override
     * for the ore's material (at least 1), else {@code REFINERY_CRUSH_YIELD}.
     */
    public static int crushYield(@Nullable String material) {
        if (material != null) {
            for (String entry : PoeConfig.REFINERY_CRUSH_OVERRIDES.get()) {
                // Entries with no '=' or a leading '=' are skipped. A non-numeric value is ignored
                // and the scan goes on, so a later valid entry for the same material can still
                // apply.
                int eq = entry.indexOf('=');
                if (eq > 0 && entry.substring(0, eq).trim().equals(material)) {
                    try {
                        // "iron=3" yields 3 and "iron=0" yields 1. The global default below is
                        // returned as configured, without this floor.
                        return Math.max(1, Integer.parseInt(entry.substring(eq + 1).trim()));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        return PoeConfig.REFINERY_CRUSH_YIELD.get();
    }

    /** The default byproduct for a material: the dust of the material it maps to in {@code REFINERY_BYPRODUCTS}. */
    public static ItemStack defaultByproduct(@Nullable String material) {
        if (material == null) return ItemStack.EMPTY;
        for (String entry : PoeConfig.REFINERY_BYPRODUCTS.get()) {
            int eq = entry.indexOf('=');
            // The first entry for the material decides. If its target has no dust, the result is
            // EMPTY without trying later entries.
            if (eq > 0 && entry.substring(0, eq).trim().equals(material)) {
                return first("dusts", entry.substring(eq + 1).trim());
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * The first data-driven refining recipe of type {@link ModRecipes#ORE_REFINING_TYPE} for the
     * given stage that matches the stack, or null.
     */
    @Nullable
    public static OreRefiningRecipe recipe(Level level, ItemStack stack, OreRefiningRecipe.Stage stage) {
        if (stack.isEmpty()) {
            return null;
        }
        SingleRecipeInput input = new SingleRecipeInput(stack);
        // When several recipes for the stage match, the recipe manager's iteration order decides
        // which one wins.
        for (var r : level.getRecipeManager().getAllRecipesFor(ModRecipes.ORE_REFINING_TYPE.get())) {
            if (r.value().stage() == stage && r.value().matches(input, level)) {
                return r.value();
            }
        }
        return null;
    }

    /**
     * The effective plan for one stage, evaluated against the current item: the data-driven
     * recipe if any, else the built-in tag/config default, else a pass-through. Returns null only
     * when an ore's material is known but crushing finds no output for it.
     */
    @Nullable
    public static Step step(Level level, ItemStack stack, OreRefiningRecipe.Stage stage) {
        OreRefiningRecipe json = recipe(level, stack, stage);
        if (json != null) {
            // The recipe's output count is used as is. Config yields and raw-block sizes apply
            // only to the defaults below.
            return new Step(List.of(json.output().copy()), json.byproduct(), json.minChipTier(), true);
        }
        return switch (stage) {
            case CRUSHING -> crush(level, stack);
            case GRINDING -> {
                // A raw block is checked before the raw tag, so an item tagged as both grinds as a
                // block. With a grind yield of 2, one block gives 2 × 9 = 18 dusts.
                String mat = rawBlockMaterial(stack);
                int per = mat != null ? RAW_PER_BLOCK : 1;
                ItemStack dust = first("dusts", mat != null ? mat : material(stack, "raw_materials"));
                yield dust.isEmpty() ? Step.pass(stack)
                        : new Step(List.of(dust.copyWithCount(PoeConfig.REFINERY_GRIND_YIELD.get() * per)),
                        Optional.empty(), 1, true);
            }
            case SMELTING -> {
                String mat = material(stack, "dusts");
                int per = 1;
                // A gem that is not also a dust never falls back to its raw tag, so it passes
                // through smelting unless it is a raw block.
                if (mat == null && material(stack, "gems") == null) {
                    mat = material(stack, "raw_materials");
                }
                if (mat == null && rawBlockMaterial(stack) != null) {
                    mat = rawBlockMaterial(stack);
                    per = RAW_PER_BLOCK;
                }
                ItemStack ingot = first("ingots", mat);
                // With no ingot for the material, the item passes through unchanged rather than
                // stopping the chain.
                yield ingot.isEmpty() ? Step.pass(stack)
                        : new Step(List.of(ingot.copyWithCount(PoeConfig.REFINERY_SMELT_YIELD.get() * per)),
                        Optional.empty(), 1, true);
            }
            // Dusts and gems are purified as they are; anything else passes through.
            case PURIFYING -> material(stack, "dusts") != null || material(stack, "gems") != null
                    ? new Step(List.of(stack.copyWithCount(1)), Optional.empty(), 1, true)
                    : Step.pass(stack);
        };
    }

    @Nullable
    private static Step crush(Level level, ItemStack stack) {
        // Non-ores pass through; null is kept for an ore whose material is known but nothing
        // resolves.
        String mat = material(stack, "ores");
        if (mat == null) {
            return Step.pass(stack);
        }
        ItemStack out = first("raw_materials", mat);
        if (out.isEmpty()) {
            out = first("gems", mat); // gem ores
        }
        if (out.isEmpty()) {
            // Otherwise whatever the ore smelts into in a furnace.
            out = level.getRecipeManager()
                    .getRecipeFor(RecipeType.SMELTING, new SingleRecipeInput(stack), level)
                    .map(h -> h.value().getResultItem(level.registryAccess()).copyWithCount(1))
                    .orElse(ItemStack.EMPTY);
        }
        if (out.isEmpty()) {
            out = first("dusts", mat); // last resort: the material's dust
        }
        if (out.isEmpty()) {
            return null;
        }
        // The crush yield sets the count no matter which fallback found the item.
        return new Step(List.of(out.copyWithCount(crushYield(mat))),
                Optional.empty(), 1, true);
    }

    /**
     * The stage at which {@code stack} enters refining, or empty when it enters none.
     * <ul>
     *   <li>The earliest stage whose data-driven recipe matches</li>
     *   <li>Crushing - an ore whose crush default resolves</li>
     *   <li>Grinding - a raw or a raw block with a dust to grind to</li>
     *   <li>Smelting - a raw or a raw block with no dust but an ingot</li>
     *   <li>Purifying - a dust with an ingot</li>
     * </ul>
     */
    public static Optional<OreRefiningRecipe.Stage> entryStage(Level level, ItemStack stack) {
        if (stack.isEmpty()) {
            return Optional.empty();
        }
        // An explicit data-driven recipe overrides the tag defaults.
        for (OreRefiningRecipe.Stage stage : OreRefiningRecipe.Stage.values()) {
            if (recipe(level, stack, stage) != null) {
                return Optional.of(stage);
            }
        }
        if (material(stack, "ores") != null) {
            // The full crush default is resolved here, so an ore with nothing to crush into enters
            // no stage.
            return crush(level, stack) != null ? Optional.of(OreRefiningRecipe.Stage.CRUSHING)
                    : Optional.empty();
        }
        // Raws and raw blocks grind while a dust exists to grind to; a dust-less raw
        // enters smelting if its ingot exists.
        String materialId = material(stack, "raw_materials");
        if (materialId == null) {
            // The raw tag is checked before the raw-block tag; rawBlockMaterial only decides when
            // the item has no raw tag.
            materialId = rawBlockMaterial(stack);
        }
        if (materialId != null) {
            if (!first("dusts", materialId).isEmpty()) {
                return Optional.of(OreRefiningRecipe.Stage.GRINDING);
            }
            return first("ingots", materialId).isEmpty() ? Optional.empty()
                    : Optional.of(OreRefiningRecipe.Stage.SMELTING);
        }
        // Dusts enter purifying only when an ingot exists to smelt them into later.
        String dustMaterial = material(stack, "dusts");
        // By default a dust enters only when it has an ingot, and a gem never does; a gem enters
        // only through a recipe.
        if (dustMaterial != null && !first("ingots", dustMaterial).isEmpty()) {
            return Optional.of(OreRefiningRecipe.Stage.PURIFYING);
        }
        return Optional.empty();
    }

    /** The Fortune bonus: up to {@code level} extra, each successful roll at the level's chance. */
    public static int fortuneExtra(int level, RandomSource random) {
        double chance = PoeConfig.levelChance(PoeConfig.REFINERY_FORTUNE, level);
        int extra = 0;
        // Each of the level rolls is independent at the same chance. At level 3 with chance 0.5
        // this gives 0–3 extra, 1.5 on average; at level 0 it is always 0.
        for (int i = 0; i < level; i++) {
            if (random.nextDouble() < chance) {
                extra++;
            }
        }
        return extra;
    }

    /**
     * Loot-card bonus at the purifying stage: a chance (per card level) for one extra primary output,
     * and a chance for the byproduct - a recipe's byproduct rolls at the better of its own and the
     * card's chance, otherwise the material's default byproduct rolls at the card's chance.
     */
    public static List<ItemStack> purifyBonus(Step step, ItemStack item, int lootLevel, RandomSource random) {
        List<ItemStack> out = new ArrayList<>();
        // The extra output needs a loot card. It is one more of the step's first output,
        // regardless of that output's count.
        if (lootLevel > 0
                && random.nextDouble() < PoeConfig.levelChance(PoeConfig.REFINERY_LOOT_EXTRA, lootLevel)) {
            out.add(step.outputs().get(0).copyWithCount(1));
        }
        double cardChance = PoeConfig.levelChance(PoeConfig.REFINERY_LOOT_BYPRODUCT, lootLevel);
        // A recipe byproduct rolls even without a card, and a card can only raise its chance.
        if (step.byproduct().isPresent()) {
            OreRefiningRecipe.Byproduct b = step.byproduct().get();
            if (random.nextDouble() < Math.max(b.chance(), cardChance)) {
                out.add(b.item().copy());
            }
        } else if (lootLevel > 0) {
            String mat = material(item, "dusts");
            // When the item has both, the dust material decides the default byproduct over the gem
            // material.
            ItemStack by = defaultByproduct(mat != null ? mat : material(item, "gems"));
            if (!by.isEmpty() && random.nextDouble() < cardChance) {
                out.add(by);
            }
        }
        return out;
    }

    /**
     * The output of each processing stage from {@code input}'s entry stage on, each with the count
     * accumulated from a single input item. Purifying keeps the count; every other stage multiplies
     * it by its output count. Empty when the item enters no stage.
     */
    public static Map<OreRefiningRecipe.Stage, ItemStack> chain(Level level, ItemStack input) {
        // Results are keyed by stage and unordered; only stages that processed the item get an
        // entry.
        Map<OreRefiningRecipe.Stage, ItemStack> map = new HashMap<>();
        Optional<OreRefiningRecipe.Stage> entry = entryStage(level, input);
        if (entry.isEmpty()) {
            return map;
        }
        // Each stage is evaluated on a single item, so counts are per input item no matter how
        // many items the input stack holds.
        ItemStack current = input.copyWithCount(1);
        int count = 1;
        for (OreRefiningRecipe.Stage stage : OreRefiningRecipe.Stage.values()) {
            // Stages before the entry stage are skipped, even if they would match the input.
            if (stage.ordinal() < entry.get().ordinal()) {
                continue;
            }
            Step step = step(level, current, stage);
            if (step == null) {
                break; // crushing found no output: stop the chain here
            }
            ItemStack out = step.outputs().get(0);
            if (step.process()) {
                // With a crush yield of 2, a grind yield of 3 and a smelt yield of 1: 2 raws, then
                // 6 dusts, 6 purified, 6 ingots.
                count = stage == OreRefiningRecipe.Stage.PURIFYING ? count : count * out.getCount();
                // The next stage is evaluated on one unit of this output; a pass-through leaves
                // both current and count unchanged.
                current = out.copyWithCount(1);
                map.put(stage, out.copyWithCount(count));
            }
        }
        return map;
    }
}
