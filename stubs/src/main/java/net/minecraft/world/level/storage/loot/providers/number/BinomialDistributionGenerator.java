// Substituto simples do Minecraft 1.21.1 (stand-in): número de acertos em n tentativas com chance p ("type": "minecraft:binomial").
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.world.level.storage.loot.LootContext;

public record BinomialDistributionGenerator(NumberProvider n, NumberProvider p) implements NumberProvider {
    @Override public float getFloat(LootContext ctx) { return getInt(ctx); }
    @Override public int getInt(LootContext ctx) {
        int trials = n.getInt(ctx), hits = 0;
        float chance = p.getFloat(ctx);
        for (int i = 0; i < trials; i++) if (ctx.getRandom().nextFloat() < chance) hits++;
        return hits;
    }
}
