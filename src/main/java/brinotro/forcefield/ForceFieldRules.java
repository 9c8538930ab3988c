/*
 * Decides whether an entity type is stopped by the force field, using a JSON rule list kept in the
 * config directory. load() writes the default template if the file is missing, parses it into a
 * Parsed pair of allowed and blocked matchers, and stores the result in the static current field
 * that every isBlocked call reads. An allowed match always wins; otherwise any hostile type is
 * blocked, and blocked entries add non-hostile types. A read or parse failure leaves empty
 * matchers with one warning, so only hostile mobs are blocked.
 */
package brinotro.forcefield;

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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

import brinotro.BrinoTro;
import brinotro.pool.PoolManager;

/**
 * Lista de deteccao do Campo de Forca em {@code force_field.json}:
 * barra todo mob hostil, mais os de {@code blocked} (id, mod inteiro {@code ns:*} ou
 * tag {@code #ns:tag}); {@code allowed} libera e vence as duas. "Hostil" vale tambem
 * para quem e {@code Enemy} sem ser {@code MONSTER}.
 */
public final class ForceFieldRules {

    public record Matcher(Set<ResourceLocation> ids, Set<String> mods, List<ResourceLocation> tags) {
        public boolean matches(ResourceLocation id, Predicate<ResourceLocation> inTag) {
            // The checks run from cheapest to costliest: exact id, then namespace (an entry such
            // as alexsmobs:* is stored as alexsmobs and matches every id in that namespace), then
            // each tag through the caller's predicate.
            return ids.contains(id)
                    || mods.contains(id.getNamespace())
                    || tags.stream().anyMatch(inTag);
        }

        static Matcher empty() {
            return new Matcher(Set.of(), Set.of(), List.of());
        }
    }

    public record Parsed(Matcher allowed, Matcher blocked, int warnings) {
        public boolean isBlocked(ResourceLocation id, boolean hostile, Predicate<ResourceLocation> inTag) {
            if (allowed.matches(id, inTag)) {
                return false;
            }
            // With empty lists, a hostile zombie gives true and a cow gives false. A cow listed in
            // blocked gives true, and a zombie listed in allowed gives false whatever hostile is.
            return hostile || blocked.matches(id, inTag);
        }
    }

    private static final Gson GSON = new Gson();
    private static Parsed current = new Parsed(Matcher.empty(), Matcher.empty(), 0);

    private ForceFieldRules() {
    }

    public static Path file() {
        return PoolManager.getConfigDir().resolve("force_field.json");
    }

    /** Barra mob hostil; jogadores passam sempre. */
    public static boolean isBlocked(Entity entity) {
        if (entity instanceof Player) {
            return false;
        }
        EntityType<?> type = entity.getType();
        // A type counts as hostile if it implements Enemy or falls in the MONSTER category, so
        // either one is enough.
        boolean hostile = entity instanceof Enemy || type.getCategory() == MobCategory.MONSTER;
        return isBlocked(type, hostile);
    }

    public static boolean isBlocked(EntityType<?> type, boolean hostile) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        // Tag entries are resolved at check time against the type's own tag membership. Because
        // current is read on every call, a reload applies to the next check.
        return current.isBlocked(id, hostile, tag -> type.is(TagKey.create(Registries.ENTITY_TYPE, tag)));
    }

    /** So para testes: injeta uma lista ja parseada sem tocar no arquivo. */
    public static void setForTests(@Nullable Parsed parsed) {
        if (parsed == null) {
            // Passing null drops the injected rules and restores the state from the file on disk.
            load();
        } else {
            current = parsed;
        }
    }

    /** Le do disco, criando o template se faltar. Devolve o numero de avisos. */
    public static int load() {
        Path path = file();
        try {
            // The template is written only when the file is absent, so an existing edited file is
            // never overwritten.
            if (!Files.exists(path)) {
                Files.createDirectories(path.getParent());
                Files.writeString(path, DEFAULT, StandardCharsets.UTF_8);
            }
            current = parse(Files.readString(path, StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            BrinoTro.LOGGER.error(
                    "[Power of Energy] Não consegui ler {}: o Campo de Força barra só os hostis", path, e);
            // The fallback reports one warning so the caller can see that the file was not
            // applied.
            current = new Parsed(Matcher.empty(), Matcher.empty(), 1);
        }
        return current.warnings();
    }

    static final String DEFAULT = """
            {
              "_comment": "Campo de Forca: barra todo mob HOSTIL. allowed = libera (nunca barra); blocked = barra tambem mobs que nao sao hostis. Use o ID (minecraft:zombie), o mod inteiro (alexsmobs:*) ou uma tag (#minecraft:raiders). Jogadores nunca sao barrados. Depois de editar: /brinotro reload",
              "allowed": [],
              "blocked": []
            }
            """;

    public static Parsed parse(String json) {
        JsonObject root = GSON.fromJson(json, JsonObject.class);
        // Gson yields null when the text holds no JSON value, and that case is treated as empty
        // lists with no warnings.
        if (root == null) {
            return new Parsed(Matcher.empty(), Matcher.empty(), 0);
        }
        // The one-element array lets both matcher() calls add to a single running warning count.
        int[] warnings = {0};
        // A missing key gives null, which matcher() treats as an empty list. A value that is not
        // an array throws, and load() catches that.
        Matcher allowed = matcher(root.getAsJsonArray("allowed"), warnings);
        Matcher blocked = matcher(root.getAsJsonArray("blocked"), warnings);
        return new Parsed(allowed, blocked, warnings[0]);
    }

    private static Matcher matcher(@Nullable JsonArray array, int[] warnings) {
        Set<ResourceLocation> ids = new HashSet<>();
        Set<String> mods = new HashSet<>();
        List<ResourceLocation> tags = new ArrayList<>();
        if (array != null) {
            for (JsonElement element : array) {
                String key = element.getAsString().trim();
                // The mod wildcard is checked before parsing, so a namespace:* entry never reaches
                // tryParse.
                if (key.endsWith(":*")) {
                    mods.add(key.substring(0, key.length() - 2));
                    continue;
                }
                // The leading # is stripped before parsing, and tryParse returns null for text
                // that is not a valid resource location, which is logged and counted.
                ResourceLocation id = ResourceLocation.tryParse(key.startsWith("#") ? key.substring(1) : key);
                if (id == null) {
                    BrinoTro.LOGGER.warn("[Power of Energy] force_field.json: '{}' inválido, ignorado", key);
                    warnings[0]++;
                    continue;
                }
                // The # prefix on the untrimmed key decides whether the parsed id is a tag or an
                // exact entity id.
                if (key.startsWith("#")) {
                    tags.add(id);
                } else {
                    ids.add(id);
                }
            }
        }
        return new Matcher(ids, mods, tags);
    }
}
