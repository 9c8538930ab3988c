package brinotro.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Cópia do lado cliente das pools de geração, que chegam pelo {@link PoolSyncPayload}.
 * Quem mostra as pools (JEI) se registra para ser avisado a cada nova sincronização.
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

    /** As pools por chave; cada uma é a lista de entradas de cada tier. Nulo antes da primeira sincronização. */
    @Nullable
    public static Map<String, List<List<PoolSyncPayload.Entry>>> get() {
        return pools;
    }

    public static boolean hasData() {
        return pools != null;
    }

    /** Ao sair do servidor as pools dele deixam de valer. */
    public static void clear() {
        pools = null;
    }

    public static void addListener(Runnable listener) {
        LISTENERS.add(listener);
    }
}
