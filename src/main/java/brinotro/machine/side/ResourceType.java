package brinotro.machine.side;

import net.minecraft.network.chat.Component;

/** Tipo de recurso que um lado da máquina pode mover. O ordinal entra nos ids dos botões. */
public enum ResourceType {

    ITEMS,
    ENERGY,
    FLUIDS;

    public Component getName() {
        return Component.translatable("gui.brinotro.resource." + name().toLowerCase());
    }

    public static ResourceType byId(int id) {
        ResourceType[] all = values();
        return all[Math.max(0, Math.min(all.length - 1, id))];
    }
}
