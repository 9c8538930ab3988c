// Substituto simples da API do KubeJS (stand-in): só os membros que o mod usa.
package dev.latvian.mods.kubejs.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventGroupRegistry;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchema;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchemaRegistry;
import net.minecraft.resources.ResourceLocation;

// Lado do KubeJS no substituto: roda os plugins que cada mod lista no seu kubejs.plugins.txt e guarda grupos de
// eventos e esquemas de receita.
public class KubeJSPlugins implements EventGroupRegistry, RecipeSchemaRegistry {
    public final Map<String, EventGroup> groups = new LinkedHashMap<>();
    public final Map<ResourceLocation, RecipeSchema> schemas = new LinkedHashMap<>();

    // Cada linha do kubejs.plugins.txt (na raiz de recursos de cada mod) é o nome de uma classe de plugin.
    public void load() {
        List<KubeJSPlugin> plugins = new ArrayList<>();
        try {
            for (URL url : Collections.list(KubeJSPlugins.class.getClassLoader().getResources("kubejs.plugins.txt"))) {
                try (InputStream in = url.openStream()) {
                    for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                        if (line.isBlank() || line.strip().startsWith("#")) continue;
                        plugins.add((KubeJSPlugin) Class.forName(line.strip()).getDeclaredConstructor().newInstance());
                        System.out.println("[KubeJS] Plugin carregado: " + line.strip());
                    }
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("kubejs.plugins.txt: " + e, e);
        }
        for (KubeJSPlugin p : plugins) p.registerEvents(this);
        for (KubeJSPlugin p : plugins) p.registerRecipeSchemas(this);
    }

    @Override public void register(EventGroup group) { groups.put(group.name, group); }

    @Override public void register(ResourceLocation id, RecipeSchema schema) { schemas.put(id, schema); }
}
