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
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

// Ações do jogador local: no cliente, as que o jogo roda lá, e direto no servidor em processo (pelo ServerPlayer de mesmo UUID).
public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private BlockPos destroyPos;
    private float destroyProgress;
    private int carriedIndex;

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

    // Como o jogo, a cada tique: o slot escolhido no cliente, se mudou, vai ao servidor (o pacote do item carregado).
    public void tick() {
        int selected = minecraft.player.getInventory().selected;
        if (selected == carriedIndex) return;
        carriedIndex = selected;
        ServerPlayer server = serverPlayer(minecraft);
        if (server != null) server.getInventory().selected = selected;
    }

    // Os usos rodam como no jogo: primeiro no nível do cliente, com o jogador local, depois no servidor; vale o do cliente.
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult result) {
        InteractionResult client = performUseItemOn(player, hand, result);
        ServerPlayer server = serverPlayer(minecraft);
        if (server != null) server.gameMode.useItemOn(server, server.level(), server.getItemInHand(hand), hand, result);
        return client;
    }

    // O lado do cliente do uso num bloco, na ordem do servidor: onItemUseFirst, bloco com item, bloco sem item, o item.
    private InteractionResult performUseItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        ItemStack stack = player.getItemInHand(hand);
        UseOnContext context = new UseOnContext(player, hand, hit);
        InteractionResult first = stack.isEmpty() ? InteractionResult.PASS : stack.getItem().onItemUseFirst(stack, context);
        if (first != InteractionResult.PASS) return first;
        BlockState state = player.level().getBlockState(hit.getBlockPos());
        if (!player.isShiftKeyDown() || player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty()) {
            ItemInteractionResult r = state.useItemOn(stack, player.level(), player, hand, hit);
            if (r.consumesAction()) return r.result();
            if (r == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult u = state.useWithoutItem(player.level(), player, hit);
                if (u.consumesAction()) return u;
            }
        }
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        return stack.useOn(context);
    }

    public InteractionResult useItem(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        InteractionResult client = InteractionResult.PASS;
        if (!player.getCooldowns().isOnCooldown(stack.getItem())) {
            InteractionResultHolder<ItemStack> result = stack.use(player.level(), player, hand);
            if (result.getObject() != stack) player.setItemInHand(hand, result.getObject());
            client = result.getResult();
        }
        ServerPlayer server = serverPlayer(minecraft);
        if (server != null) server.gameMode.useItem(server, server.level(), server.getItemInHand(hand), hand);
        return client;
    }

    // Uso numa entidade: no cliente, na cópia mirada, e no servidor, na entidade de mesmo id (Player.interactOn).
    public InteractionResult interact(Player player, Entity target, InteractionHand hand) {
        InteractionResult client = player.interactOn(target, hand);
        ServerPlayer server = serverPlayer(minecraft);
        Entity original = server == null ? null : server.level().getEntity(target.getId());
        if (original != null) server.interactOn(original, hand);
        return client;
    }

    // Golpe numa entidade: Player.attack no cliente e no servidor, na entidade de mesmo id.
    public void attack(Player player, Entity target) {
        player.attack(target);
        ServerPlayer server = serverPlayer(minecraft);
        Entity original = server == null ? null : server.level().getEntity(target.getId());
        if (original != null) server.attack(original);
    }

    // A tecla de uso foi solta: o item em uso é largado (arco, manopla carregada...), no cliente e no servidor.
    public void releaseUsingItem(Player player) {
        if (player.isUsingItem()) player.releaseUsingItem();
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
