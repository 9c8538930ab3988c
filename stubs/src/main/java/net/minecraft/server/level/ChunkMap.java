// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;

/**
 * getPlayers(pos, true) is empty here; Minecraft gives players whose view edge holds the chunk.
 */
public class ChunkMap {
    private final ServerLevel level;

    public ChunkMap(ServerLevel level) { this.level = level; }

    // Todos os jogadores do nível acompanham todos os chunks carregados (mundo pequeno, em memória).
    public List<ServerPlayer> getPlayers(ChunkPos pos, boolean onlyOnEdge) { return onlyOnEdge ? List.of() : level.players(); }

    // O jogador entra no nível: passa a acompanhar os chunks carregados e carrega os de onde está.
    void addPlayer(ServerPlayer player) {
        for (long pos : level.loadedChunks().toLongArray()) watch(player, new ChunkPos(pos));
        move(player);
    }

    // O jogador carrega os chunks em volta do seu; os que carregam agora passam a ser acompanhados (chunkLoaded).
    void move(ServerPlayer player) {
        ChunkPos pos = new ChunkPos(player.blockPosition());
        level.loadAround(pos.x, pos.z);
    }

    void chunkLoaded(ChunkPos pos) { for (ServerPlayer player : level.players()) watch(player, pos); }

    private void watch(ServerPlayer player, ChunkPos pos) {
        NeoForge.EVENT_BUS.post(new ChunkWatchEvent.Watch(player, new LevelChunk(level, pos), level));
    }
}
