// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.storage.loot.LootContext;

public record InvertedLootItemCondition(LootItemCondition term) implements LootItemCondition {
    public static final MapCodec<InvertedLootItemCondition> CODEC = Codec.lazyInitialized(() -> LootItemConditions.CODEC).fieldOf("term").xmap(InvertedLootItemCondition::new, InvertedLootItemCondition::term);

    public static LootItemCondition.Builder invert(LootItemCondition.Builder b) { return () -> new InvertedLootItemCondition(b.build()); }

    @Override public boolean test(LootContext ctx) { return !term.test(ctx); }
    @Override public String typeName() { return "minecraft:inverted"; }
}
