// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public record ExplosionCondition() implements LootItemCondition {
    public static final MapCodec<ExplosionCondition> CODEC = MapCodec.unit(ExplosionCondition::new);

    public static LootItemCondition.Builder survivesExplosion() { return ExplosionCondition::new; }

    @Override public boolean test(LootContext ctx) {
        Float r = ctx.getParamOrNull(LootContextParams.EXPLOSION_RADIUS);
        return r == null || ctx.getRandom().nextFloat() <= 1.0F / r;
    }
    @Override public String typeName() { return "minecraft:survives_explosion"; }
}
