package brinotro.machine;

import net.neoforged.neoforge.energy.EnergyStorage;

/**
 * Buffer de energia de uma máquina. Os limites de entrada e saída valem para quem vem de fora;
 * a própria máquina gera e gasta pelos métodos internos, sem limite. Toda mudança chama
 * {@code onChanged} (em geral {@code setChanged} do BE).
 */
public class MachineEnergyStorage extends EnergyStorage {

    private final Runnable onChanged;

    public MachineEnergyStorage(int capacity, int maxReceive, int maxExtract, Runnable onChanged) {
        super(capacity, maxReceive, maxExtract);
        this.onChanged = onChanged;
    }

    @Override
    public int receiveEnergy(int toReceive, boolean simulate) {
        int received = super.receiveEnergy(toReceive, simulate);
        if (received > 0 && !simulate) {
            onChanged.run();
        }
        return received;
    }

    @Override
    public int extractEnergy(int toExtract, boolean simulate) {
        int extracted = super.extractEnergy(toExtract, simulate);
        if (extracted > 0 && !simulate) {
            onChanged.run();
        }
        return extracted;
    }

    /** Põe a energia num valor, dentro de 0 e da capacidade. */
    public void setEnergy(int value) {
        int clamped = Math.max(0, Math.min(capacity, value));
        if (clamped != energy) {
            energy = clamped;
            onChanged.run();
        }
    }

    /** Muda a capacidade; a energia acima dela é perdida. */
    public void setCapacity(int value) {
        int clamped = Math.max(0, value);
        if (clamped != capacity) {
            capacity = clamped;
            energy = Math.min(energy, capacity);
            onChanged.run();
        }
    }

    public void setMaxExtract(int value) {
        maxExtract = Math.max(0, value);
    }

    /** Energia gerada pela máquina, sem o limite de entrada. */
    public void generateInternal(int amount) {
        setEnergy(energy + Math.max(0, Math.min(amount, capacity - energy)));
    }

    /** Energia gasta pela máquina, sem o limite de saída. */
    public void consumeInternal(int amount) {
        setEnergy(energy - Math.max(0, Math.min(amount, energy)));
    }
}
