/*
 * Turns matter from the tank into copies of the item recorded on a pattern chip, one copy per
 * completed run. On each server tick, work reads the chip and prices the copy with MatterValues.
 * It then checks tank matter, output room and energy in that order, and only after all three pass
 * does it advance progress. When progress reaches maxProgress, matter is drawn and the copy is
 * written through outputView, while outside automation can only extract from the nine output
 * slots. Only the chip is synced to the client, where it backs getDisplayedPattern.
 */
package brinotro.matter;

import java.util.ArrayList;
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;

import brinotro.config.PoeConfig;
import brinotro.machine.MachineReport;
import brinotro.machine.side.ResourceType;
import brinotro.machine.side.SideConfig;
import brinotro.machine.side.SideMode;
import brinotro.registry.ModBlockEntities;

/**
 * The replicator: a chip slot names a pattern and matter is spent to
 * synthesize it continuously.
 */
public class ReplicatorBlockEntity extends MatterMachineBlockEntity {
    public static final int SLOT_CHIP = 0;
    public static final int OUTPUT_START = 1;
    public static final int OUTPUT_SLOTS = 9;

    /**
     * Slot 0 holds the chip and slots 1 to 9 hold the outputs. isItemValid accepts only a pattern
     * chip in slot 0, so the outputs refuse inserts through this handler, and the machine fills
     * them with setStackInSlot instead.
     */
    private final ItemStackHandler items = new ItemStackHandler(1 + OUTPUT_SLOTS) {
        @Override
        protected void onContentsChanged(int slot) {
            // Output slot changes fall through to setChanged alone, so filling an output does not
            // reset a run in progress.
            if (slot == SLOT_CHIP) {
                progress = 0; // A new pattern starts the synthesis over.
                syncToClient();
            }
            setChanged();
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return slot == SLOT_CHIP && stack.getItem() instanceof PatternChipItem;
        }

        @Override
        public int getSlotLimit(int slot) {
            return slot == SLOT_CHIP ? 1 : 64;
        }
    };

    /** Outputs only: nothing can be inserted from outside. */
    private final IItemHandler automation = new IItemHandler() {
        @Override
        public int getSlots() {
            return OUTPUT_SLOTS;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            // Automation slot n maps to internal slot OUTPUT_START + n, so automation slot 0 is
            // the first output and the chip is never exposed.
            return items.getStackInSlot(OUTPUT_START + slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Returning the whole stack reports that nothing was accepted.
            return stack;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return items.extractItem(OUTPUT_START + slot, amount, simulate);
        }

        @Override
        public int getSlotLimit(int slot) {
            return 64;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return false;
        }
    };

    public ReplicatorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MATTER_REPLICATOR.get(), pos, state);
    }

    @Override
    protected int baseTicks() {
        return PoeConfig.REPLICATOR_TICKS.get();
    }

    /**
     * Whole-run energy in {@code long}, so {@code value * perValue} cannot
     * overflow an int.
     */
    public static long copyEnergy(int value, int fePerValue) {
        // Example: a value of 50,000 at 50,000 FE per value is 2,500,000,000, which is above the
        // int limit of 2,147,483,647.
        return (long) value * fePerValue;
    }

    /** FE/tick for this pattern, rounded up and clamped to an int. */
    public int fePerTick(int value) {
        long total = copyEnergy(value, PoeConfig.REPLICATOR_FE_PER_VALUE.get());
        // Ceiling division spreads the total over one run. For example, 5,000 FE over 60 ticks
        // gives (5,000 + 59) / 60 = 84 FE per tick, and 84 × 60 = 5,040 covers the total. A
        // per-tick amount beyond the int range is clamped.
        return (int) Math.min(Integer.MAX_VALUE, (total + maxProgress() - 1) / maxProgress());
    }

    @Override
    protected int work(ServerLevel level) {
        var pattern = PatternChipItem.pattern(items.getStackInSlot(SLOT_CHIP));
        if (pattern == null) return STATUS_IDLE; // no pattern
        var copy = new ItemStack(pattern);
        int value = MatterValues.value(copy);
        if (value <= 0) return STATUS_INVALID; // pattern has no matter value
        // Matter is only checked here and is drawn once at the end of the run, so the tank must
        // still hold the value on the final tick.
        if (tank.amount() < value) return STATUS_NO_MATTER; // not enough matter
        // The full copy is inserted as a simulation first. Any remainder means the outputs cannot
        // take it, and the run pauses before energy is spent.
        if (!ItemHandlerHelper.insertItemStacked(outputView(), copy, true).isEmpty()) {
            return STATUS_OUTPUT_FULL; // output full
        }
        // Energy is spent only after every blocking check has passed, so a stalled machine draws
        // no power.
        if (!spend(upgrades.energy(fePerTick(value)))) return STATUS_NO_ENERGY; // no power

        if (++progress >= maxProgress()) {
            // Progress is cleared first; the insert below repeats the one simulated above, this
            // time for real.
            progress = 0;
            tank.useMatter(value);
            ItemHandlerHelper.insertItemStacked(outputView(), copy, false);
            // Counts one synthesized item at the current game time.
            meter.add(level.getGameTime(), 1);
        }
        return STATUS_WORKING; // working
    }

    /**
     * Outputs-only view that accepts inserts, used by the machine itself with
     * {@link ItemHandlerHelper#insertItemStacked}; the automation handler refuses them.
     */
    private IItemHandler outputView() {
        // A new view is built on each call, backed by the same items handler.
        return new IItemHandler() {
            @Override
            public int getSlots() {
                return OUTPUT_SLOTS;
            }

            @Override
            public ItemStack getStackInSlot(int slot) {
                return items.getStackInSlot(OUTPUT_START + slot);
            }

            @Override
            public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                ItemStack current = items.getStackInSlot(OUTPUT_START + slot);
                // A slot holding a different item, or the same item with different components,
                // refuses the stack.
                if (!current.isEmpty() && !ItemStack.isSameItemSameComponents(current, stack)) {
                    return stack;
                }
                // Room is capped at the smaller of the item's own stack size and 64. Example: a
                // slot holding 60 of a 64-stack item, offered 10, takes 4 and returns 6.
                int room = Math.min(stack.getMaxStackSize(), 64) - current.getCount();
                if (room <= 0) return stack;
                int moved = Math.min(room, stack.getCount());
                if (!simulate) {
                    // The slot is replaced with a copy of the incoming stack at the new total, so
                    // an empty slot takes on the incoming stack's components.
                    items.setStackInSlot(OUTPUT_START + slot, stack.copyWithCount(current.getCount() + moved));
                }
                return stack.copyWithCount(stack.getCount() - moved);
            }

            @Override
            public ItemStack extractItem(int slot, int amount, boolean simulate) {
                // Nothing leaves through this view; outputs are extracted through the automation
                // handler.
                return ItemStack.EMPTY;
            }

            @Override
            public int getSlotLimit(int slot) {
                return 64;
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return true;
            }
        };
    }

    @Override
    protected int displayValue() {
        var pattern = PatternChipItem.pattern(items.getStackInSlot(SLOT_CHIP));
        // Without a pattern the shown value is 0.
        return pattern == null ? 0 : MatterValues.value(new ItemStack(pattern));
    }

    @Override
    protected Component production(long perMinute) {
        return MachineReport.perMinute(perMinute, "tablet.brinotro.unit.items");
    }

    public ItemStackHandler getItems() {
        return items;
    }

    public IItemHandler getAutomation() {
        return automation;
    }

    @Override
    protected SideConfig configureSides(SideConfig sides) {
        // Items may only leave the machine through its sides, and fluid may only enter.
        sides
                .add(ResourceType.ITEMS, EnumSet.of(SideMode.OUTPUT), SideMode.OUTPUT, SideMode.OUTPUT)
                .add(ResourceType.FLUIDS, EnumSet.of(SideMode.INPUT), SideMode.INPUT, SideMode.INPUT);
        return sides;
    }

    @Override
    protected IItemHandler automationItems() {
        return automation;
    }

    @Override
    protected IFluidHandler automationFluids() {
        // Matter arrives as fluid through the tank's fillOnly view.
        return getTank().fillOnly();
    }

    @Override
    protected List<ItemStack> extraItems() {
        List<ItemStack> list = new ArrayList<>();
        // Lists all ten slots in handler order, chip first; restoreExtraItems relies on the same
        // order.
        for (int i = 0; i < items.getSlots(); i++) list.add(items.getStackInSlot(i));
        return list;
    }

    @Override
    protected void restoreExtraItems(List<ItemStack> list) {
        // Restores index by index up to the shorter length. Extra list entries are ignored, and
        // slots past the end of the list keep their contents.
        for (int i = 0; i < Math.min(items.getSlots(), list.size()); i++) {
            items.setStackInSlot(i, list.get(i));
        }
    }

    @Nullable
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new MatterMenu(containerId, inventory, this, this.data);
    }

    // ----------------------------------------------------------------------
    // Client-side copy of the chip, used to show the pattern.
    // ----------------------------------------------------------------------
    private ItemStack clientChip = ItemStack.EMPTY;

    @Override
    protected void writeClientData(CompoundTag tag, HolderLookup.Provider registries) {
        // Only the chip is sent to the client, not the outputs.
        ItemStack chip = items.getStackInSlot(SLOT_CHIP);
        // An empty chip slot writes no Chip key, which loadAdditional turns into an empty
        // clientChip when no Items key is present either.
        if (!chip.isEmpty()) tag.put("Chip", chip.save(registries));
    }

    /** The pattern to draw: the synced chip on the client, the real chip on the server. */
    @Nullable
    public Item getDisplayedPattern() {
        return PatternChipItem.pattern(level != null && level.isClientSide()
                ? clientChip : items.getStackInSlot(SLOT_CHIP));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The chip and outputs are saved together under Items; clientChip is not saved.
        tag.put("Items", items.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Items are restored only when the key is present; otherwise the handler keeps its
        // contents.
        if (tag.contains("Items")) items.deserializeNBT(registries, tag.getCompound("Items"));
        // A Chip key replaces clientChip. A tag with Items but no Chip leaves it unchanged, and a
        // tag with neither clears it.
        if (tag.contains("Chip")) {
            clientChip = ItemStack.parseOptional(registries, tag.getCompound("Chip"));
        } else if (!tag.contains("Items")) {
            clientChip = ItemStack.EMPTY;
        }
    }
}
