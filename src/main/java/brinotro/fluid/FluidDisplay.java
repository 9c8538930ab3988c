/*
 * Exposes a fluid stack, a client capacity and render bounds for drawing.
 */
package brinotro.fluid;

import net.neoforged.neoforge.fluids.FluidStack;

public interface FluidDisplay {
    FluidStack getFluid();

    int getClientCapacity();

    float[] getFluidBounds();

    default boolean octagonalFluid() {
        return false;
    }
}
