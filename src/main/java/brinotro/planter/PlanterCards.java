/*
 * The fixed set of card types the planter takes.
 */
package brinotro.planter;

import java.util.List;

import brinotro.item.CardType;

/** The cards the planter accepts. */
public final class PlanterCards {
    private PlanterCards() {}

    /**
     * List.of makes this unmodifiable, so it always holds exactly these eight card types.
     */
    public static final List<CardType> ACCEPTED = List.of(
        CardType.SPEED,
        CardType.EFFICIENCY,
        CardType.FORTUNE,
        CardType.STACK,
        CardType.SMELTER,
        CardType.ABUNDANT_HARVEST,
        CardType.SEED_FILTER,
        CardType.COMPOSTING);
}
