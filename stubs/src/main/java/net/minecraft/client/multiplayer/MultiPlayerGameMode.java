// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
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
    private BlockPos destroyPos;
    private float destroyProgress;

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

    public InteractionResult useItem(Player player, InteractionHand hand) {
        ServerPlayer server = serverPlayer(minecraft);
        if (server == null) return InteractionResult.PASS;
        return server.gameMode.useItem(server, server.level(), server.getItemInHand(hand), hand);
    }

    // A tecla de uso foi solta: o item em uso é largado (arco, manopla carregada...).
    public void releaseUsingItem(Player player) {
        ServerPlayer server = serverPlayer(minecraft);
        if (server != null && server.isUsingItem()) server.releaseUsingItem();
    }

    // Ataque segurado num bloco: um bloco novo manda START ao servidor (desistindo do anterior); o progresso de cada
    // tique soma até 1 e vai o STOP (o servidor confere o tempo); soltar desiste.
    public void continueDestroyBlock(BlockPos pos, Direction face) {
        ServerPlayer server = serverPlayer(minecraft);
        if (server == null) return;
        if (!pos.equals(destroyPos)) {
            stopDestroyBlock();
            destroyPos = pos;
            destroyProgress = 0;
            server.gameMode.handleBlockBreakAction(pos, ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, face, 0, 0);
        }
        destroyProgress += server.level().getBlockState(pos).getDestroyProgress(server, server.level(), pos);
        if (destroyProgress < 1.0F) return;
        server.gameMode.handleBlockBreakAction(pos, ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK, face, 0, 0);
        destroyPos = null;
    }

    public void stopDestroyBlock() {
        ServerPlayer server = serverPlayer(minecraft);
        if (server != null && destroyPos != null)
            server.gameMode.handleBlockBreakAction(destroyPos, ServerboundPlayerActionPacket.Action.ABORT_DESTROY_BLOCK, Direction.DOWN, 0, 0);
        destroyPos = null;
    }
}
