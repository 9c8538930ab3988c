// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class LocalPlayer extends AbstractClientPlayer {
    protected final Minecraft minecraft;
    public final ClientPacketListener connection;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
        this.connection = connection;
    }

    // Como o jogo a cada tique: a tecla de agachar agacha o jogador local, e a mudança vai ao servidor (o pacote de
    // comando do jogador, PRESS_SHIFT_KEY / RELEASE_SHIFT_KEY).
    private boolean wasShiftKeyDown;

    @Override
    public void tick() {
        // The shift change reaches the server player within this tick. The game instead sends a
        // packet that the server handles later.
        setShiftKeyDown(minecraft.options.keyShift.isDown());
        super.tick();
        if (isShiftKeyDown() == wasShiftKeyDown) return;
        wasShiftKeyDown = isShiftKeyDown();
        ServerPlayer server = NetworkRegistry.serverPlayerForClient.get();
        if (server != null) server.setShiftKeyDown(wasShiftKeyDown);
    }

    // Como o pacote de fechar do jogo: o servidor fecha o seu menu (o removed dele roda lá); depois, o do cliente.
    @Override
    public void closeContainer() {
        // The server's menu closes within this call. The game instead sends a packet that the
        // server handles later.
        ServerPlayer server = NetworkRegistry.serverPlayerForClient.get();
        if (server != null) server.doCloseContainer();
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        containerMenu = inventoryMenu;
        minecraft.setScreen(null);
    }
}
