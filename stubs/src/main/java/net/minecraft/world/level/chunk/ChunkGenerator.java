// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.chunk;

public abstract class ChunkGenerator {
    public int getGenDepth() { return 384; }
}
