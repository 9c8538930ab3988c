package brinotro.tablet;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import brinotro.network.PoeNetwork;
import brinotro.network.TabletDataPayload;

/**
 * Holo-Tablet (tiers 1-5): Shift + clique numa máquina vincula ou desvincula;
 * Shift + clique no ar vincula as máquinas em volta; clique abre a tela com as
 * máquinas vinculadas. O tier define o alcance.
 */
public class HoloTabletItem extends Item {

    private final int tier;

    public HoloTabletItem(int tier, Properties properties) {
        super(properties);
        this.tier = tier;
    }

    public int getTier() {
        return tier;
    }

    /** Manda ao jogador a lista do tablet na mão; {@code open} abre a tela se ela não estiver aberta. */
    public static void sendData(ServerPlayer player, InteractionHand hand, boolean open) {
        ItemStack tablet = player.getItemInHand(hand);
        PoeNetwork.sendTo(player, new TabletDataPayload(hand == InteractionHand.OFF_HAND ? 1 : 0,
                TabletService.tier(tablet), TabletService.isMuted(tablet), open,
                TabletService.build(player, tablet)));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack tablet = player.getItemInHand(hand);
        if (player instanceof ServerPlayer serverPlayer && level instanceof ServerLevel server) {
            if (player.isShiftKeyDown()) {
                int added = TabletService.linkAround(tablet, server, player.blockPosition());
                player.displayClientMessage(Component.translatable("message.brinotro.tablet.linked_around", added)
                        .withStyle(ChatFormatting.AQUA), true);
            } else {
                sendData(serverPlayer, hand, true);
            }
        }
        return InteractionResultHolder.sidedSuccess(tablet, level.isClientSide());
    }

    /** Shift + clique numa máquina (ou num bloco ligado a ela sem fio): vincula ou desvincula. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        if (player == null || !player.isShiftKeyDown()) {
            return InteractionResult.PASS;
        }
        BlockEntity machine = TabletService.findMachine(level, context.getClickedPos());
        if (machine == null) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide()) {
            Optional<Boolean> linked = TabletService.toggleLink(context.getItemInHand(),
                    GlobalPos.of(level.dimension(), machine.getBlockPos()));
            Component name = machine.getBlockState().getBlock().getName();
            player.displayClientMessage(linked.isEmpty()
                    ? Component.translatable("message.brinotro.tablet.full").withStyle(ChatFormatting.RED)
                    : Component.translatable(linked.get() ? "message.brinotro.tablet.linked"
                            : "message.brinotro.tablet.unlinked", name).withStyle(ChatFormatting.AQUA), true);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
