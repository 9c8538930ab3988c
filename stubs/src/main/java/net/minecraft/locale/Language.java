// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.locale;

import java.util.Map;

/** Traduções atuais; vazio até o host injetar um idioma. */
public abstract class Language {
    /**
     * Unlike Minecraft, which starts with en_us loaded, this stub returns the fallback until
     * inject is called.
     */
    private static volatile Language instance = fromMap(Map.of());

    public static Language getInstance() { return instance; }
    public static void inject(Language language) { instance = language; }

    /** Idioma a partir de um mapa chave → texto (por exemplo, um en_us.json lido pelo host). */
    public static Language fromMap(Map<String, String> entries) {
        Map<String, String> copy = Map.copyOf(entries);
        return new Language() {
            public String getOrDefault(String key, String fallback) { return copy.getOrDefault(key, fallback); }
            public boolean has(String key) { return copy.containsKey(key); }
        };
    }

    public abstract String getOrDefault(String key, String fallback);
    public abstract boolean has(String key);

    public String getOrDefault(String key) { return getOrDefault(key, key); }
}
