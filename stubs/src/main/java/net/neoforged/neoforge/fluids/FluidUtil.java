// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.fluids;

import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;
import net.neoforged.neoforge.items.ItemHandlerHelper;

public class FluidUtil {
    public static Optional<IFluidHandlerItem> getFluidHandler(ItemStack stack) {
        return Optional.ofNullable(stack.getCapability(Capabilities.FluidHandler.ITEM));
    }

    public static Optional<FluidStack> getFluidContained(ItemStack container) {
        if (container.isEmpty()) return Optional.empty();
        return getFluidHandler(container.copyWithCount(1))
                .map(h -> h.drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.SIMULATE))
                .filter(f -> !f.isEmpty());
    }

    public static FluidStack tryFluidTransfer(IFluidHandler destination, IFluidHandler source, int maxAmount, boolean doTransfer) {
        FluidStack drainable = source.drain(maxAmount, IFluidHandler.FluidAction.SIMULATE);
        if (drainable.isEmpty()) return FluidStack.EMPTY;
        int fillable = destination.fill(drainable, IFluidHandler.FluidAction.SIMULATE);
        if (fillable <= 0) return FluidStack.EMPTY;
        FluidStack drained = source.drain(drainable.copyWithAmount(fillable),
                doTransfer ? IFluidHandler.FluidAction.EXECUTE : IFluidHandler.FluidAction.SIMULATE);
        if (drained.isEmpty()) return FluidStack.EMPTY;
        if (doTransfer) {
            int filled = destination.fill(drained, IFluidHandler.FluidAction.EXECUTE);
            drained.setAmount(filled);
        }
        return drained;
    }

    /**
     * player is ignored, so no fill sound plays, while NeoForge plays one when player is not null
     * and doFill is true.
     */
    public static FluidActionResult tryFillContainer(ItemStack container, IFluidHandler fluidSource, int maxAmount,
                                                     @Nullable Player player, boolean doFill) {
        ItemStack single = container.copyWithCount(1);
        return getFluidHandler(single).map(handler -> {
            FluidStack simulated = tryFluidTransfer(handler, fluidSource, maxAmount, false);
            if (simulated.isEmpty()) return FluidActionResult.FAILURE;
            if (doFill) {
                FluidStack moved = tryFluidTransfer(handler, fluidSource, maxAmount, true);
                if (moved.isEmpty()) return FluidActionResult.FAILURE;
            } else {
                handler.fill(simulated, IFluidHandler.FluidAction.EXECUTE);
            }
            return new FluidActionResult(handler.getContainer());
        }).orElse(FluidActionResult.FAILURE);
    }

    /**
     * player is ignored, so no empty sound plays, while NeoForge plays one when player is not null
     * and doDrain is true.
     */
    public static FluidActionResult tryEmptyContainer(ItemStack container, IFluidHandler fluidDestination, int maxAmount,
                                                      @Nullable Player player, boolean doDrain) {
        ItemStack single = container.copyWithCount(1);
        return getFluidHandler(single).map(handler -> {
            FluidStack moved = tryFluidTransfer(fluidDestination, handler, maxAmount, doDrain);
            if (moved.isEmpty()) return FluidActionResult.FAILURE;
            if (!doDrain) handler.drain(moved, IFluidHandler.FluidAction.EXECUTE);
            return new FluidActionResult(handler.getContainer());
        }).orElse(FluidActionResult.FAILURE);
    }

    public static boolean interactWithFluidHandler(Player player, InteractionHand hand, IFluidHandler handler) {
        ItemStack held = player.getItemInHand(hand);
        if (held.isEmpty()) return false;
        FluidActionResult result = tryFillContainer(held, handler, Integer.MAX_VALUE, player, true);
        if (!result.isSuccess()) result = tryEmptyContainer(held, handler, Integer.MAX_VALUE, player, true);
        if (!result.isSuccess()) return false;
        if (player.hasInfiniteMaterials()) return true;
        if (held.getCount() == 1) {
            player.setItemInHand(hand, result.getResult());
        } else {
            held.shrink(1);
            ItemHandlerHelper.giveItemToPlayer(player, result.getResult());
        }
        return true;
    }
}
