/*
 * Container menu for a fluid generator. It exposes four machine slots (core, card, fluid input,
 * output), then the player inventory, then the upgrade slots, and it syncs twelve int values plus
 * the UI values to the client. The server builds it straight from the block entity and its live
 * ContainerData. The client builds it from a block position read off the buffer, with blank
 * SimpleContainerData that the sync fills later. The getters rebuild 32-bit values from two synced
 * 16-bit halves, and quickMoveStack sends shift-clicked items to a slot chosen by item type.
 */
package brinotro.fluid;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.items.SlotItemHandler;

import brinotro.item.TierCoreItem;
import brinotro.machine.side.MachineUiData;
import brinotro.machine.side.MenuLayout;
import brinotro.machine.upgrade.MachineUpgrades;
import brinotro.registry.ModMenus;

/** Menu dos geradores a líquido. */
public class FluidGeneratorMenu extends AbstractContainerMenu {

    // --- Sincronia de dados ---
    // Cada valor int é enviado em duas metades de 16 bits (LOW/HIGH); tier e status usam um índice cada.
    public static final int DATA_AMOUNT_LOW = 0, DATA_AMOUNT_HIGH = 1;
    public static final int DATA_CAPACITY_LOW = 2, DATA_CAPACITY_HIGH = 3;
    public static final int DATA_TIER = 4, DATA_STATUS = 5;
    public static final int DATA_ENERGY_LOW = 6, DATA_ENERGY_HIGH = 7;
    public static final int DATA_ENERGY_CAP_LOW = 8, DATA_ENERGY_CAP_HIGH = 9;
    public static final int DATA_FE_LOW = 10, DATA_FE_HIGH = 11;
    /**
     * Sizes the client's SimpleContainerData, so it must stay one past the highest DATA_ index.
     */
    public static final int DATA_COUNT = 12;

    /** Posições fixas dos elementos. */
    public static final int CORE_X = 22, CORE_Y = 40;    // núcleo
    public static final int CARD_X = 22, CARD_Y = 84;    // ficha
    public static final int IN_X = 158, IN_Y = 40;     // entrada de líquido
    public static final int OUT_X = 158, OUT_Y = 84;    // saída

    /**
     * Slot indices below this belong to the machine, which quickMoveStack uses as the split from
     * player and upgrade slots.
     */
    private static final int MACHINE_SLOTS = 4;

    private final FluidGeneratorBlockEntity generator;
    /**
     * Index of the first upgrade slot as returned by MachineUpgrades.addSlots; it stays -1 only
     * until the constructor finishes.
     */
    private int upgradeStart = -1;
    private final ContainerData data;
    private final ContainerData uiData;

    public ContainerData getUiData() {
        return uiData;
    }

    /**
     * Button ids go straight to MachineUiData.handleButton, and its result tells the caller
     * whether the click was handled.
     */
    public boolean clickMenuButton(net.minecraft.world.entity.player.Player player, int id) {
        return brinotro.machine.side.MachineUiData
                .handleButton(id, generator.getSideConfig(), generator.getControl());
    }

    /**
     * Client-side path: the generator is looked up by the position written into the buffer, and
     * both data holders start blank until synced.
     */
    public FluidGeneratorMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        this(id, inventory, getGenerator(inventory, buf), new SimpleContainerData(DATA_COUNT),
                new SimpleContainerData(MachineUiData.COUNT));
    }

    public FluidGeneratorMenu(int id, Inventory inventory, FluidGeneratorBlockEntity generator,
                              ContainerData data, ContainerData uiData) {
        super(ModMenus.FLUID_GENERATOR.get(), id);
        this.generator = generator;
        this.data = data;
        this.uiData = uiData;

        // Índices 0..3 = slots da máquina (núcleo, ficha, entrada, saída)
        addSlot(new SingleSlot(generator, FluidGeneratorBlockEntity.SLOT_CORE, CORE_X, CORE_Y));
        // The order in which slots are added fixes indices 0..3, and quickMoveStack hardcodes
        // those indices per slot.
        addSlot(new SingleSlot(generator, FluidGeneratorBlockEntity.SLOT_CARD, CARD_X, CARD_Y));
        addSlot(new SlotItemHandler(generator.getItems(), FluidGeneratorBlockEntity.SLOT_BUCKET_IN, IN_X, IN_Y));
        // Players cannot insert into the output slot; only the item handler itself fills it.
        addSlot(new SlotItemHandler(generator.getItems(), FluidGeneratorBlockEntity.SLOT_BUCKET_OUT, OUT_X, OUT_Y) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
        });

        // Inventário do jogador
        brinotro.machine.side.MenuLayout.addPlayerInventory(this::addSlot, inventory);
        // Upgrade slots come after the player inventory, so the range MACHINE_SLOTS..size in
        // quickMoveStack covers them too.
        upgradeStart = brinotro.machine.upgrade.MachineUpgrades.addSlots(this::addSlot, this.slots, generator.getUpgrades());
        // Registering both holders is what makes their values sync to the client each tick.
        addDataSlots(data);
        addDataSlots(uiData);
    }

    /**
     * Throws if the client has no FluidGeneratorBlockEntity at the sent position, so the menu
     * never holds a null generator.
     */
    private static FluidGeneratorBlockEntity getGenerator(Inventory inventory, RegistryFriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        BlockEntity be = inventory.player.level().getBlockEntity(pos);
        if (be instanceof FluidGeneratorBlockEntity gen) {
            return gen;
        }
        throw new IllegalStateException("Gerador de L\u00edquido n\u00e3o encontrado no cliente");
    }

    /** Slot de 1 item (núcleo/ficha). */
    public static class SingleSlot extends SlotItemHandler {
        SingleSlot(FluidGeneratorBlockEntity g, int index, int x, int y) {
            super(g.getItems(), index, x, y);
        }

        /**
         * Caps the core and card slots at one item each, whatever the handler allows.
         */
        @Override
        public int getMaxStackSize() { return 1; }
    }

    public FluidGeneratorBlockEntity getGenerator() { return generator; }

    /**
     * Masks each half to 16 bits so a half synced back as a negative short still adds 0..65535.
     * For example, low 0x86A0 and high 0x0001 give 0x186A0 = 100000.
     */
    private int combine(int low, int high) {
        return (data.get(low) & 0xFFFF) | ((data.get(high) & 0xFFFF) << 16);
    }

    public int getAmount() { return combine(DATA_AMOUNT_LOW, DATA_AMOUNT_HIGH); }
    public int getCapacity() { return combine(DATA_CAPACITY_LOW, DATA_CAPACITY_HIGH); }
    public int getTier() { return data.get(DATA_TIER); }
    public int getEnergy() { return combine(DATA_ENERGY_LOW, DATA_ENERGY_HIGH); }
    /**
     * Never returns below 1, so a caller dividing energy by it cannot divide by zero before the
     * first sync.
     */
    public int getEnergyCapacity() { return Math.max(1, combine(DATA_ENERGY_CAP_LOW, DATA_ENERGY_CAP_HIGH)); }
    public int getFePerTick() { return combine(DATA_FE_LOW, DATA_FE_HIGH); }

    public FluidGeneratorBlockEntity.Status getStatus() {
        var all = FluidGeneratorBlockEntity.Status.values();
        // Clamps the synced index into the enum's range: an unsynced 0 gives the first constant,
        // and any value past the end gives the last.
        return all[Math.max(0, Math.min(all.length - 1, data.get(DATA_STATUS)))];
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Upgrade moves are tried first, and a non-null result ends the shift-click there.
        var upgraded = brinotro.machine.upgrade.MachineUpgrades.quickMove(this.slots, index, upgradeStart, this::moveItemStackTo);
        if (upgraded != null) return upgraded;
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();

        if (index < MACHINE_SLOTS) {
            // Machine items go back to the player and upgrade slots, filled from the end first.
            if (!this.moveItemStackTo(stack, MACHINE_SLOTS, this.slots.size(), true)) return ItemStack.EMPTY;
        } else if (stack.getItem() instanceof TierCoreItem) {
            if (!this.moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
        } else if (stack.getItem() instanceof FluidCardItem) {
            if (!this.moveItemStackTo(stack, 1, 2, false)) return ItemStack.EMPTY;
        } else if (FluidUtil.getFluidHandler(stack.copyWithCount(1)).isPresent()) {
            if (!this.moveItemStackTo(stack, 2, 3, false)) return ItemStack.EMPTY;
        } else {
            return ItemStack.EMPTY;
        }

        // An emptied slot is cleared through setByPlayer; a partly moved stack only marks the slot
        // changed.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
        // Returning EMPTY when nothing moved stops the caller's repeated shift-move; returning the
        // copy signals that progress was made.
        return stack.getCount() == original.getCount() ? ItemStack.EMPTY : original;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is eight blocks squared.
        return !generator.isRemoved() && player.distanceToSqr(generator.getBlockPos().getCenter()) <= 64.0D;
    }
}
