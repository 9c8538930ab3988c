// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.event.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.Event;

public abstract class ChunkWatchEvent extends Event {
    private final ServerPlayer player;

    protected ChunkWatchEvent(ServerPlayer player) { this.player = player; }

    public ServerPlayer getPlayer() { return player; }

    public static class Watch extends ChunkWatchEvent {
        private final LevelChunk chunk;

        /**
         * The level is dropped, so there is no getLevel as in NeoForge.
         */
        public Watch(ServerPlayer player, LevelChunk chunk, ServerLevel level) {
            super(player);
            this.chunk = chunk;
        }

        public LevelChunk getChunk() { return chunk; }
    }
}
