// Substituto simples do Minecraft 1.21.1 (stand-in): "minecraft:match_tool", a ferramenta do contexto passa no predicado.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.Optional;
import com.mojang.serialization.MapCodec;
import net.minecraft.advancements.critereon.ItemPredicate;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public record MatchTool(Optional<ItemPredicate> predicate) implements LootItemCondition {
    public static final MapCodec<MatchTool> CODEC = ItemPredicate.CODEC.optionalFieldOf("predicate").xmap(MatchTool::new, MatchTool::predicate);

    public static LootItemCondition.Builder toolMatches(ItemPredicate.Builder predicate) {
        // Built once here, so later changes to the builder are lost; Minecraft builds it inside
        // the returned lambda.
        ItemPredicate built = predicate.build();
        return () -> new MatchTool(Optional.of(built));
    }

    @Override public boolean test(LootContext ctx) {
        ItemStack tool = ctx.getParamOrNull(LootContextParams.TOOL);
        return tool != null && predicate.map(p -> p.test(tool)).orElse(true);
    }
    @Override public String typeName() { return "minecraft:match_tool"; }
}
