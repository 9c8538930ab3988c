/*
 * Builds the server and client halves of a display stand's menu. The server constructor wires in
 * the block entity's item handler and energy data directly. The client constructor reads the kind
 * ordinal and block position from the opening buffer, then uses a fresh handler of matching size
 * and a SimpleContainerData that synced data slots fill. Slot indices run stand slots first, then
 * 27 inventory slots and 9 hotbar slots, an order quickMoveStack depends on. Energy and capacity
 * are rebuilt from their 16-bit halves.
 */
package brinotro.display;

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
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

import brinotro.registry.ModMenus;

/**
 * Menu of a display stand: the stand's items sit on a slot row matching its
 * kind, above the player inventory.
 */
public class DisplayMenu extends AbstractContainerMenu {

    public static final int SLOT_Y = 40;
    public static final int INVENTORY_Y = 90;

    // The energy level crosses the menu as four 16-bit halves, since data
    // slots only carry 16 bits each.
    public static final int DATA_ENERGY_LOW = 0;
    public static final int DATA_ENERGY_HIGH = 1;
    public static final int DATA_CAP_LOW = 2;
    public static final int DATA_CAP_HIGH = 3;
    public static final int DATA_COUNT = 4;

    /** Armour stands: the armour swap menu button. */
    public static final int BUTTON_SWAP_ARMOR = 0;

    private final DisplayKind kind;
    @Nullable
    private final DisplayBlockEntity display;
    private final BlockPos pos;
    private final ContainerData data;

    /** Client constructor: the extra buffer carries the kind and position. */
    public DisplayMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extra) {
        // The kind ordinal is read before the position, so the side opening the menu must write
        // them in that order.
        this(containerId, inventory,
                DisplayKind.values()[extra.readVarInt()], null,
                extra.readBlockPos(), null,
                new SimpleContainerData(DATA_COUNT));
    }

    /** Server constructor: the live block entity backs all slots and data. */
    public DisplayMenu(int containerId, Inventory inventory, DisplayBlockEntity display) {
        this(containerId, inventory, display.kind(), display,
                display.getBlockPos(), display.getItems(), display.getData());
    }

    private DisplayMenu(int containerId, Inventory inventory, DisplayKind kind,
                        @Nullable DisplayBlockEntity display, BlockPos pos,
                        @Nullable IItemHandler items, ContainerData data) {
        super(ModMenus.DISPLAY.get(), containerId);
        this.kind = kind;
        this.display = display;
        this.pos = pos;
        this.data = data;
        // Registering the data keeps the four energy values synced to the client while the menu is
        // open.
        addDataSlots(data);

        // On the client the slots sit on an empty handler of the right size, and their contents
        // arrive through normal slot syncing.
        IItemHandler handler = items != null ? items : new ItemStackHandler(kind.slots());
        for (int i = 0; i < kind.slots(); i++) {
            final int index = i;
            // mayPlace repeats the kind's per-slot rule, and the stack limit of one matches the
            // block entity's handler.
            addSlot(new SlotItemHandler(handler, i, slotX(kind, i), SLOT_Y) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return kind.accepts(index, stack);
                }

                @Override
                public int getMaxStackSize() {
                    return 1; // one item per slot — it is a display
                }
            });
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35 form the main grid in rows of nine, 18 pixels apart.
                // Hotbar indices 0 to 8 sit 58 pixels below the grid's top.
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, INVENTORY_Y + 58));
        }
    }

    /** Slot X positions, centred similarly for 3-wide and 4-wide rows. */
    public static int slotX(DisplayKind kind, int i) {
        int step = 24; // wider than the vanilla 18 to space the slots apart
        // For example, ITEMS with 3 slots gives width 54 + 12 = 66 and centre 88, so x is 55, 79
        // and 103. ARMOR with 4 slots gives width 72 + 18 = 90 and centre 76, so x is 31, 55, 79
        // and 103.
        int width = kind.slots() * 18 + (kind.slots() - 1) * (step - 18);
        // powered kinds centre their slots further left
        int center = kind.powered() ? 76 : 88;
        return center - width / 2 + i * step;
    }

    public DisplayKind kind() {
        return kind;
    }

    public BlockPos getPos() {
        return pos;
    }

    public long energy() {
        // Masking with 0xFFFFL keeps each half unsigned before joining, in case a half arrives
        // sign-extended; low 34464 and high 1 give 100000.
        return (data.get(DATA_ENERGY_LOW) & 0xFFFFL)
                | ((data.get(DATA_ENERGY_HIGH) & 0xFFFFL) << 16);
    }

    public long capacity() {
        return (data.get(DATA_CAP_LOW) & 0xFFFFL)
                | ((data.get(DATA_CAP_HIGH) & 0xFFFFL) << 16);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // The armour button counts as handled even on the client, where display is null. The swap
        // itself runs only where the block entity is present.
        if (id == BUTTON_SWAP_ARMOR && kind == DisplayKind.ARMOR) {
            if (display != null) {
                DisplayBlock.swapArmor(display, player);
            }
            return true;
        }
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        int own = kind.slots();
        // Stand slots move into the player slots, filled from the end so the hotbar comes first.
        // Player slots move into the stand, where mayPlace and the one-item limit apply.
        if (index < own) {
            // Returning EMPTY when nothing moved ends the shift-click loop.
            if (!moveItemStackTo(stack, own, slots.size(), true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 0, own, false)) {
            return ItemStack.EMPTY;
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
        // Because && binds tighter than ||, the client (display null) always passes. The server
        // requires the entity to still exist and the player to be within 8 blocks (64 squared) of
        // the block centre.
        return display == null || !display.isRemoved()
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64;
    }
}
