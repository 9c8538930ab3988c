// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.server;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.registries.datamaps.builtin.NeoForgeDataMaps;

// Host: lê os pacotes de dados (primeiro o embutido do host, com os dados do Minecraft e do NeoForge; depois toda
// pasta "data/" de uma raiz do classpath) e os entrega ao servidor, na ordem do jogo: registros de dados (só na
// primeira vez: tipos de dano e worldgen), tags, mapas de dados, receitas, tabelas e modificadores de loot, conquistas;
// depois liga as tags e dispara TagsUpdatedEvent.
public class ReloadableServerResources {
    private ReloadableServerResources() {}

    /**
     * Minecraft's loadResources takes a resource manager, registry layers and executors, and
     * returns a future. This stub runs at once on the server it is given and fills that server's
     * managers in place.
     */
    public static void loadResources(MinecraftServer server) {
        ResourceManager resources = new MultiPackResourceManager(PackType.SERVER_DATA, dataRoots());
        RegistryAccess access = server.registryAccess();
        List<String> errors = new ArrayList<>();

        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, access);
        int damageTypes = loadElements(resources, ops, access.registryOrThrow(Registries.DAMAGE_TYPE), DamageType.DIRECT_CODEC, errors);
        // worldgen: biomas, features configuradas e posicionadas e modificadores de bioma, nessa ordem (cada um cita os anteriores)
        int worldgen = loadElements(resources, ops, access.registryOrThrow(Registries.BIOME), Biome.DIRECT_CODEC, errors)
                + loadElements(resources, ops, access.registryOrThrow(Registries.CONFIGURED_FEATURE), ConfiguredFeature.DIRECT_CODEC, errors)
                + loadElements(resources, ops, access.registryOrThrow(Registries.PLACED_FEATURE), PlacedFeature.DIRECT_CODEC, errors)
                + loadElements(resources, ops, access.registryOrThrow(NeoForgeRegistries.Keys.BIOME_MODIFIERS), BiomeModifier.DIRECT_CODEC, errors);
        Registry<net.minecraft.world.item.enchantment.Enchantment> enchantments = access.registryOrThrow(Registries.ENCHANTMENT);
        // The game reads enchantments as JSON from the data packs. Here they come from
        // Enchantments.bootstrap, and only when the registry is still empty, so enchantment files
        // in packs are not read.
        if (enchantments.keySet().isEmpty()) Enchantments.bootstrap(enchantments);

        int tags = 0;
        for (RegistryAccess.RegistryEntry<?> entry : access.registries().toList()) tags += loadTags(resources, entry.value(), errors);
        int dataMaps = 0;
        for (DataMapType<?, ?> type : NeoForgeDataMaps.ALL) dataMaps += loadDataMap(resources, access, type, errors);

        List<RecipeHolder<?>> recipes = new ArrayList<>();
        read(resources, "recipe", errors, (id, json) ->
                recipes.add(new RecipeHolder<>(id, Recipe.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow())));
        server.getRecipeManager().replaceRecipes(recipes);

        ReloadableServerRegistries.Holder reloadable = server.reloadableRegistries();
        reloadable.clear();
        int[] lootTables = {0};
        read(resources, "loot_table", errors, (id, json) -> {
            reloadable.putLootTable(ResourceKey.create(Registries.LOOT_TABLE, id), LootTable.DIRECT_CODEC.parse(JsonOps.INSTANCE, json).getOrThrow());
            lootTables[0]++;
        });
        Codec<IGlobalLootModifier> modifierCodec = NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.byNameCodec()
                .dispatch(IGlobalLootModifier::codec, Function.identity());
        Map<ResourceLocation, JsonObject> modifiers = new HashMap<>();
        read(resources, "loot_modifiers", errors, modifiers::put);
        // NeoForge merges the entries lists of global_loot_modifiers.json from every pack unless
        // one sets replace. Here only the single file kept in this map under that id is read, and
        // its replace key is ignored.
        JsonObject modifierList = modifiers.get(ResourceLocation.fromNamespaceAndPath("neoforge", "global_loot_modifiers"));
        if (modifierList != null) for (JsonElement e : modifierList.getAsJsonArray("entries")) {
            JsonObject json = modifiers.get(ResourceLocation.parse(e.getAsString()));
            if (json == null) errors.add("Modificador de loot ausente: " + e.getAsString());
            else if (conditionsPass(json)) reloadable.getLootModifiers().add(modifierCodec.parse(JsonOps.INSTANCE, json).getOrThrow());
        }

        ServerAdvancementManager advancements = server.getAdvancements();
        advancements.clear();
        read(resources, "advancement", errors, (id, json) ->
                advancements.add(new AdvancementHolder(id, Advancement.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow())));
        server.getPlayerList().reloadResources();

        errors.forEach(e -> System.out.println("[Servidor] Erro nos dados: " + e));
        System.out.println("[Servidor] Dados carregados: " + recipes.size() + " receitas, " + tags + " tags, " + lootTables[0]
                + " tabelas de loot, " + reloadable.getLootModifiers().size() + " modificadores de loot, "
                + advancements.getAllAdvancements().size() + " conquistas, " + damageTypes + " tipos de dano, " + worldgen + " elementos de worldgen, "
                + dataMaps + " valores de mapas de dados");
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent(access, false, false));
    }

    // O pacote embutido (raiz "builtin" do classpath) vem primeiro; depois cada raiz do classpath que tem uma pasta
    // "data" é um pacote (ordem do classpath; o último vence).
    private static List<Path> dataRoots() {
        List<Path> roots = new ArrayList<>();
        try {
            // Minecraft gathers packs through its pack repository: its own data, mod files and
            // world datapacks. This stub only uses classpath roots, and among the data folders
            // only those reached through file URLs.
            roots.add(Path.of(ReloadableServerResources.class.getClassLoader().getResource("builtin").toURI()));
            for (URL url : Collections.list(ReloadableServerResources.class.getClassLoader().getResources("data"))) {
                if (url.getProtocol().equals("file")) roots.add(Path.of(url.toURI()).getParent());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        Collections.reverse(roots.subList(1, roots.size()));
        return roots;
    }

    // Pasta de um registro: "item", "worldgen/biome", "neoforge/biome_modifier".
    private static String dir(ResourceKey<? extends Registry<?>> registry) {
        ResourceLocation id = registry.location();
        return id.getNamespace().equals("minecraft") ? id.getPath() : id.getNamespace() + "/" + id.getPath();
    }

    // Lê cada JSON sob data/<ns>/<pasta>/ cujas condições do NeoForge passam; id sem a pasta e sem ".json".
    private static void read(ResourceManager resources, String folder, List<String> errors,
                             BiConsumer<ResourceLocation, JsonObject> reader) {
        resources.listResources(folder, id -> id.getPath().endsWith(".json"))
                .forEach((file, resource) -> read(folder, file, resource, errors, reader));
    }

    private static void read(String folder, ResourceLocation file, Resource resource, List<String> errors,
                             BiConsumer<ResourceLocation, JsonObject> reader) {
        String path = file.getPath();
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                path.substring(folder.length() + 1, path.length() - ".json".length()));
        try {
            JsonObject json = parse(resource);
            if (conditionsPass(json)) reader.accept(id, json);
        } catch (RuntimeException e) {
            errors.add(folder + " " + id + ": " + e.getMessage());
        }
    }

    private static JsonObject parse(Resource resource) {
        try (Reader in = resource.openAsReader()) {
            return JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // "neoforge:conditions": só "neoforge:mod_loaded" aparece nos dados da mod.
    private static boolean conditionsPass(JsonObject json) {
        if (!json.has("neoforge:conditions")) return true;
        for (JsonElement e : json.getAsJsonArray("neoforge:conditions")) {
            JsonObject c = e.getAsJsonObject();
            String type = c.get("type").getAsString();
            // NeoForge also defines other condition types, such as and, or, not, true, false,
            // tag_empty and item_exists. Here any type other than mod_loaded throws.
            if (!type.equals("neoforge:mod_loaded")) throw new IllegalArgumentException("Condição desconhecida: " + type);
            if (!ModList.get().isLoaded(c.get("modid").getAsString())) return false;
        }
        return true;
    }

    // Elementos de um registro de dados (só os ainda ausentes: esses registros não mudam num /reload).
    private static <T> int loadElements(ResourceManager resources, RegistryOps<JsonElement> ops, Registry<T> registry, Codec<T> codec,
                                        List<String> errors) {
        int[] count = {0};
        read(resources, dir(registry.key()), errors, (id, json) -> {
            ResourceKey<T> key = ResourceKey.create(registry.key(), id);
            if (registry.containsKey(key)) return;
            Registry.register(registry, key, codec.parse(ops, json).getOrThrow());
            count[0]++;
        });
        return count[0];
    }

    // Tags de um registro: "values" com ids, "#tags" e {"id", "required"}, somadas de todos os pacotes (salvo
    // "replace"); uma tag com um elemento obrigatório ausente não carrega (como no jogo).
    private static <T> int loadTags(ResourceManager resources, Registry<T> registry, List<String> errors) {
        Map<ResourceLocation, List<JsonElement>> files = new LinkedHashMap<>();
        String folder = "tags/" + dir(registry.key());
        resources.listResourceStacks(folder, id -> id.getPath().endsWith(".json")).forEach((file, stack) ->
                stack.forEach(resource -> read(folder, file, resource, errors, (id, json) -> {
                    List<JsonElement> values = json.has("replace") && json.get("replace").getAsBoolean() ? new ArrayList<>()
                            : files.getOrDefault(id, new ArrayList<>());
                    json.getAsJsonArray("values").forEach(values::add);
                    files.put(id, values);
                })));
        Map<ResourceLocation, List<Holder<T>>> resolved = new LinkedHashMap<>();
        for (ResourceLocation id : files.keySet()) {
            try {
                resolveTag(registry, files, resolved, id, new LinkedHashSet<>());
            } catch (IllegalArgumentException e) {
                errors.add("tag #" + id + " (" + registry.key().location() + "): " + e.getMessage());
            }
        }
        Map<TagKey<T>, List<Holder<T>>> bound = new LinkedHashMap<>();
        resolved.forEach((id, holders) -> bound.put(TagKey.create(registry.key(), id), holders));
        ((MappedRegistry<T>) registry).bindTags(bound);
        return bound.size();
    }

    private static <T> List<Holder<T>> resolveTag(Registry<T> registry, Map<ResourceLocation, List<JsonElement>> files,
                                                  Map<ResourceLocation, List<Holder<T>>> resolved, ResourceLocation id,
                                                  Set<ResourceLocation> visiting) {
        List<Holder<T>> done = resolved.get(id);
        if (done != null) return done;
        if (!visiting.add(id)) throw new IllegalArgumentException("referência circular a #" + id);
        Set<Holder<T>> out = new LinkedHashSet<>();
        for (JsonElement value : files.get(id)) {
            boolean required = !value.isJsonObject() || !value.getAsJsonObject().has("required")
                    || value.getAsJsonObject().get("required").getAsBoolean();
            String name = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
            if (name.startsWith("#")) {
                ResourceLocation tag = ResourceLocation.parse(name.substring(1));
                if (files.containsKey(tag)) out.addAll(resolveTag(registry, files, resolved, tag, visiting));
                else if (required) throw new IllegalArgumentException("tag ausente #" + tag);
            } else {
                var holder = registry.getHolder(ResourceLocation.parse(name));
                if (holder.isPresent()) out.add(holder.get());
                else if (required) throw new IllegalArgumentException("elemento ausente " + name);
            }
        }
        visiting.remove(id);
        List<Holder<T>> list = List.copyOf(out);
        resolved.put(id, list);
        return list;
    }

    // data/<ns>/data_maps/<registro>/<caminho>.json de todos os pacotes: "values" por id ou "#tag" (as tags já ligadas);
    // o pacote posterior vence no mesmo id.
    private static <R, A> int loadDataMap(ResourceManager resources, RegistryAccess access, DataMapType<R, A> type,
                                          List<String> errors) {
        Registry<R> registry = access.registryOrThrow(type.registryKey());
        Map<ResourceKey<R>, A> values = new LinkedHashMap<>();
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath(type.id().getNamespace(),
                "data_maps/" + dir(type.registryKey()) + "/" + type.id().getPath() + ".json");
        // NeoForge data map files can also carry top-level replace and remove keys. This stub
        // reads only values, and a later pack simply overwrites earlier entries with the same key.
        resources.getResourceStack(file).forEach(resource -> {
            try {
                parse(resource).getAsJsonObject("values").asMap().forEach((key, json) -> {
                    A value = type.codec().parse(JsonOps.INSTANCE, json).getOrThrow();
                    if (key.startsWith("#")) {
                        TagKey<R> tag = TagKey.create(type.registryKey(), ResourceLocation.parse(key.substring(1)));
                        registry.getTagOrEmpty(tag).forEach(h -> values.put(h.unwrapKey().orElseThrow(), value));
                    } else {
                        values.put(ResourceKey.create(type.registryKey(), ResourceLocation.parse(key)), value);
                    }
                });
            } catch (RuntimeException e) {
                errors.add("mapa de dados " + type.id() + ": " + e.getMessage());
            }
        });
        ((MappedRegistry<R>) registry).setDataMap(type, values);
        return values.size();
    }
}
