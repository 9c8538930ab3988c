/*
 * Container menu for the tank: player inventory slots first, then the upgrade slots, plus two
 * ContainerData sets. The server constructor takes the block entity's live data. The client
 * constructor reads the block position from the open packet, finds the block entity in the client
 * level, and starts with blank SimpleContainerData that syncing fills in. Amount and capacity are
 * rebuilt from their 16-bit halves, and editor buttons are forwarded to MachineUiData.
 */
package brinotro.fluid;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

import brinotro.machine.side.MachineUiData;
import brinotro.machine.side.MenuLayout;
import brinotro.machine.upgrade.MachineUpgrades;
import brinotro.registry.ModMenus;

// Fluid tank GUI: the player inventory plus the upgrade slots; amount/capacity/tier are ContainerData.
public class FluidTankMenu extends AbstractContainerMenu {

    /**
     * These indices must match the switch in FluidTankBlockEntity's data; DATA_COUNT sets the size
     * both sides allocate.
     */
    public static final int DATA_AMOUNT_LOW = 0;
    public static final int DATA_AMOUNT_HIGH = 1;
    public static final int DATA_CAPACITY_LOW = 2;
    public static final int DATA_CAPACITY_HIGH = 3;
    public static final int DATA_TIER = 4;
    public static final int DATA_COUNT = 5;

    private final FluidTankBlockEntity tank;
    /**
     * Stays -1 until the upgrade slots are added; quickMoveStack uses it to tell upgrade slots
     * from player slots.
     */
    private int upgradeStart = -1;
    private final ContainerData data;
    private final ContainerData uiData; // mode/side config for the side/control editor

    // Client side
    public FluidTankMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        this(id, inventory, getTank(inventory, buf), new SimpleContainerData(DATA_COUNT),
                new SimpleContainerData(MachineUiData.COUNT));
    }

    // Server-side
    public FluidTankMenu(int id, Inventory inventory, FluidTankBlockEntity tank, ContainerData data, ContainerData uiData) {
        super(ModMenus.FLUID_TANK.get(), id);
        this.tank = tank;
        this.data = data;
        this.uiData = uiData;
        MenuLayout.addPlayerInventory(this::addSlot, inventory);
        upgradeStart = MachineUpgrades.addSlots(this::addSlot, slots, tank.getUpgrades());
        // Both constructors register data before uiData, so the synced indices line up on client
        // and server.
        addDataSlots(data);
        addDataSlots(uiData);
    }

    public ContainerData getUiData() {
        return uiData;
    }

    // Button presses from the side/control editor (server side).
    @Override
    public boolean clickMenuButton(Player player, int buttonId) {
        // The button id is decoded against the tank's live side config and control.
        return MachineUiData.handleButton(buttonId, tank.getSideConfig(), tank.getControl());
    }

    private static FluidTankBlockEntity getTank(Inventory inventory, RegistryFriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        if (inventory.player.level().getBlockEntity(pos) instanceof FluidTankBlockEntity blockEntity) {
            return blockEntity;
        }
        // Thrown when the client has no tank block entity at the sent position.
        throw new IllegalStateException("Tanque de L\u00edquido n\u00e3o encontrado no cliente");
    }

    public FluidTankBlockEntity getTank() {
        return tank;
    }

    // Amount/capacity are int volumes in mB; split into two 16-bit halves so they sync correctly up to Integer.MAX_VALUE.
    private int combine(int low, int high) {
        // Masking undoes sign extension from the short sync. Example: halves 34464 and 1 give
        // 34464 | 65536 = 100000.
        return (data.get(low) & 0xFFFF) | (data.get(high) & 0xFFFF) << 16;
    }

    public int getAmount() {
        return combine(DATA_AMOUNT_LOW, DATA_AMOUNT_HIGH);
    }

    public int getCapacity() {
        return combine(DATA_CAPACITY_LOW, DATA_CAPACITY_HIGH);
    }

    public int getTier() {
        return data.get(DATA_TIER);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // A null result means nothing could be moved, which the menu reports as EMPTY.
        ItemStack moved = MachineUpgrades.quickMove(this.slots, index, upgradeStart, this::moveItemStackTo);
        if (moved != null) return moved;
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64.0 is a squared distance, so the player must stay within 8 blocks of the tank's
        // centre.
        return !tank.isRemoved() && player.distanceToSqr(tank.getBlockPos().getCenter()) <= 64.0;
    }
}
