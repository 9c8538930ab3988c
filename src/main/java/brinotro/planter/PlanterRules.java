/*
 * Keeps the planter's per-seed rules and extra fertilizers in two immutable maps that load()
 * rebuilds, first from planter.json and then from script overrides, publishing both at the end and
 * bumping a generation counter. parse() fills the maps from the JSON, with id() and drops()
 * reading optional fields, while rule() and fertilizerTicks() read whatever maps are current. If
 * reading the file or parsing it throws, both maps start empty, but the script rules are still
 * applied on top.
 */
package brinotro.planter;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import brinotro.BrinoTro;
import brinotro.compat.script.ScriptOverrides;
import brinotro.config.PoeConfig;
import brinotro.pool.PoolManager;

/**
 * Planter rules per seed, in {@code config/brinotro/planter.json}
 * (written with the defaults the first time), plus the scripts' rules on top.
 * Each field left unwritten stays {@code null} and the automatic detection decides.
 * Also lists the fertilizers besides bone meal and how many ticks each one gives.
 */
public final class PlanterRules {

    /** An item dropped on harvest, with its drop chance (0 to 1). */
    public record Drop(ResourceLocation item, int count, double chance) {}

    /** The rules of one seed; {@code null} = not written. */
    public record Rule(@Nullable ResourceLocation block, @Nullable ResourceLocation soil,
                       @Nullable Integer growthTicks, @Nullable Integer minTier, @Nullable Boolean blocked,
                       @Nullable ResourceLocation log, @Nullable ResourceLocation leaves,
                       @Nullable ResourceLocation harvestBlock, @Nullable ResourceLocation extraHarvest,
                       @Nullable List<Drop> extraDrops, @Nullable List<Drop> replaceDrops) {
        /**
         * Returned for seeds with no rule and used as the base when a script adds a rule for a
         * seed the file lacks, so callers never receive null.
         */
        static final Rule EMPTY = new Rule(null, null, null, null, null, null, null, null, null, null, null);
    }

    private static final Gson GSON = new Gson();

    /**
     * Both maps are replaced whole, never mutated; volatile makes a new map visible to other
     * threads as soon as load() assigns it.
     */
    private static volatile Map<ResourceLocation, Rule> rules = Map.of();
    private static volatile Map<ResourceLocation, Integer> fertilizers = Map.of();
    /** Changes on every load, so the plant caches rebuild. */
    private static volatile int generation;

    private PlanterRules() {}

    public static Path file() {
        return PoolManager.getConfigDir().resolve("planter.json");
    }

    public static int generation() {
        return generation;
    }

    /** The seed's rule; without a rule, all fields null. */
    public static Rule rule(Item seed) {
        return rules.getOrDefault(BuiltInRegistries.ITEM.getKey(seed), Rule.EMPTY);
    }

    /** Ticks of accelerated growth one unit of the fertilizer gives; 0 if it is not a fertilizer. */
    public static int fertilizerTicks(ItemStack stack) {
        if (stack.isEmpty()) {
            return 0;
        }
        // The file's fertilizer list is checked first, so a bone meal entry there overrides the
        // configured bone meal value.
        Integer ticks = fertilizers.get(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        if (ticks != null) {
            return ticks;
        }
        return stack.is(Items.BONE_MEAL) ? PoeConfig.PLANTER_FERTILIZER_TICKS.get() : 0;
    }

    /** Rereads planter.json (writing the defaults if missing) and applies the scripts. Returns the number of warnings. */
    public static int load() {
        Path path = file();
        Map<ResourceLocation, Rule> loaded = new HashMap<>();
        Map<ResourceLocation, Integer> ferts = new HashMap<>();
        int warnings = 0;
        try {
            // First run: create the config directory and write DEFAULT, then read it back like any
            // other file.
            if (!Files.exists(path)) {
                Files.createDirectories(path.getParent());
                Files.writeString(path, DEFAULT, StandardCharsets.UTF_8);
            }
            warnings = parse(Files.readString(path, StandardCharsets.UTF_8), loaded, ferts);
        } catch (IOException | RuntimeException e) {
            BrinoTro.LOGGER.error("[Power of Energy] Não consegui ler {}: o Plantador usa só a detecção automática",
                    path, e);
            // A read or parse failure, including malformed JSON or an array element that is not an
            // object, drops everything parsed so far and counts as one warning; the scripts below
            // still run.
            loaded.clear();
            ferts.clear();
            warnings++;
        }

        // Scripts: each written field replaces the one from planter.json.
        for (ScriptOverrides.Plant plant : ScriptOverrides.plants()) {
            ResourceLocation seed = ResourceLocation.tryParse(plant.seed().trim());
            ResourceLocation soil = plant.soil() == null ? null : ResourceLocation.tryParse(plant.soil().trim());
            // The seed must parse; a soil given by the script must parse too, while a missing soil
            // is fine and keeps the file's soil.
            if (seed == null || (plant.soil() != null && soil == null)) {
                BrinoTro.LOGGER.warn("[Power of Energy] Script: regra do Plantador inválida para '{}', ignorada",
                        plant.seed());
                warnings++;
                continue;
            }
            // Only soil, growthTicks, minTier and blocked can come from a script; the non-null
            // ones win and the rest keep the file's values. Example: file gives soil A and
            // growth_ticks 100, script gives growthTicks 50, result is soil A with growthTicks 50.
            // A second script rule for the same seed merges on top of the first.
            Rule r = loaded.getOrDefault(seed, Rule.EMPTY);
            loaded.put(seed, new Rule(r.block(), soil != null ? soil : r.soil(),
                    plant.growthTicks() != null ? plant.growthTicks() : r.growthTicks(),
                    plant.minTier() != null ? plant.minTier() : r.minTier(),
                    plant.blocked() != null ? plant.blocked() : r.blocked(),
                    r.log(), r.leaves(), r.harvestBlock(), r.extraHarvest(), r.extraDrops(), r.replaceDrops()));
        }

        // Immutable copies are published only after all merging, so readers never see a half-built
        // map.
        rules = Map.copyOf(loaded);
        fertilizers = Map.copyOf(ferts);
        // Incremented on every load, even a failed one, so any cache comparing generation()
        // rebuilds.
        generation++;
        BrinoTro.LOGGER.info("[Power of Energy] planter.json: {} sementes, {} adubos ({} avisos)",
                rules.size(), fertilizers.size(), warnings);
        return warnings;
    }

    /** Reads the JSON into the maps; invalid entries are skipped with a warning. Returns the warnings. */
    static int parse(String json, Map<ResourceLocation, Rule> out, Map<ResourceLocation, Integer> ferts) {
        // Gson yields null for empty input, which counts as no entries and no warnings.
        JsonObject root = GSON.fromJson(json, JsonObject.class);
        if (root == null) {
            return 0;
        }
        int warnings = 0;
        // A missing array reads as empty, so either section may be left out.
        for (JsonElement element : array(root, "fertilizers")) {
            JsonObject o = element.getAsJsonObject();
            ResourceLocation item = id(o, "item");
            if (item == null || !o.has("ticks")) {
                BrinoTro.LOGGER.warn("[Power of Energy] planter.json: adubo inválido {}, ignorado", o);
                warnings++;
                continue;
            }
            // ticks below 1 become 1; a repeated item keeps the last value.
            ferts.put(item, Math.max(1, o.get("ticks").getAsInt()));
        }
        for (JsonElement element : array(root, "plants")) {
            JsonObject o = element.getAsJsonObject();
            ResourceLocation seed = id(o, "seed");
            if (seed == null) {
                BrinoTro.LOGGER.warn("[Power of Energy] planter.json: planta sem \"seed\" válido {}, ignorada", o);
                warnings++;
                continue;
            }
            // Absent keys stay null. growth_ticks is raised to at least 1 and min_tier clamped to
            // 0..5, so 7 becomes 5 and -2 becomes 0; a later entry for the same seed replaces an
            // earlier one.
            out.put(seed, new Rule(id(o, "block"), id(o, "soil"),
                    o.has("growth_ticks") ? Math.max(1, o.get("growth_ticks").getAsInt()) : null,
                    o.has("min_tier") ? Math.max(0, Math.min(5, o.get("min_tier").getAsInt())) : null,
                    o.has("blocked") ? o.get("blocked").getAsBoolean() : null,
                    id(o, "log"), id(o, "leaves"), id(o, "harvest_block"), id(o, "extra_harvest"),
                    drops(o, "extra_drops"), drops(o, "replace_drops")));
        }
        return warnings;
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    @Nullable
    private static ResourceLocation id(JsonObject o, String key) {
        // Whitespace is trimmed; an id that does not parse comes back null, so an invalid optional
        // field falls back to automatic detection without a warning.
        return o.has(key) ? ResourceLocation.tryParse(o.get(key).getAsString().trim()) : null;
    }

    @Nullable
    private static List<Drop> drops(JsonObject o, String key) {
        // null when the key is absent, kept apart from an empty list written explicitly.
        if (!o.has(key)) {
            return null;
        }
        List<Drop> list = new ArrayList<>();
        for (JsonElement element : o.getAsJsonArray(key)) {
            JsonObject d = element.getAsJsonObject();
            ResourceLocation item = id(d, "item");
            if (item != null) {
                // Entries without a parseable item are skipped; count defaults to 1 and is at
                // least 1, chance defaults to 1.0.
                list.add(new Drop(item, d.has("count") ? Math.max(1, d.get("count").getAsInt()) : 1,
                        d.has("chance") ? d.get("chance").getAsDouble() : 1.0));
            }
        }
        return List.copyOf(list);
    }

    /** Default content of planter.json, written when the file does not exist yet. */
    static final String DEFAULT = """
            {
              "_comment": "Plantador: regras por semente (seed). Campos opcionais: block (bloco que cresce), soil (solo exigido), growth_ticks, min_tier (0-5), blocked, log e leaves (arvores), harvest_block (bloco colhido), extra_harvest (bloco de cima colhido junto), extra_drops e replace_drops ([{item, count, chance}]). fertilizers: adubos alem da farinha de osso e os ticks que cada um da. Depois de editar: /brinotro reload",
              "fertilizers": [
                { "item": "mysticalagriculture:fertilized_essence", "ticks": 800 },
                { "item": "mysticalagriculture:mystical_fertilizer", "ticks": 2400 }
              ],
              "plants": [
                { "seed": "farmersdelight:rice", "extra_harvest": "farmersdelight:rice_panicles" }
              ]
            }
            """;
}
