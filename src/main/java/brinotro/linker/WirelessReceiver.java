package brinotro.linker;

import brinotro.machine.MachineEnergyStorage;

/**
 * A machine that can be the receiving end of a wireless link; linked
 * sources send their stored FE to it.
 */
public interface WirelessReceiver {
    /**
     * Offer up to `amount` FE from the wireless network.
     *
     * @return how much this receiver accepted
     */
    int receiveWireless(int amount);

    /** Shared accept-logic for machine energy stores. */
    static int fill(MachineEnergyStorage storage, int amount) {
        // Clamped to free space and never negative: 500 offered to a 900/1000 store accepts 100,
        // and an overfull store accepts 0.
        int accepted = Math.max(0, Math.min(amount, storage.getMaxEnergyStored()
                - storage.getEnergyStored()));
        storage.generateInternal(accepted);
        return accepted;
    }
}
