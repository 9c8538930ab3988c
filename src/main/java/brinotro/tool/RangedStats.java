package brinotro.tool;

import brinotro.material.PoeMaterial;

/**
 * Per-material ranged weapon stats: a draw speed multiplier and a damage multiplier.
 */
public record RangedStats(float drawSpeed, float damage) {

    /**
     * The switch covers every material, so a new PoeMaterial constant will not compile until it
     * gets its own stats here.
     */
    public static RangedStats of(PoeMaterial material) {
        return switch (material) {
            case VOLTIUM -> new RangedStats(1.1111112f, 1.25f);
            case RESONITE -> new RangedStats(1.25f, 1.5f);
            case PYRIUM -> new RangedStats(1.5384616f, 3.75f);
            case NYXIUM -> new RangedStats(2.0f, 4.5f);
            case ZENITHIUM -> new RangedStats(2.857143f, 6.0f);
        };
    }
}
