package brinotro.pool;

import java.util.List;

/**
 * Um TIER de um pool. Os tiers de um pool são ordenados em camadas (tier 1 = mais
 * básico … tier 5 = endgame); {@code inheritPrevious} indica se o tier herda as
 * entradas dos anteriores.
 */
public record PoolDefinition(boolean inheritPrevious, List<PoolEntry> entries) {
}
