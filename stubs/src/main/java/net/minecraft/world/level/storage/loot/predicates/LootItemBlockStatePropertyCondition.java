// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.advancements.critereon.StatePropertiesPredicate;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public record LootItemBlockStatePropertyCondition(Holder<Block> block, Optional<StatePropertiesPredicate> properties) implements LootItemCondition {
    /**
     * Property values decode only as exact strings, so min/max range matchers fail, and unlike
     * Minecraft nothing checks that the named properties exist on the block.
     */
    public static final MapCodec<LootItemBlockStatePropertyCondition> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BuiltInRegistries.BLOCK.holderByNameCodec().fieldOf("block").forGetter(LootItemBlockStatePropertyCondition::block),
            Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("properties").forGetter(c -> c.properties.map(p -> {
                Map<String, String> m = new LinkedHashMap<>();
                for (StatePropertiesPredicate.PropertyMatcher pm : p.properties()) m.put(pm.name(), pm.value());
                return m;
            }))
    ).apply(i, (b, m) -> new LootItemBlockStatePropertyCondition(b, m.map(mm -> new StatePropertiesPredicate(
            mm.entrySet().stream().map(e -> new StatePropertiesPredicate.PropertyMatcher(e.getKey(), e.getValue())).toList())))));

    public static Builder hasBlockStateProperties(Block block) { return new Builder(block); }

    @Override public boolean test(LootContext ctx) {
        BlockState s = ctx.getParamOrNull(LootContextParams.BLOCK_STATE);
        return s != null && s.is(block) && properties.map(p -> p.matches(s)).orElse(true);
    }
    @Override public String typeName() { return "minecraft:block_state_property"; }

    public static class Builder implements LootItemCondition.Builder {
        private final Holder<Block> block;
        private Optional<StatePropertiesPredicate> properties = Optional.empty();

        public Builder(Block block) { this.block = block.builtInRegistryHolder(); }

        public Builder setProperties(StatePropertiesPredicate.Builder b) { properties = Optional.of(b.build()); return this; }
        @Override public LootItemCondition build() { return new LootItemBlockStatePropertyCondition(block, properties); }
    }
}
