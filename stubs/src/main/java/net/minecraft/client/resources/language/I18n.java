// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

// Traduções do cliente: as do idioma atual (Language), formatadas como Component.translatable.
public final class I18n {
    public static boolean exists(String key) { return Language.getInstance().has(key); }

    /**
     * Minecraft's I18n formats with String.format, not Component.translatable.
     */
    public static String get(String key, Object... args) { return Component.translatable(key, args).getString(); }
}
