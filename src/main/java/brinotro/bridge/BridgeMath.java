package brinotro.bridge;

/** Math pura da Ponte Quântica (testável sem Minecraft). */
public final class BridgeMath {

    private BridgeMath() {
    }

    /** Valores padrão de itens por ciclo, por tier. */
    public static final int[] DEFAULT_ITEMS = {1, 4, 16, 32, 64, 64};
    /** Período padrão entre ciclos de transferência, por tier. */
    public static final int[] DEFAULT_PERIOD = {20, 10, 10, 5, 2, 1};
    /** Valores padrão de fluido, por tier. */
    public static final int[] DEFAULT_FLUID = {50, 250, 1000, 4000, 16000, 64000};

    /** Itens/segundo de um tier: {@code itens × 20 / período}. */
    public static double itemsPerSecond(int items, int period) {
        // The period is clamped to at least 1 tick. Example: 16 items every 10 ticks gives 16 × 20
        // / 10 = 32 per second.
        return items * 20.0 / Math.max(1, period);
    }

    /** Custo da transferência de itens por ciclo (FE). */
    public static long itemCost(int items, int fePerItem) {
        return (long) Math.max(0, items) * Math.max(0, fePerItem);
    }

    /** Custo do fluido transferido (FE), arredondado pra cima. */
    public static long fluidCost(int mb, int fePerBucket) {
        // Adding 999 rounds up, so 1 mB at 1 FE/bucket costs 1 FE, not 0. Example: 250 mB at 100
        // FE/bucket costs 25 FE.
        return ((long) Math.max(0, mb) * Math.max(0, fePerBucket) + 999) / 1000;
    }

    /** Quantos itens a energia cobre dado o custo unitário (FE/item). */
    public static int affordableItems(long energy, int fePerItem, int wanted) {
        // A zero or negative cost means transfer is free, so the whole request is allowed.
        if (fePerItem <= 0) return wanted;
        return (int) Math.min(wanted, Math.max(0L, energy) / fePerItem);
    }

    /** Quantos mB de fluido a energia cobre dado o custo por bucket (FE/1000mB). */
    public static int affordableFluid(long energy, int fePerBucket, int wanted) {
        if (fePerBucket <= 0) return wanted;
        // Example: 10 FE at 40 FE/bucket covers 10 × 1000 / 40 = 250 mB.
        return (int) Math.min(wanted, Math.max(0L, energy) * 1000L / fePerBucket);
    }
}
