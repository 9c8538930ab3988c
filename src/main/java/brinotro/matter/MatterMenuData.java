package brinotro.matter;

import java.util.function.IntSupplier;

import net.minecraft.world.inventory.ContainerData;

import brinotro.machine.CoreMachineBlockEntity;

/**
 * Centraliza os índices do {@link ContainerData} do menu (sync servidor→cliente).
 *
 * <p>Inteiros de 16 bits são combinados; valores grandes (energia, tanque, capacidades) são divididos em high/low words.
 */
public final class MatterMenuData {
    /** Energia (RF), palavra baixa. */
    public static final int ENERGY_LOW = 0;
    /** Energia (RF), palavra alta. */
    public static final int ENERGY_HIGH = 1;
    /** Energia máxima (RF), palavra baixa. */
    public static final int CAP_LOW = 2;
    /** Energia máxima (RF), palavra alta. */
    public static final int CAP_HIGH = 3;
    /** Código de status atual. */
    public static final int STATUS = 4;
    /** Progresso atual (ticks). */
    public static final int PROGRESS = 5;
    /** Progresso máximo (ticks). */
    public static final int MAX_PROGRESS = 6;
    /** Conteúdo do tanque (mb), palavra baixa. */
    public static final int TANK_LOW = 7;
    /** Conteúdo do tanque (mb), palavra alta. */
    public static final int TANK_HIGH = 8;
    /** Capacidade do tanque (mb), palavra baixa. */
    public static final int TANK_CAP_LOW = 9;
    /** Capacidade do tanque (mb), palavra alta. */
    public static final int TANK_CAP_HIGH = 10;
    /** Valor exibido, palavra baixa. */
    public static final int VALUE_LOW = 11;
    /** Valor exibido, palavra alta. */
    public static final int VALUE_HIGH = 12;
    /** Quantidade total de índices. */
    public static final int COUNT = 13;

    private MatterMenuData() {
    }

    /**
     * Cria o {@link ContainerData} de leitura para a sincronização da máquina: cada índice lê um dos
     * suppliers informados.
     *
     * @param machine    máquina de origem (fornece energia atual/máxima).
     * @param value      valor genérico exibido (semântica depende do tipo de máquina).
     */
    public static ContainerData of(CoreMachineBlockEntity machine, IntSupplier status, IntSupplier progress, IntSupplier maxProgress, IntSupplier tank, IntSupplier tankCap, IntSupplier value) {
        return new ContainerData() {
            @Override
            public int get(int i) {
                // Energy is re-read on every get call, once per index.
                int energy = machine.getEnergyStorage().getEnergyStored();
                int capacity = machine.getEnergyStorage().getMaxEnergyStored();
                return switch (i) {
                    // Vanilla syncs each data slot as a 16-bit short, so 32-bit values are split.
                    // For example, 70000 (0x11170) goes as low 0x1170 and high 1.
                    case ENERGY_LOW -> energy & 0xffff;
                    case ENERGY_HIGH -> energy >>> 16;
                    case CAP_LOW -> capacity & 0xffff;
                    case CAP_HIGH -> capacity >>> 16;
                    case STATUS -> status.getAsInt();
                    // Progress and max progress use a single slot, so they are clamped to 32767,
                    // the largest positive short.
                    case PROGRESS -> Math.min(32767, progress.getAsInt());
                    case MAX_PROGRESS -> Math.min(32767, maxProgress.getAsInt());
                    case TANK_LOW -> tank.getAsInt() & 0xffff;
                    case TANK_HIGH -> tank.getAsInt() >>> 16;
                    case TANK_CAP_LOW -> tankCap.getAsInt() & 0xffff;
                    case TANK_CAP_HIGH -> tankCap.getAsInt() >>> 16;
                    case VALUE_LOW -> value.getAsInt() & 0xffff;
                    case VALUE_HIGH -> value.getAsInt() >>> 16;
                    // Indices beyond COUNT read as 0.
                    default -> 0;
                };
            }

            @Override
            public void set(int i, int v) {
            }

            @Override
            public int getCount() {
                return COUNT;
            }
        };
    }

    /** Recombina um valor de duas palavras de 16 bits ({@code low / low+1}) em um inteiro. */
    public static int combine(ContainerData d, int low) {
        // Both halves are masked because a received short can arrive sign-extended. A low word
        // 0xFFFF read as -1 must become 65535 before the halves are joined.
        return (d.get(low) & 0xffff) | ((d.get(low + 1) & 0xffff) << 16);
    }
}
