/*
 * Keeps the current Matter snapshot in a static field and answers value and block queries for
 * items and stacks against it. load reads matter_values.json from the config directory. If the
 * file is missing, load writes the built-in default JSON first, and if reading or parsing throws
 * it falls back to that default. It then layers script overrides on top through withScripts. parse
 * turns the JSON into a Parsed record whose value method checks blocks first, then the exact item
 * id, then tags in insertion order. Stacks holding inner contents count as blocked and worth
 * nothing, whatever the snapshot says.
 */
package brinotro.matter;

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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;

import brinotro.BrinoTro;
import brinotro.compat.script.ScriptOverrides;
import brinotro.pool.PoolManager;
import brinotro.registry.ModDataComponents;

/**
 * A base de valores de Matéria, lida do {@code matter_values.json} na pasta de
 * configuração.
 *
 * <p>Valores vêm por id de item ou por tag ({@code "#minecraft:logs": 4}) — o id
 * vale mais que a tag. Bloqueios por id, por mod inteiro ({@code "mod:*"}) ou por
 * tag ({@code "#tag"}); itens com conteúdo dentro ficam sempre de fora.
 */
public final class MatterValues {

    /** Snapshot dos valores prontos para consulta. */
    public record Parsed(Map<ResourceLocation, Integer> items, Map<ResourceLocation, Integer> tags,
            Set<ResourceLocation> blockedIds, Set<String> blockedMods, List<ResourceLocation> blockedTags, int warnings) {

        /**
         * True when the id itself, its namespace or any blocked tag matches. The predicate answers
         * whether the item belongs to a given tag, so the record never touches registries itself.
         * Example: a blacklist entry "minecraft:*" stores "minecraft" in blockedMods, which blocks
         * minecraft:stone even though no id entry names it.
         */
        public boolean isBlocked(ResourceLocation id, Predicate<ResourceLocation> inTag) {
            return blockedIds.contains(id)
                    || blockedMods.contains(id.getNamespace())
                    || blockedTags.stream().anyMatch(inTag);
        }

        /**
         * Resolution order: any block gives 0, then an exact id entry, then the first tag in the
         * map's iteration order that the item belongs to, else 0.
         */
        public int value(ResourceLocation id, Predicate<ResourceLocation> inTag) {
            if (isBlocked(id, inTag)) return 0; // bloqueio vence o valor, sempre
            // An id entry beats every tag, so with "minecraft:oak_log": 10 and "#minecraft:logs":
            // 4, oak logs are worth 10.
            Integer direct = items.get(id);
            if (direct != null) return direct;
            // tags is a LinkedHashMap in both parse and withScripts, so the first matching tag in
            // insertion order wins. For example, an item in two tags valued 4 and 1 gets whichever
            // tag was inserted first.
            for (Map.Entry<ResourceLocation, Integer> entry : tags.entrySet()) {
                if (inTag.test(entry.getKey())) return entry.getValue();
            }
            return 0;
        }
    }

    private static final Gson GSON = new Gson();
    /**
     * Starts from the parsed defaults so queries made before load never see null; script overrides
     * are only applied once load runs.
     */
    private static Parsed current = parse(defaultJson());

    private MatterValues() {}

    /** Onde o jogador edita os valores. */
    public static Path file() {
        return PoolManager.getConfigDir().resolve("matter_values.json");
    }

    /** Valor de um stack: 0 para vazio, com conteúdo ou bloqueado. */
    public static int value(ItemStack stack) {
        // Empty stacks and stacks with inner contents short-circuit to 0 before any lookup, so a
        // filled container is worthless even if its item id has a value.
        return stack.isEmpty() || hasContents(stack) ? 0 : value(stack.getItem());
    }

    public static int value(Item item) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        // The tag predicate checks the item's built-in registry holder against an item TagKey
        // built from each tested tag location, so membership follows the tags currently loaded.
        return current.value(id, tag -> item.builtInRegistryHolder().is(TagKey.create(Registries.ITEM, tag)));
    }

    public static boolean isBlocked(ItemStack stack) {
        // A stack with contents counts as blocked even when its item appears in no list.
        if (hasContents(stack)) return true;
        Item item = stack.getItem();
        return current.isBlocked(BuiltInRegistries.ITEM.getKey(item),
                tag -> item.builtInRegistryHolder().is(TagKey.create(Registries.ITEM, tag)));
    }

    /**
     * Three independent checks: a container component holding at least one non-empty stack, a
     * non-empty bundle component, or the mere presence of the captured-entity component. Empty
     * container and bundle components do not count.
     */
    static boolean hasContents(ItemStack stack) {
        ItemContainerContents contents = stack.get(DataComponents.CONTAINER);
        if (contents != null && contents.nonEmptyStream().findAny().isPresent()) return true;
        BundleContents bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
        if (bundle != null && !bundle.isEmpty()) return true;
        return stack.has(ModDataComponents.CAPTURED_ENTITY.get());
    }

    /** Testes injetam um snapshot direto; {@code null} volta a ler o arquivo. */
    public static void setForTests(@Nullable Parsed parsed) {
        // null reloads from disk, which also re-applies script overrides; a given snapshot is
        // installed as is, without scripts.
        if (parsed == null) {
            load();
        } else {
            current = parsed;
        }
    }

    /**
     * Returns the warning count of the snapshot that ends up installed, which after a failure is
     * the count from the default JSON; the error is only logged. Catching RuntimeException also
     * covers structural problems that parse throws on, such as "blacklist" not being an array.
     */
    public static int load() {
        Path path = file();
        try {
            // A missing file is first created from the default JSON so there is something to edit,
            // and the written text is then read back along the normal path.
            if (!Files.exists(path)) {
                Files.createDirectories(path.getParent());
                Files.writeString(path, defaultJson(), StandardCharsets.UTF_8);
            }
            current = parse(Files.readString(path, StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            BrinoTro.LOGGER.error("[Power of Energy] Não consegui ler {}: usando os valores padrão de Matéria", path, e);
            current = parse(defaultJson());
        }
        // Scripts are applied after both the file path and the fallback path, so overrides still
        // hold when the JSON file is broken.
        current = withScripts(current);
        return current.warnings();
    }

    /**
     * Scripts sobrepõem o JSON: com mb ≤ 0, {@code "mod:*"} bloqueia o mod
     * inteiro e id/tag bloqueiam por id ou por tag; com mb &gt; 0 o valor é
     * gravado e, por id, desbloqueia o item.
     */
    static Parsed withScripts(Parsed parsed) {
        List<ScriptOverrides.Matter> changes = ScriptOverrides.matter();
        // With no overrides the same snapshot instance is returned.
        if (changes.isEmpty()) return parsed;
        // Copies every collection so the incoming snapshot is left unchanged; tags stays a
        // LinkedHashMap to keep first-match order.
        Map<ResourceLocation, Integer> items = new HashMap<>(parsed.items());
        Map<ResourceLocation, Integer> tags = new LinkedHashMap<>(parsed.tags());
        Set<ResourceLocation> blockedIds = new HashSet<>(parsed.blockedIds());
        Set<String> blockedMods = new HashSet<>(parsed.blockedMods());
        List<ResourceLocation> blockedTags = new ArrayList<>(parsed.blockedTags());
        // Changes apply in list order, so a later positive value for the same key overwrites an
        // earlier one.
        for (ScriptOverrides.Matter change : changes) {
            String key = change.id().trim();
            // A mod wildcard with a positive mb is not a block; it falls through to the id parsing
            // below.
            if (change.mb() <= 0 && key.endsWith(":*")) {
                blockedMods.add(key.substring(0, key.length() - 2));
                continue;
            }
            boolean tag = key.startsWith("#");
            ResourceLocation id = ResourceLocation.tryParse(tag ? key.substring(1) : key);
            if (id == null) {
                BrinoTro.LOGGER.warn("[Power of Energy] Script: valor de Matéria com id inválido '{}', ignorado", key);
                continue;
            }
            // mb of zero or less blocks. A positive tag value is appended after existing tags; a
            // tag already present keeps its place and takes the new value.
            if (change.mb() <= 0) {
                if (tag) blockedTags.add(id); else blockedIds.add(id);
            } else if (tag) {
                tags.put(id, change.mb());
            } else {
                // Removing the id from blockedIds leaves blockedMods and blockedTags alone, so an
                // item whose mod or tag is blocked still resolves to 0.
                items.put(id, change.mb());
                blockedIds.remove(id); // valor por id vale mais que bloqueio anterior
            }
        }
        // Warnings count only JSON problems; invalid script ids are logged but not counted.
        return new Parsed(items, tags, blockedIds, blockedMods, blockedTags, parsed.warnings());
    }

    /** Lê o JSON de valores; cada entrada inválida é ignorada e conta como aviso. */
    public static Parsed parse(String json) {
        // root is null-checked because Gson can return null for empty input; a missing values or
        // blacklist section is read as empty.
        JsonObject root = GSON.fromJson(json, JsonObject.class);
        Map<ResourceLocation, Integer> items = new HashMap<>();
        Map<ResourceLocation, Integer> tags = new LinkedHashMap<>();
        Set<ResourceLocation> blockedIds = new HashSet<>();
        Set<String> blockedMods = new HashSet<>();
        List<ResourceLocation> blockedTags = new ArrayList<>();
        int warnings = 0;
        JsonObject values = root != null && root.has("values") ? root.getAsJsonObject("values") : new JsonObject();
        for (Map.Entry<String, JsonElement> entry : values.entrySet()) {
            // Keys are trimmed, and a leading # marks a tag and is stripped before parsing.
            // "#minecraft:logs" and "minecraft:logs" therefore parse to the same location but land
            // in different maps.
            String key = entry.getKey().trim();
            ResourceLocation id = ResourceLocation.tryParse(key.startsWith("#") ? key.substring(1) : key);
            int value;
            try {
                // A non-numeric value throws and is mapped to -1, so it hits the same warning as
                // zero or negative values. "minecraft:stone": "abc" and "minecraft:stone": 0 each
                // add one warning and are dropped.
                value = entry.getValue().getAsInt();
            } catch (RuntimeException e) {
                value = -1;
            }
            if (id == null || value <= 0) {
                BrinoTro.LOGGER.warn("[Power of Energy] matter_values.json: '{}' inválido, ignorado", key);
                warnings++;
                continue;
            }
            if (key.startsWith("#")) tags.put(id, value); else items.put(id, value);
        }
        JsonArray blacklist = root != null && root.has("blacklist") ? root.getAsJsonArray("blacklist") : new JsonArray();
        for (JsonElement element : blacklist) {
            String key = element.getAsString().trim();
            // The mod wildcard is tested before the tag prefix, and wildcard entries are not
            // validated, so any text before ":*" is stored as a namespace.
            if (key.endsWith(":*")) {
                blockedMods.add(key.substring(0, key.length() - 2));
                continue;
            }
            ResourceLocation id = ResourceLocation.tryParse(key.startsWith("#") ? key.substring(1) : key);
            if (id == null) {
                BrinoTro.LOGGER.warn("[Power of Energy] matter_values.json: bloqueio '{}' inválido, ignorado", key);
                warnings++;
                continue;
            }
            if (key.startsWith("#")) blockedTags.add(id); else blockedIds.add(id);
        }
        return new Parsed(items, tags, blockedIds, blockedMods, blockedTags, warnings);
    }

    /**
     * Serves three roles: the initial snapshot, the file written when none exists, and the
     * fallback on read errors. parse reads only the values and blacklist members, so the _comment
     * entry is ignored.
     */
    static String defaultJson() {
        return """
                {
                  "_comment": "Materia de Plasma: mB por item (ID ou #tag; o ID vale mais que a tag). blacklist: nunca reciclado, escaneado nem replicado (ID, mod:* ou #tag). Itens com conteudo dentro e Esferas cheias ficam sempre de fora. Depois de editar: /brinotro reload",
                  "values": {
                    "minecraft:cobblestone": 1, "minecraft:stone": 1, "minecraft:dirt": 1, "minecraft:grass_block": 1, "minecraft:sand": 1,
                    "minecraft:red_sand": 1, "minecraft:gravel": 1, "minecraft:netherrack": 1, "minecraft:cobbled_deepslate": 1,
                    "minecraft:deepslate": 1, "minecraft:andesite": 1, "minecraft:diorite": 1, "minecraft:granite": 1, "minecraft:tuff": 1,
                    "minecraft:calcite": 1, "minecraft:end_stone": 2, "minecraft:soul_sand": 1, "minecraft:soul_soil": 1, "minecraft:basalt": 1,
                    "minecraft:blackstone": 1, "minecraft:glass": 1, "minecraft:snowball": 1, "minecraft:ice": 2, "minecraft:clay_ball": 2,
                    "minecraft:flint": 2, "minecraft:obsidian": 64, "minecraft:crying_obsidian": 128,
                    "#minecraft:logs": 4, "#minecraft:planks": 1, "minecraft:stick": 1, "#minecraft:saplings": 4, "#minecraft:leaves": 1,
                    "minecraft:wheat": 2, "minecraft:wheat_seeds": 1, "minecraft:carrot": 2, "minecraft:potato": 2, "minecraft:beetroot": 2,
                    "minecraft:sugar_cane": 2, "minecraft:cactus": 2, "minecraft:pumpkin": 4, "minecraft:melon_slice": 1, "minecraft:apple": 4,
                    "minecraft:egg": 4, "minecraft:bamboo": 1, "minecraft:kelp": 1, "minecraft:cocoa_beans": 2,
                    "minecraft:string": 4, "minecraft:feather": 4, "minecraft:leather": 16, "minecraft:bone": 8, "minecraft:bone_meal": 2,
                    "minecraft:gunpowder": 16, "minecraft:rotten_flesh": 2, "minecraft:spider_eye": 8, "minecraft:slime_ball": 32,
                    "minecraft:ender_pearl": 256, "minecraft:blaze_rod": 192, "minecraft:ghast_tear": 512, "minecraft:phantom_membrane": 128,
                    "minecraft:prismarine_shard": 16, "minecraft:ink_sac": 8, "minecraft:honeycomb": 16,
                    "minecraft:coal": 8, "minecraft:charcoal": 8, "minecraft:redstone": 16, "minecraft:lapis_lazuli": 32,
                    "minecraft:glowstone_dust": 24, "minecraft:amethyst_shard": 32, "minecraft:iron_nugget": 7, "minecraft:gold_nugget": 14,
                    "minecraft:raw_copper": 16, "minecraft:raw_iron": 64, "minecraft:raw_gold": 128, "minecraft:netherite_scrap": 2048,
                    "#c:ingots/copper": 16, "#c:ingots/iron": 64, "#c:ingots/gold": 128, "#c:ingots/netherite": 8192,
                    "#c:gems/quartz": 32, "#c:gems/emerald": 512, "#c:gems/diamond": 1024,
                    "#c:ingots/voltium": 256, "#c:ingots/resonite": 512, "#c:ingots/pyrium": 1024, "#c:ingots/nyxium": 2048
                  },
                  "blacklist": [
                    "minecraft:nether_star", "minecraft:beacon", "minecraft:dragon_egg", "minecraft:bundle",
                    "#c:shulker_boxes", "#minecraft:shulker_boxes",
                    "minecraft:command_block", "minecraft:chain_command_block", "minecraft:repeating_command_block",
                    "minecraft:command_block_minecart", "minecraft:barrier", "minecraft:bedrock", "minecraft:structure_block",
                    "minecraft:structure_void", "minecraft:jigsaw", "minecraft:spawner", "minecraft:trial_spawner", "minecraft:vault",
                    "minecraft:debug_stick", "minecraft:light", "minecraft:knowledge_book", "minecraft:end_portal_frame",
                    "minecraft:reinforced_deepslate", "minecraft:budding_amethyst", "minecraft:petrified_oak_slab",
                    "#c:ingots/zenithium", "#c:raw_materials/zenithium", "#c:storage_blocks/zenithium",
                    "brinotro:tier_core_1", "brinotro:tier_core_2", "brinotro:tier_core_3", "brinotro:tier_core_4",
                    "brinotro:tier_core_5", "brinotro:pattern_chip", "brinotro:matter_replicator",
                    "brinotro:temporal_accelerator", "brinotro:dimensional_portal"
                  ]
                }
                """;
    }
}
