/*
 * Records the sample's item onto the chip in the chip slot as its pattern, leaving the sample in
 * place. On each tick, work needs both slots filled, a sample with a matter value, and a chip not
 * already holding that item; it then spends a flat energy cost and advances progress. On
 * completion the chip is replaced by a written copy, and the handler's change hook resets
 * progress. On the next tick the matching pattern makes work report done without spending energy.
 * Every slot change is synced to the client along with the full inventory.
 */
package brinotro.matter;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import brinotro.config.PoeConfig;
import brinotro.machine.MachineReport;
import brinotro.machine.MachineSounds;
import brinotro.registry.ModBlockEntities;

/**
 * Records the sample's item as a pattern onto the chip in the chip slot.
 * The sample is kept; a chip already holding another pattern is overwritten.
 */
public class ScannerBlockEntity extends MatterMachineBlockEntity {
    public static final int SLOT_SAMPLE = 0;
    public static final int SLOT_CHIP = 1;

    /**
     * Slot 0 takes any item as the sample; slot 1 takes a single pattern chip.
     */
    private final ItemStackHandler items = new ItemStackHandler(2) {
        @Override
        protected void onContentsChanged(int slot) {
            // This hook also fires when work writes the chip, so a finished run starts again from
            // zero.
            progress = 0; // Any change to either slot resets the run.
            setChanged();
            syncToClient();
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return slot != SLOT_CHIP || stack.getItem() instanceof PatternChipItem;
        }

        @Override
        public int getSlotLimit(int slot) {
            return slot == SLOT_CHIP ? 1 : 64;
        }
    };

    public ScannerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MATTER_SCANNER.get(), pos, state);
    }

    @Override
    protected int baseTicks() {
        return PoeConfig.SCANNER_TICKS.get();
    }

    @Override
    protected int work(ServerLevel level) {
        var sample = items.getStackInSlot(SLOT_SAMPLE);
        var chip = items.getStackInSlot(SLOT_CHIP);
        if (sample.isEmpty() || chip.isEmpty()) return STATUS_IDLE; // nothing to do
        if (MatterValues.value(sample) <= 0) return STATUS_INVALID; // sample has no matter value
        Item pattern = sample.getItem();
        // Compares Item instances by identity; a chip recording a different item is overwritten on
        // completion.
        if (PatternChipItem.pattern(chip) == pattern) return STATUS_DONE; // already recorded
        if (!spend(upgrades.energy(PoeConfig.SCANNER_FE_PER_TICK.get()))) return STATUS_NO_ENERGY; // no power

        if (++progress >= maxProgress()) {
            // The pattern is written onto a copy, and setStackInSlot stores it so the change hook
            // runs; the sample slot is left untouched.
            ItemStack written = chip.copy();
            PatternChipItem.setPattern(written, pattern);
            items.setStackInSlot(SLOT_CHIP, written);
            meter.add(level.getGameTime(), 1); // Counts one recorded pattern.
            if (MachineSounds.allowed(this)) {
                level.playSound(null, worldPosition, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 0.6F, 2.0F);
            }
            // Done is returned on the completing tick and on every later tick while the chip
            // matches the sample.
            return STATUS_DONE; // recorded
        }
        return STATUS_WORKING; // working
    }

    @Override
    protected int displayValue() {
        // Shows the sample's value whether or not a chip is present.
        return MatterValues.value(items.getStackInSlot(SLOT_SAMPLE));
    }

    @Override
    protected Component production(long perMinute) {
        return MachineReport.perMinute(perMinute, "tablet.brinotro.unit.patterns");
    }

    public ItemStackHandler getItems() {
        return items;
    }

    @Override
    protected List<ItemStack> extraItems() {
        // Lists the sample and then the chip, the order in which restoreExtraItems writes them
        // back.
        return List.of(items.getStackInSlot(0), items.getStackInSlot(1));
    }

    @Override
    protected void restoreExtraItems(List<ItemStack> list) {
        // At most two entries are restored; missing entries leave their slots unchanged.
        for (int i = 0; i < Math.min(2, list.size()); i++) {
            items.setStackInSlot(i, list.get(i));
        }
    }

    @Nullable
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new MatterMenu(containerId, inventory, this, this.data);
    }

    @Override
    protected void writeClientData(CompoundTag tag, HolderLookup.Provider registries) {
        // Unlike the replicator, the scanner sends its whole inventory to the client, so both the
        // sample and the chip are visible there.
        tag.put("Items", items.serializeNBT(registries));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Items", items.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Items are restored only when the key is present; otherwise the handler keeps its
        // contents.
        if (tag.contains("Items")) items.deserializeNBT(registries, tag.getCompound("Items"));
    }
}
