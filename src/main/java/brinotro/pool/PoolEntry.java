package brinotro.pool;

import javax.annotation.Nullable;

/**
 * Uma entrada de um pool de geração: um <b>item específico</b> ou uma <b>tag</b>
 * (começa com {@code #}). {@code requiredMod} opcional indica a mod de que a
 * entrada depende.
 */
public record PoolEntry(String id, int weight, int min, int max, @Nullable String requiredMod) {

    /**
     * Only a leading "#" marks a tag, such as "#c:gems". Any other id is an item.
     */
    public boolean isTag() { return id.startsWith("#"); }
}
