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

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventGroupRegistry;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchema;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchemaRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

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

    // O que um script faz com event.recipes.<ns>.<tipo>(...): os valores, na ordem das chaves do esquema (as opcionais
    // do fim podem faltar), viram o JSON que o tipo de receita lê; a receita entra no servidor em execução.
    @SuppressWarnings("unchecked")
    public RecipeHolder<?> addRecipe(ResourceLocation type, ResourceLocation id, Object... values) {
        RecipeSchema schema = schemas.get(type);
        JsonObject json = new JsonObject();
        json.addProperty("type", type.toString());
        for (int i = 0; i < values.length; i++) {
            var key = schema.keys.get(i);
            json.add(key.name, ((Codec<Object>) key.component.codec()).encodeStart(JsonOps.INSTANCE, values[i]).getOrThrow());
        }
        RecipeHolder<?> holder = new RecipeHolder<>(id, Recipe.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow());
        RecipeManager recipes = ServerLifecycleHooks.getCurrentServer().getRecipeManager();
        List<RecipeHolder<?>> all = new ArrayList<>(recipes.getRecipes());
        all.add(holder);
        recipes.replaceRecipes(all);
        return holder;
    }
}
