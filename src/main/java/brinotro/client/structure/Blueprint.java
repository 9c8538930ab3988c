/*
 * Loads a structure blueprint from a JSON resource once per id and answers grid queries on it.
 * load reads the size, a map from symbol to part (a preferred state plus registered alternative
 * blocks), and the layers of row strings. It stores the result in a [y][z][x] char grid, where
 * unknown symbols and short rows become spaces. Any failure is logged and cached as empty, so get
 * returns null for that id without reading the file again. at, counts and hasEmpty then scan that
 * grid.
 */
package brinotro.client.structure;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import brinotro.BrinoTro;

/**
 * Planta de uma estrutura como dado, lida de um resource pack.
 *
 * <p>A grade é {@code [altura][profundidade][largura]}.
 */
public record Blueprint(
        String id, int width, int height, int depth,
        /** {@code [altura][profundidade][largura]}. */
        char[][][] cells,
        /** Símbolo -> peça. */
        Map<Character, Part> parts,
        char controller) {

    /** Uma peça preferencial e os blocos que também a cumprem. */
    public record Part(char key, BlockState state, List<Block> alternatives) {}

    /**
     * Holds an Optional so that ids that are missing or invalid are also remembered and not read
     * again; the concurrent map keeps lookups from several threads consistent.
     */
    private static final Map<String, Optional<Blueprint>> CACHE = new ConcurrentHashMap<>();

    /** Caractere de {@code (x, y, z)} ou espaço fora do corpo. */
    public char at(int x, int y, int z) {
        // Coordinates outside the grid read as empty space instead of throwing.
        if (x < 0 || y < 0 || z < 0 || x >= width || y >= height || z >= depth) return ' ';
        return cells[y][z][x];
    }

    @Nullable
    public Part part(char key) {
        return parts.get(key);
    }

    /** Símbolo -> quantas peças. {@code layer} é 1-based, ou 0 para a estrutura inteira. */
    public Map<Character, Integer> counts(int layer) {
        // The insertion order follows the scan, layer by layer, then rows, then columns, so
        // symbols appear in the order first met.
        Map<Character, Integer> out = new LinkedHashMap<>();
        for (int y = 0; y < height; y++) {
            // Layer 0 includes every layer. Layer 2 keeps only y = 1, and a layer above height
            // matches nothing, so the result is empty.
            if (layer > 0 && y != layer - 1) continue;
            for (int z = 0; z < depth; z++) {
                for (int x = 0; x < width; x++) {
                    char c = cells[y][z][x];
                    if (c != ' ') out.merge(c, 1, Integer::sum);
                }
            }
        }
        return out;
    }

    /** Há algum vazio nesta camada (1-based)? */
    public boolean hasEmpty(int layer) {
        for (int z = 0; z < depth; z++) {
            for (int x = 0; x < width; x++) {
                // Layer must be 1..height; 0 or anything larger indexes outside the array and
                // throws.
                if (cells[layer - 1][z][x] == ' ') return true;
            }
        }
        return false;
    }

    /** Carrega (uma vez) o desenho de uma estrutura do resource pack. */
    @Nullable
    public static Blueprint get(String id) {
        // computeIfAbsent runs load at most once per id; a failed load maps to null here.
        return CACHE.computeIfAbsent(id, Blueprint::load).orElse(null);
    }

    private static Optional<Blueprint> load(String id) {
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath(
                "brinotro", "structures/" + id + ".json");
        Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(file);
        if (resource.isEmpty()) {
            BrinoTro.LOGGER.warn("Desenho de estrutura não encontrado: {}", file);
            return Optional.empty();
        }
        try (Reader reader = resource.get().openAsReader()) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            JsonArray size = json.getAsJsonArray("size");
            // Size is read in the order width, height, depth.
            int w = size.get(0).getAsInt();
            int h = size.get(1).getAsInt();
            int d = size.get(2).getAsInt();

            Map<Character, Part> parts = new LinkedHashMap<>();
            for (var e : json.getAsJsonObject("blocks").entrySet()) {
                // Only the first character of each key counts, so keys sharing a first character
                // overwrite each other. An empty key throws and makes the whole blueprint invalid.
                char key = e.getKey().charAt(0);
                JsonObject block = e.getValue().getAsJsonObject();
                // Malformed state syntax or an unknown block throws, and the catch below rejects
                // the whole blueprint.
                BlockState state = parseState(block.get("state").getAsString());
                // Ids alternativos que não estão registrados são ignorados.
                List<Block> alternatives = new ArrayList<>();
                if (block.has("alt")) {
                    for (JsonElement alt : block.getAsJsonArray("alt")) {
                        // An id that is not registered is skipped, but malformed id text makes
                        // parse throw, which rejects the blueprint.
                        BuiltInRegistries.BLOCK.getOptional(ResourceLocation.parse(alt.getAsString()))
                                .ifPresent(alternatives::add);
                    }
                }
                // The alternatives are stored as an unmodifiable copy.
                parts.put(key, new Part(key, state, List.copyOf(alternatives)));
            }

            char[][][] cells = new char[h][d][w];
            JsonArray layers = json.getAsJsonArray("layers");
            for (int y = 0; y < h; y++) {
                // Fewer layers or rows than the declared size throw and reject the blueprint;
                // extra ones are ignored.
                JsonArray rows = layers.get(y).getAsJsonArray();
                for (int z = 0; z < d; z++) {
                    String row = rows.get(z).getAsString();
                    for (int x = 0; x < w; x++) {
                        // Símbolo que não está em "blocks" conta como vazio.
                        char c = x < row.length() ? row.charAt(x) : ' ';
                        // Rows shorter than the width are padded with spaces; extra characters
                        // past the width are dropped.
                        cells[y][z][x] = parts.containsKey(c) ? c : ' ';
                    }
                }
            }

            // A missing or null controller becomes a space. An empty string would throw at charAt
            // and reject the blueprint.
            String controller = json.has("controller") && !json.get("controller").isJsonNull()
                    ? json.get("controller").getAsString() : " ";
            return Optional.of(new Blueprint(id, w, h, d, cells, parts, controller.charAt(0)));
        } catch (Exception e) {
            BrinoTro.LOGGER.warn("Desenho de estrutura inválido: {}", file, e);
            return Optional.empty();
        }
    }

    private static BlockState parseState(String expr) throws Exception {
        return BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK.asLookup(), expr, false).blockState();
    }
}
