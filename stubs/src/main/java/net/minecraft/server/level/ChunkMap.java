// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    private final ServerLevel level;

    public ChunkMap(ServerLevel level) { this.level = level; }

    // Todos os jogadores do nível acompanham todos os chunks (mundo pequeno, em memória).
    public List<ServerPlayer> getPlayers(ChunkPos pos, boolean onlyOnEdge) { return onlyOnEdge ? List.of() : level.players(); }
}
