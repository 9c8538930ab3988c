/*
 * Container menu for the plasma battery, shared by the server and the client copy. The client
 * constructor reads a block position from the buffer, finds the battery there and starts with
 * empty data arrays that are filled by sync; the server passes the battery's live data. Slots are
 * added in a fixed order: charge slot (index 0), link core (index 1), player inventory, then
 * upgrade slots. quickMoveStack depends on that order. The getters rebuild numbers that were split
 * into 16-bit pieces. Button clicks go first to the shared side/control handler and then to the
 * battery.
 */
package brinotro.battery;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

import brinotro.machine.RedstoneMode;
import brinotro.machine.side.MachineUiData;
import brinotro.machine.side.MenuLayout;
import brinotro.machine.upgrade.MachineUpgrades;
import brinotro.registry.ModMenus;

public class PlasmaBatteryMenu extends AbstractContainerMenu {

    /**
     * Stored energy fills indices 0 to 3 and capacity fills 4 to 7, four 16-bit pieces each. The
     * in and out averages take 8/9 and 10/11 as low/high halves.
     */
    public static final int DATA_STORED_0 = 0;
    public static final int DATA_CAPACITY_0 = 4;
    public static final int DATA_IN_LOW = 8;
    public static final int DATA_IN_HIGH = 9;
    public static final int DATA_OUT_LOW = 10;
    public static final int DATA_OUT_HIGH = 11;
    public static final int DATA_REDSTONE_MODE = 12;
    public static final int DATA_REDSTONE_BLOCKED = 13;
    public static final int DATA_COUNT = 14;

    public static final int BUTTON_REDSTONE = 0;
    public static final int BUTTON_UNLINK_START = 1500;

    /** Posição do slot de carga no GUI. */
    public static final int CHARGE_X = 160;
    public static final int CHARGE_Y = 124;

    /**
     * Slot range of the player inventory, with the end exclusive for moveItemStackTo. It assumes
     * MenuLayout adds exactly 36 slots right after the two battery slots.
     */
    private static final int PLAYER_START = 2;
    private static final int PLAYER_END = 38;

    private final PlasmaBatteryBlockEntity battery;
    /**
     * Stays -1 until the constructor stores the first upgrade slot index from
     * MachineUpgrades.addSlots. quickMoveStack passes it back to MachineUpgrades.quickMove.
     */
    private int upgradeStart = -1;
    private final ContainerData data;
    private final ContainerData uiData;

    /**
     * Client-side constructor. The buffer must begin with the battery's block position.
     */
    public PlasmaBatteryMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        this(id, inventory, getBattery(inventory, buf),
                new SimpleContainerData(DATA_COUNT), new SimpleContainerData(MachineUiData.COUNT));
    }

    public PlasmaBatteryMenu(int id, Inventory inventory, PlasmaBatteryBlockEntity battery,
                             ContainerData data, ContainerData uiData) {
        super(ModMenus.PLASMA_BATTERY.get(), id);
        this.battery = battery;
        this.data = data;
        this.uiData = uiData;

        // Slots da bateria: carga e núcleo de vínculo.
        addSlot(new SlotItemHandler(battery.getChargeSlot(), 0, CHARGE_X, CHARGE_Y));
        // Link core is slot 1. quickMoveStack addresses both battery slots by their fixed indices
        // 0 and 1.
        addSlot(new SlotItemHandler(battery.getLinkCore(), 0, 180, 26));
        MenuLayout.addPlayerInventory(this::addSlot, inventory);
        // Upgrade slots are added last so they never shift the fixed player range 2 to 38.
        upgradeStart = MachineUpgrades.addSlots(
                slot -> this.addSlot(slot),
                this.slots, battery.getUpgrades());

        // Data slots are synced by position, so data must be registered before uiData on both
        // sides.
        addDataSlots(data);
        addDataSlots(uiData);
    }

    public PlasmaBatteryBlockEntity getBattery() {
        return battery;
    }

    /** Dados sincronizados dos modos/badges dos lados. */
    public ContainerData getUiData() {
        return uiData;
    }

    /**
     * Throws if the client world holds no plasma battery at the sent position, so the menu never
     * opens without one.
     */
    private static PlasmaBatteryBlockEntity getBattery(Inventory inventory, RegistryFriendlyByteBuf buf) {
        if (inventory.player.level().getBlockEntity(buf.readBlockPos())
                instanceof PlasmaBatteryBlockEntity be) {
            return be;
        }
        throw new IllegalStateException("Bateria de Plasma não encontrada no cliente");
    }

    private long readLong(int first) {
        long value = 0;
        for (int i = 0; i < 4; i++) {
            // The mask undoes sign extension, since a synced piece can come back negative. Piece i
            // lands at bit 16*i. Example: pieces {0x5678, 0x1234, 0, 0} give 0x12345678, and a
            // piece read as -1 counts as 0xFFFF.
            value |= (long) (data.get(first + i) & 0xFFFF) << (16 * i);
        }
        return value;
    }

    public long getStored() {
        return readLong(DATA_STORED_0);
    }

    public long getCapacity() {
        return readLong(DATA_CAPACITY_0);
    }

    public int getAverageIn() {
        // Same two-half assembly into an int. Example: low 0x0010 and high 0x0001 give 65552.
        return (data.get(DATA_IN_LOW) & 0xFFFF) | ((data.get(DATA_IN_HIGH) & 0xFFFF) << 16);
    }

    public int getAverageOut() {
        return (data.get(DATA_OUT_LOW) & 0xFFFF) | ((data.get(DATA_OUT_HIGH) & 0xFFFF) << 16);
    }

    public RedstoneMode getRedstoneMode() {
        return RedstoneMode.byId(data.get(DATA_REDSTONE_MODE));
    }

    public boolean isRedstoneBlocked() {
        return data.get(DATA_REDSTONE_BLOCKED) != 0;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Short-circuits: the battery sees the id only when the shared side/control handler
        // returns false.
        return MachineUiData.handleButton(id, battery.getSideConfig(), battery.getControl())
                || battery.handleMenuButton(id);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // A non-null result means the upgrade helper already dealt with this click.
        ItemStack upgraded = MachineUpgrades.quickMove(this.slots, index, this.upgradeStart,
                (stack, start, end, reversed) -> moveItemStackTo(stack, start, end, reversed));
        if (upgraded != null) return upgraded;

        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Items leave the battery slots toward the player inventory. The search is reversed, so
        // later inventory slots fill first.
        if (index < PLAYER_START) {
            if (!moveItemStackTo(stack, PLAYER_START, PLAYER_END, true)) return ItemStack.EMPTY;
        } else if (this.slots.get(1).mayPlace(stack)) {
            if (!moveItemStackTo(stack, 1, 2, false)) return ItemStack.EMPTY;
        } else if (!this.slots.get(0).mayPlace(stack) || !moveItemStackTo(stack, 0, 1, false)) {
            return ItemStack.EMPTY;
        }
        // A fully moved stack empties its source slot. A partly moved stack only marks the slot
        // changed. Returning the copy makes the caller repeat; EMPTY stops it.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // Open while the block entity exists and the player is within 8 blocks of its centre (64 =
        // 8²).
        return !battery.isRemoved()
                && player.distanceToSqr(battery.getBlockPos().getCenter()) <= 64.0;
    }
}
