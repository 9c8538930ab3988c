/*
 * Game tests for the cell factory multiblock, each run on the "platform" template. Every test goes
 * through the factory helper, which places the controller facing north at a fixed relative spot.
 * The helper optionally raises the shell from the layout CellFactoryStructure expects, tops up
 * energy through receiveWireless and calls checkStructure. Tests then load the input slots and
 * tick the block entity through PoeTestUtil until an output count is reached. They assert item
 * counts, energy drawn, tank level, status codes or the capabilities that shell blocks expose.
 * Tests that change shell blocks call checkStructure again before asserting rather than relying on
 * ticks.
 */
package brinotro.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;

import brinotro.exosuit.ExosuitComponentItem;
import brinotro.factory.CellFactoryBlock;
import brinotro.factory.CellFactoryBlockEntity;
import brinotro.factory.CellFactoryStructure;
import brinotro.machine.AbstractMachineBlock;
import brinotro.material.PoeMaterial;
import brinotro.multiblock.GhostBlocks;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModExosuit;
import brinotro.registry.ModFluids;
import brinotro.registry.ModItems;
import brinotro.registry.ModMaterials;

/**
 * A Cell Factory: a estrutura 5x3x3, que não forma sem ela, e o lote que
 * segue o Núcleo.
 */
@GameTestHolder("brinotro")
@PrefixGameTestTemplate(false)
public class CellFactoryTests {

    /** Onde está o controlador. */
    private static final BlockPos CONTROLLER = new BlockPos(4, 3, 2);

    /**
     * The controller is placed first so that its block entity exists for the cast below. Passing
     * false leaves the shell unbuilt, for tests that count missing blocks or place ports before
     * building.
     */
    private static CellFactoryBlockEntity factory(GameTestHelper h, boolean build) {
        h.setBlock(CONTROLLER, ModBlocks.CELL_FACTORY.get().defaultBlockState()
                .setValue(AbstractMachineBlock.FACING, Direction.NORTH));
        if (build) {
            build(h);
        }
        CellFactoryBlockEntity factory = (CellFactoryBlockEntity) h.getBlockEntity(CONTROLLER);
        // A million units of wireless energy covers every batch these tests run, such as the 4,000
        // and 8,000 FE draws they assert, so energy never stalls a recipe.
        factory.receiveWireless(1_000_000);
        // Formation is checked here, after the optional build, so the returned entity already
        // reflects whether the shell stands.
        factory.checkStructure(h.getLevel());
        return factory;
    }

    /** Erge os 45 blocos da casca. */
    private static void build(GameTestHelper h) {
        // Positions come from the absolute controller position and NORTH, the same facing set on
        // the controller, so the shell lines up with the block's real orientation.
        BlockPos controller = h.absolutePos(CONTROLLER);
        for (int i = 0; i < CellFactoryStructure.SIZE; i++) {
            Block block = switch (CellFactoryStructure.expected(i)) {
                // The controller slot maps to null and is skipped, so the controller placed
                // earlier, with its block entity, is not replaced.
                case CONTROLLER -> null;
                case FRAME -> ModBlocks.STRUCTURE_CASING.get();
                case PANEL -> ModBlocks.STRUCTURE_GLASS.get();
                // Air slots are written explicitly, so anything left inside the shell is cleared
                // before formation is checked.
                case AIR -> Blocks.AIR;
            };
            if (block != null) {
                // This writes straight to the level because the position is already absolute;
                // UPDATE_ALL notifies neighbours as a normal placement would.
                h.getLevel().setBlock(CellFactoryStructure.at(controller, Direction.NORTH, i),
                        block.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }

    /** Posição absoluta de um bloco da casca. */
    private static BlockPos part(GameTestHelper h, int lx, int ly, int lz) {
        // Local coordinates are turned into an absolute position through the structure's own frame
        // with the controller facing north, so (0,0,0) here is the same block that build fills for
        // that local spot.
        return CellFactoryStructure.at(h.absolutePos(CONTROLLER), Direction.NORTH, lx, ly, lz);
    }

    /**
     * The position is used as absolute, bypassing the helper's relative-to-absolute conversion,
     * because part already returns world positions.
     */
    private static BlockState state(GameTestHelper h, BlockPos abs) {
        return h.getLevel().getBlockState(abs);
    }

    /**
     * The position is absolute, as for state, and UPDATE_ALL gives neighbours a normal block
     * update.
     */
    private static void set(GameTestHelper h, BlockPos abs, Block block) {
        h.getLevel().setBlock(abs, block.defaultBlockState(), Block.UPDATE_ALL);
    }

    /**
     * Stack i goes into input slot i, replacing whatever was there, so the order of arguments
     * picks the slots.
     */
    private static void input(CellFactoryBlockEntity factory, ItemStack... stacks) {
        for (int i = 0; i < stacks.length; i++) {
            factory.getInputs().setStackInSlot(i, stacks[i]);
        }
    }

    /**
     * Counts are summed over all output slots, so a product split across several stacks is still
     * counted in full.
     */
    private static int count(CellFactoryBlockEntity factory, net.minecraft.world.item.Item item) {
        int total = 0;
        for (int i = 0; i < CellFactoryBlockEntity.OUTPUTS; i++) {
            ItemStack stack = factory.getOutputs().getStackInSlot(i);
            total += stack.is(item) ? stack.getCount() : 0;
        }
        return total;
    }

    /**
     * This sums over all input slots in the same way, letting tests check what a recipe consumed.
     */
    private static int countInputs(CellFactoryBlockEntity factory, net.minecraft.world.item.Item item) {
        int total = 0;
        for (int i = 0; i < CellFactoryBlockEntity.INPUTS; i++) {
            ItemStack stack = factory.getInputs().getStackInSlot(i);
            total += stack.is(item) ? stack.getCount() : 0;
        }
        return total;
    }

    /**
     * This resolves a material's ingot item through the ModMaterials registry entry.
     */
    private static net.minecraft.world.item.Item ingot(brinotro.material.PoeMaterial m) {
        return ModMaterials.get(m).ingot().get();
    }

    /** A forma: faltam os 41 blocos, e a carcaça vale no lugar do vidro. */
    @GameTest(template = "platform")
    public static void factoryFormsAndUnforms(GameTestHelper h) {
        // With only the controller placed, 41 blocks are reported missing: the shell has 45 slots,
        // one is the controller and three inner air slots already hold air.
        CellFactoryBlockEntity factory = factory(h, false);
        h.assertFalse(factory.isFormed(), "sem a estrutura não forma");
        h.assertValueEqual(factory.getStructure().missing().size(), 41,
                "faltam os 41 blocos (3 de dentro já são ar)");

        // After building, checkStructure is called by hand so the formed state is read from the
        // new shell.
        build(h);
        factory.checkStructure(h.getLevel());
        h.assertTrue(factory.isFormed(), "com carcaças, vidros e ar forma");
        h.assertTrue(h.getBlockState(CONTROLLER).getValue(CellFactoryBlock.FORMED),
                "blockstate FORMED");
        // Forming sets the GHOST property on both frame and panel blocks, taking (0,0,0) as a
        // frame and (1,1,0) as a panel.
        h.assertTrue(state(h, part(h, 0, 0, 0)).getValue(GhostBlocks.GHOST),
                "carcaça fica invisível");
        h.assertTrue(state(h, part(h, 1, 1, 0)).getValue(GhostBlocks.GHOST),
                "vidro fica invisível");

        set(h, part(h, 3, 1, 0), ModBlocks.STRUCTURE_CASING.get());
        // Putting a casing in panel slot (3,1,0) still forms, so a frame block is accepted where
        // glass is expected.
        factory.checkStructure(h.getLevel());
        h.assertTrue(factory.isFormed(), "carcaça no lugar do vidro vale");

        set(h, part(h, 4, 2, 2), Blocks.AIR);
        // Removing corner (4,2,2) leaves exactly one missing block, and unforming clears GHOST on
        // the remaining shell.
        factory.checkStructure(h.getLevel());
        h.assertFalse(factory.isFormed(), "sem um canto desforma");
        h.assertValueEqual(factory.getStructure().missing().size(), 1,
                "mostra o bloco que falta");
        h.assertFalse(state(h, part(h, 0, 0, 0)).getValue(GhostBlocks.GHOST),
                "a estrutura volta a aparecer");

        set(h, part(h, 4, 2, 2), ModBlocks.STRUCTURE_CASING.get());
        set(h, part(h, 2, 1, 1), Blocks.STONE);
        // The corner was restored first, so stone in the inner air slot (2,1,1) is the only thing
        // stopping formation.
        factory.checkStructure(h.getLevel());
        h.assertFalse(factory.isFormed(), "pedra no meio não deixa formar");

        h.succeed();
    }

    @GameTest(template = "platform")
    public static void factoryNeedsStructure(GameTestHelper h) {
        // Without a shell, 200 ticks with full ingredients produce nothing, and the status reports
        // the missing structure.
        CellFactoryBlockEntity factory = factory(h, false);
        input(factory, new ItemStack(Items.GLASS, 2), new ItemStack(ingot(brinotro.material.PoeMaterial.VOLTIUM)));
        PoeTestUtil.tick(h, factory, 200);
        h.assertValueEqual(count(factory, ModItems.CELL_CASING.get()), 0,
                "sem estrutura não fabrica");
        h.assertValueEqual(factory.getStatus(), CellFactoryBlockEntity.STATUS_NOT_FORMED,
                "avisa a estrutura");
        h.succeed();
    }

    /** A câmara de células faz o invólucro: 2 vidros + 1 lingote = 2 invólucros. */
    @GameTest(template = "platform")
    public static void factoryMakesCasings(GameTestHelper h) {
        // The shell is built, and with no core each batch uses 2 glass and 1 ingot and yields 2
        // casings. Four glass and two ingots therefore give two batches and 4 casings.
        CellFactoryBlockEntity factory = factory(h, true);
        // cada lote precisa de 2 vidros e 1 lingote: os dois lotes levam quatro vidros
        input(factory, new ItemStack(Items.GLASS, 4),
                new ItemStack(ingot(brinotro.material.PoeMaterial.VOLTIUM), 2));
        // Energy is sampled after the helper's top-up, so the difference measured later is only
        // what the batches drew: 2 × 2,000 = 4,000.
        int energy = factory.getEnergyStorage().getEnergyStored();

        // tickUntil stops once the condition holds or after 400 ticks, so the exact-equality
        // checks that follow also catch overshoot.
        PoeTestUtil.tickUntil(h, factory, () -> count(factory, ModItems.CELL_CASING.get()) >= 4, 400);
        h.assertValueEqual(count(factory, ModItems.CELL_CASING.get()), 4,
                "2 lotes de 2 invólucros (Auto, sem núcleo)");
        h.assertValueEqual(countInputs(factory, Items.GLASS), 0, "gastou os vidros");
        h.assertValueEqual(energy - factory.getEnergyStorage().getEnergyStored(), 4_000,
                "2.000 FE por lote");
        h.succeed();
    }

    /** A câmara fria do modo manual: cápsula refinada com gelo azul. */
    @GameTest(template = "platform")
    public static void factoryMakesRefinedCryoWithBlueIce(GameTestHelper h) {
        // In CRYO mode one casing, one blue ice and one resonite ingot make a single refined cryo
        // capsule at 8,000 FE.
        CellFactoryBlockEntity factory = factory(h, true);
        factory.setMode(CellFactoryBlockEntity.Mode.CRYO);
        input(factory, new ItemStack(ModItems.CELL_CASING.get()),
                new ItemStack(Items.BLUE_ICE),
                new ItemStack(ingot(brinotro.material.PoeMaterial.RESONITE)));
        int energy = factory.getEnergyStorage().getEnergyStored();

        PoeTestUtil.tickUntil(h, factory,
                () -> count(factory, ModItems.REFINED_CRYO_CAPSULE.get()) >= 1, 400);
        h.assertValueEqual(count(factory, ModItems.REFINED_CRYO_CAPSULE.get()), 1,
                "uma Cápsula Cryo Refinada");
        h.assertValueEqual(energy - factory.getEnergyStorage().getEnergyStored(), 8_000,
                "8.000 FE");
        h.assertValueEqual(countInputs(factory, Items.BLUE_ICE), 0, "gastou o gelo azul");
        h.succeed();
    }

    /** O criofluido substitui o gelo azul, e 250 mB cada um. */
    @GameTest(template = "platform")
    public static void factoryMakesRefinedCryoWithCryofluid(GameTestHelper h) {
        // A T1 core gives a batch of 2. The tank starts with 1,000 mB of cryofluid and no blue ice
        // is supplied, so the fluid must stand in for it: 1,000 − 2 × 250 leaves 500 mB.
        CellFactoryBlockEntity factory = factory(h, true);
        factory.setMode(CellFactoryBlockEntity.Mode.CRYO);
        // o Núcleo T1 dá um lote de dois, e cada cápsula pede 250 mB
        factory.getCore().setStackInSlot(0, PoeTestUtil.core(1));
        factory.getFluidHandler().fill(
                new FluidStack(ModFluids.CRYOFLUID.get(), 1_000),
                net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction.EXECUTE);

        // o pó de resonite vale tanto quanto o lingote
        net.minecraft.world.item.Item dust =
                ModMaterials.get(brinotro.material.PoeMaterial.RESONITE).dust().get();
        // Two resonite dusts replace the ingots, one per capsule.
        input(factory, new ItemStack(ModItems.CELL_CASING.get(), 2),
                new ItemStack(dust, 2));

        PoeTestUtil.tickUntil(h, factory,
                () -> count(factory, ModItems.REFINED_CRYO_CAPSULE.get()) >= 2, 400);
        h.assertValueEqual(count(factory, ModItems.REFINED_CRYO_CAPSULE.get()), 2,
                "lote de 2 com o Núcleo T1 (pó de Resonite vale)");
        h.assertValueEqual(factory.getTank().getFluidAmount(), 500, "250 mB de criofluido por cápsula");
        h.succeed();
    }

    /**
     * Quando só falta o invólucro, a fábrica o faz antes e o usa nas células.
     */
    @GameTest(template = "platform")
    public static void factoryMakesCasingWhenOnlyItIsMissing(GameTestHelper h) {
        // PLASMA mode gets glass and a Voltium ingot but no casings, so the factory must make 2
        // casings first and then 2 plasma cells from the Pyrium and redstone. The 1,200-tick limit
        // allows for both stages.
        CellFactoryBlockEntity factory = factory(h, true);
        factory.setMode(CellFactoryBlockEntity.Mode.PLASMA);
        // vidro e lingote de Voltium para os invólucros, e o resto da Célula de Plasma
        input(factory, new ItemStack(Items.GLASS, 2),
                new ItemStack(ingot(brinotro.material.PoeMaterial.VOLTIUM)),
                new ItemStack(ingot(brinotro.material.PoeMaterial.PYRIUM), 2),
                new ItemStack(Items.REDSTONE, 4));

        PoeTestUtil.tickUntil(h, factory,
                () -> count(factory, ModItems.REFINED_PLASMA_CELL.get()) >= 2, 1_200);
        h.assertValueEqual(count(factory, ModItems.REFINED_PLASMA_CELL.get()), 2,
                "fez os invólucros e as 2 Células de Plasma Refinadas");
        // Casings made on the way are neither put in the outputs nor left in the inputs, which
        // shows they were used internally.
        h.assertValueEqual(count(factory, ModItems.CELL_CASING.get()), 0,
                "os invólucros não foram para a saída");
        h.assertValueEqual(countInputs(factory, ModItems.CELL_CASING.get()), 0,
                "e foram usados");
        h.succeed();
    }

    /** O tamanho do lote segue o tier do Núcleo. */
    @GameTest(template = "platform")
    public static void factoryBatchFollowsCore(GameTestHelper h) {
        CellFactoryBlockEntity factory = factory(h, true);
        // Expected batch size by core tier: an empty slot (tier 0) gives 1, and tiers 1 to 5 give
        // 2, 3, 4, 6 and 8.
        int[] expected = {1, 2, 3, 4, 6, 8};
        for (int tier = 0; tier <= 5; tier++) {
            // Tier 0 is an empty core slot, not a core item.
            factory.getCore().setStackInSlot(0, tier == 0 ? ItemStack.EMPTY : PoeTestUtil.core(tier));
            h.assertValueEqual(factory.batchSize(), expected[tier],
                    "lote com o Núcleo T" + tier);
        }

        // com o Núcleo T4, seis invólucros viram seis cápsulas de uma vez
        factory.setMode(CellFactoryBlockEntity.Mode.CRYO);
        // With a T4 core, batchSize is 6, and six of each ingredient are loaded so that one batch
        // uses them all.
        factory.getCore().setStackInSlot(0, PoeTestUtil.core(4));
        input(factory, new ItemStack(ModItems.CELL_CASING.get(), 6),
                new ItemStack(net.minecraft.world.item.Items.BLUE_ICE, 6),
                new ItemStack(ingot(brinotro.material.PoeMaterial.RESONITE), 6));
        // tickUntil returns the ticks it took. The 162-tick bound asserts that all six capsules
        // came out of a single run, as the message states.
        int ticks = PoeTestUtil.tickUntil(h, factory,
                () -> count(factory, ModItems.REFINED_CRYO_CAPSULE.get()) >= 6, 400);
        h.assertValueEqual(count(factory, ModItems.REFINED_CRYO_CAPSULE.get()), 6,
                "6 de uma vez com o Núcleo T4");
        // um lote só
        h.assertTrue(ticks <= 162, "num lote só (" + ticks + " ticks)");
        h.succeed();
    }

    /** O modo alternado reveza as câmaras, começando pela fria. */
    @GameTest(template = "platform")
    public static void factoryAlternatesChambers(GameTestHelper h) {
        // In ALTERNATE mode with no core, each batch makes one item. Four casings plus ingredients
        // for two cryo and two plasma products let the test watch three switches in turn.
        CellFactoryBlockEntity factory = factory(h, true);
        factory.setMode(CellFactoryBlockEntity.Mode.ALTERNATE);
        input(factory, new ItemStack(ModItems.CELL_CASING.get(), 4),
                new ItemStack(Items.BLUE_ICE, 2),
                new ItemStack(ingot(brinotro.material.PoeMaterial.RESONITE), 2),
                new ItemStack(ingot(brinotro.material.PoeMaterial.PYRIUM), 2),
                new ItemStack(Items.REDSTONE, 4));

        // The first stop is on any product, so the cryo count of 1 proves the cold chamber ran
        // first.
        PoeTestUtil.tickUntil(h, factory,
                () -> count(factory, ModItems.REFINED_CRYO_CAPSULE.get())
                        + count(factory, ModItems.REFINED_PLASMA_CELL.get()) >= 1, 400);
        h.assertValueEqual(count(factory, ModItems.REFINED_CRYO_CAPSULE.get()), 1,
                "começa pela câmara fria");
        PoeTestUtil.tickUntil(h, factory,
                () -> count(factory, ModItems.REFINED_PLASMA_CELL.get()) >= 1, 400);
        // Once a plasma cell appears, cryo still being 1 shows the second batch was hot.
        h.assertValueEqual(count(factory, ModItems.REFINED_CRYO_CAPSULE.get()), 1,
                "depois a quente");
        PoeTestUtil.tickUntil(h, factory,
                () -> count(factory, ModItems.REFINED_CRYO_CAPSULE.get()) >= 2, 400);
        // When cryo reaches 2, plasma still being 1 shows the cycle returned to the cold chamber.
        h.assertValueEqual(count(factory, ModItems.REFINED_PLASMA_CELL.get()), 1,
                "e volta para a fria");
        h.succeed();
    }

    /** O modo de componentes faz as peças do exosuit. */
    @GameTest(template = "platform")
    public static void factoryMakesExosuitComponents(GameTestHelper h) {
        // COMPONENTS mode turns casings, Nyxium ingots and prismarine crystals into an exosuit
        // part, and the test checks for one oxygen tank.
        CellFactoryBlockEntity factory = factory(h, true);
        factory.setMode(CellFactoryBlockEntity.Mode.COMPONENTS);
        input(factory, new ItemStack(ModItems.CELL_CASING.get(), 2),
                new ItemStack(ingot(PoeMaterial.NYXIUM), 3),
                new ItemStack(Items.PRISMARINE_CRYSTALS, 2));
        // The expected product is looked up by material and kind through ModExosuit.component.
        Item tank = ModExosuit.component(PoeMaterial.NYXIUM, ExosuitComponentItem.Kind.OXYGEN_TANK);

        PoeTestUtil.tickUntil(h, factory, () -> count(factory, tank) >= 1, 400);
        h.assertValueEqual(count(factory, tank), 1, "Tanque de Oxigênio de Nyxium");
        h.succeed();
    }

    // =========================================================================
    // Saída cheia, portas, sides e ligação remota
    // =========================================================================

    /** Sem onde pôr, nem começa — nem o invólucro é gasto. */
    @GameTest(template = "platform")
    public static void factoryOutputFullKeepsInputs(GameTestHelper h) {
        // Every output slot is filled with 64 dirt, so no product has room.
        CellFactoryBlockEntity factory = factory(h, true);
        factory.setMode(CellFactoryBlockEntity.Mode.CRYO);
        for (int i = 0; i < CellFactoryBlockEntity.OUTPUTS; i++) {
            factory.getOutputs().setStackInSlot(i, new ItemStack(Items.DIRT, 64));
        }
        input(factory, new ItemStack(ModItems.CELL_CASING.get()),
                new ItemStack(Items.BLUE_ICE),
                new ItemStack(ingot(brinotro.material.PoeMaterial.RESONITE)));

        // After 300 ticks the status is OUTPUT_FULL, and the inputs below are untouched, so the
        // factory checks for output room before consuming anything.
        PoeTestUtil.tick(h, factory, 300);
        h.assertValueEqual(factory.getStatus(), CellFactoryBlockEntity.STATUS_OUTPUT_FULL,
                "avisa a saída cheia");
        h.assertValueEqual(countInputs(factory, ModItems.CELL_CASING.get()), 1,
                "não gastou o invólucro");
        h.assertValueEqual(countInputs(factory, Items.BLUE_ICE), 1, "nem o gelo azul");
        h.succeed();
    }

    /**
     * Uma porta de itens na casca: dá acesso aos slots da fábrica, segue os
     * sides e manda a saída para o baú ao lado.
     */
    @GameTest(template = "platform")
    public static void factoryPortsFollowSides(GameTestHelper h) {
        // The shell is built after the controller; the frame at local (0,0,0) then becomes an item
        // port with a chest on its west side.
        CellFactoryBlockEntity factory = factory(h, false);
        BlockPos port = part(h, 0, 0, 0);
        build(h);
        set(h, port, ModBlocks.STRUCTURE_ITEM_PORT.get());
        BlockPos chestPos = port.west();
        set(h, chestPos, net.minecraft.world.level.block.Blocks.CHEST);
        // Formation is checked only after the port is in place, to show that a port counts as a
        // frame.
        factory.checkStructure(h.getLevel());
        h.assertTrue(factory.isFormed(), "a porta vale como carcaça");

        // The port exposes the factory's item handler on its west face.
        IItemHandler items = h.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, port, Direction.WEST);
        h.assertTrue(items != null, "porta ligada");

        // só ingrediente entra nos slots de entrada
        h.assertTrue(items.insertItem(0, new ItemStack(Items.GLASS, 2), false).isEmpty(),
                "ingrediente entra pela porta");
        // insertItem returns the remainder: glass comes back empty (all accepted), while one dirt
        // comes back whole (refused as a non-ingredient).
        h.assertValueEqual(items.insertItem(1, new ItemStack(Items.DIRT), false).getCount(), 1,
                "o que não é ingrediente não entra");

        // os sides mandam também no canal de itens
        factory.getSideConfig().set(brinotro.machine.side.ResourceType.ITEMS,
                brinotro.machine.side.RelativeSide.RIGHT,
                brinotro.machine.side.SideMode.OFF);
        // Setting the RIGHT item side to OFF removes the capability on the port's west face, so
        // for this controller's facing, west on the shell maps to RIGHT.
        h.assertTrue(h.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, port, Direction.WEST) == null,
                "lado desligado");
        // The side is set back to BOTH so that the output can be pushed to the chest below.
        factory.getSideConfig().set(brinotro.machine.side.ResourceType.ITEMS,
                brinotro.machine.side.RelativeSide.RIGHT,
                brinotro.machine.side.SideMode.BOTH);

        // uma célula na saída, e um baú ao lado: é o baú que a recebe
        factory.getOutputs().setStackInSlot(0, new ItemStack(ModItems.REFINED_PLASMA_CELL.get(), 3));
        // transferPorts moves the three cells from output slot 0 into the neighbouring chest's
        // first slot, emptying the output.
        factory.transferPorts(h.getLevel());
        net.minecraft.world.level.block.entity.ChestBlockEntity chest =
                (net.minecraft.world.level.block.entity.ChestBlockEntity) h.getLevel().getBlockEntity(chestPos);
        h.assertValueEqual(chest.getItem(0).getCount(), 3, "as células foram para o baú");
        h.assertTrue(factory.getOutputs().getStackInSlot(0).isEmpty(), "saída vazia");
        h.succeed();
    }

    /**
     * Os canais dos blocos da estrutura: itens pela carcaça de trás, fluido
     * pelos vidros, energia por qualquer bloco, e o Controle Vinculador numa
     * carcaça liga no controlador.
     */
    @GameTest(template = "platform")
    public static void factoryAcceptsFromAnySideAndLinksRemotely(GameTestHelper h) {
        // A full shell is built so the plain casing and glass blocks carry the factory's
        // capabilities.
        CellFactoryBlockEntity factory = factory(h, true);
        h.assertTrue(factory.isFormed(), "formada");

        // These are local positions: rear casing (0,0,2), top glass (2,2,1) and side glass
        // (4,1,1).
        BlockPos casing = part(h, 0, 0, 2);   // carcaça de trás
        BlockPos glass = part(h, 2, 2, 1);    // vidro de cima
        BlockPos side = part(h, 4, 1, 1);     // vidro da lateral

        // itens pela carcaça de trás
        IItemHandler items = h.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, casing, Direction.WEST);
        // A plain casing, not a port, also takes items: four blue ice are fully accepted.
        h.assertTrue(items != null && items.insertItem(0, new ItemStack(Items.BLUE_ICE, 4), false).isEmpty(),
                "gelo azul entra pela carcaça de trás");

        // fluido pelo vidro de cima e pela lateral
        IFluidHandler fluid = h.getLevel().getCapability(Capabilities.FluidHandler.BLOCK, glass, Direction.UP);
        // Fluid enters through glass, and fill returns the amount accepted, which ends up in the
        // factory's own tank.
        h.assertTrue(fluid != null, "o vidro de cima recebe líquido");
        h.assertValueEqual(fluid.fill(new FluidStack(ModFluids.CRYOFLUID.get(), 500),
                net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction.EXECUTE), 500,
                "criofluido entra");
        h.assertValueEqual(factory.getTank().getFluidAmount(), 500, "no tanque da fábrica");
        h.assertTrue(h.getLevel().getCapability(Capabilities.FluidHandler.BLOCK, side, Direction.EAST) != null,
                "pela lateral também");

        // energia por qualquer bloco
        IEnergyStorage energy = h.getLevel().getCapability(Capabilities.EnergyStorage.BLOCK, side, Direction.EAST);
        // The side glass also offers energy that can receive, alongside its fluid handler.
        h.assertTrue(energy != null && energy.canReceive(), "energia por qualquer bloco");

        // o Controle Vinculador numa carcaça liga no controlador
        h.assertValueEqual(brinotro.linker.WirelessLinks.receiverPos(h.getLevel(), casing),
                h.absolutePos(CONTROLLER), "o Controle Vinculador numa carcaça liga no controlador");

        // sem a estrutura, nada
        set(h, part(h, 4, 2, 2), net.minecraft.world.level.block.Blocks.AIR);
        // Besides the links above, the wireless linker on a casing resolves to the controller.
        // Breaking a corner and rechecking unforms the shell, so shell blocks stop exposing
        // capabilities.
        factory.checkStructure(h.getLevel());
        h.assertTrue(h.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, casing, Direction.WEST) == null,
                "sem a estrutura, nada");
        h.succeed();
    }
}
