package brinotro.multiblock;

/** Which port block a {@link StructurePortBlock} is. */
public enum PortType {
    /**
     * This is fixed for each port block instance. A port entity answers only for its own type.
     */
    ENERGY, ITEMS, FLUIDS
}
