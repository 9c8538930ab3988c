/*
 * Immutable item-and-count pair; withCount and withItem each return a new record changing only one
 * field.
 */
package brinotro.processing;

import net.minecraft.world.item.Item;

public record ItemAmount(Item item, int count) {

    public ItemAmount withCount(int newCount) {
        return new ItemAmount(item, newCount);
    }

    public ItemAmount withItem(Item newItem) {
        return new ItemAmount(newItem, count);
    }
}
