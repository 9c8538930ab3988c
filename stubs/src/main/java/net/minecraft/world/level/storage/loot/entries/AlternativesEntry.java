// Substituto simples do Minecraft 1.21.1 (stand-in): "minecraft:alternatives", a primeira entrada filha que pode rodar.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditions;

public class AlternativesEntry extends LootPoolEntryContainer {
    public static final MapCodec<AlternativesEntry> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.lazyInitialized(() -> LootPoolEntries.CODEC).listOf().fieldOf("children").forGetter(e -> e.children),
            LootItemConditions.CODEC.listOf().optionalFieldOf("conditions", List.of()).forGetter(e -> e.conditions)
    ).apply(i, AlternativesEntry::new));

    private final List<LootPoolEntryContainer> children;

    AlternativesEntry(List<LootPoolEntryContainer> children, List<LootItemCondition> conditions) {
        super(conditions);
        this.children = children;
    }

    public static Builder alternatives(LootPoolEntryContainer.Builder<?>... children) { return new Builder(children); }

    @Override public void createItemStack(Consumer<ItemStack> out, LootContext ctx) {
        // A child that passes its own conditions ends the loop even if it yields nothing; in
        // Minecraft, a nested composite child that expands to nothing lets the next child be
        // tried.
        for (LootPoolEntryContainer child : children) if (child.canRun(ctx)) { child.createItemStack(out, ctx); return; }
    }
    @Override public String typeName() { return "minecraft:alternatives"; }

    public static class Builder extends LootPoolEntryContainer.Builder<Builder> {
        private final List<LootPoolEntryContainer> children = new ArrayList<>();
        Builder(LootPoolEntryContainer.Builder<?>... children) { for (var c : children) this.children.add(c.build()); }
        @Override protected Builder getThis() { return this; }
        @Override public LootPoolEntryContainer build() { return new AlternativesEntry(List.copyOf(children), List.copyOf(conditions)); }
    }
}
