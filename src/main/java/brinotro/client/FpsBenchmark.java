/*
 * Runs the client half of a combined FPS and TPS benchmark. start checks that a single-player
 * world is loaded, freezes the world with commands, turns off VSync, the frame cap and the HUD,
 * then hands the run to BenchRun on the integrated server thread with LISTENER. LISTENER turns
 * frame recording on and off around each measured stage, while onFrame stores frame-to-frame times
 * in a shared list under a lock. When the run finishes, or fails to start, restore puts the saved
 * options back on the client thread. A system property can start a run by itself a little after
 * joining and close the game when it ends.
 */
package brinotro.client;

import com.mojang.blaze3d.platform.GlUtil;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;

import brinotro.perf.BenchField;
import brinotro.perf.BenchReport;
import brinotro.perf.BenchRun;

/** Cliente do teste de desempenho (FPS + TPS). Ver {@link BenchRun}. */
public final class FpsBenchmark {

    /** Teste automático no lançamento: "qt,seg,máquina" (campos opcionais). */
    private static final String AUTO = System.getProperty("poe.bench");
    /**
     * -1 disables the automatic run; otherwise it counts down only on ticks where a player and a
     * level exist.
     */
    private static int autoCountdown = AUTO != null ? 200 : -1;
    private static boolean quitWhenDone;
    /**
     * Idle at -1; set to 40 when a run finishes in automatic mode, and the game stops when it
     * reaches 0.
     */
    private static int quitCountdown = -1;

    /**
     * Frame durations in nanoseconds; every access to it and to lastFrame is synchronized on this
     * list.
     */
    private static final List<Long> frames = new ArrayList<>();
    private static volatile boolean recording;
    /**
     * 0 means no previous frame yet, so the first frame after a reset only stores its timestamp.
     */
    private static long lastFrame;

    /**
     * Options captured in start and written back by restore.
     */
    private static int savedFps;
    private static boolean savedVsync;
    private static boolean savedHideGui;
    /**
     * Client-side guard; start also checks BenchRun.running() for a run started elsewhere.
     */
    private static boolean running;

    private FpsBenchmark() {}

    public static void register(RegisterClientCommandsEvent event) {
        // Arguments are optional in order; the defaults are all machines, 16 machines and 10
        // seconds, with the count limited to 1–256 and the seconds to 2–120.
        event.getDispatcher().register(Commands.literal("poe_desempenho")
                .executes(c -> start("todas", 16, 10))
                .then(Commands.argument("maquina", StringArgumentType.word())
                        .suggests((c, b) -> {
                            // Copied into a mutable list so "todas" can be offered first among the
                            // suggestions.
                            List<String> ids = new ArrayList<>(BenchField.ids());
                            ids.add(0, "todas");
                            return SharedSuggestionProvider.suggest(ids, b);
                        })
                        .executes(c -> start(StringArgumentType.getString(c, "maquina"), 16, 10))
                        .then(Commands.argument("quantidade", IntegerArgumentType.integer(1, 256))
                                .executes(c -> start(StringArgumentType.getString(c, "maquina"),
                                        IntegerArgumentType.getInteger(c, "quantidade"), 10))
                                .then(Commands.argument("segundos", IntegerArgumentType.integer(2, 120))
                                        .executes(c -> start(StringArgumentType.getString(c, "maquina"),
                                                IntegerArgumentType.getInteger(c, "quantidade"),
                                                IntegerArgumentType.getInteger(c, "segundos")))))));
    }

    /**
     * Returns 1 on success and 0 on refusal, following Brigadier's command result convention.
     */
    private static int start(String id, int count, int seconds) {
        Minecraft mc = Minecraft.getInstance();
        IntegratedServer server = mc.getSingleplayerServer();
        if (mc.player == null || server == null) {
            message(Component.literal("O teste de FPS roda no mundo local (um jogador). "
                    + "Num servidor use /brinotro desempenho (só TPS).").withStyle(ChatFormatting.RED));
            return 0;
        }
        // A null kind means all machines; an unknown id also yields null, and the next check tells
        // the two apart.
        BenchField.Kind kind = id.equals("todas") ? null : BenchField.kind(id);
        if (kind == null && !id.equals("todas")) {
            message(Component.literal("Máquina desconhecida: " + id).withStyle(ChatFormatting.RED));
            return 0;
        }
        if (running || BenchRun.running()) {
            message(Component.literal("Já tem um teste rodando.").withStyle(ChatFormatting.RED));
            return 0;
        }
        // Set before the server task runs; restore clears it again if that task cannot start the
        // run.
        running = true;
        List<String> info = clientInfo();
        // Mundo estável e sem interrupções durante o teste.
        command("time set 6000");
        command("weather clear");
        command("gamerule doDaylightCycle false");
        command("gamerule doWeatherCycle false");
        command("gamerule doMobSpawning false");
        command("gamemode spectator");
        // Sem VSync, sem limite de FPS, com a HUD escondida; os valores são restaurados no fim.
        savedFps = mc.options.framerateLimit().get();
        savedVsync = mc.options.enableVsync().get();
        savedHideGui = mc.options.hideGui;
        mc.options.framerateLimit().set(260); // 260 = sem limite
        mc.options.enableVsync().set(false);
        mc.options.hideGui = true;
        // Captured on the client thread, since the lambda below runs on the server thread.
        UUID uuid = mc.player.getUUID();
        Vec3 at = mc.player.position();
        Direction look = mc.player.getDirection();
        server.execute(() -> {               // inicia o teste na thread do servidor
            // If the player has left or BenchRun refuses, restore is posted back to the client
            // thread because it changes client options.
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player == null || !BenchRun.start(player.serverLevel(), player, at, look,
                    kind, count, seconds, true, LISTENER, info)) {
                Minecraft.getInstance().execute(FpsBenchmark::restore);
            }
        });
        // A single machine takes 2 stages; all machines take one per kind plus 2, so with 3 kinds
        // that is 5.
        int steps = kind == null ? BenchField.kinds().size() + 2 : 2;
        message(Component.literal(String.format(Locale.ROOT,
                "Teste de desempenho: %d etapas de ~%d s (%d máquinas cada). "
                        + "Não mexa no jogo até o fim.", steps, seconds + 4, count))
                .withStyle(ChatFormatting.AQUA));
        return 1;
    }

    /** Ambiente de vídeo e mods lido do cliente (o servidor não tem esses dados). */
    private static List<String> clientInfo() {
        Minecraft mc = Minecraft.getInstance();
        List<String> lines = new ArrayList<>();
        lines.add("Placa de vídeo: " + GlUtil.getRenderer()
                + " (" + GlUtil.getVendor() + ", OpenGL " + GlUtil.getOpenGLVersion() + ")");
        lines.add(String.format(Locale.ROOT,
                "Vídeo: tela %dx%d, distância %d chunks, gráficos %s, nuvens %s, "
                        + "partículas %s; VSync e limite de FPS desligados durante o teste.",
                mc.getWindow().getWidth(), mc.getWindow().getHeight(),
                mc.options.getEffectiveRenderDistance(),
                mc.options.graphicsMode().get().getKey(),
                mc.options.cloudStatus().get().getKey(),
                mc.options.particles().get().getKey()));
        List<String> render = new ArrayList<>();
        // Each id is checked through ModList, and the ones that are loaded are listed in the
        // report.
        for (String mod : new String[] {"sodium", "embeddium", "iris", "oculus", "optifine",
                "modernfix", "ferritecore", "immediatelyfast", "entityculling"}) {
            if (ModList.get().isLoaded(mod)) render.add(mod);
        }
        lines.add("Mods de render: " + (render.isEmpty() ? "nenhum (vanilla)" : String.join(", ", render))
                + " | mods carregados: " + ModList.get().size());
        return lines;
    }

    /**
     * measureStart and measureEnd bracket each stage; finished runs once at the end with the
     * report and, if one was written, its file.
     */
    private static final BenchRun.Listener LISTENER = new BenchRun.Listener() {
        @Override
        public void measureStart() {
            synchronized (frames) {
                frames.clear();
                lastFrame = 0L;
            }
            recording = true;
        }

        @Override
        public @Nullable BenchReport.FpsStats measureEnd() {
            recording = false; // para de coletar, mas guarda os quadros da etapa
            synchronized (frames) {
                // A copy is passed, so the stats see a fixed snapshot; the list itself is cleared
                // only by the next measureStart.
                return BenchReport.FpsStats.of(new ArrayList<>(frames));
            }
        }

        @Override
        public void finished(BenchReport report, @Nullable Path file) {
            // Posted to the client thread because restore changes options and sends commands.
            Minecraft.getInstance().execute(() -> {
                restore();
                if (file != null) {
                    message(Component.literal("Relatório (FPS e TPS): " + file.toAbsolutePath())
                            .withStyle(ChatFormatting.GREEN));
                }
                if (quitWhenDone) quitCountdown = 40; // fecha o jogo após 40 ticks
            });
        }
    };

    /**
     * Also reached when a start fails; it always switches to creative, whatever the mode was
     * before the run.
     */
    private static void restore() {
        Minecraft mc = Minecraft.getInstance();
        recording = false;
        running = false;
        mc.options.framerateLimit().set(savedFps);
        mc.options.enableVsync().set(savedVsync);
        mc.options.hideGui = savedHideGui;
        command("gamemode creative");
    }

    /** Registra o tempo entre quadros enquanto a medição está ativa. */
    public static void onFrame(RenderFrameEvent.Post event) {
        // Cheap volatile check, so frames outside a measurement never take the lock.
        if (!recording) return;
        long now = System.nanoTime();
        synchronized (frames) {
            if (lastFrame != 0L) frames.add(now - lastFrame);
            lastFrame = now;
        }
    }

    /** Dispara o teste automático e fecha o jogo ao fim, se pedido. */
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (autoCountdown >= 0 && mc.player != null && mc.level != null) {
            // Post-decrement: starting from 200, the run fires on the 201st eligible tick, after
            // which the counter stays at -1.
            if (autoCountdown-- == 0) {
                // An empty first field falls back to 16, so ",5" gives 16 machines, 5 seconds and
                // all kinds.
                String[] parts = AUTO.split(",");
                int count = parts.length > 0 && !parts[0].isBlank() ? Integer.parseInt(parts[0].trim()) : 16;
                int seconds = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 10;
                String id = parts.length > 2 ? parts[2].trim() : "todas";
                quitWhenDone = true;
                start(id, count, seconds);
            }
        }
        // Counts down only after finished has set it.
        if (quitCountdown > 0 && --quitCountdown == 0) mc.stop();
    }

    private static void command(String command) {
        LocalPlayer player = Minecraft.getInstance().player;
        // sendCommand takes the command without a leading slash and runs it with the player's own
        // permissions.
        if (player != null) player.connection.sendCommand(command);
    }

    private static void message(Component text) {
        LocalPlayer player = Minecraft.getInstance().player;
        // false sends the text to chat rather than to the action bar.
        if (player != null) player.displayClientMessage(text, false);
    }
}
