// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.server;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.function.BooleanSupplier;
import javax.annotation.Nullable;
import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.RandomSource;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

// servidor simples: o host cria, adiciona níveis e chama tickServer()
public class MinecraftServer implements CommandSource {
    private final RegistryAccess.Frozen registryAccess = RegistryAccess.createStandIn();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final RecipeManager recipeManager = new RecipeManager(registryAccess);
    private final Scoreboard scoreboard = new Scoreboard();
    private final GameRules gameRules = new GameRules();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final PotionBrewing potionBrewing = PotionBrewing.bootstrap(FeatureFlags.DEFAULT_FLAGS);
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Path serverDirectory;
    private final long seed;
    private Commands commands;
    private final ReloadableServerRegistries.Holder reloadable = new ReloadableServerRegistries.Holder();
    private final StructureTemplateManager structureManager = new StructureTemplateManager();
    private int tickCount;
    private boolean running = true;

    public MinecraftServer() { this(Path.of(".")); }

    public MinecraftServer(Path serverDirectory) {
        this.serverDirectory = serverDirectory;
        this.seed = levelSeed(serverDirectory.resolve("server.properties"));
        ServerLifecycleHooks.setCurrentServer(this);
        // as três dimensões do jogo
        createLevel(Level.OVERWORLD);
        createLevel(Level.NETHER);
        createLevel(Level.END);
    }

    // A semente do mundo, como um servidor dedicado a recebe: level-seed do server.properties (um número, ou o hash do
    // texto); sem ela (ou sem o arquivo), uma semente sorteada.
    private static long levelSeed(Path properties) {
        Properties settings = new Properties();
        if (Files.exists(properties)) {
            try (Reader in = Files.newBufferedReader(properties)) {
                settings.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        String text = settings.getProperty("level-seed", "").strip();
        if (text.isEmpty()) return RandomSource.create().nextLong();
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return text.hashCode();
        }
    }

    // host: a semente do mundo (a de todos os níveis)
    public long getWorldSeed() { return seed; }

    // host: cria (ou devolve) o nível de uma dimensão
    public ServerLevel createLevel(ResourceKey<Level> dimension) {
        return levels.computeIfAbsent(dimension, d -> new ServerLevel(this, d));
    }

    // host: descarta um nível (o executor de game tests usa um nível novo por teste)
    public void removeLevel(ResourceKey<Level> dimension) { levels.remove(dimension); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    @Nullable public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public RegistryAccess.Frozen registryAccess() { return registryAccess; }
    public PlayerList getPlayerList() { return playerList; }
    public ReloadableServerRegistries.Holder reloadableRegistries() { return reloadable; }
    public StructureTemplateManager getStructureManager() { return structureManager; }
    // a árvore de comandos é montada na primeira vez (RegisterCommandsEvent)
    public Commands getCommands() {
        if (commands == null) commands = new Commands(Commands.CommandSelection.DEDICATED, CommandBuildContext.simple(registryAccess));
        return commands;
    }
    public RecipeManager getRecipeManager() { return recipeManager; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public GameRules getGameRules() { return gameRules; }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public PotionBrewing potionBrewing() { return potionBrewing; }
    public Path getServerDirectory() { return serverDirectory; }
    public int getTickCount() { return tickCount; }
    public boolean isRunning() { return running; }

    public void stopServer() {
        playerList.removeAll();
        running = false;
        ServerLifecycleHooks.setCurrentServer(null);
    }

    // tarefas para a thread do servidor: rodam no começo do próximo tick
    public void execute(Runnable task) { tasks.add(task); }

    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTimeLeft, this));
        for (ServerLevel level : levels.values()) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(hasTimeLeft, level));
            level.tick(hasTimeLeft);
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTimeLeft, level));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
    }

    public void tickServer() { tickServer(() -> true); }

    // console do servidor: mensagens na saída padrão
    @Override public void sendSystemMessage(Component message) { System.out.println(message.getString()); }
    @Override public boolean acceptsSuccess() { return true; }
    @Override public boolean acceptsFailure() { return true; }
    @Override public boolean shouldInformAdmins() { return true; }

    // nível de permissão de um jogador: o substituto não tem lista de operadores (ops.json), então 0
    public int getProfilePermissions(GameProfile profile) { return 0; }

    // fonte de comandos do console (nível 4, no spawn do overworld)
    public CommandSourceStack createCommandSourceStack() {
        ServerLevel level = overworld();
        return new CommandSourceStack(this, Vec3.ZERO, Vec2.ZERO, level, 4, "Server", Component.literal("Server"), this, null);
    }
}
