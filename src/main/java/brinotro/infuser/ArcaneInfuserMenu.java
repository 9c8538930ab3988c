/*
 * Container menu for the Arcane Infuser. The server builds it with the block entity and live data,
 * while the client builds it from a block position read off the open buffer plus empty data arrays
 * that sync fills in. Slots are added in a fixed order: four machine slots split across two tabs,
 * then the 36 player slots, then upgrade slots from MachineUpgrades. Energy and XP amounts and
 * capacities travel as low/high 16-bit halves in one ContainerData, next to the shared machine-UI
 * data. Buttons go first to the side/control handler and then to the infuser; shift-click moves
 * stacks between machine, player and upgrade slots.
 */
package brinotro.infuser;

import net.minecraft.core.BlockPos;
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

import brinotro.machine.side.HiddenSlots;
import brinotro.machine.side.MachineUiData;
import brinotro.machine.upgrade.MachineUpgrades;
import brinotro.registry.ModMenus;

public class ArcaneInfuserMenu extends AbstractContainerMenu {

    /**
     * Each 32-bit amount takes two synced entries, low and high halves, because container data is
     * sent as 16-bit values; combine joins them again.
     */
    public static final int DATA_ENERGY_LOW = 0;
    public static final int DATA_ENERGY_HIGH = 1;
    public static final int DATA_ENERGY_CAP_LOW = 2;
    public static final int DATA_ENERGY_CAP_HIGH = 3;
    public static final int DATA_XP_LOW = 4;
    public static final int DATA_XP_HIGH = 5;
    public static final int DATA_XP_CAP_LOW = 6;
    public static final int DATA_XP_CAP_HIGH = 7;
    public static final int DATA_COUNT = 8;

    public static final int TAB_LIBRARY = 0;
    public static final int TAB_ENCHANT = 1;

    /**
     * Screen layout in pixels; player slots are 18 pixels apart, starting at INVENTORY_X,
     * INVENTORY_Y.
     */
    public static final int WIDTH = 230;

    public static final int LIB_SLOT_X = 152;
    public static final int INPUT_Y = 54;
    public static final int BOOKS_Y = 85;
    public static final int OUTPUT_Y = 116;

    public static final int ITEM_X = 10;
    public static final int ITEM_Y = 38;

    public static final int INVENTORY_X = 35;
    public static final int INVENTORY_Y = 170;

    /**
     * Index boundaries for quickMoveStack: machine slots come first, and the 36 player slots end
     * just before PLAYER_END.
     */
    private static final int MACHINE_SLOTS = ArcaneInfuserBlockEntity.SLOTS;
    private static final int PLAYER_END = MACHINE_SLOTS + 36;
    private final ArcaneInfuserBlockEntity infuser;
    /**
     * Set in the constructor to the menu index of the first upgrade slot, as returned by
     * MachineUpgrades.addSlots.
     */
    private int upgradeStart = -1;
    private final ContainerData data;
    private final ContainerData uiData;

    /** Aba ativa (0 = Biblioteca, 1 = Encantar); decide quais slots ficam ativos. */
    public int tab = TAB_LIBRARY;

    public ArcaneInfuserMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // Client side: the data arrays start empty and are filled by server sync, while getInfuser
        // reads the block position the server wrote when opening.
        this(id, inventory, getInfuser(inventory, buf), new SimpleContainerData(DATA_COUNT), new SimpleContainerData(MachineUiData.COUNT));
    }

    public ArcaneInfuserMenu(int id, Inventory inventory, ArcaneInfuserBlockEntity infuser, ContainerData data,
                             ContainerData uiData) {
        super((MenuType) ModMenus.ARCANE_INFUSER.get(), id);
        this.infuser = infuser;
        this.data = data;
        this.uiData = uiData;

        // The machine slots must be added first so their menu indices start at 0; the three
        // library-tab slots stack in one column 31 pixels apart, and the enchant tab has its
        // single item slot.
        addSlot(new TabSlot(ArcaneInfuserBlockEntity.SLOT_INPUT, LIB_SLOT_X, INPUT_Y, TAB_LIBRARY));
        addSlot(new TabSlot(ArcaneInfuserBlockEntity.SLOT_BOOKS, LIB_SLOT_X, BOOKS_Y, TAB_LIBRARY));
        addSlot(new TabSlot(ArcaneInfuserBlockEntity.SLOT_OUTPUT, LIB_SLOT_X, OUTPUT_Y, TAB_LIBRARY));
        addSlot(new TabSlot(ArcaneInfuserBlockEntity.SLOT_ITEM, ITEM_X, ITEM_Y, TAB_ENCHANT));

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory indices 9 to 35; for example, row 1, column 2 is index 20 at x
                // 71, y 188.
                addSlot(new Slot(inventory, col + row * 9 + 9,
                        INVENTORY_X + col * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Hotbar indices 0 to 8 sit 58 pixels below the top of the grid, at y 228.
            addSlot(new Slot(inventory, col, INVENTORY_X + col * 18, INVENTORY_Y + 58));
        }

        // Upgrade slots are appended after the player slots, so they fall outside the machine and
        // player ranges that quickMoveStack uses.
        this.upgradeStart = MachineUpgrades.addSlots(this::addSlot, this.slots, infuser.getUpgrades());
        addDataSlots(data);
        addDataSlots(uiData);
    }

    public ContainerData getUiData() {
        return uiData;
    }

    private class TabSlot extends SlotItemHandler {

        private final int slotTab;

        TabSlot(int index, int x, int y, int slotTab) {
            super(ArcaneInfuserMenu.this.infuser.getItems(), index, x, y);
            this.slotTab = slotTab;
        }

        @Override
        public boolean isActive() {
            // A slot is active only while its tab is selected and HiddenSlots does not hide it;
            // inactive slots are neither drawn nor clickable.
            return ArcaneInfuserMenu.this.tab == slotTab && !HiddenSlots.isHidden(this);
        }
    }

    private static ArcaneInfuserBlockEntity getInfuser(Inventory inventory, RegistryFriendlyByteBuf buf) {
        // Throws, and so stops the menu from opening, if the client level has no infuser at the
        // position sent by the server.
        BlockPos pos = buf.readBlockPos();
        if (inventory.player.level().getBlockEntity(pos) instanceof ArcaneInfuserBlockEntity be) {
            return be;
        }
        throw new IllegalStateException("Infusor Arcano não encontrado no cliente");
    }

    public ArcaneInfuserBlockEntity getInfuser() {
        return infuser;
    }

    public int getEnergy() {
        return combine(DATA_ENERGY_LOW, DATA_ENERGY_HIGH);
    }

    public int getEnergyCapacity() {
        return combine(DATA_ENERGY_CAP_LOW, DATA_ENERGY_CAP_HIGH);
    }

    public int getXp() {
        return combine(DATA_XP_LOW, DATA_XP_HIGH);
    }

    public int getXpCapacity() {
        return combine(DATA_XP_CAP_LOW, DATA_XP_CAP_HIGH);
    }

    private int combine(int low, int high) {
        // Masking with 0xFFFF undoes sign extension of the synced halves; for example, low 34464
        // (0x86A0) and high 1 give 0x186A0, which is 100000.
        return (data.get(low) & 0xFFFF) | ((data.get(high) & 0xFFFF) << 16);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Short-circuit order: infuser.handleButton only sees ids the MachineUiData handler did
        // not claim.
        return MachineUiData.handleButton(id, infuser.getSideConfig(), infuser.getControl())
                || infuser.handleButton(id, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // A non-null result means MachineUpgrades handled this index, and that result is returned
        // as is.
        ItemStack upgraded = MachineUpgrades.quickMove(this.slots, index, this.upgradeStart,
                (candidate, start, end, reverse) -> moveItemStackTo(candidate, start, end, reverse));
        if (upgraded != null) {
            return upgraded;
        }
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (index < MACHINE_SLOTS) {
            // With reverse true, filling starts at PLAYER_END - 1, the last hotbar slot, so the
            // hotbar fills before the main rows.
            if (!moveItemStackTo(stack, MACHINE_SLOTS, PLAYER_END, true)) {
                return ItemStack.EMPTY;
            }
        } else {
            boolean moved = false;
            // Machine slots are tried in order, and the loop stops at the first one that accepts
            // and takes any of the stack; anything left over stays in the source slot.
            for (int i = 0; i < MACHINE_SLOTS && !moved; i++) {
                if (this.slots.get(i).mayPlace(stack)) {
                    moved = moveItemStackTo(stack, i, i + 1, false);
                }
            }
            if (!moved) {
                return ItemStack.EMPTY;
            }
        }
        // Returning the pre-move copy reports that something moved, while the EMPTY returns above
        // report that nothing could.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // The player must be within 8 blocks of the block's center, compared as squared distance
        // against 64.
        return !infuser.isRemoved()
                && player.distanceToSqr(infuser.getBlockPos().getCenter()) <= 8.0 * 8.0;
    }
}
