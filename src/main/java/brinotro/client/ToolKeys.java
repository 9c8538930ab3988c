/*
 * Defines five in-game key bindings, registers them, and turns their presses into tool-mode toggle
 * packets on each client tick. The same class writes the ability section of a tool's tooltip, with
 * each line naming the bound key. A key's position in KEYS is the ability index in both places: it
 * is the index sent in ToggleToolModePayload, and tooltip lines use it to look up the key shown.
 */
package brinotro.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

import brinotro.network.ToggleToolModePayload;
import brinotro.tool.ToolAbilities;
import brinotro.tool.ToolModes;

public final class ToolKeys {

    private static final String CATEGORY = "key.categories.brinotro";

    public static final KeyMapping AREA = key("key.brinotro.area", GLFW.GLFW_KEY_G);
    public static final KeyMapping VEIN = key("key.brinotro.vein", GLFW.GLFW_KEY_H);
    public static final KeyMapping SMELT = key("key.brinotro.smelt", GLFW.GLFW_KEY_J);
    public static final KeyMapping SPECIAL = key("key.brinotro.special", GLFW.GLFW_KEY_K);
    public static final KeyMapping GAUNTLET = key("key.brinotro.gauntlet_mode", GLFW.GLFW_KEY_B);

    /**
     * The order here fixes the ability numbers: AREA is 0, VEIN 1, SMELT 2, SPECIAL 3 and GAUNTLET
     * 4.
     */
    private static final KeyMapping[] KEYS = { AREA, VEIN, SMELT, SPECIAL, GAUNTLET };

    private ToolKeys() {
    }

    /**
     * Every binding is a keyboard key in the mod's own category, with the IN_GAME conflict
     * context.
     */
    private static KeyMapping key(String name, int defaultKey) {
        return new KeyMapping(name, KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM,
                defaultKey, CATEGORY);
    }

    public static void register(RegisterKeyMappingsEvent event) {
        for (KeyMapping key : KEYS) {
            event.register(key);
        }
    }

    public static void onClientTick(ClientTickEvent.Post event) {
        // Returns before any clicks are consumed, so no packet is sent while there is no player.
        if (Minecraft.getInstance().player == null) {
            return;
        }
        for (int ability = 0; ability < KEYS.length; ability++) {
            // Looping until consumeClick returns false sends one toggle for each press queued
            // since the last tick, not just one per tick.
            while (KEYS[ability].consumeClick()) {
                PacketDistributor.sendToServer(new ToggleToolModePayload(ability));
            }
        }
    }

    /** Shows the ability state + key hint on a leveled tool's tooltip. */
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        ToolAbilities.ToolInfo info = ToolAbilities.info(stack);
        // Stacks that are not leveled tools have no info. Tools below tier 3 get no ability
        // section at all.
        if (info == null || info.tier() < 3) {
            return;
        }
        ToolModes modes = ToolAbilities.modes(stack);
        List<Component> tooltip = event.getToolTip();
        tooltip.add(Component.translatable("tooltip.brinotro.abilities")
                .withStyle(ChatFormatting.GOLD));
        if (ToolAbilities.has(info, ToolAbilities.AREA)) {
            // The area mode number is part of the translation key, so mode 0 reads "...area.0" and
            // draws grey; any nonzero mode draws aqua.
            tooltip.add(line(ToolAbilities.AREA, Component.translatable(
                    "message.brinotro.ability.area." + modes.area()), modes.area() > 0));
        }
        if (ToolAbilities.has(info, ToolAbilities.VEIN)) {
            tooltip.add(line(ToolAbilities.VEIN, onOff(modes.vein()), modes.vein()));
        }
        if (ToolAbilities.has(info, ToolAbilities.SMELT)) {
            tooltip.add(line(ToolAbilities.SMELT, onOff(modes.smelt()), modes.smelt()));
        }
        // The special ability is labelled by the tool kind's id, not by the ability name, and
        // always shows the SPECIAL key.
        if (ToolAbilities.has(info, ToolAbilities.SPECIAL)) {
            tooltip.add(Component.literal(" ")
                    .append(Component.translatable("tooltip.brinotro.special."
                            + info.kind().id()))
                    .append(": ").append(onOff(modes.special()))
                    .append(Component.literal(" [")
                            .append(SPECIAL.getTranslatedKeyMessage()).append("]")
                            .withStyle(ChatFormatting.DARK_GRAY))
                    .withStyle(modes.special() ? ChatFormatting.AQUA : ChatFormatting.GRAY));
        }
        // From tier 5 up there is one more, fixed line with no key and no on/off state.
        if (info.tier() >= 5) {
            tooltip.add(Component.literal(" ")
                    .append(Component.translatable("tooltip.brinotro.instant_break"))
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        }
    }

    /**
     * ability must be 0 to 4, because it indexes KEYS directly. It also selects the name
     * translation, so the ToolAbilities constants must match the KEYS order.
     */
    private static Component line(int ability, Component state, boolean on) {
        return Component.literal(" ")
                .append(Component.translatable("message.brinotro.ability.name." + ability))
                .append(": ").append(state)
                .append(Component.literal(" [")
                        .append(KEYS[ability].getTranslatedKeyMessage()).append("]")
                        .withStyle(ChatFormatting.DARK_GRAY))
                .withStyle(on ? ChatFormatting.AQUA : ChatFormatting.GRAY);
    }

    private static Component onOff(boolean on) {
        return Component.translatable(on ? "message.brinotro.ability.on"
                : "message.brinotro.ability.off");
    }
}
