// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.data.recipes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementRequirements;
import net.minecraft.advancements.Criterion;
import net.minecraft.resources.ResourceLocation;

public interface RecipeBuilder {
    RecipeBuilder unlockedBy(String name, Criterion<?> criterion);

    void save(RecipeOutput output, ResourceLocation id);

    // Conquista que libera a receita: qualquer um dos critérios (OU), em recipes/<categoria>/<caminho>.
    static AdvancementHolder unlockAdvancement(ResourceLocation id, RecipeCategory category, Map<String, Criterion<?>> criteria) {
        if (criteria.isEmpty()) throw new IllegalStateException("No way of obtaining recipe " + id);
        // Minecraft's builders also add a has_the_recipe criterion, a recipe reward and the
        // recipes/root parent; none of these is set here.
        Advancement.Builder builder = Advancement.Builder.advancement();
        criteria.forEach(builder::addCriterion);
        builder.requirements(AdvancementRequirements.Strategy.OR);
        ResourceLocation advId = ResourceLocation.fromNamespaceAndPath(id.getNamespace(),
                "recipes/" + category.getFolderName() + "/" + id.getPath());
        return builder.build(advId);
    }

    static Map<String, Criterion<?>> criteria() {
        return new LinkedHashMap<>();
    }
}
