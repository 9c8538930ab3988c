/*
 * Game tests for the research system. Each test builds blocks on the "platform" template, gives
 * research to mock or fake players through Research.grant, and then checks what the lab, the
 * crafting table, the tech table or Research.canCraft produce. Most tests first call
 * Research.setTreeForTests(null) before they read the tree or grant anything. The tests share the
 * helpers player, lab, placeLab, modItem, labDrops and indexOf. The two tests that change
 * PoeConfig flags restore them in a finally block and run in their own batches.
 */
package brinotro.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;

import brinotro.config.PoeConfig;
import brinotro.machine.AbstractMachineBlock;
import brinotro.material.PoeMaterial;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModExosuit;
import brinotro.registry.ModFluids;
import brinotro.registry.ModItems;
import brinotro.research.Research;
import brinotro.research.ResearchLabBlock;
import brinotro.research.ResearchLabBlockEntity;
import brinotro.research.ResearchLabMenu;
import brinotro.research.ResearchTree;
import brinotro.techtable.TechTableBlock;
import brinotro.techtable.TechTableMenu;

/**
 * GameTestHolder registers these tests under the brinotro namespace. With the template prefix
 * turned off, "platform" is used as the template name as written and is not prefixed with the
 * class name.
 */
@GameTestHolder("brinotro")
@PrefixGameTestTemplate(false)
public class ResearchTests {

    /**
     * Builds the mock player every test acts as. The player is put in survival mode and moved to
     * the relative point (4.5, 2, 4.5), turned into world coordinates, which is the centre of
     * block column 4,4 on the platform's floor level. Tests call this again when they need a
     * second player with no research.
     */
    private static ServerPlayer player(GameTestHelper h) {
        ServerPlayer player = h.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        Vec3 abs = h.absoluteVec(new Vec3(4.5, 2, 4.5));
        player.moveTo(abs.x, abs.y, abs.z);
        return player;
    }

    /**
     * Turns a research id into its position in Research.tree().nodeList() by a linear scan. The
     * lab menu's button id is BUTTON_START plus this index, so if "fluid_logistics" sat at index 3
     * the button would be BUTTON_START + 3. An unknown id throws IllegalArgumentException carrying
     * the id.
     */
    private static int indexOf(String id) {
        List<ResearchTree.Node> nodes = Research.tree().nodeList();
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i).id().equals(id)) return i;
        }
        throw new IllegalArgumentException(id);
    }

    /**
     * Places a research lab at a relative position and casts the placed block entity. A tier above
     * zero puts a core of that tier in core slot 0. Tier 0 leaves the core slot empty, which the
     * tests treat as 1 progress per tick. Energy is filled to the maximum so that FE never stops
     * progress, and the tests measure spending from that full value.
     */
    private static ResearchLabBlockEntity lab(GameTestHelper h, BlockPos pos, int tier) {
        ResearchLabBlockEntity lab = (ResearchLabBlockEntity) PoeTestUtil.place(h, pos, ModBlocks.RESEARCH_LAB.get());
        if (tier > 0) lab.getCore().setStackInSlot(0, PoeTestUtil.core(tier));
        lab.getEnergyStorage().setEnergy(lab.getEnergyStorage().getMaxEnergyStored());
        return lab;
    }

    /** O Laboratório de Pesquisa começa a pesquisa como um jogador e a termina. */
    @GameTest(template = "platform", timeoutTicks = 200)
    public static void labResearchesLikeAPlayer(GameTestHelper h) {
        // Full run through the block's item handler and the menu button, then waits for the
        // research to finish.
        Research.setTreeForTests(null);
        ServerPlayer player = player(h);
        ResearchLabBlockEntity lab = lab(h, new BlockPos(2, 2, 2), 5);
        // As barras entram pelo item handler do bloco, como um funil faria.
        IItemHandler funnel = h.getLevel().getCapability(
                Capabilities.ItemHandler.BLOCK, h.absolutePos(new BlockPos(2, 2, 2)), null);
        // Finds the voltium ingot by scanning the mod's item registrations for the registry path
        // "voltium_ingot". orElseThrow fails the test at once if no such item is registered.
        ItemStack ingots = new ItemStack(ModItems.ITEMS.getEntries().stream()
                .map(e -> (Item) e.get())
                .filter(i -> BuiltInRegistries.ITEM.getKey(i).getPath().equals("voltium_ingot"))
                .findFirst().orElseThrow(), 8);
        // insertItem with simulate false returns what was not accepted, so an empty stack means
        // all 8 ingots went in.
        h.assertTrue(funnel.insertItem(0, ingots, false).isEmpty(), "o funil colocou as barras");
        // "start" is the prerequisite for fluid_logistics, so the lab would refuse without this
        // grant.
        Research.grant(h.getLevel().getServer(), Research.ownerKey(player), "start");
        h.assertFalse(Research.completed(player).contains("fluid_logistics"), "ainda não pesquisado");

        // O botão da GUI: "Pesquisar".
        ResearchLabMenu menu = new ResearchLabMenu(1, player.getInventory(), lab, new SimpleContainerData(ResearchLabMenu.DATA_COUNT));
        // clickMenuButton returns true only when the lab accepts the start, and indexOf supplies
        // the node index for the button id.
        h.assertTrue(menu.clickMenuButton(player, ResearchLabMenu.BUTTON_START + indexOf("fluid_logistics")), "botão Pesquisar");
        h.assertValueEqual(lab.getRunning(), "fluid_logistics", "pesquisa em andamento");
        // Starting spends the research cost at once, so all 8 ingots are gone before any tick
        // runs.
        h.assertTrue(lab.getItems().getStackInSlot(0).isEmpty(), "as 8 barras foram gastas");
        // The maximum progress is 600 (20 ticks × 30 s) even with the T5 core, because the core
        // changes the step per tick and not the target.
        h.assertValueEqual(lab.getMaxProgress(), 20 * 30, "30 s de pesquisa (o Núcleo T5 faz andar 6 por tick)");

        // Tick and energy are recorded before waiting so both can be compared once the research
        // completes.
        long startTick = h.getTick();
        int energyBefore = lab.getEnergyStorage().getEnergyStored();
        h.startSequence()
                .thenWaitUntil(() -> h.assertTrue(Research.completed(player).contains("fluid_logistics"),
                        "a pesquisa terminou"))
                .thenExecute(() -> {
                    int spent = energyBefore - lab.getEnergyStorage().getEnergyStored();
                    // The FE spent must fall in 50_000 to 50_999, which allows a small spread
                    // above the level's cost.
                    h.assertTrue(spent >= 50_000 && spent < 51_000, "gastou o FE do nível 1: " + spent);
                    h.assertTrue(lab.getRunning() == null, "laboratório livre de novo");
                    // Com o Núcleo T5, o laboratório anda a 6/tick: ~5 s, não 30.
                    h.assertTrue(h.getTick() - startTick <= 110,
                            "com o Núcleo T5 terminou em ~5 s: " + (h.getTick() - startTick) + " ticks");
                })
                .thenSucceed();
    }

    /** A Velocidade do Núcleo acelera uma pesquisa que JÁ está correndo. */
    @GameTest(template = "platform")
    public static void coreSpeedsUpRunningResearch(GameTestHelper h) {
        Research.setTreeForTests(null);
        ServerPlayer player = player(h);
        // Tier 0 means no core, so the first tick must add exactly 1 progress.
        ResearchLabBlockEntity lab = lab(h, new BlockPos(2, 2, 2), 0); // sem núcleo: 1 por tick
        // The ingots go straight into slot 0, bypassing the item handler.
        lab.getItems().setStackInSlot(0, new ItemStack(
                BuiltInRegistries.ITEM.get(
                        ResourceLocation.fromNamespaceAndPath(
                                "brinotro", "voltium_ingot")), 8));
        Research.grant(h.getLevel().getServer(), Research.ownerKey(player), "start");
        // start returns null on success and a non-null value when it refuses.
        h.assertTrue(lab.start(player, "fluid_logistics") == null, "começou sem núcleo");
        // tickMachine runs one machine tick directly, so progress can be checked step by step
        // without waiting on the server.
        AbstractMachineBlock.tickMachine(h.getLevel(), lab);
        h.assertValueEqual(lab.getProgress(), 1, "sem núcleo: 1 por tick");

        // The core is swapped in while the research is already running, to check that the new
        // speed applies on the next tick.
        lab.getCore().setStackInSlot(0, PoeTestUtil.core(3)); // no MEIO da pesquisa
        int energy = lab.getEnergyStorage().getEnergyStored();
        AbstractMachineBlock.tickMachine(h.getLevel(), lab);
        // Progress goes from 1 to 5, so the T3 core gives 4 per tick.
        h.assertValueEqual(lab.getProgress(), 5, "Núcleo T3 colocado no meio: 4 por tick");
        // Energy per tick is 4 steps times ceil(250 / 3). That gives 4 × ceil(83.33) = 4 × 84 =
        // 336 FE.
        h.assertValueEqual(energy - lab.getEnergyStorage().getEnergyStored(), 4 * (int) Math.ceil(250.0 / 3),
                "paga o FE dos 4");
        h.succeed();
    }

    /** Sem Fundamentos, sem as barras e com a máquina ocupada, nada começa — e nada gasta. */
    @GameTest(template = "platform")
    public static void labRefusesWithoutRequirements(GameTestHelper h) {
        // Refusals come first, each with the lab left idle and empty. combustion lacks its "start"
        // prerequisite, "start" lacks the ingots, and "lab" is already unlocked.
        Research.setTreeForTests(null);
        ServerPlayer player = player(h);
        ResearchLabBlockEntity lab = lab(h, new BlockPos(2, 2, 2), 0);
        h.assertTrue(lab.start(player, "combustion") != null, "Gerador a Combustão sem os Fundamentos: recusa");
        h.assertTrue(lab.start(player, "start") != null, "sem as barras: recusa");
        h.assertTrue(lab.start(player, "lab") != null, "o laboratório já vem liberado");

        // 16 ingots are two costs of 8. This lets the later check show that a refused second start
        // took nothing.
        lab.getItems().setStackInSlot(0, new ItemStack(
                BuiltInRegistries.ITEM.get(
                        ResourceLocation.fromNamespaceAndPath(
                                "brinotro", "voltium_ingot")), 16));
        // The energy snapshot lets the check confirm that one tick of "start" costs no FE.
        int energy = lab.getEnergyStorage().getEnergyStored();
        h.assertTrue(lab.start(player, "start") == null, "com as barras: começa os Fundamentos");
        AbstractMachineBlock.tickMachine(h.getLevel(), lab);
        h.assertValueEqual(lab.getEnergyStorage().getEnergyStored(), energy, "Fundamentos não gastam FE");

        // The lab is still running "start", so a second research is refused.
        h.assertTrue(lab.start(player, "fluid_logistics") != null, "uma pesquisa por vez");
        // 16 − 8 = 8 ingots are left, which proves the refused start consumed nothing.
        h.assertValueEqual(lab.getItems().getStackInSlot(0).getCount(), 8, "só o custo de uma pesquisa saiu");
        h.succeed();
    }

    /** A Bancada normal cobra a Pesquisa, e o bloco de Resonite pede os Fundamentos. */
    @GameTest(template = "platform")
    public static void craftingTableNeedsResearch(GameTestHelper h) {
        // Checks the vanilla crafting table against research locks. The pipe needs
        // fluid_logistics, the resonite block needs "start", and planks and the research lab need
        // nothing.
        Research.setTreeForTests(null);
        ServerPlayer player = player(h);
        // setBlock takes the relative position, while ContainerLevelAccess needs the absolute one.
        BlockPos table = h.absolutePos(new BlockPos(1, 2, 1));
        h.setBlock(new BlockPos(1, 2, 1), Blocks.CRAFTING_TABLE);
        CraftingMenu menu = new CraftingMenu(2, player.getInventory(), ContainerLevelAccess.create(h.getLevel(), table));
        ItemStack ingot = new ItemStack(BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("brinotro", "voltium_ingot")));
        // Barras em cima e embaixo, vidro no meio: a receita do cano.
        for (int i = 0; i < 9; i++) menu.getSlot(1 + i).set(i / 3 == 1 ? new ItemStack(Items.GLASS) : ingot.copy());
        // Slot 0 is the result slot. It stays empty while the recipe is locked for this player.
        h.assertTrue(menu.getSlot(0).getItem().isEmpty(), "sem a pesquisa, o cano não aparece no resultado");
        Research.grant(h.getLevel().getServer(), Research.ownerKey(player), "fluid_logistics");
        // The grant does not change the grid, so slot 1 is set again to make the menu recompute
        // the result.
        menu.getSlot(1).set(ingot.copy());
        h.assertTrue(menu.getSlot(0).getItem().is(ModItems.FLUID_PIPE.get()), "com a pesquisa, sai o cano");
        // The pipe recipe yields a stack of 8.
        h.assertValueEqual(menu.getSlot(0).getItem().getCount(), 8, "8 canos");

        // The grid is cleared before the plank check so that leftover ingots cannot match another
        // recipe.
        for (int i = 0; i < 9; i++) menu.getSlot(1 + i).set(ItemStack.EMPTY);
        menu.getSlot(1).set(new ItemStack(Items.OAK_LOG));
        h.assertTrue(menu.getSlot(0).getItem().is(Items.OAK_PLANKS), "tábuas sempre liberadas");

        // Nove barras de Resonite viram o bloco.
        ItemStack resonite = new ItemStack(BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("brinotro", "resonite_ingot")));
        // Nine resonite ingots fill the whole grid. The player already has fluid_logistics but not
        // yet "start".
        for (int i = 0; i < 9; i++) menu.getSlot(1 + i).set(resonite.copy());
        h.assertTrue(menu.getSlot(0).getItem().isEmpty(), "bloco de Resonite bloqueado sem os Fundamentos");
        Research.grant(h.getLevel().getServer(), Research.ownerKey(player), "start");
        // Slot 1 is set again after the grant so the result is recomputed.
        menu.getSlot(1).set(resonite.copy());
        h.assertFalse(menu.getSlot(0).getItem().isEmpty(), "com os Fundamentos, sai o bloco");

        // O Laboratório é item de largada: a Bancada entrega o Laboratório pronto, sem pesquisa nenhuma.
        ItemStack[] lab = {ingot, new ItemStack(Items.GLASS), ingot,
                new ItemStack(Items.BOOKSHELF), new ItemStack(Items.REDSTONE_BLOCK), new ItemStack(Items.BOOKSHELF),
                ingot, new ItemStack(Items.CRAFTING_TABLE), ingot};
        // A new player is used so that the grants given above do not apply to this check.
        ServerPlayer fresh = player(h); // jogador sem pesquisa nenhuma
        // Container id 4 keeps this menu separate from the first one (id 2) on the same table.
        CraftingMenu freshMenu = new CraftingMenu(4, fresh.getInventory(), ContainerLevelAccess.create(h.getLevel(), table));
        for (int i = 0; i < 9; i++) freshMenu.getSlot(1 + i).set(lab[i].copy());
        h.assertTrue(freshMenu.getSlot(0).getItem().is(ModItems.RESEARCH_LAB.get()), "o Laboratório sai sem nenhuma pesquisa");
        h.succeed();
    }

    /** A Mesa de Núcleos cobra a Pesquisa. */
    @GameTest(template = "platform")
    public static void techTableNeedsResearch(GameTestHelper h) {
        // Tech table recipe for cryofluid, locked until reactor_advanced. Slots 1 to 3 are inputs
        // and slot 7 is the output.
        Research.setTreeForTests(null);
        ServerPlayer player = player(h);
        BlockPos pos = h.absolutePos(new BlockPos(1, 2, 1));
        h.setBlock(new BlockPos(1, 2, 1), ModBlocks.TECH_TABLE.get());
        TechTableMenu menu = new TechTableMenu(
                3, player.getInventory(), ContainerLevelAccess.create(h.getLevel(), pos));
        menu.getSlot(1).set(new ItemStack(Items.WATER_BUCKET));
        menu.getSlot(2).set(new ItemStack(Items.BLUE_ICE));
        menu.getSlot(3).set(new ItemStack(BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("brinotro", "resonite_ingot"))));
        h.assertTrue(menu.getSlot(7).getItem().isEmpty(), "sem a pesquisa, sem Criofluido");

        Research.grant(h.getLevel().getServer(), Research.ownerKey(player), "reactor_advanced");
        // After the grant, slot 2 is set again so the output is recomputed.
        menu.getSlot(2).set(new ItemStack(Items.BLUE_ICE));
        h.assertTrue(menu.getSlot(7).getItem().is(ModFluids.CRYOFLUID_BUCKET.get()), "com a pesquisa, sai o Criofluido");

        h.succeed();
    }

    /**
     * Builds a stack of a mod item looked up by its path in the "brinotro" namespace.
     */
    private static ItemStack modItem(String id, int count) {
        return new ItemStack(BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("brinotro", id)), count);
    }

    /** Sem pesquisa nenhuma, as Botas de Voltium saem na Bancada de Trabalho normal. */
    @GameTest(template = "platform")
    public static void tierOneOnTheCraftingTableWithoutResearch(GameTestHelper h) {
        // Shows that a tier-one recipe made with a tier_core_1 still crafts on the vanilla table
        // with no research at all.
        Research.setTreeForTests(null);
        ServerPlayer player = player(h);
        BlockPos table = h.absolutePos(new BlockPos(1, 2, 1));
        h.setBlock(new BlockPos(1, 2, 1), Blocks.CRAFTING_TABLE);
        CraftingMenu menu = new CraftingMenu(2, player.getInventory(), ContainerLevelAccess.create(h.getLevel(), table));
        // Row-major 3×3 layout. Slot 1 + i receives grid[i], and the empty cells stay empty
        // stacks.
        ItemStack[] grid = {
                modItem("voltium_ingot", 1), new ItemStack(Items.SLIME_BALL), modItem("voltium_ingot", 1),
                modItem("tier_core_1", 1),   modItem("voltium_ingot", 1),     new ItemStack(Items.SLIME_BALL),
                ItemStack.EMPTY,             modItem("voltium_ingot", 1),     ItemStack.EMPTY};
        for (int i = 0; i < 9; i++) {
            menu.getSlot(1 + i).set(grid[i].copy());
        }
        h.assertTrue(menu.getSlot(0).getItem().is(
                ModExosuit.get(PoeMaterial.VOLTIUM,
                        ArmorItem.Type.BOOTS)),
                "Botas de Voltium na bancada, sem pesquisa");
        // Confirms that the boots came out with no research completed, and not from a grant left
        // by the setup.
        h.assertTrue(Research.completed(player).isEmpty(), "nenhuma pesquisa feita");
        h.succeed();
    }

    /** O Núcleo T2 não sai na bancada normal; na Mesa de Núcleos, pede a pesquisa. */
    @GameTest(template = "platform")
    public static void tierTwoOnTheTechTableNeedsResearch(GameTestHelper h) {
        // cores_2 is granted before the bench grid is filled, so an empty result shows that the
        // bench refuses the T2 core even when the research is held.
        Research.setTreeForTests(null);
        ServerPlayer player = player(h);
        BlockPos pos = h.absolutePos(new BlockPos(1, 2, 1));
        h.setBlock(new BlockPos(1, 2, 1), Blocks.CRAFTING_TABLE);
        CraftingMenu bench = new CraftingMenu(2, player.getInventory(), ContainerLevelAccess.create(h.getLevel(), pos));
        ItemStack[] grid = {
                modItem("voltium_block", 1), new ItemStack(Items.DIAMOND), modItem("voltium_block", 1),
                new ItemStack(Items.DIAMOND), modItem("tier_core_1", 1),   new ItemStack(Items.DIAMOND),
                modItem("voltium_block", 1), new ItemStack(Items.DIAMOND), modItem("voltium_block", 1)};
        Research.grant(h.getLevel().getServer(), Research.ownerKey(player), "cores_2");
        for (int i = 0; i < 9; i++) {
            bench.getSlot(1 + i).set(grid[i].copy());
        }
        h.assertTrue(bench.getSlot(0).getItem().isEmpty(), "o Núcleo T2 não sai mais na bancada");

        // The reset and the new player make the tech table check start with no research.
        Research.setTreeForTests(null);
        ServerPlayer fresh = player(h); // jogador sem a pesquisa
        // placeAll builds the whole tech table structure at (4,2,4) facing north. The menu's
        // access points at that same absolute position.
        TechTableBlock.placeAll(h.getLevel(), h.absolutePos(new BlockPos(4, 2, 4)), Direction.NORTH);
        TechTableMenu menu = new TechTableMenu(
                3, fresh.getInventory(), ContainerLevelAccess.create(h.getLevel(), h.absolutePos(new BlockPos(4, 2, 4))));
        // Inputs are given in quantities (4 blocks, 4 diamonds, 1 core) that match the T2 recipe's
        // needs.
        menu.getSlot(1).set(modItem("voltium_block", 4));
        menu.getSlot(2).set(new ItemStack(Items.DIAMOND, 4));
        menu.getSlot(3).set(modItem("tier_core_1", 1));
        h.assertTrue(menu.getSlot(7).getItem().isEmpty(), "sem a pesquisa, sem Núcleo T2 na Mesa");

        Research.grant(h.getLevel().getServer(), Research.ownerKey(fresh), "cores_2");
        // Slot 3 is set again after the grant so the output is recomputed.
        menu.getSlot(3).set(modItem("tier_core_1", 1));
        h.assertTrue(menu.getSlot(7).getItem().is(ModItems.TIER_CORE_2.get()),
                "com a pesquisa, sai o Núcleo T2 na Mesa");
        h.succeed();
    }

    /** A Mesa de Núcleos é um 2×2×2: todas as partes no lugar, drop único, e o 1×1 antigo ainda quebra. */
    @GameTest(template = "platform", timeoutTicks = 40)
    public static void techTableIsTwoByTwoByTwo(GameTestHelper h) {
        // Two tables are checked. One is placed as the 2×2×2 master at (1,2,1) and the other is
        // the default single-block state at (5,2,5).
        TechTableBlock block = ModBlocks.TECH_TABLE.get();
        BlockPos big = new BlockPos(1, 2, 1);
        BlockPos old = new BlockPos(5, 2, 5);

        // A fake player in survival is used for both breaks so that drops are produced.
        ServerPlayer survival = FakePlayerFactory.getMinecraft(h.getLevel());
        // The master state is part P000. setPlacedBy is then called by hand to build the other
        // parts, as a real placement would trigger it.
        BlockState state = block.defaultBlockState().setValue(TechTableBlock.PART,
                TechTableBlock.Part.P000);
        h.setBlock(big, state);
        block.setPlacedBy(h.getLevel(), h.absolutePos(big), state, survival, new ItemStack(ModItems.TECH_TABLE.get()));

        // The facing comes from the placed state, so partOffset gives the same layout that
        // setPlacedBy used.
        Direction facing = state.getValue(TechTableBlock.FACING);
        // Each structure part must be in place with the right PART value. Only the master may
        // carry a block entity, and every part must resolve back to the master through masterPos.
        for (TechTableBlock.Part part : TechTableBlock.Part.STRUCTURE) {
            BlockPos pos = big.offset(TechTableBlock.partOffset(facing, part));
            h.assertTrue(h.getBlockState(pos).is(block) && h.getBlockState(pos).getValue(
                    TechTableBlock.PART) == part, "parte " + part + " no lugar");
            h.assertTrue((h.getLevel().getBlockEntity(h.absolutePos(pos)) != null) == part.isMaster(),
                    "block entity só na mestre");
            // Toda parte acha a mestre (e o clique abre a mesa).
            h.assertValueEqual(TechTableBlock.masterPos(h.absolutePos(pos), h.getBlockState(pos)),
                    h.absolutePos(big), "toda parte acha a mestre (clique abre a mesa)");
        }

        // Mundo antigo: o estado padrão é a mesa 1×1 (Part.SINGLE), com o holograma.
        h.setBlock(old, block.defaultBlockState());
        // The default state is Part.SINGLE, the 1×1 table, which still has a block entity.
        h.assertTrue(h.getBlockState(old).getValue(TechTableBlock.PART)
                == TechTableBlock.Part.SINGLE, "o estado padrão (mundo antigo) é a mesa 1×1");
        h.assertTrue(h.getLevel().getBlockEntity(h.absolutePos(old)) != null, "a 1×1 antiga tem o holograma");

        // Quebrar pelo canto oposto derruba a estrutura inteira, com um item só.
        survival.gameMode.destroyBlock(h.absolutePos(big.offset(TechTableBlock
                .partOffset(facing, TechTableBlock.Part.P111))));
        // The pickaxe is equipped only before the 1×1 table is broken.
        survival.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        survival.gameMode.destroyBlock(h.absolutePos(old)); // a antiga quebra e solta a mesa
        // succeedWhen retries these checks each tick until they pass or the 40-tick timeout runs
        // out. This gives block removal and drops time to happen.
        h.succeedWhen(() -> {
            for (TechTableBlock.Part part : TechTableBlock.Part.STRUCTURE) {
                h.assertBlockNotPresent(block, big.offset(TechTableBlock.partOffset(facing, part)));
            }
            h.assertBlockNotPresent(block, old);
            // Stack counts are summed within 2.5 blocks of the master, so a drop counts by items
            // and not by entities. Exactly 1 means one table for the whole structure.
            long drops = h.getLevel().getEntitiesOfClass(ItemEntity.class,
                    new AABB(h.absolutePos(big)).inflate(2.5),
                    e -> e.getItem().is(ModItems.TECH_TABLE.get())).stream()
                    .mapToLong(e -> e.getItem().getCount()).sum();
            // The 1×1 table's drops are counted within 1.5 blocks of its own position.
            long oldDrops = h.getLevel().getEntitiesOfClass(ItemEntity.class,
                    new AABB(h.absolutePos(old)).inflate(1.5),
                    e -> e.getItem().is(ModItems.TECH_TABLE.get())).stream()
                    .mapToLong(e -> e.getItem().getCount()).sum();
            h.assertValueEqual(drops, 1L, "2×2×2: uma mesa só");
            h.assertValueEqual(oldDrops, 1L, "1×1 antiga: solta a mesa (colocada de novo vira 2×2×2)");
        });
    }

    /** O Laboratório de Pesquisa é um 2×2×2: partes montadas e, quebrado, um item só (nenhum no criativo). */
    @GameTest(template = "platform", timeoutTicks = 40)
    public static void labIsTwoByTwoByTwo(GameTestHelper h) {
        // The same structure check for the lab. One copy is broken by the mock player, which the
        // test treats as creative, and the other by a survival fake player.
        BlockPos creativeLab = new BlockPos(1, 2, 1);
        BlockPos survivalLab = new BlockPos(5, 2, 5);

        // O jogador de teste conta como criativo: as partes existem e quebrar não solta item.
        ServerPlayer creative = player(h);
        // placeLab runs setPlacedBy, so all parts exist before the loop below.
        placeLab(h, creativeLab, creative);
        Direction facing = h.getBlockState(creativeLab).getValue(
                AbstractMachineBlock.FACING);
        // Every Part value must be present with its own PART. A ResearchLabBlockEntity must sit
        // only on the master.
        for (ResearchLabBlock.Part part : ResearchLabBlock.Part.values()) {
            BlockPos pos = creativeLab.offset(ResearchLabBlock.partOffset(facing, part));
            h.assertBlockPresent(ModBlocks.RESEARCH_LAB.get(), pos);
            h.assertTrue(h.getBlockState(pos).getValue(ResearchLabBlock.PART) == part, "parte " + part + " no lugar");
            h.assertTrue((h.getLevel().getBlockEntity(h.absolutePos(pos)) instanceof ResearchLabBlockEntity)
                    == part.isMaster(), "block entity só na mestre");
        }

        // Quebrar uma parte no criativo remove o Laboratório inteiro, sem item.
        BlockPos farCorner = creativeLab.offset(ResearchLabBlock.partOffset(facing, ResearchLabBlock.Part.P111));
        // Breaking the far corner must take the whole creative lab and drop nothing.
        creative.gameMode.destroyBlock(h.absolutePos(farCorner));

        // Sobrevivência (Fake Player): quebrar qualquer parte solta um item só.
        ServerPlayer survival = FakePlayerFactory.getMinecraft(h.getLevel());
        // The survival drop check depends on this player not being in creative.
        h.assertFalse(survival.isCreative(), "jogador falso em sobrevivência");
        placeLab(h, survivalLab, survival);
        // above() hits a non-master part, checking that any part removes the whole lab.
        survival.gameMode.destroyBlock(h.absolutePos(survivalLab.above())); // por uma parte qualquer
        h.succeedWhen(() -> {
            // The facing read from the first lab is reused for both labs' part offsets.
            for (BlockPos pos : new BlockPos[]{creativeLab, survivalLab}) {
                for (ResearchLabBlock.Part part : ResearchLabBlock.Part.values()) {
                    h.assertBlockNotPresent(ModBlocks.RESEARCH_LAB.get(),
                            pos.offset(ResearchLabBlock.partOffset(facing, part)));
                }
            }
            // labDrops counts item entities, so 0 here means no lab item entity near the creative
            // lab.
            h.assertValueEqual(labDrops(h, creativeLab), 0L, "criativo: sem item");
            h.assertValueEqual(labDrops(h, survivalLab), 1L, "sobrevivência: um Laboratório só");
        });
    }

    /** Coloca o Laboratório como um jogador faria e deixa as partes montadas. */
    private static void placeLab(GameTestHelper h, BlockPos pos, ServerPlayer player) {
        // Sets the default state and then calls setPlacedBy by hand with the given player, which
        // builds the other parts. Without that call only the master block would exist.
        BlockState state = ModBlocks.RESEARCH_LAB.get().defaultBlockState();
        h.setBlock(pos, state);
        ModBlocks.RESEARCH_LAB.get().setPlacedBy(h.getLevel(), h.absolutePos(pos), state, player,
                new ItemStack(ModItems.RESEARCH_LAB.get()));
    }

    /**
     * Counts item entities holding the research lab within 1.5 blocks of the position. It counts
     * entities and not stack sizes, so one entity with a stack of 2 counts as 1.
     */
    private static long labDrops(GameTestHelper h, BlockPos pos) {
        return h.getLevel().getEntitiesOfClass(ItemEntity.class,
                new AABB(h.absolutePos(pos)).inflate(1.5),
                e -> e.getItem().is(ModItems.RESEARCH_LAB.get())).size();
    }

    /** Com {@code research_team_mode}, a pesquisa é do time: o que um colega tem, vale para todos. */
    @GameTest(template = "platform", batch = "research_team")
    public static void teamModeSharesResearch(GameTestHelper h) {
        // Team mode is switched on for this test only and switched off in finally even when a
        // check fails. The test runs in its own batch.
        Research.setTreeForTests(null);
        PoeConfig.RESEARCH_TEAM_MODE.set(true);
        try {
            ServerPlayer a = player(h);
            ServerPlayer b = player(h);
            Scoreboard scoreboard = h.getLevel().getScoreboard();
            // The random suffix (0 to 99_999) gives the scoreboard team a name unlikely to clash
            // with another team already in the level.
            String name = "poe_test_" + h.getLevel().random.nextInt(100_000);
            PlayerTeam team = scoreboard.addPlayerTeam(name);
            scoreboard.addPlayerToTeam(a.getScoreboardName(), team);
            scoreboard.addPlayerToTeam(b.getScoreboardName(), team);
            // In team mode both members must map to the same owner key, which is what grants are
            // stored under.
            h.assertValueEqual(Research.ownerKey(a), Research.ownerKey(b), "mesmo dono no time");

            // The grant goes to a's key only. b's ability to craft the pipe then comes from the
            // shared key.
            Research.grant(h.getLevel().getServer(), Research.ownerKey(a), "fluid_logistics");
            h.assertTrue(Research.canCraft(b, new ItemStack(ModItems.FLUID_PIPE.get())),
                    "o colega também pode fazer o cano");
            scoreboard.removePlayerTeam(team);
        } finally {
            PoeConfig.RESEARCH_TEAM_MODE.set(false);
        }
        h.succeed();
    }

    /** Com {@code research_enabled=false}, tudo liberado. */
    @GameTest(template = "platform", batch = "research_disabled")
    public static void disabledUnlocksEverything(GameTestHelper h) {
        // Checks that turning research off lifts every lock. The flag is restored to true in
        // finally, and the test runs in its own batch.
        Research.setTreeForTests(null);
        ServerPlayer player = player(h);
        ItemStack replicator = new ItemStack(ModItems.MATTER_REPLICATOR.get());
        // The first check assumes research is enabled when the test starts, with the replicator
        // locked for a player who has no grants.
        h.assertFalse(Research.canCraft(player, replicator), "ligado: Replicador bloqueado");
        PoeConfig.RESEARCH_ENABLED.set(false);
        try {
            h.assertTrue(Research.canCraft(player, replicator), "desligado: tudo liberado");
        } finally {
            PoeConfig.RESEARCH_ENABLED.set(true);
        }
        h.succeed();
    }
}
