/*
 * Registers the mod's operator command tree with Brigadier under one root literal that needs
 * permission level 2. Each branch either calls another module directly or goes through a private
 * helper that reads its arguments, checks them, acts on the world or on saved data, and answers in
 * chat. A helper sends a failure and returns 0 when input is rejected; otherwise it returns 1 or a
 * count of what changed, which Brigadier reports as the command result. The reload branch re-reads
 * each data-driven rule set in a fixed order and reports on each one.
 */
package brinotro.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import brinotro.accelerator.AcceleratorRules;
import brinotro.capture.CaptureRules;
import brinotro.config.PoeConfig;
import brinotro.fluid.FluidRules;
import brinotro.forcefield.ForceFieldRules;
import brinotro.matter.MatterValues;
import brinotro.perf.BenchField;
import brinotro.perf.BenchRun;
import brinotro.planter.PlanterRules;
import brinotro.pool.PoolManager;
import brinotro.reactor.PlasmaFuelManager;
import brinotro.reactor.ReactorBuilder;
import brinotro.reactor.ReactorCoolants;
import brinotro.reactor.ReactorValidator;
import brinotro.registry.ModBlocks;
import brinotro.replication.ReplicationBlacklist;
import brinotro.research.Research;
import brinotro.research.ResearchData;

public final class PoeCommands {

    private PoeCommands() {
    }

    /**
     * Must be given the command registration event; the whole tree hangs off the dispatcher it
     * exposes.
     */
    public static void register(RegisterCommandsEvent event) {
        // The permission check sits on the root, so every subcommand below inherits it.
        event.getDispatcher().register(Commands.literal("brinotro")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("reload")
                        .executes(context -> {
                            // Rule sets reload one after another, each followed by its own
                            // message; passing true to sendSuccess also broadcasts the line to
                            // other operators and to the log.
                            PoolManager.ReloadResult result = PoolManager.reload();
                            context.getSource().sendSuccess(() -> Component.translatable(
                                    "commands.brinotro.reload.success",
                                    result.pools(), result.entries(), result.warnings()), true);
                            int fuels = PlasmaFuelManager.reload();
                            context.getSource().sendSuccess(() -> Component.translatable(
                                    "commands.brinotro.reload.fuels", fuels), true);
                            // The warning count comes from load, while the rule count shown is
                            // read from CaptureRules after the load has run.
                            int capWarnings = CaptureRules.load();
                            context.getSource().sendSuccess(() -> Component.translatable(
                                    "commands.brinotro.reload.capture",
                                    CaptureRules.ruleCount(), capWarnings), true);
                            int replWarnings = ReplicationBlacklist.load();
                            context.getSource().sendSuccess(() -> Component.translatable(
                                    "commands.brinotro.reload.replication", replWarnings), true);
                            int fluidWarnings = FluidRules.load();
                            context.getSource().sendSuccess(() -> Component.translatable(
                                    "commands.brinotro.reload.fluids", fluidWarnings), true);
                            int coolants = ReactorCoolants.load();
                            context.getSource().sendSuccess(() -> Component.translatable(
                                    "commands.brinotro.reload.coolants", coolants), true);
                            int shieldWarnings = ForceFieldRules.load();
                            context.getSource().sendSuccess(() -> Component.translatable(
                                    "commands.brinotro.reload.force_field", shieldWarnings), true);
                            // Accelerator rules and matter values both load before one combined
                            // message carries the two warning counts.
                            int phaseWarnings = AcceleratorRules.load();
                            int matterWarnings = MatterValues.load();
                            context.getSource().sendSuccess(() -> Component.translatable(
                                    "commands.brinotro.reload.endgame",
                                    phaseWarnings, matterWarnings), true);
                            int researchWarnings = Research.load();
                            // The sync runs right after load and before the message, so the tree
                            // sent to players and the node count shown both come from the reloaded
                            // data.
                            Research.syncAll(context.getSource().getServer());
                            context.getSource().sendSuccess(() -> Component.translatable(
                                    "commands.brinotro.reload.research",
                                    Research.tree().nodes().size(), researchWarnings), true);
                            int planterWarnings = PlanterRules.load();
                            context.getSource().sendSuccess(() -> Component.translatable(
                                    "commands.brinotro.reload.planter", planterWarnings), true);
                            // Returns 1 even when warnings were reported.
                            return 1;
                        }))
                // Pesquisa por jogador: conceder, revogar e listar nos.
                .then(Commands.literal("research")
                        .then(Commands.literal("grant")
                                .then(Commands.argument("targets", EntityArgument.players())
                                        .then(Commands.argument("node", StringArgumentType.word())
                                                .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                                        researchIds(), b))
                                                .executes(c -> research(c, true)))))
                        .then(Commands.literal("revoke")
                                .then(Commands.argument("targets", EntityArgument.players())
                                        .then(Commands.argument("node", StringArgumentType.word())
                                                .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                                        researchIds(), b))
                                                .executes(c -> research(c, false)))))
                        .then(Commands.literal("list")
                                .then(Commands.argument("target", EntityArgument.player())
                                        .executes(PoeCommands::researchList))))
                .then(Commands.literal("capture")
                        .then(Commands.literal("info")
                                .executes(PoeCommands::captureInfo)))
                .then(Commands.literal("showcase")
                        .executes(context -> ShowcaseBuilder.build(
                                context.getSource().getPlayerOrException())))
                .then(Commands.literal("galeria")
                        .executes(context -> VitrineBuilder.buildGaleria(
                                context.getSource().getPlayerOrException())))
                // Vitrine das maquinas, inteira ou so de uma secao.
                .then(Commands.literal("vitrine")
                        .executes(context -> VitrineBuilder.build(
                                context.getSource().getPlayerOrException()))
                        .then(Commands.argument("secao", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                        VitrineBuilder.SECTIONS, b))
                                .executes(context -> VitrineBuilder.build(
                                        context.getSource().getPlayerOrException(),
                                        StringArgumentType.getString(context, "secao")))))
                // Teste de desempenho das maquinas.
                .then(Commands.literal("desempenho")
                        .executes(context -> benchmark(context, "todas", 16, 10))
                        .then(Commands.literal("parar")
                                .executes(context -> {
                                    // Cancels any running test, and the success message is sent
                                    // whether or not a test was running.
                                    BenchRun.cancel();
                                    context.getSource().sendSuccess(() -> Component.literal(
                                            "Teste de desempenho parado e campo limpo."), false);
                                    return 1;
                                }))
                        .then(Commands.argument("maquina", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                        benchmarkIds(), b))
                                .executes(context -> benchmark(context,
                                        StringArgumentType.getString(context, "maquina"), 16, 10))
                                .then(Commands.argument("quantidade", IntegerArgumentType.integer(1, 256))
                                        .executes(context -> benchmark(context,
                                                StringArgumentType.getString(context, "maquina"),
                                                IntegerArgumentType.getInteger(context, "quantidade"),
                                                10))
                                        .then(Commands.argument("segundos", IntegerArgumentType.integer(2, 120))
                                                .executes(context -> benchmark(context,
                                                        StringArgumentType.getString(context, "maquina"),
                                                        IntegerArgumentType.getInteger(context, "quantidade"),
                                                        IntegerArgumentType.getInteger(context, "segundos")))))))
                .then(Commands.literal("build_reactor")
                        .then(Commands.argument("size", IntegerArgumentType.integer(3, 15)).executes(PoeCommands::buildReactor)))
                );
    }

    /**
     * Copies the bench ids and puts todas first so it heads the suggestions; benchmark treats that
     * word as every machine kind.
     */
    private static List<String> benchmarkIds() {
        List<String> ids = new ArrayList<>(BenchField.ids());
        ids.add(0, "todas");
        return ids;
    }

    /**
     * When arguments are left out, this is called with 16 machines and 10 seconds; Brigadier
     * already limits the count to 1–256 and the seconds to 2–120.
     */
    private static int benchmark(CommandContext<CommandSourceStack> context, String id,
                                 int count, int seconds) {
        CommandSourceStack source = context.getSource();
        // todas maps to a null kind meaning all kinds, and an unknown id also ends up null here,
        // so the next check tells the two apart.
        BenchField.Kind kind = id.equals("todas") ? null : BenchField.kind(id);
        if (kind == null && !id.equals("todas")) {
            source.sendFailure(Component.literal("Máquina desconhecida: " + id));
            return 0;
        }
        // A console or command-block source has no player, so the field is laid out facing north.
        ServerPlayer caster = source.getPlayer();
        Direction look = caster != null ? caster.getDirection() : Direction.NORTH;
        // BenchRun.start returns false when it will not begin, which the failure text below treats
        // as a test already running.
        boolean started = BenchRun.start(source.getLevel(), caster, source.getPosition(), look,
                kind, count, seconds, false, null, List.of(
                        "Medido no servidor (sem FPS). Para medir o FPS também: "
                                + "/poe_desempenho no mundo local."));
        if (!started) {
            source.sendFailure(Component.literal(
                    "Já tem um teste de desempenho rodando (/brinotro desempenho parar)."));
            return 0;
        }
        // Number of stages for the message: with all kinds it is the number of kinds plus 2, so 5
        // kinds give 7 stages; a single kind gives 2. Each stage is announced as about seconds
        // plus 4, so the default 10 shows ~14 s.
        int total = kind == null ? BenchField.kinds().size() + 2 : 2;
        source.sendSuccess(() -> Component.literal(String.format(Locale.ROOT,
                "Teste de desempenho: %d etapas de ~%d s, %d máquinas por etapa. "
                        + "Fique perto; o campo é montado e limpo sozinho.",
                total, seconds + 4, count)), false);
        return 1;
    }

    /**
     * Adds all to the suggestions; the research helper expands that word to every node id.
     */
    private static List<String> researchIds() {
        List<String> ids = new ArrayList<>(Research.allIds());
        ids.add("all");
        return ids;
    }

    private static int research(CommandContext<CommandSourceStack> context, boolean grant)
            throws CommandSyntaxException {
        String node = StringArgumentType.getString(context, "node");
        // all selects every node id and skips the existence check; any other word must name a node
        // in the tree, or the command fails before touching saved data.
        Set<String> ids = node.equals("all") ? Research.allIds() : Set.of(node);
        if (!node.equals("all") && Research.tree().node(node) == null) {
            context.getSource().sendFailure(Component.translatable(
                    "commands.brinotro.research.unknown", node));
            return 0;
        }
        MinecraftServer server = context.getSource().getServer();
        ResearchData data = ResearchData.get(server);
        // Counts only the complete or revoke calls that return true, across all targets and nodes;
        // for example, granting one node to three players gives at most 3.
        int count = 0;
        for (ServerPlayer target : EntityArgument.getPlayers(context, "targets")) {
            // Progress is stored per owner key from Research.ownerKey, and each target's owner is
            // synced once after its nodes are processed.
            String owner = Research.ownerKey(target);
            for (String id : ids) {
                if (grant ? data.complete(owner, id) : data.revoke(owner, id)) count++;
            }
            // Envia o progresso atualizado do dono.
            Research.syncOwner(server, owner);
        }
        // The lambda below needs an effectively final copy of the counter.
        final int changed = count;
        context.getSource().sendSuccess(() -> Component.translatable(
                grant ? "commands.brinotro.research.granted"
                        : "commands.brinotro.research.revoked", changed), true);
        // Returns the number changed, which can be 0 while a success message is still sent.
        return changed;
    }

    private static int researchList(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(context, "target");
        Set<String> done = Research.completed(target);
        // The ids are copied into a TreeSet so they print in sorted order; the command result is
        // the number of completed nodes.
        context.getSource().sendSuccess(() -> Component.translatable(
                "commands.brinotro.research.list", target.getName(),
                done.size(), Research.allIds().size(),
                String.join(", ", new TreeSet<>(done))), false);
        return done.size();
    }

    private static int captureInfo(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        // Needs a player source; for any other source, getPlayerOrException throws a command
        // syntax exception.
        ServerPlayer player = context.getSource().getPlayerOrException();
        Vec3 eye = player.getEyePosition();
        // Looks for an entity along a 32-block line of sight starting at the eyes.
        Vec3 end = eye.add(player.getViewVector(1.0F).scale(32.0));
        // Candidates come from the player's box stretched to the end point and grown by 1.
        // Spectators and the player are excluded, and 1024 is the squared reach, 32 times 32.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(player, eye, end,
                player.getBoundingBox().expandTowards(end.subtract(eye)).inflate(1.0),
                entity -> !entity.isSpectator() && entity != player, 1024.0);
        if (hit == null) {
            context.getSource().sendFailure(Component.translatable(
                    "commands.brinotro.capture.none"));
            return 0;
        }
        Entity entity = hit.getEntity();
        CaptureRules.Info info = CaptureRules.classify(entity.getType());
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();

        // Shown as blocked when the rule blocks the type or when the entity is not a Mob, even if
        // the rule gives a tier; otherwise the green line carries info.tier().
        Component status = info.blocked() || !(entity instanceof Mob)
                ? Component.translatable("commands.brinotro.capture.blocked").withStyle(ChatFormatting.RED)
                : Component.translatable("commands.brinotro.capture.tier", info.tier()).withStyle(ChatFormatting.GREEN);
        context.getSource().sendSuccess(() -> Component.translatable(
                "commands.brinotro.capture.info",
                entity.getDisplayName(), Component.literal(id).withStyle(ChatFormatting.YELLOW),
                status), false);
        // Bosses get an extra line with the threshold truncated to int, plus a tick or a cross
        // showing the CAPTURE_BOSS_RULE config value.
        if (info.boss()) {
            context.getSource().sendSuccess(() -> Component.translatable(
                    "commands.brinotro.capture.boss", (int) info.threshold(),
                    PoeConfig.CAPTURE_BOSS_RULE.get() ? "✔" : "✘")
                    .withStyle(ChatFormatting.GOLD), false);
        }
        // The last line always shows info.source() in gray.
        context.getSource().sendSuccess(() -> Component.translatable(
                "commands.brinotro.capture.source", info.source())
                .withStyle(ChatFormatting.GRAY), false);
        return 1;
    }

    private static int buildReactor(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Brigadier already limits size to 3–15, and ReactorValidator.isValidSize adds its own
        // check; a rejected size places nothing.
        int size = IntegerArgumentType.getInteger(context, "size");
        if (!ReactorValidator.isValidSize(size)) {
            context.getSource().sendFailure(Component.translatable("commands.brinotro.build_reactor.size"));
            return 0;
        }

        ServerPlayer player = context.getSource().getPlayerOrException();
        ServerLevel level = player.serverLevel();
        Direction facing = player.getDirection();
        // The controller goes two blocks ahead of the player's feet, and front is the opposite
        // direction, so it faces back toward the player.
        BlockPos controller = player.blockPosition().relative(facing, 2);
        Direction front = facing.getOpposite();
        // The plan is built first, then placed, passing its full wall count.
        ReactorBuilder.Plan plan = ReactorBuilder.plan(controller, front, size);
        ReactorBuilder.place(level, plan, plan.walls().size());

        // Coloca uma Structure Energy Port no lado direito do reactor (tamanho 5 ou mais)
        if (size >= 5) {
            // The port goes clockwise of front, (size - 1) / 2 blocks from the centre and one
            // block up; for example, size 7 gives 3 and size 5 gives 2. Sizes 3 and 4 get no port.
            int half = (size - 1) / 2;
            BlockPos center = ReactorValidator.center(controller, front, size);
            // lado direito horizontal (clockwise de front), um bloco acima do centro
            BlockPos portPos = center.relative(front.getClockWise(), half).above();
            // Flag 3 notifies neighbours and sends the change to clients.
            level.setBlock(portPos, ModBlocks.STRUCTURE_ENERGY_PORT.get().defaultBlockState(), 3);
        }

        // size is passed three times to fill the message's three dimensions.
        context.getSource().sendSuccess(() -> Component.translatable(
                "commands.brinotro.build_reactor.done", size, size, size), true);
        return 1;
    }
}
