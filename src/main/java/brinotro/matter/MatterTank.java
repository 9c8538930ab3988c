/*
 * Fluid tank that accepts only plasma matter, reports every content change through a callback, and
 * can hand out wrappers that allow only draining or only filling while still exposing contents and
 * capacity.
 */
package brinotro.matter;

import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import brinotro.registry.ModFluids;

public class MatterTank extends FluidTank {
    private final Runnable onChanged;

    public MatterTank(int capacity, Runnable onChanged) {
        // The validator rejects every fluid other than plasma matter, so filling with anything
        // else fills 0.
        super(capacity, stack -> stack.getFluid().isSame((Fluid) ModFluids.PLASMA_MATTER.get()));
        this.onChanged = onChanged;
    }

    @Override
    protected void onContentsChanged() {
        onChanged.run();
    }

    public int amount() {
        return getFluidAmount();
    }

    public int addMatter(int amount) {
        // Returns the amount actually accepted, limited by free space; with 900 of 1000 stored,
        // adding 250 returns 100.
        return fill(new FluidStack((Fluid) ModFluids.PLASMA_MATTER.get(), amount), IFluidHandler.FluidAction.EXECUTE);
    }

    public void useMatter(int amount) {
        // Drains up to the amount asked for; a shortfall is not reported to the caller.
        drain(amount, IFluidHandler.FluidAction.EXECUTE);
    }

    public int space() {
        return getCapacity() - getFluidAmount();
    }

    public IFluidHandler drainOnly() {
        return new Restricted(this, false, true);
    }

    public IFluidHandler fillOnly() {
        return new Restricted(this, true, false);
    }

    /**
     * Forwards to the wrapped tank. The flags gate fill and drain, reading is always allowed, and
     * the single tank index is ignored.
     */
    private record Restricted(FluidTank tank, boolean canFill, boolean canDrain) implements IFluidHandler {
        @Override
        public int getTanks() {
            return 1;
        }

        @Override
        public FluidStack getFluidInTank(int i) {
            return tank.getFluid();
        }

        @Override
        public int getTankCapacity(int i) {
            return tank.getCapacity();
        }

        @Override
        public boolean isFluidValid(int i, FluidStack stack) {
            // A drain-only view reports every fluid as invalid, in line with its fill returning 0.
            return canFill && tank.isFluidValid(stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            return canFill ? tank.fill(resource, action) : 0;
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            return canDrain ? tank.drain(resource, action) : FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            return canDrain ? tank.drain(maxDrain, action) : FluidStack.EMPTY;
        }
    }
}
