// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    private static final int SELECTION_SIZE = 9;

    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) { this.player = player; }

    public static boolean isHotbarSlot(int slot) { return slot >= 0 && slot < SELECTION_SIZE; }

    public ItemStack getSelected() { return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY; }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }

    private int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getSelected(), stack)) return selected;
        if (hasRemainingSpaceForItem(offhand.get(0), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++) if (hasRemainingSpaceForItem(items.get(i), stack)) return i;
        return -1;
    }

    private boolean hasRemainingSpaceForItem(ItemStack have, ItemStack stack) {
        return !have.isEmpty() && ItemStack.isSameItemSameComponents(have, stack) && have.isStackable()
                && have.getCount() < Math.min(have.getMaxStackSize(), getMaxStackSize());
    }

    // põe o item no inventário; o que sobra fica em stack (encolhido). true se entrou algo.
    public boolean add(ItemStack stack) { return add(-1, stack); }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (stack.isDamaged() || !stack.isStackable()) {
            if (slot == -1) slot = getFreeSlot();
            if (slot < 0) {
                if (player.getAbilities().instabuild) { stack.setCount(0); return true; }
                return false;
            }
            items.set(slot, stack.copyAndClear());
            setChanged();
            return true;
        }
        int before = stack.getCount();
        while (!stack.isEmpty()) {
            int target = slot == -1 ? getSlotWithRemainingSpace(stack) : slot;
            if (target == -1) target = getFreeSlot();
            if (target == -1) break;
            ItemStack have = getItem(target);
            if (have.isEmpty()) {
                int n = Math.min(stack.getCount(), Math.min(stack.getMaxStackSize(), getMaxStackSize()));
                setItem(target, stack.split(n));
            } else {
                int n = Math.min(stack.getCount(), Math.min(have.getMaxStackSize(), getMaxStackSize()) - have.getCount());
                if (n <= 0) break;
                have.grow(n);
                stack.shrink(n);
            }
            if (slot != -1) break;
        }
        if (!stack.isEmpty() && player.getAbilities().instabuild) stack.setCount(0);
        setChanged();
        return stack.getCount() < before || stack.isEmpty();
    }

    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        if (!stack.isEmpty()) player.drop(stack.copyAndClear(), false);
    }

    public boolean contains(ItemStack stack) {
        for (List<ItemStack> list : compartments)
            for (ItemStack s : list) if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack)) return true;
        return false;
    }

    public boolean contains(TagKey<Item> tag) {
        for (List<ItemStack> list : compartments)
            for (ItemStack s : list) if (!s.isEmpty() && s.is(tag)) return true;
        return false;
    }

    public int countItem(Item item) {
        int n = 0;
        for (int i = 0; i < getContainerSize(); i++) if (getItem(i).is(item)) n += getItem(i).getCount();
        return n;
    }

    public void tick() {
        for (List<ItemStack> list : compartments)
            for (int i = 0; i < list.size(); i++)
                if (!list.get(i).isEmpty()) list.get(i).inventoryTick(player.level(), player, i, selected == i);
    }

    public Component getName() { return Component.translatable("container.inventory"); }
    public Component getDisplayName() { return getName(); }

    // conta (max 0) ou tira até max itens que casam, também nos slots de criação e no cursor do menu
    public int clearOrCountMatchingItems(Predicate<ItemStack> test, int max, Container craftSlots) {
        int[] n = {0};
        boolean countOnly = max == 0;
        Consumer<ItemStack> take = s -> {
            if (s.isEmpty() || !test.test(s)) return;
            int k = countOnly ? s.getCount() : Math.min(max - n[0], s.getCount());
            n[0] += k;
            if (!countOnly) s.shrink(k);
        };
        for (int i = 0; i < getContainerSize(); i++) take.accept(getItem(i));
        for (int i = 0; i < craftSlots.getContainerSize(); i++) take.accept(craftSlots.getItem(i));
        take.accept(player.containerMenu.getCarried());
        if (n[0] > 0 && !countOnly) setChanged();
        return n[0];
    }

    // Container
    @Override public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }

    @Override
    public boolean isEmpty() {
        for (List<ItemStack> list : compartments) for (ItemStack s : list) if (!s.isEmpty()) return false;
        return true;
    }

    private NonNullList<ItemStack> listFor(int slot) {
        if (slot < items.size()) return items;
        if (slot < items.size() + armor.size()) return armor;
        return offhand;
    }

    private int indexFor(int slot) {
        if (slot < items.size()) return slot;
        if (slot < items.size() + armor.size()) return slot - items.size();
        return slot - items.size() - armor.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot < 0 || slot >= getContainerSize()) return ItemStack.EMPTY;
        return listFor(slot).get(indexFor(slot));
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack s = getItem(slot);
        if (s.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack out = s.split(amount);
        setChanged();
        return out;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack s = getItem(slot);
        if (!s.isEmpty()) listFor(slot).set(indexFor(slot), ItemStack.EMPTY);
        return s;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= getContainerSize()) return;
        listFor(slot).set(indexFor(slot), stack);
        setChanged();
    }

    /**
     * Does nothing in this stub, whereas Minecraft's Inventory counts each change in a counter
     * that other code reads to notice edits.
     */
    @Override public void setChanged() {}
    @Override public boolean stillValid(Player p) { return p == player && player.isAlive(); }
    @Override public void clearContent() { for (List<ItemStack> list : compartments) list.clear(); }

    public ListTag save(ListTag tag) {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack s = getItem(i);
            if (s.isEmpty()) continue;
            int slotId = i < items.size() ? i : i < items.size() + armor.size() ? 100 + i - items.size() : 150;
            CompoundTag t = new CompoundTag();
            t.putByte("Slot", (byte) slotId);
            tag.add(s.save(player.registryAccess(), t));
        }
        return tag;
    }

    public void load(ListTag tag) {
        clearContent();
        for (int i = 0; i < tag.size(); i++) {
            CompoundTag t = tag.getCompound(i);
            int slotId = t.getByte("Slot") & 255;
            ItemStack s = ItemStack.parse(player.registryAccess(), t).orElse(ItemStack.EMPTY);
            if (slotId < items.size()) items.set(slotId, s);
            else if (slotId >= 100 && slotId < 100 + armor.size()) armor.set(slotId - 100, s);
            else if (slotId == 150) offhand.set(0, s);
        }
    }
}
