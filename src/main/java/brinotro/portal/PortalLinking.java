/*
 * Pairs two portals with a linking tool over two uses. The first use on a portal stores that
 * portal's global position on the tool; a use on a different portal while a portal is stored links
 * both ends and clears the stored position. null is returned when the block isn't a portal or the
 * stored selection belongs to a wireless-link source, letting the caller handle the click. On the
 * client it returns success without changing anything.
 */
package brinotro.portal;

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

import brinotro.linker.PlasmaLinkerItem;
import brinotro.linker.WirelessLinks;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModSounds;

/**
 * Linking flow for pairing two portals with a linking tool. Server-side entry; returns null when
 * the block under the cursor isn't a portal so the caller's own use-logic can take over.
 */
public final class PortalLinking {

    private PortalLinking() {
    }

    /** Link two portals via a selection component on the tool; null = not handled here. */
    @Nullable
    public static InteractionResult use(ItemStack stack, Level level, Player player, BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof PortalBlockEntity here)) {
            return null;
        }
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // Null when the tool has no stored selection.
        GlobalPos selected = stack.get(ModDataComponents.LINKER_TARGET.get());
        // Null when nothing is selected, the server is missing or the stored dimension doesn't
        // exist.
        ServerLevel selectedLevel = selected != null && level.getServer() != null
                ? level.getServer().getLevel(selected.dimension()) : null;
        // a wireless-link source selection is left to the caller
        if (selectedLevel != null && selectedLevel.isLoaded(selected.pos())
                && WirelessLinks.findSource(selectedLevel, selected.pos()) != null) {
            return null;
        }

        GlobalPos herePos = GlobalPos.of(level.dimension(), pos);
        PortalBlockEntity other = null;
        // Clicking the already-selected portal, or a selection whose dimension can't be resolved,
        // starts a fresh selection instead.
        if (selected != null && !selected.equals(herePos) && selectedLevel != null) {
            // Loads the selected chunk so a far partner can still be found.
            selectedLevel.getChunk(selected.pos());
            if (selectedLevel.getBlockEntity(selected.pos()) instanceof PortalBlockEntity candidate) {
                other = candidate;
            }
        }
        // Also covers a stale selection whose block is no longer a portal; this portal replaces
        // it.
        if (other == null) {
            stack.set(ModDataComponents.LINKER_TARGET.get(), herePos);
            player.displayClientMessage(Component.translatable("message.brinotro.portal.selected",
                    format(pos)).withStyle(ChatFormatting.GOLD), true);
            level.playSound(null, pos, ModSounds.LINK_SELECT.get(), SoundSource.PLAYERS, 0.6f, 1.0f);
            return InteractionResult.CONSUME;
        }

        link(other, here);
        // Clearing the selection makes the next use start a new pair.
        stack.remove(ModDataComponents.LINKER_TARGET.get());
        PlasmaLinkerItem.flash(stack, level);
        player.displayClientMessage(Component.translatable("message.brinotro.portal.linked",
                format(selected.pos()), format(pos)).withStyle(ChatFormatting.GREEN), true);
        level.playSound(null, pos, ModSounds.LINK_COMPLETE.get(), SoundSource.PLAYERS, 0.7f, 1.0f);
        return InteractionResult.CONSUME;
    }

    /** Reciprocal two-way pairing. */
    public static void link(PortalBlockEntity a, PortalBlockEntity b) {
        // Each end is pointed at the other. Former partners of either portal keep their old
        // one-way link, which partner() no longer accepts as reciprocal.
        a.setLink(GlobalPos.of(b.getLevel().dimension(), b.getBlockPos()));
        b.setLink(GlobalPos.of(a.getLevel().dimension(), a.getBlockPos()));
    }

    private static String format(BlockPos pos) {
        return pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
    }
}
