package brinotro.replication;

import java.util.Locale;

import net.minecraft.network.chat.Component;

/**
 * Estado da Câmara de Replicação, mostrado na tela. A máquina envia o índice num slot de dados e o
 * cliente traduz o texto.
 */
public enum ReplicationStatus {
    /** Trabalhando (id 0). */
    WORKING(0x39FF6A),
    /** Sem esfera. */
    NO_SPHERE(0x9AA5B1),
    /** Mob inválido. */
    INVALID_MOB(0xFF5A5A),
    /** Na blacklist configurável. */
    BLACKLISTED(0xFF5A5A),
    /** Sem núcleo. */
    NO_CORE(0xFF8A3A),
    /** Tier abaixo do exigido pelo mob. */
    TIER_TOO_LOW(0xFF8A3A),
    /** Sem energia. */
    NO_ENERGY(0xFF5A5A),
    /** Saída cheia. */
    OUTPUT_FULL(0xFFC83A);

    private final int color;

    ReplicationStatus(int color) {
        this.color = color;
    }

    public int color() {
        return color;
    }

    /** @param requiredTier tier exigido pelo mob, passado como argumento da tradução */
    public Component text(int requiredTier) {
        // The key comes from the constant name, e.g. TIER_TOO_LOW gives "...status.tier_too_low".
        // Renaming a constant breaks its translation.
        return Component.translatable(
                "gui.brinotro.replication.status." + name().toLowerCase(Locale.ROOT),
                requiredTier);
    }

    /**
     * The id is the declaration order, so reordering constants changes what synced values mean.
     */
    public static ReplicationStatus byId(int id) {
        ReplicationStatus[] values = values();
        // Out-of-range ids are clamped: negative values give WORKING, and values that are too
        // large give OUTPUT_FULL.
        return values[Math.max(0, Math.min(values.length - 1, id))];
    }
}
