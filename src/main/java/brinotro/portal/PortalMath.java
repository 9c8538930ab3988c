package brinotro.portal;

/** Pure portal rules: in-dimension cost is per-block distance, cross-dimension a flat cost. */
public final class PortalMath {

    private PortalMath() {
    }

    public static long cost(boolean sameDimension, double distance, int fePerBlock, int dimensionCost) {
        // Rounded up, e.g. 12.5 blocks at 3 FE per block = 37.5, which becomes 38 FE.
        return sameDimension ? (long) Math.ceil(distance * fePerBlock) : dimensionCost;
    }

    /** Cross-dimension needs at least the configured tier; same-dimension the distance must be
     *  within this portal's range. */
    public static boolean canReach(int tier, boolean sameDimension, double distance, int range,
                                   int dimensionTier) {
        if (!sameDimension) {
            // Across dimensions, distance and range are ignored.
            return tier >= dimensionTier;
        }
        // Inclusive, so a partner exactly at the range is reachable.
        return distance <= range;
    }
}
