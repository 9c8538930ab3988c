/*
 * Container menu for a generator block entity. It places a core slot, card slots and output slots
 * over the machine's item handler, then the player's inventory and hotbar, and syncs two
 * ContainerData arrays. On the server the block entity passes in live data. On the client the
 * buffer constructor finds the same block entity by position and starts with empty arrays that the
 * sync fills in. Getters decode the synced integers, and quick-move routes items by type between
 * the machine slots and the player slots.
 */
package brinotro.machine;

import javax.annotation.Nullable;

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
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

import brinotro.config.PoeConfig;
import brinotro.item.CardMath;
import brinotro.item.TierCoreItem;
import brinotro.machine.side.MachineUiData;
import brinotro.multiblock.StructureValidator;
import brinotro.registry.ModMenus;

public class GeneratorMenu extends AbstractContainerMenu {

    /**
     * Indices into the main data array. Energy, capacity and cost each use a LOW/HIGH pair, and
     * DATA_COUNT sizes the client array, so it must stay one past the highest index.
     */
    public static final int DATA_PROGRESS = 0;
    public static final int DATA_MAX_PROGRESS = 1;
    public static final int DATA_ENERGY_LOW = 2;
    public static final int DATA_ENERGY_HIGH = 3;
    public static final int DATA_CAPACITY_LOW = 4;
    public static final int DATA_CAPACITY_HIGH = 5;
    public static final int DATA_STATUS = 6;
    public static final int DATA_COST_LOW = 7;
    public static final int DATA_COST_HIGH = 8;
    public static final int DATA_FORMED = 9;
    public static final int DATA_STRUCTURE_PROBLEM = 10;
    public static final int DATA_STRUCTURE_EXPECTED = 11;
    public static final int DATA_MODE = 12;
    public static final int DATA_COUNT = 13;

    /** Botão do menu que alterna o modo da máquina. */
    public static final int BUTTON_TOGGLE_MODE = 0;

    public static final int IMAGE_WIDTH = 204;
    public static final int IMAGE_HEIGHT = 246;

    public static final int CORE_X = 12;
    public static final int CORE_Y = 26;
    public static final int CARD_X = 40;
    public static final int CARD_Y = 26;
    public static final int OUTPUT_X = 12;
    public static final int OUTPUT_Y = 72;
    public static final int OUTPUT_COLUMNS = 9;
    public static final int PLAYER_INV_X = 21;
    public static final int PLAYER_INV_Y = 164;
    public static final int HOTBAR_Y = 222;

    /**
     * Menu slot indices as the constructor adds them: machine slots fill 0 to 41 and the player's
     * 36 slots fill 42 to 77. Quick-move treats 69 (42 plus 27 main slots) as the first hotbar
     * slot. End values are exclusive.
     */
    private static final int MENU_CORE = 0;
    private static final int MENU_CARDS_START = 1;
    private static final int MENU_CARDS_END = 6;
    private static final int MENU_MACHINE_END = 42;
    private static final int MENU_PLAYER_END = 78;

    private final AbstractGeneratorBlockEntity machine;
    private final ContainerData data;
    private final ContainerData uiData;

    /**
     * The server must write the machine's BlockPos first in the extra data.
     */
    public GeneratorMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, playerInventory, getMachine(playerInventory, extraData),
                new SimpleContainerData(DATA_COUNT),
                new SimpleContainerData(MachineUiData.COUNT));
    }

    public GeneratorMenu(int containerId, Inventory playerInventory, AbstractGeneratorBlockEntity machine,
                         ContainerData data, ContainerData uiData) {
        super(ModMenus.GENERATOR.get(), containerId);
        this.machine = machine;
        this.data = data;
        this.uiData = uiData;

        // The add order (core, cards, outputs, main inventory, hotbar) is what the MENU_* indices
        // and the quick-move ranges rely on, so reordering it breaks shift-clicking.
        ItemStackHandler inv = machine.getInventory();
        addSlot(new CoreSlot(inv, AbstractGeneratorBlockEntity.SLOT_CORE, CORE_X, CORE_Y));
        for (int i = 0; i < AbstractGeneratorBlockEntity.CARD_SLOTS; i++) {
            addSlot(new CardSlot(inv, AbstractGeneratorBlockEntity.FIRST_CARD_SLOT + i, i, CARD_X + i * 18, CARD_Y));
        }
        for (int i = 0; i < AbstractGeneratorBlockEntity.OUTPUT_SLOTS; i++) {
            // Outputs wrap every nine columns on an 18-pixel grid. For example, output 10 lands at
            // column 1, row 1, drawn at x 30, y 90.
            int col = i % OUTPUT_COLUMNS;
            int row = i / OUTPUT_COLUMNS;
            addSlot(new OutputSlot(inv, AbstractGeneratorBlockEntity.FIRST_OUTPUT_SLOT + i, OUTPUT_X + col * 18, OUTPUT_Y + row * 18));
        }

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInventory, col + row * 9 + 9, PLAYER_INV_X + col * 18, PLAYER_INV_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, PLAYER_INV_X + col * 18, HOTBAR_Y));
        }

        addDataSlots(data);
        addDataSlots(uiData);
    }

    private static AbstractGeneratorBlockEntity getMachine(Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        // If no generator block entity is at the read position, opening the menu fails with an
        // exception.
        BlockEntity blockEntity = playerInventory.player.level().getBlockEntity(extraData.readBlockPos());
        if (blockEntity instanceof AbstractGeneratorBlockEntity generator) {
            return generator;
        }
        throw new IllegalStateException("Block entity do gerador não encontrado no cliente");
    }

    /**
     * Each synced data slot carries only 16 bits, so 32-bit values are split into two halves, and
     * masking removes sign extension. Example: energy 100000 is low 34464 and high 1, and 34464 |
     * (1 << 16) gives back 100000.
     */
    private int combine(int lowIndex, int highIndex) {
        return (data.get(lowIndex) & 0xFFFF) | ((data.get(highIndex) & 0xFFFF) << 16);
    }

    public int getProgress() {
        return data.get(DATA_PROGRESS) & 0xFFFF;
    }

    public int getMaxProgress() {
        // Clamped to at least 1, so a progress ratio never divides by zero, even before the first
        // sync.
        return Math.max(1, data.get(DATA_MAX_PROGRESS) & 0xFFFF);
    }

    public int getEnergy() {
        return combine(DATA_ENERGY_LOW, DATA_ENERGY_HIGH);
    }

    public int getCapacity() {
        return combine(DATA_CAPACITY_LOW, DATA_CAPACITY_HIGH);
    }

    public int getEnergyCost() {
        return combine(DATA_COST_LOW, DATA_COST_HIGH);
    }

    public MachineStatus getStatus() {
        return MachineStatus.byId(data.get(DATA_STATUS));
    }

    public AbstractGeneratorBlockEntity getMachine() {
        return machine;
    }

    public boolean isFormed() {
        return data.get(DATA_FORMED) != 0;
    }

    public int getMode() {
        return data.get(DATA_MODE);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // MachineUiData handles side and control buttons first. The machine's own handler sees the
        // id only when that returns false.
        return MachineUiData.handleButton(id, machine.getSideConfig(), machine.getControl())
                || machine.handleMenuButton(id);
    }

    public ContainerData getUiData() {
        return uiData;
    }

    /** Bloco suspeito (índice salvo + 1 do DATA_STRUCTURE_PROBLEM). */
    @Nullable
    public BlockPos getStructureProblemPos() {
        // The stored value is the index plus one. A stored 0 means no problem, becomes -1 here and
        // returns null. Null also comes back when the block state lacks FACING to orient the
        // index.
        int index = data.get(DATA_STRUCTURE_PROBLEM) - 1;
        BlockState state = machine.getBlockState();
        if (index < 0 || !state.hasProperty(AbstractMachineBlock.FACING)) {
            return null;
        }
        return StructureValidator
                .fromIndex(machine.getBlockPos(), state.getValue(AbstractMachineBlock.FACING), index);
    }

    /** O que deveria estar no bloco destacado (DATA_STRUCTURE_EXPECTED). */
    public StructureValidator.Expected getStructureExpected() {
        var values = StructureValidator.Expected.values();
        int ordinal = data.get(DATA_STRUCTURE_EXPECTED);
        // Out-of-range ordinals fall back to CASING.
        return ordinal >= 0 && ordinal < values.length
                ? values[ordinal]
                : StructureValidator.Expected.CASING;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        // The core slot's pickup rule applies here too, so a locked core cannot be shift-clicked
        // out.
        if (!slot.hasItem() || !slot.mayPickup(player)) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        // Machine items go to the player's slots, filled from the last slot backwards, so the
        // hotbar is tried first.
        if (index < MENU_MACHINE_END) {
            if (!moveItemStackTo(stack, MENU_MACHINE_END, MENU_PLAYER_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, stack.getItem() instanceof TierCoreItem ? MENU_CORE : MENU_CARDS_START,
                stack.getItem() instanceof TierCoreItem ? MENU_CORE + 1 : MENU_CARDS_END, false)) {
            // When the machine refuses the stack, it moves from main inventory to hotbar or from
            // hotbar to main inventory instead.
            if (index < 69) {
                if (!moveItemStackTo(stack, 69, MENU_PLAYER_END, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (!moveItemStackTo(stack, MENU_MACHINE_END, 69, false)) {
                return ItemStack.EMPTY;
            }
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // Nothing moved, so returning EMPTY ends the shift-click.
        if (stack.getCount() == copy.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, stack);
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu closes once the block entity is removed or the player is more than 8 blocks (64
        // is 8 squared) from its center.
        return !machine.isRemoved() && player.distanceToSqr(machine.getBlockPos().getCenter()) <= 64.0;
    }

    public class CoreSlot extends SlotItemHandler {
        CoreSlot(IItemHandler handler, int index, int x, int y) {
            super(handler, index, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return stack.getItem() instanceof TierCoreItem core
                    && core.getTier() >= machine.getRequiredTierForCards();
        }

        @Override
        public boolean mayPickup(Player player) {
            // With a required tier of 0 or less the core is taken freely. Otherwise it can be
            // picked up only while the cursor holds a core of sufficient tier, so it can be
            // swapped but not taken with an empty cursor.
            int required = machine.getRequiredTierForCards();
            if (required <= 0) {
                return true;
            }
            ItemStack carried = player.containerMenu.getCarried();
            return carried.getItem() instanceof TierCoreItem core
                    && core.getTier() >= required;
        }

        @Override
        public int getMaxStackSize() {
            return 1;
        }
    }

    public class CardSlot extends SlotItemHandler {
        /**
         * Zero-based position among the card slots, separate from the handler index.
         */
        private final int cardIndex;

        CardSlot(IItemHandler handler, int index, int cardIndex, int x, int y) {
            super(handler, index, x, y);
            this.cardIndex = cardIndex;
        }

        public int getCardIndex() {
            return cardIndex;
        }

        public boolean isUnlocked() {
            // With 3 unlocked slots, positions 0 to 2 are open.
            return cardIndex < machine.getUnlockedCardSlots();
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return isUnlocked() && machine.canAcceptCard(cardIndex, stack);
        }

        @Override
        public int getMaxStackSize() {
            return PoeConfig.CARD_MAX_STACK.get();
        }

        @Override
        public int getMaxStackSize(ItemStack stack) {
            // Takes the lower of the inherited limit and CardMath's limit for this card.
            return Math.min(super.getMaxStackSize(stack),
                    CardMath.slotLimit(stack));
        }
    }

    public class OutputSlot extends SlotItemHandler {
        OutputSlot(IItemHandler handler, int index, int x, int y) {
            super(handler, index, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Players can take from output slots but never place into them.
            return false;
        }
    }
}
