// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.BlockGetter;

public abstract class ChunkSource implements AutoCloseable {
    public abstract LevelChunk getChunkNow(int x, int z);
    public abstract BlockGetter getLevel();
    @Override public void close() {}
}
