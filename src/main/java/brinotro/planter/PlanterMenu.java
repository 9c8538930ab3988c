/*
 * Menu of the planter machine: it adds the machine slots first (core, seeds, soils, fertilizer,
 * water, cards, outputs) and then the 36 player slots, so quickMoveStack can split the two by
 * index. The client constructor reads the block position from the buffer and starts with blank
 * data holders. The server constructor passes in the block entity's own data, and the registered
 * data slots copy those values into the client holders. The getters rebuild values from the synced
 * ints, and the slot subclasses apply the planter's plot and card unlocks.
 */
package brinotro.planter;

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
import brinotro.machine.side.HiddenSlots;
import brinotro.machine.side.MachineUiData;
import brinotro.registry.ModMenus;

/**
 * Planter: slot 0 is the core and slots 1.. follow the machine's inventory
 * (9 seeds, 9 soils, fertilizer, water, 5 cards, 16 outputs); then comes the
 * player inventory.
 */
public class PlanterMenu extends AbstractContainerMenu {
    /**
     * Indices into data. Energy and capacity take two entries each, holding the low and high 16
     * bits that combine joins back together.
     */
    public static final int DATA_ENERGY_LOW = 0, DATA_ENERGY_HIGH = 1;
    public static final int DATA_CAP_LOW = 2, DATA_CAP_HIGH = 3;
    public static final int DATA_STATUS = 4;
    public static final int DATA_WATER = 5, DATA_WATER_CAP = 6;
    public static final int DATA_COST = 7;
    public static final int DATA_FERTILIZER = 8;
    public static final int DATA_PENDING = 9;

    /** Screen geometry: the 9 plots in 3x3, each with seed and soil side by side. */
    public static final int PLOTS_X = 34, PLOTS_Y = 20, PLOT_STEP_X = 66, PLOT_STEP_Y = 21;
    public static final int CORE_X = 10, CORE_Y = 22;
    public static final int CARD_X = 10, CARD_Y = 44;
    public static final int SERVICE_Y = 92, FERTILIZER_X = 32, WATER_X = 52, OUTPUT_X = 128;
    public static final int INVENTORY_X = 37, INVENTORY_Y = 185;

    /**
     * The machine slot count is the core plus the block entity's slots. PLAYER_END is the
     * exclusive end of the 36 player slots that follow them.
     */
    private static final int MACHINE_SLOTS = 1 + PlanterBlockEntity.SLOTS;
    private static final int PLAYER_END = MACHINE_SLOTS + 36;

    private final PlanterBlockEntity planter;
    private final ContainerData data;
    private final ContainerData uiData;

    /**
     * Client side: the planter is looked up at the position written in the buffer, and the data
     * holders stay empty until the server's values arrive.
     */
    public PlanterMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        this(id, inventory, get(inventory, buf), new SimpleContainerData(PlanterBlockEntity.DATA_COUNT),
                new SimpleContainerData(MachineUiData.COUNT));
    }

    /**
     * Server side: the UI data comes from the planter itself, so side and control buttons act on
     * its live state.
     */
    public PlanterMenu(int id, Inventory inventory, PlanterBlockEntity planter, ContainerData data) {
        this(id, inventory, planter, data, planter.getUiData());
    }

    private PlanterMenu(int id, Inventory inventory, PlanterBlockEntity planter, ContainerData data,
                        ContainerData uiData) {
        super(ModMenus.PLANTER.get(), id);
        this.planter = planter;
        this.data = data;
        this.uiData = uiData;
        var items = planter.getItems();

        // The order of the addSlot calls sets the menu indices, and quickMoveStack relies on it:
        // the core is index 0 and machine slots run up to MACHINE_SLOTS - 1.
        addSlot(new SlotItemHandler(planter.getCore(), 0, CORE_X, CORE_Y));
        for (int i = 0; i < PlanterBlockEntity.PLOTS; i++) {
            addSlot(new PlotSlot(PlanterBlockEntity.SLOT_SEED + i, i, plotX(i) + 18));
        }
        for (int i = 0; i < PlanterBlockEntity.PLOTS; i++) {
            addSlot(new PlotSlot(PlanterBlockEntity.SLOT_SOIL + i, i, plotX(i) + 38));
        }
        addSlot(new SlotItemHandler(items, PlanterBlockEntity.SLOT_FERTILIZER, FERTILIZER_X, SERVICE_Y));
        addSlot(new SlotItemHandler(items, PlanterBlockEntity.SLOT_WATER, WATER_X, SERVICE_Y));
        for (int i = 0; i < PlanterBlockEntity.CARDS; i++) {
            // A copy of i is needed for the anonymous slot. Card slot i accepts items only while i
            // is below unlockedCards, so with 2 unlocked only card slots 0 and 1 take items.
            int card = i;
            addSlot(new SlotItemHandler(items, PlanterBlockEntity.FIRST_CARD + i, CARD_X, CARD_Y + i * 18) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return card < planter.unlockedCards() && super.mayPlace(stack);
                }
            });
        }
        // Outputs form 4 columns. For example, i = 5 lands at column 1, row 1, that is OUTPUT_X +
        // 18 and SERVICE_Y + 18. Players can only take from these slots.
        for (int i = 0; i < PlanterBlockEntity.OUTPUTS; i++) {
            addSlot(new SlotItemHandler(items, PlanterBlockEntity.FIRST_OUTPUT + i,
                    OUTPUT_X + (i % 4) * 18, SERVICE_Y + (i / 4) * 18) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return false;
                }
            });
        }

        // Backpack inventory indices 9 to 35 in three rows, then the hotbar (0 to 8) 58 pixels
        // below the first row.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, INVENTORY_X + col * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, INVENTORY_X + col * 18, INVENTORY_Y + 58));
        }
        // Without these registrations the client copies of both data sets would stay at zero.
        addDataSlots(data);
        addDataSlots(uiData);
    }

    /** Seed or soil of a plot: hidden while the plot is not shown, and accepts only on unlocked plots. */
    private class PlotSlot extends SlotItemHandler {
        private final int plot;

        PlotSlot(int index, int plot, int x) {
            super(planter.getItems(), index, x, plotY(plot));
            this.plot = plot;
        }

        /**
         * An inactive slot is neither drawn nor clickable, so a hidden plot cannot be reached.
         */
        @Override
        public boolean isActive() {
            return planter.plotVisible(plot) && !HiddenSlots.isHidden(this);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return plot < planter.unlockedPlots() && super.mayPlace(stack);
        }
    }

    /** X of the plot (the corner of the plant drawing; seed at +18, soil at +38). */
    public static int plotX(int plot) {
        return PLOTS_X + (plot % 3) * PLOT_STEP_X;
    }

    public static int plotY(int plot) {
        return PLOTS_Y + (plot / 3) * PLOT_STEP_Y;
    }

    private static PlanterBlockEntity get(Inventory inventory, RegistryFriendlyByteBuf buf) {
        if (inventory.player.level().getBlockEntity(buf.readBlockPos()) instanceof PlanterBlockEntity be) {
            return be;
        }
        throw new IllegalStateException("Plantador não encontrado no cliente");
    }

    public PlanterBlockEntity getMachine() {
        return planter;
    }

    public ContainerData getUiData() {
        return uiData;
    }

    /**
     * The mask drops sign extension. For example, a low entry of 0x86A0 and a high entry of 1 give
     * 0x186A0 = 100000.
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

    /**
     * Water and the single-entry values are masked to 0..65535.
     */
    public int getWater() {
        return data.get(DATA_WATER) & 0xFFFF;
    }

    public int getWaterCapacity() {
        return data.get(DATA_WATER_CAP) & 0xFFFF;
    }

    /** FE per tick of the growing plots. */
    public int getCost() {
        return data.get(DATA_COST) & 0xFFFF;
    }

    public int getFertilizerTicks() {
        return data.get(DATA_FERTILIZER) & 0xFFFF;
    }

    /** Harvested items waiting for room in the output. */
    public int getPending() {
        return data.get(DATA_PENDING) & 0xFFFF;
    }

    /**
     * Every button id goes to the shared handler along with this planter's side configuration and
     * control state.
     */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        return MachineUiData.handleButton(id, planter.getSideConfig(), planter.getControl());
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Machine slots empty into the player range. With the reverse flag, the search starts from
        // the end of that range, so the hotbar comes before the backpack.
        if (index < MACHINE_SLOTS) {
            if (!moveItemStackTo(stack, MACHINE_SLOTS, PLAYER_END, true)) return ItemStack.EMPTY;
        } else if (stack.getItem() instanceof TierCoreItem) {
            if (!moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
        } else {
            // First machine slot that accepts the item (outputs never accept).
            boolean moved = false;
            // mayPlace is checked first because moveItemStackTo also tops up matching stacks
            // without asking the slot, which would otherwise feed outputs or locked slots. The
            // loop ends as soon as the stack is used up.
            for (int i = 1; i < MACHINE_SLOTS && !stack.isEmpty(); i++) {
                if (slots.get(i).mayPlace(stack)) {
                    moved |= moveItemStackTo(stack, i, i + 1, false);
                }
            }
            if (!moved) return ItemStack.EMPTY;
        }
        // The slot's stack was changed in place, so an empty stack is cleared and a partial one is
        // marked changed. The copy taken before the move is returned.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is 8 squared: the player must stay within 8 blocks of the block's centre.
        return !planter.isRemoved() && player.distanceToSqr(planter.getBlockPos().getCenter()) <= 64;
    }
}
