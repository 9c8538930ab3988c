// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.storage.loot.functions;

import java.util.List;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditions;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;
import net.minecraft.world.level.storage.loot.providers.number.NumberProviders;

public class SetItemCountFunction extends LootItemConditionalFunction {
    public static final MapCodec<SetItemCountFunction> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            LootItemConditions.CODEC.listOf().optionalFieldOf("conditions", List.of()).forGetter(f -> f.predicates),
            NumberProviders.CODEC.fieldOf("count").forGetter(f -> f.value),
            Codec.BOOL.optionalFieldOf("add", false).forGetter(f -> f.add)
    ).apply(i, SetItemCountFunction::new));

    private final NumberProvider value;
    private final boolean add;

    SetItemCountFunction(List<LootItemCondition> conditions, NumberProvider value, boolean add) { super(conditions); this.value = value; this.add = add; }

    public static LootItemConditionalFunction.Builder<?> setCount(NumberProvider value) { return new CountBuilder(value, false); }

    private static class CountBuilder extends LootItemConditionalFunction.Builder<CountBuilder> {
        private final NumberProvider value;
        private final boolean add;
        CountBuilder(NumberProvider value, boolean add) { this.value = value; this.add = add; }
        @Override protected CountBuilder getThis() { return this; }
        @Override public LootItemFunction build() { return new SetItemCountFunction(getConditions(), value, add); }
    }

    @Override protected ItemStack run(ItemStack stack, LootContext ctx) {
        stack.setCount(Math.max(0, Math.min(stack.getMaxStackSize(), (add ? stack.getCount() : 0) + value.getInt(ctx))));
        return stack;
    }
    @Override public String typeName() { return "minecraft:set_count"; }
}
