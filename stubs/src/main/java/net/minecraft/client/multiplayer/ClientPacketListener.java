// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

// Ligação do cliente com o servidor em processo.
public class ClientPacketListener {
    private final Minecraft minecraft;
    private final Connection connection = new Connection();
    // O que o servidor manda ao cliente, como na conexão do jogo local: o nível do jogador, os blocos mudados,
    // as cópias das entidades (servidor -> cliente) e o inventário como o cliente o viu pela última vez.
    private ServerLevel shown;
    private final Set<BlockPos> changed = new LinkedHashSet<>();
    private final Map<Entity, Entity> copies = new IdentityHashMap<>();
    private final List<ItemStack> sent = new ArrayList<>(Collections.nCopies(41, ItemStack.EMPTY));
    private int sentSelected;
    private float sentYRot, sentXRot;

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

    // As tags do servidor chegaram (o cliente usa as mesmas, em processo): o TagsUpdatedEvent do cliente, com a causa do pacote.
    public void handleUpdateTags() {
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent(minecraft.level.registryAccess(), true, true));
    }

    // Host: um bloco mudou no nível do jogador; vai ao cliente no próximo tique dele.
    public void blockChanged(BlockPos pos) { changed.add(pos.immutable()); }

    // Host: a cada tique do cliente chega o que o servidor mandou desde o anterior.
    public void tick() {
        ServerPlayer player = MultiPlayerGameMode.serverPlayer(minecraft);
        if (player == null || minecraft.level == null) return;
        ServerLevel level = player.serverLevel();
        RegistryAccess registries = level.registryAccess();
        if (level != shown) {
            // Entrou num nível: um mundo novo no cliente (o primeiro já vem do host), com os blocos e as tags dos block entities.
            if (shown != null) {
                minecraft.level = new ClientLevel(level.dimension(), registries, level.getRecipeManager(), level.getScoreboard(), level.potionBrewing());
                minecraft.player.setLevel(minecraft.level);
            }
            shown = level;
            minecraft.level.terrain = level;
            changed.clear();
            copies.clear();
            minecraft.player.setId(player.getId());
            minecraft.level.addFreshEntity(minecraft.player);
            minecraft.level.setGameTime(level.getGameTime());
            minecraft.level.setDayTime(level.getDayTime());
            for (BlockPos pos : level.blockPositions()) minecraft.level.setBlock(pos, level.getBlockState(pos), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            for (BlockEntity be : level.getBlockEntities()) {
                BlockEntity mine = minecraft.level.getBlockEntity(be.getBlockPos());
                if (mine != null && mine.getType() == be.getType()) mine.handleUpdateTag(be.getUpdateTag(registries), registries);
            }
        }
        ClientLevel client = minecraft.level;
        if (level.getGameTime() % 20 == 0) {
            client.setGameTime(level.getGameTime());
            client.setDayTime(level.getDayTime());
        }
        // Blocos mudados, cada um com o pacote do seu block entity, entregue ao block entity do cliente.
        for (BlockPos pos : List.copyOf(changed)) {
            client.setBlock(pos, level.getBlockState(pos), Block.UPDATE_ALL | Block.UPDATE_KNOWN_SHAPE);
            BlockEntity be = level.getBlockEntity(pos), mine = client.getBlockEntity(pos);
            if (be != null && mine != null && mine.getType() == be.getType() && be.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet)
                mine.onDataPacket(connection, packet, registries);
        }
        changed.clear();
        // Entidades: cada uma do nível ganha uma cópia no cliente, que segue a do servidor e sai com ela.
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof ServerPlayer || entity.isRemoved()) continue;
            Entity copy = copies.get(entity);
            if (copy == null) {
                copy = entity.getType().create(client);
                if (copy == null) continue;
                copy.setId(entity.getId());
                copy.setUUID(entity.getUUID());
                copy.moveTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
                copy.getEntityData().assignValues(entity.getEntityData(), true);
                client.addFreshEntity(copy);
                copies.put(entity, copy);
            } else {
                copy.setPos(entity.position());
                copy.setYRot(entity.getYRot());
                copy.setXRot(entity.getXRot());
                copy.getEntityData().assignValues(entity.getEntityData(), false);
            }
            copy.setDeltaMovement(entity.getDeltaMovement());
            if (copy instanceof LivingEntity living && entity instanceof LivingEntity original) living.yHeadRot = original.yHeadRot;
        }
        copies.entrySet().removeIf(pair -> {
            boolean gone = pair.getKey().isRemoved() || pair.getKey().level() != level;
            if (gone) pair.getValue().discard();
            return gone;
        });
        // O jogador: a posição é a do servidor (o cliente do host não anda); a rotação vai do cliente (mouse, recuo) ao
        // servidor, salvo quando foi o servidor que a mudou (teleporte).
        minecraft.player.setPos(player.position());
        if (player.getYRot() != sentYRot || player.getXRot() != sentXRot) {
            minecraft.player.setYRot(player.getYRot());
            minecraft.player.setXRot(player.getXRot());
        }
        player.setYRot(sentYRot = minecraft.player.getYRot());
        player.setXRot(sentXRot = minecraft.player.getXRot());
        // O inventário (armadura e mão secundária inclusas) e o slot escolhido: o que mudou no servidor vai ao cliente.
        Inventory from = player.getInventory(), to = minecraft.player.getInventory();
        for (int slot = 0; slot < sent.size(); slot++) {
            if (ItemStack.matches(sent.get(slot), from.getItem(slot))) continue;
            sent.set(slot, from.getItem(slot).copy());
            to.setItem(slot, from.getItem(slot).copy());
        }
        if (from.selected != sentSelected) to.selected = sentSelected = from.selected;
    }
}
