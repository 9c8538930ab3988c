// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

// Guarda as camadas da HUD em ordem (as vanilla já estão na lista, sem desenho).
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final List<ResourceLocation> order = new ArrayList<>(VanillaGuiLayers.ALL);
    private final Map<ResourceLocation, LayeredDraw.Layer> layers = new LinkedHashMap<>();

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        int index = order.indexOf(other);
        order.add(index < 0 ? order.size() : index + 1, id);
        layers.put(id, layer);
    }

    // Todas as camadas, pela ordem de desenho (as vanilla não desenham nada).
    public Map<ResourceLocation, LayeredDraw.Layer> getLayers() {
        Map<ResourceLocation, LayeredDraw.Layer> sorted = new LinkedHashMap<>();
        for (ResourceLocation id : order) sorted.put(id, layers.getOrDefault(id, (graphics, delta) -> {}));
        return sorted;
    }
}
