// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.ConditionUserBuilder;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootPoolEntryContainer {
    protected final List<LootItemCondition> conditions;

    protected LootPoolEntryContainer(List<LootItemCondition> conditions) { this.conditions = conditions; }

    public boolean canRun(LootContext ctx) { for (LootItemCondition c : conditions) if (!c.test(ctx)) return false; return true; }
    public int getWeight(float luck) { return 1; }
    public abstract void createItemStack(Consumer<ItemStack> out, LootContext ctx);
    public abstract String typeName();

    public abstract static class Builder<T extends Builder<T>> implements ConditionUserBuilder<T> {
        protected final List<LootItemCondition> conditions = new ArrayList<>();

        @Override public T when(LootItemCondition.Builder c) { conditions.add(c.build()); return getThis(); }
        @Override public T unwrap() { return getThis(); }
        protected abstract T getThis();
        public abstract LootPoolEntryContainer build();
    }
}
