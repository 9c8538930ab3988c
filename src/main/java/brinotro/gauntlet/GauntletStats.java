package brinotro.gauntlet;

import brinotro.material.PoeMaterial;

/**
 * The numbers behind each element's gauntlet. They climb with the material's
 * tier.
 */
public record GauntletStats(
        int capacity,
        float rapidDamage,
        int rapidCost,
        float chargedDamage,
        int chargedCost,
        int chargeTicks,
        float areaDamage,
        float areaRadius,
        int areaCost
) {
    /** Ticks between rapid bolts. */
    public static final int RAPID_INTERVAL = 5;

    /** The area pulse's cooldown, in ticks. */
    public static final int AREA_COOLDOWN = 20;

    /** The smallest charge that counts. */
    public static final double MIN_CHARGE = 0.1D;

    public static GauntletStats of(PoeMaterial material) {
        // The switch has no default, so each new material needs its own case before it compiles.
        return switch (material) {
            case VOLTIUM -> new GauntletStats(200_000, 4F, 200, 16F, 1500, 30, 6F, 3.0F, 3000);
            case RESONITE -> new GauntletStats(500_000, 6F, 300, 24F, 2200, 30, 9F, 3.5F, 4500);
            case PYRIUM -> new GauntletStats(1_200_000, 8F, 400, 32F, 3000, 30, 12F, 4.0F, 6000);
            case NYXIUM -> new GauntletStats(3_000_000, 11F, 550, 44F, 4000, 30, 16F, 4.5F, 8000);
            case ZENITHIUM -> new GauntletStats(8_000_000, 15F, 750, 60F, 5500, 30, 22F, 5.0F, 11000);
        };
    }

    /** The charge fraction a hold earns: {@code heldTicks / chargeTicks}, clamped to 0..1. */
    public static double charge(int heldTicks, int chargeTicks) {
        // A chargeTicks of 0 or less is treated as 1 to avoid dividing by zero. 15 of 30 ticks
        // gives 0.5.
        return Math.max(0D, Math.min(1D, (double) heldTicks / Math.max(1, chargeTicks)));
    }

    /**
     * The charged bolt scales with the charge: a quarter of the maximum with
     * no charge, the full maximum at full charge.
     */
    public static float chargedDamage(float max, double charge) {
        // Max 16 at charge 0.5 gives 16 × 0.625 = 10.
        return (float) (max * (0.25D + 0.75D * charge));
    }

    public static int chargedCost(int max, double charge) {
        // Rounded up, so 1500 at 0.5 gives 937.5, which becomes 938.
        return (int) Math.ceil(max * (0.25D + 0.75D * charge));
    }

    /** Power raises damage, Infinity halves energy use. */
    public static float withPower(float damage, int power) {
        // Because of power + 1, level 1 already adds 50% and level 3 doubles the damage.
        return power > 0 ? damage * (1F + 0.25F * (power + 1)) : damage;
    }

    public static int withInfinity(int cost, boolean infinity) {
        // Integer division rounds down, so an odd cost loses half a point and a cost of 1 becomes
        // free.
        return infinity ? cost / 2 : cost;
    }
}
