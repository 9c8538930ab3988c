/*
 * Enumerates the upgrade card kinds, each carrying a registry id, a highest level and the set of
 * machine types it applies in. The id feeds both the item registry path in itemId and the
 * translation key in getDisplayName. FORTUNE and SILK_TOUCH form the only conflicting pair,
 * reported both by isCompatibleWith and by getIncompatible.
 */
package brinotro.item;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.network.chat.Component;

import brinotro.machine.MachineType;

public enum CardType {
    SPEED("speed", 3, EnumSet.allOf(MachineType.class)),
    STACK("stack", 3, EnumSet.allOf(MachineType.class)),
    FORTUNE("fortune", 3, EnumSet.of(MachineType.MINERAL)),
    SILK_TOUCH("silk_touch", 1, EnumSet.of(MachineType.MINERAL)),
    LOOTING("looting", 3, EnumSet.of(MachineType.PASTORAL, MachineType.SHADOW)),
    SMELTER("smelter", 1, EnumSet.allOf(MachineType.class)),
    EFFICIENCY("efficiency", 3, EnumSet.allOf(MachineType.class)),
    /**
     * ABUNDANT_HARVEST, SEED_FILTER and COMPOSTING have an empty machine set, so worksIn returns
     * false for every machine type.
     */
    ABUNDANT_HARVEST("abundant_harvest", 3, EnumSet.noneOf(MachineType.class)),
    SEED_FILTER("seed_filter", 1, EnumSet.noneOf(MachineType.class)),
    COMPOSTING("composting", 1, EnumSet.noneOf(MachineType.class));

    private final String id;
    private final int maxLevel;
    private final Set<MachineType> machines;

    CardType(String id, int maxLevel, Set<MachineType> machines) {
        this.id = id;
        this.maxLevel = maxLevel;
        this.machines = machines;
    }

    public String getId() {
        return id;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public boolean worksIn(MachineType type) {
        return machines.contains(type);
    }

    /**
     * Returns the stored set itself, the same instance that worksIn reads.
     */
    public Set<MachineType> getMachines() {
        return machines;
    }

    /** Whether two effect slots on the same machine may both be filled (FORTUNE ↔ SILK_TOUCH exclude). */
    public boolean isCompatibleWith(CardType other) {
        // The check is symmetric; any other pair, including a type paired with itself, counts as
        // compatible.
        return !((this == FORTUNE && other == SILK_TOUCH) || (this == SILK_TOUCH && other == FORTUNE));
    }

    /** The conflicting card for the incompatibility hint, or null. */
    public CardType getIncompatible() {
        return switch (this) {
            case FORTUNE -> SILK_TOUCH;
            case SILK_TOUCH -> FORTUNE;
            default -> null;
        };
    }

    public Component getDisplayName() {
        return Component.translatable("card_type.brinotro." + id);
    }

    /** Registry path of the item for a given level: single-level cards have no level suffix ({@code _card}). */
    public String itemId(int level) {
        // For example, SPEED at level 2 gives speed_card_2, while SILK_TOUCH gives silk_touch_card
        // whatever level is passed.
        return maxLevel == 1 ? id + "_card" : id + "_card_" + level;
    }
}
