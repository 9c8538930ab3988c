package brinotro.research;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.item.ItemStack;

/**
 * Bloqueio de resultados de craft cujos itens ainda exigem pesquisa.
 */
public final class ResearchHooks {

    private ResearchHooks() {}

    /** Bancada de craft normal: se o resultado está travado, some com ele (e avisa o jogador). */
    public static void afterCraftingGrid(AbstractContainerMenu menu, Player player, ResultContainer result) {
        ItemStack stack = result.getItem(0);
        // Empty results and permitted items are left as they are.
        if (stack.isEmpty() || Research.canCraft(player, stack)) {
            return;
        }
        result.setItem(0, ItemStack.EMPTY);
        // Record the client copy as empty and push the empty slot with a new state id, so the
        // client stops showing the locked result.
        menu.setRemoteSlot(0, ItemStack.EMPTY);
        if (player instanceof ServerPlayer serverPlayer && serverPlayer.connection != null) {
            serverPlayer.connection.send(new ClientboundContainerSetSlotPacket(
                    menu.containerId, menu.incrementStateId(), 0, ItemStack.EMPTY));
        }
        Research.warnLocked(player, stack);
    }

    /**
     * Slot de resultado: retorna o stack que poderá ir para o inventário.
     * Se o item está travado, bloqueia (e avisa).
     */
    public static ItemStack filterResult(Player player, ItemStack stack) {
        // Without a player there is nothing to check, so the stack passes through.
        if (stack.isEmpty() || player == null) {
            return stack;
        }
        if (Research.canCraft(player, stack)) {
            return stack;
        }
        Research.warnLocked(player, stack);
        return ItemStack.EMPTY;
    }
}
