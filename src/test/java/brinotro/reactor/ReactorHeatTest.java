/*
 * Checks the reactor heat formulas with fixed numbers: heat cap, temperature scale, meltdown
 * countdown and explosion power. It also covers an invalid size, zero limits and coolant rounding.
 */
package brinotro.reactor;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Regras de calor do Reator de Plasma: máximo, temperatura, refrigerante e derretimento. */
class ReactorHeatTest {

    @Test
    void calorDoReatorAteODerretimento() {
        int size = 5;
        int perTick = ReactorHeat.DEFAULT_HEAT[ReactorHeat.sizeIndex(size)];
        long max = ReactorHeat.maxHeat(perTick, 60);
        // maxHeat(perTick, 60) must be 2400, so size 5's default per-tick heat has to give 2 × 60
        // × 20.
        assertEquals(2 * 60 * 20, max);
        assertEquals(ReactorHeat.COLD, ReactorHeat.temperature(0, max));
        // Half the cap gives the midpoint between COLD and MELTDOWN. The next line shows three
        // times the cap stays at MELTDOWN, so temperature is clamped.
        assertEquals((ReactorHeat.COLD + ReactorHeat.MELTDOWN) / 2, ReactorHeat.temperature(max / 2, max));
        assertEquals(ReactorHeat.MELTDOWN, ReactorHeat.temperature(max * 3, max));
        // Starting 1200 heat short of the cap, meltdown is expected in 600 ticks.
        assertEquals(600, ReactorHeat.ticksToMeltdown(max - 1200, max, perTick));
        assertEquals(9f, ReactorHeat.explosionPower(size, false));
        assertEquals(30f, ReactorHeat.explosionPower(21, true));
        // Tamanho inválido, limites em zero e refrigerante arredondando pra cima.
        assertEquals(-1, ReactorHeat.sizeIndex(4));
        // Zero inputs still give a cap from 20 to 39, since the integer division gives 1.
        assertEquals(1, ReactorHeat.maxHeat(0, 0) / 20);
        assertEquals(0.0, ReactorHeat.fraction(10, 0));
        // One heat out of 5000 still asks for 1 mB, because it rounds up.
        assertEquals(1, ReactorHeat.mbFor(1, 5000));
        assertEquals(500, ReactorHeat.mbFor(2500, 5000));
        // A zero cap gives 0 mB, and below, zero per-tick heat gives Long.MAX_VALUE ticks instead
        // of an error.
        assertEquals(0, ReactorHeat.mbFor(100, 0));
        assertEquals(Long.MAX_VALUE, ReactorHeat.ticksToMeltdown(0, 100, 0));
    }
}
