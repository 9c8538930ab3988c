// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;

// Modelos assados por local (o host os coloca em getModels()); o que falta é o modelo vazio "missing".
public class ModelManager {
    public static final ModelResourceLocation MISSING = ModelResourceLocation.standalone(ResourceLocation.withDefaultNamespace("builtin/missing"));

    private final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();
    private final TextureManager textures = new TextureManager();
    private final BakedModel missingModel;

    public ModelManager() {
        missingModel = new SimpleBakedModel(List.of(), false, false, false,
                getAtlas(TextureAtlas.LOCATION_BLOCKS).getSprite(MISSING.id()), ItemTransforms.NO_TRANSFORMS, ItemOverrides.EMPTY);
    }

    public Map<ModelResourceLocation, BakedModel> getModels() { return models; }

    public BakedModel getModel(ModelResourceLocation location) { return models.getOrDefault(location, missingModel); }

    public BakedModel getMissingModel() { return missingModel; }

    public TextureAtlas getAtlas(ResourceLocation location) { return textures.getAtlas(location); }

    // Host: como o jogo ao carregar os recursos, os modelos em JSON assados (ModelBakery) entram em getModels().
    public void loadModels(ResourceManager resources, Map<ResourceLocation, IGeometryLoader<?>> loaders, Set<ModelResourceLocation> additional) {
        new ModelBakery(resources, loaders, this).bakeModels(additional, models);
    }

    // Modelo do estado de bloco: o da variante do blockstate ("a=b,c=d") cujos valores o estado tem; a vazia serve a todos.
    public BakedModel getBlockModel(BlockState state) {
        ResourceLocation block = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        Set<String> values = new HashSet<>();
        state.getValues().forEach((property, value) -> values.add(property.getName() + "=" + name(property, value)));
        for (Map.Entry<ModelResourceLocation, BakedModel> model : models.entrySet()) {
            String variant = model.getKey().variant();
            if (model.getKey().id().equals(block) && (variant.isEmpty() || variant.contains("=") && values.containsAll(List.of(variant.split(",")))))
                return model.getValue();
        }
        return missingModel;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String name(Property property, Comparable value) { return property.getName(value); }
}
