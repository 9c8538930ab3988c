/*
 * Container menu for the cell factory, used on both sides. The constructor adds slots in a fixed
 * order: the core, the input grid, the output grid, the player inventory and then the upgrades. It
 * then registers two data-slot groups. On the server the data holders are the block entity's own.
 * On the client the buffer constructor finds the same block entity by position and starts from
 * empty holders that sync fills in. The getters rebuild values from those slots, and
 * clickMenuButton turns button ids into mode, side or control changes.
 */
package brinotro.factory;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

import brinotro.machine.side.MachineUiData;
import brinotro.machine.side.MenuLayout;
import brinotro.machine.upgrade.MachineUpgrades;
import brinotro.registry.ModMenus;

public class CellFactoryMenu extends AbstractContainerMenu {
    /**
     * Indices into the data group. Each 32-bit value is split into LOW and HIGH 16-bit halves, and
     * DATA_COUNT sizes the client's SimpleContainerData, so it must stay one past the last index.
     */
    public static final int DATA_ENERGY_LOW = 0;
    public static final int DATA_ENERGY_HIGH = 1;
    public static final int DATA_CAP_LOW = 2;
    public static final int DATA_CAP_HIGH = 3;
    public static final int DATA_STATUS = 4;
    public static final int DATA_PROGRESS = 5;
    public static final int DATA_JOB_TIME = 6;
    public static final int DATA_FLUID_LOW = 7;
    public static final int DATA_FLUID_HIGH = 8;
    public static final int DATA_MODE = 9;
    public static final int DATA_MISSING = 10;
    public static final int DATA_FIRST_MISSING = 11;
    public static final int DATA_CRAFTS = 12;
    public static final int DATA_COUNT = 13;

    /** Posições dos slots na tela. */
    public static final int INPUT_X = 44;
    public static final int INPUT_Y = 50;
    public static final int OUTPUT_X = 126;
    public static final int OUTPUT_Y = 50;

    /**
     * Slot bounds used by quickMoveStack: 0 is the core, 1 to 6 are inputs, 7 to 12 are outputs,
     * and 13 up to 48 is the player inventory; they must match the order in which the constructor
     * adds slots.
     */
    private static final int INPUT_START = 1;
    private static final int OUTPUT_START = 7;
    private static final int MACHINE_SLOTS = 13;
    private static final int PLAYER_END = 49;

    private final CellFactoryBlockEntity factory;
    private final ContainerData data;
    private final ContainerData uiData;
    private int upgradeStart = -1;

    /**
     * Client constructor: reads the position the server wrote into the buffer and uses fresh
     * holders that data-slot sync overwrites.
     */
    public CellFactoryMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(id, inventory, get(inventory, buffer), new SimpleContainerData(DATA_COUNT),
                new SimpleContainerData(MachineUiData.COUNT));
    }

    public CellFactoryMenu(int id, Inventory inventory, CellFactoryBlockEntity factory) {
        this(id, inventory, factory, factory.getData(), factory.getUiData());
    }

    private CellFactoryMenu(int id, Inventory inventory, CellFactoryBlockEntity factory, ContainerData data,
                            ContainerData uiData) {
        super(ModMenus.CELL_FACTORY.get(), id);
        this.factory = factory;
        this.data = data;
        this.uiData = uiData;

        addSlot(new SlotItemHandler(factory.getCore(), 0, 20, 36));
        for (int i = 0; i < CellFactoryBlockEntity.INPUTS; i++) {
            // Three columns at an 18-pixel pitch, so input i = 4 sits in column 1, row 1, at (62,
            // 68).
            addSlot(new SlotItemHandler(factory.getInputs(), i, INPUT_X + (i % 3) * 18, INPUT_Y + (i / 3) * 18));
        }
        for (int i = 0; i < CellFactoryBlockEntity.OUTPUTS; i++) {
            // Output slots refuse any stack placed into them through the menu.
            addSlot(new SlotItemHandler(factory.getOutputs(), i, OUTPUT_X + (i % 3) * 18, OUTPUT_Y + (i / 3) * 18) {
                @Override
                public boolean mayPlace(ItemStack stack) { return false; }
            });
        }
        MenuLayout.addPlayerInventory(this::addSlot, inventory);
        // Upgrade slots come after every other slot; the returned start index is kept for
        // quickMoveStack.
        upgradeStart = MachineUpgrades.addSlots(this::addSlot, slots, factory.getUpgrades());
        // The data group is registered before uiData, so their data-slot ids sit in that order on
        // both sides.
        addDataSlots(data);
        addDataSlots(uiData);
    }

    private static CellFactoryBlockEntity get(Inventory inventory, RegistryFriendlyByteBuf buffer) {
        // Reading the position must mirror what the server wrote; if no cell factory is found
        // there, opening the menu fails with this exception.
        if (inventory.player.level().getBlockEntity(buffer.readBlockPos()) instanceof CellFactoryBlockEntity be) {
            return be;
        }
        throw new IllegalStateException("Fábrica de Células não encontrada no cliente");
    }

    public CellFactoryBlockEntity getFactory() {
        return factory;
    }

    public ContainerData getUiData() {
        return uiData;
    }

    /**
     * Data slots are synced as 16-bit shorts, so each half is masked back to unsigned before
     * joining: low 0x86A0 and high 0x0001 give 0x186A0 = 100000.
     */
    private int combine(int low, int high) {
        return (data.get(low) & 0xFFFF) | ((data.get(high) & 0xFFFF) << 16);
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
        // The mask makes a value above 32767 that arrives sign-extended read as positive again.
        return data.get(DATA_PROGRESS) & 0xFFFF;
    }

    /** Tempo total do trabalho; nunca menor que 1. */
    public int getJobTime() {
        return Math.max(1, data.get(DATA_JOB_TIME) & 0xFFFF);
    }

    /** Quantidade de fluido no tanque. */
    public int getFluid() {
        return combine(DATA_FLUID_LOW, DATA_FLUID_HIGH);
    }

    public CellFactoryBlockEntity.Mode getMode() {
        return CellFactoryBlockEntity.Mode.of(data.get(DATA_MODE));
    }

    public int getMissing() { return data.get(DATA_MISSING); }

    /** O valor é sincronizado com deslocamento de 1; -1 quando não há nenhum. */
    public int getFirstMissing() { return data.get(DATA_FIRST_MISSING) - 1; }

    public int getCrafts() {
        return data.get(DATA_CRAFTS);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // An id from BUTTON_MODE up to BUTTON_MODE plus the mode count minus 1 selects a mode by
        // offset, e.g. BUTTON_MODE + 2 picks Mode.of(2). Any other id goes to the shared side and
        // control handler, whose result is returned.
        if (id >= CellFactoryBlockEntity.BUTTON_MODE
                && id < CellFactoryBlockEntity.BUTTON_MODE + CellFactoryBlockEntity.Mode.values().length) {
            factory.setMode(CellFactoryBlockEntity.Mode.of(id - CellFactoryBlockEntity.BUTTON_MODE));
            return true;
        }
        return MachineUiData.handleButton(id, factory.getSideConfig(), factory.getControl());
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // A null result means MachineUpgrades left this index to the code below.
        ItemStack upgraded = MachineUpgrades.quickMove(slots, index, upgradeStart, this::moveItemStackTo);
        if (upgraded != null) {
            return upgraded;
        }
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        // Returning the untouched copy tells the caller something moved; returning EMPTY ends the
        // shift-click loop.
        ItemStack original = stack.copy();

        if (index < MACHINE_SLOTS) {
            // Machine slots, outputs included, move into the player inventory, filled from its
            // end.
            if (!moveItemStackTo(stack, MACHINE_SLOTS, PLAYER_END, true)) return ItemStack.EMPTY;
        } else if (index < PLAYER_END) {
            // Player items go to the core if it accepts them, otherwise into inputs 1 to 6 if
            // input slot 0 accepts them; nothing is moved into outputs.
            if (factory.getCore().isItemValid(0, stack)) {
                if (!moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
            } else if (factory.getInputs().isItemValid(0, stack)) {
                if (!moveItemStackTo(stack, INPUT_START, OUTPUT_START, false)) return ItemStack.EMPTY;
            } else {
                return ItemStack.EMPTY;
            }
        } else {
            // Indices from PLAYER_END on that MachineUpgrades did not handle move nothing.
            return ItemStack.EMPTY;
        }

        // A fully moved stack clears the slot; a partial move only marks it changed.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // 100 is a squared distance, so the player must stay within 10 blocks of the block centre.
        return !factory.isRemoved() && player.distanceToSqr(factory.getBlockPos().getCenter()) <= 100;
    }
}
