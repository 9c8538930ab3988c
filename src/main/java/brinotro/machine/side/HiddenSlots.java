package brinotro.machine.side;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.world.inventory.Slot;

/**
 * Slots escondidos na tela. A comparação é por identidade: dois slots podem ter o
 * mesmo {@code getContainerSlot}. Começa vazio.
 */
public final class HiddenSlots {

    private static volatile Set<Slot> hidden = Set.of();

    private HiddenSlots() {}

    public static boolean isHidden(Slot slot) {
        // Reads the volatile field once, so isEmpty and contains check the same set.
        Set<Slot> current = hidden;
        return !current.isEmpty() && current.contains(slot);
    }

    public static void hide(Iterable<Slot> slots) {
        Set<Slot> set = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Slot slot : slots) {
            set.add(slot);
        }
        // Publishes a fully built set in one volatile write, so readers never see it half filled.
        // Each call replaces the previous set rather than adding to it.
        hidden = set;
    }

    public static void clear() {
        hidden = Set.of();
    }
}
