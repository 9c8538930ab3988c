// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.client.model.generators;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class VariantBlockStateBuilder {
    private final Block owner;
    private final Map<String, ConfiguredModel[]> models = new LinkedHashMap<>();

    public VariantBlockStateBuilder(Block owner) {
        this.owner = owner;
    }

    public VariantBlockStateBuilder forAllStates(Function<BlockState, ConfiguredModel[]> mapper) {
        for (BlockState state : owner.getStateDefinition().getPossibleStates()) models.put(variantKey(state), mapper.apply(state));
        return this;
    }

    // Variante escrita à mão, como "type=bottom" ou "facing=east,half=top,shape=straight".
    public VariantBlockStateBuilder setModels(String variant, ConfiguredModel... list) {
        // A repeated variant string silently replaces the earlier list, and forAllStates goes
        // through the same put. NeoForge throws when a state already has models.
        models.put(variant, list);
        return this;
    }

    static String variantKey(BlockState state) {
        Map<String, String> values = new TreeMap<>();
        state.getValues().forEach((p, v) -> values.put(p.getName(), valueName(p, v)));
        StringBuilder sb = new StringBuilder();
        values.forEach((k, v) -> sb.append(sb.isEmpty() ? "" : ",").append(k).append('=').append(v));
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }

    public JsonObject toJson() {
        JsonObject variants = new JsonObject();
        models.forEach((key, list) -> {
            if (list.length == 1) {
                variants.add(key, list[0].toJSON());
            } else {
                JsonArray a = new JsonArray();
                for (ConfiguredModel m : list) a.add(m.toJSON());
                variants.add(key, a);
            }
        });
        JsonObject root = new JsonObject();
        root.add("variants", variants);
        return root;
    }
}
