/*
 * Boots one server with the client, shared by every test, and creates operator players in separate
 * x columns so each test builds in its own strip of the world. Each command reply is reduced to
 * its translation key, or to its text when it is a literal, and then compared. World effects are
 * checked by scanning blocks around the player, usually after ticking the server. Because SERVER
 * and LEVEL are static, the columns (0, 200, 400, 1000, 2000, 3000, 3500) keep one test's blocks
 * out of another's counts.
 */
package brinotro.command;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec2;

import brinotro.battery.PlasmaBatteryBlockEntity;
import brinotro.machine.AbstractMachineBlock;
import brinotro.perf.BenchField;
import brinotro.perf.BenchRun;
import brinotro.reactor.ReactorValidator;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModItems;
import brinotro.research.Research;
import standin.Main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Os comandos {@code /brinotro ...} digitados por um operador no mundo (menos o reload, que tem teste próprio). */
class CommandsTest {

    /**
     * Booted once when the class loads. Passing true also starts the client, which the
     * poe_desempenho test drives through Minecraft.getInstance().
     */
    private static final MinecraftServer SERVER = Main.boot(true);   // com o cliente, para os comandos dele
    private static final ServerLevel LEVEL = SERVER.overworld();

    /** Um operador olhando para o sul; guarda o que o comando manda para ele e para a fonte. */
    private static final class Op extends ServerPlayer {
        /**
         * Holds both chat sent straight to the player, through the override below, and feedback
         * sent to the command source, in arrival order.
         */
        final List<Component> sent = new ArrayList<>();
        final CommandSourceStack source;

        /**
         * Places the player at the block centre (x+0.5, 64, 0.5) with yaw 0, which faces south
         * (+z). It then registers the player so name arguments such as research grant Pesquisador
         * can find it.
         */
        Op(String name, int x) {
            super(SERVER, LEVEL, new GameProfile(UUID.randomUUID(), name));
            moveTo(x + 0.5, 64, 0.5, 0, 0);
            SERVER.getPlayerList().placeNewPlayer(this);
            CommandSource out = new CommandSource() {
                public void sendSystemMessage(Component component) { sent.add(component); }
                public boolean acceptsSuccess() { return true; }
                public boolean acceptsFailure() { return true; }
                public boolean shouldInformAdmins() { return false; }
            };
            // The source carries the player as its entity and position, so commands that act on
            // where the player looks or stands use this column. Permission level 4 passes
            // operator-only requirements.
            source = new CommandSourceStack(out, position(), Vec2.ZERO, LEVEL, 4, name, Component.literal(name), SERVER, this);
        }

        @Override public void sendSystemMessage(Component message) { sent.add(message); }

        /**
         * Clears earlier output, dispatches the command and returns the key of the last message,
         * or "" when nothing was sent. Afterwards, sent.get(0) is the first message of this run
         * only.
         */
        String run(String command) {
            sent.clear();
            SERVER.getCommands().performPrefixedCommand(source, command);
            return sent.isEmpty() ? "" : key(sent.get(sent.size() - 1));
        }

        /**
         * Searches every message of the last run, not just the last one, for commands that reply
         * with several lines.
         */
        boolean got(String key) { return sent.stream().anyMatch(c -> key(c).equals(key)); }
    }

    /** Chave de tradução (ou texto) da mensagem; a falha vem embrulhada em vermelho, com a mensagem como filha. */
    private static String key(Component c) {
        // A failure arrives wrapped in a component whose first sibling holds the real message, so
        // the method recurses into sibling 0 until it finds a translatable. A literal with no
        // siblings yields its text, for example "Máquina desconhecida: nada".
        if (c.getContents() instanceof TranslatableContents t) return t.getKey();
        return c.getSiblings().isEmpty() ? c.getString() : key(c.getSiblings().get(0));
    }

    /**
     * Casts to TranslatableContents, so calling this on a literal message throws and fails the
     * test.
     */
    private static Object arg(Component c, int i) {
        return ((TranslatableContents) c.getContents()).getArgs()[i];
    }

    /** A área diante do jogador em x olhando para o sul (a direita dele é oeste, -x), acima do chão (o terreno tem minérios). */
    private static Iterable<BlockPos> area(int x) {
        // Box from x-160 to x+20, y 64 to 82 and z -10 to 60: mostly west and south of the player,
        // and above ground level so terrain ores are not counted. For x=1000 it spans 840..1020,
        // which is 181×19×71 = 244,169 positions.
        return BlockPos.betweenClosed(x - 160, 64, -10, x + 20, 82, 60);
    }

    /** Blocos da mod na área. */
    private static int modBlocks(int x) {
        // Counts blocks whose registry id has the brinotro namespace; blocks from any other
        // namespace, including air, are ignored.
        int n = 0;
        for (BlockPos p : area(x)) {
            if (BuiltInRegistries.BLOCK.getKey(LEVEL.getBlockState(p).getBlock()).getNamespace().equals("brinotro")) n++;
        }
        return n;
    }

    /** Máquinas de um tipo com a luz (ACTIVE) acesa na área da vitrine. */
    private static int lit(int x, String kind) {
        // A block counts only when its id path starts with kind and its state has ACTIVE set to
        // true. The hasProperty check comes first, so getValue is never asked for a missing
        // property.
        int n = 0;
        for (BlockPos p : area(x)) {
            BlockState st = LEVEL.getBlockState(p);
            if (BuiltInRegistries.BLOCK.getKey(st.getBlock()).getPath().startsWith(kind)
                    && st.hasProperty(AbstractMachineBlock.ACTIVE) && st.getValue(AbstractMachineBlock.ACTIVE)) n++;
        }
        return n;
    }

    @Test
    void researchConcedeListaERevoga() {
        Op op = new Op("Pesquisador", 0);
        // Takes the first node of the tree so the test does not depend on a particular node id.
        String node = Research.tree().nodeList().get(0).id();

        assertEquals("commands.brinotro.research.granted", op.run("/brinotro research grant Pesquisador " + node));
        // Argument 0 of the granted message must be 1 after granting a single node.
        assertEquals(1, arg(op.sent.get(0), 0));
        assertTrue(Research.completed(op).contains(node));

        assertEquals("commands.brinotro.research.list", op.run("/brinotro research list Pesquisador"));
        // In the list reply, argument 1 must be 1 and argument 3 must be the granted node, which
        // ties the listing to the grant above.
        assertEquals(1, arg(op.sent.get(0), 1));
        assertEquals(node, arg(op.sent.get(0), 3));

        assertEquals("commands.brinotro.research.revoked", op.run("/brinotro research revoke Pesquisador " + node));
        assertFalse(Research.completed(op).contains(node));
        // An unknown node id gets the unknown key as its reply.
        assertEquals("commands.brinotro.research.unknown", op.run("/brinotro research grant Pesquisador nada_disso"));
    }

    @Test
    void captureInfoDescreveOMobOlhado() {
        Op op = new Op("Cacador", 200);
        // With no mob ahead of the player, the reply is capture.none.
        assertEquals("commands.brinotro.capture.none", op.run("/brinotro capture info"));

        Zombie zombie = EntityType.ZOMBIE.create(LEVEL);
        // The zombie stands 4 blocks south of the player (z 4.5 against 0.5), in the line it
        // faces, so the next capture info call describes it.
        zombie.moveTo(200.5, 64, 4.5, 0, 0);
        LEVEL.addFreshEntity(zombie);
        op.run("/brinotro capture info");
        assertTrue(op.got("commands.brinotro.capture.info"), op.sent.toString());
        // Argument 1 holds the entity id and argument 2 is a nested component keyed capture.tier.
        assertEquals("minecraft:zombie", ((Component) arg(op.sent.get(0), 1)).getString());
        assertEquals("commands.brinotro.capture.tier", key((Component) arg(op.sent.get(0), 2)));
        assertTrue(op.got("commands.brinotro.capture.source"));
        // Removed so the zombie does not linger in the shared level for later tests.
        zombie.discard();
    }

    @Test
    void showcaseMontaADemonstracao() {
        Op op = new Op("Visitante", 400);
        assertEquals("commands.brinotro.showcase.done", op.run("/brinotro showcase"));
        // The mineral generator lands at (400, 64, 4), four blocks south of the player.
        assertTrue(LEVEL.getBlockState(new BlockPos(400, 64, 4)).is(ModBlocks.MINERAL_GENERATOR.get()));
        assertTrue(modBlocks(400) > 20);
        assertTrue(op.getMainHandItem().is(ModItems.PLASMA_LINKER.get()));
        // A ponte leva o baú cheio ao vazio; a bateria ligada alimenta as máquinas.
        for (int i = 0; i < 40; i++) SERVER.tickServer();
        // After 40 ticks, slot 0 of the chest at (375, 64, 3) holds cobblestone, which shows the
        // bridge moved items.
        assertTrue(((Container) LEVEL.getBlockEntity(new BlockPos(375, 64, 3))).getItem(0).is(Items.COBBLESTONE));
        var battery = (PlasmaBatteryBlockEntity) LEVEL.getBlockEntity(new BlockPos(392, 64, 13));
        // Stored energy below capacity shows the battery has given out power.
        assertTrue(battery.getStored() < battery.getCapacity());
    }

    @Test
    void vitrineEGaleriaMontamAsMaquinas() {
        Op op = new Op("Curador", 1000);
        // An unknown section name leaves the column empty, which the next line checks.
        assertEquals("commands.brinotro.vitrine.unknown", op.run("/brinotro vitrine nada"));
        assertEquals(0, modBlocks(1000));
        assertEquals("commands.brinotro.vitrine.section_done", op.run("/brinotro vitrine mineral"));
        // The count after one section is kept so the full build can be shown to add more blocks.
        int section = modBlocks(1000);
        assertTrue(section > 0);
        assertEquals("commands.brinotro.vitrine.done", op.run("/brinotro vitrine"));
        assertTrue(modBlocks(1000) > section);
        // Depois de uns tiques, as máquinas abastecidas ou forçadas estão acesas.
        for (int i = 0; i < 40; i++) SERVER.tickServer();
        // Exact counts of lit machines are pinned: 5 combustion generators, 5 accelerators and 2
        // mineral generators.
        assertEquals(5, lit(1000, "combustion_generator"));
        assertEquals(5, lit(1000, "temporal_accelerator"));
        assertEquals(2, lit(1000, "mineral_generator"));

        // A second operator in column 2000 keeps the galeria blocks out of the vitrine counts.
        Op gal = new Op("Galerista", 2000);
        assertEquals("commands.brinotro.galeria.done", gal.run("/brinotro galeria"));
        assertTrue(modBlocks(2000) > 20);
        for (int i = 0; i < 40; i++) SERVER.tickServer();
        assertEquals(5, lit(2000, "combustion_generator"));
        assertEquals(5, lit(2000, "wind_turbine"));
    }

    @Test
    void desempenhoMedeEEscreveORelatorio() throws Exception {
        Op op = new Op("Medidor", 3000);
        // An unknown machine gets a literal reply, which key returns as its plain text.
        assertEquals("Máquina desconhecida: nada", op.run("/brinotro desempenho nada"));

        op.run("/brinotro desempenho combustion_generator 4 2");
        // The announcement reports 2 stages for the arguments 4 2.
        assertTrue(op.sent.get(0).getString().startsWith("Teste de desempenho: 2 etapas"), op.sent.toString());
        assertTrue(BenchRun.running());
        // Ticks up to 400 times, stopping early once BenchRun reports the run has finished.
        for (int i = 0; i < 400 && BenchRun.running(); i++) SERVER.tickServer();
        assertFalse(BenchRun.running());
        assertTrue(op.sent.stream().anyMatch(c -> c.getString().startsWith("Teste de desempenho concluído")), op.sent.toString());
        // O tick de cada máquina é medido: a linha do top-5 não dá 0.0 µs.
        String top = op.sent.get(op.sent.size() - 2).getString();
        assertTrue(top.contains(" µs") && !top.contains(": 0.0 µs"), top);
        String report = op.sent.get(op.sent.size() - 1).getString();
        // Strips the "Relatório: " prefix to get a file path and checks that the file exists.
        assertTrue(Files.exists(Path.of(report.substring("Relatório: ".length()))), report);

        // Parar no meio: as máquinas montadas (acesas) somem.
        op.run("/brinotro desempenho combustion_generator 2 2");
        // Ticks up to 200 times until BenchField has placed its machines, then 5 more ticks so
        // they light up before being counted.
        for (int i = 0; i < 200 && BenchField.machineCount() == 0; i++) SERVER.tickServer();   // depois da linha de base
        for (int i = 0; i < 5; i++) SERVER.tickServer();
        assertEquals(2, lit(3000, "combustion_generator"));
        // The stop command replies with literal text. The following lines check that no machines
        // remain and that the column has no mod blocks left.
        assertEquals("Teste de desempenho parado e campo limpo.", op.run("/brinotro desempenho parar"));
        assertFalse(BenchRun.running());
        assertEquals(0, BenchField.machineCount());
        assertEquals(0, modBlocks(3000));
    }

    @Test
    void poeDesempenhoDoClienteMedeTambemOsQuadros() throws Exception {
        Minecraft mc = Minecraft.getInstance();
        // Sent through the client connection without a slash, so the command runs from the local
        // player rather than from an Op source.
        mc.player.connection.sendCommand("poe_desempenho fluid_tank 2 2");
        // The check i < 2 keeps the loop going for the first iterations, before the command has
        // started the run. Each pass ticks the server and the client and renders a frame, so
        // frames happen while the run is measured.
        for (int i = 0; i < 400 && (i < 2 || BenchRun.running()); i++) {
            SERVER.tickServer();
            mc.tick();
            mc.renderFrame();
        }
        // One extra client tick after the loop.
        mc.tick();
        assertFalse(BenchRun.running());
        Path csv;
        // Picks the newest CSV by modification time, so files from earlier runs in the same folder
        // are ignored.
        try (var files = Files.list(SERVER.getServerDirectory().resolve("poe_desempenho"))) {
            csv = files.filter(f -> f.toString().endsWith(".csv"))
                    .max(java.util.Comparator.comparing(f -> f.toFile().lastModified())).orElseThrow();
        }
        String row = Files.readAllLines(csv).stream().filter(l -> l.startsWith("fluid_tank;")).findFirst().orElseThrow();
        // The eighth semicolon-separated field of the fluid_tank row must parse as a number
        // greater than zero.
        assertTrue(Double.parseDouble(row.split(";")[7]) > 0, row);
    }

    @Test
    void buildReactorMontaUmReatorFormado() {
        Op op = new Op("Engenheiro", 3500);
        // Size 4 is rejected with the size key; size 5 builds the reactor.
        assertEquals("commands.brinotro.build_reactor.size", op.run("/brinotro build_reactor 4"));
        assertEquals("commands.brinotro.build_reactor.done", op.run("/brinotro build_reactor 5"));
        // The controller is expected two blocks south of the player, and the validator checks it
        // facing north.
        BlockPos controller = new BlockPos(3500, 64, 2);
        assertTrue(LEVEL.getBlockState(controller).is(ModBlocks.REACTOR_CONTROLLER.get()));
        var result = ReactorValidator.validate(LEVEL, controller, Direction.NORTH);
        assertTrue(result.formed(), result.problems().toString());
        assertEquals(5, result.size());
    }
}
