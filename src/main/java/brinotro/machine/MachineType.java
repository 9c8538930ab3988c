/*
 * Machine kinds, each carrying its pool's string key; the ocean nutritive pool key is a separate
 * constant with no enum value.
 */
package brinotro.machine;

public enum MachineType {
    MINERAL("mineral"),
    PASTORAL("pastoril"),
    SHADOW("sombrio"),
    NUTRITIVE("nutritivo_terra");

    /** Chave da piscina nutritiva do oceano. */
    public static final String NUTRITIVE_OCEAN_POOL = "nutritivo_oceano";

    private final String poolKey;

    MachineType(String poolKey) {
        this.poolKey = poolKey;
    }

    public String getPoolKey() {
        return poolKey;
    }
}
