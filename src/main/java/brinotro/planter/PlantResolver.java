/*
 * Turns a seed item into a PlantInfo, or null when it cannot be planted. resolve(Item) first
 * compares the rules' generation with the last one it saw and clears the whole cache on a change.
 * It then uses computeIfAbsent to run detect once per item. detect looks up the item's rule, finds
 * the growing block and rejects unsupported blocks. It then picks a Kind and derives the age,
 * harvest state, upper half, fruit, tree blocks, growth time, tier, soil and crux. mature, ageOf,
 * stemFruit and guess are the helpers detect relies on.
 */
package brinotro.planter;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.AzaleaBlock;
import net.minecraft.world.level.block.BambooSaplingBlock;
import net.minecraft.world.level.block.BambooStalkBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

import brinotro.config.PoeConfig;

/**
 * Derives a {@link PlantInfo} from a seed item and the block registry, memoizing the result per
 * seed.
 */
public final class PlantResolver {
    private PlantResolver() {}

    /**
     * The values are Optional because computeIfAbsent stores nothing when the function returns
     * null. Wrapping the result lets an unplantable seed be cached as empty instead of being
     * detected again on every call.
     */
    private static final Map<Item, Optional<PlantInfo>> CACHE = new ConcurrentHashMap<>();
    // The cache is keyed by seed item, so a stale entry survives a rule change unless the whole cache is dropped.
    private static int cacheGeneration = -1;

    /**
     * Returns null when there is no usable block or the block is not a supported plant type; every
     * other path builds a full PlantInfo.
     */
    private static @Nullable PlantInfo detect(Item item) {
        PlanterRules.Rule rule = PlanterRules.rule(item);

        // A rule may name the growing block; otherwise it is the item's own block.
        Block block = rule.block() != null
                ? BuiltInRegistries.BLOCK.get(rule.block())
                : item instanceof BlockItem bi ? bi.getBlock() : null;
        // The block registry returns air for an unknown id, so a rule naming a missing block is
        // rejected here just like an item that is not a BlockItem.
        if (block == null || block == Blocks.AIR) {
            return null;
        }

        boolean mystical = MysticalCompat.isCrop(block);
        // A rule that names a log turns any block into a tree, even one that is not a sapling.
        boolean tree = rule.log() != null
                || block instanceof SaplingBlock
                || block instanceof AzaleaBlock;

        // A rule with a harvest block makes any block supported, whatever its class.
        boolean supported = tree
                || mystical
                || block instanceof CropBlock
                || block instanceof StemBlock
                || block instanceof BushBlock
                || block instanceof CactusBlock
                || block instanceof SugarCaneBlock
                || block instanceof BambooSaplingBlock
                || block instanceof BambooStalkBlock
                || block instanceof CocoaBlock
                || rule.harvestBlock() != null;
        if (!supported) {
            return null;
        }

        PlantInfo.Kind kind;
        // The order decides the kind. Tree wins over everything, so a crop block whose rule names
        // a log becomes TREE. A stem wins over the tall and double checks.
        if (tree) {
            kind = PlantInfo.Kind.TREE;
        } else if (block instanceof StemBlock) {
            kind = PlantInfo.Kind.STEM;
        } else if (block instanceof CactusBlock || block instanceof SugarCaneBlock
                || block instanceof BambooSaplingBlock || block instanceof BambooStalkBlock) {
            kind = PlantInfo.Kind.TALL;
        } else if (rule.extraHarvest() != null || block instanceof DoublePlantBlock) {
            kind = PlantInfo.Kind.DOUBLE;
        } else {
            kind = PlantInfo.Kind.CROP;
        }

        // Tall plants and trees are not staged by age; a crop without an age property becomes SIMPLE.
        IntegerProperty age = (kind == PlantInfo.Kind.TALL || kind == PlantInfo.Kind.TREE) ? null : ageOf(block);
        // Only CROP falls back to SIMPLE. A DOUBLE plant without an age property stays DOUBLE,
        // with a maxAge of 0.
        if (kind == PlantInfo.Kind.CROP && age == null) {
            kind = PlantInfo.Kind.SIMPLE;
        }

        // The highest value the age property allows. For wheat the ages are 0..7, so maxAge is 7
        // and harvest is wheat at age 7.
        int maxAge = age == null ? 0 : age.getPossibleValues().stream().max(Integer::compare).orElse(0);
        BlockState harvest = age == null ? block.defaultBlockState() : block.defaultBlockState().setValue(age, maxAge);
        Block fruit = null;

        // The rule's harvest block replaces the derived state, using that block's own final age.
        if (rule.harvestBlock() != null) {
            harvest = mature(BuiltInRegistries.BLOCK.get(rule.harvestBlock()));
        }

        // A mature double plant is two blocks, so the upper half is recorded too.
        BlockState upper = null;
        // A rule's extra harvest block takes precedence over the vanilla upper half of a double
        // plant.
        if (rule.extraHarvest() != null) {
            upper = mature(BuiltInRegistries.BLOCK.get(rule.extraHarvest()));
        } else if (block instanceof DoublePlantBlock) {
            upper = block.defaultBlockState().setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER);
        }

        if (kind == PlantInfo.Kind.STEM) {
            // The cast holds because STEM is only chosen for a StemBlock. When the fruit cannot be
            // read, harvest keeps the stem's max-age state.
            fruit = stemFruit((StemBlock) block);
            if (fruit != null) {
                // A stem's harvest is the fruit it grows.
                harvest = fruit.defaultBlockState();
            }
        }

        Block log = null;
        Block leaves = null;
        if (kind == PlantInfo.Kind.TREE) {
            // Use the rule's log and leaves, or guess them from the sapling's id.
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            log = rule.log() != null ? BuiltInRegistries.BLOCK.get(rule.log()) : guess(id, "_log");
            leaves = rule.leaves() != null ? BuiltInRegistries.BLOCK.get(rule.leaves()) : guess(id, "_leaves");
            // A rule naming an unknown id yields air from the registry, which is mapped to null
            // here. guess already returns null for unknown ids.
            if (log == Blocks.AIR) {
                log = null;
            }
            if (leaves == Blocks.AIR) {
                leaves = null;
            }
        }

        // The rule's tick count wins. Otherwise trees and all other kinds read separate config
        // values.
        int growth = rule.growthTicks() != null
                ? rule.growthTicks()
                : kind == PlantInfo.Kind.TREE
                        ? PoeConfig.PLANTER_TREE_TICKS.get()
                        : PoeConfig.PLANTER_GROWTH_TICKS.get();

        int minTier = rule.minTier() != null ? rule.minTier() : 0;
        // A tier is derived only for a compat crop, only when the rule sets no minimum and only
        // when the config allows it. It is capped at 5, so a tier of 6 gives 5, and a failed
        // lookup gives 0.
        if (mystical && rule.minTier() == null && PoeConfig.PLANTER_MYSTICAL_TIER.get()) {
            minTier = Math.min(5, MysticalCompat.tier(block));
        }

        Block soil = rule.soil() != null ? BuiltInRegistries.BLOCK.get(rule.soil()) : null;
        if (soil == Blocks.AIR) {
            soil = null;
        }

        // The crux is looked up for every plant. MysticalCompat.crux returns null for blocks that
        // are not compat crops.
        return new PlantInfo(
                item, kind, block, age, maxAge, harvest, upper, fruit, log, leaves,
                growth, minTier, soil, MysticalCompat.crux(block), mystical, rule);
    }

    /**
     * The fully grown state of a block: the final age for a block with an age property, the
     * default state for anything else.
     */
    static BlockState mature(Block block) {
        // The age comes from the highest allowed value, so a block whose age runs 0..2 comes back
        // at age 2.
        BlockState state = block.defaultBlockState();
        IntegerProperty age = ageOf(block);
        if (age != null) {
            state = state.setValue(age, age.getPossibleValues().stream().max(Integer::compare).orElse(0));
        }
        return state;
    }

    static @Nullable IntegerProperty ageOf(Block block) {
        for (Property<?> p : block.getStateDefinition().getProperties()) {
            // Only an integer property literally named "age" counts, and the first match is
            // returned. A growth property under any other name leaves the block unstaged.
            if (p instanceof IntegerProperty ip && p.getName().equals("age")) {
                return ip;
            }
        }
        return null;
    }

    private static @Nullable Field stemFruit;

    /** The fruit a stem grows, read by reflection from {@code StemBlock.fruit}. */
    private static @Nullable Block stemFruit(StemBlock stem) {
        try {
            // The Field is looked up once and reused. setAccessible lets the read succeed
            // regardless of the field's declared access.
            if (stemFruit == null) {
                stemFruit = StemBlock.class.getDeclaredField("fruit");
                stemFruit.setAccessible(true);
            }
            Object key = stemFruit.get(stem);
            // The field is expected to hold a registry key for the fruit block. Any other value
            // gives no fruit.
            if (!(key instanceof ResourceKey<?> rk)) {
                return null;
            }
            Block fruit = BuiltInRegistries.BLOCK.get((ResourceKey<Block>) rk);
            return fruit == Blocks.AIR ? null : fruit;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    private static @Nullable Block guess(ResourceLocation sapling, String suffix) {
        String path = sapling.getPath();
        // Strips the sapling suffix and appends the wanted one. For example, minecraft:oak_sapling
        // with "_log" gives minecraft:oak_log, and mangrove_propagule with "_leaves" gives
        // mangrove_leaves.
        if (path.endsWith("_sapling")) {
            path = path.substring(0, path.length() - "_sapling".length());
        } else if (path.endsWith("_propagule")) { // mangrove
            path = path.substring(0, path.length() - "_propagule".length());
        }
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(sapling.getNamespace(), path + suffix);
        // containsKey is checked first because get would return air for a missing id.
        return BuiltInRegistries.BLOCK.containsKey(id) ? BuiltInRegistries.BLOCK.get(id) : null;
    }

    /** Null when the seed is empty or unplantable. */
    public static @Nullable PlantInfo resolve(ItemStack seed) {
        return seed.isEmpty() ? null : resolve(seed.getItem());
    }

    public static @Nullable PlantInfo resolve(Item seed) {
        // Drop every cached result when the rules change.
        if (cacheGeneration != PlanterRules.generation()) {
            CACHE.clear();
            cacheGeneration = PlanterRules.generation();
        }
        // Cached empty results are unwrapped to null here.
        return CACHE.computeIfAbsent(seed, item -> Optional.ofNullable(detect(item)))
                .orElse(null);
    }

}
