/*
 * Handles the linker item's use on a block: the clicked position is first resolved to its receiver
 * master, then portal and bridge linking may claim the use, and otherwise the block is either
 * selected as a source or linked to the source already stored on the stack. The selection lives in
 * the LINKER_TARGET data component as a GlobalPos, which onItemUseFirst, the shift-use clear, the
 * tooltip and visualState all read or change. A successful link writes the game time into
 * LINKER_FLASH, which visualState reads back to light the apparatus for FLASH_TICKS ticks.
 * Feedback goes to the action bar, and sounds are played only on the server.
 */
package brinotro.linker;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import brinotro.bridge.BridgeLinking;
import brinotro.config.PoeConfig;
import brinotro.portal.PortalLinking;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModSounds;

/**
 * Links wireless energy sources to receivers.
 *
 *   Reactor Controller / Renewable / Battery -> selects the source.
 *   Any valid receiver                       -> links it to the source.
 *   Shift + use                              -> clears the selection.
 *
 * The selection is stored as a `GlobalPos`, so the receiver may be in
 * another dimension when the config allows it.
 */
public class PlasmaLinkerItem extends Item {
    /** Ticks the apparatus stays in its linked state after a success. */
    public static final int FLASH_TICKS = 30;

    public PlasmaLinkerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        // Mapping to the master or controller comes first, so portal, bridge, source and receiver
        // checks all see the resolved position rather than the clicked part.
        BlockPos pos = WirelessLinks.receiverPos(level, context.getClickedPos());

        // portal and bridge linking get the first claim on the use
        if (player != null) {
            // A non-null result from either handler ends the use; null means that handler did not
            // apply.
            InteractionResult portal = PortalLinking.use(stack, level, player, pos);
            if (portal != null) {
                return portal;
            }
            InteractionResult bridge = BridgeLinking.use(stack, level, player, pos);
            if (bridge != null) {
                return bridge;
            }
        }

        BlockEntity be = level.getBlockEntity(pos);
        BlockEntity source = WirelessLinks.findSource(level, pos);
        boolean receiver = WirelessLinks.isReceiver(be);
        // Blocks that are neither source nor receiver, and uses without a player, pass so normal
        // block interaction continues.
        if ((source == null && !receiver) || player == null) {
            return InteractionResult.PASS;
        }

        // The client only reports success; every selection and link change below happens on the
        // server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        GlobalPos current = stack.get(ModDataComponents.LINKER_TARGET.get());
        boolean linkTarget = false;
        // linkTarget is true only when the block is a receiver, a selection exists, the selection
        // is not this block's own source position, and the selected source sits in a loaded chunk
        // and still resolves as a source. So a block that is both source and receiver gets
        // selected when nothing live is selected, but linked when another live source is.
        if (receiver && current != null) {
            // a receiver is linked to a different, still valid selection
            // instead of being selected itself
            ServerLevel currentLevel = level.getServer() != null
                    ? level.getServer().getLevel(current.dimension()) : null;
            linkTarget = !(current.equals(GlobalPos.of(level.dimension(),
                    source != null ? source.getBlockPos() : pos))
                    || currentLevel == null || !currentLevel.isLoaded(current.pos())
                    || WirelessLinks.findSource(currentLevel, current.pos()) == null);
        }

        // source without a pending valid selection: select it
        if (source != null && !linkTarget) {
            // The recorded position is the source block entity's, so clicking any part of a
            // reactor or turbine stores the controller or base.
            stack.set(ModDataComponents.LINKER_TARGET.get(),
                    GlobalPos.of(level.dimension(), source.getBlockPos()));
            message(player, Component.translatable("message.brinotro.linker.selected",
                    source.getBlockState().getBlock().getName(), format(source.getBlockPos()))
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
            level.playSound(null, pos, ModSounds.LINK_SELECT.get(), SoundSource.PLAYERS,
                    0.6F, 1.0F);
            // Every handled server outcome, errors included, returns CONSUME so the click never
            // reaches the block.
            return InteractionResult.CONSUME;
        }

        // receiver: link it to the selected source
        GlobalPos selected = stack.get(ModDataComponents.LINKER_TARGET.get());
        // The selection can only be null here when the block is a receiver and not a source, since
        // linkTarget requires a selection.
        if (selected == null) {
            message(player, Component.translatable("message.brinotro.linker.no_reactor")
                    .withStyle(ChatFormatting.RED));
            return InteractionResult.CONSUME;
        }
        GlobalPos target = GlobalPos.of(level.dimension(), pos);
        boolean sameDimension = selected.dimension().equals(target.dimension());
        if (!sameDimension && !PoeConfig.LINK_CROSS_DIMENSION.get()) {
            message(player, Component.translatable("message.brinotro.linker.other_dimension")
                    .withStyle(ChatFormatting.RED));
            return InteractionResult.CONSUME;
        }
        int range = PoeConfig.LINK_MAX_RANGE.get();
        // Range applies only within one dimension and is compared squared: with range 64 the limit
        // is 4096, so a receiver 65 blocks away on one axis (4225) is refused. Cross-dimension
        // links skip range entirely.
        if (sameDimension && selected.pos().distSqr(pos) > (double) range * range) {
            message(player, Component.translatable("message.brinotro.linker.too_far", range)
                    .withStyle(ChatFormatting.RED));
            return InteractionResult.CONSUME;
        }
        ServerLevel sourceLevel = level.getServer() != null
                ? level.getServer().getLevel(selected.dimension()) : null;
        BlockEntity selectedSource = sourceLevel != null && sourceLevel.isLoaded(selected.pos())
                ? sourceLevel.getBlockEntity(selected.pos()) : null;
        // A selection whose chunk is unloaded, whose block entity is gone or which no longer
        // resolves as a source is removed from the stack, so the next click on a source selects
        // afresh.
        if (selectedSource == null || WirelessLinks.findSource(sourceLevel, selected.pos()) == null) {
            stack.remove(ModDataComponents.LINKER_TARGET.get());
            message(player, Component.translatable("message.brinotro.linker.reactor_gone")
                    .withStyle(ChatFormatting.RED));
            return InteractionResult.CONSUME;
        }

        // Even past all checks this can return ALREADY for a self-link or duplicate, and FULL when
        // the source's book is at its tier limit.
        WirelessLinks.LinkResult outcome = WirelessLinks.addLink(selectedSource, target);
        // Only LINKED triggers the flash; the completion sound below plays for all three outcomes.
        if (outcome == WirelessLinks.LinkResult.LINKED) {
            flash(stack, level);
        }
        Component result = switch (outcome) {
            // be is non-null here because this path is only reached when the block is a receiver.
            case LINKED -> Component.translatable("message.brinotro.linker.linked",
                    be.getBlockState().getBlock().getName(), format(pos))
                    .withStyle(ChatFormatting.GREEN);
            case ALREADY -> Component.translatable("message.brinotro.linker.already")
                    .withStyle(ChatFormatting.YELLOW);
            case FULL -> WirelessLinks.fullMessage(selectedSource);
        };
        message(player, result);
        level.playSound(null, pos, ModSounds.LINK_COMPLETE.get(), SoundSource.PLAYERS,
                0.7F, 1.0F);
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Shift-use clears only when a selection exists, otherwise it passes. The component is
        // removed on both sides, but the message is sent only from the server.
        if (player.isShiftKeyDown() && stack.has(ModDataComponents.LINKER_TARGET.get())) {
            stack.remove(ModDataComponents.LINKER_TARGET.get());
            if (!level.isClientSide()) {
                message(player, Component.translatable("message.brinotro.linker.cleared")
                        .withStyle(ChatFormatting.GRAY));
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
        }
        return InteractionResultHolder.pass(stack);
    }

    /** Marks a successful link; the apparatus flashes for `FLASH_TICKS`. */
    public static void flash(ItemStack stack, Level level) {
        // Storing the start time instead of a countdown means nothing has to tick the stack;
        // visualState derives the age on demand.
        stack.set(ModDataComponents.LINKER_FLASH.get(), level.getGameTime());
    }

    /**
     * Visual state of the linker's apparatus core: 1 = linked flash,
     * 0.5 = energized (source selected), 0 = dormant.
     */
    public static float visualState(ItemStack stack, @Nullable Level level) {
        Long flash = stack.get(ModDataComponents.LINKER_FLASH.get());
        if (flash != null && level != null) {
            // With the flash at game time 1000, time 1029 gives age 29 and returns 1, while 1030
            // falls through. A negative age or a null level skips the flash.
            long age = level.getGameTime() - flash;
            if (age >= 0 && age < FLASH_TICKS) {
                return 1F;
            }
        }
        // After the flash, 0.5 marks a stored selection even if that source has since gone,
        // because it is only cleared on the next link attempt or shift-use.
        return stack.has(ModDataComponents.LINKER_TARGET.get()) ? 0.5F : 0F;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        GlobalPos selected = stack.get(ModDataComponents.LINKER_TARGET.get());
        if (selected != null) {
            tooltip.add(Component.translatable("tooltip.brinotro.linker.selected",
                    format(selected.pos()), selected.dimension().location().toString())
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        } else {
            tooltip.add(Component.translatable("tooltip.brinotro.linker.none")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        // Four help lines follow, using keys ending in .1 to .4.
        for (int i = 1; i <= 4; i++) {
            tooltip.add(Component.translatable("tooltip.brinotro.linker.help." + i)
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    private static String format(BlockPos pos) {
        return pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
    }

    private static void message(Player player, Component text) {
        // title position -> action bar above the hotbar
        player.displayClientMessage(text, true);
    }
}
