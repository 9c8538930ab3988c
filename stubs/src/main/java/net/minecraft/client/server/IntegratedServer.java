// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

// Servidor do jogo local: um MinecraftServer que roda no mesmo processo do cliente.
public class IntegratedServer extends MinecraftServer {
    public IntegratedServer() { super(); }
}
