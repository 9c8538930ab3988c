package brinotro.reactor;

/**
 * Cálculos puros do calor do Reator de Plasma — sem o Minecraft.
 */
public final class ReactorHeat {
    /** Tamanhos suportados (lado do multibloco). */
    public static final int[] SIZES = {3, 5, 7, 9, 11, 15};

    /** Calor gerado por tick, por tamanho (padrão). */
    public static final int[] DEFAULT_HEAT = {1, 2, 4, 8, 12, 24};

    /** Temperatura exibida com o reator frio. */
    public static final int COLD = 20;
    /** Temperatura exibida no calor máximo (derretimento). */
    public static final int MELTDOWN = 2000;

    private ReactorHeat() {}

    /** Índice do tamanho em {@link #SIZES}, ou -1 se não é um tamanho suportado. */
    public static int sizeIndex(int size) {
        for (int i = 0; i < SIZES.length; i++) {
            if (SIZES[i] == size) return i;
        }
        return -1;
    }

    /** O calor máximo = calor por tick × segundos × 20 ticks (no mínimo 1). */
    public static long maxHeat(int heatPerTick, int seconds) {
        // The cast to long happens before multiplying. With 24 per tick and 60 s the result is 24
        // × 60 × 20 = 28800; non-positive inputs count as 1, so the minimum is 20.
        return Math.max(1L, (long) Math.max(1, heatPerTick) * Math.max(1, seconds) * 20L);
    }

    /** Fração do máximo, 0..1 (já limitada). Zero máximo = não há o que esquentar. */
    public static double fraction(long heat, long max) {
        return max <= 0 ? 0.0 : Math.max(0.0, Math.min(1.0, (double) heat / max));
    }

    /** Temperatura exibida: cresce de {@link #COLD} até {@link #MELTDOWN} conforme a fração do máximo. */
    public static int temperature(long heat, long max) {
        // At half the maximum the result is 20 + round(0.5 × 1980) = 1010.
        return COLD + (int) Math.round(fraction(heat, max) * (MELTDOWN - COLD));
    }

    /** mB de refrigerante que remove o calor. Arredonda pra cima. */
    public static int mbFor(long heat, int heatPerBucket) {
        if (heatPerBucket <= 0 || heat <= 0) return 0;
        // Ceiling division capped at Integer.MAX_VALUE. For heat 1 and 300 per bucket, (1000 +
        // 299) / 300 = 4 mB.
        return (int) Math.min(Integer.MAX_VALUE,
            (heat * 1000L + heatPerBucket - 1) / heatPerBucket);
    }

    /** Ticks até o derretimento no ritmo atual (Long.MAX_VALUE se não esquenta). */
    public static long ticksToMeltdown(long heat, long max, int perTick) {
        if (perTick <= 0) return Long.MAX_VALUE;
        // Rounds up and is never negative. For max 28800, heat 28790 and 24 per tick, (10 + 23) /
        // 24 = 1 tick.
        return Math.max(0, (max - heat + perTick - 1) / perTick);
    }

    /** Força da explosão do derretimento: 4 + lado, ×1,5 se catastrófica, no máximo 30. */
    public static float explosionPower(int size, boolean catastrophic) {
        float power = 4f + size;
        // For size 15, catastrophic: (4 + 15) × 1.5 = 28.5, under the cap of 30.
        return Math.min(30f, catastrophic ? power * 1.5f : power);
    }
}
