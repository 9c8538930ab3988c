/*
 * Per-material gun figures: energy capacity, energy per shot, damage, cooldown in ticks and range
 * in blocks.
 */
package brinotro.plasma;

import brinotro.material.PoeMaterial;

/** ティア別のプラズマガンスペック。 */
public record PlasmaGunStats(int capacity, int costPerShot, float damage,
        int cooldown, int range) {

    public static PlasmaGunStats of(PoeMaterial material) {
        // A switch expression with no default must name every PoeMaterial constant, so each
        // material gets stats.
        return switch (material) {
            case VOLTIUM -> new PlasmaGunStats(100_000, 400, 21.0F, 12, 32);
            case RESONITE -> new PlasmaGunStats(250_000, 600, 30.0F, 10, 40);
            case PYRIUM -> new PlasmaGunStats(1_000_000, 1200, 75.0F, 8, 48);
            case NYXIUM -> new PlasmaGunStats(2_500_000, 2000, 96.0F, 6, 56);
            case ZENITHIUM -> new PlasmaGunStats(8_000_000, 3000, 135.0F, 4, 64);
        };
    }
}
