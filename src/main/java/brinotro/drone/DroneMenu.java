/*
 * Container menu for a drone entity. Its slot order is: the module slots, then the drone's
 * inventory, then the 36 player slots; quickMoveStack relies on that order. The client constructor
 * looks up the drone by entity id and builds empty containers that slot syncing fills. Ten synced
 * data values carry the energy, capacity, mode, health, collector flag, target mode and unlocked
 * module count. Module placement and the second half of the inventory both depend on those synced
 * values, so the layout follows modules being installed.
 */
package brinotro.drone;

import javax.annotation.Nullable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import brinotro.registry.ModMenus;

/**
 * Drone menu: the five module slots (0-4, only those unlocked by the material
 * accept items), the drone's inventory (the second half only with the Collector)
 * and the player's. The numbers arrive through the drone's {@code ContainerData}.
 */
public class DroneMenu extends AbstractContainerMenu {

    /**
     * Index layout: 0-1 energy, 2-3 capacity, 4 mode, 5 health ×10, 6 max health ×10, 7 collector
     * flag, 8 target mode, 9 unlocked module slots.
     */
    public static final int DATA_COUNT = 10;

    public static final int MODULE_X = 5, MODULE_Y = 40;
    public static final int INVENTORY_X = 108, INVENTORY_Y = 18;
    public static final int PLAYER_X = 108, PLAYER_Y = 140;

    /**
     * Exclusive ends of the slot ranges: modules run from 0 to MODULES-1, the drone inventory up
     * to DRONE_END, the player slots up to PLAYER_END.
     */
    private static final int MODULES = DroneEntity.MODULE_SLOTS;
    private static final int DRONE_END = MODULES + DroneEntity.INVENTORY_SIZE;
    private static final int PLAYER_END = DRONE_END + 36;

    /**
     * Null on the client when the entity id does not resolve to a DroneEntity. In that case
     * buttons return false and stillValid fails.
     */
    @Nullable
    private final DroneEntity drone;
    private final SimpleContainer moduleSlots;
    private final ContainerData data;

    /** Client: the opening packet carries the entity id. */
    public DroneMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        // The inventory container comes before the module container, matching the parameter order
        // of the constructor below.
        this(id, inv, inv.player.level().getEntity(buf.readVarInt()) instanceof DroneEntity d ? d : null,
                new SimpleContainer(DroneEntity.INVENTORY_SIZE), new SimpleContainer(MODULES),
                new SimpleContainerData(DATA_COUNT));
    }

    public DroneMenu(int id, Inventory inv, @Nullable DroneEntity drone, SimpleContainer inventory,
                     SimpleContainer moduleSlots, ContainerData data) {
        super(ModMenus.DRONE.get(), id);
        this.drone = drone;
        this.moduleSlots = moduleSlots;
        this.data = data;

        for (int i = 0; i < MODULES; i++) {
            addSlot(new Slot(moduleSlots, i, MODULE_X + i * 18, MODULE_Y) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    // Placement is checked against the synced unlocked count and this slot's
                    // index, so it applies the same way on both sides.
                    return DroneEntity.canPlaceModule(container, getModuleSlots(), getContainerSlot(), stack);
                }

                @Override
                public int getMaxStackSize() {
                    return 1;
                }
            });
        }
        // Drone inventory: without the Collector, only the first three rows.
        for (int i = 0; i < DroneEntity.INVENTORY_SIZE; i++) {
            // Slots from BASE_SLOTS onward form the half that needs the Collector.
            boolean extra = i >= DroneEntity.BASE_SLOTS;
            // Nine per row: slot 10 lands at column 1, row 1, which is x 126 and y 36.
            addSlot(new Slot(inventory, i, INVENTORY_X + (i % 9) * 18, INVENTORY_Y + (i / 9) * 18) {
                @Override
                public boolean isActive() {
                    // Inactive slots are hidden, and mayPlace follows the same check, so hidden
                    // slots also refuse items. The flag is read on every call, so the slots change
                    // as soon as the synced value does.
                    return !extra || hasCollector();
                }

                @Override
                public boolean mayPlace(ItemStack stack) {
                    return isActive();
                }
            });
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory indexes 9 to 35, then hotbar indexes 0 to 8 placed 58 pixels
                // lower.
                addSlot(new Slot(inv, col + row * 9 + 9, PLAYER_X + col * 18, PLAYER_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inv, col, PLAYER_X + col * 18, PLAYER_Y + 58));
        }
        addDataSlots(data);
    }

    @Nullable
    public DroneEntity getDrone() {
        return drone;
    }

    public int getEnergy() {
        // Each int travels as two 16-bit halves. For example, 100000 = 0x186A0 is sent as 0x86A0
        // at index 0 and 0x1 at index 1. Masking keeps a half such as 0x86A0 from adding sign bits
        // if it comes back negative.
        return (data.get(0) & 0xFFFF) | ((data.get(1) & 0xFFFF) << 16);
    }

    public int getCapacity() {
        return (data.get(2) & 0xFFFF) | ((data.get(3) & 0xFFFF) << 16);
    }

    public int getMode() {
        return data.get(4);
    }

    public float getHealth() {
        // Health is sent in tenths: 205 reads as 20.5.
        return data.get(5) / 10F;
    }

    public float getMaxHealth() {
        return data.get(6) / 10F;
    }

    public boolean hasCollector() {
        return data.get(7) != 0;
    }

    public int getTargetMode() {
        return data.get(8);
    }

    /** Module slots unlocked by the drone's material. */
    public int getModuleSlots() {
        return data.get(9);
    }

    /**
     * Counts the occupied module slots in this menu's container, so on the client it reflects the
     * synced contents.
     */
    public int installedModules() {
        int n = 0;
        for (int i = 0; i < MODULES; i++) {
            if (!moduleSlots.getItem(i).isEmpty()) n++;
        }
        return n;
    }

    /** Buttons: 0 follow, 1 stay, 2 store, 3 next target mode. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        return drone != null && drone.handleButton(id);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Items from the module or drone slots go to the player slots, filling from the end
        // (hotbar first).
        if (index < DRONE_END) {
            if (!moveItemStackTo(stack, DRONE_END, PLAYER_END, true)) return ItemStack.EMPTY;
        } else if (stack.getItem() instanceof DroneModuleItem) {
            boolean moved = false;
            for (int i = 0; i < MODULES && !moved; i++) {
                if (!slots.get(i).hasItem() && slots.get(i).mayPlace(stack)) {
                    moved = moveItemStackTo(stack, i, i + 1, false);
                }
            }
            if (!moved) return ItemStack.EMPTY;
        } else {
            // Other items go only into the drone inventory. The end index stops at BASE_SLOTS
            // unless the Collector flag is set, so hidden slots are never filled.
            int end = MODULES + (hasCollector() ? DroneEntity.INVENTORY_SIZE : DroneEntity.BASE_SLOTS);
            if (!moveItemStackTo(stack, MODULES, end, false)) return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu requires a loaded, living drone owned by the player and within 8 blocks; a
        // client menu with no drone is never valid.
        return drone != null && drone.isAlive() && drone.isOwner(player) && player.distanceToSqr(drone) <= 64.0;
    }
}
