// Substituto simples da API do KubeJS (stand-in): só os membros que o mod usa.
package dev.latvian.mods.kubejs.plugin;

import java.util.LinkedHashMap;
import java.util.Map;

import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventGroupRegistry;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchema;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchemaRegistry;
import net.minecraft.resources.ResourceLocation;

// Lado do KubeJS no substituto: roda os plugins e guarda grupos de eventos e esquemas de receita.
public class KubeJSPlugins implements EventGroupRegistry, RecipeSchemaRegistry {
    public final Map<String, EventGroup> groups = new LinkedHashMap<>();
    public final Map<ResourceLocation, RecipeSchema> schemas = new LinkedHashMap<>();

    public void load(KubeJSPlugin... plugins) {
        for (KubeJSPlugin p : plugins) p.registerEvents(this);
        for (KubeJSPlugin p : plugins) p.registerRecipeSchemas(this);
    }

    @Override public void register(EventGroup group) { groups.put(group.name, group); }

    @Override public void register(ResourceLocation id, RecipeSchema schema) { schemas.put(id, schema); }
}
