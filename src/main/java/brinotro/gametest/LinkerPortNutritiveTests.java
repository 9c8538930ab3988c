package brinotro.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;

import brinotro.battery.PlasmaBatteryBlockEntity;
import brinotro.config.PoeConfig;
import brinotro.distiller.ExperienceDistillerBlockEntity;
import brinotro.linker.PlasmaLinkerItem;
import brinotro.machine.AbstractGeneratorBlockEntity;
import brinotro.machine.GeneratorMenu;
import brinotro.machine.MachineType;
import brinotro.machine.nutritive.NutritiveGeneratorBlock;
import brinotro.machine.nutritive.NutritiveGeneratorBlockEntity;
import brinotro.pool.GenerationPool;
import brinotro.pool.PoolManager;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModItems;

/**
 * Bateria de Plasma vinculada à Destilaria pelo Carretel, Portas da Estrutura
 * ligadas ao Gerador de Recursos e o Modo Oceano do Nutritivo.
 */
@GameTestHolder("brinotro")
@PrefixGameTestTemplate(false)
public class LinkerPortNutritiveTests {


    // ---------------- Carretel ----------------

    private static ServerPlayer linkerPlayer(GameTestHelper h) {
        ServerPlayer player = h.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        // Stands on the platform at (4,2,4) in test coordinates, moved to absolute position.
        player.moveTo(Vec3.atBottomCenterOf(h.absolutePos(new BlockPos(4, 2, 4))));
        player.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(ModItems.PLASMA_LINKER.get()));
        return player;
    }

    /** Um clique com o Carretel num bloco, passando por onItemUseFirst. */
    private static InteractionResult click(GameTestHelper h, ServerPlayer player, BlockPos absolute) {
        ItemStack stack = player.getMainHandItem();
        BlockHitResult hit = new BlockHitResult(
                Vec3.atCenterOf(absolute), Direction.UP, absolute, false);
        // Calls onItemUseFirst directly, so the test sees the value that this path returns:
        // CONSUME when a source is picked, PASS for an ordinary block.
        return stack.getItem().onItemUseFirst(stack,
                new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
    }

    private static GlobalPos global(GameTestHelper h, BlockPos relative) {
        return GlobalPos.of(h.getLevel().dimension(), h.absolutePos(relative));
    }

    // Bateria à beira da pista (x=1) e Destilaria no canto distante (6,1,6).
    @GameTest(template = "platform")
    public static void linkerLinksBatteryToDistiller(GameTestHelper h) {
        BlockPos batteryPos = new BlockPos(1, 1, 1);
        BlockPos distillerPos = new BlockPos(6, 1, 6);
        PlasmaBatteryBlockEntity battery = (PlasmaBatteryBlockEntity) PoeTestUtil.place(h, batteryPos,
                ModBlocks.PLASMA_BATTERIES.get(0).get());
        ExperienceDistillerBlockEntity distiller = (ExperienceDistillerBlockEntity) PoeTestUtil.place(h, distillerPos,
                ModBlocks.EXPERIENCE_DISTILLER.get());
        // Starts empty, so the later check for energy above 0 can only pass through the wireless
        // link.
        distiller.getEnergyStorage().setEnergy(0);
        ServerPlayer player = linkerPlayer(h);
        ItemStack linker = player.getMainHandItem();

        // clique na bateria escolhe
        h.assertValueEqual(click(h, player, h.absolutePos(batteryPos)),
                InteractionResult.CONSUME, "clique na bateria");
        h.assertValueEqual(linker.get(ModDataComponents.LINKER_TARGET.get()),
                global(h, batteryPos), "bateria selecionada");
        h.assertValueEqual(PlasmaLinkerItem.visualState(linker, h.getLevel()),
                0.5F, "tela de seleção");

        // clique na destilaria vincula
        click(h, player, h.absolutePos(distillerPos));
        h.assertTrue(battery.getLinks().contains(global(h, distillerPos)),
                "vínculo criado");
        h.assertValueEqual(PlasmaLinkerItem.visualState(linker, h.getLevel()),
                1.0F, "tela verde do vínculo");

        // repetir não duplica
        click(h, player, h.absolutePos(distillerPos));
        // Clicking a receiver that is already linked must leave exactly one link.
        h.assertValueEqual(battery.getLinks().size(), 1,
                "o mesmo receptor não entra duas vezes");

        // a energia da bateria chega no receptor, SEM FIO
        battery.setStored(battery.getCapacity());
        battery.serverTick(h.getLevel());
        h.assertTrue(distiller.getEnergyStorage().getEnergyStored() > 0,
                "a energia chegou sem fio");

        // clicar em qualquer outro bloco não faz nada
        h.assertValueEqual(click(h, player, h.absolutePos(new BlockPos(4, 1, 7))),
                InteractionResult.PASS, "pedra não é fonte nem receptor");

        // Shift no ar limpa a seleção
        player.setShiftKeyDown(true);
        linker.getItem().use(h.getLevel(), player, InteractionHand.MAIN_HAND);
        h.assertFalse(linker.has(ModDataComponents.LINKER_TARGET.get()),
                "Shift no ar limpou a seleção");

        // se o receptor some, o vínculo morre sozinho
        h.setBlock(distillerPos, Blocks.AIR);
        battery.serverTick(h.getLevel());
        h.assertTrue(battery.getLinks().isEmpty(),
                "vínculo do receptor quebrado removido");
        h.succeed();
    }

    // Fonte que sumiu ao longo do caminho e vínculo passando do alcance não
    // passam.
    @GameTest(template = "platform")
    public static void linkerRefusesGoneSourceAndRange(GameTestHelper h) {
        BlockPos batteryPos = new BlockPos(1, 1, 1);
        BlockPos distillerPos = new BlockPos(6, 1, 6);
        PlasmaBatteryBlockEntity battery = (PlasmaBatteryBlockEntity) PoeTestUtil.place(h, batteryPos,
                ModBlocks.PLASMA_BATTERIES.get(0).get());
        PoeTestUtil.place(h, distillerPos, ModBlocks.EXPERIENCE_DISTILLER.get());
        ServerPlayer player = linkerPlayer(h);
        ItemStack linker = player.getMainHandItem();

        // seleciona a bateria e ela SOME
        click(h, player, h.absolutePos(batteryPos));
        // The battery is removed after it was selected, so the next click meets a selection whose
        // source is gone.
        h.setBlock(batteryPos, Blocks.AIR);
        click(h, player, h.absolutePos(distillerPos));
        h.assertFalse(linker.has(ModDataComponents.LINKER_TARGET.get()),
                "fonte sumiu: seleção limpa");

        // longe demais: destilaria 8 blocos além do alcance máximo
        battery = (PlasmaBatteryBlockEntity) PoeTestUtil.place(h, batteryPos,
                ModBlocks.PLASMA_BATTERIES.get(0).get());
        // Offset on x only: the distiller sits exactly LINK_MAX_RANGE + 8 blocks from the battery.
        // It is set by absolute position, outside the test's own area.
        BlockPos far = h.absolutePos(batteryPos)
                .offset(PoeConfig.LINK_MAX_RANGE.get() + 8, 0, 0);
        h.getLevel().setBlockAndUpdate(far,
                ModBlocks.EXPERIENCE_DISTILLER.get().defaultBlockState());
        try {
            click(h, player, h.absolutePos(batteryPos));
            click(h, player, far);
            h.assertTrue(battery.getLinks().isEmpty(),
                    "longe demais: sem vínculo");
        } finally {
            // Runs even when an assertion throws, so the far distiller is never left in the world.
            h.getLevel().setBlockAndUpdate(far,
                    Blocks.AIR.defaultBlockState());
        }
        h.succeed();
    }

    // ---------------- Portas da Estrutura ↔ Gerador de Recursos ----------------

    private static final BlockPos CONTROLLER = new BlockPos(4, 2, 2);

    private static final BlockPos ENERGY_PORT =
            CONTROLLER.south().offset(-1, 1, 0);
    /**
     * With CONTROLLER at (4,2,2), south is (4,2,3). The energy port is at (3,3,3), the item port
     * at (5,3,4) and the fluid port at (5,1,3).
     */
    private static final BlockPos ITEM_PORT = CONTROLLER.south().offset(1, 1, 1);
    private static final BlockPos FLUID_PORT = CONTROLLER.south().offset(1, -1, 0);

    private static <T> T cap(GameTestHelper h, BlockCapability<T, Direction> type, BlockPos pos) {
        // Every port is queried from its north face, so results differ only by port and formed
        // state.
        return h.getLevel().getCapability(type, h.absolutePos(pos), Direction.NORTH);
    }

    // As três Portas começam desligadas; com a estrutura formada elas ligam e
    // dão energia, itens e NADA de líquido (o Gerador não tem tanque).
    // Estrutura desfeita: as portas desligam.
    @GameTest(template = "platform")
    public static void structurePortsReachTheGenerator(GameTestHelper h) {
        AbstractGeneratorBlockEntity gen = (AbstractGeneratorBlockEntity) PoeTestUtil.place(h, CONTROLLER,
                ModBlocks.MINERAL_GENERATOR.get());
        PoeTestUtil.buildStructure(h, CONTROLLER);

        h.setBlock(ENERGY_PORT, ModBlocks.STRUCTURE_ENERGY_PORT.get());
        h.setBlock(ITEM_PORT, ModBlocks.STRUCTURE_ITEM_PORT.get());
        h.setBlock(FLUID_PORT, ModBlocks.STRUCTURE_FLUID_PORT.get());

        // Before any tick the structure has not been checked, so the port exposes nothing.
        h.assertTrue(cap(h, Capabilities.EnergyStorage.BLOCK, ENERGY_PORT) == null,
                "sem formar: porta desligada");

        // forma: as portas contam como carcaça
        PoeTestUtil.runPowered(h, gen, PoeConfig.CHECK_INTERVAL.get() + 1);
        h.assertTrue(gen.isFormed(), "portas contam como carcaça: estrutura formada");

        // Porta de Energia recebe para o Gerador
        IEnergyStorage energy = cap(h, Capabilities.EnergyStorage.BLOCK, ENERGY_PORT);
        h.assertTrue(energy != null, "Porta de Energia ligada");
        // Zeroed so the stored amount equals exactly what the port accepted.
        gen.getEnergyStorage().setEnergy(0);
        int sent = energy.receiveEnergy(5000, false);
        h.assertTrue(sent > 0, "a porta aceitou FE");
        h.assertValueEqual(gen.getEnergyStorage().getEnergyStored(), sent,
                "o FE foi para o gerador");
        h.assertTrue(cap(h, Capabilities.ItemHandler.BLOCK, ENERGY_PORT) == null,
                "Porta de Energia não mexe com itens");

        // Porta de Itens entrega a saída SEM aceitar entrada
        gen.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.FIRST_OUTPUT_SLOT, new ItemStack(Items.RAW_IRON, 5));
        IItemHandler items = cap(h, Capabilities.ItemHandler.BLOCK, ITEM_PORT);
        h.assertTrue(items != null, "Porta de Itens ligada");
        int taken = 0;
        // All slots are drained, so the total is counted no matter which slot exposes the output.
        for (int slot = 0; slot < items.getSlots(); slot++) {
            taken += items.extractItem(slot, 64, false).getCount();
        }
        h.assertValueEqual(taken, 5, "a saída saiu pela porta");
        for (int slot = 0; slot < items.getSlots(); slot++) {
            // insertItem returns the remainder. A count of 1 means the single dirt was refused.
            h.assertValueEqual(items.insertItem(slot, new ItemStack(Items.DIRT), false).getCount(),
                    1, "a porta não aceita itens");
        }
        h.assertTrue(cap(h, Capabilities.EnergyStorage.BLOCK, ITEM_PORT) == null,
                "Porta de Itens não mexe com energia");

        // o Gerador de Recursos não tem líquido: a Porta de Líquidos é muda
        h.assertTrue(cap(h, Capabilities.FluidHandler.BLOCK, FLUID_PORT) == null,
                "gerador de recursos não tem líquido");

        // desfazer a estrutura desliga as portas
        h.setBlock(CONTROLLER.south().offset(0, 0, 1), Blocks.AIR);
        PoeTestUtil.runPowered(h, gen, PoeConfig.CHECK_INTERVAL.get() + 1);
        h.assertFalse(gen.isFormed(), "estrutura desfeita");
        h.assertTrue(cap(h, Capabilities.EnergyStorage.BLOCK, ENERGY_PORT) == null,
                "Porta de Energia desligada");
        h.assertTrue(cap(h, Capabilities.ItemHandler.BLOCK, ITEM_PORT) == null,
                "Porta de Itens desligada");
        h.succeed();
    }

    // ---------------- Modo Oceano do Gerador Nutritivo ----------------

    private static final String LAND = MachineType.NUTRITIVE.getPoolKey();

    // Terra rende trigo; o botão muda para o Oceano, que rende bacalhau,
    // e a troca zera o progresso.
    @GameTest(template = "platform")
    public static void nutritiveOceanModeUsesOceanPool(GameTestHelper h) {
        try {
            // pools que entregam um item só, para a contagem ser limpa
            PoolManager.setTestOverride(LAND, 1,
                    PoeTestUtil.singleItemPool(Items.WHEAT));
            PoolManager.setTestOverride("nutritivo_oceano", 1,
                    PoeTestUtil.singleItemPool(Items.COD));

            NutritiveGeneratorBlockEntity gen = (NutritiveGeneratorBlockEntity) PoeTestUtil.place(h,
                    new BlockPos(4, 1, 4), ModBlocks.NUTRITIVE_GENERATOR.get());
            gen.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.SLOT_CORE, PoeTestUtil.core(1));

            // Terra: uma rolagem → trigo
            PoeTestUtil.runPowered(h, gen, gen.getOperationDuration() + 1);
            h.assertTrue(PoeTestUtil.countOutput(gen, Items.WHEAT) >= 1, "Terra: trigo");
            h.assertValueEqual(PoeTestUtil.countOutput(gen, Items.COD), 0, "Terra: sem peixe");

            // meio ciclo, troca para o Oceano
            PoeTestUtil.runPowered(h, gen, gen.getOperationDuration() / 2);
            h.assertTrue(gen.handleMenuButton(GeneratorMenu.BUTTON_TOGGLE_MODE), "botão do modo");
            h.assertTrue(gen.isOcean(), "modo Oceano");
            // Wheat count taken after the toggle. From here on, Ocean mode must not add to it.
            int wheat = PoeTestUtil.countOutput(gen, Items.WHEAT);

            // a troca zerou o progresso: não acabou o ciclo que sobrava
            PoeTestUtil.runPowered(h, gen, gen.getOperationDuration() - 1);
            h.assertValueEqual(PoeTestUtil.countOutput(gen, Items.COD), 0,
                    "trocar de modo zera o progresso");

            // mais dois ticks completam o ciclo: bacalhau
            PoeTestUtil.runPowered(h, gen, 2);
            h.assertTrue(PoeTestUtil.countOutput(gen, Items.COD) >= 1, "Oceano: bacalhau");
            h.assertValueEqual(PoeTestUtil.countOutput(gen, Items.WHEAT), wheat,
                    "Oceano: nada da Terra");
            h.assertTrue(gen.getBlockState()
                            .getValue(NutritiveGeneratorBlock.OCEAN),
                    "símbolo de onda no bloco");
        } finally {
            // Passing null lifts both overrides, so later tests see the default pools.
            PoolManager.setTestOverride(LAND, 1, null);
            PoolManager.setTestOverride("nutritivo_oceano", 1, null);
        }
        h.succeed();
    }

    // O modo fica salvo no item e no blockentity (colocado).
    // Também prova a pool padrão do Oceano: peixe de verdade.
    @GameTest(template = "platform")
    public static void nutritiveOceanModeIsKept(GameTestHelper h) {
        // a pool padrão do Oceano existe e dá peixe
        GenerationPool ocean = PoolManager.getPool("nutritivo_oceano", 1);
        // No override is set in this test, so this reads the default Ocean pool.
        h.assertTrue(ocean != null && !ocean.isEmpty(), "pool padrão do Oceano");
        boolean fish = ocean.getEntries().stream()
                .flatMap(entry -> entry.items().stream())
                .anyMatch(item -> item.builtInRegistryHolder().is(ItemTags.FISHES));
        h.assertTrue(fish, "o Oceano dá peixe");

        NutritiveGeneratorBlockEntity gen = (NutritiveGeneratorBlockEntity) PoeTestUtil.place(h, new BlockPos(2, 1, 2),
                ModBlocks.NUTRITIVE_GENERATOR.get());
        gen.handleMenuButton(GeneratorMenu.BUTTON_TOGGLE_MODE);
        // Boolean.TRUE.equals also covers a missing component, which counts as a failure rather
        // than a crash.
        h.assertTrue(Boolean.TRUE.equals(gen.collectComponents()
                .get(ModDataComponents.OCEAN_MODE.get())), "modo no item");

        // o item mantém: item montado entrega o bloco em Oceano
        ItemStack item = new ItemStack(ModItems.NUTRITIVE_GENERATOR.get());
        // The item takes the components from the Ocean generator, as a broken block's drop would
        // carry them.
        item.applyComponents(gen.collectComponents());
        NutritiveGeneratorBlockEntity placed = (NutritiveGeneratorBlockEntity) PoeTestUtil.place(h,
                new BlockPos(6, 1, 6), ModBlocks.NUTRITIVE_GENERATOR.get());
        // A fresh default block entity gets the mode only from the item.
        placed.applyComponentsFromItemStack(item);
        h.assertTrue(placed.isOcean(), "colocado de volta no modo Oceano");

        // e o mundo mantém: loadWithComponents restaura o modo
        CompoundTag tag = gen.saveWithoutMetadata(h.getLevel().registryAccess());
        NutritiveGeneratorBlockEntity loaded = (NutritiveGeneratorBlockEntity) PoeTestUtil.place(h,
                new BlockPos(6, 1, 2), ModBlocks.NUTRITIVE_GENERATOR.get());
        loaded.loadWithComponents(tag, h.getLevel().registryAccess());
        h.assertTrue(loaded.isOcean(), "o modo fica salvo no mundo");
        h.succeed();
    }
}
