package brinotro.compat.jei;

import java.util.List;

import brinotro.network.PoolSyncPayload;

/**
 * One JEI "recipe" for the generation categories: a single scanner pool's drops for one tier (one JEI page when
 * the tier's pool overflows {@link GenerationCategory#PER_PAGE} entries). Plain data.
 *
 * @param poolKey the pool's key
 * @param tier the core tier of the pool
 * @param entries the drops for this page
 * @param totalWeight the total pool weight, for chance math
 * @param page the page index
 * @param pages how many pages this tier's pool spans
 */
public record GenerationRecipe(String poolKey, int tier, List<PoolSyncPayload.Entry> entries, int totalWeight,
                               int page, int pages) {
}
