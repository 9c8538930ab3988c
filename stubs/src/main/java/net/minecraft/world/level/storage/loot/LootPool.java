// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntries;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctions;
import net.minecraft.world.level.storage.loot.predicates.ConditionUserBuilder;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditions;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;
import net.minecraft.world.level.storage.loot.providers.number.NumberProviders;

public class LootPool {
    public static final Codec<LootPool> CODEC = RecordCodecBuilder.create(i -> i.group(
            LootPoolEntries.CODEC.listOf().fieldOf("entries").forGetter(p -> p.entries),
            LootItemConditions.CODEC.listOf().optionalFieldOf("conditions", List.of()).forGetter(p -> p.conditions),
            LootItemFunctions.CODEC.listOf().optionalFieldOf("functions", List.of()).forGetter(p -> p.functions),
            NumberProviders.CODEC.fieldOf("rolls").forGetter(p -> p.rolls),
            NumberProviders.CODEC.optionalFieldOf("bonus_rolls", ConstantValue.exactly(0.0F)).forGetter(p -> p.bonusRolls)
    ).apply(i, LootPool::new));

    private final List<LootPoolEntryContainer> entries;
    private final List<LootItemCondition> conditions;
    private final List<LootItemFunction> functions;
    private final NumberProvider rolls, bonusRolls;

    LootPool(List<LootPoolEntryContainer> entries, List<LootItemCondition> conditions, List<LootItemFunction> functions, NumberProvider rolls, NumberProvider bonusRolls) {
        this.entries = entries; this.conditions = conditions; this.functions = functions; this.rolls = rolls; this.bonusRolls = bonusRolls;
    }

    public static Builder lootPool() { return new Builder(); }

    public void addRandomItems(Consumer<ItemStack> out, LootContext ctx) {
        for (LootItemCondition c : conditions) if (!c.test(ctx)) return;
        Consumer<ItemStack> sink = s -> {
            for (LootItemFunction f : functions) s = f.apply(s, ctx);
            out.accept(s);
        };
        int n = rolls.getInt(ctx) + (int) Math.floor(bonusRolls.getFloat(ctx) * ctx.getLuck());
        for (int r = 0; r < n; r++) {
            List<LootPoolEntryContainer> ok = new ArrayList<>();
            int total = 0;
            for (LootPoolEntryContainer e : entries) if (e.canRun(ctx)) { ok.add(e); total += e.getWeight(ctx.getLuck()); }
            if (ok.isEmpty() || total <= 0) continue;
            if (ok.size() == 1) { ok.get(0).createItemStack(sink, ctx); continue; }
            int pick = ctx.getRandom().nextInt(total);
            for (LootPoolEntryContainer e : ok) {
                pick -= e.getWeight(ctx.getLuck());
                if (pick < 0) { e.createItemStack(sink, ctx); break; }
            }
        }
    }

    public static class Builder implements ConditionUserBuilder<Builder> {
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();
        private final List<LootItemCondition> conditions = new ArrayList<>();
        private NumberProvider rolls = ConstantValue.exactly(1.0F), bonusRolls = ConstantValue.exactly(0.0F);

        public Builder setRolls(NumberProvider rolls) { this.rolls = rolls; return this; }
        public Builder add(LootPoolEntryContainer.Builder<?> entry) { entries.add(entry.build()); return this; }
        @Override public Builder when(LootItemCondition.Builder c) { conditions.add(c.build()); return this; }
        @Override public Builder unwrap() { return this; }
        /**
         * Always builds with no functions; Minecraft's pool builder also takes functions through
         * apply and keeps them in the pool.
         */
        public LootPool build() { return new LootPool(List.copyOf(entries), List.copyOf(conditions), List.of(), rolls, bonusRolls); }
    }
}
