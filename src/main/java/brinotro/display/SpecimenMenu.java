/*
 * Container menu for a specimen capsule: one specimen slot (menu index 0), then the 27
 * main-inventory slots and the 9 hotbar slots. The server constructor wraps the capsule's own item
 * handler and ContainerData. The client constructor reads only the block position and builds empty
 * placeholders of the same sizes, which slot and data syncing then fill. Button clicks reach the
 * capsule only where a live capsule exists.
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
 * Menu of the specimen capsule: the specimen slot and the liquid, colour
 * and sound buttons, above the player inventory.
 */
public class SpecimenMenu extends AbstractContainerMenu {

    /**
     * Pixel positions in the screen; the player grid starts at x 8, and each cell is 18 pixels
     * wide.
     */
    public static final int SLOT_X = 44;
    public static final int SLOT_Y = 40;
    public static final int INVENTORY_Y = 90;

    /**
     * Null on the client, which is how clickMenuButton and stillValid tell the two sides apart.
     */
    @Nullable
    private final SpecimenBlockEntity capsule;
    private final BlockPos pos;
    private final ContainerData data;

    /** Client: the opening packet carries the capsule's position. */
    public SpecimenMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extra) {
        // The client's data container must have DATA_COUNT entries so that its indexes match the
        // server's.
        this(containerId, inventory, null, extra.readBlockPos(), new ItemStackHandler(1),
                new SimpleContainerData(SpecimenBlockEntity.DATA_COUNT));
    }

    /** Server: the live capsule holds the slot and the data. */
    public SpecimenMenu(int containerId, Inventory inventory, SpecimenBlockEntity capsule) {
        this(containerId, inventory, capsule, capsule.getBlockPos(), capsule.getSpecimen(), capsule.getData());
    }

    private SpecimenMenu(int containerId, Inventory inventory, @Nullable SpecimenBlockEntity capsule,
                         BlockPos pos, IItemHandler specimen, ContainerData data) {
        super(ModMenus.SPECIMEN.get(), containerId);
        this.capsule = capsule;
        this.pos = pos;
        this.data = data;
        // Registers each data index for syncing, so liquid(), color() and sound() on the client
        // read the server's values.
        addDataSlots(data);

        addSlot(new SlotItemHandler(specimen, 0, SLOT_X, SLOT_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Empty stacks and stacks the capsule does not accept are refused; getMaxStackSize
                // below limits the slot to one item.
                return !stack.isEmpty() && SpecimenBlockEntity.accepts(stack);
            }

            @Override
            public int getMaxStackSize() {
                return 1;
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory index col + row*9 + 9 covers 9 to 35 (row 2, col 8 gives 35); these
                // become menu slots 1 to 27.
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Hotbar indexes 0 to 8 become menu slots 28 to 36. They sit 58 pixels below the
            // grid's top: three rows of 18 plus a 4-pixel gap.
            addSlot(new Slot(inventory, col, 8 + col * 18, INVENTORY_Y + 58));
        }
    }

    public boolean liquid() {
        return data.get(SpecimenBlockEntity.DATA_LIQUID) != 0;
    }

    /** Id of the chosen {@code DyeColor}. */
    public int color() {
        return data.get(SpecimenBlockEntity.DATA_COLOR);
    }

    public boolean sound() {
        return data.get(SpecimenBlockEntity.DATA_SOUND) != 0;
    }

    /** Panel buttons: 0 liquid, 1/2 next/previous colour, 3 sound. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Ids outside 0 to 3 return false, so unknown buttons are ignored.
        if (id < 0 || id > 3) {
            return false;
        }
        // With a null capsule (the client) the call still returns true, but only the server's call
        // changes the capsule.
        if (capsule != null) {
            capsule.button(id);
        }
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Shift-clicking the specimen sends it to the player's slots, filling from the end (hotbar
        // first). Any player slot sends its stack only to slot 0.
        if (index == 0) {
            if (!moveItemStackTo(stack, 1, slots.size(), true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 0, 1, false)) {
            return ItemStack.EMPTY;
        }
        // An emptied source slot is cleared; a partly moved stack only marks the slot changed.
        // Returning EMPTY when nothing moved ends the shift-click.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // Because && binds tighter than ||, this reads as: no capsule (client), or a capsule that
        // is not removed and whose block centre is within 8 blocks (8² = 64).
        return capsule == null || !capsule.isRemoved()
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64;
    }
}
