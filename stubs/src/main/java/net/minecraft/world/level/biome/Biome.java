// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.biome;


public final class Biome {
    private final float temperature, downfall;

    public Biome(float temperature, float downfall) { this.temperature = temperature; this.downfall = downfall; }

    public int getWaterColor() { return 0x3F76E4; }
}
