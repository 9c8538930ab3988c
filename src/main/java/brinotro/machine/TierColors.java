package brinotro.machine;

/**
 * Tabela compartilhada de cores por tier.
 */
public final class TierColors {

    private static final int[] COLORS = {
            0x6A6F75,
            0x00E5FF,
            0x39FF6A,
            0x3A7BFF,
            0xB04CFF,
            0xFFC83A
    };

    /** Cor da combustão. */
    public static final int COMBUSTION = 0xFF8C1A;

    private TierColors() {
    }

    public static int rgb(int tier) {
        // Tier is clamped to 0..5, so negative tiers use the first colour and higher tiers the
        // last.
        return COLORS[Math.max(0, Math.min(COLORS.length - 1, tier))];
    }

    /** Escurece uma cor multiplicando cada canal pelo fator. */
    public static int dim(int rgb, float factor) {
        // Each channel is scaled and truncated, and any alpha is dropped. For example, 0x00E5FF at
        // 0.35 gives 0x005059.
        int r = (int) (((rgb >> 16) & 0xFF) * factor);
        int g = (int) (((rgb >> 8) & 0xFF) * factor);
        int b = (int) ((rgb & 0xFF) * factor);
        return (r << 16) | (g << 8) | b;
    }

    /** Cor da luz de um bloco: escurecida quando inativa ou no tier 0. */
    public static int forBlock(int tier, boolean active) {
        int rgb = rgb(tier);
        // Tier 0 is always dimmed, even when active.
        return active && tier > 0 ? rgb : dim(rgb, 0.35F);
    }

    /** Acrescenta o alfa opaco a uma cor RGB. */
    public static int opaque(int rgb) {
        // Sets the top byte to FF and expects the input's top byte to be empty.
        return 0xFF000000 | rgb;
    }
}
