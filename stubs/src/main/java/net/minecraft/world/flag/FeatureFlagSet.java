// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    private static final FeatureFlagSet EMPTY = new FeatureFlagSet(0);
    private final long mask;

    private FeatureFlagSet(long mask) { this.mask = mask; }

    public static FeatureFlagSet of() { return EMPTY; }
    public static FeatureFlagSet of(FeatureFlag flag, FeatureFlag... more) {
        long m = flag.mask;
        for (FeatureFlag f : more) m |= f.mask;
        return new FeatureFlagSet(m);
    }

    /**
     * Masks are ORed with no universe check; Minecraft throws on mismatched universes.
     */
    public FeatureFlagSet join(FeatureFlagSet other) { return new FeatureFlagSet(mask | other.mask); }

    @Override public boolean equals(Object o) { return o instanceof FeatureFlagSet s && s.mask == mask; }
    @Override public int hashCode() { return Long.hashCode(mask); }
}
