// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.advancements.critereon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

// filtro da entidade de um critério (só o tipo, no stand-in)
public record ContextAwarePredicate(Optional<EntityType<?>> type) {
    public static final Codec<ContextAwarePredicate> CODEC = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.ENTITY_TYPE.byNameCodec().optionalFieldOf("type").forGetter(ContextAwarePredicate::type)
    ).apply(i, ContextAwarePredicate::new));

    /**
     * Checks only the entity type, whereas vanilla tests a list of loot conditions.
     */
    public boolean matches(Entity entity) { return type.map(t -> entity.getType() == t).orElse(true); }
}
