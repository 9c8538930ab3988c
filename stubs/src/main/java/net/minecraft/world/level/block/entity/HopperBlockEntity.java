// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

public class HopperBlockEntity extends RandomizableContainerBlockEntity {
    private NonNullList<ItemStack> items = NonNullList.withSize(5, ItemStack.EMPTY);
    private int cooldownTime = -1;

    public HopperBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.HOPPER, pos, state); }

    // Funil simples: a cada 8 ticks empurra um item para o bloco da saída e puxa um item do bloco de cima (via IItemHandler).
    public static void pushItemsTick(Level level, BlockPos pos, BlockState state, HopperBlockEntity be) {
        if (--be.cooldownTime > 0 || !state.getValue(HopperBlock.ENABLED)) return;
        boolean moved = be.push(level, pos, state.getValue(HopperBlock.FACING)) | be.pull(level, pos);
        be.cooldownTime = moved ? 8 : 0;
        if (moved) be.setChanged();
    }

    private boolean push(Level level, BlockPos pos, Direction out) {
        IItemHandler target = level.getCapability(Capabilities.ItemHandler.BLOCK, pos.relative(out), out.getOpposite());
        if (target == null) return false;
        for (int i = 0; i < items.size(); i++) {
            ItemStack s = items.get(i);
            if (s.isEmpty()) continue;
            ItemStack rest = ItemHandlerHelper.insertItem(target, s.copyWithCount(1), false);
            if (rest.isEmpty()) { s.shrink(1); return true; }
        }
        return false;
    }

    private boolean pull(Level level, BlockPos pos) {
        // Only an item handler above is pulled from; the game also picks up item entities lying
        // above the hopper.
        IItemHandler source = level.getCapability(Capabilities.ItemHandler.BLOCK, pos.above(), Direction.DOWN);
        if (source == null) return false;
        for (int slot = 0; slot < source.getSlots(); slot++) {
            ItemStack sim = source.extractItem(slot, 1, true);
            if (sim.isEmpty()) continue;
            for (int i = 0; i < items.size(); i++) {
                ItemStack mine = items.get(i);
                if (mine.isEmpty() || ItemStack.isSameItemSameComponents(mine, sim) && mine.getCount() < mine.getMaxStackSize()) {
                    ItemStack got = source.extractItem(slot, 1, false);
                    if (mine.isEmpty()) items.set(i, got); else mine.grow(1);
                    return true;
                }
            }
        }
        return false;
    }

    @Override protected NonNullList<ItemStack> getItems() { return items; }
    @Override public int getContainerSize() { return 5; }
    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        // Items are read here, and written below, even with a pending loot table; the game skips
        // them then.
        loadItems(tag, items, registries);
        cooldownTime = tag.getInt("TransferCooldown");
    }
    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        saveItems(tag, items, registries);
        tag.putInt("TransferCooldown", cooldownTime);
    }
}
