package brinotro.worldgen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

import brinotro.config.PoeConfig;
import brinotro.material.PoeMaterial;
import brinotro.registry.ModMaterials;
import standin.Main;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Minérios nos chunks novos: com o Voltium desligado em config/brinotro-common.toml, o chunk em que o jogador chega não
 * tem nenhum; ligado, o próximo chunk novo tem Voltium na pedra e no deepslate, entre as alturas do config.
 */
class OreGenerationTest {

    @Test
    void voltiumNosChunksNovos() throws Exception {
        Path common = Path.of("config/brinotro-common.toml");
        Files.createDirectories(common.getParent());
        Files.writeString(common, "[ores.voltium]\nenabled = false\n");
        try {
            MinecraftServer server = Main.boot(false);
            ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "Minerador"));
            server.getPlayerList().placeNewPlayer(player);
            assertArrayEquals(new int[] {0, 0}, ores(server, player, 4096));

            PoeConfig.ORES.get(PoeMaterial.VOLTIUM).enabled().set(true);
            int[] found = ores(server, player, 8192);
            assertTrue(found[0] > 0 && found[1] > 0, "Voltium na pedra e no deepslate: " + found[0] + ", " + found[1]);
        } finally {
            Files.deleteIfExists(common);
        }
    }

    /**
     * Leva o jogador a x (terreno novo) e conta o Voltium de pedra e o de deepslate nos 3x3 chunks a partir do dele
     * (nenhum abaixo do minY); num chunk só, a semente do mundo às vezes não põe veio abaixo de y 0.
     */
    private static int[] ores(MinecraftServer server, ServerPlayer player, int x) {
        player.teleportTo(server.overworld(), x, 64, 0, 0, 0);
        server.tickServer();
        var ores = ModMaterials.get(PoeMaterial.VOLTIUM).ores();
        int[] found = new int[2];
        for (int dx = 0; dx < 48; dx++) for (int dz = 0; dz < 48; dz++) for (int y = -64; y < 64; y++) {
            BlockState state = server.overworld().getBlockState(new BlockPos(x + dx, y, dz));
            int host = state.is(ores.get(PoeMaterial.OreHost.STONE).get()) ? 0 : state.is(ores.get(PoeMaterial.OreHost.DEEPSLATE).get()) ? 1 : -1;
            if (host < 0) continue;
            assertTrue(y >= PoeConfig.ORES.get(PoeMaterial.VOLTIUM).minY().get() - 2, "Voltium abaixo do minY: " + y);
            found[host]++;
        }
        return found;
    }
}
