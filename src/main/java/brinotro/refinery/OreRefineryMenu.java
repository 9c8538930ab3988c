/*
 * Serves the Ore Refinery's screen by mirroring one refinery block entity. The server passes the
 * entity and its live data, while the client reads the block position from the buffer and starts
 * with empty data stores that are filled by sync. Slots go in a fixed order: the chip, the input
 * buffer, the output buffer, 36 player slots and then the upgrade slots from upgradeStart. Button
 * clicks and shift-clicks go through these index ranges to the refinery's filter, side config and
 * handlers.
 */
package brinotro.refinery;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

import brinotro.machine.side.HiddenSlots;
import brinotro.machine.side.MachineUiData;
import brinotro.machine.side.MenuLayout;
import brinotro.machine.upgrade.MachineUpgrades;
import brinotro.registry.ModMenus;

/**
 * Ore Refinery: the production chip, the input and output buffers
 * (only the slots the machine's level pays for are active), the player
 * inventory and the upgrade slots.
 */
public class OreRefineryMenu extends AbstractContainerMenu {

    public static final int CHIP_X = 26, CHIP_Y = 24;
    public static final int INPUT_X = 8, OUTPUT_X = 142, BUFFER_Y = 53;

    private static final int BUFFER = OreRefineryBlockEntity.MAX_SLOTS;
    /**
     * One chip slot plus an input and an output buffer of BUFFER slots each, so the inputs are
     * indices 1 to BUFFER and the outputs follow.
     */
    private static final int MACHINE_SLOTS = 1 + BUFFER * 2;
    private static final int PLAYER_END = MACHINE_SLOTS + 36;

    private final OreRefineryBlockEntity refinery;
    private final ContainerData data;
    private final ContainerData uiData;
    /**
     * Stays -1 until the constructor stores the index returned by MachineUpgrades.addSlots, which
     * quickMoveStack then uses.
     */
    private int upgradeStart = -1;

    public OreRefineryMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // Client side: the data starts zeroed and is filled in by the data slots the server syncs.
        this(id, inventory, get(inventory, buf), new SimpleContainerData(OreRefineryBlockEntity.DATA_COUNT),
                new SimpleContainerData(MachineUiData.COUNT));
    }

    public OreRefineryMenu(int id, Inventory inventory, OreRefineryBlockEntity refinery) {
        this(id, inventory, refinery, refinery.getData(), refinery.getUiData());
    }

    private OreRefineryMenu(int id, Inventory inventory, OreRefineryBlockEntity refinery, ContainerData data,
                            ContainerData uiData) {
        super(ModMenus.ORE_REFINERY.get(), id);
        this.refinery = refinery;
        this.data = data;
        this.uiData = uiData;

        addSlot(new SlotItemHandler(refinery.getChip(), 0, CHIP_X, CHIP_Y));
        for (int i = 0; i < BUFFER; i++) {
            // A grid three wide with 18-pixel cells: slot 4 is column 1, row 1, so x = 8 + 18 = 26
            // and y = 53 + 18 = 71.
            addSlot(new BufferSlot(refinery.getInputs(), i, INPUT_X + (i % 3) * 18, BUFFER_Y + (i / 3) * 18, true));
        }
        for (int i = 0; i < BUFFER; i++) {
            addSlot(new BufferSlot(refinery.getOutputs(), i, OUTPUT_X + (i % 3) * 18, BUFFER_Y + (i / 3) * 18, false));
        }
        MenuLayout.addPlayerInventory(this::addSlot, inventory);
        upgradeStart = MachineUpgrades.addSlots(this::addSlot, slots, refinery.getUpgrades());
        // Both sides add the stores in this order, so indices in data and uiData line up with the
        // server's.
        addDataSlots(data);
        addDataSlots(uiData);
    }

    /** Buffer slot: active only within the level's {@code bufferSlots()}; the output takes no items. */
    private class BufferSlot extends SlotItemHandler {
        private final boolean input;

        BufferSlot(ItemStackHandler handler, int index, int x, int y, boolean input) {
            super(handler, index, x, y);
            this.input = input;
        }

        @Override
        public boolean isActive() {
            // Slots at or past the level's buffer size stay inactive, as do slots that HiddenSlots
            // hides.
            return getContainerSlot() < refinery.bufferSlots() && !HiddenSlots.isHidden(this);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Output slots refuse every placement, so players can only take from them.
            return input && super.mayPlace(stack);
        }
    }

    private static OreRefineryBlockEntity get(Inventory inventory, RegistryFriendlyByteBuf buf) {
        if (inventory.player.level().getBlockEntity(buf.readBlockPos()) instanceof OreRefineryBlockEntity be) {
            return be;
        }
        // Thrown when the client has no refinery block entity at the position it received.
        throw new IllegalStateException("Refinaria de Minérios não encontrada no cliente");
    }

    public OreRefineryBlockEntity getRefinery() {
        return refinery;
    }

    public ContainerData getUiData() {
        return uiData;
    }

    private int combine(int low, int high) {
        // Each data slot carries 16 bits, so a 32-bit value comes in two halves: low 0x86A0 and
        // high 0x0001 give 0x000186A0 = 100000.
        return (data.get(low) & 0xFFFF) | ((data.get(high) & 0xFFFF) << 16);
    }

    public int getEnergy() {
        return combine(OreRefineryBlockEntity.DATA_ENERGY_LOW, OreRefineryBlockEntity.DATA_ENERGY_HIGH);
    }

    public int getCapacity() {
        return combine(OreRefineryBlockEntity.DATA_CAP_LOW, OreRefineryBlockEntity.DATA_CAP_HIGH);
    }

    public int getStatus() {
        return data.get(OreRefineryBlockEntity.DATA_STATUS);
    }

    /** Machine level, 1 to 5. */
    public int getLevel() {
        return data.get(OreRefineryBlockEntity.DATA_LEVEL);
    }

    /** Tier of the inserted chip; 0 without a chip. */
    public int getChipTier() {
        return data.get(OreRefineryBlockEntity.DATA_CHIP);
    }

    public int getEnergyPerTick() {
        return combine(OreRefineryBlockEntity.DATA_FE_LOW, OreRefineryBlockEntity.DATA_FE_HIGH);
    }

    /** How many blocks the structure lacks. */
    public int getMissing() {
        return data.get(OreRefineryBlockEntity.DATA_MISSING);
    }

    /** Index of the first missing block; the value arrives offset by 1, -1 when none. */
    public int getFirstMissing() {
        // A raw value of 0 gives -1 (nothing missing), and a raw value of 3 gives index 2.
        return data.get(OreRefineryBlockEntity.DATA_FIRST_MISSING) - 1;
    }

    public int getOxygen() {
        return combine(OreRefineryBlockEntity.DATA_OXYGEN_LOW, OreRefineryBlockEntity.DATA_OXYGEN_HIGH);
    }

    /** Bits of the pull filter ({@code FILTER_ORES}, {@code FILTER_RAW}, {@code FILTER_DUSTS}). */
    public int getPullFilter() {
        return data.get(OreRefineryBlockEntity.DATA_FILTER);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Ids from BUTTON_FILTER up to BUTTON_FILTER + FILTER_COUNT - 1 toggle one filter bit
        // each. For example, BUTTON_FILTER + 2 toggles 1 << 2 = 4. Every other id goes to
        // MachineUiData.
        int bit = id - OreRefineryBlockEntity.BUTTON_FILTER;
        if (bit >= 0 && bit < OreRefineryBlockEntity.FILTER_COUNT) {
            refinery.toggleFilter(1 << bit);
            return true;
        }
        return MachineUiData.handleButton(id, refinery.getSideConfig(), refinery.getControl());
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // A non-null result means the upgrade logic already handled this index.
        ItemStack upgraded = MachineUpgrades.quickMove(slots, index, upgradeStart, this::moveItemStackTo);
        if (upgraded != null) {
            return upgraded;
        }
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (index < MACHINE_SLOTS) {
            // Machine slots empty into the player inventory, searched from its last slot
            // backwards.
            if (!moveItemStackTo(stack, MACHINE_SLOTS, PLAYER_END, true)) return ItemStack.EMPTY;
        } else if (index < PLAYER_END) {
            // A player item goes to the chip slot if the chip handler accepts it. Otherwise it
            // goes only to the input buffer, never to the outputs.
            if (refinery.getChip().isItemValid(0, stack)) {
                if (!moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
            } else if (!moveItemStackTo(stack, 1, 1 + BUFFER, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            // Indices past the player inventory that the upgrade logic left alone move nothing.
            return ItemStack.EMPTY;
        }
        // An emptied source slot is cleared through setByPlayer. A partly moved stack only marks
        // the slot changed.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is a squared distance, meaning the player must be within 8 blocks of the block's
        // center.
        return !refinery.isRemoved() && player.distanceToSqr(refinery.getBlockPos().getCenter()) <= 64;
    }
}
