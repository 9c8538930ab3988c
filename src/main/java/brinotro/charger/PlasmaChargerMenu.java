/*
 * Menu for the charger that lays out its seven slots, the player inventory and the upgrade slots,
 * and exposes the synced values. On the server it gets the block entity's live ContainerData. On
 * the client it reads a block position from the buffer, looks up the charger in the client level,
 * and uses empty SimpleContainerData that the sync then fills. Button clicks go first to the
 * shared side and control handler, then to the charger.
 */
package brinotro.charger;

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

public class PlasmaChargerMenu extends AbstractContainerMenu {
    /**
     * These indices must match the switch in the charger's data, and DATA_COUNT sets its size.
     */
    public static final int DATA_ENERGY_LOW = 0;
    public static final int DATA_ENERGY_HIGH = 1;
    public static final int DATA_CAPACITY_LOW = 2;
    public static final int DATA_CAPACITY_HIGH = 3;
    public static final int DATA_TIER = 4;
    public static final int DATA_WIRELESS = 5;
    public static final int DATA_COUNT = 6;

    /** Botões enviados ao servidor via menu.clickMenuButton. */
    public static final int BUTTON_WIRELESS = 0;
    public static final int BUTTON_LINK = 1;

    // Layout: quatro slots em linha, dois slots livres e o slot do núcleo
    public static final int ARMOR_X = 14;
    public static final int ARMOR_Y = 40;
    public static final int FREE_X = 104;
    public static final int FREE_Y = 40;
    public static final int CORE_X = 156;
    public static final int CORE_Y = 40;

    private static final int MACHINE_SLOTS = PlasmaChargerBlockEntity.SLOTS;
    /**
     * quickMoveStack treats slots 7 through 42 as the player inventory.
     */
    private static final int PLAYER_END = MACHINE_SLOTS + 36;

    private final PlasmaChargerBlockEntity charger;
    /**
     * Index of the first upgrade slot, as returned by MachineUpgrades.addSlots.
     */
    private int upgradeStart = -1;
    private final ContainerData data;
    private final ContainerData uiData;

    public PlasmaChargerMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        this(id, inventory, getCharger(inventory, buf), new SimpleContainerData(DATA_COUNT),
            new SimpleContainerData(MachineUiData.COUNT));
    }

    public PlasmaChargerMenu(int id, Inventory inventory, PlasmaChargerBlockEntity charger,
            ContainerData data, ContainerData uiData) {
        super(ModMenus.PLASMA_CHARGER.get(), id);
        this.charger = charger;
        this.data = data;
        this.uiData = uiData;

        // Slots 0 to 3 sit in a row 20 pixels apart, at x 14, 34, 54 and 74.
        for (int i = 0; i < 4; i++) {
            addSlot(new SlotItemHandler(charger.getItems(), i, ARMOR_X + i * 20, ARMOR_Y));
        }
        addSlot(new SlotItemHandler(charger.getItems(), 4, FREE_X, FREE_Y));
        addSlot(new SlotItemHandler(charger.getItems(), 5, FREE_X + 20, FREE_Y));
        addSlot(new SlotItemHandler(charger.getItems(), PlasmaChargerBlockEntity.SLOT_CORE, CORE_X, CORE_Y));

        MenuLayout.addPlayerInventory(this::addSlot, inventory);
        upgradeStart = MachineUpgrades.addSlots(this::addSlot, slots, charger.getUpgrades());
        addDataSlots(data);
        addDataSlots(uiData);
    }

    public ContainerData getUiData() {
        return uiData;
    }

    private static PlasmaChargerBlockEntity getCharger(Inventory inventory, RegistryFriendlyByteBuf buf) {
        var be = inventory.player.level().getBlockEntity(buf.readBlockPos());
        if (be instanceof PlasmaChargerBlockEntity plasmaCharger) {
            return plasmaCharger;
        }
        // Opening fails outright when the client has no charger at that position.
        throw new IllegalStateException("Carregador de Plasma não encontrado no cliente");
    }

    public PlasmaChargerBlockEntity getCharger() {
        return charger;
    }

    // Leitura dos dados sincronizados com o cliente
    public int getEnergy() {
        // Rebuilds the value from the two halves. For example, low 34464 and high 1 give 100000.
        // The masks undo sign extension if a half arrives as a negative short.
        return (data.get(DATA_ENERGY_LOW) & 0xFFFF) | ((data.get(DATA_ENERGY_HIGH) & 0xFFFF) << 16);
    }

    public int getCapacity() {
        return (data.get(DATA_CAPACITY_LOW) & 0xFFFF) | ((data.get(DATA_CAPACITY_HIGH) & 0xFFFF) << 16);
    }

    public int getTier() {
        return data.get(DATA_TIER);
    }

    public boolean isWireless() {
        return data.get(DATA_WIRELESS) != 0;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Short-circuit evaluation means the charger sees an id only when the shared handler did
        // not claim it.
        return MachineUiData.handleButton(id, charger.getSideConfig(), charger.getControl())
            || charger.handleButton(id, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Upgrade slot moves are tried first, and a null result means they did not apply.
        var upgraded = MachineUpgrades.quickMove(slots, index, upgradeStart, this::moveItemStackTo);
        if (upgraded != null) {
            return upgraded;
        }
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        var stack = slot.getItem();
        var original = stack.copy();

        if (index < MACHINE_SLOTS) {
            // Machine items go to the player inventory, filling from the end.
            if (!moveItemStackTo(stack, MACHINE_SLOTS, PLAYER_END, true)) {
                return ItemStack.EMPTY;
            }
        } else {
            // Coloca no primeiro slot livre da máquina que aceite o item
            boolean moved = false;
            // Since every machine slot holds one item, only empty slots that accept the stack are
            // tried, the core slot included.
            for (int i = 0; i < MACHINE_SLOTS && !moved; i++) {
                if (slots.get(i).mayPlace(stack) && !slots.get(i).hasItem()) {
                    moved = moveItemStackTo(stack, i, i + 1, false);
                }
            }
            if (!moved) {
                return ItemStack.EMPTY;
            }
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is 8 blocks squared, measured to the block's center.
        return !charger.isRemoved()
                && player.distanceToSqr(charger.getBlockPos().getCenter()) <= 64.0;
    }
}
