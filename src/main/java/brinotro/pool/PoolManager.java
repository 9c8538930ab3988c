/*
 * Builds, caches and serves the generation pools for each machine key and tier from per-tier JSON
 * files, seeding missing files from DefaultPools. reload first writes missing defaults and merges
 * newly added default entries into existing files. It then reads tiers 1 to MAX_TIER of each pool
 * in order, merges script additions, resolves ids and tags against the item registry and filters
 * them through the global blacklist. After that it appends the previous tier when inheritance is
 * on and applies script removals. Results live in the static POOLS map behind the loaded flag;
 * getPool and createSyncPayload rebuild when the flag is false, and test overrides take priority
 * over loaded pools.
 */
package brinotro.pool;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

import org.slf4j.Logger;

import brinotro.compat.script.ScriptOverrides;
import brinotro.config.PoeConfig;
import brinotro.network.PoeNetwork;
import brinotro.network.PoolSyncPayload;
import brinotro.processing.OperationProcessor;
import brinotro.processing.SilkTouchMapper;
import brinotro.registry.ModTags;

/**
 * Monta e mantém os pools de geração (todos os tiers de todas as máquinas) a partir dos
 * JSONs em config/brinotro/pools/, e cria os defaults que faltarem.
 *
 * A montagem resolve itens e tags, aplica a blacklist global e a herança de tiers em ordem —
 * tudo feito a cada reload, não por operação. O reload roda em SERVER_DATA_LOAD ou, se os
 * pools ainda não foram carregados, na primeira leitura.
 */
public final class PoolManager {

    /**
     * Tiers are numbered 1 to MAX_TIER, and each pool array has exactly this many slots, read as
     * index tier - 1.
     */
    public static final int MAX_TIER = 5;

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Pretty printing keeps the written pool files readable by hand, and HTML escaping is off so
     * characters such as '<' or '=' are written as-is.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /** poolKey -> pool montado para cada tier (índice 0 = tier 1). */
    private static final Map<String, GenerationPool[]> POOLS = new HashMap<>();
    /**
     * Keyed by "poolKey/tier". Neither reload nor invalidate clears this map, so an override stays
     * active until it is removed with a null pool.
     */
    private static final Map<String, GenerationPool> TEST_OVERRIDES = new HashMap<>();
    /**
     * Read and written only inside synchronized methods. When it is false, the next getPool or
     * createSyncPayload triggers a full reload.
     */
    private static boolean loaded = false;

    /**
     * Holds the highest DefaultPools version whose added entries were already merged into existing
     * files; see applyAddedDefaults.
     */
    static final String DEFAULTS_VERSION_FILE = ".versao_padroes";

    /**
     * Written to LEIA-ME.txt only when that file is missing, so edits to this text do not reach
     * installations that already have one.
     */
    private static final String README = """
            POOLS DE GERAÇÃO - Power of Energy
            ==================================

            Cada pasta é uma máquina e cada arquivo tier_<n>.json é o que ela gera com o Núcleo de Tier <n>.
            Se você apagar um arquivo, ele é recriado com os valores padrão na próxima vez que o jogo carregar.

            Formato:
            {
              "inherit_previous": true,        <- true = também gera tudo do tier anterior
              "entries": [
                { "id": "minecraft:raw_iron", "weight": 10, "min": 1, "max": 2 },
                { "id": "#c:raw_materials/tin", "weight": 5, "min": 1, "max": 1 },
                { "id": "allthemodium:raw_allthemodium", "weight": 1, "min": 1, "max": 1, "required_mod": "allthemodium" }
              ]
            }

            - id: ID de um item, ou uma tag começando com # (um item aleatório da tag é escolhido a cada operação).
            - weight: peso (chance relativa). Ex.: peso 10 sai duas vezes mais que peso 5.
            - min / max: quantidade gerada por operação.
            - required_mod (opcional): a entrada só vale se esse mod estiver instalado.

            Itens ou tags que não existem são ignorados com um aviso no log (o jogo nunca crasha por isso).
            A blacklist global fica em config/brinotro-common.toml.
            Depois de editar, use /brinotro reload (precisa ser operador) para aplicar sem reiniciar.
            """;

    private PoolManager() {
    }

    public static Path getConfigDir() {
        // Resolved on each call from the loader's config directory, so nothing is cached here.
        return FMLPaths.CONFIGDIR.get().resolve("brinotro");
    }

    public static Path getPoolsDir() {
        return getConfigDir().resolve("pools");
    }

    /**
     * O pool resolvido para a máquina e tier dados. Remonta os pools se ainda não foram
     * carregados (ou depois de um invalidate).
     */
    public static synchronized @Nullable GenerationPool getPool(String poolKey, int tier) {
        // Overrides are checked before the loaded flag, so a test override is returned without
        // triggering a reload.
        GenerationPool override = TEST_OVERRIDES.get(poolKey + "/" + tier);
        if (override != null) return override;
        if (!loaded) reload();
        GenerationPool[] tiers = POOLS.get(poolKey);
        // Returns null for an unknown pool key or a tier outside 1..MAX_TIER. For example, tier 6
        // gives null and tier 1 reads tiers[0].
        return tiers == null || tier < 1 || tier > MAX_TIER ? null : tiers[tier - 1];
    }

    /** Fixa um pool "de teste" para esta máquina/tier, com prioridade sobre o carregado (null remove). */
    public static synchronized void setTestOverride(String poolKey, int tier, @Nullable GenerationPool pool) {
        // Uses the same "poolKey/tier" key format as getPool, so the two lookups stay in step.
        if (pool == null) {
            TEST_OVERRIDES.remove(poolKey + "/" + tier);
        } else {
            TEST_OVERRIDES.put(poolKey + "/" + tier, pool);
        }
    }

    /** Marca os pools como envelhecidos: o próximo getPool relê o disco. */
    public static synchronized void invalidate() {
        // Clearing POOLS here as well means nothing can read stale pools between this call and the
        // next reload.
        POOLS.clear();
        loaded = false;
    }

    public static void onTagsUpdated(TagsUpdatedEvent event) {
        // Tag contents read through BuiltInRegistries.ITEM.getTag depend on the loaded data, so
        // rebuilding after a server data load picks up the current tag membership. Other update
        // causes are ignored.
        if (event.getUpdateCause() == TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD) {
            reload();
        }
    }

    public record ReloadResult(int pools, int entries, int warnings) {
    }

    /** Recria os arquivos que faltam, relê tudo do disco e remonta os pools. */
    public static synchronized ReloadResult reload() {
        // Runs first so that every tier file exists, and any newly added defaults are merged,
        // before the files are read below.
        writeDefaultsIfMissing();
        // Recarrega o mapeamento de silk touch e limpa os caches do processamento.
        SilkTouchMapper.reload();
        OperationProcessor.clearCaches();
        Blacklist blacklist = Blacklist.fromConfig();
        // Single-element arrays act as mutable counters that readDefinition, parseDefinition,
        // resolveEntry and warn increment in place.
        int[] warnings = { 0 };
        int[] entryCount = { 0 };

        POOLS.clear();
        // Only keys present in DefaultPools.ALL are built. A folder under pools/ with any other
        // name is never read.
        for (String poolKey : DefaultPools.ALL.keySet()) {
            GenerationPool[] tiers = new GenerationPool[MAX_TIER];
            GenerationPool previous = null;
            // Tiers must be built in ascending order, because inheritance copies the pool just
            // built for the tier before.
            for (int tier = 1; tier <= MAX_TIER; tier++) {
                PoolDefinition definition = readDefinition(getPoolFile(poolKey, tier), warnings);
                List<GenerationPool.ResolvedEntry> entries = new ArrayList<>();
                // Acréscimos por script entram junto com os da config.
                List<PoolEntry> toResolve = new ArrayList<>(definition.entries());
                for (ScriptOverrides.PoolAdd add : ScriptOverrides.poolAdds()) {
                    if (add.pool().equals(poolKey) && add.tier() == tier) {
                        // Script additions carry no required mod, so they are never skipped for a
                        // missing mod, but they still go through id, tag and blacklist resolution.
                        toResolve.add(new PoolEntry(add.id(), add.weight(), add.min(), add.max(), null));
                    }
                }
                for (PoolEntry entry : toResolve) {
                    GenerationPool.ResolvedEntry resolved = resolveEntry(entry, poolKey, tier, blacklist, warnings);
                    if (resolved != null) entries.add(resolved);
                }
                // Counted before inherited entries are appended, so the logged total counts each
                // resolved entry once, at the tier that declares it.
                entryCount[0] += entries.size();
                if (definition.inheritPrevious() && previous != null) {
                    // Own entries come first and inherited ones after them. Because previous
                    // already includes its own inheritance, the chain is transitive: if tier 1 has
                    // A and B and tier 2 declares C, tier 2 becomes [C, A, B].
                    entries.addAll(previous.getEntries());
                }
                // Remoções por script valem também para as entradas herdadas do tier anterior.
                for (ScriptOverrides.PoolRemove removal : ScriptOverrides.poolRemoves()) {
                    // A removal with tier 0 applies to every tier of the pool. Otherwise it
                    // applies only to its own tier, but later tiers that inherit from it no longer
                    // receive the removed entry.
                    if (removal.pool().equals(poolKey)
                            && (removal.tier() == 0 || removal.tier() == tier)) {
                        // Matching uses the entry's source, which resolveEntry sets to the id text
                        // as written (including a leading # for tags). The id "*" empties the
                        // tier, including inherited entries.
                        entries.removeIf(e -> removal.id().equals("*") || e.source().equals(removal.id()));
                    }
                }
                tiers[tier - 1] = new GenerationPool(entries);
                previous = tiers[tier - 1];
            }
            POOLS.put(poolKey, tiers);
        }
        // Set before sendToAll, so any createSyncPayload or getPool reached from that call sees
        // loaded pools and does not start a nested reload.
        loaded = true;
        // The pool count is pool keys times MAX_TIER. For example, 4 machines give 20 pools,
        // whether or not those tiers have any entries.
        LOGGER.info("[Power of Energy] Pools carregados: {} pools, {} entradas válidas, {} avisos",
                POOLS.size() * MAX_TIER, entryCount[0], warnings[0]);
        // Envia os pools atualizados aos jogadores conectados.
        PoeNetwork.sendToAll();
        return new ReloadResult(POOLS.size() * MAX_TIER, entryCount[0], warnings[0]);
    }

    /**
     * Snapshot dos pools carregados para enviar ao cliente, com as referências já resolvidas
     * em ids de item do registry.
     */
    public static synchronized PoolSyncPayload createSyncPayload() {
        if (!loaded) reload();

        // Insertion order follows iteration over POOLS. Each inner list holds the tiers in order,
        // so index 0 is tier 1, as on the server.
        Map<String, List<List<PoolSyncPayload.Entry>>> pools = new LinkedHashMap<>();
        for (Map.Entry<String, GenerationPool[]> pool : POOLS.entrySet()) {
            List<List<PoolSyncPayload.Entry>> tiers = new ArrayList<>();
            for (GenerationPool tierPool : pool.getValue()) {
                List<PoolSyncPayload.Entry> entries = new ArrayList<>();
                for (GenerationPool.ResolvedEntry entry : tierPool.getEntries()) {
                    // Each resolved Item is turned back into its registry id, so the payload
                    // carries ids instead of item objects.
                    List<ResourceLocation> items = entry.items().stream()
                            .map(BuiltInRegistries.ITEM::getKey)
                            .toList();
                    entries.add(new PoolSyncPayload.Entry(entry.source(), items,
                            entry.weight(), entry.min(), entry.max()));
                }
                tiers.add(entries);
            }
            pools.put(pool.getKey(), tiers);
        }
        return new PoolSyncPayload(pools);
    }

    private static Path getPoolFile(String poolKey, int tier) {
        return getPoolsDir().resolve(poolKey).resolve("tier_" + tier + ".json");
    }

    private static PoolDefinition readDefinition(Path file, int[] warnings) {
        try {
            // Any exception is caught below, including malformed JSON and exceptions thrown by
            // parseDefinition itself, such as an entry that is not an object or an id that is not
            // a string.
            return parseDefinition(Files.readString(file, StandardCharsets.UTF_8),
                    file.getFileName().toString(), warnings);
        } catch (Exception e) {
            warn(warnings, "Não foi possível ler o pool {}: {}. Ele ficará vazio até ser corrigido.", file, e.getMessage());
            // A failed read still inherits by default. For example, if tier_3 cannot be read, tier
            // 3 holds only tier 2's entries and adds none of its own.
            return new PoolDefinition(true, List.of());
        }
    }

    /** Parse tolerante: entradas sem id ou com peso inválido são puladas, o resto do arquivo continua valendo. */
    public static PoolDefinition parseDefinition(String json, String file, int[] warnings) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        // A missing inherit_previous key means true. Only an explicit false stops a tier from
        // inheriting.
        boolean inherit = !root.has("inherit_previous") || root.get("inherit_previous").getAsBoolean();
        List<PoolEntry> entries = new ArrayList<>();
        JsonArray array = root.has("entries") ? root.getAsJsonArray("entries") : new JsonArray();
        for (JsonElement element : array) {
            JsonObject obj = element.getAsJsonObject();
            if (!obj.has("id")) {
                warn(warnings, "Arquivo {}: entrada sem \"id\" ignorada", file);
                continue;
            }
            String id = obj.get("id").getAsString().trim();
            int weight = obj.has("weight") ? obj.get("weight").getAsInt() : 1;
            // min is clamped to at least 1 and max to at least min. For example, min 0 with no max
            // gives 1..1, and min 3 with max 2 gives 3..3.
            int min = Math.max(1, obj.has("min") ? obj.get("min").getAsInt() : 1);
            int max = Math.max(min, obj.has("max") ? obj.get("max").getAsInt() : min);
            String requiredMod = obj.has("required_mod") ? obj.get("required_mod").getAsString() : null;
            // The weight is checked only after all fields are read. An entry with weight 0 or less
            // is dropped with a warning, while a missing weight defaults to 1.
            if (weight <= 0) {
                warn(warnings, "Arquivo {}: '{}' com peso {} ignorado (o peso deve ser maior que 0)", file, id, weight);
                continue;
            }
            entries.add(new PoolEntry(id, weight, min, max, requiredMod));
        }
        return new PoolDefinition(inherit, entries);
    }

    private static @Nullable GenerationPool.ResolvedEntry resolveEntry(PoolEntry entry, String poolKey, int tier, Blacklist blacklist, int[] warnings) {
        // A missing required mod returns null before any resolution and is not added to the
        // warning count.
        if (entry.requiredMod() != null && !ModList.get().isLoaded(entry.requiredMod())) {
            return null; // mod ausente: entrada silenciosamente ignorada (não é erro)
        }
        List<Item> items = new ArrayList<>();
        if (entry.isTag()) {
            // substring(1) drops the leading '#'. An id that does not parse as a resource location
            // is counted as a warning.
            ResourceLocation tagId = ResourceLocation.tryParse(entry.id().substring(1));
            if (tagId == null) {
                warn(warnings, "Pool {} tier {}: tag inválida '{}', ignorada", poolKey, tier, entry.id());
                return null;
            }
            TagKey<Item> tag = ItemTags.create(tagId);
            BuiltInRegistries.ITEM.getTag(tag).ifPresent(set -> {
                for (Holder<Item> holder : set) {
                    // Itens com a tag de exclusão não entram no pool.
                    if (!holder.is(ModTags.POOL_TAG_EXCLUDED)) items.add(holder.value());
                }
            });
            if (items.isEmpty()) {
                warn(warnings, "Pool {} tier {}: tag '{}' está vazia ou não existe, ignorada", poolKey, tier, entry.id());
                return null;
            }
        } else {
            ResourceLocation itemId = ResourceLocation.tryParse(entry.id());
            // An id that does not parse and an id that is not registered are both reported with
            // the same "does not exist" warning.
            if (itemId == null || !BuiltInRegistries.ITEM.containsKey(itemId)) {
                warn(warnings, "Pool {} tier {}: item '{}' não existe, ignorado", poolKey, tier, entry.id());
                return null;
            }
            items.add(BuiltInRegistries.ITEM.get(itemId));
        }
        // Air and blacklisted items are removed last, after both the tag path and the single-item
        // path.
        items.removeIf(item -> item == Items.AIR || blacklist.contains(item));
        if (items.isEmpty()) {
            // Unlike the cases above, an entry emptied by the blacklist or by air is dropped
            // without a warning.
            return null;
        }
        // List.copyOf gives the pool an unmodifiable list of candidate items. The raw id becomes
        // the entry's source, which script removals match against.
        return new GenerationPool.ResolvedEntry(entry.id(), List.copyOf(items), entry.weight(), entry.min(), entry.max());
    }

    private static void warn(int[] warnings, String message, Object... args) {
        // Every warning bumps the shared counter before logging, so ReloadResult.warnings equals
        // the number of warnings logged during the reload.
        warnings[0]++;
        LOGGER.warn("[Power of Energy] " + message, args);
    }

    // === Defaults ================================================================

    /**
     * Cria o LEIA-ME e os tier_<n>.json por máquina/tier que ainda não existem, sem sobrescrever
     * os existentes. Depois acrescenta nos arquivos já existentes as entradas novas dos padrões
     * ({@code .versao_padroes} registra até onde elas foram aplicadas).
     */
    public static synchronized void writeDefaultsIfMissing() {
        try {
            Files.createDirectories(getPoolsDir());
            // Checked before any file is written, to tell a fresh install (first pool's tier_1
            // missing) from an existing one. applyAddedDefaults uses this to decide whether old
            // additions still need merging.
            boolean existed = Files.exists(getPoolFile(DefaultPools.ALL.keySet().iterator().next(), 1));
            Path readme = getPoolsDir().resolve("LEIA-ME.txt");
            if (!Files.exists(readme)) {
                Files.writeString(readme, README, StandardCharsets.UTF_8);
            }
            for (var pool : DefaultPools.ALL.entrySet()) {
                for (int tier = 1; tier <= MAX_TIER; tier++) {
                    Path file = getPoolFile(pool.getKey(), tier);
                    if (!Files.exists(file)) {
                        Files.createDirectories(file.getParent());
                        // The default list for the pool is indexed by tier - 1, matching the tier
                        // loop.
                        Files.writeString(file, GSON.toJson(toJson(pool.getValue().get(tier - 1))), StandardCharsets.UTF_8);
                    }
                }
            }
            applyAddedDefaults(existed);
        } catch (IOException e) {
            // I/O failures are logged and not rethrown, so reload goes on and reads whatever files
            // exist.
            LOGGER.error("[Power of Energy] Não foi possível criar os arquivos de pool padrão", e);
        }
    }

    /**
     * Acrescenta nos arquivos já existentes as entradas novas de {@link DefaultPools#ADDED}.
     * Numa instalação nova os arquivos já vêm com tudo, então só grava a versão.
     */
    private static void applyAddedDefaults(boolean existed) throws IOException {
        Path versionFile = getPoolsDir().resolve(DEFAULTS_VERSION_FILE);
        // The starting value 1 means every addition with a version above 1 is applied. It is used
        // when the version file is unreadable, or missing on an install whose pool files already
        // existed.
        int done = 1;
        if (Files.exists(versionFile)) {
            try {
                done = Integer.parseInt(Files.readString(versionFile, StandardCharsets.UTF_8).trim());
            } catch (NumberFormatException e) {
                done = 1;
            }
        } else if (!existed) {
            // On a fresh install the files were just written from the full defaults, so no
            // addition is applied and only the version is recorded.
            done = DefaultPools.VERSION;
        }
        if (done >= DefaultPools.VERSION) {
            if (!Files.exists(versionFile)) {
                Files.writeString(versionFile, String.valueOf(DefaultPools.VERSION), StandardCharsets.UTF_8);
            }
            return;
        }
        for (DefaultPools.Added added : DefaultPools.ADDED) {
            // Only additions newer than the recorded version are applied. For example, with 2
            // recorded and VERSION 3, only version-3 additions are merged.
            if (added.version() <= done) continue;
            Path file = getPoolFile(added.pool(), added.tier());
            // Files that do not exist are skipped here; writeDefaultsIfMissing has already written
            // every missing tier file from the full defaults earlier in the same call.
            if (!Files.exists(file)) continue;
            try {
                JsonObject root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
                if (addEntry(root, added.entry())) {
                    Files.writeString(file, GSON.toJson(root), StandardCharsets.UTF_8);
                    LOGGER.info("[Power of Energy] Pool {} tier {}: item novo dos padrões adicionado ({})",
                            added.pool(), added.tier(), added.entry().id());
                }
            } catch (RuntimeException e) {
                LOGGER.warn("[Power of Energy] Não deu para acrescentar {} em {} (arquivo com erro?): {}",
                        added.entry().id(), file, e.getMessage());
            }
        }
        Files.writeString(versionFile, String.valueOf(DefaultPools.VERSION), StandardCharsets.UTF_8);
    }

    /** Adiciona no JSON de um pool; false se o id já está lá. */
    static boolean addEntry(JsonObject root, PoolEntry entry) {
        // If entries is missing or not an array, a new array is built, and root.add below replaces
        // the old value with it.
        JsonArray entries = root.has("entries") && root.get("entries").isJsonArray()
                ? root.getAsJsonArray("entries") : new JsonArray();
        for (JsonElement e : entries) {
            // Duplicates are detected by an exact id string match. Elements that are not objects
            // or have no id are ignored by the check.
            if (e.isJsonObject() && e.getAsJsonObject().has("id")
                    && entry.id().equals(e.getAsJsonObject().get("id").getAsString())) {
                // Returns before changing root, so the caller skips rewriting the file.
                return false;
            }
        }
        entries.add(entryJson(entry));
        root.add("entries", entries);
        return true;
    }

    private static JsonObject entryJson(PoolEntry entry) {
        JsonObject obj = new JsonObject();
        obj.addProperty("id", entry.id());
        obj.addProperty("weight", entry.weight());
        obj.addProperty("min", entry.min());
        obj.addProperty("max", entry.max());
        // required_mod is written only when it is set. parseDefinition reads a missing key back as
        // null, so the file round-trips.
        if (entry.requiredMod() != null) obj.addProperty("required_mod", entry.requiredMod());
        return obj;
    }

    /**
     * Writes a whole definition in the same entry layout as entryJson, including inherit_previous,
     * which is used for new default files.
     */
    private static JsonObject toJson(PoolDefinition definition) {
        JsonObject root = new JsonObject();
        root.addProperty("inherit_previous", definition.inheritPrevious());
        JsonArray entries = new JsonArray();
        for (PoolEntry entry : definition.entries()) {
            JsonObject obj = new JsonObject();
            obj.addProperty("id", entry.id());
            obj.addProperty("weight", entry.weight());
            obj.addProperty("min", entry.min());
            obj.addProperty("max", entry.max());
            if (entry.requiredMod() != null) obj.addProperty("required_mod", entry.requiredMod());
            entries.add(obj);
        }
        root.add("entries", entries);
        return root;
    }

    /** Blacklist global da config (itens e tags), aplicada como filtro na montagem. */
    private record Blacklist(Set<Item> items, List<TagKey<Item>> tags) {

        /**
         * Built anew on each reload, so config changes to the blacklist take effect on the next
         * reload.
         */
        static Blacklist fromConfig() {
            Set<Item> items = new HashSet<>();
            List<TagKey<Item>> tags = new ArrayList<>();
            for (String raw : PoeConfig.BLACKLIST.get()) {
                String value = raw.trim();
                if (value.startsWith("#")) {
                    ResourceLocation id = ResourceLocation.tryParse(value.substring(1));
                    // Tags are kept by key without checking that they exist. An unknown tag simply
                    // never matches.
                    if (id != null) tags.add(ItemTags.create(id));
                } else {
                    ResourceLocation id = ResourceLocation.tryParse(value);
                    // Item ids that do not parse or are not registered are dropped without a
                    // warning.
                    if (id != null && BuiltInRegistries.ITEM.containsKey(id)) {
                        items.add(BuiltInRegistries.ITEM.get(id));
                    }
                }
            }
            return new Blacklist(items, tags);
        }

        boolean contains(Item item) {
            // The direct item set is checked first. Otherwise the item is tested against each
            // blacklisted tag through its registry holder.
            if (items.contains(item)) return true;
            for (TagKey<Item> tag : tags) {
                if (item.builtInRegistryHolder().is(tag)) return true;
            }
            return false;
        }
    }
}
