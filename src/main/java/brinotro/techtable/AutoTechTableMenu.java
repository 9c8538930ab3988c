/*
 * Builds the container for the automated table over the block entity's item handler: menu slot 0
 * is the base, 1 to 6 the ingredients, 7 the output, then the player inventory up to PLAYER_END
 * and the upgrade slots after it. Both public constructors feed one private constructor. The
 * server passes the block entity's live ContainerData, and the client passes empty holders that
 * addDataSlots keeps in sync. Getters rebuild energy, capacity, status and timer from those synced
 * values. quickMoveStack routes shift-clicks by the index ranges that the add order fixes.
 */
package brinotro.techtable;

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

import brinotro.machine.CoreMachineMenu;
import brinotro.machine.side.MachineUiData;
import brinotro.machine.side.MenuLayout;
import brinotro.machine.upgrade.MachineUpgrades;
import brinotro.registry.ModMenus;

/**
 * Container da Mesa Tecnológica Automática: base no slot 0, ingredientes nos slots
 * 1..6, saída no 7 (só retirada). Energia, status e timer chegam por ContainerData.
 */
public class AutoTechTableMenu extends AbstractContainerMenu {

    public static final int INPUT_X = 16, INPUT_Y = 34;
    public static final int BASE_X = 88, BASE_Y = 43;
    public static final int OUTPUT_X = 148, OUTPUT_Y = 43;

    /**
     * Indices below this are machine slots (base, six inputs, output) in quickMoveStack, so it
     * must match the add order in the constructor.
     */
    private static final int MACHINE_SLOTS = 8;
    /**
     * Exclusive end of the player inventory range, which assumes MenuLayout adds 36 slots right
     * after the machine slots.
     */
    private static final int PLAYER_END = MACHINE_SLOTS + 36; // 44

    private final AutoTechTableBlockEntity table;
    private final ContainerData data;
    private final ContainerData uiData;
    /**
     * Menu index of the first upgrade slot, as returned by MachineUpgrades.addSlots and handed
     * back to MachineUpgrades.quickMove.
     */
    private int upgradeStart = -1;

    /** Construtor cliente, a partir do buffer de abertura (posição do blockentity). */
    public AutoTechTableMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // Reads the block position from the opening buffer, so the server must have written it.
        // Both SimpleContainerData start at zero until the first sync arrives.
        this(id, inventory, get(inventory, buf), new SimpleContainerData(CoreMachineMenu.DATA_COUNT),
                new SimpleContainerData(MachineUiData.COUNT));
    }

    /** Servidor: ligado ao BlockEntity (dados ao vivo). */
    public AutoTechTableMenu(int id, Inventory inventory, AutoTechTableBlockEntity table) {
        this(id, inventory, table, table.getData(), table.getUiData());
    }

    private AutoTechTableMenu(int id, Inventory inventory, AutoTechTableBlockEntity table,
                              ContainerData data, ContainerData uiData) {
        super(ModMenus.AUTOMATED_TECH_TABLE.get(), id);
        this.table = table;
        this.data = data;
        this.uiData = uiData;

        // Base.
        addSlot(new SlotItemHandler(table.getItems(), AutoTechTableBlockEntity.SLOT_BASE, BASE_X, BASE_Y));
        // 6 slots de ingredientes, em grade 3x2.
        for (int i = 0; i < AutoTechTableBlockEntity.INPUTS; i++) {
            // Column is i % 3 and row is i / 3, with 18-pixel spacing; for i = 4 this gives x = 16
            // + 18 = 34 and y = 34 + 18 = 52.
            addSlot(new SlotItemHandler(table.getItems(), AutoTechTableBlockEntity.FIRST_INPUT + i,
                    INPUT_X + (i % 3) * 18, INPUT_Y + (i / 3) * 18));
        }
        // Saída: somente retirada.
        addSlot(new SlotItemHandler(table.getItems(), AutoTechTableBlockEntity.SLOT_OUTPUT, OUTPUT_X, OUTPUT_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Refusing placement keeps the output take-only, for clicks and for
                // moveItemStackTo alike.
                return false;
            }
        });

        MenuLayout.addPlayerInventory(this::addSlot, inventory);
        // Upgrade slots come after the player inventory, so their start index is only known once
        // all earlier slots exist.
        upgradeStart = MachineUpgrades.addSlots(this::addSlot, slots, table.getUpgrades());
        addDataSlots(data);
        addDataSlots(uiData);
    }

    private static AutoTechTableBlockEntity get(Inventory inventory, RegistryFriendlyByteBuf buf) {
        // Throws instead of returning null when that position holds no table, so a mismatched
        // client world fails when the menu opens.
        if (inventory.player.level().getBlockEntity(buf.readBlockPos()) instanceof AutoTechTableBlockEntity table) {
            return table;
        }
        throw new IllegalStateException("Mesa Tecnológica Automática não encontrada no cliente");
    }

    public AutoTechTableBlockEntity getTable() {
        return table;
    }

    public ContainerData getUiData() {
        return uiData;
    }

    private int combine(int low, int high) {
        // Each data slot carries 16 bits, so a 32-bit value is split across two. With low = 0x1234
        // and high = 0x0002, the result is 0x00021234 = 136756. Masking each half drops any sign
        // bits above bit 15.
        return (data.get(low) & 0xFFFF) | ((data.get(high) & 0xFFFF) << 16);
    }

    public int getEnergy() {
        return combine(CoreMachineMenu.DATA_ENERGY_LOW, CoreMachineMenu.DATA_ENERGY_HIGH);
    }

    public int getCapacity() {
        return combine(CoreMachineMenu.DATA_CAP_LOW, CoreMachineMenu.DATA_CAP_HIGH);
    }

    public int getStatus() {
        return data.get(CoreMachineMenu.DATA_STATUS);
    }

    public int getTimer() {
        // Only the lower 16 bits are kept, so the timer reads 0 to 65535.
        return data.get(CoreMachineMenu.DATA_VALUE_A) & 0xFFFF;
    }

    public int getInterval() {
        // Clamped to at least 1, so it is never 0, even before the first sync.
        return Math.max(1, data.get(CoreMachineMenu.DATA_VALUE_B) & 0xFFFF);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        return MachineUiData.handleButton(id, table.getSideConfig(), table.getControl());
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Upgrade handling goes first; a non-null result means it dealt with the click, and null
        // lets the ranges below apply.
        ItemStack upgraded = MachineUpgrades.quickMove(slots, index, upgradeStart,
                (stack, start, end, reverse) -> moveItemStackTo(stack, start, end, reverse));
        if (upgraded != null) {
            return upgraded;
        }
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (index < MACHINE_SLOTS) {
            // Máquina -> inventário do jogador (saída conta como pegar).
            if (!moveItemStackTo(stack, MACHINE_SLOTS, PLAYER_END, true)) {
                return ItemStack.EMPTY;
            }
            if (index == 7) {
                // Index 7 is the output, so taking from it is reported as a craft of the amount
                // moved.
                slot.onQuickCraft(stack, original);
            }
        } else if (index < PLAYER_END) {
            // Inventário do jogador -> base (se for base) ou ingredientes.
            boolean placedBase = AutoTechTableMatcher.isBase(player.level(), stack)
                    && table.getItems().getStackInSlot(AutoTechTableBlockEntity.SLOT_BASE).isEmpty()
                    && moveItemStackTo(stack, 0, 1, false);
            // A base item goes to slot 0 only while that slot is empty, and any remainder then
            // tries slots 1 to 6. The move counts as failed only when neither step took anything.
            if (!stack.isEmpty() && !moveItemStackTo(stack, 1, 7, false) && !placedBase) {
                return ItemStack.EMPTY;
            }
        } else {
            // Indices past the player inventory that the upgrade handler did not take are left
            // alone.
            return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) {
            // A fully moved slot is cleared through setByPlayer; a partly moved stack was shrunk
            // in place and only needs setChanged.
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // A squared distance of 100 keeps the player within 10 blocks of the block's center. The
        // menu also closes once the block entity is removed.
        return !table.isRemoved()
                && player.distanceToSqr(table.getBlockPos().getCenter()) <= 100.0;
    }
}
