/*
 * Runs each game test method of the mod's suites as a JUnit dynamic test against one booted
 * server. suites finds the holder classes by listing compiled class files, and gameTests sorts
 * each suite's annotated methods by name. run gives every test a new dimension and places the
 * template named by templateId at a fixed origin. It ticks through setup, then ticks server and
 * test together until the test reports done. invoke calls the method reflectively and unwraps its
 * exceptions, so run returns the real failure.
 */
package brinotro.gametest;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInfo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import standin.Main;

/**
 * Roda cada {@code @GameTest} da mod como o servidor de testes do jogo: o modelo vai para um nível novo, o método
 * recebe um {@link GameTestHelper} e o servidor e o teste tiquetaqueiam até ele passar, falhar ou estourar o tempo.
 * Um teste JUnit por game test, com o nome {@code Suite.metodo}.
 */
class GameTestsTest {
    /**
     * Every template goes to this same position, but each in its own level, so tests never
     * overlap.
     */
    private static final BlockPos ORIGIN = new BlockPos(0, 64, 0);
    /**
     * Only ever incremented, so every run in this JVM gets a new dimension key: the first is
     * brinotro:gametest_1, the next gametest_2.
     */
    private static int testCount;

    @TestFactory
    Stream<DynamicTest> gameTests() throws Exception {
        // One server for the whole factory; every dynamic test closes over it.
        MinecraftServer server = Main.boot(false);
        // Suites come in class-name order and methods in name order within each suite, so the test
        // order is stable. getDeclaredMethods leaves out inherited methods.
        return suites().stream().flatMap(suite -> Arrays.stream(suite.getDeclaredMethods())
                        .filter(m -> m.isAnnotationPresent(GameTest.class))
                        .sorted(Comparator.comparing(Method::getName)))
                .map(m -> {
                    String name = m.getDeclaringClass().getSimpleName() + "." + m.getName();
                    return DynamicTest.dynamicTest(name, () -> {
                        Throwable error = run(server, m);
                        if (error != null) {
                            // A game test assertion keeps only its message; any other error also
                            // shows its class via toString. The original stays as the cause.
                            throw new AssertionError(name + ": " + (error instanceof GameTestAssertException
                                    ? error.getMessage() : error.toString()), error);
                        }
                    });
                });
    }

    /** As classes do pacote dos game tests que têm {@code @GameTestHolder}, por nome. */
    private static List<Class<?>> suites() throws IOException, URISyntaxException {
        // Finds the compiled test classes from where PoeTestUtil was loaded, so they must sit in a
        // directory; a jar location could not be listed this way.
        Path dir = Path.of(PoeTestUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .resolve("brinotro/gametest");
        try (Stream<Path> files = Files.list(dir)) {
            // Names with $ are nested or anonymous classes and are skipped. Foo.class becomes
            // brinotro.gametest.Foo before loading.
            return files.map(f -> f.getFileName().toString())
                    .filter(f -> f.endsWith(".class") && !f.contains("$"))
                    .sorted()
                    .<Class<?>>map(f -> load("brinotro.gametest." + f.substring(0, f.length() - ".class".length())))
                    .filter(c -> c.isAnnotationPresent(GameTestHolder.class))
                    .toList();
        }
    }

    /**
     * Turns the checked exception into an unchecked one so load can be used inside the stream's
     * map.
     */
    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Roda um game test num nível só dele; devolve a falha, ou null se passou. Depois tira o nível e os jogadores. */
    private static Throwable run(MinecraftServer server, Method method) {
        GameTest spec = method.getAnnotation(GameTest.class);
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("brinotro", "gametest_" + ++testCount));
        ServerLevel level = server.createLevel(key);
        // Snapshot taken before the test, so finally removes only the players the test added.
        List<ServerPlayer> playersBefore = List.copyOf(server.getPlayerList().getPlayers());
        try {
            // A missing template throws here; the catch below returns it as this test's failure.
            StructureTemplate template = server.getStructureManager().get(templateId(method))
                    .orElseThrow(() -> new IllegalStateException("falta o modelo de estrutura " + templateId(method)));
            // Placed with default settings, with ORIGIN as both position and pivot.
            template.placeInWorld(level, ORIGIN, ORIGIN, new StructurePlaceSettings(), level.getRandom(), Block.UPDATE_CLIENTS);
            // setupTicks plain server ticks run before the test method is called.
            for (long i = 0; i < spec.setupTicks(); i++) server.tickServer();

            GameTestInfo info = new GameTestInfo(method.getName(), level, ORIGIN, spec.timeoutTicks());
            info.run(helper -> invoke(method, helper));
            // Each loop ticks the server first, then the test. The loop ends only when info
            // reports done, by passing, failing or timing out.
            while (!info.isDone()) {
                server.tickServer();
                info.tick();
            }
            return info.getError();
        } catch (Throwable t) {
            // Any throwable, Errors included, is returned as the failure instead of being thrown.
            return t;
        } finally {
            // Iterates over a copy so removing players does not change the list being walked.
            for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
                if (!playersBefore.contains(player)) server.getPlayerList().remove(player);
            }
            // The level is removed whether the test passed or not, and the next test gets a new
            // key.
            server.removeLevel(key);
        }
    }

    /** {@code namespace-do-holder:[suite.]modelo}: o modelo que o teste nomeia ou, sem ele, o nome do método. */
    private static ResourceLocation templateId(Method method) {
        Class<?> suite = method.getDeclaringClass();
        String template = method.getAnnotation(GameTest.class).template();
        // Lower-cased only when the name comes from the method; a template given in the annotation
        // is used as written.
        if (template.isEmpty()) template = method.getName().toLowerCase();
        // The method's own annotation wins over the suite's.
        PrefixGameTestTemplate prefix = method.isAnnotationPresent(PrefixGameTestTemplate.class)
                ? method.getAnnotation(PrefixGameTestTemplate.class) : suite.getAnnotation(PrefixGameTestTemplate.class);
        // The prefix is added when there is no annotation or it says true. For suite ReactorTests,
        // method meltdown and no template, this gives reactortests.meltdown.
        if (prefix == null || prefix.value()) template = suite.getSimpleName().toLowerCase() + "." + template;
        // Every suite came through the GameTestHolder filter in suites, so the annotation is
        // there.
        return ResourceLocation.fromNamespaceAndPath(suite.getAnnotation(GameTestHolder.class).value(), template);
    }

    /** Chama o método (estático) do teste; as exceções dele saem como foram lançadas. */
    private static void invoke(Method method, GameTestHelper helper) {
        try {
            // A null receiver, so the test method must be static.
            method.invoke(null, helper);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error r) throw r;
            // Checked exceptions thrown by the test come out wrapped.
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
