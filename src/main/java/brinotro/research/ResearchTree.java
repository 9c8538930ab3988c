package brinotro.research;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A árvore de pesquisa lida do {@code research.json}: os nós (posição na tela,
 * pais, custo, itens que liberam), o custo padrão de cada nível, os itens
 * sempre livres e o nó de reserva dos mods listados. Imutável; o texto original
 * vai junto para os clientes.
 */
public final class ResearchTree {

    /** Um item do custo: id do item, ou {@code #tag}. */
    public record ItemCost(String item, int count) {
        /** O id sem o {@code #}. */
        public String id() {
            return isTag() ? item.substring(1) : item;
        }

        public boolean isTag() {
            return item.startsWith("#");
        }
    }

    /** Custo de uma pesquisa: itens consumidos ao começar, FE e segundos de trabalho. */
    public record LevelCost(List<ItemCost> items, long fe, int seconds) {
        static final LevelCost NONE = new LevelCost(List.of(), 0, 0);
    }

    /**
     * Um nó. Nível 0 = já liberado desde o começo ({@link #free()}); {@code cost}
     * substitui o custo do nível quando presente.
     */
    public record Node(String id, @Nullable String name, int level, List<String> parents,
                       int x, int y, String icon, @Nullable String guide, @Nullable LevelCost cost,
                       List<String> unlocks) {
        public boolean free() {
            return level <= 0;
        }
    }

    private static final Gson GSON = new Gson();

    private final String json;
    private final Map<String, Node> nodes;
    private final Map<Integer, LevelCost> levels;
    private final List<Pattern> free;
    /** Item exato → nó, e os curingas de cada nó na ordem do arquivo. */
    private final Map<String, String> exact;
    private final List<Map.Entry<Pattern, String>> wildcards;
    @Nullable
    private final String fallbackNode;
    private final Set<String> fallbackNamespaces;
    private final int warnings;

    private ResearchTree(String json, Map<String, Node> nodes, Map<Integer, LevelCost> levels, List<Pattern> free,
                         Map<String, String> exact, List<Map.Entry<Pattern, String>> wildcards,
                         @Nullable String fallbackNode, Set<String> fallbackNamespaces, int warnings) {
        this.json = json;
        this.nodes = nodes;
        this.levels = levels;
        this.free = free;
        this.exact = exact;
        this.wildcards = wildcards;
        this.fallbackNode = fallbackNode;
        this.fallbackNamespaces = fallbackNamespaces;
        this.warnings = warnings;
    }

    /**
     * Lê a árvore. Cada problema (nó sem id, id repetido, pai ou nó de reserva
     * inexistente) é passado a {@code warn} e contado quando ele devolve {@code true}.
     * JSON inválido lança exceção.
     */
    public static ResearchTree parse(String json, Predicate<String> warn) {
        JsonObject root = GSON.fromJson(json, JsonObject.class);
        int warnings = 0;

        Map<Integer, LevelCost> levels = new HashMap<>();
        if (root.has("levels")) {
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("levels").entrySet()) {
                levels.put(Integer.parseInt(e.getKey()), cost(e.getValue().getAsJsonObject()));
            }
        }

        List<Pattern> free = new ArrayList<>();
        for (String pattern : strings(root.getAsJsonArray("free"))) {
            free.add(glob(pattern));
        }

        Map<String, Node> nodes = new LinkedHashMap<>();
        Map<String, String> exact = new HashMap<>();
        List<Map.Entry<Pattern, String>> wildcards = new ArrayList<>();
        for (JsonElement element : root.has("nodes") ? root.getAsJsonArray("nodes") : new JsonArray()) {
            JsonObject o = element.getAsJsonObject();
            String id = o.has("id") ? o.get("id").getAsString() : "";
            if (id.isEmpty()) {
                if (warn.test("nó sem id, ignorado")) warnings++;
                continue;
            }
            if (nodes.containsKey(id)) {
                if (warn.test("nó '" + id + "' repetido, ignorado")) warnings++;
                continue;
            }
            Node node = new Node(id,
                    o.has("name") ? o.get("name").getAsString() : null,
                    o.has("level") ? o.get("level").getAsInt() : 1,
                    strings(o.getAsJsonArray("parents")),
                    o.has("x") ? o.get("x").getAsInt() : 0,
                    o.has("y") ? o.get("y").getAsInt() : 0,
                    o.has("icon") ? o.get("icon").getAsString() : "",
                    o.has("guide") ? o.get("guide").getAsString() : null,
                    o.has("cost") ? cost(o.getAsJsonObject("cost")) : null,
                    strings(o.getAsJsonArray("unlocks")));
            nodes.put(id, node);
            for (String unlock : node.unlocks()) {
                if (unlock.contains("*")) {
                    wildcards.add(Map.entry(glob(unlock), id));
                } else {
                    exact.putIfAbsent(unlock, id);
                }
            }
        }
        for (Node node : nodes.values()) {
            for (String parent : node.parents()) {
                if (!nodes.containsKey(parent) && warn.test("o pai '" + parent + "' do nó '" + node.id() + "' não existe")) {
                    warnings++;
                }
            }
        }

        String fallbackNode = null;
        List<String> namespaces = List.of();
        if (root.has("fallback")) {
            JsonObject fallback = root.getAsJsonObject("fallback");
            fallbackNode = fallback.has("node") ? fallback.get("node").getAsString() : null;
            namespaces = strings(fallback.getAsJsonArray("namespaces"));
            if (fallbackNode != null && !nodes.containsKey(fallbackNode)) {
                if (warn.test("o nó de reserva '" + fallbackNode + "' não existe")) warnings++;
                fallbackNode = null;
            }
        }
        return new ResearchTree(json, nodes, levels, free, exact, wildcards, fallbackNode,
                Set.copyOf(namespaces), warnings);
    }

    private static LevelCost cost(JsonObject o) {
        List<ItemCost> items = new ArrayList<>();
        if (o.has("items")) {
            for (JsonElement e : o.getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject();
                items.add(new ItemCost(item.get("item").getAsString(),
                        item.has("count") ? item.get("count").getAsInt() : 1));
            }
        }
        return new LevelCost(List.copyOf(items),
                o.has("fe") ? o.get("fe").getAsLong() : 0,
                o.has("seconds") ? o.get("seconds").getAsInt() : 0);
    }

    private static List<String> strings(@Nullable JsonArray array) {
        List<String> out = new ArrayList<>();
        if (array != null) {
            array.forEach(e -> out.add(e.getAsString()));
        }
        return List.copyOf(out);
    }

    /** Curinga {@code *} = qualquer trecho do id. */
    private static Pattern glob(String pattern) {
        StringBuilder regex = new StringBuilder();
        for (String part : pattern.split("\\*", -1)) {
            if (!regex.isEmpty()) regex.append(".*");
            regex.append(Pattern.quote(part));
        }
        return Pattern.compile(regex.toString());
    }

    /** O texto do research.json que gerou esta árvore. */
    public String json() {
        return json;
    }

    public int warnings() {
        return warnings;
    }

    public Collection<Node> nodes() {
        return nodes.values();
    }

    /** Os nós na ordem do arquivo (o índice é o usado pela tela do laboratório). */
    public List<Node> nodeList() {
        return List.copyOf(nodes.values());
    }

    @Nullable
    public Node node(String id) {
        return nodes.get(id);
    }

    /**
     * O nó que libera o item, ou {@code null} se ele nunca precisa de pesquisa.
     * Ordem: itens livres; id exato de um nó; curinga do primeiro nó que casa;
     * nó de reserva para os mods listados.
     */
    @Nullable
    public String nodeFor(String itemId) {
        for (Pattern pattern : free) {
            if (pattern.matcher(itemId).matches()) {
                return null;
            }
        }
        String node = exact.get(itemId);
        if (node != null) {
            return node;
        }
        for (Map.Entry<Pattern, String> wildcard : wildcards) {
            if (wildcard.getKey().matcher(itemId).matches()) {
                return wildcard.getValue();
            }
        }
        int colon = itemId.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : itemId.substring(0, colon);
        return fallbackNamespaces.contains(namespace) ? fallbackNode : null;
    }

    /** O item ainda exige uma pesquisa que não está em {@code done}? */
    public boolean isLocked(String itemId, Set<String> done) {
        String required = nodeFor(itemId);
        Node node = required == null ? null : node(required);
        return node != null && !isDone(node, done);
    }

    public boolean isDone(Node node, Set<String> done) {
        return node.free() || done.contains(node.id());
    }

    /** Todos os pais concluídos (pais inexistentes não travam). */
    public boolean parentsDone(Node node, Set<String> done) {
        for (String parent : node.parents()) {
            Node p = node(parent);
            if (p != null && !isDone(p, done)) {
                return false;
            }
        }
        return true;
    }

    /** O custo próprio do nó, ou o do seu nível; nada para os nós livres. */
    public LevelCost costFor(Node node) {
        if (node.free()) {
            return LevelCost.NONE;
        }
        return node.cost() != null ? node.cost() : levels.getOrDefault(node.level(), LevelCost.NONE);
    }
}
