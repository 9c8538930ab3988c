package brinotro.drone;

import java.util.Locale;

/**
 * The drone's modules. The order is that of the bits of the synced mask
 * ({@code 1 << ordinal()}); do not reorder.
 */
public enum DroneModule {
    /** Pulls items off the ground within a radius around the owner. */
    MAGNET,
    /** Unlocks the second half of the inventory. */
    COLLECTOR,
    /** Repairs the owner's armour. */
    REPAIR,
    /** Lights a light block where the drone is. */
    LIGHT,
    /** Doubles the damage and the rate of fire. */
    COMBAT;

    /** Lower-case id: items {@code drone_module_<id>}. */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }
}
