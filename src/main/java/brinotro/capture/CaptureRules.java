package brinotro.capture;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.Tags;

import brinotro.BrinoTro;
import brinotro.compat.script.ScriptOverrides;
import brinotro.config.PoeConfig;

/**
 * Quais mobs a Esfera de Contenção captura, e com que Tier — vindos de config/brinotro/capture/
 * mobs.json, criado com valores padrão na primeira execução.
 *
 * Resolução por mob: a categoria vanilla dá o Tier base (hostil = 2, o resto = 1), a tag de bosses
 * ou a lista extra da config elevam para 3. Depois o mobs.json empilha regras por tag, por mod inteiro
 * ("cataclysm:*") e por ID exato ("alexsmobs:grizzly_bear") — o mais específico vence.
 */
public final class CaptureRules {

    /** Uma linha do mobs.json; null: o campo não foi escrito e o degrau abaixo decide. */
    public record Rule(@Nullable Integer tier, @Nullable Boolean boss, @Nullable Double threshold,
                       @Nullable Boolean blocked) {}

    public record Parsed(Map<ResourceLocation, Rule> byId, Map<String, Rule> byMod,
                         List<Map.Entry<ResourceLocation, Rule>> byTag, int warnings) {}

    /** Classificação pronta ("qual Tier, e por quê"), com a origem da decisão. */
    public record Info(int tier, boolean boss, double threshold, boolean blocked, String source) {}

    public enum Result { OK, NOT_A_MOB, BLOCKED, TIER_TOO_LOW, BOSS_HEALTH }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // Regras carregadas por load(): mobs.json mais as regras de script.
    private static final Map<ResourceLocation, Rule> BY_ID = new HashMap<>();
    private static final Map<String, Rule> BY_MOD = new HashMap<>();
    private static final List<Map.Entry<TagKey<EntityType<?>>, Rule>> BY_TAG = new ArrayList<>();

    private CaptureRules() {}

    public static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("brinotro").resolve("capture").resolve("mobs.json");
    }

    /**
     * Resolução automática: categoria e boss-tag dão o chute; as regras do mobs.json são empilhadas
     * por cima em ordem de especificidade. Cada degrau só sobrescreve os campos que escreveu.
     */
    public static Info classify(EntityType<?> type) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);

        // Player nunca é capturável, independente do JSON.
        if (type == EntityType.PLAYER) {
            // This entry is also blocked. check() already returns NOT_A_MOB for players, because a
            // player is not a Mob.
            return new Info(3, false, 100.0, true, "player");
        }

        // Tags são do próprio tipo de entidade, então valem pra mod novo de graça; a lista permite
        // puxar para cá mobs que não tenham a tag.
        boolean boss = type.is(Tags.EntityTypes.BOSSES)
                || PoeConfig.CAPTURE_EXTRA_BOSSES.get().contains(id.toString());

        // Bosses get 3, the MONSTER category gets 2, and every other category gets 1.
        int tier = boss ? 3 : type.getCategory() == MobCategory.MONSTER ? 2 : 1;
        double threshold = PoeConfig.CAPTURE_BOSS_HEALTH.get();
        boolean blocked = PoeConfig.CAPTURE_BLOCKED.get().contains(id.toString());
        String source = "auto (" + type.getCategory().getName() + (boss ? ", boss" : "") + ")";

        // Ordem crescente de especificidade: tag primeiro, ID exato por último.
        List<Map.Entry<String, Rule>> tags = new ArrayList<>();
        for (var tag : BY_TAG) {
            if (type.is(tag.getKey())) {
                tags.add(Map.entry("#" + tag.getKey().location(), tag.getValue()));
            }
        }

        return combine(new Info(tier, boss, threshold, blocked, source),
                tags, BY_MOD.get(id.getNamespace()), id.getNamespace() + ":*", BY_ID.get(id), id.toString());
    }

    /**
     * A pilha de degraus, pura: {@code auto} é o chute das regras fixas; cada degrau que escreveu um
     * campo redefine esse campo, e o {@code source} passa a ser o do último degrau aplicado.
     */
    public static Info combine(Info auto, List<Map.Entry<String, Rule>> tags,
                               @Nullable Rule mod, String modSource, @Nullable Rule exact, String idSource) {
        Info i = auto;
        for (var t : tags) {
            i = apply(i, t.getValue(), t.getKey());
        }
        if (mod != null) {
            i = apply(i, mod, modSource);
        }
        if (exact != null) {
            i = apply(i, exact, idSource);
        }
        return i;
    }

    /**
     * A null field keeps the value from the level below. The source is replaced even when the rule
     * wrote no field at all.
     */
    private static Info apply(Info i, Rule e, String source) {
        return new Info(e.tier != null ? e.tier : i.tier,
                e.boss != null ? e.boss : i.boss,
                e.threshold != null ? e.threshold : i.threshold,
                e.blocked != null ? e.blocked : i.blocked,
                "mobs.json: " + source);
    }

    public static Result check(int sphereTier, Entity entity) {
        if (!(entity instanceof Mob mob) || !entity.isAlive()) {
            return Result.NOT_A_MOB;
        }
        Info info = classify(entity.getType());
        if (info.blocked()) {
            return Result.BLOCKED;
        }
        if (sphereTier < info.tier()) {
            return Result.TIER_TOO_LOW;
        }
        if (info.boss() && PoeConfig.CAPTURE_BOSS_RULE.get()) {
            // Max health is floored at 0.0001 so a mob with zero max health cannot divide by zero.
            // Example: 8 of 200 HP is 4%, which passes a threshold of 10. A value equal to the
            // threshold also passes, since only a higher value refuses.
            float percent = mob.getHealth() / Math.max(0.0001F, mob.getMaxHealth()) * 100.0F;
            if (percent > info.threshold()) {
                return Result.BOSS_HEALTH;
            }
        }
        return Result.OK;
    }

    public static float healthPercent(LivingEntity entity) {
        return entity.getHealth() / Math.max(0.0001F, entity.getMaxHealth()) * 100.0F;
    }

    // --- mobs.json ---

    /**
     * Relê o mobs.json (criando o padrão se faltar) e aplica as regras de script por cima.
     * Devolve o número de avisos.
     */
    public static int load() {
        // The maps are cleared first so a reload forgets removed entries. If reading or parsing
        // fails, they stay empty and classify() uses only the automatic result.
        BY_ID.clear();
        BY_MOD.clear();
        BY_TAG.clear();
        Path path = file();
        int warnings = 0;
        try {
            if (!Files.exists(path)) {
                Files.createDirectories(path.getParent());
                Files.writeString(path, DEFAULT, StandardCharsets.UTF_8);
            }
            // Mod and entity checks are passed in as predicates, which keeps parse() free of game
            // state.
            Parsed parsed = parse(Files.readString(path, StandardCharsets.UTF_8),
                    mod -> ModList.get().isLoaded(mod), BuiltInRegistries.ENTITY_TYPE::containsKey);
            BY_ID.putAll(parsed.byId());
            BY_MOD.putAll(parsed.byMod());
            // parse() keeps plain ResourceLocations. They become entity-type TagKeys only here.
            parsed.byTag().forEach(e -> BY_TAG.add(
                    Map.entry(TagKey.create(Registries.ENTITY_TYPE, e.getKey()),
                            e.getValue())));
            warnings = parsed.warnings();

            // Regras de script: aplicadas por cima do mobs.json; tags de script entram no início da lista.
            for (var s : ScriptOverrides.captures()) {
                String key = s.entity().trim();
                Rule r = new Rule(
                        s.tier() == null ? null : Math.max(1, Math.min(3, s.tier())),
                        s.boss(), null, s.blocked());
                // A script tag with a malformed ID is dropped silently and is not counted in the
                // warnings.
                if (key.startsWith("#")) {
                    ResourceLocation tagId = ResourceLocation.tryParse(key.substring(1));
                    // Inserting at index 0 makes script tags apply before the mobs.json tags. Any
                    // mobs.json tag that matches the same mob then overwrites the fields both
                    // rules write.
                    if (tagId != null) BY_TAG.add(0, Map.entry(
                            TagKey.create(Registries.ENTITY_TYPE, tagId), r));
                } else if (key.endsWith(":*")) {
                    BY_MOD.put(key.substring(0, key.length() - 2), r);
                } else {
                    ResourceLocation id = ResourceLocation.tryParse(key);
                    if (id != null && BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
                        // This replaces the whole mobs.json rule for this ID instead of merging
                        // with it. Fields the script leaves null fall through to the mod, tag and
                        // auto levels. The same holds for the mod rule above.
                        BY_ID.put(id, r);
                    } else {
                        BrinoTro.LOGGER.warn(
                                "[Power of Energy] Script: mob '{}' não existe, regra de captura ignorada", key);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            BrinoTro.LOGGER.error(
                    "[Power of Energy] Não consegui ler {}: usando só a classificação automática", path, e);
            warnings++;
        }
        BrinoTro.LOGGER.info("[Power of Energy] mobs.json: {} por ID, {} por mod, {} por tag ({} avisos)",
                BY_ID.size(), BY_MOD.size(), BY_TAG.size(), warnings);
        return warnings;
    }

    /**
     * Puro: entradas inválidas (tag mal escrita, mod não instalado, mob inexistente) são ignoradas
     * com um aviso no log e contadas em {@code warnings}.
     */
    public static Parsed parse(String json, Predicate<String> modLoaded, Predicate<ResourceLocation> entityExists) {
        Map<ResourceLocation, Rule> byId = new HashMap<>();
        Map<String, Rule> byMod = new HashMap<>();
        List<Map.Entry<ResourceLocation, Rule>> byTag = new ArrayList<>();
        int warnings = 0;
        // Gson returns null for empty input, so an empty file gives no rules and zero warnings. A
        // missing "entries" key does the same.
        JsonObject root = GSON.fromJson(json, JsonObject.class);
        if (root == null || !root.has("entries")) {
            // An empty result is returned and no warning is counted.
            return new Parsed(byId, byMod, byTag, 0);
        }
        for (JsonElement element : root.getAsJsonArray("entries")) {
            // A non-object element throws here, and load() catches it. All mobs.json rules and all
            // script rules are then dropped, and classification falls back to auto only.
            JsonObject o = element.getAsJsonObject();
            if (!o.has("entity")) {
                continue; // entrada sem "entity"
            }
            String key = o.get("entity").getAsString().trim();
            Rule rule = new Rule(
                    o.has("tier") ? Math.max(1, Math.min(3, o.get("tier").getAsInt())) : null,
                    o.has("boss") ? o.get("boss").getAsBoolean() : null,
                    o.has("health_threshold") ? Math.max(0.0, Math.min(100.0, o.get("health_threshold").getAsDouble())) : null,
                    o.has("blocked") ? o.get("blocked").getAsBoolean() : null);
            if (key.startsWith("#")) {
                // Só o formato é validado: a tag pode não ter conteúdo até os dados carregarem.
                ResourceLocation tagId = ResourceLocation.tryParse(key.substring(1));
                if (tagId == null) {
                    BrinoTro.LOGGER.warn("[Power of Energy] mobs.json: tag inválida '{}', ignorada", key);
                    warnings++;
                    continue;
                }
                byTag.add(Map.entry(tagId, rule));
            } else if (key.endsWith(":*")) {
                // "cataclysm:*" yields the namespace "cataclysm", which is compared with the mob's
                // ID namespace.
                String mod = key.substring(0, key.length() - 2);
                if (!modLoaded.test(mod)) {
                    BrinoTro.LOGGER.warn("[Power of Energy] mobs.json: o mod '{}' não está instalado, entrada ignorada", mod);
                    warnings++;
                    continue;
                }
                byMod.put(mod, rule);
            } else {
                ResourceLocation id = ResourceLocation.tryParse(key);
                if (id == null || !entityExists.test(id)) {
                    BrinoTro.LOGGER.warn("[Power of Energy] mobs.json: o mob '{}' não existe "
                            + "(mod não instalado?), entrada ignorada", key);
                    warnings++;
                    continue;
                }
                // A repeated ID or mod key keeps only the last entry. Repeated tags all stay in
                // the list and are applied in file order.
                byId.put(id, rule);
            }
        }
        return new Parsed(byId, byMod, byTag, warnings);
    }

    /** Total de regras carregadas: por ID exato, por mod e por tag. */
    public static int ruleCount() {
        return BY_ID.size() + BY_MOD.size() + BY_TAG.size();
    }

    /** Conteúdo padrão do mobs.json, gravado quando o arquivo ainda não existe. */
    private static final String DEFAULT = """
            {
              "_comment": "Esfera de Contencao: mova mobs de qualquer mod para um tier. entity = ID (alexsmobs:grizzly_bear), mod inteiro (cataclysm:*) ou tag (#c:bosses). Campos: tier (1-3), boss (regra de vida baixa), health_threshold (% de vida), blocked. Prioridade: ID > mod > tag > automatico. Use /brinotro reload depois de editar.",
              "entries": [
                { "entity": "alexsmobs:grizzly_bear", "tier": 2 },
                { "entity": "cataclysm:*", "tier": 3, "boss": true, "health_threshold": 10 },
                { "entity": "minecraft:warden", "tier": 3, "boss": true },
                { "entity": "minecraft:iron_golem", "tier": 2 }
              ]
            }
            """;
}
