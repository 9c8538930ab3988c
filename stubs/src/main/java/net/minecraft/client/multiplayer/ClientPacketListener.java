// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

// Ligação do cliente com o servidor em processo.
public class ClientPacketListener {
    private final Minecraft minecraft;

    public ClientPacketListener(Minecraft minecraft) { this.minecraft = minecraft; }

    // O servidor em processo roda o mesmo mod, então tem todos os canais dele.
    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return minecraft.getSingleplayerServer() != null; }

    // Os comandos do cliente rodam aqui; os outros no servidor em processo, com o jogador local como fonte.
    public void sendCommand(String command) {
        if (net.neoforged.neoforge.client.ClientCommandHandler.runCommand(command)) return;
        ServerPlayer player = MultiPlayerGameMode.serverPlayer(minecraft);
        if (player == null) return;
        MinecraftServer server = player.getServer();
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }
}
