/*
 * Handles a player using a fluid container on a fluid handler: it first tries to fill the held
 * item from the tank, and only if that fails tries to empty the item into the tank.
 */
package brinotro.fluid;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.neoforged.neoforge.fluids.FluidActionResult;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public final class FluidInteraction {

    private FluidInteraction() {
    }

    /** Enche o recipiente do jogador a partir do tanque ou, se não der, esvazia o recipiente no tanque. */
    public static boolean useContainer(Player player, InteractionHand hand, IFluidHandler handler) {
        ItemStack held = player.getItemInHand(hand);
        // Only stacks whose single-item copy has a fluid capability count as containers.
        if (held.isEmpty() || FluidUtil.getFluidHandler(held.copyWithCount(1)).isEmpty()) {
            return false;
        }
        // Works on a one-item copy with no amount limit, so only the container and the tank cap
        // the transfer.
        FluidActionResult filled = FluidUtil.tryFillContainer(
                held.copyWithCount(1), handler, Integer.MAX_VALUE, player, true);
        if (filled.isSuccess()) {
            // createFilledResult trades one held item for the result.
            player.setItemInHand(hand, ItemUtils.createFilledResult(held, player, filled.getResult()));
            return true;
        }
        FluidActionResult emptied = FluidUtil.tryEmptyContainer(
                held.copyWithCount(1), handler, Integer.MAX_VALUE, player, true);
        if (emptied.isSuccess()) {
            // In creative mode the held item stays unchanged after emptying, though the fluid
            // still enters the tank.
            if (!player.getAbilities().instabuild) {
                player.setItemInHand(hand, ItemUtils.createFilledResult(held, player, emptied.getResult()));
            }
            return true;
        }
        return false;
    }
}
