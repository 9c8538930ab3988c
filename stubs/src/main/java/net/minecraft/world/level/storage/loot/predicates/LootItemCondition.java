// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.function.Predicate;
import com.mojang.serialization.Codec;
import net.minecraft.world.level.storage.loot.LootContext;

public interface LootItemCondition extends Predicate<LootContext> {
    Codec<LootItemCondition> DIRECT_CODEC = LootItemConditions.CODEC;
    Codec<LootItemCondition> CODEC = LootItemConditions.CODEC;

    /**
     * Replaces Minecraft's getType(), which returns a LootItemConditionType.
     */
    String typeName();

    @FunctionalInterface
    interface Builder {
        LootItemCondition build();
        default Builder or(Builder other) { return AnyOfCondition.anyOf(this, other); }
    }
}
