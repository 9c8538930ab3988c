// Substituto simples do Minecraft 1.21.1 (stand-in): "minecraft:limit_count", a contagem presa entre "min" e "max" de "limit".
package net.minecraft.world.level.storage.loot.functions;

import java.util.List;
import java.util.Optional;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditions;

public class LimitCount extends LootItemConditionalFunction {
    private record Limit(Optional<Integer> min, Optional<Integer> max) {
        /**
         * Only plain integers under min and max are accepted here; Minecraft's range also takes a
         * bare number or number providers such as uniform.
         */
        static final Codec<Limit> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.optionalFieldOf("min").forGetter(Limit::min),
                Codec.INT.optionalFieldOf("max").forGetter(Limit::max)
        ).apply(i, Limit::new));
    }

    public static final MapCodec<LimitCount> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            LootItemConditions.CODEC.listOf().optionalFieldOf("conditions", List.of()).forGetter(f -> f.predicates),
            Limit.CODEC.fieldOf("limit").forGetter(f -> f.limit)
    ).apply(i, LimitCount::new));

    private final Limit limit;

    LimitCount(List<LootItemCondition> conditions, Limit limit) { super(conditions); this.limit = limit; }

    @Override protected ItemStack run(ItemStack stack, LootContext ctx) {
        int count = stack.getCount();
        if (limit.min().isPresent()) count = Math.max(count, limit.min().get());
        if (limit.max().isPresent()) count = Math.min(count, limit.max().get());
        stack.setCount(count);
        return stack;
    }
    @Override public String typeName() { return "minecraft:limit_count"; }
}
