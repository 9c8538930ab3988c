// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.resources.model;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.client.model.geometry.IGeometryBakingContext;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;

// Lê os modelos em JSON dos recursos (models/<caminho>.json, por cima do pai: as chaves do filho valem e as texturas se
// juntam) e assa cada um uma vez: o de "loader" registrado, pelo seu carregador de geometria; o de raiz builtin/entity,
// como o embutido (desenhado pelo renderizador próprio do item); os outros sem quads (nada é desenhado), com as
// sobreposições de item. Ganham modelo as variantes dos blockstates, os itens e os modelos extras.
public class ModelBakery implements ModelBaker {
    private static final JsonDeserializationContext JSON = new JsonDeserializationContext() {
        @Override
        public <T> T deserialize(JsonElement json, Type type) { return new Gson().fromJson(json, type); }
    };

    private static final ResourceLocation BUILTIN_ENTITY = ResourceLocation.withDefaultNamespace("builtin/entity");

    private final ResourceManager resources;
    private final Map<ResourceLocation, IGeometryLoader<?>> loaders;
    private final ModelManager manager;
    private final Map<ResourceLocation, Optional<BakedModel>> baked = new HashMap<>();

    public ModelBakery(ResourceManager resources, Map<ResourceLocation, IGeometryLoader<?>> loaders, ModelManager manager) {
        this.resources = resources;
        this.loaders = loaders;
        this.manager = manager;
    }

    public void bakeModels(Set<ModelResourceLocation> additional, Map<ModelResourceLocation, BakedModel> out) {
        resources.listResources("blockstates", id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            String path = file.getPath();
            ResourceLocation block = ResourceLocation.fromNamespaceAndPath(file.getNamespace(), path.substring(12, path.length() - 5));
            // Only the "variants" form is read, so multipart blockstates get no models here,
            // unlike Minecraft, which builds them from their parts.
            JsonObject variants = read(resource).getAsJsonObject("variants");
            if (variants != null) variants.entrySet().forEach(v -> {
                // Of a weighted list only the first entry is taken, and the variant's rotation and
                // uvlock are ignored; Minecraft chooses among entries by weight and applies their
                // rotation.
                JsonElement variant = v.getValue().isJsonArray() ? v.getValue().getAsJsonArray().get(0) : v.getValue();
                put(out, new ModelResourceLocation(block, v.getKey()), ResourceLocation.parse(variant.getAsJsonObject().get("model").getAsString()));
            });
        });
        for (ResourceLocation item : BuiltInRegistries.ITEM.keySet()) put(out, ModelResourceLocation.inventory(item), item.withPrefix("item/"));
        for (ModelResourceLocation model : additional) put(out, model, model.id());
    }

    private void put(Map<ModelResourceLocation, BakedModel> out, ModelResourceLocation key, ResourceLocation model) {
        bake(model).ifPresent(m -> out.put(key, m));
    }

    private Optional<BakedModel> bake(ResourceLocation id) {
        Optional<BakedModel> model = baked.get(id);
        if (model == null) {
            model = json(id).map(this::bake);
            baked.put(id, model);
        }
        return model;
    }

    private Optional<JsonObject> json(ResourceLocation id) {
        // A raiz builtin/entity não tem arquivo: só marca o modelo como embutido.
        if (id.equals(BUILTIN_ENTITY)) return Optional.of(JsonParser.parseString("{\"builtin/entity\": true}").getAsJsonObject());
        Optional<Resource> resource = resources.getResource(id.withPrefix("models/").withSuffix(".json"));
        if (resource.isEmpty()) return Optional.empty();
        JsonObject own = read(resource.get());
        JsonObject json = own.has("parent") ? json(ResourceLocation.parse(own.get("parent").getAsString())).orElseGet(JsonObject::new) : new JsonObject();
        json.remove("overrides"); // as sobreposições são só do próprio modelo
        JsonObject textures = json.has("textures") ? json.getAsJsonObject("textures") : new JsonObject();
        if (own.has("textures")) own.getAsJsonObject("textures").asMap().forEach(textures::add);
        own.asMap().forEach(json::add);
        json.add("textures", textures);
        return Optional.of(json);
    }

    private BakedModel bake(JsonObject json) {
        JsonObject textures = json.getAsJsonObject("textures");
        IGeometryBakingContext context = new IGeometryBakingContext() {
            @Override
            public boolean hasMaterial(String name) { return texture(textures, name) != null; }

            @Override
            public Material getMaterial(String name) {
                String texture = texture(textures, name);
                return new Material(TextureAtlas.LOCATION_BLOCKS, texture == null ? ModelManager.MISSING.id() : ResourceLocation.parse(texture));
            }

            @Override
            public ItemTransforms getTransforms() { return ItemTransforms.NO_TRANSFORMS; }
        };
        Function<Material, TextureAtlasSprite> sprites = m -> manager.getAtlas(m.atlasLocation()).getSprite(m.texture());
        List<ItemOverrides.BakedOverride> overrides = new ArrayList<>();
        if (json.has("overrides")) for (JsonElement element : json.getAsJsonArray("overrides")) {
            JsonObject override = element.getAsJsonObject();
            Map<ResourceLocation, Float> predicates = new LinkedHashMap<>();
            override.getAsJsonObject("predicate").asMap().forEach((k, v) -> predicates.put(ResourceLocation.parse(k), v.getAsFloat()));
            BakedModel model = bake(ResourceLocation.parse(override.get("model").getAsString())).orElse(manager.getMissingModel());
            overrides.add(new ItemOverrides.BakedOverride(predicates, model));
        }
        IGeometryLoader<?> loader = json.has("loader") ? loaders.get(ResourceLocation.parse(json.get("loader").getAsString())) : null;
        if (loader != null) return loader.read(json, JSON).bake(context, this, sprites, new ModelState() {}, new ItemOverrides(overrides));
        if (json.has("builtin/entity")) return new SimpleBakedModel(List.of(), false, true, true, sprites.apply(context.getMaterial("particle")),
                ItemTransforms.NO_TRANSFORMS, new ItemOverrides(overrides)) {
            @Override
            public boolean isCustomRenderer() { return true; }
        };
        // Block light and GUI 3D are fixed to true here; Minecraft takes block light from
        // gui_light and turns 3D off for generated item models.
        return new SimpleBakedModel(List.of(), !json.has("ambientocclusion") || json.get("ambientocclusion").getAsBoolean(), true, true,
                sprites.apply(context.getMaterial("particle")), ItemTransforms.NO_TRANSFORMS, new ItemOverrides(overrides));
    }

    // Textura pelo nome, seguindo as referências "#outro".
    private static String texture(JsonObject textures, String name) {
        String texture = "#" + name;
        for (int i = 0; i < 10 && texture != null && texture.startsWith("#"); i++) {
            JsonElement next = textures.get(texture.substring(1));
            texture = next == null ? null : next.getAsString();
        }
        return texture == null || texture.startsWith("#") ? null : texture;
    }

    private static JsonObject read(Resource resource) {
        try (Reader in = resource.openAsReader()) {
            return JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
