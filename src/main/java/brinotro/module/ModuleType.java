package brinotro.module;

import java.util.Locale;

import brinotro.exosuit.ExosuitTableLayout;

/**
 * Os tipos de módulo do exotraje. Cada tipo tem um item próprio
 * ({@code module_<id>}), um nível máximo e o tier mínimo da peça que o aceita.
 */
public enum ModuleType {
    NIGHT_VISION(1, 1),
    WATER_BREATHING(1, 1),
    AUTO_FEED(1, 1),
    LUCK(10, 1),
    ENERGY_CAPACITY(10, 1),
    FLIGHT(1, 3),
    EXTRA_HEALTH(10, 1),
    RESISTANCE(10, 1),
    FIRE_RESISTANCE(1, 1),
    CHARGER(1, 1),
    SPEED(10, 1),
    HASTE(10, 1),
    STRENGTH(10, 1),
    JUMP_BOOST(10, 1),
    FALL_PROTECTION(1, 1),
    STEP_ASSIST(1, 1);

    private final int maxLevel;
    private final int minPieceTier;

    ModuleType(int maxLevel, int minPieceTier) {
        this.maxLevel = maxLevel;
        this.minPieceTier = minPieceTier;
    }

    /** id em minúsculas: night_vision, water_breathing, ... */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** Nível máximo do módulo (1 = módulo liga/desliga, sem níveis). */
    public int maxLevel() {
        return maxLevel;
    }

    /** Tier mínimo do material da peça que aceita o módulo. */
    public int minPieceTier() {
        return minPieceTier;
    }

    /** O módulo tem coluna na peça de índice {@code piece} (capacete, peitoral, calças, botas)? */
    public boolean fits(int piece) {
        if (piece < 0 || piece >= ExosuitTableLayout.TYPED.length) {
            return false;
        }
        for (ModuleType type : ExosuitTableLayout.TYPED[piece]) {
            if (type == this) {
                return true;
            }
        }
        return false;
    }
}
