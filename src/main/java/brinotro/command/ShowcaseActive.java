/*
 * Holds a static concurrent set of block positions packed as longs; force and unforce edit it, and
 * forced reads it.
 */
package brinotro.command;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Conjunto de posicoes marcadas como forcadas pela vitrine.
 * So vale no lado do servidor.
 */
public final class ShowcaseActive {

    private static final Set<Long> FORCED = ConcurrentHashMap.newKeySet();

    private ShowcaseActive() {
    }

    public static void force(BlockPos pos) {
        FORCED.add(pos.asLong());
    }

    public static void unforce(BlockPos pos) {
        FORCED.remove(pos.asLong());
    }

    /**
     * Null or client-side levels give false; positions carry no dimension, so a forced coordinate
     * matches in any server level.
     */
    public static boolean forced(Level level, BlockPos pos) {
        return level != null && !level.isClientSide
                && !FORCED.isEmpty()
                && FORCED.contains(pos.asLong());
    }
}
