package brinotro.tool;

import java.util.Locale;

/** A tool type a Power of Energy material forges into. */
public enum ToolKind {
    SWORD(2),
    PICKAXE(3),
    AXE(3),
    SHOVEL(1),
    HOE(2),
    PAXEL(6),
    SHEARS(2),
    BOW(3),
    CROSSBOW(3),
    SHIELD(2),
    PLASMA_GUN(4);

    /** Ingots one tool of this kind costs. */
    private final int ingots;

    ToolKind(int ingots) {
        this.ingots = ingots;
    }

    /** Lower-case name of this kind. */
    public String id() {
        // Locale.ROOT keeps the lower-casing the same whatever the system locale.
        return name().toLowerCase(Locale.ROOT);
    }

    public int ingots() {
        return ingots;
    }

    /** Whether this kind uses a special model. */
    public boolean isSpecialModel() {
        return this == BOW || this == CROSSBOW || this == SHIELD || this == PLASMA_GUN;
    }
}
