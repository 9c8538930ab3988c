/*
 * Builds the container menu for a tier-core machine: slot 0 is the core, then the player
 * inventory, then the upgrade slots, and it syncs two ContainerData arrays. On the server, data()
 * computes seven values live from the machine, splitting energy and capacity into 16-bit halves;
 * on the client, the buffer constructor finds the block entity from a block position and starts
 * with blank arrays that the sync fills. The getters recombine or mask those synced values. Menu
 * buttons go to MachineUiData.handleButton, and shift-click moves cores between the inventory and
 * the core slot after upgrade handling.
 */
package brinotro.machine;

import java.util.function.IntSupplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.SlotItemHandler;

import brinotro.item.TierCoreItem;
import brinotro.machine.side.MachineUiData;
import brinotro.machine.side.MenuLayout;
import brinotro.machine.upgrade.MachineUpgrades;

/**
 * Menu for tier-core machines: core slot, player inventory, upgrade slots and
 * the synced machine data.
 */
public class CoreMachineMenu extends AbstractContainerMenu {

    // The sync carries each value as a short, so energy and capacity travel as
    // two 16-bit halves each and are recombined on the client.
    public static final int DATA_ENERGY_LOW = 0;
    public static final int DATA_ENERGY_HIGH = 1;
    public static final int DATA_CAP_LOW = 2;
    public static final int DATA_CAP_HIGH = 3;
    /** Subclass-defined status value. */
    public static final int DATA_STATUS = 4;
    /** Subclass-defined values, clamped to 65535. */
    public static final int DATA_VALUE_A = 5;
    public static final int DATA_VALUE_B = 6;
    public static final int DATA_COUNT = 7;

    public static final int CORE_X = 20;
    public static final int CORE_Y = 36;

    private final CoreMachineBlockEntity machine;
    // First upgrade slot index, as returned by MachineUpgrades.addSlots.
    private int upgradeStart = -1;
    private final ContainerData data;
    // Side config and control state of the machine.
    private final ContainerData uiData;

    public CoreMachineMenu(MenuType<?> type, int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        // The client side builds blank arrays of the right sizes; the menu sync fills them from
        // the server's data.
        this(type, id, inv, get(inv, buf), new SimpleContainerData(DATA_COUNT),
                new SimpleContainerData(MachineUiData.COUNT));
    }

    /** Uses the machine's own UI data. */
    public CoreMachineMenu(MenuType<?> type, int id, Inventory inv, CoreMachineBlockEntity machine, ContainerData data) {
        this(type, id, inv, machine, data, machine.getUiData());
    }

    public CoreMachineMenu(MenuType<?> type, int id, Inventory inv,
            CoreMachineBlockEntity machine, ContainerData data, ContainerData uiData) {
        super(type, id);
        this.machine = machine;
        this.data = data;
        this.uiData = uiData;

        // slot 0: tier core
        addSlot(new SlotItemHandler(machine.getCore(), 0, CORE_X, CORE_Y));

        // quickMoveStack treats slots 1 to 36 as the player inventory, so these slots must come
        // right after the core.
        MenuLayout.addPlayerInventory(this::addSlot, inv);

        this.upgradeStart = MachineUpgrades.addSlots(this::addSlot, this.slots, machine.getUpgrades());

        // Registration order sets the sync indices, with the numeric data ahead of the UI data.
        addDataSlots(data);
        addDataSlots(uiData);
    }

    /** Side config and control data for the screen. */
    public ContainerData getUiData() {
        return uiData;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Menu buttons drive the side config and machine control.
        return MachineUiData.handleButton(id, machine.getSideConfig(), machine.getControl());
    }

    /**
     * Reads the block position written by the opener and throws if the client has no
     * CoreMachineBlockEntity there.
     */
    private static CoreMachineBlockEntity get(Inventory inv, RegistryFriendlyByteBuf buf) {
        BlockEntity be = inv.player.level().getBlockEntity(buf.readBlockPos());
        if (be instanceof CoreMachineBlockEntity m) return m;
        throw new IllegalStateException("Máquina não encontrada no cliente");
    }

    public CoreMachineBlockEntity getMachine() { return machine; }

    private int combine(int low, int high) {
        // `& 0xffff` both: the sync hands back signed shorts.
        return (data.get(low) & 0xffff) | ((data.get(high) & 0xffff) << 16);
    }

    public int getEnergy() {
        return combine(DATA_ENERGY_LOW, DATA_ENERGY_HIGH);
    }

    public int getCapacity() {
        return combine(DATA_CAP_LOW, DATA_CAP_HIGH);
    }

    public int getStatus() {
        // Status is returned without masking, exactly as synced.
        return data.get(DATA_STATUS);
    }

    public int getValueA() {
        // The server caps the value at 65535 and the mask undoes sign extension, so 65535 reads
        // back as 65535 rather than -1.
        return data.get(DATA_VALUE_A) & 0xffff;
    }

    public int getValueB() {
        return data.get(DATA_VALUE_B) & 0xffff;
    }

    /**
     * Server-side data: energy and capacity split into 16-bit halves, then the
     * status and the two clamped subclass values.
     */
    public static ContainerData data(CoreMachineBlockEntity machine, IntSupplier status,
            IntSupplier valueA, IntSupplier valueB) {
        return new ContainerData() {
            @Override public int get(int index) {
                MachineEnergyStorage e = machine.getEnergyStorage();
                return switch (index) {
                    case DATA_ENERGY_LOW -> e.getEnergyStored() & 0xFFFF;
                    // The unsigned shift gives the top half; 100000 splits into a low half of
                    // 34464 and a high half of 1.
                    case DATA_ENERGY_HIGH -> e.getEnergyStored() >>> 16;
                    case DATA_CAP_LOW -> e.getMaxEnergyStored() & 0xFFFF;
                    case DATA_CAP_HIGH -> e.getMaxEnergyStored() >>> 16;
                    case DATA_STATUS -> status.getAsInt();
                    // Values above 65535 are capped, so 70000 is sent as 65535.
                    case DATA_VALUE_A -> Math.min(0xFFFF, valueA.getAsInt());
                    case DATA_VALUE_B -> Math.min(0xFFFF, valueB.getAsInt());
                    default -> 0;
                };
            }
            // Writes are ignored because each value is computed from the machine when read.
            @Override public void set(int index, int value) {}
            @Override public int getCount() { return DATA_COUNT; }
        };
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Upgrade slots and upgrade items are handled first.
        ItemStack handled = MachineUpgrades.quickMove(slots, index, upgradeStart,
                (stack, start, end, reverse) -> moveItemStackTo(stack, start, end, reverse));
        // A non-null result means the upgrade logic dealt with this slot or item.
        if (handled != null) return handled;
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (index == 0) {
            // The core goes back into the player inventory, filling from the last slot because
            // reverse is true.
            if (!moveItemStackTo(stack, 1, 1 + 36, true)) return ItemStack.EMPTY;
        } else if (stack.getItem() instanceof TierCoreItem) {
            // A core from any other slot goes into slot 0, where the slot limit lets only one in.
            if (!moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
        } else {
            // Other items have no target in this menu and stay where they are.
            return ItemStack.EMPTY;
        }
        // An emptied source slot is cleared through setByPlayer; otherwise the slot is only marked
        // changed.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is 8 squared, so the player must stay within 8 blocks of the machine's center.
        return !machine.isRemoved() && player.distanceToSqr(machine.getBlockPos().getCenter()) <= 64;
    }
}
