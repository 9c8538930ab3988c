// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    /** O servidor em execução, ou null fora de um jogo. */
    public static MinecraftServer getCurrentServer() { return currentServer; }

    /** Host: o servidor chama ao iniciar (e com null ao parar). */
    public static void setCurrentServer(MinecraftServer server) { currentServer = server; }
}
