/*
 * Runs Main.run with the client flag and two console lines, then captures everything printed to
 * stdout. Each line is expected to reach chat as a command typed by the local player. Both the
 * capture-none reply and the unknown-machine reply for the slash-prefixed line must appear in that
 * output.
 */
package brinotro.command;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.network.chat.Component;

import standin.Main;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** O início com {@code --client}: cada linha do console é um comando digitado no chat pelo jogador local. */
class ClientConsoleTest {

    @Test
    void linhasDoConsoleVaoAoChatDoJogador() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each echoed chat line reach the buffer, and UTF-8 keeps the accented
        // reply intact. The finally block puts the real console back even if run throws, so later
        // tests still print normally.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            Main.run(true, new ByteArrayInputStream("brinotro capture info\n/poe_desempenho nada\n".getBytes(StandardCharsets.UTF_8)));
        } finally {
            System.setOut(console);
        }
        List<String> chat = printed.toString(StandardCharsets.UTF_8).lines().toList();
        assertTrue(chat.contains(Component.translatable("commands.brinotro.capture.none").getString()), chat.toString());
        assertTrue(chat.contains("Máquina desconhecida: nada"), chat.toString());
    }
}
