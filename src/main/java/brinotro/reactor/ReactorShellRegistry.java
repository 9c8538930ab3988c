/*
 * Keeps, for each level, a map from a reactor part's packed position to the controller that owns
 * it, and only server levels get entries. Lookups and removals work on any level, but a level
 * without entries returns null or does nothing. clear empties every level at once.
 */
package brinotro.reactor;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Mapa célula→controlador das peças de reatores formados, por nível (registo só no servidor).
 */
public final class ReactorShellRegistry {

    /**
     * The map uses weak keys, so the entry for a level can be dropped once nothing else references
     * that Level.
     */
    private static final Map<Level, Long2ObjectOpenHashMap<BlockPos>> SHELLS = new WeakHashMap<>();

    private ReactorShellRegistry() {}

    public static void register(Level level, BlockPos pos, BlockPos controller) {
        // Calls with a client level are ignored, so on the client controllerAt always returns
        // null.
        if (!(level instanceof ServerLevel)) return;
        // The owner is stored through immutable() so that later changes to a mutable position
        // passed in cannot alter it.
        SHELLS.computeIfAbsent(level, l -> new Long2ObjectOpenHashMap<>())
                .put(pos.asLong(), controller.immutable());
    }

    public static void unregister(Level level, BlockPos pos) {
        Long2ObjectOpenHashMap<BlockPos> map = SHELLS.get(level);
        if (map != null) map.remove(pos.asLong());
    }

    /** Remove todas as células do controlador informado. */
    public static void removeController(Level level, BlockPos controller) {
        Long2ObjectOpenHashMap<BlockPos> map = SHELLS.get(level);
        // This scans every cell of the level and removes each one whose owner equals the given
        // position.
        if (map != null) map.values().removeIf(controller::equals);
    }

    /** Controlador dono da célula ou {@code null} se não registada. */
    @Nullable
    public static BlockPos controllerAt(Level level, BlockPos pos) {
        Long2ObjectOpenHashMap<BlockPos> map = SHELLS.get(level);
        return map != null ? map.get(pos.asLong()) : null;
    }

    public static void clear() {
        SHELLS.clear();
    }
}
