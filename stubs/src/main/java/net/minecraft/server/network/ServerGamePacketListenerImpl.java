// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    // pacotes do vanilla: sem cliente de rede, descartados
    public void send(Packet<?> packet) {}

    // payloads vão pelo distribuidor (ida e volta pelo codec)
    public void send(CustomPacketPayload payload) { PacketDistributor.sendToPlayer(player, payload); }

    // canal existe quando a mod registrou o tratador desse tipo
    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return NetworkRegistry.hasChannel(type); }
}
