package brinotro.research;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.PlayerTeam;

import brinotro.BrinoTro;
import brinotro.config.PoeConfig;
import brinotro.network.PoeNetwork;
import brinotro.network.ResearchSyncPayload;
import brinotro.pool.PoolManager;

/**
 * Fachada da arvore de pesquisa.
 *
 * <p>A definicao (o que e travado e o que libera o que) esta no
 * {@code research.json} da pasta de config; quais donos ja concluiram fica
 * no save (ver {@link ResearchData}). O papel desta classe e ligar os dois:
 * saber o dono de um jogador, se a arvore se aplica a ele, e se um item pode
 * ser craftado.
 */
public final class Research {

    private static ResearchTree tree = ResearchTree.parse(ResearchDefaults.json(), m -> true);

    private Research() { }

    public static ResearchTree tree() {
        return tree;
    }

    public static boolean enabled() {
        return PoeConfig.RESEARCH_ENABLED.get();
    }

    public static Path file() {
        return PoolManager.getConfigDir().resolve("research.json");
    }

    /**
     * Carrega o research.json com recuperação: se faltar, grava o padrão; se
     * for de uma versão anterior, faz backup e regera; se não der para ler,
     * cai no padrão sem sobrescrever o arquivo.
     */
    public static int load() {
        Path f = file();
        try {
            if (!Files.exists(f)) {
                Files.createDirectories(f.getParent());
                Files.writeString(f, ResearchDefaults.json(), StandardCharsets.UTF_8);
            } else if (fileVersion(Files.readString(f, StandardCharsets.UTF_8)) < ResearchDefaults.VERSION) {
                // Each upgrade replaces research.json.old, so only the most recent previous file
                // is kept.
                Files.copy(f, f.resolveSibling("research.json.old"),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                Files.writeString(f, ResearchDefaults.json(), StandardCharsets.UTF_8);
                BrinoTro.LOGGER.info("[Power of Energy] research.json atualizado para a versão {} (a antiga ficou em research.json.old)", ResearchDefaults.VERSION);
            }
            // Each parse warning is logged and accepted. load() returns the warning count, so 0
            // means the file parsed without warnings.
            tree = ResearchTree.parse(Files.readString(f, StandardCharsets.UTF_8),
                    w -> {
                        BrinoTro.LOGGER.warn("[Power of Energy] research.json: {}", w);
                        return true;
                    });
        } catch (IOException | RuntimeException e) {
            BrinoTro.LOGGER.error("[Power of Energy] Não consegui ler {}: usando a árvore padrão", f, e);
            tree = ResearchTree.parse(ResearchDefaults.json(), w -> true);
            return 1;
        }
        return tree.warnings();
    }

    static int fileVersion(String json) {
        try {
            com.google.gson.JsonObject root = new com.google.gson.Gson().fromJson(json, com.google.gson.JsonObject.class);
            return root != null && root.has("version") ? root.get("version").getAsInt() : 1;
        } catch (RuntimeException e) {
            // Inválido: não trata como versão antiga (não sobrescreve o arquivo), só cai no padrão.
            return Integer.MAX_VALUE;
        }
    }

    /** Troca a arvore em uso (testes). Passar {@code null} volta ao padrão. */
    public static void setTreeForTests(@Nullable ResearchTree custom) {
        tree = custom != null ? custom : ResearchTree.parse(ResearchDefaults.json(), w -> true);
    }

    /**
     * Chave do "dono" do jogador: o time dele quando a pesquisa por time esta
     * ligada e ele tem um, senao o proprio UUID.
     */
    public static String ownerKey(Player player) {
        // In team mode, a player without a team still keys by UUID. Progress earned solo stays
        // under the UUID after joining a team and is not carried over.
        if (PoeConfig.RESEARCH_TEAM_MODE.get()) {
            PlayerTeam team = player.getTeam();
            if (team != null) {
                return "team:" + team.getName();
            }
        }
        return player.getUUID().toString();
    }

    /** Conjunto de nos concluidos que vale para este jogador. */
    public static Set<String> completed(Player player) {
        // The client has no save data, so it uses the set from the last sync. A server-side player
        // with no server gets an empty set.
        if (player.level().isClientSide()) {
            return ClientResearch.completed();
        }
        MinecraftServer server = player.getServer();
        return server == null ? Set.of() : ResearchData.get(server).completed(ownerKey(player));
    }

    /**
     * O jogador pode craftar este item? Sempre sim quando a pesquisa esta
     * desligada ou a pilha esta vazia; senao, o item nao pode estar travado.
     */
    public static boolean canCraft(Player player, ItemStack output) {
        // The client uses the synced flag and tree, not its local config, so its answer follows
        // what the server sent.
        boolean on = player.level().isClientSide() ? ClientResearch.enabled() : enabled();
        if (output.isEmpty() || !on) {
            return true;
        }
        ResearchTree t = player.level().isClientSide() ? ClientResearch.tree() : tree;
        // Locks are keyed by the item's registry id string, such as "minecraft:stone".
        String id = BuiltInRegistries.ITEM.getKey(output.getItem()).toString();
        return !t.isLocked(id, completed(player));
    }

    /** O no que libera este item, se houver. */
    @Nullable
    public static ResearchTree.Node requiredNode(Player player, ItemStack output) {
        ResearchTree t = player.level().isClientSide() ? ClientResearch.tree() : tree;
        String id = BuiltInRegistries.ITEM.getKey(output.getItem()).toString();
        String required = t.nodeFor(id);
        return required == null ? null : t.node(required);
    }

    /** Nome exibido de um no: o literal, ou a etiqueta traduzida do seu id. */
    public static Component name(ResearchTree.Node node) {
        // Without a literal name, the label is the translation key "research.brinotro.<id>".
        return node.name() != null
                ? Component.literal(node.name())
                : Component.translatable("research.brinotro." + node.id());
    }

    /** Avisa na action bar que a receita esta trancada pela arvore. */
    public static void warnLocked(Player player, ItemStack output) {
        ResearchTree.Node node = requiredNode(player, output);
        if (node != null) {
            player.displayClientMessage(Component.translatable("message.brinotro.research.locked",
                    name(node)).withStyle(ChatFormatting.RED), true);
        }
    }

    // ---- servidor ----------------------------------------------

    public static boolean grant(MinecraftServer server, String owner, String node) {
        boolean added = ResearchData.get(server).complete(owner, node);
        // Owner players are resynced even when the node was already complete.
        syncOwner(server, owner);
        return added;
    }

    public static void sync(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) {
            return;
        }
        // The immutable set is copied into a list for the payload.
        List<String> done = new ArrayList<>(ResearchData.get(server).completed(ownerKey(player)));
        PoeNetwork.sendTo(player, new ResearchSyncPayload(tree.json(), done, enabled()));
    }

    /** Reenvia o estado a todos os jogadores deste dono (time tem varios). */
    public static void syncOwner(MinecraftServer server, String owner) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Players are matched by their current owner key, so a team change or a team-mode
            // toggle changes who receives this owner's state.
            if (ownerKey(p).equals(owner)) {
                sync(p);
            }
        }
    }

    public static void syncAll(MinecraftServer server) {
        server.getPlayerList().getPlayers().forEach(Research::sync);
    }

    /** Todos os ids da arvore. */
    public static Set<String> allIds() {
        Set<String> ids = new HashSet<>();
        tree.nodes().forEach(n -> ids.add(n.id()));
        return ids;
    }
}
