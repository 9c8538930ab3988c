/*
 * Maps a generated item to the block that is given in its place. map checks a per-item cache, and
 * on a miss resolve tries the manual overrides first, then any c:raw_materials/X tag, whose
 * matching c:ores/X tag is scored by bestOre. Items.AIR marks "no mapping" in the cache, and map
 * then hands back the input item unchanged. Until reload runs, overrides is an empty map, so only
 * the tag-based mapping applies. reload fills the overrides from silk_touch_overrides.json and
 * empties the cache, and map and reload are synchronized on the class because they share both
 * maps.
 */
package brinotro.processing;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.slf4j.Logger;

import brinotro.pool.PoolManager;

/**
 * Toque Suave: mapeia o item gerado para o bloco que sai no lugar. Usa
 * primeiro os overrides manuais; senão, itens em c:raw_materials/X viram
 * um minério de c:ores/X.
 */
public final class SilkTouchMapper {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Stripped from a tag path to get the material name. For example, c:raw_materials/tin gives
     * tin, which is then looked up as c:ores/tin.
     */
    private static final String RAW_PREFIX = "raw_materials/";
    /**
     * Written to disk only when the overrides file is missing. reload skips keys starting with an
     * underscore, so _comentario is never parsed as a mapping.
     */
    private static final String DEFAULT_OVERRIDES = """
            {
              "_comentario": "Toque Suave: 'item gerado': 'bloco que sai no lugar'. Itens em c:raw_materials/X ja viram c:ores/X sozinhos; use isto para casos especiais.",
              "minecraft:coal": "minecraft:coal_ore",
              "minecraft:redstone": "minecraft:redstone_ore",
              "minecraft:lapis_lazuli": "minecraft:lapis_ore",
              "minecraft:diamond": "minecraft:diamond_ore",
              "minecraft:emerald": "minecraft:emerald_ore",
              "minecraft:quartz": "minecraft:nether_quartz_ore",
              "minecraft:netherite_scrap": "minecraft:ancient_debris"
            }
            """;

    private SilkTouchMapper() {
    }

    /** Cache item gerado → bloco (AIR = sem mapeamento). */
    private static final Map<Item, Item> CACHE = new HashMap<>();

    /** Arquivo de overrides manuais do Toque Suave. */
    public static Path getOverridesFile() {
        return PoolManager.getConfigDir().resolve("silk_touch_overrides.json");
    }

    public static synchronized Item map(Item item) {
        // computeIfAbsent also caches misses as AIR, so an unmapped item is resolved only once
        // until reload clears the cache.
        Item mapped = CACHE.computeIfAbsent(item, SilkTouchMapper::resolve);
        // Sem mapeamento, devolve o próprio item.
        return mapped == Items.AIR ? item : mapped;
    }

    private static Item resolve(Item item) {
        // A manual override wins over any tag-derived ore, even when the item also carries a
        // raw_materials tag.
        Item manual = overrides.get(item);
        if (manual != null) {
            return manual;
        }
        Holder<Item> holder = item.builtInRegistryHolder();
        // Walks the item's tags in the order the holder yields them and keeps the first
        // raw_materials tag whose ore tag gives a non-AIR candidate. An empty or unbound ore tag
        // makes bestOre return AIR, which is filtered out so the next tag gets a chance.
        return holder.tags()
                .filter(key -> key.location().getNamespace().equals("c")
                        && key.location().getPath().startsWith(RAW_PREFIX))
                .map(key -> key.location().getPath().substring(RAW_PREFIX.length()))
                .map(material -> ItemTags.create(
                        ResourceLocation.fromNamespaceAndPath("c", "ores/" + material)))
                .map(oreTag -> bestOre(oreTag, item))
                .filter(ore -> ore != Items.AIR)
                .findFirst()
                .orElse(Items.AIR);
    }

    /**
     * Escolhe o minério da tag: prefere o mesmo namespace do item bruto e,
     * depois, variantes sem deepslate/nether/end_ no nome.
     */
    private static Item bestOre(TagKey<Item> oreTag, Item raw) {
        // Namespace of the raw item, so ores from the same source are scored higher.
        String rawNamespace = BuiltInRegistries.ITEM.getKey(raw).getNamespace();
        Item best = Items.AIR;
        // Starting at MIN_VALUE means the first candidate is always taken, even with score 0.
        int bestScore = Integer.MIN_VALUE;
        for (Holder<Item> candidate : BuiltInRegistries.ITEM.getTagOrEmpty(oreTag)) {
            ResourceLocation key = BuiltInRegistries.ITEM.getKey(candidate.value());
            // Scores range from 0 to 3. For a raw item in namespace minecraft, minecraft:iron_ore
            // scores 3, minecraft:deepslate_iron_ore scores 2, and a common ore from another
            // namespace scores 1.
            int score = 0;
            if (key.getNamespace().equals(rawNamespace)) {
                score += 2; // mesmo namespace vence
            }
            if (!key.getPath().contains("deepslate") && !key.getPath().contains("nether")
                    && !key.getPath().contains("end_")) {
                score += 1; // variante comum
            }
            // The comparison is strict, so on a tie the candidate met first in tag iteration order
            // is kept.
            if (score > bestScore) {
                bestScore = score;
                best = candidate.value();
            }
        }
        // Returns AIR when the tag has no entries, which resolve treats as "try the next tag".
        return best;
    }

    /** Overrides manuais lidos do arquivo. */
    private static Map<Item, Item> overrides = Map.of();

    /** Carrega os overrides (criando o arquivo padrão se faltar) e limpa o cache. */
    public static synchronized void reload() {
        // The cache is cleared before reading, so even a failed read leaves no results computed
        // with the previous overrides.
        CACHE.clear();
        Path file = getOverridesFile();
        try {
            // Only a missing file is recreated; an existing file is never overwritten.
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                Files.writeString(file, DEFAULT_OVERRIDES, StandardCharsets.UTF_8);
            }
            // A top-level value that is not a JSON object throws here, and the catch below falls
            // back to an empty override map.
            JsonObject root = JsonParser.parseString(
                    Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            Map<Item, Item> loaded = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                if (entry.getKey().startsWith("_")) {
                    continue; // linhas de comentário
                }
                // tryParse returns null for malformed ids, which the check below treats the same
                // as an unregistered item.
                ResourceLocation from = ResourceLocation.tryParse(entry.getKey());
                // A value that is not a string primitive throws out of the loop, so the whole file
                // is dropped rather than just this entry.
                ResourceLocation to = ResourceLocation.tryParse(entry.getValue().getAsString());
                if (from == null || to == null
                        || !BuiltInRegistries.ITEM.containsKey(from)
                        || !BuiltInRegistries.ITEM.containsKey(to)) {
                    LOGGER.warn("[Power of Energy] silk_touch_overrides.json: '{}' -> '{}' tem item inexistente, ignorado",
                            entry.getKey(), entry.getValue());
                    continue;
                }
                // If two keys resolve to the same item, such as "coal" and "minecraft:coal", the
                // later one in the file wins.
                loaded.put(BuiltInRegistries.ITEM.get(from), BuiltInRegistries.ITEM.get(to));
            }
            // The new map replaces the old one only after every entry has been read.
            overrides = loaded;
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("[Power of Energy] Não foi possível ler {}: {}. Usando só o mapeamento automático.",
                    file, e.getMessage());
            // On any read or parse failure no manual overrides remain, and only tag-based mapping
            // is used.
            overrides = Map.of();
        }
    }
}
