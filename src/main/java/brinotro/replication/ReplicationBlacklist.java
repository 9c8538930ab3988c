package brinotro.replication;

import com.google.gson.Gson;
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
import net.minecraft.world.entity.EntityType;
import net.neoforged.fml.loading.FMLPaths;

import brinotro.BrinoTro;

/**
 * Mobs que a Câmara de Replicação não aceita: o arquivo {@code replication/blacklist.json} em
 * {@code config/}. Recarrega com {@code /brinotro reload}.
 *
 * <p>Três formas num único array:
 * <ul>
 *   <li>{@code minecraft:zombie} bloqueia uma entidade;</li>
 *   <li>{@code alexsmobs:*} bloqueia o mod inteiro;</li>
 *   <li>{@code #c:bosses} bloqueia tudo que está na tag.</li>
 * </ul>
 * Mod e tag, ao contrário de ID cru, valem inclusive para mobs que entrarem depois.</p>
 */
public final class ReplicationBlacklist {

    /** Resultado do parse: exatos, mods inteiros e tags, mais quantas entradas foram ignoradas. */
    public record Parsed(Set<ResourceLocation> ids, Set<String> mods, List<ResourceLocation> tags, int warnings) {
        /** @param inTag diz se a entidade está na tag dada */
        public boolean matches(ResourceLocation id, Predicate<ResourceLocation> inTag) {
            // The two set lookups run first. Tags are checked one by one through the predicate.
            return ids.contains(id)
                    || mods.contains(id.getNamespace())
                    || tags.stream().anyMatch(inTag);
        }
    }

    private static final Gson GSON = new Gson();
    /**
     * This starts empty until load runs. It is only ever replaced whole, never mutated, so readers
     * see either the old list or the new one.
     */
    private static Parsed current = new Parsed(Set.of(), Set.of(), List.of(), 0);

    private ReplicationBlacklist() {}

    public static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("brinotro").resolve("replication").resolve("blacklist.json");
    }

    public static boolean isBlocked(EntityType<?> type) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        return current.matches(id, tag -> type.is(TagKey.create(Registries.ENTITY_TYPE, tag)));
    }

    /** Teste: troca a lista ao vivo; {@code null} recarrega do arquivo. */
    public static void setForTests(@Nullable Parsed parsed) {
        if (parsed == null) load(); else current = parsed;
    }

    /**
     * Carrega o arquivo, criando-o na primeira execução. Nunca quebra o boot por causa de JSON ruim.
     *
     * @return quantas entradas foram ignoradas (0 = limpo)
     */
    public static int load() {
        Path path = file();
        try {
            // The default file is written only when none exists, so user edits are never
            // overwritten.
            if (!Files.exists(path)) {
                Files.createDirectories(path.getParent());
                Files.writeString(path, DEFAULT, StandardCharsets.UTF_8);
            }
            current = parse(Files.readString(path, StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            BrinoTro.LOGGER.error("[Power of Energy] Não consegui ler {}: nenhum mob bloqueado " +
                    "na Câmara de Replicação", path, e);
            current = new Parsed(Set.of(), Set.of(), List.of(), 1);
        }
        BrinoTro.LOGGER.info("[Power of Energy] Câmara de Replicação: {} mobs, {} mods e {} tags bloqueados ({} avisos)",
                current.ids().size(), current.mods().size(), current.tags().size(), current.warnings());
        return current.warnings();
    }

    public static Parsed parse(String json) {
        Set<ResourceLocation> ids = new HashSet<>();
        Set<String> mods = new HashSet<>();
        List<ResourceLocation> tags = new ArrayList<>();
        int warnings = 0;

        JsonObject root = GSON.fromJson(json, JsonObject.class);
        // An empty file parses to null. Both that case and a missing "entries" key count as a
        // clean, empty list.
        if (root == null || !root.has("entries")) return new Parsed(ids, mods, tags, 0);
        // A non-array "entries" throws here, and load turns that into the failure case.
        for (JsonElement element : root.getAsJsonArray("entries")) {
            // An object or array entry throws on getAsString, which rejects the whole file rather
            // than just that one entry.
            String key = element.getAsString().trim();
            // mod inteiro
            if (key.endsWith(":*")) {
                // "alexsmobs:*" stores "alexsmobs", which is compared with the entity's namespace.
                mods.add(key.substring(0, key.length() - 2));
                continue;
            }
            // tags vêm com '#' na frente; tryParse devolve null para IDs inválidos
            ResourceLocation id = ResourceLocation.tryParse(key.startsWith("#") ? key.substring(1) : key);
            if (id == null) {
                BrinoTro.LOGGER.warn("[Power of Energy] replication/blacklist.json: '{}' inválido, ignorado", key);
                warnings++;
                continue;
            }
            // Duplicate IDs collapse in the set. Duplicate tags stay in the list and are just
            // tested twice.
            if (key.startsWith("#")) tags.add(id); else ids.add(id);
        }
        return new Parsed(ids, mods, tags, warnings);
    }

    private static final String DEFAULT = """
            {
              "_comment": "Mobs que a Camara de Replicacao NAO aceita. Use o ID (minecraft:wither), o mod inteiro (alexsmobs:*) ou uma tag (#c:bosses). Depois de editar: /brinotro reload",
              "entries": []
            }
            """;
}
