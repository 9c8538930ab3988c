// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctions;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(LootContextParamSets.EMPTY, List.of(), List.of());
    public static final Codec<LootTable> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            LootContextParamSets.CODEC.optionalFieldOf("type", LootContextParamSets.EMPTY).forGetter(t -> t.paramSet),
            LootPool.CODEC.listOf().optionalFieldOf("pools", List.of()).forGetter(t -> t.pools),
            LootItemFunctions.CODEC.listOf().optionalFieldOf("functions", List.of()).forGetter(t -> t.functions)
    ).apply(i, LootTable::new));

    private final LootContextParamSet paramSet;
    private final List<LootPool> pools;
    private final List<LootItemFunction> functions;
    private ResourceLocation lootTableId;

    LootTable(LootContextParamSet paramSet, List<LootPool> pools, List<LootItemFunction> functions) {
        this.paramSet = paramSet; this.pools = List.copyOf(pools); this.functions = List.copyOf(functions);
    }

    public static Builder lootTable() { return new Builder(); }

    public void setLootTableId(ResourceLocation id) { lootTableId = id; }

    /**
     * Always creates the context with no random sequence; Minecraft passes the table's
     * random_sequence, which this codec does not read.
     */
    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) { return getRandomItems(new LootContext.Builder(params).create(Optional.empty())); }
    public ObjectArrayList<ItemStack> getRandomItems(LootContext ctx) {
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        ctx.setQueriedLootTableId(lootTableId);
        getRandomItemsRaw(ctx, out::add);
        if (lootTableId != null && ctx.getLevel().getServer() != null)
            for (IGlobalLootModifier m : ctx.getLevel().getServer().reloadableRegistries().getLootModifiers()) out = m.apply(out, ctx);
        return out;
    }
    // Enche o contêiner: cada item rolado vai para uma vaga vazia sorteada (semente 0: um random novo).
    public void fill(Container container, LootParams params, long seed) {
        // A zero seed gives a fresh unseeded random here; in Minecraft it leaves the context on
        // the level's random or the table's sequence.
        RandomSource random = seed == 0L ? RandomSource.create() : RandomSource.create(seed);
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < container.getContainerSize(); i++) if (container.getItem(i).isEmpty()) slots.add(i);
        // Each rolled stack goes whole into one free slot, and stacks beyond the free slots are
        // silently skipped; Minecraft first splits stacks across spare slots and shuffles them.
        for (ItemStack stack : getRandomItems(new LootContext(params, random))) {
            if (slots.isEmpty()) break;
            container.setItem(slots.remove(random.nextInt(slots.size())), stack);
        }
    }
    public void getRandomItemsRaw(LootContext ctx, Consumer<ItemStack> out) {
        Consumer<ItemStack> sink = s -> {
            for (LootItemFunction f : functions) s = f.apply(s, ctx);
            // Any non-empty stack is passed on whole; Minecraft splits stacks larger than the
            // item's max stack size into several.
            if (!s.isEmpty()) out.accept(s);
        };
        for (LootPool pool : pools) pool.addRandomItems(sink, ctx);
    }

    public static class Builder {
        private final List<LootPool> pools = new ArrayList<>();
        private final List<LootItemFunction> functions = new ArrayList<>();
        private LootContextParamSet paramSet = LootContextParamSets.EMPTY;

        public Builder withPool(LootPool.Builder pool) { pools.add(pool.build()); return this; }
        public Builder setParamSet(LootContextParamSet set) { paramSet = set; return this; }
        public Builder apply(LootItemFunction.Builder f) { functions.add(f.build()); return this; }
        public LootTable build() { return new LootTable(paramSet, pools, functions); }
    }
}
