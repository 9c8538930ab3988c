package brinotro.drone;

import brinotro.material.PoeMaterial;

/**
 * Each drone's numbers per material: battery (FE), module slots,
 * use per tick while deployed, damage per shot, Magnet radius and health.
 */
public record DroneStats(int capacity, int slots, int drain, float damage, double magnetRadius, float health) {

    public static DroneStats of(PoeMaterial material) {
        return switch (material) {
            case VOLTIUM -> new DroneStats(100_000, 1, 2, 4F, 6.0, 20F);
            case RESONITE -> new DroneStats(250_000, 2, 3, 6F, 8.0, 30F);
            case PYRIUM -> new DroneStats(1_000_000, 3, 4, 8F, 10.0, 40F);
            case NYXIUM -> new DroneStats(2_000_000, 4, 5, 11F, 12.0, 50F);
            case ZENITHIUM -> new DroneStats(4_000_000, 5, 6, 15F, 16.0, 60F);
        };
    }
}
