// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;

public class ResultSlot extends Slot {
    private final CraftingContainer craftSlots;
    private final Player player;

    public ResultSlot(Player player, CraftingContainer craftSlots, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.player = player;
        this.craftSlots = craftSlots;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    /**
     * Unlike Minecraft, taking the result runs no crafting triggers (no onCraftedBy, no recipe
     * unlock); it only uses up grid items and places remainders.
     */
    @Override
    public void onTake(Player player, ItemStack stack) {
        CraftingInput input = craftSlots.asCraftInput();
        NonNullList<ItemStack> remaining = player.level().getRecipeManager()
                .getRemainingItemsFor(RecipeType.CRAFTING, input, player.level());
        for (int i = 0; i < craftSlots.getContainerSize(); i++) {
            ItemStack s = craftSlots.getItem(i);
            ItemStack rest = i < remaining.size() ? remaining.get(i) : ItemStack.EMPTY;
            if (!s.isEmpty()) {
                craftSlots.removeItem(i, 1);
                s = craftSlots.getItem(i);
            }
            if (!rest.isEmpty()) {
                if (s.isEmpty()) craftSlots.setItem(i, rest);
                else if (ItemStack.isSameItemSameComponents(s, rest)) {
                    rest.grow(s.getCount());
                    craftSlots.setItem(i, rest);
                } else if (!player.getInventory().add(rest)) player.drop(rest, false);
            }
        }
    }
}
