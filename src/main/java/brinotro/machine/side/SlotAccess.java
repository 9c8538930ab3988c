/*
 * Presents an automation view of an ItemStackHandler made only of the listed slots. View slots are
 * numbered densely over the insert list followed by the extract list. Each operation first maps
 * the view index to the real slot. Insertion and validity are allowed only for real slots in the
 * insert list, and extraction only for those in the extract list.
 */
package brinotro.machine.side;

import java.util.Arrays;
import java.util.stream.IntStream;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Visão de automação de um inventário: só mostra os slots listados, aceita itens nos de
 * entrada e entrega só pelos de saída.
 */
public final class SlotAccess implements IItemHandler {

    private final ItemStackHandler items;
    /** Slot real de cada slot da visão. */
    private final int[] slots;
    /**
     * Real slot indices that accept items from outside.
     */
    private final int[] insert;
    /**
     * Real slot indices that give items to the outside.
     */
    private final int[] extract;

    private SlotAccess(ItemStackHandler items, int[] insert, int[] extract) {
        this.items = items;
        this.insert = insert;
        this.extract = extract;
        // Order is kept and duplicates are dropped. With insert {0, 1} and extract {1, 2}, the
        // view is {0, 1, 2}, where view slot 1 is real slot 1, which can both accept and give.
        this.slots = IntStream.concat(Arrays.stream(insert), Arrays.stream(extract)).distinct().toArray();
    }

    public static IItemHandler of(ItemStackHandler items, int[] insertSlots, int[] extractSlots) {
        return new SlotAccess(items, insertSlots, extractSlots);
    }

    /**
     * A linear scan, so the cost grows with the length of the list.
     */
    private static boolean has(int[] list, int slot) {
        for (int s : list) {
            if (s == slot) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getSlots() {
        return slots.length;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return items.getStackInSlot(slots[slot]);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        // Membership is tested on the real slot, so the view index never matters. A rejected
        // insert returns the whole stack.
        return has(insert, slots[slot]) ? items.insertItem(slots[slot], stack, simulate) : stack;
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        // Slots not in the extract list give back EMPTY, even when they hold items.
        return has(extract, slots[slot]) ? items.extractItem(slots[slot], amount, simulate) : ItemStack.EMPTY;
    }

    @Override
    public int getSlotLimit(int slot) {
        return items.getSlotLimit(slots[slot]);
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        // Only insert slots can report an item as valid, and then only if the backing handler also
        // accepts it.
        return has(insert, slots[slot]) && items.isItemValid(slots[slot], stack);
    }
}
