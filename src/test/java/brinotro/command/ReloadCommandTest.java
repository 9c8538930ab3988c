/*
 * Boots a server without the client and runs /brinotro reload from a console-like source with no
 * entity. Its replies are collected in a list. The first reply must be the success key, and its
 * first argument must equal the total number of tiers across DefaultPools.ALL. A separate research
 * reply must report a positive first argument and 0 as its second argument.
 */
package brinotro.command;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import brinotro.pool.DefaultPools;
import standin.Main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** O console do servidor: {@code brinotro reload} relê os arquivos padrão de config/brinotro e resume o que leu. */
class ReloadCommandTest {

    @Test
    void reloadResumeOsArquivosPadrao() {
        MinecraftServer server = Main.boot(false);
        List<Component> sent = new ArrayList<>();
        CommandSource console = new CommandSource() {
            public void sendSystemMessage(Component component) { sent.add(component); }
            public boolean acceptsSuccess() { return true; }
            public boolean acceptsFailure() { return true; }
            public boolean shouldInformAdmins() { return false; }
        };
        // A null entity at Vec3.ZERO makes the source act like the server console; level 4 passes
        // the operator check.
        CommandSourceStack source = new CommandSourceStack(console, Vec3.ZERO, Vec2.ZERO, server.overworld(), 4,
                "Teste", Component.literal("Teste"), server, null);

        server.getCommands().performPrefixedCommand(source, "/brinotro reload");

        TranslatableContents pools = (TranslatableContents) sent.get(0).getContents();
        assertEquals("commands.brinotro.reload.success", pools.getKey());
        // Sums the size of each pool's tier list; for example, pools with 3 and 4 tiers give 7.
        int tiers = DefaultPools.ALL.values().stream().mapToInt(List::size).sum();
        assertEquals(tiers, pools.getArgs()[0]);
        // Casts every reply to TranslatableContents, so a literal reply anywhere in the list fails
        // the test here.
        TranslatableContents research = sent.stream().map(c -> (TranslatableContents) c.getContents())
                .filter(t -> t.getKey().equals("commands.brinotro.reload.research")).findFirst().orElseThrow();
        assertTrue((int) research.getArgs()[0] > 0);
        assertEquals(0, research.getArgs()[1]);
    }
}
