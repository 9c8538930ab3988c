// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.storage.loot.functions;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.component.TypedDataComponent;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditions;

public class CopyComponentsFunction extends LootItemConditionalFunction {
    public static final MapCodec<CopyComponentsFunction> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            LootItemConditions.CODEC.listOf().optionalFieldOf("conditions", List.of()).forGetter(f -> f.predicates),
            Source.CODEC.fieldOf("source").forGetter(f -> f.source),
            BuiltInRegistries.DATA_COMPONENT_TYPE.byNameCodec().listOf().optionalFieldOf("include").forGetter(f -> f.include),
            BuiltInRegistries.DATA_COMPONENT_TYPE.byNameCodec().listOf().optionalFieldOf("exclude", List.of()).forGetter(f -> f.exclude)
    ).apply(i, CopyComponentsFunction::new));

    private final Source source;
    private final Optional<List<DataComponentType<?>>> include;
    private final List<DataComponentType<?>> exclude;

    CopyComponentsFunction(List<LootItemCondition> conditions, Source source, Optional<List<DataComponentType<?>>> include, List<DataComponentType<?>> exclude) {
        super(conditions);
        this.source = source; this.include = include; this.exclude = exclude;
    }

    public static Builder copyComponents(Source source) { return new Builder(source); }

    @Override protected ItemStack run(ItemStack stack, LootContext ctx) {
        BlockEntity be = ctx.getParamOrNull(LootContextParams.BLOCK_ENTITY);
        if (source != Source.BLOCK_ENTITY || be == null) return stack;
        for (TypedDataComponent<?> c : be.collectComponents()) {
            if (include.map(l -> l.contains(c.type())).orElse(true) && !exclude.contains(c.type())) copy(stack, c);
        }
        return stack;
    }
    private static <T> void copy(ItemStack stack, TypedDataComponent<T> c) { stack.set(c.type(), c.value()); }
    @Override public String typeName() { return "minecraft:copy_components"; }

    public enum Source implements StringRepresentable {
        BLOCK_ENTITY("block_entity");

        public static final Codec<Source> CODEC = StringRepresentable.fromEnum(Source::values);
        private final String name;

        Source(String name) { this.name = name; }

        @Override public String getSerializedName() { return name; }
    }

    public static class Builder extends LootItemConditionalFunction.Builder<Builder> {
        private final Source source;
        private Optional<List<DataComponentType<?>>> include = Optional.empty();

        Builder(Source source) { this.source = source; }

        public Builder include(DataComponentType<?> type) {
            if (include.isEmpty()) include = Optional.of(new ArrayList<>());
            include.get().add(type);
            return this;
        }
        @Override protected Builder getThis() { return this; }
        /**
         * This builder has no exclude step and always builds with an empty exclude list.
         * Minecraft's builder also offers exclude(type).
         */
        @Override public LootItemFunction build() { return new CopyComponentsFunction(getConditions(), source, include.map(List::copyOf), List.of()); }
    }
}
