package brinotro.compat;

import java.lang.reflect.Method;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;

import brinotro.BrinoTro;
import brinotro.exosuit.ExosuitArmorItem;
import brinotro.gauntlet.PlasmaGauntletItem;
import brinotro.material.PoeMaterial;
import brinotro.registry.ModTools;
import brinotro.tool.ToolKind;

/**
 * Sockets do Apotheosis nos itens do mod, fixados em {@link #SOCKETS}.
 *
 * Acoplado por reflexão ao evento do Apotheosis: se a classe ou os métodos não forem
 * encontrados, a integração não liga — e loga.
 */
public final class ApotheosisCompat {

    /** Número de slots de gema dados aos itens do mod. */
    public static final int SOCKETS = 4;

    private static final String EVENT = "dev.shadowsoffire.apotheosis.event.GetItemSocketsEvent";

    private ApotheosisCompat() {}

    public static void init() {
        // Returning early when the mod is absent skips the reflective lookup, so no "API changed"
        // warning is logged for players without Apotheosis.
        if (!ModList.get().isLoaded("apotheosis")) return;
        try {
            final Class<Event> evt = (Class<Event>) Class.forName(EVENT);
            // The methods are resolved once here, so a renamed method turns the whole integration
            // off at startup rather than failing on every event.
            final Method getStack = evt.getMethod("getStack");
            final Method setSockets = evt.getMethod("setSockets", int.class);

            // LOW priority runs after normal listeners, so for our items this count wins over
            // theirs. The false flag skips cancelled events.
            NeoForge.EVENT_BUS.addListener(EventPriority.LOW, false, evt, event -> {
                try {
                    if (isOurs((ItemStack) getStack.invoke(event))) {
                        setSockets.invoke(event, SOCKETS);
                    }
                } catch (ReflectiveOperationException e) {
                    BrinoTro.LOGGER.debug("[Power of Energy] Apotheosis: falha ao definir slots", e);
                }
            });
            BrinoTro.LOGGER.info("[Power of Energy] Apotheosis encontrado: itens do mod com {} slots de gema", SOCKETS);
        } catch (ReflectiveOperationException | ClassCastException e) {
            BrinoTro.LOGGER.warn("[Power of Energy] Apotheosis encontrado, mas a API de slots mudou; integração desligada", e);
        }
    }

    /**
     * Armadura, gauntlet e todas as ferramentas registradas para cada material e tipo.
     */
    private static boolean isOurs(ItemStack stack) {
        final Item item = stack.getItem();
        if (item instanceof ExosuitArmorItem || item instanceof PlasmaGauntletItem) {
            return true;
        }
        // Tools are matched by identity against the item registered for every material and kind
        // pair. This costs materials × kinds lookups per event.
        for (PoeMaterial m : PoeMaterial.values()) {
            for (ToolKind kind : ToolKind.values()) {
                if (ModTools.get(m, kind) == item) return true;
            }
        }
        return false;
    }
}
