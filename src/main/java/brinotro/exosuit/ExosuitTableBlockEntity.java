/*
 * Stores four exosuit pieces (at most one per slot, and only the matching piece index) and charges
 * them each server tick from its own energy buffer. Charging runs only when redstone control
 * allows it. The amount per piece is capped by config, by the piece's own receive rate and free
 * space, and by what the buffer holds. Slot changes save and push a block update at once. Ongoing
 * charging marks the entity changed each tick but pushes an update only every 20 charging ticks.
 * The energy amounts reach the menu through a read-only ContainerData split into 16-bit halves,
 * and the pieces travel in the save and update tags.
 */
package brinotro.exosuit;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import brinotro.config.PoeConfig;
import brinotro.machine.AbstractMachineBlock;
import brinotro.machine.CoreMachineBlockEntity;
import brinotro.machine.MachineReport;
import brinotro.registry.ModBlockEntities;
import brinotro.registry.ModDataComponents;

/**
 * The exosuit table. Holds four exosuit piece slots plus an internal energy
 * buffer, and charges every installed piece from that buffer.
 */
public class ExosuitTableBlockEntity extends CoreMachineBlockEntity {

    /**
     * Slot count, also used by dropPieces and report. Slot index doubles as the required piece
     * index.
     */
    public static final int PIECES = 4;

    // Synced quantities: energy/capacity each split across two 16-bit ints.
    public static final int DATA_ENERGY_LOW = 0;
    /**
     * Halves are needed because vanilla sends container data values as shorts.
     */
    public static final int DATA_ENERGY_HIGH = 1;
    public static final int DATA_CAP_LOW = 2;
    public static final int DATA_CAP_HIGH = 3;
    public static final int DATA_COUNT = 4;

    /**
     * Each content change saves the entity and sends the slots to clients at once.
     */
    private final ItemStackHandler pieces = new ItemStackHandler(PIECES) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            sync();
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return isPieceFor(slot, stack);
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }
    };

    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            // Example: energy 100000 (0x186A0) is sent as low 34464 (0x86A0) and high 1. The
            // receiver rebuilds it as (high << 16) | low.
            int e = energy.getEnergyStored();
            int cap = energy.getMaxEnergyStored();
            return switch (index) {
                case DATA_ENERGY_LOW -> e & 0xFFFF;
                case DATA_ENERGY_HIGH -> e >>> 16;
                case DATA_CAP_LOW -> cap & 0xFFFF;
                case DATA_CAP_HIGH -> cap >>> 16;
                default -> 0;
            };
        }

        // Writes are ignored, so these values always come from the energy buffer.
        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    };

    /**
     * Counts charging ticks since the last periodic sync. It does not reset while idle.
     */
    private int lastSync;

    public ExosuitTableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.EXOSUIT_TABLE.get(), pos, state, PoeConfig.EXOSUIT_TABLE_ENERGY_CAPACITY::get);
    }

    /** Slot index {@code slot} only takes the exosuit piece with the matching piece index. */
    public static boolean isPieceFor(int slot, ItemStack stack) {
        return stack.getItem() instanceof ExosuitArmorItem armor && armor.pieceIndex() == slot;
    }

    public ItemStackHandler getPieces() {
        return pieces;
    }

    public ContainerData getData() {
        return data;
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Capacity is refreshed before charging so that the buffer limits used below are current.
        refreshCapacity();
        boolean charging = false;
        if (control.isEnabled() && control.allows(level.hasNeighborSignal(worldPosition))) {
            int perPiece = PoeConfig.EXOSUIT_TABLE_CHARGE.get();
            for (int i = 0; i < PIECES; i++) {
                ItemStack piece = pieces.getStackInSlot(i);
                // Slots without an exosuit item are skipped, and all slots are skipped once the
                // buffer is empty.
                if (!(piece.getItem() instanceof ExosuitArmorItem armor) || energy.getEnergyStored() <= 0) {
                    continue;
                }
                int stored = ExosuitArmorItem.getEnergy(piece);
                int cap = armor.capacity(piece);
                // Takes the smallest of the four limits. Example: per-piece 1000, receive 500,
                // capacity 10000, stored 9800 and buffer 300 gives min(500, 200) = 200. A piece at
                // or above capacity yields 0 or less and is skipped.
                int amount = Math.min(Math.min(perPiece, armor.maxReceive(piece)),
                        Math.min(cap - stored, energy.getEnergyStored()));
                if (amount > 0) {
                    piece.set(ModDataComponents.ENERGY.get(), stored + amount);
                    energy.consumeInternal(amount);
                    charging = true;
                }
            }
        }
        if (charging) {
            setChanged();
            // Charge changes in the pieces reach clients only every 20 charging ticks.
            if (++lastSync >= 20) {
                lastSync = 0;
                sync();
            }
        }
        // Called every tick, so the state reads false as soon as no piece takes energy.
        setActive(level, charging);
    }

    @Override
    public MachineReport report() {
        int stored = 0;
        for (int i = 0; i < PIECES; i++) {
            if (!pieces.getStackInSlot(i).isEmpty()) {
                stored++;
            }
        }
        // Checks hasProperty first so that a block state without ACTIVE reads as idle instead of
        // throwing.
        boolean active = getBlockState().hasProperty(AbstractMachineBlock.ACTIVE)
                && getBlockState().getValue(AbstractMachineBlock.ACTIVE);
        return new MachineReport(energy.getEnergyStored(), energy.getMaxEnergyStored(),
                Component.translatable(active ? "gui.brinotro.exosuit_table.charging"
                        : "gui.brinotro.exosuit_table.idle"),
                MachineReport.severity(active, false),
                Component.translatable("tablet.brinotro.exosuit_table", stored));
    }

    /** Push state to clients for rendering/readouts. */
    private void sync() {
        // Server only. The block update makes clients request getUpdatePacket, which carries the
        // pieces.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new ExosuitTableMenu(containerId, inventory, this);
    }

    // Persistence.

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Pieces", pieces.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A tag without the Pieces key leaves the slots as they are.
        if (tag.contains("Pieces")) {
            pieces.deserializeNBT(registries, tag.getCompound("Pieces"));
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Pieces are added to the update tag so clients can render and read out the installed
        // items.
        tag.put("Pieces", pieces.serializeNBT(registries));
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
