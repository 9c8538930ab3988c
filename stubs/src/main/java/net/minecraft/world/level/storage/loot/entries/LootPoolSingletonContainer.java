// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootPoolSingletonContainer extends LootPoolEntryContainer {
    protected final int weight, quality;
    protected final List<LootItemFunction> functions;

    protected LootPoolSingletonContainer(int weight, int quality, List<LootItemCondition> conditions, List<LootItemFunction> functions) {
        super(conditions);
        this.weight = weight; this.quality = quality; this.functions = functions;
    }

    protected abstract void createItem(Consumer<ItemStack> out, LootContext ctx);
    @Override public void createItemStack(Consumer<ItemStack> out, LootContext ctx) {
        createItem(s -> {
            for (LootItemFunction f : functions) s = f.apply(s, ctx);
            out.accept(s);
        }, ctx);
    }
    @Override public int getWeight(float luck) { return Math.max((int) Math.floor(weight + quality * luck), 0); }

    public abstract static class Builder<T extends Builder<T>> extends LootPoolEntryContainer.Builder<T> {
        protected int weight = 1, quality;
        protected final List<LootItemFunction> functions = new ArrayList<>();

        public T apply(LootItemFunction.Builder f) { functions.add(f.build()); return getThis(); }
    }
}
