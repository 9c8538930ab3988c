// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

import java.util.concurrent.CompletableFuture;

public interface IPayloadContext {
    /** Quem recebe (no servidor: o jogador que enviou; no cliente: o jogador local). */
    Player player();
    void reply(CustomPacketPayload payload);

    /** No substituto roda na hora, na thread que entrega o pacote. */
    default CompletableFuture<Void> enqueueWork(Runnable task) {
        // NeoForge instead queues the task for the main thread.
        task.run();
        return CompletableFuture.completedFuture(null);
    }
}
