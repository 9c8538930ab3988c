/*
 * Loads reactor_coolants.json from the mod config folder into lists of item and fluid coolant
 * entries, and answers how much heat one item or one bucket of fluid removes. A load writes the
 * default JSON if the file is absent, migrates older files in place, parses the entries, appends
 * the mod's cryo entries if they are absent, and then puts script-provided entries in front. The
 * result lives in the static field current, which the first lookup fills and each load replaces.
 * Lookups scan the lists in order and return the first match, so earlier entries win.
 */
package brinotro.reactor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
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
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.fluids.FluidStack;

import brinotro.BrinoTro;
import brinotro.compat.script.ScriptOverrides;
import brinotro.fluid.FluidRules;
import brinotro.pool.PoolManager;

/** O "mapa de água" do reator: o que esfria, e quanto (calor removido por item/balde). */
public final class ReactorCoolants {
    /**
     * One coolant rule. With tag set, id is a tag key. With wildcard set, it matches every id in
     * id's namespace, and its path is the placeholder "any". Otherwise the registry key must equal
     * id exactly. Heat is per item or per 1000 mB bucket, and matching tests wildcard before tag.
     */
    public record Entry(ResourceLocation id, boolean tag, int heat, boolean wildcard) {
        /**
         * Shorthand for plain and tag entries, which are never wildcards.
         */
        public Entry(ResourceLocation id, boolean tag, int heat) { this(id, tag, heat, false); }
    }

    /**
     * warnings counts the entries logged during parsing and is carried unchanged through the
     * built-in and script steps.
     */
    public record Parsed(List<Entry> items, List<Entry> fluids, int warnings) {}

    private static final Gson GSON = new Gson();
    /**
     * Null until the first lookup or load, and shared by all the static lookups.
     */
    private static Parsed current;

    private ReactorCoolants() {}

    public static Path file() {
        return PoolManager.getConfigDir().resolve("reactor_coolants.json");
    }

    private static Parsed current() {
        // Lazy load: the first lookup reads or creates the file.
        if (current == null) load();
        return current;
    }

    /** Calor que o item remove (0 se não for refrigerante). */
    public static int itemHeat(ItemStack stack) {
        if (stack.isEmpty()) return 0;
        // The first matching entry wins, so script entries beat file order, which beats the
        // built-ins. For example, a minecraft:* entry placed before minecraft:ice gives ice the
        // wildcard's heat.
        for (Entry e : current().items()) {
            var id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            boolean match = e.wildcard() ? id.getNamespace().equals(e.id().getNamespace())
                : e.tag() ? stack.is(TagKey.create(Registries.ITEM, e.id()))
                : id.equals(e.id());
            if (match) return e.heat();
        }
        return 0;
    }

    /** Calor que o líquido remove (0 se não for refrigerante). Vale para a Porta de Fluidos. */
    public static int fluidHeat(FluidStack fluid) {
        // Fluids that FluidRules rejects under "reactor_coolant" yield 0 before the list is
        // checked.
        if (fluid.isEmpty() || !FluidRules.accepts("reactor_coolant", fluid)) return 0;
        for (Entry e : current().fluids()) {
            var id = BuiltInRegistries.FLUID.getKey(fluid.getFluid());
            boolean match = e.wildcard() ? id.getNamespace().equals(e.id().getNamespace())
                : e.tag() ? fluid.is(TagKey.create(Registries.FLUID, e.id()))
                : id.equals(e.id());
            if (match) return e.heat();
        }
        // When no entry matched, the heat comes from FluidRules.coolantHeat rather than 0.
        return FluidRules.coolantHeat(fluid.getFluid());
    }

    /** Para os testes: instala um mapa em memória (null recarrega do arquivo). */
    public static void setForTests(@Nullable Parsed parsed) {
        if (parsed == null) {
            // Null goes through the full load, which can write or migrate the file. A given Parsed
            // is used as is, without built-ins or script entries.
            load();
        } else {
            current = parsed;
        }
    }

    /** Lê (criando o padrão se faltar) e devolve a quantidade de entradas. */
    public static int load() {
        Path path = file();
        try {
            if (!Files.exists(path)) {
                Files.createDirectories(path.getParent());
                Files.writeString(path, DEFAULT, StandardCharsets.UTF_8);
            }
            // Runs on every load, including right after DEFAULT is written. DEFAULT has no version
            // field, so a fresh file is stamped with the current version at once.
            migrate(path); // garante as cápsulas de T1/T2 na lista de refrigerantes pré-1.3
            current = withBuiltIns(parse(Files.readString(path, StandardCharsets.UTF_8)));
        } catch (IOException | RuntimeException e) {
            BrinoTro.LOGGER.error("[Power of Energy] Não consegui ler {}: usando os refrigerantes padrão", path, e);
            // This fallback skips withBuiltIns. DEFAULT already lists both capsules and cryofluid,
            // at its own heat values.
            current = parse(DEFAULT);
        }
        // Scripts apply on both the success path and the fallback path.
        current = withScripts(current);
        BrinoTro.LOGGER.info("[Power of Energy] Reator: {} refrigerantes sólidos e {} líquidos ({} avisos)",
            current.items().size(), current.fluids().size(), current.warnings());
        // The count includes built-in and script entries.
        return current.items().size() + current.fluids().size();
    }

    /** Põe na frente as entradas vindas de scripts (se houver). */
    static Parsed withScripts(Parsed parsed) {
        var scripted = ScriptOverrides.coolants();
        // With no scripts, the same Parsed instance is returned.
        if (scripted.isEmpty()) return parsed;
        java.util.List<Entry> items = new java.util.ArrayList<>();
        java.util.List<Entry> fluids = new java.util.ArrayList<>();
        for (var c : scripted) {
            String id = c.id().trim();
            // Uses the same id syntax as the file: "mod:*" becomes mod:any and matches by
            // namespace, and a leading "#" marks a tag.
            boolean wildcard = id.endsWith(":*");
            var rl = wildcard
                ? ResourceLocation.tryBuild(id.substring(0, id.length() - 2), "any")
                : ResourceLocation.tryParse(id.startsWith("#") ? id.substring(1) : id);
            // Invalid ids and non-positive heat are skipped with a log line but do not add to
            // warnings.
            if (rl == null || c.heat() <= 0) {
                BrinoTro.LOGGER.warn("[Power of Energy] Script: refrigerante '{}' inválido, ignorado", id);
                continue;
            }
            (c.fluid() ? fluids : items).add(new Entry(rl, id.startsWith("#"), c.heat(), wildcard));
        }
        // Script entries go first, so they beat file entries for the same id.
        items.addAll(parsed.items());
        fluids.addAll(parsed.fluids());
        return new Parsed(items, fluids, parsed.warnings());
    }

    /** Acrescenta as cápsulas Cryo (T1/T2) e o criofluido, se faltarem. Idempotente. */
    public static Parsed withBuiltIns(Parsed parsed) {
        var items = new java.util.ArrayList<>(parsed.items());
        var fluids = new java.util.ArrayList<>(parsed.fluids());
        ResourceLocation capsule = ResourceLocation.fromNamespaceAndPath("brinotro", "cryo_capsule");
        ResourceLocation refined = ResourceLocation.fromNamespaceAndPath("brinotro", "refined_cryo_capsule");
        ResourceLocation cryofluid = ResourceLocation.fromNamespaceAndPath("brinotro", "cryofluid");
        // Only an exact non-tag entry counts as present. A tag or a brinotro:* wildcard does not
        // stop the built-in from being appended, but because it sits earlier it still wins the
        // lookup.
        if (items.stream().noneMatch(e -> !e.tag() && e.id().equals(capsule))) {
            items.add(new Entry(capsule, false, CellValues.cryoHeat(1)));
        }
        if (items.stream().noneMatch(e -> !e.tag() && e.id().equals(refined))) {
            items.add(new Entry(refined, false, CellValues.cryoHeat(2)));
        }
        if (fluids.stream().noneMatch(e -> !e.tag() && e.id().equals(cryofluid))) {
            // 50000 per bucket, the same as the DEFAULT cryofluid entry.
            fluids.add(new Entry(cryofluid, false, 50000));
        }
        return new Parsed(items, fluids, parsed.warnings());
    }

    static void migrate(Path path) throws IOException {
        // Gson returns null for an empty file, and then nothing is written.
        JsonObject root = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), JsonObject.class);
        if (root != null && migrate(root)) {
            // Rewrites the whole file pretty-printed, which replaces the user's own formatting.
            Files.writeString(path, new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(root),
                StandardCharsets.UTF_8);
            BrinoTro.LOGGER.info("[Power of Energy] reactor_coolants.json atualizado para a 1.3 (Cápsulas Cryo T1/T2)");
        }
    }

    /** Migração pura: 64000 é a Cryo velha de T1; e a refinada entra com o calor de T2
     *  se faltar na lista. Só age em arquivos abaixo da versão 2. */
    public static boolean migrate(JsonObject root) {
        // Files already at CellValues.CONFIG_VERSION or newer are left untouched. A non-numeric
        // version throws, and load turns that into the DEFAULT fallback.
        if (root.has("version") && root.get("version").getAsInt() >= CellValues.CONFIG_VERSION) return false;
        JsonArray items = root.has("items") ? root.getAsJsonArray("items") : new JsonArray();
        boolean refined = false;
        for (JsonElement element : items) {
            JsonObject obj = element.getAsJsonObject();
            // An entry without an "item" key is treated as an empty id and matches neither
            // capsule. A non-object element throws.
            String id = obj.has("item") ? obj.get("item").getAsString() : "";
            refined |= id.equals("brinotro:refined_cryo_capsule");
            // Only a cryo_capsule still at the old T1 heat is raised, and any other user value
            // stays.
            if (id.equals("brinotro:cryo_capsule") && obj.has("heat")
                && obj.get("heat").getAsInt() == CellValues.OLD_CRYO_CAPSULE_HEAT) {
                obj.addProperty("heat", CellValues.cryoHeat(1));
            }
        }
        // The refined capsule is appended, with the T2 heat, only when no entry names it.
        if (!refined) {
            JsonObject obj = new JsonObject();
            obj.addProperty("item", "brinotro:refined_cryo_capsule");
            obj.addProperty("heat", CellValues.cryoHeat(2));
            items.add(obj);
        }
        // Re-adding keeps the newly created array when "items" was missing.
        root.add("items", items);
        root.addProperty("version", CellValues.CONFIG_VERSION);
        // Every file below the current version is reported as changed, even if only the version
        // was stamped, so migrate(Path) rewrites it.
        return true;
    }

    public static Parsed parse(String json) {
        List<Entry> items = new ArrayList<>();
        List<Entry> fluids = new ArrayList<>();
        int warnings = 0;
        JsonObject root = GSON.fromJson(json, JsonObject.class);
        // Empty or whitespace-only input parses to null and yields empty lists with no warnings.
        if (root == null) return new Parsed(items, fluids, 0);
        warnings += read(root, "items", "item", "heat", items);
        warnings += read(root, "fluids", "fluid", "heatPerBucket", fluids);
        return new Parsed(items, fluids, warnings);
    }

    private static int read(JsonObject root, String list, String key, String heatKey, List<Entry> out) {
        // A missing list is not a warning.
        if (!root.has(list)) return 0;
        int warnings = 0;
        for (JsonElement el : root.getAsJsonArray(list)) {
            try {
                JsonObject o = el.getAsJsonObject();
                // A missing key or a non-primitive value throws, and the catch below counts it.
                String raw = o.get(key).getAsString().trim();
                int heat = o.get(heatKey).getAsInt();
                // "mod:*" = todo o mod.
                boolean wildcard = raw.endsWith(":*");
                // Example: "create:*" yields create:any with wildcard set, and "#c:ice" strips the
                // "#", giving c:ice with tag set.
                ResourceLocation id = wildcard
                    ? ResourceLocation.tryBuild(raw.substring(0, raw.length() - 2), "any")
                    : ResourceLocation.tryParse(raw.startsWith("#") ? raw.substring(1) : raw);
                if (id != null && heat > 0) {
                    // The minecraft and c namespaces are exempt. Any other namespace whose mod is
                    // not loaded adds a warning, and the entry is kept in the list either way.
                    if (!ModList.get().isLoaded(id.getNamespace())
                        && !id.getNamespace().equals("minecraft") && !id.getNamespace().equals("c")) {
                        BrinoTro.LOGGER.warn("[Power of Energy] reactor_coolants.json: '{}' ignorado (mod não instalado)", raw);
                        warnings++;
                    }
                    out.add(new Entry(id, raw.startsWith("#"), heat, wildcard));
                    continue;
                }
                // Reached when tryParse or tryBuild returned null, or when heat is zero or
                // negative.
                BrinoTro.LOGGER.warn("[Power of Energy] reactor_coolants.json: '{}' ignorado (id inválido ou calor <= 0)", raw);
                warnings++;
            } catch (RuntimeException e) {
                BrinoTro.LOGGER.warn("[Power of Energy] reactor_coolants.json: entrada inválida {}", el);
                warnings++;
            }
        }
        return warnings;
    }

    /**
     * Written to disk when the file is missing, and parsed directly when reading fails. It has no
     * version field, so migrate treats it as old.
     */
    static final String DEFAULT = """
        {
          "_comment": "Refrigerantes do Reator de Plasma (a Capsula Cryo e o Criofluido do mod entram sozinhos se faltarem). heat = calor que 1 item remove; heatPerBucket = calor removido por 1.000 mB. O reator esquenta 1 (3x3) a 24 (15x15) por tick. Itens entram pela Porta de Itens, liquidos pela Porta de Fluidos. Use #tag para tags e mod:* para um mod inteiro (mais liquidos de outros mods tambem no fluids.json). /brinotro reload recarrega.",
          "items": [
            { "item": "minecraft:snowball", "heat": 25 },
            { "item": "minecraft:snow_block", "heat": 200 },
            { "item": "minecraft:ice", "heat": 400 },
            { "item": "minecraft:packed_ice", "heat": 3600 },
            { "item": "minecraft:blue_ice", "heat": 32400 },
            { "item": "brinotro:cryo_capsule", "heat": 64000 },
            { "item": "brinotro:refined_cryo_capsule", "heat": 128000 }
          ],
          "fluids": [
            { "fluid": "minecraft:water", "heatPerBucket": 200 },
            { "fluid": "brinotro:cryofluid", "heatPerBucket": 50000 }
          ]
        }
        """;
}
