/*
 * Mechanical game tests for the planter block entity and its cards. Each test places a planter
 * through the helpers, fills its item slots directly, and then either calls the server tick by
 * hand or lets the level tick it. It then asserts plot status, soil, progress, output counts,
 * energy cost, capability routing, side auto-eject, drop components or menu clicks. Because the
 * tick helper refills energy before every server tick, energy never limits these tests. The
 * auto-eject tests instead poll with succeedWhen, so they rely on the level ticking the block
 * entity on its own.
 */
package brinotro.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;

import brinotro.item.CardType;
import brinotro.machine.side.RelativeSide;
import brinotro.machine.side.ResourceType;
import brinotro.machine.side.SideMode;
import brinotro.planter.PlanterBlockEntity;
import brinotro.planter.PlanterMenu;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModItems;

/** Testes mecânicos do Plantador e dos cartões. */
@GameTestHolder("brinotro")
@PrefixGameTestTemplate(false)
public class PlanterTests {

    /**
     * Places the planter block at a position relative to the test structure and casts the result
     * to the planter block entity. A tier above 0 puts a core of that tier in core slot 0, and
     * tier 0 leaves the core slot empty. Energy starts at maximum.
     */
    static PlanterBlockEntity planter(GameTestHelper h, BlockPos pos, int tier) {
        PlanterBlockEntity p = (PlanterBlockEntity) PoeTestUtil.place(h, pos, ModBlocks.PLANTER.get());
        if (tier > 0) p.getCore().setStackInSlot(0, PoeTestUtil.core(tier));
        p.getEnergyStorage().setEnergy(p.getEnergyStorage().getMaxEnergyStored());
        return p;
    }

    /**
     * Refills energy to maximum before each tick, so energy use never stalls growth. It calls
     * serverTick directly, which advances the planter without waiting for the level to tick.
     */
    static void tick(GameTestHelper h, PlanterBlockEntity p) {
        p.getEnergyStorage().setEnergy(p.getEnergyStorage().getMaxEnergyStored());
        p.serverTick(h.getLevel());
    }

    /** Deixa a vaga quase madura e avança até a colheita. */
    static void harvestNow(GameTestHelper h, PlanterBlockEntity p, int plot) {
        // The first tick lets the plot take its seed before its progress is forced. After progress
        // is set to 0.999, the loop ticks until progress falls to 0.5 or below, which is read as
        // the plot having harvested and restarted. It stops after 40 ticks at most.
        tick(h, p);
        p.setPlotProgress(plot, 0.999F);
        for (int i = 0; i < 40 && p.getPlotProgress(plot) > 0.5F; i++) tick(h, p);
    }

    static void seed(PlanterBlockEntity p, int plot, Item item) {
        // The seed slot for a plot is SLOT_SEED plus the plot index, so plot 4 uses SLOT_SEED + 4.
        p.getItems().setStackInSlot(PlanterBlockEntity.SLOT_SEED + plot, new ItemStack(item));
    }

    static int countOut(PlanterBlockEntity p, Item item) {
        // Sums the counts of the given item across the OUTPUTS slots that start at FIRST_OUTPUT.
        // The result is 0 when no output slot holds that item.
        int n = 0;
        for (int i = PlanterBlockEntity.FIRST_OUTPUT; i < PlanterBlockEntity.FIRST_OUTPUT + PlanterBlockEntity.OUTPUTS; i++) {
            var s = p.getItems().getStackInSlot(i);
            if (s.is(item)) n += s.getCount();
        }
        return n;
    }

    static Item item(String id) {
        // Parses a namespaced id string and looks it up in the built-in item registry.
        // ResourceLocation.parse throws when the id is malformed.
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
    }

    @GameTest(template = "platform")
    public static void wheatHarvestsRealDropsAndKeepsSeed(GameTestHelper h) {
        PlanterBlockEntity p = planter(h, new BlockPos(4, 1, 4), 1);
        seed(p, 0, Items.WHEAT_SEEDS);
        // One tick makes the plot take up the seed and pick its soil. With no soil item in the
        // soil slot, the soil is expected to be farmland.
        tick(h, p);
        h.assertValueEqual(p.getPlotStatus(0), PlanterBlockEntity.PLOT_GROWING, "trigo crescendo");
        h.assertValueEqual(p.getPlotSoil(0), Blocks.FARMLAND, "solo universal do trigo");
        harvestNow(h, p, 0);
        // A plain harvest gives exactly one wheat. The seed stack stays in its slot, because
        // harvesting does not use up the seed.
        h.assertValueEqual(countOut(p, Items.WHEAT), 1, "1 trigo por colheita");
        h.assertTrue(p.getItems().getStackInSlot(PlanterBlockEntity.SLOT_SEED)
                .is(Items.WHEAT_SEEDS), "a semente não foi gasta");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void netherWartGrowsOnSoulSand(GameTestHelper h) {
        PlanterBlockEntity p = planter(h, new BlockPos(4, 1, 4), 1);
        seed(p, 0, Items.NETHER_WART);
        tick(h, p);
        h.assertValueEqual(p.getPlotSoil(0), Blocks.SOUL_SAND, "verruga na areia das almas");
        harvestNow(h, p, 0);
        // Only a lower bound is asserted, because the number of nether wart per harvest varies.
        h.assertTrue(countOut(p, Items.NETHER_WART) >= 2, "verruga madura dá 2 a 4");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void plotsUnlockedByCore(GameTestHelper h) {
        PlanterBlockEntity p = planter(h, new BlockPos(4, 1, 4), 0);
        // With no core in the slot, exactly one plot is open.
        h.assertValueEqual(p.unlockedPlots(), 1, "sem núcleo");
        // Open plots follow 2 × tier − 1: T1 gives 1, T3 gives 5, T5 gives 9.
        int[] expected = {1, 3, 5, 7, 9};
        for (int tier = 1; tier <= 5; tier++) {
            p.getCore().setStackInSlot(0, PoeTestUtil.core(tier));
            h.assertValueEqual(p.unlockedPlots(), expected[tier - 1], "vagas com T" + tier);
        }
        // Vaga trancada não cresce.
        p.getCore().setStackInSlot(0, PoeTestUtil.core(1));
        // Plot index 4 is the fifth plot. With a T1 core only plot 0 is open, so this seed must
        // stay locked after a tick.
        seed(p, 4, Items.WHEAT_SEEDS);
        tick(h, p);
        h.assertValueEqual(p.getPlotStatus(4), PlanterBlockEntity.PLOT_LOCKED, "vaga 5 trancada com T1");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void soilPerPlot(GameTestHelper h) {
        PlanterBlockEntity p = planter(h, new BlockPos(4, 1, 4), 2);
        seed(p, 0, Items.WHEAT_SEEDS);
        seed(p, 1, Items.WHEAT_SEEDS);
        // Dirt in the soil slot is expected to apply to plot 0, where wheat will not grow. Plot 1
        // is expected to fall back to farmland.
        p.getItems().setStackInSlot(PlanterBlockEntity.SLOT_SOIL, new ItemStack(Items.DIRT));
        tick(h, p);
        h.assertValueEqual(p.getPlotStatus(0), PlanterBlockEntity.PLOT_SOIL, "trigo na terra comum não cresce");
        h.assertValueEqual(p.getPlotStatus(1), PlanterBlockEntity.PLOT_GROWING, "a outra vaga cresce normal");
        h.assertValueEqual(p.getPlotSoil(1), Blocks.FARMLAND, "terra arada universal");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void speedCardHarvestsFaster(GameTestHelper h) {
        PlanterBlockEntity slow = planter(h, new BlockPos(2, 1, 2), 1);
        PlanterBlockEntity fast = planter(h, new BlockPos(6, 1, 2), 1);
        seed(slow, 0, Items.WHEAT_SEEDS);
        seed(fast, 0, Items.WHEAT_SEEDS);
        fast.getItems().setStackInSlot(PlanterBlockEntity.FIRST_CARD,
                PoeTestUtil.card(CardType.SPEED, 3));
        // Both planters start from the same state and are timed one after the other. If neither
        // harvests within 5000 ticks, both results equal 5000 and the strict comparison fails.
        int tSlow = ticksToHarvest(h, slow);
        int tFast = ticksToHarvest(h, fast);
        h.assertTrue(tFast < tSlow, "com Velocidade III: " + tFast + " ticks, sem: " + tSlow);
        h.succeed();
    }

    private static int ticksToHarvest(GameTestHelper h, PlanterBlockEntity p) {
        // Returns the number of ticks taken before the first wheat appears in the output. If wheat
        // never appears, it returns the cap of 5000.
        for (int i = 0; i < 5000; i++) {
            if (countOut(p, Items.WHEAT) > 0) return i;
            tick(h, p);
        }
        return 5000;
    }

    @GameTest(template = "platform")
    public static void abundantHarvestAddsRolls(GameTestHelper h) {
        PlanterBlockEntity p = planter(h, new BlockPos(4, 1, 4), 1);
        seed(p, 0, Items.WHEAT_SEEDS);
        p.getItems().setStackInSlot(PlanterBlockEntity.FIRST_CARD,
                PoeTestUtil.card(CardType.ABUNDANT_HARVEST, 3));
        harvestNow(h, p, 0);
        // A plain wheat harvest gives 1 item. With Abundant Harvest III the assertion expects 4,
        // which is one base roll plus three extra rolls.
        h.assertValueEqual(countOut(p, Items.WHEAT), 4, "Colheita Farta III = 4 sorteios");

        // Dois cartões I empilhados somam dois sorteios extras.
        PlanterBlockEntity q = planter(h, new BlockPos(1, 1, 1), 1);
        seed(q, 0, Items.WHEAT_SEEDS);
        q.getItems().setStackInSlot(PlanterBlockEntity.FIRST_CARD,
                PoeTestUtil.card(CardType.ABUNDANT_HARVEST, 1).copyWithCount(2));
        h.assertValueEqual(q.extraRolls(), 2, "dois cartões I empilhados = +2");

        // A energia cobra pelos sorteios a mais.
        long base = q.energyPerTick(1);
        q.getItems().setStackInSlot(PlanterBlockEntity.FIRST_CARD, ItemStack.EMPTY);
        h.assertTrue(base > q.energyPerTick(1), "energia proporcional aos sorteios extras");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void fortuneCardMoreCrops(GameTestHelper h) {
        PlanterBlockEntity plain = planter(h, new BlockPos(2, 1, 2), 1);
        PlanterBlockEntity lucky = planter(h, new BlockPos(6, 1, 2), 1);
        seed(plain, 0, Items.POTATO);
        seed(lucky, 0, Items.POTATO);
        lucky.getItems().setStackInSlot(PlanterBlockEntity.FIRST_CARD,
                PoeTestUtil.card(CardType.FORTUNE, 3));
        // Forty harvests on each planter smooth out the random potato counts before the totals are
        // compared.
        for (int i = 0; i < 40; i++) { harvestNow(h, plain, 0); harvestNow(h, lucky, 0); }
        int a = countOut(plain, Items.POTATO);
        int b = countOut(lucky, Items.POTATO);
        h.assertTrue(b > a, "Fortuna III: " + b + " batatas, sem: " + a);
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void smelterCardCooksHarvest(GameTestHelper h) {
        PlanterBlockEntity p = planter(h, new BlockPos(4, 1, 4), 1);
        seed(p, 0, Items.POTATO);
        p.getItems().setStackInSlot(PlanterBlockEntity.FIRST_CARD,
                PoeTestUtil.card(CardType.SMELTER, 1));
        harvestNow(h, p, 0);
        h.assertTrue(countOut(p, Items.BAKED_POTATO) >= 1, "batata assada");
        // With the smelter card, every potato must come out baked, and none may stay raw.
        h.assertValueEqual(countOut(p, Items.POTATO), 0, "nenhuma batata crua");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void seedFilterKeepsReserve(GameTestHelper h) {
        PlanterBlockEntity p = planter(h, new BlockPos(4, 1, 4), 2);
        seed(p, 0, Items.WHEAT_SEEDS);
        p.getItems().setStackInSlot(PlanterBlockEntity.FIRST_CARD,
                PoeTestUtil.card(CardType.SEED_FILTER, 1));
        // Slot 21 takes a second card next to the seed filter, so that each harvest gives several
        // rolls.
        p.getItems().setStackInSlot(21,
                PoeTestUtil.card(CardType.ABUNDANT_HARVEST, 3));
        // The first output slot starts with a full stack of 64 seeds as the reserve.
        p.getItems().setStackInSlot(PlanterBlockEntity.FIRST_OUTPUT,
                new ItemStack(Items.WHEAT_SEEDS, 64));
        // Five harvests at four rolls each should give 20 wheat. The seed count must stay at 64,
        // so no extra seeds pile up past the reserve.
        for (int i = 0; i < 5; i++) harvestNow(h, p, 0);
        h.assertValueEqual(countOut(p, Items.WHEAT_SEEDS), 64, "reserva de 64 sementes");
        h.assertValueEqual(countOut(p, Items.WHEAT), 20, "o trigo continua saindo");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void compostingTurnsScrapsIntoBoneMeal(GameTestHelper h) {
        PlanterBlockEntity p = planter(h, new BlockPos(4, 1, 4), 2);
        seed(p, 0, Items.OAK_SAPLING);
        p.getItems().setStackInSlot(PlanterBlockEntity.FIRST_CARD,
                PoeTestUtil.card(CardType.COMPOSTING, 1));
        p.getItems().setStackInSlot(21,
                PoeTestUtil.card(CardType.ABUNDANT_HARVEST, 3));
        // Twelve harvests of an oak sapling with extra rolls make enough scraps to compost.
        for (int i = 0; i < 12; i++) harvestNow(h, p, 0);
        // Mudas e gravetos não caem na saída.
        h.assertValueEqual(countOut(p, Items.STICK), 0, "gravetos compostados");
        h.assertValueEqual(countOut(p, Items.OAK_SAPLING), 0, "mudas compostadas");
        // The bone meal may already have been used, so the assertion also accepts a fertilizer
        // counter above 0 in the menu data.
        h.assertTrue(p.getItems().getStackInSlot(PlanterBlockEntity.SLOT_FERTILIZER)
                .is(Items.BONE_MEAL) || p.getData().get(PlanterMenu.DATA_FERTILIZER) > 0,
                "farinha de osso no slot de adubo (ou já em uso)");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void fullOutputPausesWithoutLoss(GameTestHelper h) {
        PlanterBlockEntity p = planter(h, new BlockPos(4, 1, 4), 1);
        seed(p, 0, Items.WHEAT_SEEDS);
        // Enche a saída.
        for (int i = PlanterBlockEntity.FIRST_OUTPUT; i < PlanterBlockEntity.FIRST_OUTPUT + PlanterBlockEntity.OUTPUTS; i++)
            p.getItems().setStackInSlot(i, new ItemStack(Items.COBBLESTONE, 64));
        // Every output slot holds a full stack of cobblestone, so the wheat from this harvest has
        // nowhere to go.
        harvestNow(h, p, 0);
        // One more tick lets the planter report that its output is full.
        tick(h, p);
        h.assertValueEqual(p.getStatus(), PlanterBlockEntity.STATUS_OUTPUT_FULL, "pausado com a saída cheia");
        // Progress is read once and compared after another tick, to show that the plot does not
        // grow while it is paused.
        float progress = p.getPlotProgress(0);
        tick(h, p);
        h.assertValueEqual(p.getPlotProgress(0), progress, "não cresce enquanto espera");
        // Libera espaço na saída: a colheita retida sai.
        p.getItems().setStackInSlot(PlanterBlockEntity.FIRST_OUTPUT, ItemStack.EMPTY);
        // Slot 26 is emptied as well. After one tick, exactly the one held-back wheat must reach
        // the output.
        p.getItems().setStackInSlot(26, ItemStack.EMPTY);
        tick(h, p);
        h.assertValueEqual(countOut(p, Items.WHEAT), 1, "o trigo que esperava foi para a saída");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void sideInputRoutesAndOutputExtracts(GameTestHelper h) {
        BlockPos pos = new BlockPos(4, 1, 4);
        PlanterBlockEntity p = planter(h, pos, 1);
        // The item capability is read from the top face. The assertion that follows requires it to
        // be present.
        var handler = h.getLevel().getCapability(Capabilities.ItemHandler.BLOCK,
                h.absolutePos(pos), Direction.UP);
        h.assertTrue(handler != null, "capability de itens");

        // Inserção roteia: semente para a vaga, adubo para o adubo, balde para a água.
        insert(handler, new ItemStack(Items.WHEAT_SEEDS));
        // Each stack goes through the capability rather than straight into a slot. The assertions
        // check that seed, fertilizer and water bucket each end up in their own slot.
        insert(handler, new ItemStack(Items.BONE_MEAL, 8));
        insert(handler, new ItemStack(Items.WATER_BUCKET));
        h.assertTrue(p.getItems().getStackInSlot(PlanterBlockEntity.SLOT_SEED)
                .is(Items.WHEAT_SEEDS), "semente na vaga");
        h.assertTrue(p.getItems().getStackInSlot(PlanterBlockEntity.SLOT_FERTILIZER)
                .is(Items.BONE_MEAL), "farinha no adubo");
        h.assertTrue(p.getItems().getStackInSlot(PlanterBlockEntity.SLOT_WATER)
                .is(Items.WATER_BUCKET), "balde no slot de água");

        // Extração: cano só pega a seção de saída.
        p.getItems().setStackInSlot(PlanterBlockEntity.FIRST_OUTPUT, new ItemStack(Items.WHEAT, 5));
        int taken = 0;
        for (int i = 0; i < handler.getSlots(); i++) {
            // The only wheat is a stack of 5 in the first output slot, so a non-empty wheat
            // extraction counts as 5.
            taken += handler.extractItem(i, 64, false).is(Items.WHEAT) ? 5 : 0;
            // This simulated extraction checks that no capability slot both gives an item and
            // holds the seeds, so the seed slot is not reachable through pipes.
            h.assertTrue(handler.extractItem(i, 64, true).isEmpty()
                    || !handler.getStackInSlot(i).is(Items.WHEAT_SEEDS),
                    "a semente da vaga não sai pelo cano");
        }
        h.assertValueEqual(taken, 5, "a colheita sai pela capability");

        // O balde virou água no tanque.
        tick(h, p);
        // After one tick, the water bucket is expected to have filled the water tank.
        h.assertTrue(p.hasWater(), "o balde encheu o tanque");
        h.succeed();
    }

    private static void insert(IItemHandler handler, ItemStack stack) {
        // Offers the stack to each slot in turn and keeps whatever is returned. The loop ends
        // early once the stack is used up, and any leftover is dropped.
        for (int i = 0; i < handler.getSlots() && !stack.isEmpty(); i++)
            stack = handler.insertItem(i, stack, false);
    }

    @GameTest(template = "platform", timeoutTicks = 200)
    public static void autoEjectPushesHarvestToChest(GameTestHelper h) {
        BlockPos pos = new BlockPos(4, 2, 4);
        PlanterBlockEntity p = planter(h, pos, 1);
        // The left side is worked out for a planter facing north, and the chest is placed on that
        // side.
        Direction left = RelativeSide.LEFT.toDirection(Direction.NORTH);
        BlockPos chest = pos.relative(left);
        h.setBlock(chest, Blocks.CHEST);
        // Saída de itens pelo lado esquerdo, auto-ejetar ligado.
        p.getSideConfig().set(ResourceType.ITEMS,
                RelativeSide.LEFT, SideMode.OUTPUT);
        // The left side is set to output items, and auto-eject is turned on. No manual tick
        // follows, so the ejection has to come from the level's own ticking.
        p.getSideConfig().setAutoEject(ResourceType.ITEMS, true);
        p.getItems().setStackInSlot(PlanterBlockEntity.FIRST_OUTPUT, new ItemStack(Items.WHEAT, 12));
        // succeedWhen runs the check again on later ticks until it passes or the 200-tick timeout
        // ends. The test passes once all 12 wheat are found in the chest.
        h.succeedWhen(() -> {
            // The chest's capability is read with a null side, and then every slot is counted.
            var box = h.getLevel().getCapability(Capabilities.ItemHandler.BLOCK,
                    h.absolutePos(chest), null);
            int n = 0;
            for (int i = 0; i < box.getSlots(); i++) n += box.getStackInSlot(i).is(Items.WHEAT)
                    ? box.getStackInSlot(i).getCount() : 0;
            h.assertValueEqual(n, 12, "trigo no baú");
        });
    }

    @GameTest(template = "platform")
    public static void mutedSoundKeptInItem(GameTestHelper h) {
        BlockPos pos = new BlockPos(4, 1, 4);
        PlanterBlockEntity p = planter(h, pos, 2);
        seed(p, 0, Items.CARROT);
        // The planter is muted before it is broken, so the test can check that this setting
        // travels with the dropped item.
        p.getControl().setMuted(true);
        ServerLevel level = h.getLevel();
        // Passing the block entity into getDrops lets the dropped planter item carry its data as
        // components.
        List<ItemStack> drops = Block.getDrops(
                p.getBlockState(), level, h.absolutePos(pos), p);
        ItemStack item = drops.stream()
                .filter(s -> s.is(ModBlocks.PLANTER.get().asItem())).findFirst()
                .orElse(ItemStack.EMPTY);
        h.assertFalse(item.isEmpty(), "o Plantador caiu como item");
        h.assertTrue(Boolean.TRUE.equals(item.get(ModDataComponents.MACHINE_MUTED.get())),
                "som desligado no item");
        // Colocado de novo, carrega a configuração e o conteúdo.
        PlanterBlockEntity again = planter(h, new BlockPos(1, 1, 1), 0);
        // A new planter with no core loads the components from the dropped item. It must come back
        // muted, with the carrot seed and a tier 2 core.
        again.applyComponentsFromItemStack(item);
        h.assertTrue(again.getControl().isMuted(), "som continua desligado ao colocar");
        h.assertTrue(again.getItems().getStackInSlot(PlanterBlockEntity.SLOT_SEED)
                .is(Items.CARROT), "a semente voltou junto");
        h.assertValueEqual(again.getTier(), 2, "o núcleo voltou junto");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void oakSaplingGivesLogs(GameTestHelper h) {
        PlanterBlockEntity p = planter(h, new BlockPos(4, 1, 4), 1);
        seed(p, 0, Items.OAK_SAPLING);
        harvestNow(h, p, 0);
        // A fully grown oak sapling gives exactly 5 oak logs.
        h.assertValueEqual(countOut(p, Items.OAK_LOG), 5, "5 troncos de carvalho");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void cactusGrowsOnSand(GameTestHelper h) {
        PlanterBlockEntity p = planter(h, new BlockPos(4, 2, 4), 2);
        seed(p, 0, Items.CACTUS);
        seed(p, 1, Items.CACTUS);
        // Plot 0 uses the sand from the soil slot, while plot 1 is expected to pick sand as its
        // universal soil.
        p.getItems().setStackInSlot(PlanterBlockEntity.SLOT_SOIL, new ItemStack(Items.SAND));
        tick(h, p);
        h.assertValueEqual(p.getPlotStatus(0), PlanterBlockEntity.PLOT_GROWING, "cacto na areia do slot");
        h.assertValueEqual(p.getPlotStatus(1), PlanterBlockEntity.PLOT_GROWING, "cacto na areia universal");
        h.assertValueEqual(p.getPlotSoil(1), Blocks.SAND, "solo universal do cacto");
        harvestNow(h, p, 0);
        // Only a lower bound is asserted for the cactus harvest.
        h.assertTrue(countOut(p, Items.CACTUS) >= 2, "colhe 2 cactos");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void removingCoreLocksPlotsAtOnce(GameTestHelper h) {
        // A T3 core opens 5 plots, so all five seeded plots grow.
        PlanterBlockEntity p = planter(h, new BlockPos(4, 1, 4), 3);
        for (int i = 0; i < 5; i++) seed(p, i, Items.WHEAT_SEEDS);
        tick(h, p);
        h.assertValueEqual(p.growingPlots(), 5, "5 vagas com T3");
        // Tirou o núcleo: a vaga 5 não cresce mais, na hora.
        p.getCore().setStackInSlot(0, ItemStack.EMPTY);
        // One tick after the core is removed, only plot 0 may still grow, and plot 4 must already
        // be locked.
        tick(h, p);
        h.assertValueEqual(p.growingPlots(), 1, "sem núcleo só 1 cresce");
        h.assertValueEqual(p.getPlotStatus(4), PlanterBlockEntity.PLOT_LOCKED, "vaga 5 trancada na hora");
        // A semente da vaga trancada continua aparecendo: não some da tela do jogador.
        h.assertTrue(p.plotVisible(4), "vaga trancada com semente continua na tela");
        // A locked plot stays visible while it holds a seed, but plot 6, which is locked and
        // empty, is hidden.
        h.assertFalse(p.plotVisible(6), "vaga trancada vazia some");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void showcasePlanterUnfreezesWhenChanged(GameTestHelper h) {
        PlanterBlockEntity p = planter(h, new BlockPos(4, 1, 4), 1);
        seed(p, 0, Items.WHEAT_SEEDS);
        tick(h, p);
        // Frozen mode stops growth. Two ticks must leave the progress exactly where it was.
        p.setFrozen(true);
        float before = p.getPlotProgress(0);
        tick(h, p);
        tick(h, p);
        h.assertValueEqual(p.getPlotProgress(0), before, "congelado não cresce");

        // Trocar a semente descongela o mostruário.
        seed(p, 0, Items.CARROT);
        // Replacing the seed is expected to clear the frozen state, so progress starts rising
        // again within two ticks.
        tick(h, p);
        tick(h, p);
        h.assertTrue(p.getPlotProgress(0) > 0, "depois de trocar a semente cresce de verdade");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void cardsAndItemsStackTo64(GameTestHelper h) {
        PlanterBlockEntity p = planter(h, new BlockPos(4, 1, 4), 1);
        // 64 cartões num slot só.
        ItemStack speed = PoeTestUtil.card(CardType.SPEED, 1).copyWithCount(64);
        // An empty remainder from insertItem means all 64 cards fit into the single card slot.
        h.assertTrue(p.getItems().insertItem(PlanterBlockEntity.FIRST_CARD, speed, false).isEmpty(),
                "64 cartões de Velocidade no slot");
        // The card count follows the stack size, so 64 cards in one slot count as 64.
        h.assertValueEqual(p.getCardCount(CardType.SPEED), 64, "64 contados");
        h.assertValueEqual(PoeTestUtil.card(CardType.ABUNDANT_HARVEST, 3).getMaxStackSize(), 64,
                "cartão empilha 64");
        h.assertValueEqual(PoeTestUtil.core(3).getMaxStackSize(), 64, "núcleo empilha 64");
        h.assertValueEqual(new ItemStack(
                ModItems.CONTAINMENT_SPHERES.get(0).get())
                .getMaxStackSize(), 64, "esfera vazia empilha 64");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void seedSlotHoldsStackAndKeepsProgress(GameTestHelper h) {
        PlanterBlockEntity p = planter(h, new BlockPos(4, 1, 4), 1);
        // A simulated insert is not used here. The 32 seeds are really placed, and the remainder
        // must be empty.
        h.assertTrue(p.getItems().insertItem(PlanterBlockEntity.SLOT_SEED,
                new ItemStack(Items.WHEAT_SEEDS, 32), false).isEmpty(), "32 sementes");
        tick(h, p);
        // Progress is set to halfway, so the next step can show that it is kept.
        p.setPlotProgress(0, 0.5F);
        // Mais 32 sementes iguais: reforçam a reserva e não zeram o crescimento.
        h.assertTrue(p.getItems().insertItem(PlanterBlockEntity.SLOT_SEED,
                new ItemStack(Items.WHEAT_SEEDS, 32), false).isEmpty(), "+32 = 64");
        h.assertValueEqual(p.getItems().getStackInSlot(PlanterBlockEntity.SLOT_SEED)
                .getCount(), 64, "pilha de 64");
        // The 0.49 bound leaves a little room for float error around the 0.5 set earlier.
        h.assertTrue(p.getPlotProgress(0) >= 0.49F, "mais sementes iguais não zeram o crescimento");

        // Outra semente na vaga: o que estava crescendo se perde e vale a nova.
        p.getItems().setStackInSlot(PlanterBlockEntity.SLOT_SEED, new ItemStack(Items.CARROT, 10));
        // Putting a different seed in the slot resets progress at once, before any tick runs.
        h.assertTrue(p.getPlotProgress(0) < 0.01F, "semente diferente recomeça");
        h.succeed();
    }

    @GameTest(template = "platform", timeoutTicks = 200)
    public static void harvestGoesToAdjacentChestByDefault(GameTestHelper h) {
        BlockPos pos = new BlockPos(4, 2, 4);
        BlockPos chest = pos.east(); // EAST do Plantador = EAST do mundo (facing NORTH)
        PlanterBlockEntity p = planter(h, pos, 1);
        h.setBlock(chest, Blocks.CHEST);
        // Auto-eject for items must be on without any setup from the test.
        h.assertTrue(p.getSideConfig().isAutoEject(ResourceType.ITEMS),
                "Auto-ejetar ligado de fábrica");
        p.getItems().setStackInSlot(PlanterBlockEntity.FIRST_OUTPUT, new ItemStack(Items.WHEAT, 20));
        // These seeds sit in the seed slot, and the poll below checks that none of them reach the
        // chest.
        p.getItems().setStackInSlot(PlanterBlockEntity.SLOT_SEED, new ItemStack(Items.WHEAT_SEEDS, 5));
        h.succeedWhen(() -> {
            var box = h.getLevel().getCapability(Capabilities.ItemHandler.BLOCK,
                    h.absolutePos(chest), null);
            int wheat = 0;
            int seeds = 0;
            for (int i = 0; i < box.getSlots(); i++) {
                wheat += box.getStackInSlot(i).is(Items.WHEAT) ? box.getStackInSlot(i).getCount() : 0;
                seeds += box.getStackInSlot(i).is(Items.WHEAT_SEEDS) ? box.getStackInSlot(i).getCount() : 0;
            }
            h.assertValueEqual(wheat, 20, "trigo no baú");
            h.assertValueEqual(seeds, 0, "a semente da vaga não sai");
        });
    }

    @GameTest(template = "platform")
    public static void cardsGoInThroughTheMenu(GameTestHelper h) {
        PlanterBlockEntity p = planter(h, new BlockPos(4, 1, 4), 2);
        ServerPlayer player = h.makeMockServerPlayerInLevel();
        // The menu is built on the planter's own data with container id 1. Clicks and shift-moves
        // change the planter's item slots directly.
        PlanterMenu menu = new PlanterMenu(
                1, player.getInventory(), p, p.getData());

        // Clique esquerdo coloca o cursor inteiro na vaga.
        int cardSlot = 21;
        menu.setCarried(PoeTestUtil.card(CardType.SPEED, 1).copyWithCount(10));
        // Button 0 with PICKUP is a left click. It places the whole carried stack of 10 cards into
        // menu slot 21.
        menu.clicked(cardSlot, 0, ClickType.PICKUP, player);
        h.assertValueEqual(p.getItems().getStackInSlot(PlanterBlockEntity.FIRST_CARD).getCount(), 10,
                "clique coloca 10 cartões de Velocidade");

        // Shift-clique leva cartões do inventário para o primeiro slot aceito.
        player.getInventory().setItem(0, PoeTestUtil.card(CardType.FORTUNE, 2).copyWithCount(5));
        // Índice no menu do primeiro slot da barra de atalho.
        int hotbar0 = 69;
        // Menu index 69 is treated as the first hotbar slot, where the Fortune cards were placed.
        // The shift-click moves them into the planter.
        menu.quickMoveStack(player, hotbar0);
        // The Fortune cards are expected in the planter's slot 21 as one stack of 5.
        h.assertTrue(p.getItems().getStackInSlot(21)
                .is(PoeTestUtil.card(CardType.FORTUNE, 2).getItem()), "Shift-clique coloca a Fortuna");
        h.assertValueEqual(p.getItems().getStackInSlot(21)
                .getCount(), 5, "5 de Fortuna");
        h.succeed();
    }
}
