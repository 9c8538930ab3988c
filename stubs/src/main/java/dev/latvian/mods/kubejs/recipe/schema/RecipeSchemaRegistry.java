// Substituto simples da API do KubeJS (stand-in): só os membros que o mod usa.
package dev.latvian.mods.kubejs.recipe.schema;

import net.minecraft.resources.ResourceLocation;

public interface RecipeSchemaRegistry {
    void register(ResourceLocation id, RecipeSchema schema);
}
