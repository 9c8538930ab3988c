// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.storage.loot.functions;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.ConditionUserBuilder;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootItemConditionalFunction implements LootItemFunction {
    protected final List<LootItemCondition> predicates;

    protected LootItemConditionalFunction(List<LootItemCondition> predicates) { this.predicates = predicates; }

    protected abstract ItemStack run(ItemStack stack, LootContext ctx);
    @Override public final ItemStack apply(ItemStack stack, LootContext ctx) {
        for (LootItemCondition c : predicates) if (!c.test(ctx)) return stack;
        return run(stack, ctx);
    }

    public abstract static class Builder<T extends Builder<T>> implements LootItemFunction.Builder, ConditionUserBuilder<T> {
        protected final List<LootItemCondition> conditions = new ArrayList<>();

        @Override public T when(LootItemCondition.Builder c) { conditions.add(c.build()); return getThis(); }
        @Override public T unwrap() { return getThis(); }
        protected abstract T getThis();
        protected List<LootItemCondition> getConditions() { return List.copyOf(conditions); }
    }
}
