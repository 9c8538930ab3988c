package brinotro.planter;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.jetbrains.annotations.Nullable;

/**
 * Everything the planter needs to know about one plant, deduced from the block registry and the
 * planter rules.
 */
public record PlantInfo(
    /** The seed that plants it. */
    Item seed,
    Kind kind,
    /** The growing block. */
    Block block,
    /** Null for plants without an age property; always null for trees and tall plants. */
    @Nullable
    IntegerProperty age,
    int maxAge,
    /** The state that shows the plant as finished growing. Wheat with age 7, a fruit for a stem. */
    BlockState harvest,
    /** The second block for DOUBLE plants. */
    @Nullable BlockState upper,
    /** The fruit block a stem grows. */
    @Nullable Block fruit,
    /** Tree only: the log block. */
    @Nullable Block log,
    /** Tree only: the leaves block. */
    @Nullable Block leaves,
    int growthTicks,
    int minTier,
    /** Optional soil block named by the rule. */
    @Nullable Block soil,
    /** Optional support block, for example the Mystical Agriculture crux. */
    @Nullable Block crux,
    /** True when the block is a Mystical Agriculture crop. */
    boolean mystical,
    /** The rule the plant was resolved with. */
    PlanterRules.Rule rule
) {
    /**
     * The resolver picks the kind in a fixed order (TREE, STEM, TALL, DOUBLE, CROP), and an
     * ageless CROP becomes SIMPLE.
     */
    public enum Kind {
        /** Single block with an "age" property. Wheat, carrot, potato, beetroot, ... */
        CROP,
        /** A stem (pumpkin, melon, custom) that grows a fruit. */
        STEM,
        /** Sapling that will become a tree. */
        TREE,
        /** Grows upward. Sugar cane, cactus, bamboo. */
        TALL,
        /** Two-block plants, or plants whose rule names an extra harvest block. */
        DOUBLE,
        /** No age property at all. */
        SIMPLE;
    }

    /**
     * Maps a position in the growth cycle to the block state to show. {@code fraction} runs 0..1
     * across the plant's stages, so it works for a crop of any {@code maxAge}.
     */
    public BlockState stateAt(float fraction) {
        BlockState state = block.defaultBlockState();
        if (age != null) {
            // The fraction is split into maxAge + 1 equal bands. With maxAge 7, fraction 0.5 gives
            // floor(4.0) = 4, and fraction 1.0 gives 8, which is clamped to 7.
            int a = Math.max(0, Math.min(maxAge, (int) Math.floor(fraction * (maxAge + 1))));
            // Clamp to the property's lowest value.
            int min = age.getPossibleValues().stream().min(Integer::compare).orElse(0);
            // This handles age properties whose lowest value is above 0.
            a = Math.max(min, a);
            // A value outside the property's range leaves the default state rather than throwing.
            if (age.getPossibleValues().contains(a)) {
                state = state.setValue(age, a);
            }
        }
        return state;
    }

    /**
     * This uses the same banding as stateAt without the property-minimum clamp. An ageless plant
     * is always stage 0.
     */
    public int stageAt(float fraction) {
        return age == null ? 0 : Math.max(0, Math.min(maxAge, (int) Math.floor(fraction * (maxAge + 1))));
    }

    public int stages() {
        // A plant without an age property counts as one stage.
        return age == null ? 1 : maxAge + 1;
    }

    public @Nullable IntegerProperty age() {
        return age;
    }

    public @Nullable BlockState upper() {
        return upper;
    }

    public @Nullable Block fruit() {
        return fruit;
    }

    public @Nullable Block log() {
        return log;
    }

    public @Nullable Block leaves() {
        return leaves;
    }

    public @Nullable Block soil() {
        return soil;
    }

    public @Nullable Block crux() {
        return crux;
    }
}
