/*
 * Menu for the Experience Distiller: three machine slots, then the player inventory, then the
 * upgrade slots, plus two blocks of synced data slots. On the client the buffer constructor finds
 * the block entity at the position sent in the extra data and starts with empty data containers
 * that syncing fills. Each 32-bit value travels as a low and a high 16-bit slot that the getters
 * put back together. Button clicks go to the shared side/control handler first and then to the
 * distiller.
 */
package brinotro.distiller;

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

/** Experience Distiller: core, input and output containers; energy and tank through the data. */
public class ExperienceDistillerMenu extends AbstractContainerMenu {
    /**
     * Pairs of indexes into data holding the low and high 16 bits of one 32-bit value; the status
     * at index 8 is a single slot.
     */
    public static final int DATA_ENERGY_LOW = 0, DATA_ENERGY_HIGH = 1;
    public static final int DATA_CAP_LOW = 2, DATA_CAP_HIGH = 3;
    public static final int DATA_XP_LOW = 4, DATA_XP_HIGH = 5;
    public static final int DATA_TANK_LOW = 6, DATA_TANK_HIGH = 7;
    public static final int DATA_STATUS = 8;
    public static final int DATA_COUNT = 9;

    public static final int CORE_X = 94, CORE_Y = 36;
    public static final int IN_X = 66, OUT_X = 122, CONTAINER_Y = 96;

    private static final int MACHINE_SLOTS = 3;
    /**
     * Machine slots are 0 to 2 and the 36 player slots 3 to 38, so indexes from 39 up belong to
     * the upgrade slots.
     */
    private static final int PLAYER_END = MACHINE_SLOTS + 36;

    private final ExperienceDistillerBlockEntity distiller;
    private final ContainerData data;
    private final ContainerData uiData;
    /**
     * Stays -1 until the constructor has added the upgrade slots.
     */
    private int upgradeStart = -1;

    public ExperienceDistillerMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // Reads the block position written by the server when the menu opened; throws if no
        // distiller is there.
        this(id, inventory, get(inventory, buf), new SimpleContainerData(DATA_COUNT), new SimpleContainerData(MachineUiData.COUNT));
    }

    public ExperienceDistillerMenu(int id, Inventory inventory, ExperienceDistillerBlockEntity distiller,
                                   ContainerData data, ContainerData uiData) {
        super(ModMenus.EXPERIENCE_DISTILLER.get(), id);
        this.distiller = distiller;
        this.data = data;
        this.uiData = uiData;

        // 0 core, 1 input container, 2 output (take only).
        addSlot(new SlotItemHandler(distiller.getCoreSlot(), 0, CORE_X, CORE_Y));
        addSlot(new SlotItemHandler(distiller.getContainers(), ExperienceDistillerBlockEntity.SLOT_IN, IN_X, CONTAINER_Y));
        // The output can be taken from but never placed into, by hand or by shift-click.
        addSlot(new SlotItemHandler(distiller.getContainers(), ExperienceDistillerBlockEntity.SLOT_OUT, OUT_X, CONTAINER_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
        // The order of these calls fixes the slot indexes that MACHINE_SLOTS, PLAYER_END and
        // upgradeStart rely on.
        MenuLayout.addPlayerInventory(this::addSlot, inventory);
        upgradeStart = MachineUpgrades.addSlots(this::addSlot, slots, distiller.getUpgrades());
        // Registered in the same order on both sides so each data slot index matches its server
        // value.
        addDataSlots(data);
        addDataSlots(uiData);
    }

    private static ExperienceDistillerBlockEntity get(Inventory inventory, RegistryFriendlyByteBuf buf) {
        if (inventory.player.level().getBlockEntity(buf.readBlockPos()) instanceof ExperienceDistillerBlockEntity be) {
            return be;
        }
        throw new IllegalStateException("Destilador de Experiência não encontrado no cliente");
    }

    public ExperienceDistillerBlockEntity getDistiller() {
        return distiller;
    }

    public ContainerData getUiData() {
        return uiData;
    }

    private int combine(int low, int high) {
        // Masks each half to 16 bits before joining, e.g. low 0x86A0 and high 0x0001 give 0x186A0
        // = 100000.
        return (data.get(low) & 0xFFFF) | ((data.get(high) & 0xFFFF) << 16);
    }

    public int getEnergy() {
        return combine(DATA_ENERGY_LOW, DATA_ENERGY_HIGH);
    }

    public int getCapacity() {
        return combine(DATA_CAP_LOW, DATA_CAP_HIGH);
    }

    /** Stored experience, in mB. */
    public int getXpMb() {
        return combine(DATA_XP_LOW, DATA_XP_HIGH);
    }

    /** Tank capacity, in mB. */
    public int getTank() {
        return combine(DATA_TANK_LOW, DATA_TANK_HIGH);
    }

    public int getStatus() {
        return data.get(DATA_STATUS);
    }

    /** Deposit/withdraw experience, or the side and control buttons. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        // The distiller only sees the id when the shared handler does not take it.
        return MachineUiData.handleButton(id, distiller.getSideConfig(), distiller.getControl())
                || distiller.handleButton(id, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Upgrade moves are settled first; null means the slot or item is not an upgrade case and
        // the normal rules apply.
        ItemStack upgraded = MachineUpgrades.quickMove(slots, index, upgradeStart, this::moveItemStackTo);
        if (upgraded != null) {
            return upgraded;
        }
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (index < MACHINE_SLOTS) {
            // Machine slots empty into the player inventory, filling from the end.
            if (!moveItemStackTo(stack, MACHINE_SLOTS, PLAYER_END, true)) return ItemStack.EMPTY;
        } else if (index < PLAYER_END) {
            // Items valid for the core go to slot 0; anything else can only go to the input slot
            // 1.
            if (distiller.getCoreSlot().isItemValid(0, stack)) {
                if (!moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
            } else if (!moveItemStackTo(stack, 1, 2, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            // Other slots move nothing.
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is 8 blocks squared, measured to the block centre.
        return !distiller.isRemoved() && player.distanceToSqr(distiller.getBlockPos().getCenter()) <= 64.0;
    }
}
