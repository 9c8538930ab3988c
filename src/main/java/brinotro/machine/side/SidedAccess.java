/*
 * Wraps item, energy and fluid handlers so one side of a machine exposes only what its SideMode
 * allows. Each factory returns null for a missing handler or an OFF side. It returns the handler
 * itself for BOTH. For INPUT or OUTPUT it returns a record that forwards reads and blocks the
 * disallowed direction. Each record takes its two flags from canInput and canOutput, so INPUT
 * gives (true, false) and OUTPUT gives (false, true).
 */
package brinotro.machine.side;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Visões dos handlers limitadas pelo modo do lado: OFF não expõe nada, INPUT só recebe,
 * OUTPUT só entrega e BOTH devolve o handler inteiro.
 */
public final class SidedAccess {

    private SidedAccess() {}

    @Nullable
    public static IItemHandler items(@Nullable IItemHandler handler, SideMode mode) {
        // Returning null means the side offers no item handler at all, rather than a handler that
        // refuses everything.
        if (handler == null || mode == SideMode.OFF) {
            return null;
        }
        // BOTH skips the wrapper entirely, so callers get the original object with no extra layer.
        return mode == SideMode.BOTH ? handler : new Items(handler, mode.canInput(), mode.canOutput());
    }

    @Nullable
    public static IEnergyStorage energy(@Nullable IEnergyStorage storage, SideMode mode) {
        if (storage == null || mode == SideMode.OFF) {
            return null;
        }
        // Same rule as for items: null when OFF, the original storage for BOTH, a one-way view
        // otherwise.
        return mode == SideMode.BOTH ? storage : new Energy(storage, mode.canInput(), mode.canOutput());
    }

    @Nullable
    public static IFluidHandler fluids(@Nullable IFluidHandler handler, SideMode mode) {
        if (handler == null || mode == SideMode.OFF) {
            return null;
        }
        // Same rule again for fluids, with filling as input and draining as output.
        return mode == SideMode.BOTH ? handler : new Fluids(handler, mode.canInput(), mode.canOutput());
    }

    /**
     * Slot count, contents and limits are forwarded in every mode, so a neighbour can see what an
     * input-only or output-only side holds.
     */
    private record Items(IItemHandler handler, boolean canInsert, boolean canExtract) implements IItemHandler {
        @Override
        public int getSlots() {
            return handler.getSlots();
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return handler.getStackInSlot(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // A blocked insert returns the full stack as remainder, the item handler's way of
            // saying nothing was accepted.
            return canInsert ? handler.insertItem(slot, stack, simulate) : stack;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // A blocked extract returns EMPTY, meaning nothing came out.
            return canExtract ? handler.extractItem(slot, amount, simulate) : ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            return handler.getSlotLimit(slot);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // The direction flag is checked first, so a blocked side answers false without asking
            // the handler.
            return canInsert && handler.isItemValid(slot, stack);
        }
    }

    /**
     * Stored and maximum energy are forwarded unchanged, so gauges read the real values on one-way
     * sides.
     */
    private record Energy(IEnergyStorage storage, boolean canInsert, boolean canTake) implements IEnergyStorage {
        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            // Zero accepted tells the caller nothing went in. The simulate flag is passed through
            // only when the direction is allowed.
            return canInsert ? storage.receiveEnergy(toReceive, simulate) : 0;
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            return canTake ? storage.extractEnergy(toExtract, simulate) : 0;
        }

        @Override
        public int getEnergyStored() {
            return storage.getEnergyStored();
        }

        @Override
        public int getMaxEnergyStored() {
            return storage.getMaxEnergyStored();
        }

        @Override
        public boolean canExtract() {
            // Both flags must agree: the side's direction and the storage's own ability to release
            // energy.
            return canTake && storage.canExtract();
        }

        @Override
        public boolean canReceive() {
            // Both flags must agree: the side's direction and the storage's own ability to accept
            // energy.
            return canInsert && storage.canReceive();
        }
    }

    private record Fluids(IFluidHandler handler, boolean canFill, boolean canDrain) implements IFluidHandler {
        @Override
        public int getTanks() {
            return handler.getTanks();
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            return handler.getFluidInTank(tank);
        }

        @Override
        public int getTankCapacity(int tank) {
            return handler.getTankCapacity(tank);
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            // A drain-only side reports no fluid as valid, so callers do not try to fill it.
            return canFill && handler.isFluidValid(tank, stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            // Zero filled tells the caller nothing went in, and the tank is left unchanged.
            return canFill ? handler.fill(resource, action) : 0;
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            // Both drain overloads return EMPTY when draining is blocked, whether asked by fluid
            // type or by amount.
            return canDrain ? handler.drain(resource, action) : FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            return canDrain ? handler.drain(maxDrain, action) : FluidStack.EMPTY;
        }
    }
}
