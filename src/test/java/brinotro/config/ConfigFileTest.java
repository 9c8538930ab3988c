package brinotro.config;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import brinotro.registry.ModItems;
import brinotro.research.Research;
import standin.Main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Os arquivos config/brinotro-*.toml: um editado antes do início desliga a pesquisa e o valor fora da faixa volta ao
 * padrão no arquivo; a tela de config da mod (a fábrica registrada) lista os valores e um clique troca e grava.
 */
class ConfigFileTest {

    @Test
    void arquivoEditadoAntesDoInicioETelaDeConfig() throws Exception {
        Path common = Path.of("config/brinotro-common.toml");
        Path client = Path.of("config/brinotro-client.toml");
        Files.createDirectories(common.getParent());
        Files.writeString(common, "[research]\nenabled = false\nenergyCapacity = -50\n");
        try {
            ServerPlayer player = Main.boot(true).getPlayerList().getPlayers().get(0);
            assertTrue(Research.canCraft(player, new ItemStack(ModItems.MATTER_REPLICATOR.get())), "pesquisa desligada pelo arquivo");
            Config written = TomlFormat.instance().createParser().parse(Files.readString(common));
            assertEquals(false, written.get("research.enabled"));
            assertEquals(4_000_000, (Integer) written.get("research.energyCapacity"));

            ModContainer mod = ModList.get().getModContainerById("brinotro").orElseThrow();
            Screen screen = mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(mod, null);
            Minecraft.getInstance().setScreen(screen);
            GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance(), Minecraft.getInstance().renderBuffers().bufferSource());
            screen.render(graphics, 0, 0, 0F);
            assertTrue(graphics.drawnText().containsAll(java.util.List.of("[research]", "enabled = false", "gauntletWornModel = true")));
            AbstractWidget row = (AbstractWidget) screen.children().stream()
                    .filter(c -> ((AbstractWidget) c).getMessage().getString().equals("gauntletWornModel = true")).findFirst().orElseThrow();
            screen.mouseClicked(row.getX() + 1, row.getY() + 1, 0);
            assertEquals(false, TomlFormat.instance().createParser().parse(Files.readString(client)).get("gauntletWornModel"));
        } finally {
            Files.deleteIfExists(common);
            Files.deleteIfExists(client);
        }
    }
}
