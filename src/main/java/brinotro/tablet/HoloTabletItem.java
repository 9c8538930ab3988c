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
 * Holo-Tablet (tiers 1-5): Shift + click on a machine links or unlinks it;
 * Shift + click in the air links the machines around; a click opens the screen
 * with the linked machines. The tier sets the range.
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

    /** Sends the player the list of the tablet in hand; {@code open} opens the screen if it is not open. */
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

    /** Shift + click on a machine (or on a block wirelessly tied to it): links or unlinks. */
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
