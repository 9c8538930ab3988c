package brinotro.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import brinotro.config.PoeConfig;
import brinotro.item.CardType;
import brinotro.machine.AbstractMachineBlock;
import brinotro.material.PoeMaterial;
import brinotro.multiblock.GhostBlocks;
import brinotro.refinery.OreRefineryBlock;
import brinotro.refinery.OreRefineryBlockEntity;
import brinotro.refinery.OreRefineryStructure;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModFluids;
import brinotro.registry.ModItems;
import brinotro.registry.ModMaterials;

/**
 * Testes de jogo da Refinaria de Minérios: a estrutura em volta do
 * controlador, o processamento, os cartões, as portas e o nível.
 */
@GameTestHolder("brinotro")
@PrefixGameTestTemplate(false)
public class RefineryTests {

    static final BlockPos CONTROLLER = new BlockPos(3, 2, 3);

    /** Coloca o controlador da Refinaria, com a estrutura opcional, o nível e o chip pedidos. */
    static OreRefineryBlockEntity refinery(GameTestHelper h, boolean build, int level, int chip) {
        BlockState state = ModBlocks.ORE_REFINERY.get().defaultBlockState()
                .setValue(AbstractMachineBlock.FACING, Direction.NORTH);
        h.setBlock(CONTROLLER, state);
        if (build) build(h);
        OreRefineryBlockEntity r = (OreRefineryBlockEntity) h.getBlockEntity(CONTROLLER);
        r.setMachineLevel(level);
        if (chip > 0) {
            r.getChip().setStackInSlot(0,
                    new ItemStack(ModItems.PRODUCTION_CHIPS.get(chip - 1).get()));
        }
        r.checkStructure(h.getLevel());
        return r;
    }

    /** Coloca os 7 preenchimentos da estrutura (carcaças, vidro, portas). */
    static void build(GameTestHelper h) {
        for (int i = 1; i < 8; i++) {
            Block block = OreRefineryStructure.preview(i).getBlock();
            if (OreRefineryStructure.lx(i) == 1 && OreRefineryStructure.lz(i) == 0) {
                block = OreRefineryStructure.ly(i) == 0
                        ? ModBlocks.STRUCTURE_ITEM_PORT.get()
                        : ModBlocks.STRUCTURE_ENERGY_PORT.get();
            }
            h.getLevel().setBlock(part(h, i), block.defaultBlockState(), 3);
        }
    }

    static BlockPos part(GameTestHelper h, int index) {
        return OreRefineryStructure.at(h.absolutePos(CONTROLLER), Direction.NORTH, index);
    }

    /**
     * A energia do buffer não entra sozinha no teste, então enchemos o buffer
     * antes de cada tick. Devolve o tick em que a refinaria esvaziou, ou o
     * máximo se não esvaziou.
     */
    static int run(ServerLevel level, OreRefineryBlockEntity r, int max) {
        for (int i = 0; i < max; i++) {
            r.getEnergyStorage().setEnergy(r.getEnergyStorage().getMaxEnergyStored());
            r.work(level);
            if (r.isEmptyInside()) return i;
        }
        return max;
    }

    static int count(net.neoforged.neoforge.items.ItemStackHandler handler, Item item) {
        int total = 0;
        for (int i = 0; i < handler.getSlots(); i++) {
            ItemStack stack = handler.getStackInSlot(i);
            total += stack.is(item) ? stack.getCount() : 0;
        }
        return total;
    }

    static int countAll(net.neoforged.neoforge.items.ItemStackHandler handler) {
        int total = 0;
        for (int i = 0; i < handler.getSlots(); i++) total += handler.getStackInSlot(i).getCount();
        return total;
    }

    /** Coloca um cartão numa casa das melhorias. */
    private static void card(OreRefineryBlockEntity r, int slot, CardType type, int level) {
        r.getUpgrades().getItems().setStackInSlot(slot,
                new ItemStack(ModItems.CARDS.get(type).get(level - 1).get()));
    }

    @GameTest(template = "platform")
    public static void refineryFormsAndUnformsWithoutLoss(GameTestHelper h) {
        OreRefineryBlockEntity r = refinery(h, false, 5, 5);
        h.assertFalse(r.isFormed(), "sem a estrutura não forma");
        h.assertValueEqual(r.getStructure().missing().size(), 7, "faltam os 7 blocos");

        build(h);
        r.checkStructure(h.getLevel());
        h.assertTrue(r.isFormed(), "com carcaças, vidro e portas forma");
        h.assertTrue(h.getBlockState(CONTROLLER).getValue(OreRefineryBlock.FORMED), "blockstate FORMED");
        h.assertTrue(h.getLevel().getBlockState(part(h, 7)).getValue(GhostBlocks.GHOST),
                "a carcaça do canto de cima fica invisível");

        r.getInputs().setStackInSlot(0, new ItemStack(Items.IRON_ORE, 8));
        for (int i = 0; i < 30; i++) {
            r.getEnergyStorage().setEnergy(r.getEnergyStorage().getMaxEnergyStored());
            r.work(h.getLevel());
        }

        // Quebra uma carcaça! A Refinaria DEVE desformar.
        h.getLevel().setBlock(part(h, 7), Blocks.AIR.defaultBlockState(), 3);
        r.checkStructure(h.getLevel());
        h.assertFalse(r.isFormed(), "sem um canto desforma");
        r.serverTick(h.getLevel());
        h.assertValueEqual(r.getStatus(), OreRefineryBlockEntity.STATUS_NOT_FORMED,
                "status Estrutura incompleta");
        h.assertFalse(h.getLevel().getBlockState(part(h, 1)).getValue(GhostBlocks.GHOST),
                "os blocos voltam a aparecer");
        h.assertFalse(r.isEmptyInside(), "os minérios em processo continuam lá");

        // Coloca o bloco de novo: forma, e o processo segue de onde parou.
        h.getLevel().setBlock(part(h, 7),
                ModBlocks.STRUCTURE_CASING.get().defaultBlockState(), 3);
        r.checkStructure(h.getLevel());
        h.assertTrue(r.isFormed(), "forma de novo");
        run(h.getLevel(), r, 4000);
        h.assertValueEqual(count(r.getOutputs(), Items.IRON_INGOT), 16,
                "nada se perdeu: 8 minérios = 16 barras");
        h.succeed();
    }

    // Sem cartão, cada minério de ferro dá 2 barras.
    @GameTest(template = "platform")
    public static void ironGivesTwoIngotsPerOre(GameTestHelper h) {
        OreRefineryBlockEntity r = refinery(h, true, 1, 1);

        r.getInputs().setStackInSlot(0, new ItemStack(Items.IRON_ORE, 4));
        r.getInputs().setStackInSlot(1, new ItemStack(Items.DEEPSLATE_IRON_ORE, 2));
        run(h.getLevel(), r, 20000);

        h.assertTrue(r.isEmptyInside(), "terminou tudo");
        h.assertValueEqual(count(r.getOutputs(), Items.IRON_INGOT), 12, "6 minérios = 12 barras");
        // Não sobrou nada além das barras.
        h.assertValueEqual(countAll(r.getOutputs()), 12, "só barras na saída");
        h.succeed();
    }

    /** Ouro bruto vanilla pelas tags comuns: vai direto à fundição. */
    @GameTest(template = "platform")
    public static void rawGoldGivesIngots(GameTestHelper h) {
        OreRefineryBlockEntity r = refinery(h, true, 1, 1);
        h.assertTrue(r.accepts(new ItemStack(Items.RAW_GOLD)), "aceita o ouro bruto");

        r.getInputs().setStackInSlot(0, new ItemStack(Items.RAW_GOLD, 3));
        run(h.getLevel(), r, 20000);

        h.assertTrue(r.isEmptyInside(), "terminou tudo");
        h.assertValueEqual(count(r.getOutputs(), Items.GOLD_INGOT), 3, "3 brutos = 3 barras");
        h.succeed();
    }

    /** Com Fortuna III, a média passa de 3 barras por minério de ferro. */
    @GameTest(template = "platform")
    public static void fortuneThreeAveragesOverThree(GameTestHelper h) {
        OreRefineryBlockEntity r = refinery(h, true, 5, 5);
        card(r, 0, CardType.FORTUNE, 3);

        r.getInputs().setStackInSlot(0, new ItemStack(Items.IRON_ORE, 64));
        run(h.getLevel(), r, 20000);

        int ingots = count(r.getOutputs(), Items.IRON_INGOT);
        h.assertTrue(r.isEmptyInside(), "terminou tudo");
        h.assertTrue(ingots > 192,
                "Fortuna III: média acima de 3 barras por minério (" + ingots + " de 64)");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void modOresResolveByTags(GameTestHelper h) {
        OreRefineryBlockEntity r = refinery(h, true, 5, 5);

        PoeMaterial[] mats = PoeMaterial.values();
        for (int i = 0; i < mats.length && i < OreRefineryBlockEntity.MAX_SLOTS; i++) {
            r.getInputs().setStackInSlot(i,
                    new ItemStack(ModMaterials.get(mats[i]).oreList().get(0).get(), 3));
        }
        run(h.getLevel(), r, 20000);

        h.assertTrue(r.isEmptyInside(), "terminou tudo");
        for (PoeMaterial m : mats) {
            h.assertValueEqual(count(r.getOutputs(), ModMaterials.get(m).ingot().get()), 6,
                    m.id() + ": 3 minérios = 6 barras");
        }
        // Formas do mesmo metal também entram: o bruto começa na Moagem, o pó
        // na Purificação.
        h.assertTrue(r.accepts(new ItemStack(ModMaterials.get(mats[0]).raw().get())),
                "bruto também entra (começa na Moagem)");
        h.assertTrue(r.accepts(new ItemStack(ModMaterials.get(mats[0]).dust().get())),
                "pó também entra (começa na Purificação)");
        h.assertFalse(r.accepts(new ItemStack(Items.COBBLESTONE)), "pedra não entra");
        h.succeed();
    }

    /** Cada bloco bruto na entrada rende 9 barras. */
    @GameTest(template = "platform")
    public static void rawBlocksMultiplyByNine(GameTestHelper h) {
        OreRefineryBlockEntity r = refinery(h, true, 5, 5);
        h.assertTrue(r.accepts(new ItemStack(Items.RAW_IRON_BLOCK)), "aceita o Bloco de Ferro Bruto");

        r.getInputs().setStackInSlot(0, new ItemStack(Items.RAW_IRON_BLOCK, 3));
        r.getInputs().setStackInSlot(1,
                new ItemStack(ModMaterials.get(PoeMaterial.VOLTIUM).rawBlock().get(), 2));
        run(h.getLevel(), r, 20000);

        h.assertTrue(r.isEmptyInside(), "terminou tudo");
        h.assertValueEqual(count(r.getOutputs(), Items.IRON_INGOT), 27,
                "3 blocos de ferro bruto = 27 barras");
        h.assertValueEqual(count(r.getOutputs(), ModMaterials.get(PoeMaterial.VOLTIUM).ingot().get()), 18,
                "2 blocos de Voltium bruto = 18 barras");
        h.succeed();
    }

    /**
     * Diamante e lápis-lazúli saem como gemas, sem fundir; carvão e redstone
     * também saem no próprio item.
     */
    @GameTest(template = "platform")
    public static void diamondAndLapisComeOutAsGems(GameTestHelper h) {
        OreRefineryBlockEntity r = refinery(h, true, 5, 5);

        // 1 minério de diamante = 2 diamantes, 1 de lápis = 6 lápis.
        r.getInputs().setStackInSlot(0, new ItemStack(Items.DIAMOND_ORE, 2));
        r.getInputs().setStackInSlot(1, new ItemStack(Items.LAPIS_ORE, 1));
        run(h.getLevel(), r, 20000);

        h.assertTrue(r.isEmptyInside(), "terminou tudo");
        h.assertValueEqual(count(r.getOutputs(), Items.DIAMOND), 4,
                "2 minérios de diamante = 4 diamantes");
        h.assertValueEqual(count(r.getOutputs(), Items.LAPIS_LAZULI), 6,
                "1 minério de lápis = 6 lápis (TOML)");
        h.assertValueEqual(countAll(r.getOutputs()), 10, "nada fundido");

        for (int i = 0; i < r.getOutputs().getSlots(); i++) r.getOutputs().setStackInSlot(i, ItemStack.EMPTY);

        // Carvão e redstone.
        r.getInputs().setStackInSlot(0, new ItemStack(Items.COAL_ORE, 3));
        r.getInputs().setStackInSlot(1, new ItemStack(Items.REDSTONE_ORE, 1));
        run(h.getLevel(), r, 20000);

        h.assertValueEqual(count(r.getOutputs(), Items.COAL), 6,
                "sem bruto nem gema: o que a fornalha faz (3 minérios de carvão = 6 carvões)");
        h.assertValueEqual(count(r.getOutputs(), Items.REDSTONE), 5, "1 minério de redstone = 5 redstone (TOML)");
        h.succeed();
    }

    /**
     * Uma receita que pede chip de tier 4 não roda com um chip menor, e roda
     * com o T4.
     */
    @GameTest(template = "platform")
    public static void jsonMinChipTierBlocksLowerChip(GameTestHelper h) {
        net.minecraft.server.level.ServerLevel level = h.getLevel();
        net.minecraft.world.item.crafting.RecipeManager manager = level.getRecipeManager();
        java.util.List<net.minecraft.world.item.crafting.RecipeHolder<?>> original =
                new java.util.ArrayList<>(manager.getRecipes());

        java.util.List<net.minecraft.world.item.crafting.RecipeHolder<?>> with =
                new java.util.ArrayList<>(original);
        with.add(new net.minecraft.world.item.crafting.RecipeHolder<>(
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                        "brinotro", "test/ancient_debris"),
                new brinotro.refinery.OreRefiningRecipe(
                        net.minecraft.world.item.crafting.Ingredient.of(Items.ANCIENT_DEBRIS),
                        brinotro.refinery.OreRefiningRecipe.Stage.CRUSHING,
                        new ItemStack(Items.NETHERITE_SCRAP, 2), java.util.Optional.empty(), 4)));
        manager.replaceRecipes(with);

        try {
            OreRefineryBlockEntity r = refinery(h, true, 5, 3);
            r.getInputs().setStackInSlot(0, new ItemStack(Items.ANCIENT_DEBRIS, 1));

            // Com o T3 o item fica na entrada, e o status avisa o porquê.
            run(level, r, 600);
            h.assertValueEqual(count(r.getInputs(), Items.ANCIENT_DEBRIS), 1,
                    "com o chip T3 fica na entrada");
            h.assertValueEqual(r.getStatus(), OreRefineryBlockEntity.STATUS_CHIP_LOW,
                    "status Chip insuficiente");

            r.getChip().setStackInSlot(0, new ItemStack(ModItems.PRODUCTION_CHIPS.get(3).get()));
            run(level, r, 2000);
            h.assertTrue(r.isEmptyInside(), "com o T4 processa");
            h.assertValueEqual(count(r.getOutputs(), Items.NETHERITE_SCRAP), 2,
                    "a saída da receita JSON");
        } finally {
            manager.replaceRecipes(original);
        }
        h.succeed();
    }

    /**
     * O chip pede um nível mínimo da máquina; os núcleos de tier sobem o
     * nível, vários de uma vez com Shift.
     */
    @GameTest(template = "platform")
    public static void chipNeedsLevelAndShiftLevelsUp(GameTestHelper h) {
        // Máquina nível 2 com chip T3: nível abaixo do que o chip pede.
        OreRefineryBlockEntity r = refinery(h, true, 2, 3);
        r.serverTick(h.getLevel());
        h.assertValueEqual(r.getStatus(), OreRefineryBlockEntity.STATUS_LEVEL_LOW,
                "nível 2 com chip T3: Máquina precisa de nível 3");
        h.assertTrue(r.statusText().getString().contains("3"), "o aviso diz o nível");

        // Com Shift, sobe vários níveis gastando os núcleos do inventário.
        r.setMachineLevel(1);
        net.minecraft.server.level.ServerPlayer player = h.makeMockServerPlayerInLevel();
        player.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);
        player.getInventory().add(new ItemStack(ModItems.TIER_CORE_2.get()));
        player.getInventory().add(new ItemStack(ModItems.TIER_CORE_3.get()));

        int raised = r.levelUp(player, net.minecraft.world.item.ItemStack.EMPTY, true);
        h.assertValueEqual(raised, 2, "subiu 2 níveis");
        h.assertValueEqual(r.getMachineLevel(), 3, "nível 3");
        h.assertFalse(player.getInventory().contains(
                new ItemStack(ModItems.TIER_CORE_3.get())), "gastou os núcleos");

        // Agora o chip T3 serve.
        r.serverTick(h.getLevel());
        h.assertFalse(r.getStatus() == OreRefineryBlockEntity.STATUS_LEVEL_LOW, "o aviso some");

        // Sem Shift, só o núcleo do próximo nível na mão sobe um nível.
        h.assertValueEqual(r.levelUp(player,
                new ItemStack(ModItems.TIER_CORE_5.get()), false), 0,
                "núcleo errado não sobe");
        net.minecraft.world.item.ItemStack right = new ItemStack(ModItems.TIER_CORE_4.get());
        h.assertValueEqual(r.levelUp(player, right, false), 1,
                "Núcleo T4 sobe para o nível 4");
        h.assertTrue(right.isEmpty(), "gastou o núcleo da mão");
        h.assertValueEqual(r.getEnergyStorage().getMaxEnergyStored(), 10_000_000,
                "nível 4: buffer de 10M FE");
        h.succeed();
    }

    /** Eficiência III corta 45% do gasto, e a conta bate com a aba de Upgrades. */
    @GameTest(template = "platform")
    public static void efficiencyThreeCutsFortyFivePercent(GameTestHelper h) {
        OreRefineryBlockEntity r = refinery(h, true, 5, 1);
        h.assertValueEqual(r.energyPerSlot(), 40, "T1 sem cartão: 40 FE/t por slot");

        card(r, 0, CardType.EFFICIENCY, 3);
        h.assertValueEqual(r.energyPerSlot(), 22, "Eficiência III: 40 × 0,55 = 22 FE/t");
        h.assertTrue(Math.abs(r.getUpgrades().energyFactor() - 0.55) < 1e-9,
                "a aba Upgrades mostra FE ×0,55 (-45%)");

        // Um slot trabalhando gasta o que a conta manda.
        r.getInputs().setStackInSlot(0, new ItemStack(Items.IRON_ORE, 1));
        r.getEnergyStorage().setEnergy(100000);
        r.work(h.getLevel());
        h.assertValueEqual(r.getEnergyPerTick(), 22, "um slot trabalhando gasta 22 FE/t");
        h.succeed();
    }

    /** As portas da estrutura: a de itens entra e sai, a de energia só recebe. */
    @GameTest(template = "platform")
    public static void portsInsertAndExtract(GameTestHelper h) {
        OreRefineryBlockEntity r = refinery(h, true, 1, 1);

        // Na coluna x=1, z=0: embaixo a Porta de Itens, em cima a de Energia.
        BlockPos itemPort = OreRefineryStructure.at(h.absolutePos(CONTROLLER), Direction.NORTH, 1, 0, 0);
        BlockPos energyPort = OreRefineryStructure.at(h.absolutePos(CONTROLLER), Direction.NORTH, 1, 1, 0);

        net.neoforged.neoforge.items.IItemHandler items = h.getLevel()
                .getCapability(net.neoforged.neoforge.capabilities.Capabilities.ItemHandler.BLOCK,
                        itemPort, Direction.NORTH);
        h.assertTrue(items != null, "Porta de Itens tem inventário");

        ItemStack rest = net.neoforged.neoforge.items.ItemHandlerHelper.insertItemStacked(
                items, new ItemStack(Items.IRON_ORE, 10), false);
        h.assertTrue(rest.isEmpty(), "minério entra");
        h.assertValueEqual(count(r.getInputs(), Items.IRON_ORE), 10, "na entrada");

        // Barra não entra: a porta não engole a saída.
        ItemStack ingot = net.neoforged.neoforge.items.ItemHandlerHelper.insertItemStacked(
                items, new ItemStack(Items.IRON_INGOT, 3), false);
        h.assertValueEqual(ingot.getCount(), 3, "barra não entra (não é minério)");
        h.assertTrue(items.extractItem(0, 64, false).isEmpty(), "não tira da entrada");

        r.getOutputs().setStackInSlot(0, new ItemStack(Items.IRON_INGOT, 5));
        ItemStack out = items.extractItem(12, 64, false);
        h.assertValueEqual(out.getCount(), 5, "tira da saída");

        // Porta de Energia: entra, e SÓ entra.
        net.neoforged.neoforge.energy.IEnergyStorage energy = h.getLevel()
                .getCapability(net.neoforged.neoforge.capabilities.Capabilities.EnergyStorage.BLOCK,
                        energyPort, Direction.NORTH);
        h.assertTrue(energy != null, "Porta de Energia tem energia");
        int before = r.getEnergyStorage().getEnergyStored();
        h.assertValueEqual(energy.receiveEnergy(5000, false), 5000, "recebe");
        h.assertValueEqual(energy.extractEnergy(5000, false), 0, "não deixa tirar");
        h.assertValueEqual(r.getEnergyStorage().getEnergyStored(), before + 5000,
                "no buffer do controlador");

        // Quebrou a estrutura: a porta desliga.
        h.getLevel().setBlock(part(h, 7), Blocks.AIR.defaultBlockState(), 3);
        r.checkStructure(h.getLevel());
        net.neoforged.neoforge.items.IItemHandler off = h.getLevel()
                .getCapability(net.neoforged.neoforge.capabilities.Capabilities.ItemHandler.BLOCK,
                        itemPort, Direction.NORTH);
        // Sem inventário ou com um inventário vazio: qualquer um dos dois vale.
        h.assertTrue(off == null || off.getSlots() == 0, "estrutura quebrada: porta desligada");
        h.succeed();
    }

    /**
     * A Purificação só dá barras extras com oxigênio no reservatório, e cada
     * item purificado gasta oxigênio.
     */
    @GameTest(template = "platform")
    public static void purificationNeedsOxygen(GameTestHelper h) {
        OreRefineryBlockEntity r = refinery(h, true, 5, 5);
        card(r, 0, CardType.LOOTING, 3);
        Item dust = ModMaterials.get(PoeMaterial.VOLTIUM).dust().get();
        Item ingot = ModMaterials.get(PoeMaterial.VOLTIUM).ingot().get();

        // Sem oxigênio: o bônus da Purificação não vale.
        r.getInputs().setStackInSlot(0, new ItemStack(dust, 32));
        run(h.getLevel(), r, 20000);
        h.assertValueEqual(count(r.getOutputs(), ingot), 32,
                "sem oxigênio: 32 pós = 32 barras, sem bônus");

        // Esvazia a saída e enche o oxigênio: a mesma conta, agora com o extra.
        r.getOutputs().setStackInSlot(0, ItemStack.EMPTY);
        r.getOutputs().setStackInSlot(1, ItemStack.EMPTY);
        r.getOxygen().fill(new FluidStack(ModFluids.OXYGEN.get(), 16000), IFluidHandler.FluidAction.EXECUTE);
        r.getInputs().setStackInSlot(0, new ItemStack(dust, 32));
        run(h.getLevel(), r, 20000);

        h.assertTrue(r.isEmptyInside(), "terminou tudo");
        h.assertTrue(count(r.getOutputs(), ingot) > 32,
                "com oxigênio e Saque III: barras extras (" + count(r.getOutputs(), ingot) + ")");
        // Cada item consumiu oxigênio.
        h.assertValueEqual(r.getOxygen().getFluidAmount(),
                16000 - 32 * PoeConfig.REFINERY_OXYGEN_PER_ITEM.get(),
                "gastou o oxigênio de 32 itens");
        h.succeed();
    }

    /** O oxigênio entra pela carcaça do topo da estrutura; outros líquidos não. */
    @GameTest(template = "platform")
    public static void oxygenEntersThroughTheStructure(GameTestHelper h) {
        OreRefineryBlockEntity r = refinery(h, true, 1, 1);

        // A peça do topo da estrutura recebe o líquido e o leva ao
        // reservatório do controlador.
        net.neoforged.neoforge.fluids.capability.IFluidHandler handler = h.getLevel()
                .getCapability(net.neoforged.neoforge.capabilities.Capabilities.FluidHandler.BLOCK,
                        part(h, 7), Direction.UP);
        h.assertTrue(handler != null, "a carcaça de cima recebe líquido");
        int filled = handler.fill(new FluidStack(ModFluids.OXYGEN.get(), 1000), IFluidHandler.FluidAction.EXECUTE);
        h.assertValueEqual(filled, 1000, "oxigênio entra");
        h.assertValueEqual(handler.fill(new FluidStack(net.minecraft.world.level.material.Fluids.WATER, 1000),
                IFluidHandler.FluidAction.EXECUTE), 0, "água não entra");
        h.assertValueEqual(r.getOxygen().getFluidAmount(), 1000, "no reservatório");
        h.succeed();
    }

    /** O cartão de Velocidade entra no slot, acelera e gasta mais FE. */
    @GameTest(template = "platform")
    public static void speedCardWorks(GameTestHelper h) {
        OreRefineryBlockEntity r = refinery(h, true, 5, 1);
        int ticks = r.ticksPerOperation();
        int fe = r.energyPerSlot();

        card(r, 0, CardType.SPEED, 3);
        h.assertTrue(r.getUpgrades().accepts(0,
                new ItemStack(ModItems.CARDS.get(CardType.SPEED).get(2).get())),
                "aceita o cartão de Velocidade");
        h.assertTrue(r.ticksPerOperation() < ticks,
                "mais rápido: " + r.ticksPerOperation() + " < " + ticks);
        h.assertTrue(r.energyPerSlot() > fe,
                "gasta mais FE: " + r.energyPerSlot() + " > " + fe);

        // Nível 5: quatro slots de melhoria.
        h.assertValueEqual(r.upgradeSlots(), 4,
                "nível 5: 4 slots (Velocidade, Fortuna, Eficiência, Saque)");
        h.succeed();
    }

    /**
     * Lote do chip e cartões empilhados: com o T5 e 64 Velocidade III num
     * slot, um slot processa 64 itens numa operação por tick.
     */
    @GameTest(template = "platform")
    public static void chipBatchAndStackedSpeed(GameTestHelper h) {
        OreRefineryBlockEntity r = refinery(h, true, 5, 5);
        h.assertValueEqual(r.batchSize(), 64, "T5: 64 itens por slot");

        // A pilha inteira de cartões num slot só.
        r.getUpgrades().getItems().setStackInSlot(0,
                new ItemStack(ModItems.CARDS.get(CardType.SPEED).get(2).get(), 64));
        h.assertValueEqual(r.ticksPerOperation(), 1, "64x Velocidade III: 1 tick por operação");

        // Um tick britou os 64 minérios do slot de uma vez.
        r.getInputs().setStackInSlot(0, new ItemStack(Items.IRON_ORE, 64));
        r.getEnergyStorage().setEnergy(r.getEnergyStorage().getMaxEnergyStored());
        r.work(h.getLevel());
        h.assertValueEqual(r.queued(1), 128,
                "num tick, um slot britou os 64 minérios: 128 brutos esperando a Moagem");

        run(h.getLevel(), r, 200);
        h.assertTrue(r.isEmptyInside(), "terminou rápido");
        h.assertValueEqual(count(r.getOutputs(), Items.IRON_INGOT), 128,
                "64 minérios = 128 barras");

        // Com o chip T1, o lote volta a 1 item.
        r.getUpgrades().getItems().setStackInSlot(0, ItemStack.EMPTY);
        r.getChip().setStackInSlot(0, new ItemStack(ModItems.PRODUCTION_CHIPS.get(0).get()));
        h.assertValueEqual(r.batchSize(), 1, "T1: 1 item por vez");
        h.succeed();
    }

    /** Com o filtro de puxada, só o minério sai do baú vizinho; bruto e pó ficam. */
    @GameTest(template = "platform")
    public static void pullFilterOnlyOres(GameTestHelper h) {
        OreRefineryBlockEntity r = refinery(h, true, 1, 1);
        // Baú encostado na carcaça em x=0, z=1.
        BlockPos casing = OreRefineryStructure.at(h.absolutePos(CONTROLLER), Direction.NORTH, 0, 0, 1);
        BlockPos chestPos = casing.relative(brinotro.refinery.OreRefineryStructure
                .left(Direction.NORTH).getOpposite());
        h.getLevel().setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 3);
        net.minecraft.world.level.block.entity.ChestBlockEntity chest =
                (net.minecraft.world.level.block.entity.ChestBlockEntity) h.getLevel().getBlockEntity(chestPos);
        chest.setItem(0, new ItemStack(Items.IRON_ORE, 10));
        chest.setItem(1, new ItemStack(Items.RAW_IRON, 10));
        chest.setItem(2, new ItemStack(ModMaterials.get(PoeMaterial.VOLTIUM).dust().get(), 10));

        r.getSideConfig().setAutoPull(brinotro.machine.side.ResourceType.ITEMS, true);
        // Ajusta os filtros da puxada.
        r.toggleFilter(OreRefineryBlockEntity.FILTER_RAW);
        r.toggleFilter(OreRefineryBlockEntity.FILTER_DUSTS);
        r.transferPorts(h.getLevel());

        h.assertValueEqual(count(r.getInputs(), Items.IRON_ORE), 10, "puxou o minério");
        h.assertValueEqual(count(r.getInputs(), Items.RAW_IRON), 0, "não puxou o bruto");
        h.assertValueEqual(chest.getItem(2).getCount(), 10, "não puxou o pó");
        h.succeed();
    }

    /**
     * O nível, a energia, o chip e a entrada voltam quando o controlador é
     * quebrado e posto de novo a partir do item.
     */
    @GameTest(template = "platform")
    public static void levelPersistsThroughBreakAndPlace(GameTestHelper h) {
        OreRefineryBlockEntity r = refinery(h, true, 4, 4);
        r.getInputs().setStackInSlot(0, new ItemStack(Items.GOLD_ORE, 5));
        r.getEnergyStorage().setEnergy(5_000_000);

        // O que o controlador solta ao ser quebrado.
        net.minecraft.core.BlockPos abs = h.absolutePos(CONTROLLER);
        java.util.List<ItemStack> drops = net.minecraft.world.level.block.Block.getDrops(
                h.getLevel().getBlockState(abs), h.getLevel(), abs, r);
        h.assertValueEqual(drops.size(), 1, "solta só o controlador");
        ItemStack item = drops.get(0);
        h.assertTrue(item.is(ModItems.ORE_REFINERY.get()), "o item do controlador");
        h.assertValueEqual(item.get(ModDataComponents.REFINERY_LEVEL.get()), 4, "com o nível 4");

        // Coloca de novo lendo o item.
        h.setBlock(CONTROLLER, net.minecraft.world.level.block.Blocks.AIR);
        h.setBlock(CONTROLLER, ModBlocks.ORE_REFINERY.get().defaultBlockState()
                .setValue(AbstractMachineBlock.FACING, Direction.NORTH));
        OreRefineryBlockEntity placed = (OreRefineryBlockEntity) h.getBlockEntity(CONTROLLER);
        placed.applyComponentsFromItemStack(item);
        h.assertValueEqual(placed.getMachineLevel(), 4, "posto de novo: nível 4");
        h.assertValueEqual(placed.getEnergyStorage().getEnergyStored(), 5_000_000,
                "a energia acima de 100 mil FE não é cortada");
        h.assertValueEqual(placed.chipTier(), 4, "o chip voltou");
        h.assertValueEqual(count(placed.getInputs(), Items.GOLD_ORE), 5, "a entrada voltou");
        h.succeed();
    }

    /** Quebrada com mais pilhas do que o item do controlador guarda, nada some: o resto cai no chão. */
    @GameTest(template = "platform")
    public static void deepPoolsSurviveBreaking(GameTestHelper h) {
        OreRefineryBlockEntity r = refinery(h, false, 4, 4);
        var registries = h.getLevel().registryAccess();
        net.minecraft.nbt.CompoundTag tag = r.saveWithoutMetadata(registries);
        net.minecraft.nbt.ListTag pools = new net.minecraft.nbt.ListTag();
        for (int l = 0; l < OreRefineryBlockEntity.LINES; l++) {
            net.minecraft.nbt.ListTag pool = new net.minecraft.nbt.ListTag();
            for (int i = 0; i < 100; i++) pool.add(new ItemStack(Items.RAW_IRON, 64).save(registries));
            pools.add(pool);
        }
        tag.put("Queues", pools);
        r.loadWithComponents(tag, registries);

        BlockPos abs = h.absolutePos(CONTROLLER);
        h.getLevel().destroyBlock(abs, true);
        int total = 0;
        for (net.minecraft.world.entity.item.ItemEntity drop : h.getLevel().getEntitiesOfClass(
                net.minecraft.world.entity.item.ItemEntity.class, new net.minecraft.world.phys.AABB(abs).inflate(3))) {
            ItemStack stack = drop.getItem();
            if (stack.is(Items.RAW_IRON)) total += stack.getCount();
            for (ItemStack inside : stack.getOrDefault(net.minecraft.core.component.DataComponents.CONTAINER,
                    net.minecraft.world.item.component.ItemContainerContents.EMPTY).stream().toList()) {
                total += inside.is(Items.RAW_IRON) ? inside.getCount() : 0;
            }
        }
        h.assertValueEqual(total, OreRefineryBlockEntity.LINES * 100 * 64, "os 400 stacks dos pools");
        h.succeed();
    }
}
