// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.resources.language;

import java.util.HashMap;
import java.util.Map;

// Traduções do cliente; o host carrega a tabela com setLanguage.
public final class I18n {
    private static final Map<String, String> TABLE = new HashMap<>();

    private I18n() {}

    public static void setLanguage(Map<String, String> table) {
        TABLE.clear();
        TABLE.putAll(table);
    }

    public static boolean exists(String key) { return TABLE.containsKey(key); }

    public static String get(String key, Object... args) {
        String pattern = TABLE.getOrDefault(key, key);
        try {
            return String.format(pattern, args);
        } catch (java.util.IllegalFormatException e) {
            return pattern;
        }
    }
}
