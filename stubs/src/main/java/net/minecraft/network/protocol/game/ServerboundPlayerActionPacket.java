// Substituto simples do Minecraft 1.21.1 (stand-in): só as ações de mineração que o ServerPlayerGameMode trata.
package net.minecraft.network.protocol.game;

public class ServerboundPlayerActionPacket {
    public enum Action { START_DESTROY_BLOCK, ABORT_DESTROY_BLOCK, STOP_DESTROY_BLOCK }
}
