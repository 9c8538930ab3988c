// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientChunkCache extends ChunkSource {
    private final ClientLevel level;

    public ClientChunkCache(ClientLevel level) { this.level = level; }

    @Override
    public LevelChunk getChunkNow(int x, int z) { return level.getChunk(x, z); }

    @Override
    public ClientLevel getLevel() { return level; }
}
