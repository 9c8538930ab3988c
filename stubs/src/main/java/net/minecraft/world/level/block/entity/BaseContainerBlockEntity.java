// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * The game's class also keeps a lock and a custom name, loads and saves them, and builds menus.
 * This stub has none of these.
 */
public abstract class BaseContainerBlockEntity extends BlockEntity implements Container {
    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    protected abstract NonNullList<ItemStack> getItems();

    // Itens salvos como em ContainerHelper: lista "Items" com "Slot".
    protected static void saveItems(CompoundTag tag, NonNullList<ItemStack> items, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) continue;
            CompoundTag t = (CompoundTag) items.get(i).save(registries);
            t.putByte("Slot", (byte) i);
            list.add(t);
        }
        tag.put("Items", list);
    }
    protected static void loadItems(CompoundTag tag, NonNullList<ItemStack> items, HolderLookup.Provider registries) {
        ListTag list = tag.getList("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            int slot = t.getByte("Slot") & 255;
            if (slot < items.size()) items.set(slot, ItemStack.parseOptional(registries, t));
        }
    }

    // Visão IItemHandler do contêiner (como o NeoForge dá aos contêineres do jogo); respeita as faces de um WorldlyContainer.
    public IItemHandler itemHandler(Direction side) {
        // The game's class has no such method. This item-handler view exists only in this stub.
        int[] slots = this instanceof WorldlyContainer w && side != null ? w.getSlotsForFace(side) : java.util.stream.IntStream.range(0, getContainerSize()).toArray();
        return new IItemHandler() {
            @Override public int getSlots() { return slots.length; }
            @Override public ItemStack getStackInSlot(int i) { return getItem(slots[i]); }
            @Override public int getSlotLimit(int i) { return getMaxStackSize(); }
            @Override public boolean isItemValid(int i, ItemStack stack) { return canPlaceItem(slots[i], stack); }
            @Override public ItemStack insertItem(int i, ItemStack stack, boolean simulate) {
                int slot = slots[i];
                if (stack.isEmpty() || !canPlaceItem(slot, stack)
                        || BaseContainerBlockEntity.this instanceof WorldlyContainer w && !w.canPlaceItemThroughFace(slot, stack, side)) return stack;
                ItemStack cur = getItem(slot);
                if (!cur.isEmpty() && !ItemStack.isSameItemSameComponents(cur, stack)) return stack;
                int limit = Math.min(getMaxStackSize(), stack.getMaxStackSize());
                int move = Math.min(stack.getCount(), limit - cur.getCount());
                if (move <= 0) return stack;
                if (!simulate) {
                    if (cur.isEmpty()) setItem(slot, stack.copyWithCount(move)); else { cur.grow(move); setChanged(); }
                }
                return stack.copyWithCount(stack.getCount() - move);
            }
            @Override public ItemStack extractItem(int i, int amount, boolean simulate) {
                int slot = slots[i];
                ItemStack cur = getItem(slot);
                if (cur.isEmpty() || amount <= 0
                        || BaseContainerBlockEntity.this instanceof WorldlyContainer w && !w.canTakeItemThroughFace(slot, cur, side)) return ItemStack.EMPTY;
                int n = Math.min(amount, cur.getCount());
                if (simulate) return cur.copyWithCount(n);
                return removeItem(slot, n);
            }
        };
    }


    @Override public int getContainerSize() { return getItems().size(); }
    @Override public boolean isEmpty() { for (ItemStack s : getItems()) if (!s.isEmpty()) return false; return true; }
    @Override public ItemStack getItem(int slot) { return getItems().get(slot); }
    @Override public ItemStack removeItem(int slot, int amount) {
        ItemStack s = ContainerHelper.removeItem(getItems(), slot, amount);
        if (!s.isEmpty()) setChanged();
        return s;
    }
    @Override public ItemStack removeItemNoUpdate(int slot) { return ContainerHelper.takeItem(getItems(), slot); }
    @Override public void setItem(int slot, ItemStack stack) {
        getItems().set(slot, stack);
        stack.limitSize(getMaxStackSize(stack));
        setChanged();
    }
    @Override public boolean stillValid(Player player) { return level != null && level.getBlockEntity(worldPosition) == this && player.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5) <= 64.0; }
    @Override public void clearContent() { getItems().clear(); }
}
