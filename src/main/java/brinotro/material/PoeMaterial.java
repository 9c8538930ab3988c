package brinotro.material;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

/**
 * Os 5 materiais do mod e suas propriedades (tier, cor, emissivo, animado e hosts de minério).
 */
public enum PoeMaterial {
    VOLTIUM(1, 0x2E8BFF, true, false, List.of(OreHost.STONE, OreHost.DEEPSLATE)),
    RESONITE(2, 0x9A3BFF, true, false, List.of(OreHost.DEEPSLATE)),
    PYRIUM(3, 0xFF2E2E, true, false, List.of(OreHost.NETHERRACK, OreHost.BLACKSTONE)),
    NYXIUM(4, 0x2EE860, true, false, List.of(OreHost.END_STONE)),
    ZENITHIUM(5, 0xBFEFFF, true, true, List.of(OreHost.END_STONE));

    public enum OreHost {
        /**
         * The prefix is put in front of the ore id. An empty prefix gives the bare "<id>_ore", so
         * STONE, NETHERRACK and END_STONE all give the same id for one material.
         */
        STONE(""), DEEPSLATE("deepslate_"), NETHERRACK(""), BLACKSTONE("blackstone_"), END_STONE("");
        private final String prefix;
        OreHost(String prefix) { this.prefix = prefix; }
        public String prefix() { return prefix; }
    }

    private final int tier;
    private final int color;
    private final boolean emissive;
    private final boolean animated;
    private final List<OreHost> hosts;

    PoeMaterial(int tier, int color, boolean emissive, boolean animated, List<OreHost> hosts) {
        this.tier = tier;
        this.color = color;
        this.emissive = emissive;
        this.animated = animated;
        this.hosts = hosts;
    }

    /** id em path (minúsculas): voltium, resonite, pyrium, nyxium, zenithium. */
    public String id() {
        // Locale.ROOT keeps the id the same under any default locale; a Turkish locale, for
        // example, would change how 'I' is lowercased.
        return name().toLowerCase(Locale.ROOT);
    }

    public int tier() {
        return tier;
    }

    /** Cor representativa (RGB). */
    public int color() {
        return color;
    }

    public boolean emissive() {
        return emissive;
    }

    public boolean animated() {
        return animated;
    }

    /** Hosts onde o minério desse material gera. */
    public List<OreHost> hosts() {
        return hosts;
    }

    /**
     * Todos os materiais exceto Zenithium podem ser fundidos.
     */
    public boolean smeltable() {
        return this != ZENITHIUM;
    }

    /** Id do minério para um host: p.ex. voltium→{@code voltium_ore} (stone), resonite→{@code deepslate_resonite_ore}. */
    public String oreId(OreHost host) {
        // For example, PYRIUM on BLACKSTONE gives "blackstone_pyrium_ore" and on NETHERRACK gives
        // "pyrium_ore".
        return host.prefix() + id() + "_ore";
    }

    @Nullable
    public static PoeMaterial byId(String id) {
        for (PoeMaterial m : values()) {
            if (m.id().equals(id)) return m;
        }
        return null;
    }
}
