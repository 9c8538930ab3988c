/*
 * Keeps the accelerator blacklist in memory as a Parsed record, starting from the built-in
 * default. parse turns each entry of the JSON blocked array into an exact block id, a whole
 * namespace (written mod:*) or a block tag (written #namespace:path). load reads the file from the
 * mod's config directory, writes the default first if the file is missing, and swaps in the
 * result. The accelerator calls isBlocked for each neighbour it scans.
 */
package brinotro.accelerator;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

import brinotro.BrinoTro;
import brinotro.pool.PoolManager;

/**
 * Lista configurável de blocos que o Acelerador Temporal NÃO acelera
 * (accelerator_blacklist.json na pasta de config do mod).
 */
public final class AcceleratorRules {

    private static final Gson GSON = new Gson();

    public record Parsed(Set<ResourceLocation> ids, Set<String> mods, List<ResourceLocation> tags, int warnings) {
        /**
         * Tag matching is passed in as a predicate, so the parsed lists stay independent of block
         * states. Ids and namespaces are checked before any tag lookups.
         */
        public boolean isBlocked(ResourceLocation id, Predicate<ResourceLocation> inTag) {
            return ids.contains(id) || mods.contains(id.getNamespace())
                    || tags.stream().anyMatch(inTag);
        }
    }

    /**
     * Holds the default list from class load, so isBlocked works before the first load call.
     */
    private static Parsed current = parse(defaultJson());

    private AcceleratorRules() {}

    public static Path file() {
        return PoolManager.getConfigDir().resolve("accelerator_blacklist.json");
    }

    /** Verifica o bloco pelo ID, pelo mod e pelas tags. */
    public static boolean isBlocked(BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return current.isBlocked(id, rl -> state.is(TagKey.create(Registries.BLOCK, rl)));
    }

    /** Substitui a lista em memória; null recarrega do arquivo. */
    public static void setForTests(@Nullable Parsed parsed) {
        // Passing null restores whatever the file holds now.
        if (parsed == null) load(); else current = parsed;
    }

    /** Carrega a config/ (escreve o padrão comentado se não existir). Devolve o nº de avisos. */
    public static int load() {
        Path file = file();
        try {
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                Files.writeString(file, defaultJson(), StandardCharsets.UTF_8);
            }
            current = parse(Files.readString(file, StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            BrinoTro.LOGGER.error(
                    "[Power of Energy] Não consegui ler {}: usando a lista padrão do Acelerador", file, e);
            current = parse(defaultJson());
        }
        return current.warnings();
    }

    public static Parsed parse(String json) {
        // A null root or a missing blocked array yields empty lists and zero warnings.
        JsonObject root = GSON.fromJson(json, JsonObject.class);
        Set<ResourceLocation> ids = new HashSet<>();
        Set<String> mods = new HashSet<>();
        List<ResourceLocation> tags = new ArrayList<>();
        int warnings = 0;
        JsonArray array = root != null ? root.getAsJsonArray("blocked") : null;
        if (array != null) {
            for (JsonElement element : array) {
                String entry = element.getAsString().trim();
                // examplemod:* becomes the namespace examplemod; nothing further is checked, so
                // such entries never count as warnings.
                if (entry.endsWith(":*")) {
                    mods.add(entry.substring(0, entry.length() - 2));
                    continue;
                }
                // The # is stripped before parsing, so #minecraft:crops becomes the tag
                // minecraft:crops and minecraft:spawner becomes an id. tryParse returns null for
                // characters ids do not allow, such as upper case, and such entries only add a
                // warning.
                ResourceLocation id = ResourceLocation.tryParse(entry.startsWith("#") ? entry.substring(1) : entry);
                if (id == null) {
                    BrinoTro.LOGGER.warn(
                            "[Power of Energy] accelerator_blacklist.json: '{}' inválido, ignorado", entry);
                    warnings++;
                    continue;
                }
                if (entry.startsWith("#")) tags.add(id); else ids.add(id);
            }
        }
        return new Parsed(ids, mods, tags, warnings);
    }

    /**
     * This text is written to disk on the first load and parsed as the fallback; parse ignores the
     * _comment key.
     */
    static String defaultJson() {
        return """
                {
                  "_comment": "Acelerador Temporal: blocos que NAO sao acelerados. Use o ID (minecraft:spawner), o mod inteiro (mod:*) ou uma tag (#minecraft:crops). Depois de editar: /brinotro reload",
                  "blocked": [
                    "minecraft:spawner",
                    "minecraft:trial_spawner",
                    "minecraft:vault",
                    "brinotro:temporal_accelerator",
                    "brinotro:mineral_generator",
                    "brinotro:pastoral_generator",
                    "brinotro:shadow_generator",
                    "brinotro:nutritive_generator",
                    "brinotro:replication_chamber",
                    "brinotro:matter_replicator"
                  ]
                }
                """;
    }
}
