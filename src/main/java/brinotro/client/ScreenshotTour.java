/*
 * Runs scripted capture sessions on the client. Each entry point fills the shared steps queue with
 * Runnables. The client tick event calls onClientTick, which runs one step at a time and pauses
 * for the number of ticks held in wait between steps. Steps move the player with /tp commands
 * computed from a Grid anchored four blocks ahead of where the session began, then open screens or
 * press keys, then call grab or grabWithHud. Those two push the actual capture to the front of the
 * queue so it fires after a settling delay. start routes by filter to the vitrine tour or to the
 * galeria, estrutura, rifle and voo sessions, and a system property can start a session by itself
 * once a world is loaded.
 */
package brinotro.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

import org.lwjgl.glfw.GLFW;

import brinotro.BrinoTro;
import brinotro.building.BuildingType;
import brinotro.client.gui.PoeScreen;
import brinotro.client.structure.Blueprint;
import brinotro.client.structure.StructureScreen;
import brinotro.client.structure.StructureView;
import brinotro.command.VitrineBuilder;
import brinotro.command.VitrineLayout;
import brinotro.compat.patchouli.PatchouliCompat;
import brinotro.compat.patchouli.StructureViewComponent;
import brinotro.drone.DroneModule;
import brinotro.item.CardType;
import brinotro.material.PoeMaterial;
import brinotro.multiblock.StructureValidator;
import brinotro.registry.ModItems;

/**
 * Tour de capturas de tela da vitrine: enfileira comandos, movimentos de câmera e capturas, e executa um passo por
 * vez em {@link #onClientTick}. {@code /poe_screenshots} tira todas as fotos; {@code -Dpoe.autoShots=<filtro>} inicia
 * a sessão sozinho depois que o mundo carrega e fecha o jogo ao terminar.
 */
public final class ScreenshotTour {
    /** Ticks de espera antes de cada foto da vitrine. */
    private static final int SETTLE_TICKS = 80;
    /** Afastamento da câmera diante de cada aparelho, em blocos. */
    private static final double GUI_DISTANCE = 2.6;

    /**
     * Shared queue of pending actions. Builders append to the end, grab and grabWithHud insert the
     * capture at index 0 so it runs next, and onClientTick removes and runs the head. While it is
     * non-empty, start refuses to begin another session.
     */
    private static final List<Runnable> steps = new ArrayList<>();
    /**
     * Ticks still to skip before the next step runs. onClientTick sets it to 2 just before running
     * a step, so a step that leaves it alone is followed by two idle ticks. Steps assign it to
     * lengthen the pause, and each builder sets the delay before its first step.
     */
    private static int wait;
    /**
     * Filter for an unattended session, read once when the class loads; null when the property is
     * absent, which leaves the auto start disabled.
     */
    private static final String AUTO_FILTER = System.getProperty("poe.autoShots");
    /**
     * Ticks to wait inside a loaded world before the auto session starts: 160 with the property,
     * about eight seconds at twenty ticks per second, and -1 without it. onClientTick decrements
     * it only while a player and level exist and fires on the tick it reads zero, leaving it at -1
     * so the auto start happens once.
     */
    private static int autoCountdown = AUTO_FILTER != null ? 160 : -1;

    private ScreenshotTour() {}

    /**
     * Registers /poe_screenshots as a client command. It runs the full tour with no filter and
     * without stopping the game, and returns 1 as the Brigadier success count.
     */
    public static void register(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("poe_screenshots").executes(context -> {
            start();
            return 1;
        }));
    }

    /** Os eixos da posição real da vitrine: as câmeras de VitrineLayout usam este grid, não um norte do mundo. */
    private record Grid(BlockPos origin, Direction look, Direction right) {
        /**
         * Maps layout coordinates to world coordinates: x runs along right, z along look, y is
         * added to the origin's height, and an x or z of 0.5 is the center of the origin block.
         * Example with look SOUTH, right WEST and origin (10, 64, 20): world(2.5, 1.62, 0.5) gives
         * (8.5, 65.62, 20.5), the center of the block two steps west, 1.62 above the origin's
         * floor.
         */
        Vec3 world(double x, double y, double z) {
            return new Vec3(origin.getX() + 0.5 + right.getStepX() * (x - 0.5) + look.getStepX() * (z - 0.5),
                    origin.getY() + y,
                    origin.getZ() + 0.5 + right.getStepZ() * (x - 0.5) + look.getStepZ() * (z - 0.5));
        }

        /**
         * Block counterpart of world: integer x steps along right and z along look, so block(x, z)
         * is the block whose center matches world(x + 0.5, y, z + 0.5) at the origin's height.
         */
        BlockPos block(int x, int z) {
            return origin.relative(right, x).relative(look, z);
        }
    }

    /**
     * No filter and no quit: the same full tour the command runs.
     */
    private static void start() {
        start(null, false);
    }

    /**
     * Only fills the queue; onClientTick plays it later. Returns at once when there is no player
     * or a session is still queued. A null, empty or "all" filter takes every vitrine shot. Other
     * filters either route by name to a dedicated session or keep only shots whose names contain
     * the filter. quit appends a step that stops the game.
     */
    private static void start(String filter, boolean quit) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || !steps.isEmpty()) return;
        boolean allShots = filter == null || filter.isEmpty() || filter.equals("all");
        Direction look = player.getDirection();
        BlockPos start = player.blockPosition();
        // The layout origin is four blocks ahead of the player's block in the horizontal facing,
        // with right as the clockwise neighbour of that facing. Every camera and block position
        // below derives from this Grid, so where the player stands and faces when the tour starts
        // decides where the shots land.
        Grid grid = new Grid(start.relative(look, 4), look, look.getClockWise());

        // These four filters hand off to separate sessions and skip the vitrine tour entirely.
        // galeria needs an exact match; the others need only a prefix, so "voo_teste" also runs
        // voo.
        if ("galeria".equals(filter)) {
            galeria(grid, start, look, quit);
            return;
        }
        if (filter != null && filter.startsWith("estrutura")) {
            estrutura(start, look, quit);
            return;
        }
        if (filter != null && filter.startsWith("rifle")) {
            rifle(quit);
            return;
        }
        if (filter != null && filter.startsWith("voo")) {
            voo(quit);
            return;
        }

        // Sub-filters such as "manopla_fp" or "exov2_traje" collapse to their section name so only
        // that section is built. Any other filter is checked as it stands against
        // VitrineBuilder.SECTIONS, and a null or unlisted filter builds the whole vitrine.
        String sectionName = filter != null && filter.startsWith("manopla") ? "manopla"
                : filter != null && filter.startsWith("exov2") ? "exov2" : filter;
        boolean section = sectionName != null && VitrineBuilder.SECTIONS.contains(sectionName);
        sendCommand(section ? "brinotro vitrine " + sectionName : "brinotro vitrine");
        // These commands are sent immediately while the tour is built, not as steps. They reach
        // the server during the 60-tick initial wait and set midday, clear weather, frozen time
        // and weather cycles and no mob spawning.
        sendCommand("time set 6000");
        sendCommand("weather clear");
        sendCommand("gamerule doDaylightCycle false");
        sendCommand("gamerule doWeatherCycle false");
        sendCommand("gamerule doMobSpawning false");
        // Spectator mode is queued rather than sent now, so it is the first step executed after
        // the initial wait.
        steps.add(() -> sendCommand("gamemode spectator"));

        // Day pass: each shot becomes a teleport step followed by a grab with the 80-tick settle.
        // With a filter, only shots whose names contain it are queued, so "exov2" picks every shot
        // with that substring.
        for (VitrineLayout.Shot shot : VitrineLayout.SHOTS) {
            if (!allShots && !shot.name().contains(filter)) continue;
            Vec3 cam = grid.world(shot.cx(), shot.cy(), shot.cz());
            Vec3 target = grid.world(shot.tx(), shot.ty(), shot.tz());
            steps.add(() -> teleport(cam, target));
            steps.add(() -> grab(shot.name(), SETTLE_TICKS));
        }
        // Versões noturnas das fotos do exotraje e da automação.
        if (allShots || filter.contains("exov2")) {
            // 18000 is midnight; each night block returns to 6000 at its end so the later shots
            // are taken by day.
            steps.add(() -> sendCommand("time set 18000"));
            for (VitrineLayout.Shot shot : VitrineLayout.SHOTS) {
                boolean night = shot.name().startsWith("exov2_traje")
                        || shot.name().startsWith("exov2_mesa")
                        || shot.name().startsWith("exov2_expo")
                        || shot.name().startsWith("automatica");
                // With the exact filter "exov2", every shot with one of the four prefixes is
                // retaken at night, automatica included; a longer exov2 filter keeps only the
                // matching names. Night captures get the _noite suffix.
                if (!night || (!allShots && !filter.equals("exov2") && !shot.name().contains(filter))) continue;
                Vec3 cam = grid.world(shot.cx(), shot.cy(), shot.cz());
                Vec3 target = grid.world(shot.tx(), shot.ty(), shot.tz());
                steps.add(() -> teleport(cam, target));
                steps.add(() -> grab(shot.name() + "_noite", SETTLE_TICKS));
            }
            steps.add(() -> sendCommand("time set 6000"));
        }
        // Night retake of the construcao shots, followed by one capture per building block type.
        if (allShots || filter.contains("construcao")) {
            steps.add(() -> sendCommand("time set 18000"));
            for (VitrineLayout.Shot shot : VitrineLayout.SHOTS) {
                if (!shot.name().startsWith("construcao")) continue;
                Vec3 cam = grid.world(shot.cx(), shot.cy(), shot.cz());
                Vec3 target = grid.world(shot.tx(), shot.ty(), shot.tz());
                steps.add(() -> teleport(cam, target));
                steps.add(() -> grab(shot.name() + "_noite", SETTLE_TICKS));
            }
            steps.add(() -> sendCommand("time set 6000"));
            // Cada bloco de construção, em parede e isolado, fotografado um por vez.
            int c = VitrineLayout.CONSTRUCAO;
            int r = VitrineLayout.CONSTRUCAO_ROW;
            // The panel spans columns c+2 to c+4 along right on row r-5 and rises three blocks
            // from a.y to a.y+2, giving a 3x3 wall. single is one block at c+7 on the same row.
            // The fill corners are written as the per-axis minimum and maximum of a and b.
            BlockPos a = grid.block(c + 2, r - 5);
            BlockPos b = grid.block(c + 4, r - 5);
            BlockPos single = grid.block(c + 7, r - 5);
            // One fixed camera, 5.5 rows in front of the panel, frames both the panel and the
            // single block for every type.
            Vec3 cam = grid.world(c + 5.0, 1.7, r - 10.5);
            Vec3 target = grid.world(c + 5.0, 1.3, r - 5.0);
            steps.add(() -> teleport(cam, target));
            // Each BuildingType gets a fill-and-set step and a grab with a 40-tick settle. The
            // next type's fill overwrites the previous blocks in place, so the area is emptied
            // only once, after the loop.
            for (BuildingType type : BuildingType.values()) {
                String id = "brinotro:" + type.id();
                steps.add(() -> {
                    sendCommand(String.format(Locale.ROOT, "fill %d %d %d %d %d %d %s",
                            Math.min(a.getX(), b.getX()), a.getY(), Math.min(a.getZ(), b.getZ()),
                            Math.max(a.getX(), b.getX()), a.getY() + 2, Math.max(a.getZ(), b.getZ()), id));
                    sendCommand(String.format(Locale.ROOT, "setblock %d %d %d %s", single.getX(), single.getY(), single.getZ(), id));
                });
                steps.add(() -> grab("construcao_bloco_" + type.id(), 40));
            }
            // Puts air back in the panel and the single block after the last type.
            steps.add(() -> {
                sendCommand(String.format(Locale.ROOT, "fill %d %d %d %d %d %d air",
                        Math.min(a.getX(), b.getX()), a.getY(), Math.min(a.getZ(), b.getZ()),
                        Math.max(a.getX(), b.getX()), a.getY() + 2, Math.max(a.getZ(), b.getZ())));
                sendCommand(String.format(Locale.ROOT, "setblock %d %d %d air", single.getX(), single.getY(), single.getZ()));
            });
        }
        // Night-only retake of the plantador shots with the _noite suffix. The day pass above
        // already covered names matching the filter.
        if (allShots || filter.contains("plantador")) {
            steps.add(() -> sendCommand("time set 18000"));
            for (VitrineLayout.Shot shot : VitrineLayout.SHOTS) {
                if (!shot.name().startsWith("plantador")) continue;
                Vec3 cam = grid.world(shot.cx(), shot.cy(), shot.cz());
                Vec3 target = grid.world(shot.tx(), shot.ty(), shot.tz());
                steps.add(() -> teleport(cam, target));
                steps.add(() -> grab(shot.name() + "_noite", SETTLE_TICKS));
            }
            steps.add(() -> sendCommand("time set 6000"));
        }
        // The gauntlet pose series runs only for the bare "manopla" filter, while the firing
        // series runs for any manopla prefix. So "manopla_tiro" yields the bolt frames without the
        // pose series.
        if (allShots || filter.equals("manopla")) {
            gauntletShots(grid);
        }
        if (allShots || filter.startsWith("manopla")) {
            boltShots(grid);
        }
        // O jogador com o traje completo, da frente e de trás.
        if (allShots || filter.startsWith("exov2_traje")) {
            // The player's eyes stand at layout (70.5, 1.62, 32.0) looking toward z 37. Creative
            // replaces spectator for this series, and the end step switches back.
            Vec3 cam = grid.world(70.5, 1.62, 32.0);
            Vec3 target = grid.world(70.5, 1.4, 37.0);
            steps.add(() -> sendCommand("gamemode creative"));
            steps.add(() -> teleport(cam, target));
            // Each entry is slot:suffix split on the colon. For example, "chest:chestplate"
            // becomes item replace entity @s armor.chest with brinotro:voltium_exosuit_chestplate.
            for (String piece : new String[]{"head:helmet", "chest:chestplate", "legs:leggings", "feet:boots"}) {
                String[] p = piece.split(":");
                steps.add(() -> sendCommand("item replace entity @s armor." + p[0]
                        + " with brinotro:voltium_exosuit_" + p[1]));
            }
            // Front and back third-person views, each captured 25 ticks after the camera switch.
            for (String view : new String[]{"frente", "costas"}) {
                steps.add(() -> Minecraft.getInstance().options.setCameraType(view.equals("frente")
                        ? CameraType.THIRD_PERSON_FRONT : CameraType.THIRD_PERSON_BACK));
                steps.add(() -> grab("exov2_traje_jogador_" + view, 25));
            }
            // Returns to first person, empties the whole inventory including the worn suit, and
            // goes back to spectator for the rest of the tour.
            steps.add(() -> {
                Minecraft.getInstance().options.setCameraType(CameraType.FIRST_PERSON);
                sendCommand("clear @s");
                sendCommand("gamemode spectator");
            });
        }
        if (allShots || filter.equals("exov2")) {
            heldShots(grid);
        }
        if (allShots || filter.startsWith("nucleos")) {
            coreShots(grid);
        }
        if (allShots || filter.startsWith("cards")) {
            // The nine card ids fill the hotbar one per slot, hotbar.0 to hotbar.8.
            cardShots(grid, "cards", new String[]{"speed_card_1", "speed_card_2", "speed_card_3",
                    "stack_card_1", "stack_card_2", "stack_card_3",
                    "fortune_card_1", "fortune_card_2", "fortune_card_3"});
        }

        // Item bench runs only with an explicit "bench-itens" prefix, never in the full tour. It
        // waits 40 ticks, calls ItemRenderBench.run, then captures the inventory screen holding
        // the listed items.
        if (filter != null && filter.startsWith("bench-itens")) {
            steps.add(() -> wait = 40);
            steps.add(ItemRenderBench::run);
            steps.add(() -> sendCommand("clear @s"));
            for (String id : new String[]{
                    "tier_core_1", "tier_core_2", "tier_core_3", "tier_core_4", "tier_core_5",
                    "speed_card_1", "speed_card_3", "stack_card_2", "efficiency_card_3",
                    "fortune_card_3", "looting_card_3", "silk_touch_card", "smelter_card",
                    "composting_card", "seed_filter_card", "abundant_harvest_card_2",
                    "water_card", "lava_card", "soul_lava_card", "cryofluid_card", "lunar_lens",
                    "drone_module_combat", "drone_module_magnet", "drone_module_collector",
                    "drone_module_light", "drone_module_repair",
                    "plasma_cell", "refined_plasma_cell", "cryo_capsule", "refined_cryo_capsule"}) {
                // One give command per item, each its own step.
                steps.add(() -> sendCommand("give @s brinotro:" + id));
            }
            // Opens the survival inventory screen on the client and lets it draw for 30 ticks; the
            // capture follows, and the next step closes it.
            steps.add(() -> {
                if (mc.player != null) mc.setScreen(new InventoryScreen(mc.player));
                wait = 30;
            });
            steps.add(() -> grab("bench_inventario", 0));
            steps.add(() -> mc.setScreen(null));
        }

        // As páginas do livro, em português e em inglês: a capa e cada página dupla das entradas de estruturas.
        if (filter != null && filter.startsWith("livro")) {
            // Each entry pairs a structure name with the number of two-page spreads to capture.
            String[][] entries = {
                    {"generator", "3"}, {"reactor", "4"}, {"boss_containment", "4"}, {"cell_factory", "3"},
            };
            // Covers both guide books; lang becomes "pt" or "en" for the file names.
            for (ResourceLocation book : new ResourceLocation[]{GuideClient.BOOK_PT, GuideClient.BOOK_EN}) {
                String lang = book.equals(GuideClient.BOOK_PT) ? "pt" : "en";
                // Each opened book gets 30 ticks to draw before the capture, then is closed so the
                // next open starts with no screen shown.
                steps.add(() -> PatchouliCompat.openBook(book));
                steps.add(() -> wait = 30);
                steps.add(() -> grab("livro_" + lang + "_inicio", 0));
                steps.add(() -> mc.setScreen(null));
                for (String[] e : entries) {
                    for (int spread = 0; spread < Integer.parseInt(e[1]); spread++) {
                        // Spreads advance two pages at a time. For reactor with count 4 the entry
                        // opens at pages 0, 2, 4 and 6, saved as livro_pt_reactor_0 to
                        // livro_pt_reactor_3 and then again for English.
                        int page = spread * 2;
                        steps.add(() -> PatchouliCompat.openEntry(
                                book, ResourceLocation.fromNamespaceAndPath("brinotro", "structures/" + e[0]),
                                page));
                        steps.add(() -> wait = 30);
                        String shot = "livro_" + lang + "_" + e[0] + "_" + spread;
                        steps.add(() -> grab(shot, 0));
                        steps.add(() -> mc.setScreen(null));
                    }
                }
            }
        }

        // Device items in the hand, using the same hotbar routine as the cards with the aparelhos
        // prefix.
        if (allShots || filter.startsWith("aparelhos")) {
            cardShots(grid, "aparelhos", new String[]{
                    "holo_tablet_1", "holo_tablet_3", "holo_tablet_5",
                    "plasma_linker", "drone_module_magnet", "lava_card", "lunar_lens"});
        }

        // Device section: creative mode, an empty main hand before the right-clicks below, and for
        // laboratorio filters a research grant of everything to the player before the screens
        // open.
        steps.add(() -> sendCommand("gamemode creative"));
        if (filter != null && filter.contains("laboratorio")) {
            steps.add(() -> sendCommand("brinotro research grant @s all"));
        }
        steps.add(() -> sendCommand("item replace entity @s weapon.mainhand with air"));
        // Cada aparelho: a câmera para diante dele, o "usar" abre a tela e a foto é tirada sem o HUD.
        for (VitrineLayout.GuiShot gui : VitrineLayout.GUI_SHOTS) {
            if (!allShots && !gui.name().contains(filter)) continue;
            // The camera stands 2.6 blocks from the device, back along look toward the session
            // start, with its eye 1.62 above the device's floor and aimed 0.62 below the device
            // center. For a device at y 64, the eye is at 65.62 looking at y 63.88.
            BlockPos pos = grid.block(gui.x(), gui.z());
            Vec3 stand = Vec3.atBottomCenterOf(pos).subtract(
                    look.getStepX() * GUI_DISTANCE, 0, look.getStepZ() * GUI_DISTANCE);
            steps.add(() -> teleport(stand.add(0, 1.62, 0), Vec3.atCenterOf(pos).subtract(0, 0.62, 0)));
            // exov2_mesa screens are captured after the inventory is cleared and refilled with
            // seven suit modules.
            if (gui.name().startsWith("exov2_mesa")) {
                steps.add(() -> {
                    sendCommand("clear @s");
                    for (String module : new String[]{"module_haste", "module_charger",
                            "module_fire_resistance", "module_auto_feed", "module_step_assist",
                            "module_effect_absorption", "module_effect_slow_falling"}) {
                        sendCommand("give @s brinotro:" + module);
                    }
                });
            }
            // Simulates a right-click with the main hand on the block face turned toward the
            // camera, hitting the block center, with the HUD hidden. The screen then gets 20 ticks
            // to open.
            steps.add(() -> {
                mc.options.hideGui = true;
                if (mc.gameMode != null && mc.player != null) {
                    mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND,
                            new BlockHitResult(Vec3.atCenterOf(pos), look.getOpposite(), pos, false));
                }
                wait = 20;
            });
            // Applies only when the opened screen is a PoeScreen. A tab() above zero selects that
            // tab, and names containing "livro" open the recipe book, with its two flags taken
            // from whether the name contains "pesquisar" and "quadro". Another 40 ticks pass
            // before the capture.
            steps.add(() -> {
                if (gui.tab() > 0 && mc.screen instanceof PoeScreen<?> ps) ps.setTab(gui.tab());
                if (gui.name().contains("livro") && mc.screen instanceof PoeScreen<?> ps) {
                    ps.openRecipeBook(gui.name().contains("pesquisar"), gui.name().contains("quadro"));
                }
                wait = 40;
            });
            steps.add(() -> grab(gui.name(), 0));
            steps.add(() -> {
                // Closes the device screen through the local player before the next device is
                // approached.
                if (mc.player != null) mc.player.closeContainer();
            });
        }

        // Devolve o jogador ao ponto de partida.
        steps.add(() -> sendCommand(String.format(Locale.ROOT, "tp @s %d %d %d %.1f 0",
                start.getX(), start.getY(), start.getZ(), look.toYRot())));
        // The return teleport above goes to the integer block coordinates of the start, facing the
        // original direction with pitch 0. This step shows the HUD again and messages the player
        // captured when the tour was built.
        steps.add(() -> {
            mc.options.hideGui = false;
            player.displayClientMessage(Component.literal("Screenshots salvos em screenshots/poe_*.png"), false);
        });
        // With quit, the game stops 20 ticks after the final message; the auto session always
        // passes quit.
        if (quit) {
            steps.add(() -> wait = 20);
            steps.add(mc::stop);
        }
        // Initial pause before the first queued step, giving the immediate vitrine and world
        // commands 60 ticks to take effect.
        wait = 60;
    }

    /**
     * Queues the gauntlet pose series at the manopla section: a hotbar icon capture, then every
     * forced animation pose in first person for two tiers plus idle and aim in third person, then
     * the left-hand and chestplate variants. GauntletAnim.forced holds a pose during each capture
     * and is reset to null at the end, along with the command feedback rule.
     */
    private static void gauntletShots(Grid grid) {
        Minecraft mc = Minecraft.getInstance();
        int row = VitrineLayout.REFORMULA2_ROW;
        int m = VitrineLayout.MANOPLA;
        // Camera 6.5 rows in front of the gauntlet row and 4.5 columns into the manopla section,
        // aimed at 1.25 above the floor.
        Vec3 cam = grid.world(m + 4.5, 1.62, row - 6.5);
        Vec3 target = grid.world(m + 4.5, 1.25, row);
        steps.add(() -> sendCommand("gamemode creative"));
        // Turns off command feedback in chat, which would otherwise show in the HUD captures
        // below; the final step turns it back on.
        steps.add(() -> sendCommand("gamerule sendCommandFeedback false"));
        steps.add(() -> teleport(cam, target));
        // Todas as manoplas na hotbar, com energia cheia.
        String[] all = {"voltium", "resonite", "pyrium", "nyxium", "zenithium"};
        // Hotbar slots 1 to 5 receive the five tiers, each with the energy component set to that
        // tier's capacity. Slot 0 then gets a resonite gauntlet without that component.
        for (int i = 0; i < 5; i++) {
            int slot = i + 1;
            String id = all[i];
            steps.add(() -> sendCommand("item replace entity @s hotbar." + slot + " with brinotro:" + id
                    + "_plasma_gauntlet[brinotro:energy=" + fullEnergy(id) + "]"));
        }
        steps.add(() -> sendCommand("item replace entity @s hotbar.0 with brinotro:resonite_plasma_gauntlet"));
        // Selecting slot 0 makes the plain resonite gauntlet the held item. weapon.mainhand in
        // later commands refers to this same selected slot.
        steps.add(() -> {
            if (mc.player != null) {
                mc.player.getInventory().selected = 0;
            }
            GauntletAnim.forced = GauntletAnim.Forced.IDLE;
            wait = 20;
        });
        steps.add(() -> grabWithHud("manopla_icones", 0));
        // For each of the two tiers: every GauntletAnim.Forced value in first person with the HUD,
        // then idle and aim from the front and the back in third person without it. File names
        // carry the view, pose and tier.
        for (String tier : new String[]{"resonite", "zenithium"}) {
            steps.add(() -> sendCommand("item replace entity @s weapon.mainhand with brinotro:"
                    + tier + "_plasma_gauntlet"));
            for (GauntletAnim.Forced pose : GauntletAnim.Forced.values()) {
                steps.add(() -> {
                    GauntletAnim.forced = pose;
                    mc.options.setCameraType(CameraType.FIRST_PERSON);
                    wait = 25;
                });
                steps.add(() -> grabWithHud("manopla_fp_" + tier + "_"
                        + pose.name().toLowerCase(Locale.ROOT), 0));
            }
            for (String view : new String[]{"frente", "costas"}) {
                for (GauntletAnim.Forced pose : new GauntletAnim.Forced[]{
                        GauntletAnim.Forced.IDLE, GauntletAnim.Forced.AIM}) {
                    steps.add(() -> {
                        GauntletAnim.forced = pose;
                        mc.options.setCameraType(view.equals("frente")
                                ? CameraType.THIRD_PERSON_FRONT : CameraType.THIRD_PERSON_BACK);
                    });
                    steps.add(() -> grab("manopla_3p_" + view + "_"
                            + pose.name().toLowerCase(Locale.ROOT) + "_" + tier, 25));
                }
            }
        }
        // A manopla na mão esquerda.
        steps.add(() -> sendCommand("item replace entity @s weapon.mainhand with air"));
        // Left-hand series: with the main hand emptied and a resonite gauntlet in the offhand, the
        // aim pose is captured in first person with the HUD and from the front in third person.
        steps.add(() -> sendCommand("item replace entity @s weapon.offhand with brinotro:resonite_plasma_gauntlet"));
        steps.add(() -> {
            GauntletAnim.forced = GauntletAnim.Forced.AIM;
            mc.options.setCameraType(CameraType.FIRST_PERSON);
            wait = 25;
        });
        steps.add(() -> grabWithHud("manopla_fp_esquerda", 0));
        steps.add(() -> mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT));
        steps.add(() -> grab("manopla_3p_frente_esquerda", 25));
        steps.add(() -> sendCommand("item replace entity @s weapon.offhand with air"));
        // A manopla junto com o peitoral do exotraje.
        steps.add(() -> sendCommand("item replace entity @s weapon.mainhand with brinotro:zenithium_plasma_gauntlet"));
        // The zenithium gauntlet held with the zenithium chestplate worn, captured in the idle and
        // aim poses from the front.
        steps.add(() -> sendCommand("item replace entity @s armor.chest with brinotro:zenithium_exosuit_chestplate"));
        for (GauntletAnim.Forced pose : new GauntletAnim.Forced[]{GauntletAnim.Forced.IDLE, GauntletAnim.Forced.AIM}) {
            steps.add(() -> {
                GauntletAnim.forced = pose;
                mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
            });
            steps.add(() -> grab("manopla_3p_exotraje_" + pose.name().toLowerCase(Locale.ROOT), 25));
        }
        // Clears forced back to null, returns to first person, empties the chest and main hand,
        // and turns command feedback back on.
        steps.add(() -> {
            GauntletAnim.forced = null;
            mc.options.setCameraType(CameraType.FIRST_PERSON);
            sendCommand("item replace entity @s armor.chest with air");
            sendCommand("item replace entity @s weapon.mainhand with air");
            sendCommand("gamerule sendCommandFeedback true");
        });
    }

    /** Os três modos de tiro da manopla, cada um em dois quadros seguidos, e um tiro visto de costas. */
    private static void boltShots(Grid grid) {
        // Camera one row further back than the pose series, 7.5 rows from the gauntlet row, and
        // aimed a little higher, at 1.35.
        Minecraft mc = Minecraft.getInstance();
        int row = VitrineLayout.REFORMULA2_ROW;
        int m = VitrineLayout.MANOPLA;
        Vec3 cam = grid.world(m + 4.5, 1.62, row - 7.5);
        Vec3 target = grid.world(m + 4.5, 1.35, row);
        steps.add(() -> sendCommand("gamemode creative"));
        steps.add(() -> sendCommand("gamerule sendCommandFeedback false"));
        steps.add(() -> teleport(cam, target));
        String[] names = {"rapido", "carregado", "area"};
        // Modes run in the order 0, 2, 1 and index names by mode number, so 0 is rapido, 2 area
        // and 1 carregado. Each starts from a full-energy gauntlet set to that mode, followed by a
        // 30-tick pause.
        for (int mode : new int[]{0, 2, 1}) {
            steps.add(() -> {
                GauntletAnim.forced = null;
                mc.options.setCameraType(CameraType.FIRST_PERSON);
                sendCommand("item replace entity @s weapon.mainhand with brinotro:resonite_plasma_gauntlet[brinotro:gauntlet_mode="
                        + mode + ",brinotro:energy=" + fullEnergy("resonite") + "]");
                wait = 30;
            });
            // O modo carregado segura o botão até carregar e solta para disparar.
            steps.add(() -> {
                // Presses use through the key mapping: for one tick in modes 0 and 2, and for 26
                // ticks in mode 1, which is then released for one tick before the captures.
                mc.options.keyUse.setDown(true);
                wait = mode == 1 ? 26 : 1;
            });
            if (mode == 1) {
                steps.add(() -> {
                    mc.options.keyUse.setDown(false);
                    wait = 1;
                });
            }
            // Two frames with the HUD. The _a grab captures on the next tick. The _b grab step
            // follows after the usual two idle ticks and waits its own two, so _b is captured six
            // ticks after _a. In modes 0 and 2 the key is still held during both frames; the next
            // step releases it.
            steps.add(() -> grabWithHud("manopla_tiro_" + names[mode] + "_a", 0));
            steps.add(() -> grabWithHud("manopla_tiro_" + names[mode] + "_b", 2));
            steps.add(() -> {
                mc.options.keyUse.setDown(false);
                wait = 30;
            });
        }
        // Back view: a mode 0 gauntlet, the third-person camera behind the player, and use held
        // for seven ticks before a capture without the HUD.
        steps.add(() -> {
            sendCommand("item replace entity @s weapon.mainhand with brinotro:resonite_plasma_gauntlet[brinotro:gauntlet_mode=0,brinotro:energy="
                    + fullEnergy("resonite") + "]");
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            wait = 30;
        });
        steps.add(() -> {
            mc.options.keyUse.setDown(true);
            wait = 7;
        });
        steps.add(() -> grab("manopla_tiro_3p_costas", 0));
        // Releases use and restores first person, an empty hand and command feedback.
        steps.add(() -> {
            mc.options.keyUse.setDown(false);
            mc.options.setCameraType(CameraType.FIRST_PERSON);
            sendCommand("item replace entity @s weapon.mainhand with air");
            sendCommand("gamerule sendCommandFeedback true");
        });
    }

    /**
     * Resolves the energy capacity of a material's gauntlet. "resonite" becomes
     * PoeMaterial.RESONITE, whose entry in ModItems.GAUNTLETS is resolved to the item and its
     * stats capacity returned. Enum valueOf throws IllegalArgumentException for a name with no
     * matching constant.
     */
    private static int fullEnergy(String id) {
        return ModItems.GAUNTLETS.get(PoeMaterial.valueOf(id.toUpperCase(Locale.ROOT))).get()
                .getStats().capacity();
    }

    /** Os cinco núcleos de nível na mão, em primeira e terceira pessoa, e depois em suportes de armadura. */
    private static void coreShots(Grid grid) {
        // Same camera as cardShots and heldShots: eye at layout row 30, six rows before row 36,
        // looking toward row 37 at 1.5 high.
        Minecraft mc = Minecraft.getInstance();
        int row = 36;
        Vec3 cam = grid.world(4.5, 1.62, row - 6.0);
        Vec3 target = grid.world(4.5, 1.5, row + 1);
        steps.add(() -> sendCommand("gamemode creative"));
        steps.add(() -> sendCommand("gamerule sendCommandFeedback false"));
        steps.add(() -> teleport(cam, target));
        // Tier n goes to hotbar slot n-1, so selecting slot tier-1 below holds that core.
        for (int t = 1; t <= 5; t++) {
            int slot = t - 1;
            int tier = t;
            steps.add(() -> sendCommand("item replace entity @s hotbar." + slot
                    + " with brinotro:tier_core_" + tier));
        }
        // For each tier: first person with the HUD, then the front third-person view captured
        // after 25 ticks.
        for (int t = 1; t <= 5; t++) {
            int tier = t;
            steps.add(() -> {
                mc.player.getInventory().selected = tier - 1;
                mc.options.setCameraType(CameraType.FIRST_PERSON);
                wait = 25;
            });
            steps.add(() -> grabWithHud("nucleos_mao_t" + tier, 0));
            steps.add(() -> mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT));
            steps.add(() -> grab("nucleos_3p_t" + tier, 25));
        }
        // Summons five armor stands tagged poe_core, each holding one core in its main hand. They
        // stand at layout x 2.3, 3.4, 4.5, 5.6 and 6.7, centered on the camera's 4.5, at z row-4.2
        // = 31.8, with yaw 230 for odd tiers and 130 for even ones. The tag lets the cleanup step
        // kill only these stands.
        steps.add(() -> {
            mc.options.setCameraType(CameraType.FIRST_PERSON);
            for (int t1 = 1; t1 <= 5; t1++) {
                Vec3 p = grid.world(2.3 + (t1 - 1) * 1.1, 0.0, row - 4.2);
                sendCommand(String.format(Locale.ROOT,
                        "summon armor_stand %.2f %.2f %.2f {Tags:[\"poe_core\"],ShowArms:1b,NoBasePlate:1b,Rotation:[%df,0f],HandItems:[{id:\"brinotro:tier_core_%d\",count:1},{}]}",
                        p.x, p.y, p.z, t1 % 2 == 0 ? 130 : 230, t1));
            }
            wait = 20;
        });
        steps.add(() -> sendCommand("gamemode spectator"));
        // Low spectator camera at eye height 1.1, 2.2 rows in front of the stands, aimed at 0.9 on
        // their row.
        steps.add(() -> teleport(grid.world(4.5, 1.1, row - 6.4), grid.world(4.5, 0.9, row - 4.2)));
        steps.add(() -> grab("nucleos_suportes", 20));
        // Removes the stands by tag and returns to creative; the step after empties the inventory.
        steps.add(() -> {
            sendCommand("kill @e[type=armor_stand,tag=poe_core]");
            sendCommand("gamemode creative");
        });
        steps.add(() -> {
            mc.options.setCameraType(CameraType.FIRST_PERSON);
            sendCommand("clear @s");
        });
    }

    /**
     * Puts each id in hotbar slots from 0 in array order. Then, for each slot, captures the held
     * item in first person with the HUD and in front third person, naming files prefix_mao_id and
     * prefix_3p_id. Ends by clearing the inventory.
     */
    private static void cardShots(Grid grid, String prefix, String[] ids) {
        Minecraft mc = Minecraft.getInstance();
        int row = 36;
        Vec3 cam = grid.world(4.5, 1.62, row - 6.0);
        Vec3 target = grid.world(4.5, 1.5, row + 1);
        steps.add(() -> sendCommand("gamemode creative"));
        steps.add(() -> sendCommand("gamerule sendCommandFeedback false"));
        steps.add(() -> teleport(cam, target));
        for (int i = 0; i < ids.length; i++) {
            // Per-iteration copy of the index, since the lambdas may only capture effectively
            // final locals.
            int slot = i;
            steps.add(() -> sendCommand("item replace entity @s hotbar." + slot + " with brinotro:"
                    + ids[slot]));
        }
        for (int i = 0; i < ids.length; i++) {
            int slot = i;
            steps.add(() -> {
                mc.player.getInventory().selected = slot;
                mc.options.setCameraType(CameraType.FIRST_PERSON);
                wait = 25;
            });
            steps.add(() -> grabWithHud(prefix + "_mao_" + ids[slot], 0));
            steps.add(() -> mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT));
            steps.add(() -> grab(prefix + "_3p_" + ids[slot], 25));
        }
        steps.add(() -> sendCommand("clear @s"));
    }

    /** Ferramentas e armas na mão, e o inventário com os módulos e os componentes do exotraje. */
    private static void heldShots(Grid grid) {
        // Same camera as coreShots and cardShots, at layout row 36.
        Minecraft mc = Minecraft.getInstance();
        int row = 36;
        Vec3 cam = grid.world(4.5, 1.62, row - 6.0);
        Vec3 target = grid.world(4.5, 1.5, row + 1);
        steps.add(() -> sendCommand("gamemode creative"));
        steps.add(() -> sendCommand("gamerule sendCommandFeedback false"));
        steps.add(() -> teleport(cam, target));
        // Main-hand and offhand suffix pairs. A null offhand means an empty offhand, so only the
        // sword is shown with a shield.
        String[][] held = {{"sword", "shield"}, {"bow", null}, {"crossbow", null}, {"plasma_gun", null}};
        for (String tier : new String[]{"voltium", "pyrium"}) {
            // For each tier, hotbar.0 to hotbar.8 receive the nine tools before the held-item
            // shots.
            String[] bar = {"sword", "pickaxe", "axe", "shovel", "hoe", "paxel", "shears", "bow", "crossbow"};
            for (int i = 0; i < bar.length; i++) {
                int slot = i;
                String id = bar[i];
                steps.add(() -> sendCommand("item replace entity @s hotbar." + slot + " with brinotro:"
                        + tier + "_" + id));
            }
            for (String[] h : held) {
                steps.add(() -> {
                    // weapon.mainhand is the selected hotbar slot, so this overwrites whichever
                    // tool sits there.
                    sendCommand("item replace entity @s weapon.mainhand with brinotro:" + tier + "_" + h[0]);
                    sendCommand("item replace entity @s weapon.offhand with "
                            + (h[1] == null ? "air" : "brinotro:" + tier + "_" + h[1]));
                    mc.options.setCameraType(CameraType.FIRST_PERSON);
                    wait = 25;
                });
                // First person with the HUD, then front and back third person after 25 ticks each,
                // named by view, tier and item.
                steps.add(() -> grabWithHud("exov2_mao_" + tier + "_" + h[0], 0));
                for (String view : new String[]{"frente", "costas"}) {
                    steps.add(() -> mc.options.setCameraType(view.equals("frente")
                            ? CameraType.THIRD_PERSON_FRONT : CameraType.THIRD_PERSON_BACK));
                    steps.add(() -> grab("exov2_3p_" + view + "_" + tier + "_" + h[0], 25));
                }
            }
        }
        // Ends the tool series with an empty inventory, in survival mode for the inventory
        // captures that follow.
        steps.add(() -> {
            mc.options.setCameraType(CameraType.FIRST_PERSON);
            sendCommand("clear @s");
            sendCommand("gamemode survival");
        });
        String[] upgrades = {"night_vision", "water_breathing", "auto_feed", "luck", "flight", "extra_health",
                "resistance", "fire_resistance", "charger", "speed", "haste", "strength", "jump_boost",
                "fall_protection", "step_assist", "energy_capacity", "effect_regeneration", "effect_absorption",
                "effect_saturation", "effect_slow_falling", "effect_invisibility", "effect_dolphins_grace",
                "effect_conduit_power", "effect_hero_of_the_village"};
        for (int i = 0; i < upgrades.length; i++) {
            // 24 modules: indices 0 to 8 go to hotbar.0 to hotbar.8 and the rest to inventory.0 to
            // inventory.14, so index 10 lands in inventory.1.
            String slot = i < 9 ? "hotbar." + i : "inventory." + (i - 9);
            String id = upgrades[i];
            steps.add(() -> sendCommand("item replace entity @s " + slot + " with brinotro:module_" + id));
        }
        // The next free slots, 15 and 16, hold the generic effect module, once with its
        // module_effect component set to speed and once without it.
        steps.add(() -> sendCommand("item replace entity @s inventory.15 with brinotro:module_effect[brinotro:module_effect=\"minecraft:speed\"]"));
        steps.add(() -> sendCommand("item replace entity @s inventory.16 with brinotro:module_effect"));
        steps.add(() -> {
            if (mc.player != null) {
                mc.setScreen(new InventoryScreen(mc.player));
            }
            // Cursor no canto, para não abrir a dica de nenhum item.
            GLFW.glfwSetCursorPos(mc.getWindow().getWindow(), 0.0, 0.0);
            wait = 20;
        });
        steps.add(() -> grabWithHud("exov2_upgrades_inventario", 0));
        steps.add(() -> {
            mc.setScreen(null);
            sendCommand("clear @s");
        });
        // Suit components laid out by tier. Voltium, resonite and pyrium fill inventory rows 0 to
        // 2 at slot t*9+k, so the resonite jetpack goes to inventory.11. Nyxium takes hotbar.0 to
        // hotbar.4, and zenithium is skipped here and swapped into the hotbar later.
        String[] tiers = {"voltium", "resonite", "pyrium", "nyxium", "zenithium"};
        String[] kinds = {"night_vision_lens", "oxygen_tank", "jetpack", "energy_cell", "dorsal_support"};
        for (int t = 0; t < tiers.length; t++) {
            for (int k = 0; k < kinds.length; k++) {
                String slot = t < 3 ? "inventory." + (t * 9 + k) : "hotbar." + k;
                if (t != 4) {
                    String id = tiers[t] + "_" + kinds[k];
                    steps.add(() -> sendCommand("item replace entity @s " + slot + " with brinotro:" + id));
                }
            }
        }
        // Reopens the inventory and parks the cursor at the window corner again before the 20-tick
        // settle.
        steps.add(() -> {
            if (mc.player != null) {
                mc.setScreen(new InventoryScreen(mc.player));
                GLFW.glfwSetCursorPos(mc.getWindow().getWindow(), 0.0, 0.0);
            }
            wait = 20;
        });
        steps.add(() -> grabWithHud("exov2_componentes_inventario", 0));
        // Os componentes de zenithium substituem os de nyxium na hotbar.
        for (int k = 0; k < kinds.length; k++) {
            String id = "zenithium_" + kinds[k];
            String slot = "hotbar." + k;
            steps.add(() -> sendCommand("item replace entity @s " + slot + " with brinotro:" + id));
        }
        // Ten ticks pass between the last hotbar replacement and the capture, with the inventory
        // still open.
        steps.add(() -> wait = 10);
        steps.add(() -> grabWithHud("exov2_componentes_inventario_zenithium", 0));
        // Closes the inventory, empties it and restores creative mode and command feedback.
        steps.add(() -> {
            mc.setScreen(null);
            sendCommand("clear @s");
            sendCommand("gamemode creative");
            sendCommand("gamerule sendCommandFeedback true");
        });
    }

    /** Como {@link #grab}, mas com o HUD visível. */
    private static void grabWithHud(String name, int settle) {
        // Differs from grab only in leaving the HUD on. It must likewise run inside a step, where
        // the inserted capture becomes the next step and settle replaces the two-tick default.
        Minecraft mc = Minecraft.getInstance();
        mc.options.hideGui = false;
        steps.add(0, () -> Screenshot.grab(mc.gameDirectory, "poe_" + name + ".png",
                mc.getMainRenderTarget(), message -> {
                }));
        wait = settle;
    }

    /**
     * Monta um gerador mineral com a estrutura incompleta e fotografa a aba de estrutura, a tela cheia, a estrutura
     * no mundo e as entradas do livro.
     */
    private static void estrutura(BlockPos start, Direction look, boolean quit) {
        // The setup commands here are sent at once while the session is built; only the camera and
        // screen work is queued.
        Minecraft mc = Minecraft.getInstance();
        sendCommand("time set 6000");
        sendCommand("weather clear");
        sendCommand("gamerule doDaylightCycle false");
        sendCommand("gamerule doMobSpawning false");
        sendCommand("gamemode creative");
        // The generator goes six blocks ahead and one up, facing back toward the player. center is
        // one block further along look, and the clearing and floor below are centered on it.
        Direction facing = look.getOpposite();
        BlockPos gen = start.relative(look, 6).above();
        BlockPos center = gen.relative(look);
        // Clears a 7x5x7 box around center, from one below to three above, then lays a 9x9 smooth
        // stone floor two blocks below center.
        sendCommand(String.format(Locale.ROOT, "fill %d %d %d %d %d %d air",
                center.getX() - 3, center.getY() - 1, center.getZ() - 3,
                center.getX() + 3, center.getY() + 3, center.getZ() + 3));
        sendCommand(String.format(Locale.ROOT, "fill %d %d %d %d %d %d smooth_stone",
                center.getX() - 4, center.getY() - 2, center.getZ() - 4,
                center.getX() + 4, center.getY() - 2, center.getZ() + 4));
        sendCommand(String.format(Locale.ROOT, "setblock %d %d %d brinotro:mineral_generator[facing=%s]",
                gen.getX(), gen.getY(), gen.getZ(), facing.getSerializedName()));
        // Alguns blocos ficam faltando e um vidro errado entra no lugar, para a tela mostrar os erros.
        for (int lx = -1; lx <= 1; lx++) {
            for (int ly = -1; ly <= 1; ly++) {
                for (int lz = -1; lz <= 1; lz++) {
                    StructureValidator.Expected expected = StructureValidator.expectedAt(lx, ly, lz);
                    boolean controller = lx == 0 && ly == 0 && lz == 1;
                    // && binds tighter than ||, so this reads (lz == -1 && lx != 0) || (lx == 0 &&
                    // lz == 0).
                    boolean missing = ly == 1 && (lz == -1 && lx != 0 || lx == 0 && lz == 0);
                    if (controller || missing || expected == StructureValidator.Expected.AIR) continue;
                    String block = lx == -1 && ly == 0 && lz == 0 ? "brinotro:reinforced_glass"
                            : expected == StructureValidator.Expected.GLASS ? "brinotro:structure_glass"
                            : "brinotro:structure_casing";
                    BlockPos pos = StructureValidator.worldPos(gen, facing, lx, ly, lz);
                    sendCommand(String.format(Locale.ROOT, "setblock %d %d %d %s",
                            pos.getX(), pos.getY(), pos.getZ(), block));
                }
            }
        }
        BlockPos stand = start.relative(look, 3);
        // The first camera stands three blocks ahead of the start at eye height, looking at the
        // generator center.
        steps.add(() -> teleport(Vec3.atBottomCenterOf(stand).add(0, 1.62, 0), Vec3.atCenterOf(gen)));
        // Right-clicks the generator on its front face, the one toward the camera, with the HUD
        // hidden, and gives the screen 30 ticks to open.
        steps.add(() -> {
            mc.options.hideGui = true;
            if (mc.gameMode != null && mc.player != null) {
                mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND,
                        new BlockHitResult(Vec3.atCenterOf(gen), facing, gen, false));
            }
            wait = 30;
        });
        steps.add(() -> {
            // Tab 1 of the PoeScreen is what gets captured as estrutura_aba.
            if (mc.screen instanceof PoeScreen<?> screen) screen.setTab(1);
            wait = 40;
        });
        steps.add(() -> grab("estrutura_aba", 0));
        steps.add(() -> {
            if (mc.screen instanceof PoeScreen<?> screen) {
                // Clicks 160 right of the screen's left edge and 142 below its top (164 - 13 - 9).
                // The following steps act only if a StructureScreen is open afterwards.
                screen.mouseClicked(screen.left() + 160, screen.top() + 164 - 13 - 9, 0);
            }
            wait = 30;
        });
        steps.add(() -> grab("estrutura_tela_cheia", 0));
        steps.add(() -> {
            // Layer 2 of the structure view, then its finished state, each captured.
            if (mc.screen instanceof StructureScreen big) big.view().setLayer(2);
            wait = 20;
        });
        steps.add(() -> grab("estrutura_tela_cheia_camada2", 0));
        steps.add(() -> {
            if (mc.screen instanceof StructureScreen big) big.view().setFinished(true);
            wait = 30;
        });
        steps.add(() -> grab("estrutura_tela_cheia_pronta", 0));
        steps.add(() -> {
            // Closes the full screen. The next step clicks at top + 129 (164 - 13 - 22) if a
            // PoeScreen is shown, and then the container is closed.
            if (mc.screen != null) mc.screen.onClose();
            wait = 20;
        });
        steps.add(() -> {
            if (mc.screen instanceof PoeScreen<?> screen) {
                screen.mouseClicked(screen.left() + 160, screen.top() + 164 - 13 - 22, 0);
            }
            wait = 10;
        });
        steps.add(() -> {
            if (mc.player != null) mc.player.closeContainer();
            sendCommand("gamemode spectator");
            wait = 10;
        });
        // Two outside views, 5.5 blocks out, 4.5 to the side and 3.2 above center. For look NORTH,
        // facing is SOUTH with clockwise neighbour WEST, so the first camera is south-west of
        // center. The second uses NORTH and its counter-clockwise WEST, so it sits north-west, on
        // the same side but behind the structure.
        Vec3 diagonal = Vec3.atCenterOf(center).add(Vec3.atLowerCornerOf(facing.getNormal()).scale(5.5))
                .add(Vec3.atLowerCornerOf(facing.getClockWise().getNormal()).scale(4.5)).add(0, 3.2, 0);
        steps.add(() -> teleport(diagonal, Vec3.atCenterOf(center)));
        steps.add(() -> grab("estrutura_mundo", 40));
        Vec3 back = Vec3.atCenterOf(center).add(Vec3.atLowerCornerOf(look.getNormal()).scale(5.5))
                .add(Vec3.atLowerCornerOf(look.getCounterClockWise().getNormal()).scale(4.5)).add(0, 3.2, 0);
        steps.add(() -> teleport(back, Vec3.atCenterOf(center)));
        steps.add(() -> grab("estrutura_mundo_tras", 40));
        // Opens each structure entry of the Portuguese book at page 0 and captures it after 40
        // ticks.
        String[] entries = {"generator", "reactor", "boss_containment", "cell_factory", "ore_refinery"};
        for (String e : entries) {
            steps.add(() -> PatchouliCompat.openEntry(GuideClient.BOOK_PT,
                    ResourceLocation.fromNamespaceAndPath("brinotro", "structures/" + e), 0));
            steps.add(() -> wait = 40);
            steps.add(() -> grab("estrutura_livro_" + e, 0));
            steps.add(() -> mc.setScreen(null));
        }
        // Cliques na prévia do livro, nas posições que o componente registrou no último desenho.
        steps.add(() -> PatchouliCompat.openEntry(GuideClient.BOOK_PT,
                ResourceLocation.fromNamespaceAndPath("brinotro", "structures/generator"), 0));
        steps.add(() -> wait = 40);
        steps.add(() -> {
            // StructureViewComponent keeps the origin, scale and positions from its last draw in
            // static fields. The click point is the origin plus lastLayer2X and lastLayer2Y times
            // the scale: origin (100, 50), position (20, 8) and scale 2 give a click at (140, 66).
            // Press and release are both sent.
            double ax = StructureViewComponent.lastOriginX
                    + StructureViewComponent.lastLayer2X * StructureViewComponent.lastScale;
            double ay = StructureViewComponent.lastOriginY
                    + StructureViewComponent.lastLayer2Y * StructureViewComponent.lastScale;
            BrinoTro.LOGGER.info("[Fotos] livro: origem {}, {} escala {}; clicando a camada 2 em {}, {}",
                    StructureViewComponent.lastOriginX, StructureViewComponent.lastOriginY,
                    StructureViewComponent.lastScale, ax, ay);
            if (mc.screen != null) {
                mc.screen.mouseClicked(ax, ay, 0);
                mc.screen.mouseReleased(ax, ay, 0);
            }
            wait = 20;
        });
        steps.add(() -> grab("estrutura_livro_clique_camada2", 0));
        steps.add(() -> {
            // Same calculation with lastFullX and lastFullY; the screen left open is logged
            // afterwards.
            double ax = StructureViewComponent.lastOriginX
                    + StructureViewComponent.lastFullX * StructureViewComponent.lastScale;
            double ay = StructureViewComponent.lastOriginY
                    + StructureViewComponent.lastFullY * StructureViewComponent.lastScale;
            BrinoTro.LOGGER.info("[Fotos] livro: clicando Tela cheia em {}, {}", ax, ay);
            if (mc.screen != null) {
                mc.screen.mouseClicked(ax, ay, 0);
                mc.screen.mouseReleased(ax, ay, 0);
            }
            wait = 30;
        });
        steps.add(() -> {
            // Logs the class of the screen the click left open, or "nenhuma" when none is shown.
            BrinoTro.LOGGER.info("[Fotos] livro: tela depois do clique: {}",
                    mc.screen == null ? "nenhuma" : mc.screen.getClass().getName());
            wait = 5;
        });
        steps.add(() -> grab("estrutura_livro_clique_tela_cheia", 0));
        steps.add(() -> {
            if (mc.screen instanceof StructureScreen big) {
                // Clicks at width - 27 (width - 156 - 10 + 139) and y 57 in the fullscreen view,
                // then logs the layer it reports; the capture is named for layer 3.
                double bx = big.width - 156 - 10 + 139;
                double by = 57.0;
                big.mouseClicked(bx, by, 0);
                big.mouseReleased(bx, by, 0);
                BrinoTro.LOGGER.info("[Fotos] tela cheia: camada mostrada depois do clique = {}",
                        big.view().layer());
            }
            wait = 20;
        });
        steps.add(() -> grab("estrutura_livro_tela_cheia_camada3", 0));
        steps.add(() -> {
            if (mc.screen instanceof StructureScreen big) {
                // A second click at width - 96 and height - 23. The log and capture after it
                // record which screen is left showing.
                double bx = big.width - 156 - 10 + 70;
                double by = big.height - 10 - 14 - 6 + 7;
                big.mouseClicked(bx, by, 0);
            }
            wait = 20;
        });
        steps.add(() -> BrinoTro.LOGGER.info("[Fotos] depois do Voltar: {}",
                mc.screen == null ? "nenhuma" : mc.screen.getClass().getName()));
        steps.add(() -> grab("estrutura_livro_voltou", 0));
        steps.add(() -> mc.setScreen(null));
        // The English book's multiblock/structure entry, captured once.
        steps.add(() -> PatchouliCompat.openEntry(GuideClient.BOOK_EN,
                ResourceLocation.fromNamespaceAndPath("brinotro", "multiblock/structure"), 0));
        steps.add(() -> wait = 40);
        steps.add(() -> grab("estrutura_livro_en_multibloco", 0));
        steps.add(() -> mc.setScreen(null));
        steps.add(() -> {
            // Opens a fullscreen view straight from the reactor blueprint with layer 3 selected
            // and null for the other constructor arguments. If Blueprint.get returns null no
            // screen opens, but the capture still runs.
            Blueprint blueprint = Blueprint.get("reactor");
            if (blueprint != null) {
                StructureView view = new StructureView(blueprint);
                view.setLayer(3);
                mc.setScreen(new StructureScreen(Component.literal("Reator de Plasma"), null, view, null, null));
            }
            wait = 30;
        });
        steps.add(() -> grab("estrutura_tela_cheia_reator", 0));
        // Restores no screen, the HUD and creative mode, and reports the file pattern to the
        // player.
        steps.add(() -> {
            mc.setScreen(null);
            mc.options.hideGui = false;
            sendCommand("gamemode creative");
            if (mc.player != null) {
                mc.player.displayClientMessage(
                        Component.literal("Screenshots salvos em screenshots/poe_estrutura_*.png"), false);
            }
        });
        if (quit) {
            steps.add(() -> wait = 20);
            steps.add(mc::stop);
        }
        wait = 60;
    }

    /**
     * Testa o voo dado por atributo no modo sobrevivência: liga o voo, espera 10 s e registra no log se o jogador
     * continua voando na mesma altura.
     */
    private static void voo(boolean quit) {
        // Setup commands are sent at once; the flight test itself is queued.
        Minecraft mc = Minecraft.getInstance();
        sendCommand("gamerule sendCommandFeedback false");
        sendCommand("time set 6000");
        sendCommand("weather clear");
        sendCommand("gamerule doMobSpawning false");
        // Survival mode plus an additive modifier of 1 on NeoForge's creative_flight attribute,
        // then 20 ticks before moving.
        steps.add(() -> {
            sendCommand("gamemode survival");
            sendCommand("attribute @s neoforge:creative_flight modifier add outro_mod:voo 1 add_value");
            wait = 20;
        });
        steps.add(() -> {
            // Lifts the player six blocks with a relative teleport, two ticks before flight is
            // switched on.
            sendCommand("tp @s ~ ~6 ~");
            wait = 2;
        });
        // One-element array so the queued lambdas can share a start height that is written in one
        // step and read in a later one.
        double[] startY = new double[1];
        steps.add(() -> {
            // Sets flying on the server-side player through server.execute, which runs the change
            // on the integrated server thread, and onUpdateAbilities sends the new abilities to
            // the client. The player is looked up by UUID inside the task, and nothing happens
            // without an integrated server.
            IntegratedServer server = mc.getSingleplayerServer();
            if (server != null && mc.player != null) {
                UUID id = mc.player.getUUID();
                server.execute(() -> {
                    ServerPlayer sp = server.getPlayerList().getPlayer(id);
                    if (sp != null) {
                        sp.getAbilities().flying = true;
                        sp.onUpdateAbilities();
                    }
                });
            }
            wait = 10;
        });
        steps.add(() -> {
            if (mc.player != null) {
                startY[0] = mc.player.getY();
                BrinoTro.LOGGER.info("[Fotos] voo: come\u00e7o, voando={} (servidor={}) y={} pode voar={}",
                        mc.player.getAbilities().flying, serverFlying(mc),
                        String.format(Locale.ROOT, "%.2f", mc.player.getY()), mc.player.mayFly());
            }
            // 200 ticks is the ten-second wait at twenty ticks per second.
            wait = 200;
        });
        steps.add(() -> {
            if (mc.player != null) {
                // Passes only when the client and the server both report flying and the height
                // moved by less than half a block since the start reading.
                boolean ok = mc.player.getAbilities().flying && serverFlying(mc)
                        && Math.abs(mc.player.getY() - startY[0]) < 0.5;
                BrinoTro.LOGGER.info("[Fotos] voo: depois de 10 s, voando={} (servidor={}) y={} -> {}",
                        mc.player.getAbilities().flying, serverFlying(mc),
                        String.format(Locale.ROOT, "%.2f", mc.player.getY()),
                        ok ? "FUNCIONA (continua voando)" : "CAIU");
            }
            mc.options.hideGui = false;
            wait = 5;
        });
        steps.add(() -> grabWithHud("voo_depois_10s", 0));
        if (quit) {
            steps.add(() -> wait = 20);
            steps.add(mc::stop);
        }
        wait = 60;
    }

    /**
     * Reads the flying flag from the integrated server's copy of the player. Returns false with no
     * integrated server, no local player or no server player with that UUID.
     */
    private static boolean serverFlying(Minecraft mc) {
        IntegratedServer server = mc.getSingleplayerServer();
        if (server != null && mc.player != null) {
            ServerPlayer sp = server.getPlayerList().getPlayer(mc.player.getUUID());
            return sp != null && sp.getAbilities().flying;
        }
        return false;
    }

    /** O rifle de plasma em primeira pessoa em três poses forçadas, e de costas em terceira pessoa. */
    private static void rifle(boolean quit) {
        // Setup commands are sent at once; the held rifle and the poses are queued.
        Minecraft mc = Minecraft.getInstance();
        sendCommand("gamerule sendCommandFeedback false");
        sendCommand("time set 6000");
        sendCommand("weather clear");
        sendCommand("gamerule doDaylightCycle false");
        sendCommand("gamerule doMobSpawning false");
        sendCommand("gamemode creative");
        steps.add(() -> {
            sendCommand("item replace entity @s weapon.mainhand with brinotro:pyrium_plasma_gun");
            sendCommand("item replace entity @s weapon.offhand with air");
            mc.options.setCameraType(CameraType.FIRST_PERSON);
            wait = 30;
        });
        // Pares {mira, coice}.
        float[][] poses = {{0f, 0f}, {0f, 1f}, {0.45f, 0f}};
        String[] names = {"quadril", "tiro", "subindo"};
        for (int i = 0; i < poses.length; i++) {
            float[] p = poses[i];
            String name = names[i];
            steps.add(() -> {
                GunClientHandler.forcedAim = p[0];
                GunClientHandler.forcedKick = p[1];
                wait = 15;
            });
            steps.add(() -> grabWithHud("rifle_fp_" + name, 0));
        }
        steps.add(() -> {
            // Both forced fields are set back to -1 before the third-person view from behind.
            GunClientHandler.forcedAim = -1f;
            GunClientHandler.forcedKick = -1f;
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            wait = 20;
        });
        steps.add(() -> grab("rifle_3p_costas", 0));
        steps.add(() -> {
            mc.options.setCameraType(CameraType.FIRST_PERSON);
            mc.options.hideGui = false;
        });
        if (quit) {
            steps.add(() -> wait = 20);
            steps.add(mc::stop);
        }
        wait = 60;
    }

    /** A galeria: monta com {@code /brinotro galeria} e fotografa cada câmera, com o FOV ajustado por foto. */
    private static void galeria(Grid grid, BlockPos start, Direction look, boolean quit) {
        Minecraft mc = Minecraft.getInstance();
        sendCommand("brinotro galeria");
        sendCommand("time set 6000");
        sendCommand("weather clear");
        sendCommand("gamerule doDaylightCycle false");
        sendCommand("gamerule doWeatherCycle false");
        sendCommand("gamerule doMobSpawning false");
        steps.add(() -> sendCommand("gamemode spectator"));
        // Saves the FOV setting so the last step can restore it after the per-shot changes.
        int fov = mc.options.fov().get();
        for (VitrineLayout.Shot shot : VitrineLayout.GALERIA_SHOTS) {
            Vec3 cam = grid.world(shot.cx(), shot.cy(), shot.cz());
            Vec3 target = grid.world(shot.tx(), shot.ty(), shot.tz());
            // galeria_geral gets FOV 70 and a 400-tick settle; every other shot gets FOV 50 and
            // 120 ticks.
            boolean overview = shot.name().equals("galeria_geral");
            steps.add(() -> mc.options.fov().set(overview ? 70 : 50));
            steps.add(() -> teleport(cam, target));
            steps.add(() -> grab(shot.name(), overview ? 400 : 120));
        }
        // Back to the start block with the original facing, then FOV, HUD and creative mode are
        // restored.
        steps.add(() -> sendCommand(String.format(Locale.ROOT, "tp @s %d %d %d %.1f 0",
                start.getX(), start.getY(), start.getZ(), look.toYRot())));
        steps.add(() -> {
            mc.options.fov().set(fov);
            mc.options.hideGui = false;
            sendCommand("gamemode creative");
        });
        if (quit) {
            steps.add(() -> wait = 20);
            steps.add(mc::stop);
        }
        // 100 ticks before the first step, against 60 for the vitrine tour.
        wait = 100;
    }

    /**
     * Turns a camera point and a target into a /tp with rotation. Example: target minus camera is
     * (3, -1, 4), the horizontal length is 5, yaw is atan2(-3, 4) ≈ -36.87 and pitch is -atan2(-1,
     * 5) ≈ 11.31. That looks toward +x and +z, slightly downward.
     */
    private static void teleport(Vec3 cam, Vec3 target) {
        Vec3 d = target.subtract(cam);
        double horizontal = Math.sqrt(d.x * d.x + d.z * d.z);
        // Convenção do Minecraft: yaw 0 olha para +z, e pitch positivo olha para baixo.
        float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
        float pitch = (float) -Math.toDegrees(Math.atan2(d.y, horizontal));
        // /tp usa a posição dos pés, e as câmeras estão na altura dos olhos.
        LocalPlayer player = Minecraft.getInstance().player;
        // Feet height is the camera y minus the current eye height, or minus 1.62 when there is no
        // player.
        double eye = player != null ? player.getEyeHeight() : 1.62;
        sendCommand(String.format(Locale.ROOT, "tp @s %.3f %.3f %.3f %.2f %.2f",
                cam.x, cam.y - eye, cam.z, yaw, pitch));
    }

    /**
     * Sends the text without a leading slash over the player's connection, so the server parses
     * and runs it as that player. It is dropped silently when there is no player.
     */
    private static void sendCommand(String command) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) {
            player.connection.sendCommand(command);
        }
    }

    /** Esconde o HUD, espera {@code settle} ticks e salva a captura como {@code poe_<name>.png}. */
    private static void grab(String name, int settle) {
        // Must run inside a step: by then onClientTick has removed the current step, so the
        // capture inserted at index 0 is next, and settle replaces the two-tick default, giving
        // exactly settle idle ticks first. hideGui is set now so the settle frames are already
        // drawn without the HUD. The empty consumer discards the message Screenshot.grab reports.
        Minecraft mc = Minecraft.getInstance();
        mc.options.hideGui = true;
        steps.add(0, () -> Screenshot.grab(mc.gameDirectory, "poe_" + name + ".png",
                mc.getMainRenderTarget(), message -> {
                }));
        wait = settle;
    }

    /**
     * Runs each client tick: first the one-time auto start, then at most one queued step. A
     * positive wait is counted down by one and nothing runs; at zero the head step runs. Example:
     * a step that sets wait = 25 runs at tick T, and the next step runs at T + 26.
     */
    public static void onClientTick(ClientTickEvent.Post event) {
        // -Dpoe.autoShots inicia a sessão sozinha, alguns segundos depois de o mundo carregar.
        if (autoCountdown >= 0 && Minecraft.getInstance().player != null && Minecraft.getInstance().level != null
                && autoCountdown-- == 0) {
            // Stops the game from pausing when its window loses focus during the unattended
            // session.
            Minecraft.getInstance().options.pauseOnLostFocus = false;
            // galeria-livre builds the gallery in creative mode and places the player, flying, at
            // the first camera other than galeria_geral, queueing no capture. orElseThrow raises
            // NoSuchElementException if galeria_geral is the only shot.
            if (AUTO_FILTER.equals("galeria-livre")) {
                // Monta a galeria e deixa o jogador voando na primeira câmera, sem tirar fotos.
                LocalPlayer me = Minecraft.getInstance().player;
                Direction look = me.getDirection();
                Grid grid = new Grid(me.blockPosition().relative(look, 4), look, look.getClockWise());
                sendCommand("brinotro galeria");
                sendCommand("time set 6000");
                sendCommand("weather clear");
                sendCommand("gamerule doDaylightCycle false");
                sendCommand("gamerule doWeatherCycle false");
                sendCommand("gamerule doMobSpawning false");
                sendCommand("gamemode creative");
                VitrineLayout.Shot first = VitrineLayout.GALERIA_SHOTS.stream()
                        .filter(s -> !s.name().equals("galeria_geral")).findFirst().orElseThrow();
                steps.add(() -> teleport(grid.world(first.cx(), first.cy(), first.cz()),
                        grid.world(first.tx(), first.ty(), first.tz())));
                // Sets flying only on the client player's abilities.
                steps.add(() -> me.getAbilities().flying = true);
                wait = 100;
            } else if (AUTO_FILTER.startsWith("vitrine")) {
                // Monta a vitrine (ou uma seção), põe a câmera diante dela e entrega os itens da seção, sem fotos.
                String section = AUTO_FILTER.startsWith("vitrine-")
                        ? AUTO_FILTER.substring("vitrine-".length()) : "";
                // "nucleos" não é seção do construtor: monta a reformula2 e entrega os itens.
                boolean nucleos = section.equals("nucleos");
                // The nucleos section is not a builder section, so reformula2 is built for it
                // instead.
                if (nucleos) {
                    section = "reformula2";
                }
                // Plain "vitrine" leaves section empty and builds everything; "vitrine-manopla"
                // builds the manopla section.
                sendCommand(section.isEmpty() ? "brinotro vitrine" : "brinotro vitrine " + section);
                sendCommand("time set 6000");
                sendCommand("gamemode creative");
                LocalPlayer me = Minecraft.getInstance().player;
                Direction look = me.getDirection();
                BlockPos origin = me.blockPosition().relative(look, 4);
                Grid grid = new Grid(origin, look, look.getClockWise());
                // At most one of these flags is true, since each compares the whole property with
                // a different string.
                boolean fluid = AUTO_FILTER.equals("vitrine-liquido");
                boolean mineral = AUTO_FILTER.equals("vitrine-mineral");
                boolean sombrio = AUTO_FILTER.equals("vitrine-sombrio");
                boolean lab = AUTO_FILTER.equals("vitrine-laboratorio");
                boolean pastoril = AUTO_FILTER.equals("vitrine-pastoril");
                boolean nutritivo = AUTO_FILTER.equals("vitrine-nutritivo");
                boolean combustao = AUTO_FILTER.equals("vitrine-combustao");
                boolean bateria = AUTO_FILTER.equals("vitrine-bateria");
                boolean acelerador = AUTO_FILTER.equals("vitrine-acelerador");
                boolean esfera = AUTO_FILTER.equals("vitrine-esfera");
                boolean exotraje = AUTO_FILTER.equals("vitrine-exotraje");
                boolean reformula = AUTO_FILTER.equals("vitrine-reformula");
                boolean reformula2 = AUTO_FILTER.equals("vitrine-reformula2");
                boolean manopla = AUTO_FILTER.equals("vitrine-manopla");
                boolean construcao = AUTO_FILTER.equals("vitrine-construcao");
                boolean plantador = AUTO_FILTER.equals("vitrine-plantador");
                boolean fabrica = AUTO_FILTER.equals("vitrine-fabrica");
                boolean refinaria = AUTO_FILTER.equals("vitrine-refinaria");
                // The first true flag in the chain picks the camera. With no flag true, as for
                // plain vitrine or an unlisted section, the default point (82.5, 2.0, -6.0) is
                // used.
                Vec3 cam = refinaria ? grid.world(124.0, 2.4, 32.0)
                        : fabrica ? grid.world(119.5, 2.6, 27.5)
                        : nucleos ? grid.world(2.5, 1.62, 43.4)
                        : plantador ? grid.world(94.5, 1.9, 35.0)
                        : construcao ? grid.world(79.5, 2.6, 33.5)
                        : manopla ? grid.world(52.5, 1.62, 39.5)
                        : reformula2 ? grid.world(15.5, 3.0, 36.0)
                        : reformula ? grid.world(9.5, 2.6, 22.0)
                        : fluid ? grid.world(-6.5, 2.2, -2.8)
                        : mineral ? grid.world(2.5, 1.6, -3.2)
                        : sombrio ? grid.world(18.5, 2.0, -3.4)
                        : lab ? grid.world(71.0, 1.8, -2.6)
                        : pastoril ? grid.world(10.5, 2.0, -3.4)
                        : nutritivo ? grid.world(28.5, 2.2, -3.8)
                        : combustao ? grid.world(9.5, 2.2, 7.5)
                        : bateria ? grid.world(7.5, 2.2, 11.5)
                        : acelerador ? grid.world(5.5, 2.2, 15.5)
                        : esfera ? grid.world(6.0, 1.2, 20.0)
                        : exotraje ? grid.world(4.5, 1.6, -7.5)
                        : grid.world(82.5, 2.0, -6.0);
                // Targets follow the same flag order as the cameras, so each pair frames one
                // section.
                Vec3 target = refinaria ? grid.world(127.0, 1.0, 37.0)
                        : fabrica ? grid.world(119.5, 1.0, 37.5)
                        : nucleos ? grid.world(2.5, 1.5, 46.5)
                        : plantador ? grid.world(94.5, 0.5, 40.5)
                        : construcao ? grid.world(79.5, 2.6, 44.0)
                        : manopla ? grid.world(52.5, 1.25, 46.0)
                        : reformula2 ? grid.world(15.5, 0.8, 46.5)
                        : reformula ? grid.world(9.5, 0.9, 30.5)
                        : fluid ? grid.world(-4.5, 1.4, 2.5)
                        : mineral ? grid.world(2.5, 0.5, 0.5)
                        : sombrio ? grid.world(18.5, 1.0, 4.0)
                        : lab ? grid.world(71.0, 0.9, 1.0)
                        : pastoril ? grid.world(10.5, 1.0, 4.0)
                        : nutritivo ? grid.world(28.5, 1.0, 4.0)
                        : combustao ? grid.world(9.5, 0.5, 13.5)
                        : bateria ? grid.world(7.5, 0.5, 17.5)
                        : acelerador ? grid.world(5.5, 0.5, 21.5)
                        : esfera ? grid.world(6.0, 0.5, 24.5)
                        : exotraje ? grid.world(4.5, 1.2, -3.5)
                        : grid.world(82.5, 2.5, 2.5);
                steps.add(() -> teleport(cam, target));
                if (nucleos) {
                    // nucleos: cores 1 to 5 go into hotbar.0 to hotbar.4, then one give for each
                    // card level from 1 to the card's maximum, then the extra items.
                    for (int t = 1; t <= 5; t++) {
                        int tier = t;
                        steps.add(() -> sendCommand("item replace entity @s hotbar." + (tier - 1)
                                + " with brinotro:tier_core_" + tier));
                    }
                    for (CardType card : CardType.values()) {
                        for (int level = 1; level <= card.getMaxLevel(); level++) {
                            String id = card.itemId(level);
                            steps.add(() -> sendCommand("give @s brinotro:" + id));
                        }
                    }
                    // The extra list: seven fixed items, one drone module per DroneModule value,
                    // holo tablets 1 to 5, and a gauntlet, a drone and a plasma gun for each of
                    // the five materials.
                    List<String> extra = new ArrayList<>(List.of("water_card", "lava_card", "soul_lava_card",
                            "cryofluid_card", "plasma_linker", "lunar_lens", "guide_book"));
                    for (DroneModule module : DroneModule.values()) {
                        extra.add("drone_module_" + module.id());
                    }
                    for (int t = 1; t <= 5; t++) {
                        extra.add("holo_tablet_" + t);
                    }
                    for (String ore : new String[]{"voltium", "resonite", "pyrium", "nyxium", "zenithium"}) {
                        extra.add(ore + "_plasma_gauntlet");
                        extra.add(ore + "_drone");
                        extra.add(ore + "_plasma_gun");
                    }
                    for (String id : extra) {
                        steps.add(() -> sendCommand("give @s brinotro:" + id));
                    }
                }
                if (esfera) {
                    // The number after each id is the give count, so four of each sphere and
                    // sixteen glass.
                    for (String id : new String[]{"containment_sphere_1 4", "containment_sphere_2 4",
                            "containment_sphere_3 4", "boss_containment_glass 16"}) {
                        steps.add(() -> sendCommand("give @s brinotro:" + id));
                    }
                }
                if (refinaria) {
                    // These ids carry their own namespace because vanilla items are mixed in with
                    // the mod's.
                    for (String id : new String[]{
                            "brinotro:ore_refinery_controller", "brinotro:production_chip_1",
                            "brinotro:production_chip_3", "brinotro:production_chip_5",
                            "brinotro:structure_casing 16", "brinotro:structure_glass 8",
                            "brinotro:structure_item_port 2", "brinotro:structure_energy_port 2",
                            "brinotro:tier_core_2", "brinotro:tier_core_3", "brinotro:tier_core_4",
                            "brinotro:tier_core_5", "brinotro:speed_card_3 64",
                            "brinotro:fortune_card_3", "brinotro:efficiency_card_3 64",
                            "brinotro:looting_card_3", "brinotro:oxygen_bucket",
                            "brinotro:oxygen_generator", "minecraft:water_bucket", "minecraft:iron_ore 64",
                            "minecraft:raw_iron_block 32", "minecraft:raw_gold_block 16",
                            "minecraft:raw_copper_block 16", "minecraft:diamond_ore 16",
                            "minecraft:lapis_ore 16"}) {
                        steps.add(() -> sendCommand("give @s " + id));
                    }
                }
                if (fabrica) {
                    for (String id : new String[]{
                            "cell_factory", "cryo_freezer", "plasma_cell", "refined_plasma_cell",
                            "cryo_capsule", "refined_cryo_capsule", "cell_casing",
                            "structure_casing 64", "structure_glass 64", "structure_item_port 4",
                            "structure_energy_port 4", "structure_fluid_port 4",
                            "tier_core_3", "guide_book"}) {
                        steps.add(() -> sendCommand("give @s brinotro:" + id));
                    }
                }
                if (manopla) {
                    for (String id : new String[]{"voltium", "resonite", "pyrium", "nyxium", "zenithium"}) {
                        // Full-energy gauntlets of each tier, then a resonite gauntlet without the
                        // energy component and the zenithium chestplate.
                        steps.add(() -> sendCommand("give @s brinotro:" + id
                                + "_plasma_gauntlet[brinotro:energy=" + fullEnergy(id) + "]"));
                    }
                    steps.add(() -> sendCommand("give @s brinotro:resonite_plasma_gauntlet"));
                    steps.add(() -> sendCommand("give @s brinotro:zenithium_exosuit_chestplate"));
                }
                // 60 ticks before the first queued step.
                wait = 60;
            } else {
                // Any other value is a normal tour filter, run with quit so the game closes when
                // the session ends.
                start(AUTO_FILTER, true);
            }
        }
        if (steps.isEmpty()) return;
        // Having no player discards the rest of the session instead of running steps that need
        // one.
        if (Minecraft.getInstance().player == null) {
            steps.clear();
            return;
        }
        if (wait > 0) {
            wait--;
            return;
        }
        // Preset before running, so a step that assigns wait overrides it and one that does not
        // leaves two idle ticks.
        wait = 2;
        steps.remove(0).run();
    }
}
