// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.ArrayList;
import java.util.List;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.storage.loot.LootContext;

public record AnyOfCondition(List<LootItemCondition> terms) implements LootItemCondition {
    public static final MapCodec<AnyOfCondition> CODEC = Codec.lazyInitialized(() -> LootItemConditions.CODEC.listOf()).fieldOf("terms").xmap(AnyOfCondition::new, AnyOfCondition::terms);

    public static Builder anyOf(LootItemCondition.Builder... conditions) { return new Builder(conditions); }

    @Override public boolean test(LootContext ctx) { for (LootItemCondition c : terms) if (c.test(ctx)) return true; return false; }
    @Override public String typeName() { return "minecraft:any_of"; }

    public static class Builder implements LootItemCondition.Builder {
        private final List<LootItemCondition.Builder> terms = new ArrayList<>();

        public Builder(LootItemCondition.Builder... conditions) { terms.addAll(List.of(conditions)); }

        @Override public Builder or(LootItemCondition.Builder other) { terms.add(other); return this; }
        @Override public LootItemCondition build() { return new AnyOfCondition(terms.stream().map(LootItemCondition.Builder::build).toList()); }
    }
}
