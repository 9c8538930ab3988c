/*
 * Exposes a contiguous window of an ItemStackHandler's slots as an extract-only item handler. View
 * slot n maps to backing slot first + n. With first = 2 and count = 3, view slots 0 to 2 reach
 * backing slots 2 to 4. Reads and extraction pass through, including the simulate flag, while
 * insertion is refused.
 */
package brinotro.machine;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The output slots of an inventory, seen from outside: items can be taken out, never put in.
 */
public class OutputOnlyItemHandler implements IItemHandler {

    private final ItemStackHandler inventory;
    private final int first;
    private final int count;

    public OutputOnlyItemHandler(ItemStackHandler inventory, int first, int count) {
        this.inventory = inventory;
        this.first = first;
        this.count = count;
    }

    @Override
    public int getSlots() {
        return count;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return inventory.getStackInSlot(first + slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        // Handing the whole stack back as the remainder means nothing was inserted, even when the
        // slot is empty.
        return stack;
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        return inventory.extractItem(first + slot, amount, simulate);
    }

    @Override
    public int getSlotLimit(int slot) {
        return inventory.getSlotLimit(first + slot);
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        // Reporting every item as invalid lets automation skip these slots before it tries to
        // insert.
        return false;
    }
}
