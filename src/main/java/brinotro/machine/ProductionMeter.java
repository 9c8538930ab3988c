package brinotro.machine;

import java.util.Arrays;

/**
 * Janela deslizante de 60 segundos da produção real de uma máquina. Cada
 * produção cai em um balde por segundo; o total dos baldes é a produção do
 * último minuto.
 */
public final class ProductionMeter {

    private static final int SECONDS = 60;
    private static final int TICKS_PER_SECOND = 20;

    private final long[] buckets = new long[SECONDS];
    private long lastSecond = Long.MIN_VALUE;

    /** Registra {@code amount} produzidos no tick {@code gameTime}. */
    public void add(long gameTime, long amount) {
        roll(gameTime);
        // The bucket is the second mod 60. For example, tick 1250 is second 62, which is bucket 2.
        buckets[Math.floorMod(gameTime / TICKS_PER_SECOND, SECONDS)] += amount;
    }

    /** Produção acumulada no último minuto, no tick {@code gameTime}. */
    public long perMinute(long gameTime) {
        roll(gameTime);
        long total = 0;
        for (long bucket : buckets) {
            total += bucket;
        }
        return total;
    }

    private void roll(long gameTime) {
        long second = gameTime / TICKS_PER_SECOND;
        // First use, or time going backwards, clears every bucket.
        if (lastSecond == Long.MIN_VALUE || second < lastSecond) {
            Arrays.fill(buckets, 0);
        } else if (second - lastSecond >= SECONDS) {
            Arrays.fill(buckets, 0);
        } else {
            // Clears each second since the last call, up to the current one, before it is added
            // to. Within the same second nothing is cleared.
            for (long s = lastSecond + 1; s <= second; s++) {
                buckets[Math.floorMod(s, SECONDS)] = 0;
            }
        }
        lastSecond = second;
    }
}
