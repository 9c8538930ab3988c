// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.biome;

public final class Biome {
    public int getWaterColor() { return 0x3F76E4; }
}
