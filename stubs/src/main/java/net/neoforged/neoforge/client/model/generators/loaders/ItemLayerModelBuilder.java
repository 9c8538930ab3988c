// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.client.model.generators.loaders;

import java.util.Map;
import java.util.TreeMap;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.model.generators.CustomLoaderBuilder;
import net.neoforged.neoforge.client.model.generators.ModelBuilder;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public class ItemLayerModelBuilder<T extends ModelBuilder<T>> extends CustomLoaderBuilder<T> {
    private final Map<Integer, int[]> lights = new TreeMap<>();

    protected ItemLayerModelBuilder(T parent) {
        super(ResourceLocation.fromNamespaceAndPath("neoforge", "item_layers"), parent);
    }

    /**
     * The existingFileHelper argument is ignored in this stub, while NeoForge's builder passes it
     * on to its loader builder.
     */
    public static <T extends ModelBuilder<T>> ItemLayerModelBuilder<T> begin(T parent, ExistingFileHelper existingFileHelper) {
        return new ItemLayerModelBuilder<>(parent);
    }

    // Camadas que brilham com a luz de bloco e de céu dadas.
    public ItemLayerModelBuilder<T> emissive(int blockLight, int skyLight, int... layers) {
        for (int layer : layers) lights.put(layer, new int[] {blockLight, skyLight});
        return this;
    }

    @Override
    public JsonObject toJson(JsonObject json) {
        super.toJson(json);
        JsonObject layers = new JsonObject();
        lights.forEach((layer, light) -> {
            JsonObject o = new JsonObject();
            o.addProperty("block_light", light[0]);
            o.addProperty("sky_light", light[1]);
            layers.add(String.valueOf(layer), o);
        });
        json.add("layers", layers);
        return json;
    }
}
