package brinotro.building;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;

/**
 * Catálogo da linha de blocos de construção de sci-fi. Cada tipo gera um Bloco (+ BlockItem),
 * e, quando {@link #shapes()} é verdadeiro, também um Slab e uma Stair. Comportamentos compartilhados
 * por {@link Kind}: formato do bloco/eixo, transparência e faces ocultas entre encaixes idênticos.
 * A dureza é 1.5 nos tipos translúcidos e 2.5 nos demais.
 */
public enum BuildingType {
    /**
     * Each id becomes a registry path and must be unique, including the derived "_slab" and
     * "_stairs" paths.
     */
    REINFORCED_WALL_PANEL("reinforced_wall_panel", Mode.FULL, Kind.SOLID, 0, Family.PANELS, true,
            "Painel de Parede Reforçado", "Reinforced Wall Panel"),
    LAB_FLOOR_TILE("lab_floor_tile", Mode.FULL, Kind.SOLID, 0, Family.FLOORS, true,
            "Piso de Laboratório", "Lab Floor Tile"),
    /**
     * Light values are block light levels and must stay within 0..15.
     */
    CEILING_PANEL("ceiling_panel", Mode.FULL, Kind.SOLID, 15, Family.LIGHTS, false,
            "Painel de Teto", "Ceiling Panel"),
    /**
     * The family may be null.
     */
    SUPPORT_PILLAR("support_pillar", Mode.AXIS, Kind.PILLAR, 0, null, false,
            "Pilar de Sustentação", "Support Pillar"),
    HAZARD_TECH_PANEL("hazard_tech_panel", Mode.FULL, Kind.SOLID, 0, null, false,
            "Painel de Advertência", "Hazard Tech Panel"),
    VENT_BLOCK("vent_block", Mode.FULL, Kind.SOLID, 0, null, false,
            "Bloco de Ventilação", "Vent Block"),
    CONDUIT_BLOCK("conduit_block", Mode.AXIS, Kind.PILLAR, 0, null, false,
            "Bloco de Conduítes", "Conduit Block"),
    REINFORCED_GLASS("reinforced_glass", Mode.FULL, Kind.GLASS, 0, Family.GLASS, true,
            "Vidro Reforçado", "Reinforced Glass"),
    DARK_REINFORCED_GLASS("dark_reinforced_glass", Mode.FULL, Kind.TINTED_GLASS, 0, Family.GLASS, true,
            "Vidro Reforçado Escuro", "Dark Reinforced Glass"),
    GLOWING_CIRCUIT_BLOCK("glowing_circuit_block", Mode.FULL, Kind.SOLID, 7, null, false,
            "Bloco de Circuito Aceso", "Glowing Circuit Block"),
    MACHINE_CASING_BLOCK("machine_casing_block", Mode.FULL, Kind.SOLID, 0, Family.PANELS, false,
            "Carcaça de Máquina", "Machine Casing Block"),
    GRATING_FLOOR("grating_floor", Mode.FULL, Kind.GRATING, 0, Family.FLOORS, false,
            "Piso de Grade", "Grating Floor"),
    TRIM_BLOCK("trim_block", Mode.HORIZONTAL, Kind.SOLID, 0, null, false,
            "Bloco de Acabamento", "Trim Block"),
    CORNER_BLOCK("corner_block", Mode.AXIS, Kind.PILLAR, 0, null, false,
            "Bloco de Quina", "Corner Block"),
    SOLID_METAL_BLOCK("solid_metal_block", Mode.FULL, Kind.SOLID, 0, Family.PANELS, true,
            "Bloco de Metal Maciço", "Solid Metal Block"),
    TECH_DOOR_FRAME("tech_door_frame", Mode.AXIS, Kind.PILLAR, 0, null, false,
            "Moldura de Porta Tech", "Tech Door Frame"),
    LIGHT_PANEL("light_panel", Mode.FULL, Kind.SOLID, 15, Family.LIGHTS, false,
            "Painel de Luz", "Light Panel"),
    /**
     * Despite its name, this type is Kind.SOLID, so it is opaque and gets metal properties.
     */
    GLASS_VENT_PANEL("glass_vent_panel", Mode.FULL, Kind.SOLID, 0, null, false,
            "Painel de Vidro Ventilado", "Glass Vent Panel");

    public enum Mode { FULL, AXIS, HORIZONTAL }

    /**
     * Kind picks the block class and the glass or metal sound. GRATING counts as translucent, but
     * it gets metal color and sound.
     */
    public enum Kind { SOLID, GLASS, TINTED_GLASS, GRATING, PILLAR }

    /** Família visual do tipo; {@code null} quando o tipo não pertence a nenhuma. */
    public enum Family { PANELS, FLOORS, LIGHTS, GLASS }

    private final String id;
    private final Mode mode;
    private final Kind kind;
    private final int light;
    private final Family family;
    private final boolean shapes;
    private final String pt;
    private final String en;

    BuildingType(String id, Mode mode, Kind kind, int light, Family family, boolean shapes, String pt, String en) {
        this.id = id;
        this.mode = mode;
        this.kind = kind;
        this.light = light;
        this.family = family;
        this.shapes = shapes;
        this.pt = pt;
        this.en = en;
    }

    public String id() { return id; }
    public Mode mode() { return mode; }
    public Kind kind() { return kind; }
    public int light() { return light; }
    public Family family() { return family; }
    /**
     * When true, a slab and stairs are also generated.
     */
    public boolean shapes() { return shapes; }
    public String pt() { return pt; }
    public String en() { return en; }

    /** Vidros e grades são translúcidos. */
    public boolean seeThrough() {
        // Only the kind decides translucency, which sets the lower hardness and the see-through
        // properties.
        return kind == Kind.GLASS || kind == Kind.TINTED_GLASS || kind == Kind.GRATING;
    }

    /**
     * Filled only by bind while blocks are being registered. Before that, every lookup returns
     * null.
     */
    private static final Map<Block, BuildingType> BY_BLOCK = new HashMap<>();

    /** Vincula o bloco ao seu tipo ao criá-lo (chamado por {@code BuildingBlocks.create}). */
    static void bind(Block block, BuildingType type) {
        BY_BLOCK.put(block, type);
    }

    /** O tipo de bloco para um bloco registrado — ou <b>{@code null}</b> se não for da linha. */
    public static BuildingType of(Block block) {
        // Returns null for slabs, stairs and blocks from other lines.
        return BY_BLOCK.get(block);
    }
}
