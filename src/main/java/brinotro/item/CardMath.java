package brinotro.item;

import net.minecraft.world.item.ItemStack;

import brinotro.config.PoeConfig;

/** Helpers converting a stacked card count into a cumulative effect. */
public final class CardMath {
    private CardMath() {}

    /** Whether the card may stack in one slot; SILK_TOUCH, SMELTER, SEED_FILTER and COMPOSTING are one per slot. */
    public static boolean stackable(ItemStack stack) {
        // Anything that is not an UpgradeCardItem counts as not stackable.
        return stack.getItem() instanceof UpgradeCardItem c
                && c.getType() != CardType.SILK_TOUCH && c.getType() != CardType.SMELTER
                && c.getType() != CardType.SEED_FILTER && c.getType() != CardType.COMPOSTING;
    }

    public static int slotLimit(ItemStack stack) {
        return PoeConfig.CARD_MAX_STACK.get();
    }

    /** count stacked α-cards ⇒ time × 1/(1+count·(1/α−1)); count=0 ⇒ 1. */
    public static double timeMultiplier(double alpha, int count) {
        // A non-positive alpha returns 1 instead of dividing by zero. Example: alpha 0.5 and count
        // 2 give ratio 1, so time × 1/3.
        if (count <= 0 || alpha <= 0) return 1.0;
        double ratio = 1.0 / alpha - 1.0; // per-card speedup
        return 1.0 / (1.0 + count * ratio);
    }

    /** Linear: count stacked β-cards ⇒ energy × (1 + count·(β−1)); count=0 ⇒ 1. */
    public static double energyMultiplier(double beta, int count) {
        return count <= 0 ? 1.0 : 1.0 + count * (beta - 1.0);
    }

    /** Linear additive stat: perCard × count, capped at Integer.MAX_VALUE; count 0 ⇒ 0. */
    public static int scaled(int perCard, int count) {
        // Multiplying in long keeps perCard × count from wrapping before the cap is applied.
        return count <= 0 ? 0 : (int) Math.min(Integer.MAX_VALUE, (long) perCard * count);
    }

    /** max(floor, base^count); count 0 ⇒ 1. */
    public static double efficiency(double base, int count, double floor) {
        // The floor bounds the decay when base < 1. Example: 0.8^3 = 0.512 with floor 0.6 gives
        // 0.6.
        return count <= 0 ? 1.0 : Math.max(floor, Math.pow(base, count));
    }
}
