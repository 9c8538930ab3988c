package brinotro.renewable;

public interface RenewableBlock {
    /**
     * Tier selects the configured FE output and also serves as transfer and link tier.
     */
    int getTier();

    /** Solar (true) or wind (false). */
    boolean isSolar();
}
