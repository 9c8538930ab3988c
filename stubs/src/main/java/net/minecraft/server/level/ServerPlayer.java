// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.commands.CommandSource;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    @Nullable private PlayerAdvancements advancements;
    private int containerCounter;
    private final List<ItemStack> lastInventory = new ArrayList<>();
    // host: chamado depois de abrir um menu, com o título e os dados extras escritos (o jogo local monta o menu e a tela
    // do cliente), e ao fechar um menu pelo servidor (o cliente fecha a sua tela)
    public static MenuOpened menuOpened = (player, title, extraData) -> {};
    public static Consumer<ServerPlayer> menuClosed = player -> {};

    public interface MenuOpened {
        void accept(ServerPlayer player, Component title, @Nullable RegistryFriendlyByteBuf extraData);
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), 0, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public MinecraftServer getServer() { return server; }

    // como fonte de comandos: as respostas vão para o chat do jogador (sendSystemMessage); a permissão é a do perfil
    @Override public boolean acceptsSuccess() { return server.getGameRules().getBoolean(GameRules.RULE_SENDCOMMANDFEEDBACK); }
    @Override public boolean acceptsFailure() { return true; }
    @Override public boolean shouldInformAdmins() { return true; }
    @Override public int getPermissionLevel() { return server.getProfilePermissions(getGameProfile()); }

    // modo de jogo
    public boolean setGameMode(GameType mode) {
        if (!gameMode.changeGameModeForPlayer(mode)) return false;
        onUpdateAbilities();
        return true;
    }
    @Override public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }

    public PlayerAdvancements getAdvancements() {
        if (advancements == null) advancements = new PlayerAdvancements(this, server.getAdvancements());
        return advancements;
    }

    // menus: o menu do servidor é criado aqui e vira containerMenu
    public void nextContainerCounter() { containerCounter = containerCounter % 100 + 1; }

    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider, @Nullable Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        nextContainerCounter();
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buffer = extraData == null ? null : new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
        if (extraData != null) extraData.accept(buffer);
        containerMenu = menu;
        menuOpened.accept(this, provider.getDisplayName(), buffer);
        return OptionalInt.of(containerCounter);
    }

    // Fechado pelo servidor: o cliente fecha a sua tela e o menu sai.
    @Override
    public void closeContainer() {
        if (containerMenu != inventoryMenu) menuClosed.accept(this);
        doCloseContainer();
    }

    // Fecha o menu aberto, o do inventário inclusive (também quando o cliente o fecha): o removed dele roda aqui, no servidor.
    public void doCloseContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    @Override
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relative,
                              float yRot, float xRot) {
        if (relative.contains(RelativeMovement.X)) x += getX();
        if (relative.contains(RelativeMovement.Y)) y += getY();
        if (relative.contains(RelativeMovement.Z)) z += getZ();
        teleportTo(level, x, y, z, yRot, xRot);
        return true;
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != level()) {
            serverLevel().removePlayerImmediately(this, Entity.RemovalReason.CHANGED_DIMENSION);
            setLevel(level);
            level.addNewPlayer(this);
        }
        moveTo(x, y, z, yRot, xRot);
    }

    @Override
    public void tick() {
        super.tick();
        serverLevel().getChunkSource().chunkMap.move(this);
        if (containerMenu != null) containerMenu.broadcastChanges();
        // inventário mudou desde o último tick: gatilho de avanços
        var inv = getInventory();
        boolean changed = lastInventory.size() != inv.getContainerSize();
        for (int i = 0; !changed && i < inv.getContainerSize(); i++)
            changed = !ItemStack.matches(lastInventory.get(i), inv.getItem(i));
        if (changed) {
            lastInventory.clear();
            for (int i = 0; i < inv.getContainerSize(); i++) lastInventory.add(inv.getItem(i).copy());
            CriteriaTriggers.INVENTORY_CHANGED.trigger(this, inv, inv.getSelected());
        }
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        server.getPlayerList().broadcastSystemMessage(source.getLocalizedDeathMessage(this), false);
    }

}
