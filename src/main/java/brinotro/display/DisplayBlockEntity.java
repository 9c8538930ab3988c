/*
 * Backs a showcase stand whose DisplayKind, read from its block at construction, fixes the slot
 * count, what each slot accepts and whether an energy buffer exists. Items live in a one-per-slot
 * handler whose changes mark the entity dirty and push a block update to clients. Energy arrives
 * through the wireless receiver or the side capability, and each server tick spends it charging
 * energy-capable items on display. The menu reads energy and capacity through a ContainerData that
 * splits each into 16-bit halves. Saving stores items and energy, while the client update tag
 * carries items only.
 */
package brinotro.display;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.ItemStackHandler;

import brinotro.config.PoeConfig;
import brinotro.linker.WirelessReceiver;
import brinotro.machine.MachineEnergyStorage;
import brinotro.machine.ServerTickable;
import brinotro.registry.ModBlockEntities;

/** Server side of the showcase stand: items, optional energy, and the menu. */
public class DisplayBlockEntity extends BlockEntity implements ServerTickable, WirelessReceiver, MenuProvider {

    private final DisplayKind kind;
    private final ItemStackHandler items;
    @Nullable
    private final MachineEnergyStorage energy;
    /**
     * Counts server ticks on which something charged; a client sync is sent on every 20th such
     * tick.
     */
    private int lastSync;

    /**
     * Exposes stored energy and capacity to the menu's data slots. Writes through set are ignored,
     * and a null buffer reads as zero.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            int stored = energy == null ? 0 : energy.getEnergyStored();
            int cap = energy == null ? 0 : energy.getMaxEnergyStored();
            return switch (index) {
                // Each value is split into two 16-bit halves that DisplayMenu joins again; for
                // example, 100000 stored gives low 34464 and high 1.
                case DisplayMenu.DATA_ENERGY_LOW -> stored & 0xFFFF;
                case DisplayMenu.DATA_ENERGY_HIGH -> stored >>> 16;
                case DisplayMenu.DATA_CAP_LOW -> cap & 0xFFFF;
                case DisplayMenu.DATA_CAP_HIGH -> cap >>> 16;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) { }

        @Override
        public int getCount() {
            return DisplayMenu.DATA_COUNT;
        }
    };

    public DisplayBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DISPLAY.get(), pos, state);
        // Falls back to ITEMS when the state's block is not a DisplayBlock.
        kind = state.getBlock() instanceof DisplayBlock display ? display.kind() : DisplayKind.ITEMS;
        items = new ItemStackHandler(kind.slots()) {
            @Override
            protected void onContentsChanged(int slot) {
                // Marking the entity dirty gets the change saved, and sync sends the new items to
                // clients so the rendered display updates.
                setChanged();
                sync();
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return kind.accepts(slot, stack);
            }

            @Override
            public int getSlotLimit(int slot) {
                return 1; // one item per slot — it is a display
            }
        };
        int capacity = PoeConfig.DISPLAY_ENERGY_CAPACITY.get();
        // Only powered kinds (armour and drone) get storage. Unpowered kinds keep energy null, and
        // every energy path here checks for that.
        energy = kind.powered() ? new MachineEnergyStorage(capacity, capacity, 0, this::setChanged) : null;
    }

    public DisplayKind kind() {
        return kind;
    }

    public ItemStackHandler getItems() {
        return items;
    }

    public ContainerData getData() {
        return data;
    }

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new DisplayMenu(containerId, inventory, this);
    }

    @Nullable
    public MachineEnergyStorage getEnergyStorage() {
        return energy;
    }

    /** For the capability: the same storage on every side, or null on unpowered kinds. */
    @Nullable
    public IEnergyStorage getEnergyForSide(@Nullable Direction side) {
        // The side is ignored.
        return energy;
    }

    /** Puts a single copy of {@code stack} on display and returns whatever was displayed. */
    public ItemStack swap(int slot, ItemStack stack) {
        ItemStack old = items.getStackInSlot(slot);
        // Only a one-count copy is stored, and the caller's stack is not shrunk here. The previous
        // stack is fetched before it is replaced.
        items.setStackInSlot(slot, stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1));
        return old;
    }

    /** A free slot that will take the stack, or -1; armour always maps to its own slot. */
    public int freeSlotFor(ItemStack stack) {
        if (kind == DisplayKind.ARMOR) {
            // Armour goes to the item's own slot even when that slot is already filled, and to -1
            // for items not worn in an armour slot.
            int slot = DisplayKind.armorSlot(stack);
            return slot >= 0 ? slot : -1;
        }
        for (int i = 0; i < items.getSlots(); i++) {
            if (items.getStackInSlot(i).isEmpty() && kind.accepts(i, stack)) return i;
        }
        return -1;
    }

    /** The rightmost occupied slot, or -1. */
    public int lastFilled() {
        // Scans from the last slot down, so the first hit is the highest filled index.
        for (int i = items.getSlots() - 1; i >= 0; i--) {
            if (!items.getStackInSlot(i).isEmpty()) return i;
        }
        return -1;
    }

    /** Spills the displayed items and empties the slots. */
    public void dropAll() {
        // With no level attached there is nowhere to drop, and the slots are left untouched.
        if (level == null) return;
        for (int i = 0; i < items.getSlots(); i++) {
            ItemStack stack = items.getStackInSlot(i);
            if (stack.isEmpty()) continue;
            // Each stack spawns at the block centre, 0.6 above its base. Clearing the slot
            // afterwards runs onContentsChanged, which also syncs clients.
            Containers.dropItemStack(level,
                    worldPosition.getX() + 0.5, worldPosition.getY() + 0.6, worldPosition.getZ() + 0.5,
                    stack.copy());
            items.setStackInSlot(i, ItemStack.EMPTY);
        }
    }

    @Override
    public int receiveWireless(int amount) {
        // Unpowered stands accept no energy and report 0 taken.
        return energy == null ? 0 : WirelessReceiver.fill(energy, amount);
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Nothing is attempted once the buffer is empty.
        if (energy != null && energy.getEnergyStored() > 0) {
            int per = PoeConfig.DISPLAY_CHARGE.get();
            boolean charged = false;
            for (int i = 0; i < items.getSlots(); i++) {
                ItemStack stack = items.getStackInSlot(i);
                IEnergyStorage target = stack.isEmpty()
                        ? null
                        : stack.getCapability(Capabilities.EnergyStorage.ITEM);
                if (target == null || !target.canReceive()) continue;
                // Each slot gets up to DISPLAY_CHARGE per tick, capped by what remains. For
                // example, with 1000 per slot and 1500 stored, the first item may take 1000 and
                // the second at most 500.
                int give = Math.min(per, energy.getEnergyStored());
                // This is a real transfer, not a simulation, and only the amount the item actually
                // took is removed from the buffer.
                int took = target.receiveEnergy(give, false);
                if (took > 0) {
                    energy.consumeInternal(took);
                    charged = true;
                }
            }
            if (charged) {
                setChanged();
                // Charging changes the displayed stacks without going through the handler, so no
                // sync fires on its own. This throttled block update covers it.
                if (++lastSync >= 20) {
                    lastSync = 0;
                    sync();
                }
            }
        }
    }

    private void sync() {
        // Only the server sends block updates; on a client or without a level, nothing happens.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Items", items.serializeNBT(registries));
        // Energy is written only for powered kinds, and loading applies it only when both the
        // buffer and the key exist.
        if (energy != null) tag.putInt("Energy", energy.getEnergyStored());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("Items")) items.deserializeNBT(registries, tag.getCompound("Items"));
        if (energy != null && tag.contains("Energy")) energy.setEnergy(tag.getInt("Energy"));
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Clients receive the items but not the energy, which reaches an open menu through the
        // data slots instead.
        tag.put("Items", items.serializeNBT(registries));
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so it carries the same item data.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
