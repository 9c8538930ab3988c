/*
 * Declares two in-game key mappings (modules on M, flight on V), registers them in the key mapping
 * event and polls them after each client tick. The modules key opens ExosuitModulesScreen; the
 * flight key sends ExosuitTogglePayload to the server.
 */
package brinotro.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.network.PacketDistributor;

import brinotro.network.ExosuitTogglePayload;

/** Exosuit keybinds: module panel (M) and flight toggle (V). */
public final class ExosuitKeys {
    private static final String CATEGORY = "key.categories.brinotro";
    public static final KeyMapping MODULES = new KeyMapping("key.brinotro.exosuit_modules",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_M, CATEGORY);
    public static final KeyMapping FLIGHT = new KeyMapping("key.brinotro.exosuit_flight",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_V, CATEGORY);

    private ExosuitKeys() {
    }

    public static void register(RegisterKeyMappingsEvent event) {
        event.register(MODULES);
        event.register(FLIGHT);
    }

    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Keys are not polled until a player exists.
        if (mc.player == null) return;
        while (MODULES.consumeClick()) mc.setScreen(new ExosuitModulesScreen());
        // Each consumeClick drains one queued press, so several presses within one tick send one
        // payload each.
        while (FLIGHT.consumeClick())
            PacketDistributor.sendToServer(new ExosuitTogglePayload(-1, 0));
    }

}
