package brinotro.compat.script;

import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

import brinotro.BrinoTro;
import brinotro.capture.CaptureRules;
import brinotro.compat.kubejs.PoeKubeJSBridge;
import brinotro.matter.MatterValues;
import brinotro.planter.PlanterRules;
import brinotro.reactor.PlasmaFuelManager;
import brinotro.reactor.ReactorCoolants;

/** Dispara o reload de cada fonte de datapack depois que as tags ficam prontas. */
public final class ScriptHooks {
    private ScriptHooks() {}

    /**
     * Only a server datapack load continues. Other causes, such as tags synced to a client, are
     * ignored.
     */
    public static void onTagsUpdated(TagsUpdatedEvent event) {
        // so o recarregamento dos datapacks do servidor
        if (event.getUpdateCause() != TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD) return;

        // KubeJS (se instalado): o erro de um script vira so um log e nao cancela os reloads seguintes
        if (ModList.get().isLoaded("kubejs")) {
            // Catching Throwable means even Errors thrown by a script only get logged, and the
            // reloads below still run.
            try {
                PoeKubeJSBridge.postConfigs();
            } catch (Throwable error) {
                BrinoTro.LOGGER.error("[Power of Energy] Falha ao rodar BrinoTroEvents.configs do KubeJS", error);
            }
        }

        // KubeJS runs before these loaders, so the count below already includes its changes.
        PlasmaFuelManager.reload();

        MatterValues.load();
        CaptureRules.load();
        ReactorCoolants.load();
        PlanterRules.load();

        // Counts both sources. Nothing is logged when it is zero.
        int changes = ScriptOverrides.count();
        if (changes > 0)
            BrinoTro.LOGGER.info("[Power of Energy] Scripts (KubeJS/CraftTweaker): {} alterações nas configs aplicadas", changes);
    }
}
