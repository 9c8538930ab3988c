/*
 * Holds the effects the exosuit effect module accepts, as a map from effect id to Entry that
 * starts as a built-in default list. load reads config/brinotro/exosuit_effects.json, writing the
 * defaults there first when the file is missing. It clamps each entry's numbers, builds a fresh
 * map and swaps it in with one assignment. Any read or parse failure falls back to the defaults,
 * so get and ids always see either the old set or the new set, never a half-built one.
 */
package brinotro.exosuit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

import brinotro.BrinoTro;

/**
 * Efeitos que o Módulo de Efeito do exotraje aceita, lidos do JSON por
 * ID do efeito — podem ser efeitos de outros mods.
 *
 * <h3>Arquivo: config/brinotro/exosuit_effects.json</h3>
 * <ul>
 *   <li>{@code effect}: ID do efeito ({@code modid:nome})</li>
 *   <li>{@code max_level}: nível máximo do módulo (1 a 10)</li>
 *   <li>{@code fe_per_tick_per_level}: energia por tick, por nível</li>
 * </ul>
 *
 * <p>Se o arquivo não existir, é criado com a lista padrão; se não puder ser
 * lido, a lista padrão é usada.</p>
 */
public final class ExosuitEffects {

    public record Entry(ResourceLocation effect, int maxLevel, int fePerTickPerLevel) {}

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Volatile and only ever replaced whole, so readers on other threads see the latest finished
     * map. LinkedHashMap keeps entries in file order.
     */
    private static volatile Map<ResourceLocation, Entry> entries = defaults();

    private ExosuitEffects() {}

    public static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("brinotro").resolve("exosuit_effects.json");
    }

    public static Entry get(ResourceLocation effect) {
        // A null effect and an unknown id both return null.
        return effect == null ? null : entries.get(effect);
    }

    public static List<ResourceLocation> ids() {
        // Returns an immutable snapshot, so a later reload does not change a list already handed
        // out.
        return List.copyOf(entries.keySet());
    }

    private static Map<ResourceLocation, Entry> defaults() {
        Map<ResourceLocation, Entry> map = new LinkedHashMap<>();
        add(map, "regeneration", 5, 20);
        add(map, "absorption", 5, 15);
        add(map, "saturation", 1, 30);
        add(map, "slow_falling", 1, 5);
        add(map, "invisibility", 1, 10);
        add(map, "dolphins_grace", 1, 5);
        add(map, "conduit_power", 1, 10);
        add(map, "hero_of_the_village", 5, 10);
        return map;
    }

    private static void add(Map<ResourceLocation, Entry> map, String path, int maxLevel, int fePerTick) {
        // The defaults all use the vanilla minecraft namespace.
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        map.put(id, new Entry(id, maxLevel, fePerTick));
    }

    public static void load() {
        Path file = file();
        try {
            // The file is only created when absent, so an edited file is never overwritten.
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                Files.writeString(file, GSON.toJson(toJson(defaults())), StandardCharsets.UTF_8);
            }
            JsonObject root = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), JsonObject.class);
            Map<ResourceLocation, Entry> loaded = new LinkedHashMap<>();
            // A missing effects array or an empty file throws a runtime exception here, which the
            // catch below handles.
            for (JsonElement e : root.getAsJsonArray("effects")) {
                JsonObject o = e.getAsJsonObject();
                ResourceLocation id = ResourceLocation.parse(o.get("effect").getAsString());
                // Clamped to 1..10, so 15 becomes 10 and 0 becomes 1. A missing value gives 1.
                int maxLevel = Math.max(1, Math.min(10, o.has("max_level") ? o.get("max_level").getAsInt() : 1));
                // Negative values become 0, and a missing value gives 10.
                int fePerTick = Math.max(0, o.has("fe_per_tick_per_level") ? o.get("fe_per_tick_per_level").getAsInt() : 10);
                // A repeated effect id replaces the earlier entry but keeps its original position.
                loaded.put(id, new Entry(id, maxLevel, fePerTick));
            }
            entries = loaded;
        } catch (IOException | RuntimeException ex) {
            BrinoTro.LOGGER.error("[Power of Energy] Não consegui ler {}: usando a lista padrão de efeitos", file, ex);
            // Entries parsed before the error are discarded, and the file itself is left
            // untouched.
            entries = defaults();
        }
    }

    private static JsonObject toJson(Map<ResourceLocation, Entry> map) {
        JsonObject root = new JsonObject();
        // load reads only the effects key, so this note is ignored on reading.
        root.addProperty("_comment",
                "Efeitos aceitos pelo Modulo de Efeito do Exotraje. effect = ID do efeito (pode ser de outro mod), max_level = nivel maximo (1 a 10), fe_per_tick_per_level = consumo de energia.");
        JsonArray list = new JsonArray();
        for (Entry entry : map.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("effect", entry.effect().toString());
            o.addProperty("max_level", entry.maxLevel());
            o.addProperty("fe_per_tick_per_level", entry.fePerTickPerLevel());
            list.add(o);
        }
        root.add("effects", list);
        return root;
    }
}
