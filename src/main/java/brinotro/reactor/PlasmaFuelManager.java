/*
 * Keeps the Plasma Reactor fuel list. reload writes a default plasma_fuels.json if it is missing,
 * migrates it, and parses each "fuels" entry into an item or tag matcher, then places
 * ScriptOverrides fuels in front. get triggers the first reload lazily and returns the Fuel of the
 * first entry matching the stack, so list order decides between overlapping item and tag entries.
 * get and reload are synchronized on the class because they share the entries list.
 */
package brinotro.reactor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

import brinotro.compat.script.ScriptOverrides;
import brinotro.pool.PoolManager;

/**
 * Combustíveis do Reator de Plasma, lidos de plasma_fuels.json e das
 * entradas de script.
 */
public final class PlasmaFuelManager {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final String FILE_NAME = "plasma_fuels.json";

    /**
     * duration is in ticks per item consumed, and multiplier scales the reactor's FE/t. Any Fuel
     * built by parse has both values greater than zero.
     */
    public record Fuel(int duration, double multiplier) {
    }

    /**
     * source keeps the raw id string exactly as written, and script overrides match on it. parse
     * always sets exactly one of item or tag.
     */
    private record Entry(String source, @Nullable Item item, @Nullable TagKey<Item> tag, Fuel fuel) {

        boolean matches(ItemStack stack) {
            // The item is checked first; an entry with neither item nor tag matches nothing.
            return item != null ? stack.is(item) : tag != null && stack.is(tag);
        }
    }

    /**
     * Stays null until the first reload, which get uses as its lazy-load signal.
     */
    private static List<Entry> entries;

    private PlasmaFuelManager() {
    }

    public static Path getFile() {
        return PoolManager.getConfigDir().resolve(FILE_NAME);
    }

    /** Combustível do stack, ou {@code null} se não queima no plasma. */
    @Nullable
    public static synchronized Fuel get(ItemStack stack) {
        // Empty stacks return null without triggering a load.
        if (stack.isEmpty()) {
            return null;
        }
        if (entries == null) {
            reload();
        }
        for (Entry entry : entries) {
            if (entry.matches(stack)) {
                return entry.fuel();
            }
        }
        return null;
    }

    public static boolean isFuel(ItemStack stack) {
        return get(stack) != null;
    }

    /**
     * (Re)lê o arquivo de combustíveis e as entradas de script; devolve o
     * número de entradas carregadas.
     */
    public static synchronized int reload() {
        // The default file must exist before migrate reads it, and migrate runs before parsing so
        // the corrected durations are the ones loaded.
        writeDefaultIfMissing();
        migrate();
        List<Entry> loaded = new ArrayList<>();
        // Any failure here, such as bad JSON or a missing "fuels" array, leaves no file entries
        // but still applies the script fuels.
        try {
            JsonObject root = JsonParser.parseString(Files.readString(getFile(), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            for (JsonElement element : root.getAsJsonArray("fuels")) {
                Entry entry = parse(element);
                if (entry != null) {
                    loaded.add(entry);
                }
            }
        } catch (Exception e) {
            LOGGER.warn("[Power of Energy] Não foi possível ler {}: {}", getFile(), e.getMessage());
        }
        // Entradas de script substituem as de mesmo id; duração <= 0 só remove.
        List<Entry> scripted = new ArrayList<>();
        // Example: a script fuel "minecraft:coal" with duration 0 removes a file entry whose
        // source is exactly "minecraft:coal" and adds nothing, while duration 400 replaces it.
        // "coal" in the file would not match. Earlier script entries with the same id are also
        // removed, so the last one wins.
        for (ScriptOverrides.Fuel fuel : ScriptOverrides.fuels()) {
            loaded.removeIf(existing -> fuel.id().equals(existing.source()));
            scripted.removeIf(existing -> fuel.id().equals(existing.source()));
            if (fuel.duration() > 0) {
                // Script fuels go through the same parse as file entries, so they face the same
                // checks on positive values and on the item existing.
                Entry entry = parse(fuel(fuel.id(), fuel.duration(), fuel.multiplier()));
                if (entry != null) {
                    scripted.add(entry);
                }
            }
        }
        // Script entries come first, so get matches them before any file entry.
        scripted.addAll(loaded);
        entries = scripted;
        // The count covers both script and file entries.
        return scripted.size();
    }

    /** Entrada do plasma_fuels.json; null se inválida. */
    @Nullable
    private static Entry parse(JsonElement element) {
        try {
            JsonObject obj = element.getAsJsonObject();
            String id = obj.get("item").getAsString();
            // A missing duration defaults to 1200 ticks and a missing multiplier to 1.0.
            int duration = obj.has("duration") ? obj.get("duration").getAsInt() : 1200;
            double multiplier = obj.has("multiplier") ? obj.get("multiplier").getAsDouble() : 1.0;
            if (duration <= 0 || multiplier <= 0.0) {
                LOGGER.warn("[Power of Energy] Combustível {} ignorado: duration e multiplier precisam ser maiores que 0",
                        id);
                return null;
            }
            Fuel fuel = new Fuel(duration, multiplier);
            // A "#" prefix makes a tag entry. Tags are not checked against the registry, so an
            // unknown tag simply never matches.
            if (id.startsWith("#")) {
                return new Entry(id, null, TagKey.create(Registries.ITEM,
                        ResourceLocation.parse(id.substring(1))), fuel);
            }
            // ResourceLocation.parse throws on a malformed id, which the catch below turns into a
            // skipped entry.
            ResourceLocation key = ResourceLocation.parse(id);
            if (!BuiltInRegistries.ITEM.containsKey(key)) {
                LOGGER.warn("[Power of Energy] Combustível {} ignorado: item não existe", id);
                return null;
            }
            return new Entry(id, BuiltInRegistries.ITEM.get(key), null, fuel);
        } catch (Exception e) {
            // The whole element is logged, because the id may be what failed to read.
            LOGGER.warn("[Power of Energy] Entrada de combustível inválida em {}: {}",
                    FILE_NAME, element);
            return null;
        }
    }

    /**
     * Leaves an existing file untouched. The cell durations are taken from CellValues when the
     * file is written, so the tick values configured at that moment are fixed into the file.
     */
    public static void writeDefaultIfMissing() {
        Path file = getFile();
        if (Files.exists(file)) {
            return;
        }
        JsonObject root = new JsonObject();
        root.addProperty("_comment", "Combustiveis do Reator de Plasma."
                + " duration = ticks que 1 item dura (20 = 1 s);"
                + " multiplier = multiplica o FE/t do tamanho do reator."
                + " Use #tag para tags. /brinotro reload recarrega.");
        JsonArray fuels = new JsonArray();
        fuels.add(fuel(CellValues.PLASMA_CELL, CellValues.plasmaTicks(1), 1.0));
        fuels.add(fuel(CellValues.REFINED_PLASMA_CELL, CellValues.plasmaTicks(2), 1.0));
        // Combustíveis raros: queimam muito mais tempo.
        fuels.add(fuel("minecraft:end_crystal", 12000, 1.2));
        fuels.add(fuel("minecraft:nether_star", 72000, 1.5));
        root.add("fuels", fuels);
        // Stamping CURRENT_VERSION makes migrate treat a freshly written file as up to date.
        root.addProperty("version", CURRENT_VERSION);
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // A failed write is only logged; reload's read then fails and no file entries are
            // loaded.
            LOGGER.warn("[Power of Energy] Não foi possível criar {}: {}", file, e.getMessage());
        }
    }

    // --- Migração para a 1.3 (Células de Plasma T1/T2) ---

    /** Versão atual do arquivo. */
    private static final int CURRENT_VERSION = 2;

    /**
     * Rewrites the file only when migrate(root) reports a change. A missing file, bad JSON or a
     * non-object entry is logged, and the file is left as it was.
     */
    static void migrate() {
        Path file = getFile();
        try {
            JsonObject root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            if (migrate(root)) {
                Files.writeString(file, GSON.toJson(root), StandardCharsets.UTF_8);
                LOGGER.info("[Power of Energy] {} atualizado para a 1.3 (Células de Plasma T1/T2)", FILE_NAME);
            }
        } catch (Exception e) {
            LOGGER.warn("[Power of Energy] Não foi possível atualizar {}: {}", file, e.getMessage());
        }
    }

    /**
     * Corrige a célula base que ainda tem o padrão antigo (6000 ticks) e
     * acrescenta a entrada da célula refinada, se faltar.
     */
    public static boolean migrate(JsonObject root) {
        // A file without a "version" field counts as older and is migrated.
        if (root.has("version")
                && root.get("version").getAsInt() >= CURRENT_VERSION) {
            return false;
        }
        // If "fuels" is absent, a new array is built and added below.
        JsonArray fuels = root.has("fuels") ? root.getAsJsonArray("fuels") : new JsonArray();
        boolean hasRefined = false;
        for (JsonElement element : fuels) {
            JsonObject entry = element.getAsJsonObject();
            // Entries without an "item" field get an empty string, so they match neither cell id.
            String item = entry.has("item") ? entry.get("item").getAsString() : "";
            hasRefined |= item.equals(CellValues.REFINED_PLASMA_CELL);
            // Só o padrão antigo da célula base é corrigido; valor customizado fica.
            boolean oldDefault = entry.has("duration")
                    && entry.get("duration").getAsInt() == CellValues.OLD_PLASMA_CELL_TICKS
                    && (!entry.has("multiplier") || entry.get("multiplier").getAsDouble() == 1.0);
            // Example: {"item":"brinotro:plasma_cell","duration":6000} gets duration
            // plasmaTicks(1), which is 3000 with the default config. The same entry with
            // multiplier 1.5 is kept as it is.
            if (item.equals(CellValues.PLASMA_CELL) && oldDefault) {
                entry.addProperty("duration", CellValues.plasmaTicks(1));
            }
        }
        if (!hasRefined) {
            // The refined cell is appended only if no entry already names it.
            fuels.add(fuel(CellValues.REFINED_PLASMA_CELL, CellValues.plasmaTicks(2), 1.0));
        }
        root.add("fuels", fuels);
        // The version is set and true is returned even if no entry changed, so the file is
        // rewritten once and then skipped on later loads.
        root.addProperty("version", CURRENT_VERSION);
        return true;
    }

    /**
     * Builds the same item/duration/multiplier shape that parse reads.
     */
    private static JsonObject fuel(String item, int duration, double multiplier) {
        JsonObject obj = new JsonObject();
        obj.addProperty("item", item);
        obj.addProperty("duration", duration);
        obj.addProperty("multiplier", multiplier);
        return obj;
    }
}
