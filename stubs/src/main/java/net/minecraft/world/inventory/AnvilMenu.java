// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.inventory;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

// Bigorna: o item da primeira vaga é consertado pelo material da segunda (isValidRepairItem); cada material tira até 1/4
// da durabilidade máxima em dano e custa 1 nível, mais o custo de reparo (REPAIR_COST) dos dois itens; de 40 níveis em
// diante é caro demais (fora do criativo). Pegar o resultado gasta os níveis, o item e os materiais usados.
public class AnvilMenu extends AbstractContainerMenu {
    private final Container inputSlots = new SimpleContainer(2) {
        @Override public void setChanged() { slotsChanged(this); }
    };
    private final ResultContainer resultSlots = new ResultContainer();
    private final ContainerLevelAccess access;
    private final Player player;
    private final DataSlot cost = DataSlot.standalone();
    private int repairItemCountCost;

    public AnvilMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public AnvilMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.ANVIL, containerId);
        this.access = access;
        this.player = inventory.player;
        addSlot(new Slot(inputSlots, 0, 27, 47));
        addSlot(new Slot(inputSlots, 1, 76, 47));
        addSlot(new Slot(resultSlots, 0, 134, 47) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
            @Override public boolean mayPickup(Player player) {
                return (player.getAbilities().instabuild || player.experienceLevel >= cost.get()) && cost.get() > 0;
            }
            @Override public void onTake(Player player, ItemStack stack) { take(player); }
        });
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++) addSlot(new Slot(inventory, c + r * 9 + 9, 8 + c * 18, 84 + r * 18));
        for (int c = 0; c < 9; c++) addSlot(new Slot(inventory, c, 8 + c * 18, 142));
        addDataSlot(cost);
    }

    public static int calculateIncreasedRepairCost(int cost) {
        return (int) Math.min((long) cost * 2L + 1L, Integer.MAX_VALUE);
    }

    public int getCost() { return cost.get(); }

    /**
     * Only material repair is done in this stub; the game's anvil also combines two items of one
     * kind, applies enchanted books and renames, and each of these adds to the cost.
     */
    public void createResult() {
        ItemStack input = inputSlots.getItem(0), addition = inputSlots.getItem(1);
        ItemStack result = ItemStack.EMPTY;
        int used = 0;
        if (input.isDamageableItem() && !addition.isEmpty() && input.getItem().isValidRepairItem(input, addition)) {
            result = input.copy();
            for (int repair = Math.min(result.getDamageValue(), result.getMaxDamage() / 4); repair > 0 && used < addition.getCount();
                 repair = Math.min(result.getDamageValue(), result.getMaxDamage() / 4), used++) {
                result.setDamageValue(result.getDamageValue() - repair);
            }
        }
        repairItemCountCost = used;
        int repairCost = Math.max(input.getOrDefault(DataComponents.REPAIR_COST, 0), addition.getOrDefault(DataComponents.REPAIR_COST, 0));
        cost.set(used == 0 ? 0 : used + input.getOrDefault(DataComponents.REPAIR_COST, 0) + addition.getOrDefault(DataComponents.REPAIR_COST, 0));
        if (used == 0 || cost.get() >= 40 && !player.getAbilities().instabuild) result = ItemStack.EMPTY;
        else result.set(DataComponents.REPAIR_COST, calculateIncreasedRepairCost(repairCost));
        resultSlots.setItem(0, result);
    }

    /**
     * The anvil block is never damaged in this stub; in the game, taking a result outside creative
     * has a 12% chance to chip or break the anvil.
     */
    private void take(Player player) {
        if (!player.getAbilities().instabuild) player.setExperienceLevels(player.experienceLevel - cost.get());
        ItemStack addition = inputSlots.getItem(1);
        addition.shrink(repairItemCountCost);
        inputSlots.setItem(1, addition.isEmpty() ? ItemStack.EMPTY : addition);
        inputSlots.setItem(0, ItemStack.EMPTY);
    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        if (container == inputSlots) createResult();
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        access.execute((level, pos) -> clearContainer(player, inputSlots));
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, Blocks.ANVIL);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (index < 3 ? !moveItemStackTo(stack, 3, 39, index == 2) : !moveItemStackTo(stack, 0, 2, false)) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return original;
    }
}
