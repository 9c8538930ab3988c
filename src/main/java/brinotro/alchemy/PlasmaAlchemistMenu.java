/*
 * Builds the container model for the plasma alchemist: it places the block entity's item handler
 * slots first (bottle, ingredients, core, cards, outputs), then the player's 36 inventory slots,
 * and syncs two integer arrays to the client. On the client, the buffer constructor locates the
 * block entity from a position and starts with empty data arrays that server sync fills in. The
 * server passes the block entity's own arrays. Larger numbers such as energy and water travel as
 * two 16-bit halves, which combine() joins back together. Shift-click moves machine items to the
 * player and player items into accepting input slots.
 */
package brinotro.alchemy;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

import brinotro.machine.side.MachineUiData;
import brinotro.registry.ModMenus;

/** Menu do Alquimista de Plasma: garrafa + 6 ingredientes + núcleo + 2 placas + 9 saídas. */
public class PlasmaAlchemistMenu extends AbstractContainerMenu {
    /** Dados lidos via {@link ContainerData}. */
    public static final int DATA_ENERGY_LOW = 0, DATA_ENERGY_HIGH = 1;
    /**
     * Each 32-bit reading uses a LOW/HIGH index pair, and combine() masks each half to 16 bits
     * before joining them.
     */
    public static final int DATA_CAP_LOW = 2, DATA_CAP_HIGH = 3;
    public static final int DATA_WATER_LOW = 4, DATA_WATER_HIGH = 5;
    public static final int DATA_TANK_LOW = 6, DATA_TANK_HIGH = 7;
    public static final int DATA_PROGRESS = 8, DATA_STEP_TIME = 9;
    public static final int DATA_STEP = 10, DATA_STEPS = 11;
    public static final int DATA_BATCH = 12, DATA_BATCH_SIZE = 13;
    public static final int DATA_STATUS = 14, DATA_MISSING = 15, DATA_PENDING = 16;
    /**
     * DATA_COUNT is one past DATA_PENDING (16), so the client's SimpleContainerData has a slot for
     * every index above.
     */
    public static final int DATA_COUNT = 17;

    /** Geometria da tela. */
    public static final int WIDTH = 240;
    public static final int BOTTLE_X = 116, BOTTLE_Y = 110;
    public static final int INGREDIENT_X = 140, INGREDIENT_Y = 110;
    public static final int CORE_X = 8, CORE_Y = 118;
    public static final int CARD_X = 28;
    public static final int OUTPUT_X = 39, OUTPUT_Y = 150;
    public static final int INVENTORY_X = 39, INVENTORY_Y = 180;

    private static final int MACHINE_SLOTS = PlasmaAlchemistBlockEntity.SLOTS; // garrafa(1) + entrada(6) + core(1) + placas(2) + saída(9)
    /**
     * PLAYER_END assumes 19 machine slots plus 36 player slots, so it must change whenever
     * PlasmaAlchemistBlockEntity.SLOTS changes.
     */
    private static final int PLAYER_END = 55;    // 19 + inventário (36)

    private final PlasmaAlchemistBlockEntity alchemist;
    private final ContainerData data;
    private final ContainerData uiData;

    public PlasmaAlchemistMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInv, getBlockEntity(playerInv, buf),
                new SimpleContainerData(DATA_COUNT),
                new SimpleContainerData(MachineUiData.COUNT));
    }

    /**
     * The sizes of data and uiData must match the client's SimpleContainerData sizes, because
     * addDataSlots registers one synced slot per entry, in order.
     */
    public PlasmaAlchemistMenu(int containerId, Inventory playerInv, PlasmaAlchemistBlockEntity alchemist,
                               ContainerData data, ContainerData uiData) {
        super(ModMenus.PLASMA_ALCHEMIST.get(), containerId);
        this.alchemist = alchemist;
        this.data = data;
        this.uiData = uiData;
        ItemStackHandler items = alchemist.getItems();

        // 0 garrafa, 1-6 entrada, 7 núcleo, 8-9 placas, 10-18 saída em uma fileira.
        addSlot(new SlotItemHandler(items, PlasmaAlchemistBlockEntity.SLOT_BOTTLES, BOTTLE_X, BOTTLE_Y));
        for (int i = 0; i < PlasmaAlchemistBlockEntity.INGREDIENTS; i++) {
            // The ingredients form a three-column grid; for example, i = 4 lands at x = 140 + 1*18
            // = 158, y = 110 + 18 = 128.
            addSlot(new SlotItemHandler(items, PlasmaAlchemistBlockEntity.FIRST_INGREDIENT + i, INGREDIENT_X + (i % 3) * 18, INGREDIENT_Y + (i / 3) * 18));
        }
        addSlot(new SlotItemHandler(items, PlasmaAlchemistBlockEntity.SLOT_CORE, CORE_X, CORE_Y));
        for (int i = 0; i < PlasmaAlchemistBlockEntity.CARDS; i++) {
            // The cards share the core's row and run rightward from CARD_X in 18-pixel steps.
            addSlot(new SlotItemHandler(items, PlasmaAlchemistBlockEntity.FIRST_CARD + i, CARD_X + i * 18, CORE_Y));
        }
        for (int i = 0; i < PlasmaAlchemistBlockEntity.OUTPUTS; i++) {
            addSlot(new SlotItemHandler(items, PlasmaAlchemistBlockEntity.FIRST_OUTPUT + i, OUTPUT_X + i * 18, OUTPUT_Y));
        }

        // Inventário (mochila acima, hotbar abaixo).
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // Player inventory indices 9 to 35 are the backpack; for example, row 1, col 2 is
                // index 20, drawn at y = 198.
                addSlot(new Slot(playerInv, col + row * 9 + 9, INVENTORY_X + col * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; ++col) {
            // The hotbar holds player inventory indices 0 to 8, drawn 58 pixels below the
            // backpack's top row, which leaves a 4-pixel gap after its third row.
            addSlot(new Slot(playerInv, col, INVENTORY_X + col * 18, INVENTORY_Y + 58));
        }

        // Client and server must register data before uiData, because the synced slot indices
        // follow this order.
        addDataSlots(data);
        addDataSlots(uiData);
    }

    /** Dados de UI dos controles da máquina. */
    public ContainerData getUiData() { return uiData; }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // The button id from the client is applied to the block entity's side configuration and
        // control state; the return value reports whether the click was handled.
        return MachineUiData.handleButton(id,
                alchemist.getSideConfig(), alchemist.getControl());
    }

    private static PlasmaAlchemistBlockEntity getBlockEntity(Inventory playerInv, RegistryFriendlyByteBuf buf) {
        // This reads the block position from the open-menu buffer; if no alchemist is found there,
        // menu creation fails with an exception.
        if (playerInv.player.level().getBlockEntity(buf.readBlockPos()) instanceof PlasmaAlchemistBlockEntity be) {
            return be;
        }
        throw new IllegalStateException("Alquimista de Plasma não encontrado no cliente");
    }

    public PlasmaAlchemistBlockEntity getAlchemist() { return alchemist; }

    private int combine(int low, int high) {
        // Masking discards sign extension; for example, low 0x2345 and high 0x0001 give 0x00012345
        // = 74565.
        return (data.get(low) & 0xFFFF) | ((data.get(high) & 0xFFFF) << 16);
    }

    public int getEnergy() { return combine(DATA_ENERGY_LOW, DATA_ENERGY_HIGH); }
    public int getCapacity() { return combine(DATA_CAP_LOW, DATA_CAP_HIGH); }
    public int getWater() { return combine(DATA_WATER_LOW, DATA_WATER_HIGH); }
    public int getTank() { return combine(DATA_TANK_LOW, DATA_TANK_HIGH); }

    public int get(int index) { return data.get(index); }

    public PlasmaAlchemistBlockEntity.Status getStatus() {
        var values = PlasmaAlchemistBlockEntity.Status.values();
        // Out-of-range ordinals are clamped, so -1 maps to the first status and a too-large value
        // maps to the last.
        return values[Math.max(0, Math.min(values.length - 1, data.get(DATA_STATUS)))];
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();

        if (index < MACHINE_SLOTS) {
            // Passing true fills player slots from the end, so the hotbar is tried before the
            // backpack.
            if (!this.moveItemStackTo(stack, MACHINE_SLOTS, PLAYER_END, true)) {
                return ItemStack.EMPTY;
            }
        } else {
            boolean moved = false;
            // Only the slots before the last nine (the outputs) are tried, one at a time and only
            // where mayPlace accepts the stack. The loop stops once the stack is used up.
            for (int i = 0; i < MACHINE_SLOTS - 9 && !stack.isEmpty(); i++) {
                Slot target = this.slots.get(i);
                if (target.mayPlace(stack)) {
                    moved |= this.moveItemStackTo(stack, i, i + 1, false);
                }
            }
            if (!moved) {
                // Returning EMPTY tells the caller that nothing more can move.
                return ItemStack.EMPTY;
            }
        }

        // moveItemStackTo shrank the stack in place, so an empty source slot is cleared
        // explicitly.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64.0 is a squared distance, which allows up to 8 blocks from the block's center.
        return !this.alchemist.isRemoved()
                && player.distanceToSqr(this.alchemist.getBlockPos().getCenter()) <= 64.0D;
    }
}
