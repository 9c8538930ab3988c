/*
 * Backs the Cryo Freezer screen with one core slot, a 2-column grid of output slots, the player
 * inventory and then the upgrade slots, and mirrors the block entity's numbers to the client
 * through two data-slot sets. On the server the sets are the block entity's own, while the client
 * builds empty ones that synchronisation fills. Values wider than 16 bits travel as a low and a
 * high half and are rebuilt by combine. Button clicks either pick a product or go to the shared
 * side/control handler. Shift-clicks move items between the machine slots and the player
 * inventory, and upgrade slots are handled first.
 */
package brinotro.freezer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

import brinotro.machine.side.MachineUiData;
import brinotro.machine.side.MenuLayout;
import brinotro.machine.upgrade.MachineUpgrades;
import brinotro.registry.ModMenus;

/** Congelador Criogênico: núcleo + 4 saídas. Energia, fluidos, progresso e produto escolhido chegam
 *  pela sincronização de dados do container. */
public class CryoFreezerMenu extends AbstractContainerMenu {
    public static final int DATA_ENERGY_LOW = 0, DATA_ENERGY_HIGH = 1;
    public static final int DATA_CAP_LOW = 2, DATA_CAP_HIGH = 3;
    public static final int DATA_STATUS = 4;
    public static final int DATA_PROGRESS = 5;
    public static final int DATA_CYCLE = 6;
    public static final int DATA_WATER_LOW = 7, DATA_WATER_HIGH = 8;
    public static final int DATA_CRYO_LOW = 9, DATA_CRYO_HIGH = 10;
    public static final int DATA_PRODUCT = 11;
    public static final int DATA_COUNT = 12;

    public static final int OUTPUT_X = 116;
    public static final int OUTPUT_Y = 56;

    private static final int MACHINE_SLOTS = 5;
    private static final int PLAYER_END = MACHINE_SLOTS + 36;

    /**
     * Server and client both reach the block entity, the client one found by the position sent in
     * the open buffer.
     */
    private final CryoFreezerBlockEntity freezer;
    private final ContainerData data, uiData;
    /**
     * Index of the first upgrade slot; it is only known after the player inventory is added, so it
     * comes after PLAYER_END.
     */
    private int upgradeStart = -1;

    public CryoFreezerMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        // Client side: the block entity comes from the buffer and the data sets start blank until
        // synchronised.
        this(id, inv, get(inv, buf), new SimpleContainerData(DATA_COUNT), new SimpleContainerData(MachineUiData.COUNT));
    }

    public CryoFreezerMenu(int id, Inventory inv, CryoFreezerBlockEntity freezer) {
        this(id, inv, freezer, freezer.getData(), freezer.getUiData());
    }

    private CryoFreezerMenu(int id, Inventory inv, CryoFreezerBlockEntity freezer,
                            ContainerData data, ContainerData uiData) {
        super((MenuType) ModMenus.CRYO_FREEZER.get(), id);
        this.freezer = freezer;
        this.data = data;
        this.uiData = uiData;

        // Slot 0 is the core; the outputs take indices from 1 upward.
        addSlot(new SlotItemHandler(freezer.getCore(), 0, 20, 36));
        for (int i = 0; i < CryoFreezerBlockEntity.OUTPUTS; i++) {
            addSlot(new SlotItemHandler(freezer.getOutput(), i,
                    OUTPUT_X + (i % 2) * 18, OUTPUT_Y + (i / 2) * 18) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    // Outputs can only be taken from, never filled by the player.
                    return false;
                }
            });
        }
        MenuLayout.addPlayerInventory(this::addSlot, inv);
        upgradeStart = MachineUpgrades.addSlots(this::addSlot, slots, freezer.getUpgrades());
        // Data is added before uiData on both sides, so their slot indices line up between server
        // and client.
        addDataSlots(data);
        addDataSlots(uiData);
    }

    private static CryoFreezerBlockEntity get(Inventory inv, RegistryFriendlyByteBuf buf) {
        if (inv.player.level().getBlockEntity(buf.readBlockPos()) instanceof CryoFreezerBlockEntity be) {
            return be;
        }
        // Fails opening the screen when the position sent holds no freezer on the client.
        throw new IllegalStateException("Congelador Criogênico não encontrado no cliente");
    }

    public CryoFreezerBlockEntity getFreezer() {
        return freezer;
    }

    public ContainerData getUiData() {
        return uiData;
    }

    private int combine(int lo, int hi) {
        // The masks drop any sign extension of a half, so energy 100000 sent as low 34464 and high
        // 1 rebuilds as 34464 | 65536 = 100000.
        return (data.get(lo) & 0xFFFF) | ((data.get(hi) & 0xFFFF) << 16);
    }

    public int getEnergy() {
        return combine(DATA_ENERGY_LOW, DATA_ENERGY_HIGH);
    }

    public int getCapacity() {
        return combine(DATA_CAP_LOW, DATA_CAP_HIGH);
    }

    public int getStatus() {
        return data.get(DATA_STATUS);
    }

    public int getProgress() {
        return data.get(DATA_PROGRESS) & 0xFFFF;
    }

    public int getCycle() {
        // A zero cycle is reported as 1, so the value is never below 1.
        return Math.max(1, data.get(DATA_CYCLE) & 0xFFFF);
    }

    public int getWater() {
        return combine(DATA_WATER_LOW, DATA_WATER_HIGH);
    }

    public int getCryofluid() {
        return combine(DATA_CRYO_LOW, DATA_CRYO_HIGH);
    }

    public CryoFreezerBlockEntity.Product getProduct() {
        return CryoFreezerBlockEntity.Product.of(data.get(DATA_PRODUCT));
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Ids from BUTTON_PRODUCT up to one per product pick a product by offset; BUTTON_PRODUCT+2
        // selects Product.of(2).
        if (id >= CryoFreezerBlockEntity.BUTTON_PRODUCT && id < CryoFreezerBlockEntity.BUTTON_PRODUCT + CryoFreezerBlockEntity.Product.values().length) {
            freezer.setProduct(CryoFreezerBlockEntity.Product.of(id - CryoFreezerBlockEntity.BUTTON_PRODUCT));
            return true;
        }
        return MachineUiData.handleButton(id, freezer.getSideConfig(), freezer.getControl());
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // A non-null result means the upgrade logic dealt with this index and its answer is
        // returned as is.
        ItemStack upgrade = MachineUpgrades.quickMove(slots, index, upgradeStart, this::moveItemStackTo);
        if (upgrade != null) return upgrade;
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        if (index < MACHINE_SLOTS) {
            // Machine slots empty into the player inventory, filling from the end of that range.
            if (!moveItemStackTo(stack, MACHINE_SLOTS, PLAYER_END, true)) return ItemStack.EMPTY;
        } else if (index < PLAYER_END) {
            // Player items go only to the core and only if the core handler accepts them there.
            if (!freezer.getCore().isItemValid(0, stack) || !moveItemStackTo(stack, 0, 1, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // Squared distance 100 means within 10 blocks of the block centre.
        return !freezer.isRemoved() && player.distanceToSqr(freezer.getBlockPos().getCenter()) <= 100;
    }
}
