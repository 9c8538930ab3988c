package brinotro.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Client-side copy of the generation pools, which arrive through {@link PoolSyncPayload}.
 * Whoever shows the pools (JEI) registers to be told of each new sync.
 */
public final class ClientPoolData {

    private static final List<Runnable> LISTENERS = new ArrayList<>();

    @Nullable
    private static Map<String, List<List<PoolSyncPayload.Entry>>> pools;

    private ClientPoolData() { }

    public static void accept(PoolSyncPayload payload) {
        pools = payload.pools();
        for (Runnable listener : LISTENERS) {
            listener.run();
        }
    }

    /** The pools by key; each is the list of entries of each tier. Null before the first sync. */
    @Nullable
    public static Map<String, List<List<PoolSyncPayload.Entry>>> get() {
        return pools;
    }

    public static boolean hasData() {
        return pools != null;
    }

    /** On leaving the server its pools no longer apply. */
    public static void clear() {
        pools = null;
    }

    public static void addListener(Runnable listener) {
        LISTENERS.add(listener);
    }
}
