package brinotro.reactor;

import net.neoforged.neoforge.common.ModConfigSpec;

import brinotro.config.PoeConfig;

/**
 * Valores das células e cápsulas, lidos do config com valores padrão de
 * reserva.
 */
public final class CellValues {

    public static final String PLASMA_CELL = "brinotro:plasma_cell";
    public static final String REFINED_PLASMA_CELL = "brinotro:refined_plasma_cell";

    public static final String CRYO_CAPSULE = "brinotro:cryo_capsule";
    public static final String REFINED_CRYO_CAPSULE = "brinotro:refined_cryo_capsule";

    /** Valores padrão de versões anteriores. */
    public static final int OLD_PLASMA_CELL_TICKS = 6000;
    public static final int OLD_CRYO_CAPSULE_HEAT = 64000;

    public static final int CONFIG_VERSION = 2;

    private CellValues() {
    }

    /** Duração de uma célula de plasma conforme o tier. */
    public static int plasmaTicks(int tier) {
        // Tier 2 and above count as refined. Tier 1, or anything lower, gets the base values. The
        // literal numbers are used only when the config read throws.
        return tier >= 2 ? get(PoeConfig.REFINED_PLASMA_CELL_TICKS, 12000)
                : get(PoeConfig.PLASMA_CELL_TICKS, 3000);
    }

    /** Calor de uma cápsula criogênica conforme o tier. */
    public static int cryoHeat(int tier) {
        return tier >= 2 ? get(PoeConfig.REFINED_CRYO_CAPSULE_HEAT, 128000)
                : get(PoeConfig.CRYO_CAPSULE_HEAT, 32000);
    }

    /**
     * Any RuntimeException from reading the config value falls back to the given default, so
     * callers always get a number.
     */
    private static int get(ModConfigSpec.IntValue value, int fallback) {
        try {
            return value.get();
        } catch (RuntimeException e) {
            return fallback; // config indisponível: usa o padrão
        }
    }
}
