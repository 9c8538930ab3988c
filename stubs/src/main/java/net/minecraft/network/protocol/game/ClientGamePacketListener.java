// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.PacketFlow;

public interface ClientGamePacketListener extends PacketListener {
    void handleBlockEntityData(ClientboundBlockEntityDataPacket packet);
    void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet);

    default PacketFlow flow() { return PacketFlow.CLIENTBOUND; }
}
