// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.block.entity;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike the game's furnace, this stub keeps no record of the recipes used. It therefore never
 * awards smelting experience and saves no "RecipesUsed" tag.
 */
public abstract class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer {
    private static final int[] SLOTS_UP = {0}, SLOTS_DOWN = {2, 1}, SLOTS_SIDES = {1};
    protected NonNullList<ItemStack> items = NonNullList.withSize(3, ItemStack.EMPTY);
    int litTime, litDuration, cookingProgress, cookingTotalTime;
    private final RecipeType<? extends AbstractCookingRecipe> recipeType;
    protected final ContainerData dataAccess = new ContainerData() {
        @Override public int get(int i) { return switch (i) { case 0 -> litTime; case 1 -> litDuration; case 2 -> cookingProgress; case 3 -> cookingTotalTime; default -> 0; }; }
        @Override public void set(int i, int v) { switch (i) { case 0 -> litTime = v; case 1 -> litDuration = v; case 2 -> cookingProgress = v; case 3 -> cookingTotalTime = v; default -> {} } }
        @Override public int getCount() { return 4; }
    };

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, RecipeType<? extends AbstractCookingRecipe> recipeType) {
        super(type, pos, state);
        this.recipeType = recipeType;
    }

    private boolean isLit() { return litTime > 0; }
    protected int getBurnDuration(ItemStack fuel) { return fuel.isEmpty() ? 0 : fuel.getBurnTime(recipeType); }

    @SuppressWarnings("unchecked")
    private Optional<? extends RecipeHolder<? extends AbstractCookingRecipe>> recipe(Level level) {
        return level.getRecipeManager().getRecipeFor((RecipeType<AbstractCookingRecipe>) recipeType, new SingleRecipeInput(items.get(0)), level);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity be) {
        boolean wasLit = be.isLit(), changed = false;
        if (be.isLit()) be.litTime--;
        ItemStack fuel = be.items.get(1), input = be.items.get(0);
        if ((be.isLit() || !fuel.isEmpty()) && !input.isEmpty()) {
            var holder = be.recipe(level).orElse(null);
            ItemStack result = holder == null ? ItemStack.EMPTY : holder.value().assemble(new SingleRecipeInput(input), level.registryAccess());
            boolean can = !result.isEmpty() && be.canBurn(result);
            if (!be.isLit() && can) {
                be.litTime = be.litDuration = be.getBurnDuration(fuel);
                if (be.isLit()) {
                    changed = true;
                    if (fuel.is(Items.LAVA_BUCKET)) be.items.set(1, new ItemStack(Items.BUCKET));
                    else if (!fuel.isEmpty()) fuel.shrink(1);
                }
            }
            if (be.isLit() && can) {
                be.cookingTotalTime = holder.value().getCookingTime();
                // When a cook finishes here, a bucket in the fuel slot is never turned into a
                // water bucket after drying a wet sponge, as the game's furnace does.
                if (++be.cookingProgress >= be.cookingTotalTime) {
                    be.cookingProgress = 0;
                    ItemStack out = be.items.get(2);
                    if (out.isEmpty()) be.items.set(2, result.copy());
                    else out.grow(result.getCount());
                    input.shrink(1);
                    changed = true;
                }
            } else be.cookingProgress = 0;
        } else if (!be.isLit() && be.cookingProgress > 0) be.cookingProgress = Math.max(0, be.cookingProgress - 2);
        if (wasLit != be.isLit()) {
            changed = true;
            if (state.hasProperty(AbstractFurnaceBlock.LIT)) level.setBlock(pos, state.setValue(AbstractFurnaceBlock.LIT, be.isLit()), 3);
        }
        if (changed) be.setChanged();
    }

    private boolean canBurn(ItemStack result) {
        ItemStack out = items.get(2);
        if (out.isEmpty()) return true;
        return ItemStack.isSameItemSameComponents(out, result) && out.getCount() + result.getCount() <= Math.min(getMaxStackSize(), out.getMaxStackSize());
    }

    @Override protected NonNullList<ItemStack> getItems() { return items; }
    @Override public int getContainerSize() { return 3; }
    @Override public void setItem(int slot, ItemStack stack) {
        ItemStack old = items.get(slot);
        boolean same = !stack.isEmpty() && ItemStack.isSameItemSameComponents(old, stack);
        super.setItem(slot, stack);
        if (slot == 0 && !same) { cookingProgress = 0; setChanged(); }
    }
    @Override public int[] getSlotsForFace(Direction side) { return side == Direction.DOWN ? SLOTS_DOWN : side == Direction.UP ? SLOTS_UP : SLOTS_SIDES; }
    /**
     * A bucket is accepted into the fuel slot even when one is already there. The game's furnace
     * refuses a second bucket.
     */
    @Override public boolean canPlaceItem(int slot, ItemStack stack) { return slot != 2 && (slot != 1 || getBurnDuration(stack) > 0 || stack.is(Items.BUCKET)); }
    @Override public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction dir) { return canPlaceItem(slot, stack); }
    /**
     * Only an empty bucket can leave the fuel slot downward here. The game's furnace also lets a
     * water bucket out that way.
     */
    @Override public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction dir) { return dir != Direction.DOWN || slot != 1 || stack.is(Items.BUCKET); }

    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        loadItems(tag, items, registries);
        litTime = tag.getShort("BurnTime"); cookingProgress = tag.getShort("CookTime"); cookingTotalTime = tag.getShort("CookTimeTotal");
        litDuration = getBurnDuration(items.get(1));
    }
    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putShort("BurnTime", (short) litTime); tag.putShort("CookTime", (short) cookingProgress); tag.putShort("CookTimeTotal", (short) cookingTotalTime);
        saveItems(tag, items, registries);
    }
}
