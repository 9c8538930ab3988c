package brinotro.machine.side;

import net.minecraft.network.chat.Component;

/**
 * Modo de um lado para um tipo de recurso. Cabe em 2 bits e o ordinal é gravado, então a
 * ordem não muda; OFF é o 0, o valor de um tipo não declarado.
 */
public enum SideMode {

    OFF(0x5A626E),
    INPUT(0x3C8CFF),
    OUTPUT(0xFF8A1E),
    BOTH(0x3DDC6A);

    private final int rgb;

    SideMode(int rgb) {
        this.rgb = rgb;
    }

    /** Se o lado recebe o recurso. */
    public boolean canInput() {
        return this == INPUT || this == BOTH;
    }

    /** Se o lado entrega o recurso. */
    public boolean canOutput() {
        return this == OUTPUT || this == BOTH;
    }

    /** Cor do modo nas telas e no overlay, sem alfa. */
    public int rgb() {
        return rgb;
    }

    public Component getName() {
        return Component.translatable("gui.brinotro.side.mode." + name().toLowerCase());
    }

    public static SideMode byId(int id) {
        SideMode[] all = values();
        return all[Math.max(0, Math.min(all.length - 1, id))];
    }
}
