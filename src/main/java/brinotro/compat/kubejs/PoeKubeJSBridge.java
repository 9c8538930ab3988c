package brinotro.compat.kubejs;

import dev.latvian.mods.kubejs.script.ScriptType;

import brinotro.compat.script.ScriptOverrides;

/**
 * Posts the {@code BrinoTroEvents.configs} event, feeding script-driven
 * tuning into {@link ScriptOverrides}.
 */
public final class PoeKubeJSBridge {

    private PoeKubeJSBridge() {}

    /**
     * Clears the KUBEJS layer first so a repeated post doesn't double-apply,
     * then posts the configs event to server scripts. The {@code hasListeners}
     * guard skips the post when no script uses the event.
     */
    public static void postConfigs() {
        // The clear runs even when no script listens. Removing a listener therefore drops its
        // earlier overrides on the next post.
        ScriptOverrides.clear(ScriptOverrides.Source.KUBEJS);
        if (PoeKubeJSPlugin.CONFIGS.hasListeners()) {
            PoeKubeJSPlugin.CONFIGS.post(ScriptType.SERVER, new PoeConfigsKubeEvent());
        }
    }
}
