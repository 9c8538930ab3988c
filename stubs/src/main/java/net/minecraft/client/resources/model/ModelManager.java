// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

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

    // Modelo do estado de bloco: o da variante vazia do bloco.
    public BakedModel getBlockModel(BlockState state) {
        return getModel(new ModelResourceLocation(BuiltInRegistries.BLOCK.getKey(state.getBlock()), ""));
    }
}
