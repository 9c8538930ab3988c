package brinotro.machine;

import java.util.Locale;

import net.minecraft.network.chat.Component;

/**
 * Como o sinal de redstone controla a máquina. O ordinal é gravado no NBT e sincronizado
 * com a tela, então a ordem não muda.
 */
public enum RedstoneMode {

    /** Roda com ou sem sinal. */
    IGNORE,
    /** Só roda com sinal. */
    HIGH,
    /** Só roda sem sinal. */
    LOW;

    /** Se a máquina pode rodar com este sinal. */
    public boolean allows(boolean powered) {
        return switch (this) {
            case IGNORE -> true;
            case HIGH -> powered;
            case LOW -> !powered;
        };
    }

    /** Próximo modo do ciclo. */
    public RedstoneMode next() {
        return values()[(ordinal() + 1) % values().length];
    }

    public Component getName() {
        return Component.translatable("gui.brinotro.redstone." + name().toLowerCase(Locale.ROOT) + ".name");
    }

    public static RedstoneMode byId(int id) {
        RedstoneMode[] all = values();
        return all[Math.max(0, Math.min(all.length - 1, id))];
    }
}
