/*
 * Checks that a common config file written before the server boots takes effect: with research
 * disabled in it, the player can craft the matter replicator. It then builds the mod's registered
 * config screen and checks the text it draws.
 */
package brinotro.config;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import brinotro.registry.ModItems;
import brinotro.research.Research;
import standin.Main;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Os arquivos config/brinotro-*.toml: um editado antes do início desliga a pesquisa; a tela de config da mod (a fábrica
 * registrada) lista os valores.
 */
class ConfigFileTest {

    @Test
    void arquivoEditadoAntesDoInicioETelaDeConfig() throws Exception {
        Path common = Path.of("config/brinotro-common.toml");
        Path client = Path.of("config/brinotro-client.toml");
        Files.createDirectories(common.getParent());
        // The file must exist before Main.boot, because the test checks a value edited before
        // start. It holds only the research section.
        Files.writeString(common, "[research]\nenabled = false\n");
        try {
            // Takes the first player on the list, so this relies on the boot having placed one.
            ServerPlayer player = Main.boot(true).getPlayerList().getPlayers().get(0);
            assertTrue(Research.canCraft(player, new ItemStack(ModItems.MATTER_REPLICATOR.get())), "pesquisa desligada pelo arquivo");

            ModContainer mod = ModList.get().getModContainerById("brinotro").orElseThrow();
            // The factory gets null as the parent screen.
            Screen screen = mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(mod, null);
            Minecraft.getInstance().setScreen(screen);
            GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance(), Minecraft.getInstance().renderBuffers().bufferSource());
            screen.render(graphics, 0, 0, 0F);
            // Passes only if all three strings are among the drawn text. gauntletWornModel = true
            // is not in the written file, so it has to come from the client config.
            assertTrue(graphics.drawnText().containsAll(java.util.List.of("[research]", "enabled = false", "gauntletWornModel = true")));
        } finally {
            // Both files are deleted even on failure, so the disabled-research setting is not left
            // in the config folder for other tests.
            Files.deleteIfExists(common);
            Files.deleteIfExists(client);
        }
    }
}
