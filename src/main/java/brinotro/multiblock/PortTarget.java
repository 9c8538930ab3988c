package brinotro.multiblock;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Implemented by controller block entities that structure ports can feed.
 */
public interface PortTarget {
    /** Energy exposure for ports; {@code null} = not an energy controller. */
    @Nullable
    IEnergyStorage getPortEnergy();

    /** Item exposure for ports; {@code null} = not an item controller. */
    @Nullable
    IItemHandler getPortItems();

    /**
     * Fluid exposure for ports; {@code null} = not a fluid controller (the default).
     */
    @Nullable
    default IFluidHandler getPortFluids() {
        // This returns null by default, so energy-only or item-only controllers need not implement
        // it.
        return null;
    }

    /**
     * Side-aware variants; by default they ignore the side and use the untyped methods.
     */
    @Nullable
    default IEnergyStorage getPortEnergy(@Nullable Direction side) {
        // Ports always call the side-aware variants. Overriding only the untyped method exposes
        // the same handler on every face.
        return getPortEnergy();
    }

    @Nullable
    default IItemHandler getPortItems(@Nullable Direction side) {
        return getPortItems();
    }

    @Nullable
    default IFluidHandler getPortFluids(@Nullable Direction side) {
        return getPortFluids();
    }
}
