/*
 * Client-side mirror of the research state, where accept replaces the tree, completed set and
 * enabled flag from each sync payload and the getters serve them. Before any payload arrives, the
 * tree comes from the built-in defaults, nothing is completed and research reads as enabled.
 */
package brinotro.research;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import brinotro.network.ResearchSyncPayload;

/**
 * Lado cliente da pesquisa: a arvore e o conjunto de nos concluidos chegam
 * pelo {@link ResearchSyncPayload}.
 */
public final class ClientResearch {

    private static ResearchTree tree = ResearchTree.parse(ResearchDefaults.json(), m -> true);
    private static Set<String> completed = Set.of();
    private static boolean enabled = true;
    private static String lastJson = "";

    private ClientResearch() { }

    public static void accept(ResearchSyncPayload payload) {
        // Reparses only when the tree JSON text changes, so repeated syncs of an unchanged tree
        // keep the parsed one.
        if (!payload.treeJson().equals(lastJson)) {
            lastJson = payload.treeJson();
            tree = ResearchTree.parse(payload.treeJson(), m -> true);
        }
        // Collapses duplicate ids and stores an unmodifiable set that is replaced whole on each
        // sync.
        completed = Set.copyOf(new HashSet<>(payload.completed()));
        enabled = payload.enabled();
    }

    public static ResearchTree tree() {
        return tree;
    }

    public static Set<String> completed() {
        return completed;
    }

    public static boolean enabled() {
        return enabled;
    }

    public static List<ResearchTree.Node> nodes() {
        return tree.nodeList();
    }
}
