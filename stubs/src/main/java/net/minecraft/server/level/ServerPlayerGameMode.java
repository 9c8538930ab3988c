// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.CommonHooks;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    private BlockPos destroyPos;
    private long destroyStart;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    public GameType getGameModeForPlayer() { return gameModeForPlayer; }
    public boolean isCreative() { return gameModeForPlayer.isCreative(); }

    public boolean changeGameModeForPlayer(GameType mode) {
        if (mode == gameModeForPlayer) return false;
        gameModeForPlayer = mode;
        var a = player.getAbilities();
        a.instabuild = mode == GameType.CREATIVE;
        a.mayfly = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        a.invulnerable = a.mayfly;
        a.mayBuild = !mode.isBlockPlacingRestricted();
        if (!a.mayfly) a.flying = false;
        if (mode == GameType.SPECTATOR) a.flying = true;
        return true;
    }

    // usar o item no ar como o jogador: o que o uso devolve fica na mão (o balde cheio, o vazio...)
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        // When the use succeeds in creative, the game puts back the stack's former count and
        // damage, but this stub keeps whatever the use left.
        if (gameModeForPlayer == GameType.SPECTATOR || player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> result = stack.use(level, player, hand);
        if (result.getObject() != stack) player.setItemInHand(hand, result.getObject());
        return result.getResult();
    }

    // usar o item num bloco como o jogador: onItemUseFirst (NeoForge), bloco com item, bloco sem item, depois o item
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack,
                                                            InteractionHand hand, BlockHitResult hit) {
        // A spectator always gets PASS here, while in the game a spectator clicking a block that
        // has a menu provider opens that menu.
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        InteractionResult first = stack.isEmpty() ? InteractionResult.PASS : stack.getItem().onItemUseFirst(stack, new UseOnContext(player, hand, hit));
        if (first != InteractionResult.PASS) return first;
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        boolean bypass = player.isShiftKeyDown() && (!player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty());
        if (!bypass) {
            ItemInteractionResult r = state.useItemOn(stack, level, player, hand, hit);
            if (r.consumesAction()) return r.result();
            if (r == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult u = state.useWithoutItem(level, player, hit);
                if (u.consumesAction()) return u;
            }
        }
        if (stack.isEmpty()) return InteractionResult.PASS;
        return stack.useOn(new UseOnContext(player, hand, hit));
    }

    // mineração pelo tempo: START quebra na hora no criativo ou se um tique basta; STOP quebra se o progresso por tique
    // vezes os tiques desde o START chegou a 0.7 (a folga do jogo para o cliente); ABORT desiste
    public void handleBlockBreakAction(BlockPos pos, ServerboundPlayerActionPacket.Action action, Direction face, int maxBuildHeight, int sequence) {
        // face, maxBuildHeight and sequence go unused, whereas the game refuses blocks at or above
        // maxBuildHeight and acknowledges the sequence to the client.
        ServerLevel level = player.serverLevel();
        float perTick = level.getBlockState(pos).getDestroyProgress(player, level, pos);
        if (action == ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK) {
            destroyPos = pos;
            destroyStart = level.getGameTime();
            if (isCreative() || perTick >= 1.0F) destroyBlock(pos);
        } else {
            if (action == ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK && pos.equals(destroyPos)
                    && perTick * (level.getGameTime() - destroyStart + 1) >= 0.7F) destroyBlock(pos);
            destroyPos = null;
        }
    }

    // quebra como o jogador: evento, bloco, drops (sobrevivência) e desgaste da ferramenta
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        if (CommonHooks.fireBlockBreak(level, gameModeForPlayer, player, pos, state).isCanceled()) return false;
        if (player.blockActionRestricted(level, pos, gameModeForPlayer)) return false;
        BlockEntity be = level.getBlockEntity(pos);
        ItemStack tool = player.getMainHandItem();
        ItemStack toolCopy = tool.copy();
        if (isCreative()) {
            removeBlock(level, pos, state, false);
            return true;
        }
        boolean canHarvest = player.hasCorrectToolForDrops(state);
        tool.mineBlock(level, state, pos, player);
        boolean removed = removeBlock(level, pos, state, canHarvest);
        if (removed && canHarvest) state.getBlock().playerDestroy(level, player, pos, state, be, toolCopy);
        return true;
    }

    private boolean removeBlock(ServerLevel level, BlockPos pos, BlockState state, boolean canHarvest) {
        boolean removed = state.getBlock().onDestroyedByPlayer(state, level, pos, player, canHarvest, level.getFluidState(pos));
        if (removed) state.getBlock().destroy(level, pos, state);
        return removed;
    }
}
