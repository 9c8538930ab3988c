/*
 * Reads and writes a gauntlet's five card slots, which are stored as the stack's container
 * component, and folds the installed cards into one record of effects: a time multiplier, a cost
 * multiplier, a summed fortune level and two flags. of walks only the slots that the gauntlet's
 * tier unlocks, and canAccept guards what may go into a slot. ticks and cost apply the folded
 * multipliers to base values. NONE is the neutral result for stacks that are not gauntlets or have
 * no stored cards.
 */
package brinotro.gauntlet;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

import brinotro.config.PoeConfig;
import brinotro.item.CardMath;
import brinotro.item.CardType;
import brinotro.item.UpgradeCardItem;

/**
 * The five installed upgrade cards of a gauntlet. Card counts stack, and the
 * combined cost multiplier is clamped to the configured efficiency floor.
 */
public record GauntletCards(double timeMultiplier, double costMultiplier, int fortune, boolean silkTouch, boolean smelter) {

    public static final int SLOTS = 5;

    /**
     * canAccept accepts only these types; of does not consult this set, so any other type falls to
     * its default branch.
     */
    public static final Set<CardType> ALLOWED = EnumSet.of(
            CardType.SPEED, CardType.EFFICIENCY, CardType.FORTUNE, CardType.SILK_TOUCH, CardType.SMELTER);

    /**
     * Multipliers of 1 leave ticks and cost unchanged apart from their floors.
     */
    public static final GauntletCards NONE = new GauntletCards(1D, 1D, 0, false, false);

    public static NonNullList<ItemStack> slots(ItemStack gauntlet) {
        // Starts with SLOTS empty entries, so stored contents shorter than five leave the
        // remaining slots empty.
        var list = NonNullList.withSize(SLOTS, ItemStack.EMPTY);
        gauntlet.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(list);
        return list;
    }

    public static void save(ItemStack gauntlet, List<ItemStack> cards) {
        gauntlet.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(cards));
    }

    public static GauntletCards of(ItemStack gauntlet) {
        if (gauntlet.getItem() instanceof PlasmaGauntletItem gauntletItem && gauntlet.has(DataComponents.CONTAINER)) {
            // The material tier doubles as the number of unlocked slots.
            return of(slots(gauntlet), gauntletItem.getMaterial().tier());
        }
        return NONE;
    }

    /**
     * Only the lowest {@code unlocked} slots count — that number tracks the
     * gauntlet's tier, so upgrading the gauntlet unlocks new card space.
     */
    public static GauntletCards of(List<ItemStack> cards, int unlocked) {
        double time = 1D;
        double cost = 1D;
        int fortune = 0;
        boolean silk = false;
        boolean smelter = false;

        // Bounded by both the tier and the list size, so a tier above five or a short list cannot
        // index past the end.
        for (int i = 0; i < Math.min(unlocked, cards.size()); i++) {
            if (!(cards.get(i).getItem() instanceof UpgradeCardItem card)) {
                continue;
            }
            // The stack count scales each card, so several copies in one slot act as a stronger
            // card.
            var count = cards.get(i).getCount();
            switch (card.getType()) {
                case SPEED -> time *= CardMath.timeMultiplier(PoeConfig.speedTime(card.getLevel()), count);
                // Each efficiency card is limited by the floor on its own, and the product is
                // clamped again below because the per-card results multiply.
                case EFFICIENCY -> cost *= CardMath.efficiency(PoeConfig.efficiency(card.getLevel()), count, PoeConfig.CARD_EFFICIENCY_FLOOR.get());
                case FORTUNE -> fortune += CardMath.scaled(PoeConfig.fortuneLevel(card.getLevel()), count);
                case SILK_TOUCH -> silk = true;
                case SMELTER -> smelter = true;
                default -> {}
            }
        }

        // Example: with a floor of 0.5, a combined cost multiplier of 0.4 becomes 0.5.
        return new GauntletCards(time, Math.max(PoeConfig.CARD_EFFICIENCY_FLOOR.get(), cost), fortune, silk, smelter);
    }

    /** Whether {@code stack} may go in slot {@code slot}. */
    public static boolean canAccept(List<ItemStack> cards, int slot, ItemStack stack) {
        if (!(stack.getItem() instanceof UpgradeCardItem card) || !ALLOWED.contains(card.getType())) {
            return false;
        }
        for (int i = 0; i < cards.size(); i++) {
            // Skipping the target slot lets a card replace one of its own type that is already in
            // that slot.
            if (i == slot) {
                continue;
            }
            // Refuse a second card of the same type, or one incompatible with an installed card.
            if (cards.get(i).getItem() instanceof UpgradeCardItem other
                    && (other.getType() == card.getType() || !other.getType().isCompatibleWith(card.getType()))) {
                return false;
            }
        }
        return true;
    }

    public int ticks(int base, int min) {
        // Example: base 20 with a multiplier of 0.5 gives 10; if min is 12, the result is 12.
        return Math.max(min, (int) Math.round(base * timeMultiplier));
    }

    public int cost(int base) {
        // Rounds up and keeps at least 1, so any positive base costs energy: base 10 at 0.33 gives
        // ceil(3.3) = 4, and base 1 at 0.25 gives 1.
        return base <= 0 ? 0 : Math.max(1, (int) Math.ceil(base * costMultiplier));
    }
}
