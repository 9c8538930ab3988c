// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.server;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;

// Servidor do jogo local: um MinecraftServer que roda no mesmo processo do cliente.
public class IntegratedServer extends MinecraftServer {
    public IntegratedServer() { super(); }

    // O dono do jogo local (o jogador deste cliente) é operador, como num mundo de um jogador com comandos liberados.
    @Override
    public int getProfilePermissions(GameProfile profile) {
        var owner = Minecraft.getInstance().player;
        return owner != null && owner.getUUID().equals(profile.getId()) ? 4 : super.getProfilePermissions(profile);
    }
}
