// Substituto simples do Minecraft 1.21.1 (stand-in): "minecraft:explosion_decay", numa explosão cada item fica com chance 1/raio.
package net.minecraft.world.level.storage.loot.functions;

import java.util.List;
import com.mojang.serialization.MapCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditions;

public class ApplyExplosionDecay extends LootItemConditionalFunction {
    public static final MapCodec<ApplyExplosionDecay> CODEC = LootItemConditions.CODEC.listOf().optionalFieldOf("conditions", List.of())
            .xmap(ApplyExplosionDecay::new, f -> f.predicates);

    ApplyExplosionDecay(List<LootItemCondition> conditions) { super(conditions); }

    @Override protected ItemStack run(ItemStack stack, LootContext ctx) {
        Float radius = ctx.getParamOrNull(LootContextParams.EXPLOSION_RADIUS);
        if (radius == null) return stack;
        int kept = 0;
        for (int i = 0; i < stack.getCount(); i++) if (ctx.getRandom().nextFloat() <= 1.0F / radius) kept++;
        stack.setCount(kept);
        return stack;
    }
    @Override public String typeName() { return "minecraft:explosion_decay"; }
}
