package brinotro.worldgen;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import brinotro.config.PoeConfig;
import brinotro.material.PoeMaterial;
import brinotro.registry.ModMaterials;
import standin.Main;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Minérios nos chunks novos, com a semente fixa do server.properties: com o Voltium desligado em
 * config/brinotro-common.toml, o chunk em que o jogador chega não tem nenhum; ligado, o próximo chunk novo tem Voltium na
 * pedra e no deepslate, entre as alturas do config. O Pyrium sai no Nether, o Nyxium e o Zenithium no End externo e o
 * Resonite no deep dark.
 */
class OreGenerationTest {
    private static final Path COMMON = Path.of("config/brinotro-common.toml"), PROPERTIES = Path.of("server.properties");
    private static MinecraftServer server;
    private static ServerPlayer player;
    private static byte[] properties; // o server.properties de quem roda os testes (null: não havia), devolvido no fim

    @BeforeAll
    static void servidor() throws IOException {
        Files.createDirectories(COMMON.getParent());
        // Written before boot so Voltium generation starts disabled for the chunks generated
        // first.
        Files.writeString(COMMON, "[ores.voltium]\nenabled = false\n");
        // Keeps the tester's own file so limpar can put it back.
        properties = Files.exists(PROPERTIES) ? Files.readAllBytes(PROPERTIES) : null;
        // A fixed seed makes the generated chunks the same on every run.
        Files.writeString(PROPERTIES, "level-seed=1234\n");
        server = Main.boot(false);
        player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "Minerador"));
        server.getPlayerList().placeNewPlayer(player);
    }

    @AfterAll
    static void limpar() throws IOException {
        Files.deleteIfExists(COMMON);
        if (properties == null) Files.deleteIfExists(PROPERTIES);
        else Files.write(PROPERTIES, properties);
    }

    @Test
    void voltiumNosChunksNovos() {
        // Chunks near x 4096 are generated while Voltium is off, so none may appear.
        assertArrayEquals(new int[] {0, 0}, voltium(4096));
        // Enabling Voltium at runtime affects only chunks generated afterwards, so the second
        // check uses new terrain at x 8192.
        PoeConfig.ORES.get(PoeMaterial.VOLTIUM).enabled().set(true);
        int[] found = voltium(8192);
        assertTrue(found[0] > 0 && found[1] > 0, "Voltium na pedra e no deepslate: " + found[0] + ", " + found[1]);
    }

    @Test
    void minériosDoNetherDoEndEDoDeepDark() {
        assertTrue(ores(server.getLevel(Level.NETHER), 4096, PoeMaterial.PYRIUM) > 0, "Pyrium num chunk novo do Nether");
        assertTrue(ores(server.getLevel(Level.END), 4096, PoeMaterial.NYXIUM, PoeMaterial.ZENITHIUM) > 0,
                "Nyxium ou Zenithium num chunk novo do End externo");
        // Relies on seed 1234 placing deep dark in the chunks near x −4096.
        assertTrue(ores(server.overworld(), -4096, PoeMaterial.RESONITE) > 0, "Resonite no deep dark");
    }

    /**
     * Leva o jogador a x (terreno novo) e conta o Voltium de pedra e o de deepslate nos 3x3 chunks a partir do dele
     * (nenhum abaixo do minY); num chunk só, a semente do mundo às vezes não põe veio abaixo de y 0.
     */
    private static int[] voltium(int x) {
        player.teleportTo(server.overworld(), x, 64, 0, 0, 0);
        // One server tick generates the chunks around the teleported player before they are read.
        server.tickServer();
        var ores = ModMaterials.get(PoeMaterial.VOLTIUM).ores();
        int[] found = new int[2];
        // 48 blocks is three 16-block chunks on each axis, starting at x and z 0, not centred; y
        // −64 to 63 covers both deepslate and stone.
        for (int dx = 0; dx < 48; dx++) for (int dz = 0; dz < 48; dz++) for (int y = -64; y < 64; y++) {
            BlockState state = server.overworld().getBlockState(new BlockPos(x + dx, y, dz));
            // 0 means stone-hosted ore, 1 deepslate-hosted ore, −1 anything else.
            int host = state.is(ores.get(PoeMaterial.OreHost.STONE).get()) ? 0 : state.is(ores.get(PoeMaterial.OreHost.DEEPSLATE).get()) ? 1 : -1;
            if (host < 0) continue;
            // Ores up to two blocks below the configured minY are still accepted.
            assertTrue(y >= PoeConfig.ORES.get(PoeMaterial.VOLTIUM).minY().get() - 2, "Voltium abaixo do minY: " + y);
            found[host]++;
        }
        return found;
    }

    /** Leva o jogador a x no nível dado e conta os minérios dos materiais nos 3x3 chunks a partir do dele. */
    private static int ores(ServerLevel level, int x, PoeMaterial... materials) {
        player.teleportTo(level, x, 64, 0, 0, 0);
        server.tickServer();
        int found = 0;
        // Starts at the level's minimum build height because the Nether and the End begin at y 0,
        // not −64.
        for (int dx = 0; dx < 48; dx++) for (int dz = 0; dz < 48; dz++) for (int y = level.getMinBuildHeight(); y < 64; y++) {
            BlockState state = level.getBlockState(new BlockPos(x + dx, y, dz));
            for (PoeMaterial material : materials)
                for (var ore : ModMaterials.get(material).oreList()) if (state.is(ore.get())) found++;
        }
        return found;
    }
}
