// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.phys.BlockHitResult;

// Ações do jogador local, feitas direto no servidor em processo (pelo ServerPlayer de mesmo UUID).
public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) { this.minecraft = minecraft; }

    static ServerPlayer serverPlayer(Minecraft minecraft) {
        if (minecraft.getSingleplayerServer() == null || minecraft.player == null) return null;
        return minecraft.getSingleplayerServer().getPlayerList().getPlayer(minecraft.player.getUUID());
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer server = serverPlayer(minecraft);
        Player player = server != null ? server : minecraft.player;
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId == containerId && menu.clickMenuButton(player, buttonId)) menu.broadcastChanges();
    }

    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType, Player localPlayer) {
        ServerPlayer server = serverPlayer(minecraft);
        Player player = server != null ? server : localPlayer;
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId != containerId) return;
        menu.clicked(slotId, mouseButton, clickType, player);
        menu.broadcastChanges();
    }

    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult result) {
        ServerPlayer server = serverPlayer(minecraft);
        if (server == null) return InteractionResult.PASS;
        return server.gameMode.useItemOn(server, server.level(), server.getItemInHand(hand), hand, result);
    }
}
