/*
 * Runs a one-slot recycler on the MatterMachineBlockEntity base. On each work tick it checks the
 * input stack, the tank's free space and energy, then advances progress. When progress reaches
 * maxProgress it consumes one item and adds its Matter value in mB to the tank. Values are read
 * from MatterValues on every tick, so a config reload takes effect on the next one. Automation can
 * insert only items with a positive value and can never pull any out, while fluids leave through
 * the tank's drainOnly view.
 */
package brinotro.matter;

import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import brinotro.config.PoeConfig;
import brinotro.machine.MachineReport;
import brinotro.machine.side.ResourceType;
import brinotro.machine.side.SideConfig;
import brinotro.machine.side.SideMode;
import brinotro.registry.ModBlockEntities;

/**
 * Reciclador de Matéria: consome FE e os itens do seu slot, um por vez, e
 * destila Matéria de Plasma em mB no tanque.
 */
public class RecyclerBlockEntity extends MatterMachineBlockEntity {

    /** Slot único de entrada. */
    private final ItemStackHandler input = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            // Each change the handler reports, including the extraction in work, marks the block
            // entity changed and calls syncToClient.
            setChanged();
            syncToClient();
        }
    };
    /**
     * Automation view of the same slot: insertion requires a positive Matter value and returns a
     * rejected stack whole, and extraction always returns empty, so pipes cannot pull items back
     * out.
     */
    private final IItemHandler automation = new IItemHandler() {
        @Override public int getSlots() { return 1; }
        @Override public ItemStack getStackInSlot(int slot) { return input.getStackInSlot(slot); }
        @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            return MatterValues.value(stack) > 0 ? input.insertItem(slot, stack, simulate) : stack;
        }
        @Override public ItemStack extractItem(int slot, int amount, boolean simulate) { return ItemStack.EMPTY; }
        @Override public int getSlotLimit(int slot) { return 64; }
        @Override public boolean isItemValid(int slot, ItemStack stack) { return MatterValues.value(stack) > 0; }
    };

    public RecyclerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MATTER_RECYCLER.get(), pos, state);
    }

    @Override
    protected int baseTicks() {
        return PoeConfig.RECYCLER_TICKS.get();
    }

    @Override
    protected int work(ServerLevel level) {
        ItemStack stack = input.getStackInSlot(0);
        // Checks run in this order, and each failure returns before energy is spent or progress
        // moves.
        if (stack.isEmpty()) return STATUS_IDLE; // slot vazio
        int value = MatterValues.value(stack);
        // An item whose value drops to 0 after a reload stays in the slot, since automation cannot
        // extract it.
        if (value <= 0) return STATUS_INVALID; // item sem valor de Matéria
        // The whole value must fit before work starts, because the item is converted at once. For
        // example, obsidian at 64 mB with 50 mB free reports tank full and leaves progress where
        // it is.
        if (tank.space() < value) return STATUS_TANK_FULL; // tanque sem espaço para o valor
        // Energy is charged on every tick that advances progress, using the amount upgrades.energy
        // returns for the configured FE per tick.
        if (!spend(upgrades.energy(PoeConfig.RECYCLER_FE_PER_TICK.get()))) return STATUS_NO_ENERGY; // sem energia
        // Pre-increment: if maxProgress returns 20, the item is consumed on the 20th paid tick and
        // progress restarts from 0. The mB added is the value computed this tick for the item
        // being removed.
        if (++progress >= maxProgress()) {
            progress = 0;
            input.extractItem(0, 1, false);
            tank.addMatter(value);
            meter.add(level.getGameTime(), value);
        }
        return STATUS_WORKING;
    }

    @Override
    protected int displayValue() {
        // Shows the current stack's value: 0 when the slot is empty or holds a blocked or filled
        // item.
        return MatterValues.value(input.getStackInSlot(0));
    }

    @Override
    protected Component production(long perMinute) {
        return MachineReport.perMinute(perMinute, "tablet.brinotro.unit.mb");
    }

    public ItemStackHandler getInput() {
        return input;
    }

    public IItemHandler getAutomation() {
        return automation;
    }

    @Override
    protected SideConfig configureSides(SideConfig sides) {
        // Itens só entram; fluidos só saem.
        sides.add(ResourceType.ITEMS,
                EnumSet.of(SideMode.INPUT),
                SideMode.INPUT,
                SideMode.INPUT)
                .add(ResourceType.FLUIDS,
                        EnumSet.of(SideMode.OUTPUT),
                        SideMode.OUTPUT,
                        SideMode.OUTPUT);
        return sides;
    }

    @Override
    protected IItemHandler automationItems() {
        return automation;
    }

    @Override
    protected IFluidHandler automationFluids() {
        return getTank().drainOnly();
    }

    @Override
    protected List<ItemStack> extraItems() {
        return List.of(input.getStackInSlot(0));
    }

    @Override
    protected void restoreExtraItems(List<ItemStack> items) {
        // Only the first entry is restored; an empty list leaves the slot untouched.
        if (!items.isEmpty()) input.setStackInSlot(0, items.get(0));
    }

    @Nullable
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new MatterMenu(containerId, inventory, this, data);
    }

    @Override
    protected void writeClientData(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("Items", input.serializeNBT(registries));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Items", input.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A tag without Items leaves the slot as it was instead of clearing it.
        if (tag.contains("Items")) {
            input.deserializeNBT(registries, tag.getCompound("Items"));
        }
    }
}
