/*
 * Handles a linker item click on a quantum bridge and runs the state changes only on the server.
 * It returns null when the block is not a bridge or the saved target is a live wireless source, so
 * the caller's normal linking runs. Clicking an emitter stores its position on the item. Clicking
 * a receiver while an emitter is stored checks that the emitter still exists and is in range, then
 * asks it to add the link and reports the result. An emitter with no links becomes a receiver when
 * a different emitter is already selected. checkRange holds the dimension and distance rules and
 * is public.
 */
package brinotro.bridge;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import brinotro.config.PoeConfig;
import brinotro.linker.PlasmaLinkerItem;
import brinotro.linker.WirelessLinks;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModSounds;

/**
 * Fluxo de vincular uma Ponte Quântica: selecionar o emissor, depois o receptor, ou corrigir um
 * tipo errado.
 */
public final class BridgeLinking {

    private BridgeLinking() {
    }

    /**
     * @return resultado, ou {@code null} se a posição clicada não é uma ponte ou se o alvo salvo é
     * uma fonte sem fio (o chamador segue o fluxo padrão).
     */
    @Nullable
    public static InteractionResult use(ItemStack stack, Level level, Player player, BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof QuantumBridgeBlockEntity bridge)) return null;
        // The client only reports success. Selection, links and messages all happen on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        // Null when nothing is selected on the item yet.
        GlobalPos saved = stack.get(ModDataComponents.LINKER_TARGET.get());
        // Alvo salvo já é uma fonte sem fio: o chamador trata o clique.
        ServerLevel savedSl = saved != null && level.getServer() != null
                ? level.getServer().getLevel(saved.dimension()) : null;
        // Only counts when the saved dimension's level exists, its position is loaded and
        // WirelessLinks finds a source there.
        boolean savedAlive = savedSl != null && savedSl.isLoaded(saved.pos())
                && WirelessLinks.findSource(savedSl, saved.pos()) != null;
        if (savedAlive) return null;

        // Needs the saved spot to be somewhere other than this bridge and to hold a loaded emitter
        // bridge. Clicking the already selected emitter again therefore never flips it.
        boolean otherIsSource = saved != null
                && (!saved.dimension().equals(level.dimension()) || !saved.pos().equals(pos))
                && savedSl != null && savedSl.isLoaded(saved.pos())
                && savedSl.getBlockEntity(saved.pos()) instanceof QuantumBridgeBlockEntity s
                && !s.isReceiver();

        // Correção: esta ponte é emissora sem vínculos e outro emissor já está selecionado → vira receptora.
        if (!bridge.isReceiver() && otherIsSource && bridge.getLinks().isEmpty()) {
            // The click continues below, so once the bridge reports itself as receiver it is
            // linked to the selected emitter in the same use.
            bridge.setReceiver(true);
            message(player, Component.translatable("message.brinotro.bridge.became_receiver")
                    .withStyle(ChatFormatting.AQUA));
        }

        if (!bridge.isReceiver()) {
            // Overwrites any earlier selection with this emitter's dimension and position.
            stack.set(ModDataComponents.LINKER_TARGET.get(), GlobalPos.of(level.dimension(), pos));
            message(player, Component.translatable("message.brinotro.bridge.selected", format(pos))
                    .withStyle(ChatFormatting.GOLD));
            level.playSound(null, pos, ModSounds.LINK_SELECT.get(), SoundSource.PLAYERS, 0.6f, 1.0f);
            return InteractionResult.CONSUME;
        }

        // Esta ponte é receptora: precisa de um emissor selecionado.
        if (saved == null) {
            message(player, Component.translatable("message.brinotro.bridge.no_emitter")
                    .withStyle(ChatFormatting.RED));
            return InteractionResult.CONSUME;
        }
        // Re-checks the saved spot as a loaded emitter. If it is this very bridge, now a receiver,
        // the result is null.
        QuantumBridgeBlockEntity source = savedSl != null && savedSl.isLoaded(saved.pos())
                && savedSl.getBlockEntity(saved.pos()) instanceof QuantumBridgeBlockEntity s && !s.isReceiver()
                ? s : null;
        if (source == null) {
            // Drops the stale selection so the next click starts over.
            stack.remove(ModDataComponents.LINKER_TARGET.get());
            message(player, Component.translatable("message.brinotro.bridge.emitter_gone")
                    .withStyle(ChatFormatting.RED));
            return InteractionResult.CONSUME;
        }
        GlobalPos here = GlobalPos.of(level.dimension(), pos);
        // Checks from the saved emitter position to this receiver.
        Component rangeIssue = checkRange(saved, here);
        if (rangeIssue != null) {
            message(player, rangeIssue);
            return InteractionResult.CONSUME;
        }
        WirelessLinks.LinkResult result = source.addLink(here);
        if (result == WirelessLinks.LinkResult.LINKED) {
            // Only a new link marks the receiver linked and flashes the linker. ALREADY and FULL
            // change nothing.
            bridge.markLinked();
            PlasmaLinkerItem.flash(stack, level);
        }
        // A mensagem de limite vem do próprio emissor.
        message(player, switch (result) {
            case LINKED -> Component.translatable("message.brinotro.bridge.linked",
                    format(saved.pos()), format(pos)).withStyle(ChatFormatting.GREEN);
            case ALREADY -> Component.translatable("message.brinotro.linker.already")
                    .withStyle(ChatFormatting.YELLOW);
            case FULL -> WirelessLinks.fullMessage(source);
        });
        level.playSound(null, pos, ModSounds.LINK_COMPLETE.get(), SoundSource.PLAYERS, 0.7f, 1.0f);
        return InteractionResult.CONSUME;
    }

    /** Dimensão cruzada (toggle) e distância máxima. */
    @Nullable
    public static Component checkRange(GlobalPos emitter, GlobalPos receiver) {
        boolean sameDimension = emitter.dimension().equals(receiver.dimension());
        // Cross-dimension links are refused unless the config allows them. The distance limit
        // applies only within one dimension, so allowed cross-dimension links have no range cap.
        if (!sameDimension && !PoeConfig.LINK_CROSS_DIMENSION.get()) {
            return Component.translatable("message.brinotro.linker.other_dimension")
                    .withStyle(ChatFormatting.RED);
        }
        int max = PoeConfig.LINK_MAX_RANGE.get();
        // Compares squared distance with max squared, computed as a double. Example with max 64:
        // (0,0,0) to (64,0,1) gives 4097 > 4096, too far.
        if (sameDimension && emitter.pos().distSqr(receiver.pos()) > (double) max * max) {
            return Component.translatable("message.brinotro.linker.too_far", max)
                    .withStyle(ChatFormatting.RED);
        }
        return null;
    }

    private static String format(BlockPos pos) {
        // Gives "x, y, z", e.g. "10, 64, -3".
        return pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
    }

    private static void message(Player player, Component text) {
        // true sends the text to the action bar instead of chat.
        player.displayClientMessage(text, true);
    }
}
