package brinotro.display;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.ItemStack;

import brinotro.drone.DroneItem;

/** The four faces of the showcase stand: item, weapon, armour and drone. */
public enum DisplayKind {

    /** Any items; three slots in a row. */
    ITEMS("item_display", 3, false),
    /** Any one-stack items (weapons and tools); two slots. */
    WEAPONS("weapon_stand", 2, false),
    /** Four armour stands: helmet, chestplate, leggings, boots. */
    ARMOR("armor_display", 4, true),
    /** A drone mount; a single slot for an undeployed drone. */
    DRONE("drone_stand", 1, true);

    /**
     * The array order defines the armour slot indices: 0 head, 1 chest, 2 legs, 3 feet.
     */
    public static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    private final String id;
    private final int slots;
    private final boolean powered;

    DisplayKind(String id, int slots, boolean powered) {
        this.id = id;
        this.slots = slots;
        this.powered = powered;
    }

    public String id() {
        return id;
    }

    public int slots() {
        return slots;
    }

    /** Whether the stand holds energy (armour and drone). */
    public boolean powered() {
        return powered;
    }

    /** What may sit in {@code slot}; an empty stack always fits. */
    public boolean accepts(int slot, ItemStack stack) {
        // An empty stack always fits, so clearing a slot never fails validation.
        if (stack.isEmpty()) return true;
        return switch (this) {
            case ITEMS -> true;
            // Anything that does not stack counts as a weapon or tool.
            case WEAPONS -> stack.getMaxStackSize() == 1;
            // A piece of armour fits only its own index, so a helmet can never sit in the boots
            // slot.
            case ARMOR -> armorSlot(stack) == slot;
            // Only an undeployed drone item may be mounted.
            case DRONE -> stack.getItem() instanceof DroneItem && !DroneItem.isDeployed(stack);
        };
    }

    /** The armour slot {@code stack} belongs in, or -1 if it is not worn in one of {@link #ARMOR_SLOTS}. */
    public static int armorSlot(ItemStack stack) {
        Equipable equipable = Equipable.get(stack);
        // Items that are not Equipable, or that are worn in hands or other non-armour slots, yield
        // -1.
        if (equipable == null) return -1;
        EquipmentSlot slot = equipable.getEquipmentSlot();
        for (int i = 0; i < ARMOR_SLOTS.length; i++) {
            if (ARMOR_SLOTS[i] == slot) return i;
        }
        return -1;
    }
}
