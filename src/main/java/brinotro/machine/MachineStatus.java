/*
 * Machine states, each pairing a translation key suffix with a display color. byId decodes
 * ordinals, so the order of the constants is part of the encoding.
 */
package brinotro.machine;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public enum MachineStatus {
    WORKING("working", ChatFormatting.GREEN),
    NO_CORE("no_core", ChatFormatting.RED),
    NO_ENERGY("no_energy", ChatFormatting.RED),
    OUTPUT_FULL("output_full", ChatFormatting.GOLD),
    EMPTY_POOL("empty_pool", ChatFormatting.RED),
    STRUCTURE_REQUIRED("structure_required", ChatFormatting.LIGHT_PURPLE),
    DISABLED("disabled", ChatFormatting.GRAY);

    private final String key;
    private final ChatFormatting color;

    MachineStatus(String key, ChatFormatting color) {
        this.key = key;
        this.color = color;
    }

    public Component getText() {
        return Component.translatable("gui.brinotro.status." + key).withStyle(color);
    }

    public static MachineStatus byId(int id) {
        MachineStatus[] values = values();
        // Out-of-range ids, such as -1 or 7, fall back to NO_CORE.
        return id >= 0 && id < values.length ? values[id] : NO_CORE;
    }
}
