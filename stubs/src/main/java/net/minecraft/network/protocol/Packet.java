// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

// Pacotes vanilla não trafegam no host (a conexão do servidor os descarta).
public interface Packet<T extends PacketListener> {
}
