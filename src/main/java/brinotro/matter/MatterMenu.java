/*
 * Container menu for all three matter machines. Slot 0 is the tier core, followed by slots that
 * depend on the block entity's subclass, then the player inventory and the upgrade slots. Server
 * and client build the same slot order. The client constructor finds the machine by the position
 * read from the buffer and uses blank data holders that synchronization fills. Getters rebuild
 * full ints from 16-bit words, and shift-click routes stacks between these slot ranges.
 */
package brinotro.matter;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

import brinotro.item.TierCoreItem;
import brinotro.machine.side.MachineUiData;
import brinotro.machine.side.MenuLayout;
import brinotro.machine.upgrade.MachineUpgrades;
import brinotro.registry.ModMenus;

public class MatterMenu extends AbstractContainerMenu {
    /**
     * Slot positions in GUI pixels; SLOT_Y is the shared row for the single machine slots.
     */
    public static final int CORE_X = 20, CORE_Y = 36, RECYCLER_X = 84, SAMPLE_X = 66, CHIP_X = 116, REPLICATOR_CHIP_X = 62, OUTPUT_X = 100, SLOT_Y = 51;
    private final MatterMachineBlockEntity machine;
    /**
     * Stays -1 until MachineUpgrades.addSlots returns the index of the first upgrade slot.
     */
    private int upgradeStart = -1;
    private final ContainerData data;
    private final ContainerData uiData;
    /**
     * Slots added after the core: 1 for the recycler, 2 for the scanner, 1 + OUTPUT_SLOTS for the
     * replicator.
     */
    private final int machineSlots;

    public MatterMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        // Client path: fresh holders sized COUNT start at zero and are filled by the data slot
        // sync.
        this(id, inv, get(inv, buf), new SimpleContainerData(MatterMenuData.COUNT), new SimpleContainerData(MachineUiData.COUNT));
    }

    public MatterMenu(int id, Inventory inventory, MatterMachineBlockEntity pm, ContainerData d) {
        // Server path: the machine's own UI data is used as the source.
        this(id, inventory, pm, d, pm.getUiData());
    }

    public MatterMenu(int id, Inventory inventory, MatterMachineBlockEntity pm, ContainerData d, ContainerData u) {
        super(ModMenus.MATTER.get(), id);
        machine = pm;
        data = d;
        uiData = u;
        addSlot(new SlotItemHandler(pm.getCore(), 0, CORE_X, CORE_Y));
        int before = slots.size();
        if (pm instanceof RecyclerBlockEntity r) addSlot(new SlotItemHandler(r.getInput(), 0, RECYCLER_X, SLOT_Y));
        else if (pm instanceof ScannerBlockEntity s) {
            addSlot(new SlotItemHandler(s.getItems(), ScannerBlockEntity.SLOT_SAMPLE, SAMPLE_X, SLOT_Y));
            addSlot(new SlotItemHandler(s.getItems(), ScannerBlockEntity.SLOT_CHIP, CHIP_X, SLOT_Y));
        } else if (pm instanceof ReplicatorBlockEntity re) {
            addSlot(new SlotItemHandler(re.getItems(), ReplicatorBlockEntity.SLOT_CHIP, REPLICATOR_CHIP_X, SLOT_Y));
            // Outputs form a three-column grid with an 18 px step from (OUTPUT_X, 33); for example
            // i=4 is column 1, row 1, at (118, 51).
            for (int i = 0; i < ReplicatorBlockEntity.OUTPUT_SLOTS; i++) addSlot(new SlotItemHandler(re.getItems(), ReplicatorBlockEntity.OUTPUT_START + i, OUTPUT_X + ((i % 3) * 18), 33 + ((i / 3) * 18)));
        }
        machineSlots = slots.size() - before;
        MenuLayout.addPlayerInventory(this::addSlot, inventory);
        // Upgrade slots come after the player inventory; their start index is kept for
        // quickMoveStack.
        upgradeStart = MachineUpgrades.addSlots(this::addSlot, slots, pm.getUpgrades());
        // Registration order fixes the sync indices: the machine data first, then the UI data, the
        // same on both sides.
        addDataSlots(d);
        addDataSlots(u);
    }

    public ContainerData getUiData() {
        return uiData;
    }

    @Override
    public boolean clickMenuButton(Player player, int button) {
        return MachineUiData.handleButton(button, machine.getSideConfig(), machine.getControl());
    }

    private static MatterMachineBlockEntity get(Inventory inventory, RegistryFriendlyByteBuf buf) {
        // The buffer must begin with the block position; with no matter machine there, opening
        // fails with an exception.
        if (inventory.player.level().getBlockEntity(buf.readBlockPos()) instanceof MatterMachineBlockEntity be) return be;
        throw new IllegalStateException("Máquina de Matéria não encontrada no cliente");
    }

    public MatterMachineBlockEntity getMachine() {
        return machine;
    }

    public int playerStart() {
        // Index of the first player slot; for the scanner 1 + 2 = 3.
        return 1 + machineSlots;
    }

    public int getEnergy() {
        return MatterMenuData.combine(data, MatterMenuData.ENERGY_LOW);
    }

    public int getCapacity() {
        return MatterMenuData.combine(data, MatterMenuData.CAP_LOW);
    }

    public int getStatus() {
        return data.get(MatterMenuData.STATUS);
    }

    public int getProgress() {
        return data.get(MatterMenuData.PROGRESS);
    }

    public int getMaxProgress() {
        // Clamped to at least 1 so that a progress/max ratio never divides by zero.
        return Math.max(1, data.get(MatterMenuData.MAX_PROGRESS));
    }

    public int getTank() {
        return MatterMenuData.combine(data, MatterMenuData.TANK_LOW);
    }

    public int getTankCapacity() {
        return MatterMenuData.combine(data, MatterMenuData.TANK_CAP_LOW);
    }

    public int getValue() {
        return MatterMenuData.combine(data, MatterMenuData.VALUE_LOW);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Upgrade slots are handled first; null means this click is not an upgrade case and normal
        // routing follows.
        ItemStack upgradeResult = MachineUpgrades.quickMove(slots, index, upgradeStart, this::moveItemStackTo);
        if (upgradeResult != null) return upgradeResult;
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        int playerStart = playerStart();
        if (index < playerStart) {
            // Stacks from the core or machine slots go to the range from playerStart to the end of
            // the list, filled from the back.
            if (!moveItemStackTo(stack, playerStart, slots.size(), true)) return ItemStack.EMPTY;
        } else if (stack.getItem() instanceof TierCoreItem && !slots.get(0).hasItem()) {
            if (!moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 1, playerStart, false)) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        // Returns the pre-move copy, or EMPTY when nothing could move.
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64.0 is 8 blocks squared, measured to the block's center.
        return !machine.isRemoved() && player.distanceToSqr(machine.getBlockPos().getCenter()) <= 64.0D;
    }
}
