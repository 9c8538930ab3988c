// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.world.level.storage.loot.LootContext;

// Número sorteado entre min e max ("type": "minecraft:uniform").
public record UniformGenerator(float min, float max) implements NumberProvider {
    @Override public float getFloat(LootContext ctx) { return min + ctx.getRandom().nextFloat() * (max - min); }
    @Override public int getInt(LootContext ctx) { return Math.round(min) + ctx.getRandom().nextInt(Math.round(max) - Math.round(min) + 1); }
}
