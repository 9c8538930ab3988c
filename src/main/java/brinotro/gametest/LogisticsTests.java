/*
 * Game tests that drive Quantum Bridges, the Plasma Linker and Holo-Tablets inside a small
 * platform structure and check the results, covering bridge transfers, filters, rates, round-robin
 * delivery, energy cost, link pruning, placement, port choice and linking, then tablet reports,
 * remote toggling, redstone gating, range and the pruning of broken machines. Small helpers place
 * and prime blocks, and `run` and `runPoweredMachine` call `tickMachine` directly, so a test
 * controls exactly how many machine ticks happen. The tablet and redstone tests replace the shared
 * mineral pool for tier 1 and drop that override in a `finally` block, so an assertion that fails
 * does not leave it set.
 */
package brinotro.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;

import brinotro.bridge.BridgeLinking;
import brinotro.bridge.QuantumBridgeBlock;
import brinotro.bridge.QuantumBridgeBlockEntity;
import brinotro.config.PoeConfig;
import brinotro.fluid.FluidTankBlockEntity;
import brinotro.linker.WirelessLinks;
import brinotro.machine.AbstractGeneratorBlockEntity;
import brinotro.machine.AbstractMachineBlock;
import brinotro.machine.ControllableMachine;
import brinotro.machine.MachineReport;
import brinotro.machine.MachineStatus;
import brinotro.machine.MachineType;
import brinotro.machine.RedstoneMode;
import brinotro.pool.PoolManager;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModItems;
import brinotro.tablet.TabletEntry;
import brinotro.tablet.TabletService;

/** Pontes Quânticas, vínculos de Plasma e Holo-Tablets funcionando de verdade. */
@GameTestHolder("brinotro")
@PrefixGameTestTemplate(false)
public class LogisticsTests {

    /**
     * Pool key shared by the generator tests that override tier 1 of the mineral pool to a
     * single-item pool.
     */
    private static final String MINERAL = MachineType.MINERAL.getPoolKey();

    // ----- Pontes -----

    /** Coloca uma Ponte, com o núcleo do tier pedido e energia de sobra. */
    private static QuantumBridgeBlockEntity bridge(GameTestHelper h, BlockPos pos, Direction facing,
                                                   boolean receiver, int tier) {
        // The bridge is set with an explicit FACING, and its block entity is read back from the
        // same position right after.
        h.setBlock(pos, ModBlocks.QUANTUM_BRIDGE.get().defaultBlockState()
            .setValue(AbstractMachineBlock.FACING, facing));
        QuantumBridgeBlockEntity be = (QuantumBridgeBlockEntity) h.getBlockEntity(pos);
        // Chooses the role: true makes a Receptor that delivers, false an Emissor that pulls and
        // sends.
        be.setReceiver(receiver);
        // Tier 0 leaves the core slot empty, so a tier-0 bridge has no core at all.
        if (tier > 0) be.getCore().setStackInSlot(0, PoeTestUtil.core(tier));
        // Fills the buffer to capacity so energy never limits a transfer unless a test lowers it
        // afterwards, as bridgeEnergyCost does.
        be.getEnergyStorage().setEnergy(be.getEnergyStorage().getMaxEnergyStored());
        return be;
    }

    private static IItemHandler chest(GameTestHelper h, BlockPos pos) {
        h.setBlock(pos, Blocks.CHEST);
        // The item handler comes from the block capability at the absolute world position, with a
        // null side, so inserts and reads act on the real chest contents.
        return h.getLevel().getCapability(Capabilities.ItemHandler.BLOCK,
            h.absolutePos(pos), null);
    }

    /**
     * Sums stack counts over every slot; a null item counts any non-empty stack, otherwise only
     * stacks of that item. Example: a chest with 32 cobblestone and 5 dirt gives 37 for null and
     * 32 for cobblestone.
     */
    private static int count(IItemHandler handler, Item item) {
        int total = 0;
        for (int i = 0; i < handler.getSlots(); i++) {
            ItemStack stack = handler.getStackInSlot(i);
            if (item == null ? !stack.isEmpty() : stack.is(item)) total += stack.getCount();
        }
        return total;
    }

    private static void link(GameTestHelper h, QuantumBridgeBlockEntity emitter, BlockPos receiver) {
        // Links are stored as GlobalPos, so the test-relative receiver position is made absolute
        // and paired with this level's dimension; any result other than LINKED fails the test at
        // once.
        h.assertValueEqual(emitter.addLink(
                GlobalPos.of(h.getLevel().dimension(), h.absolutePos(receiver))),
            WirelessLinks.LinkResult.LINKED, "vínculo");
    }

    private static void run(GameTestHelper h, BlockEntity machine, int ticks) {
        // Every call runs one machine tick synchronously within the same game tick, so no world
        // time passes between the iterations.
        for (int i = 0; i < ticks; i++) AbstractMachineBlock.tickMachine(h.getLevel(), machine);
    }

    @GameTest(template = "platform")
    public static void bridgeMovesItems(GameTestHelper h) {
        // The layout runs west to east: chest A at x=1, Emissor at x=2 facing west toward A,
        // Receptor at x=6 facing east toward chest B at x=7.
        IItemHandler a = chest(h, new BlockPos(1, 2, 4));
        QuantumBridgeBlockEntity emitter = bridge(h, new BlockPos(2, 2, 4), Direction.WEST, false, 5);
        bridge(h, new BlockPos(6, 2, 4), Direction.EAST, true, 0);
        IItemHandler b = chest(h, new BlockPos(7, 2, 4));
        // Two item types, 32 cobblestone and 5 dirt, are loaded so the test checks that a tier-5
        // bridge moves both within three ticks.
        a.insertItem(0, new ItemStack(Items.COBBLESTONE, 32), false);
        a.insertItem(1, new ItemStack(Items.DIRT, 5), false);

        link(h, emitter, new BlockPos(6, 2, 4));
        run(h, emitter, 3);

        h.assertValueEqual(count(b, Items.COBBLESTONE), 32, "pedregulho no baú B");
        h.assertValueEqual(count(b, Items.DIRT), 5, "terra no baú B");
        // Counting with null checks that nothing of any type is left in chest A.
        h.assertValueEqual(count(a, null), 0, "baú A vazio");
        h.assertValueEqual(emitter.getStatus(), QuantumBridgeBlockEntity.Status.WORKING, "status");
        h.succeed();
    }

    /** Líquido atravessa de um tanque para o outro sem perder nada. */
    @GameTest(template = "platform")
    public static void bridgeMovesFluid(GameTestHelper h) {
        // Both tanks use the first tank tier; the tank at x=1 is the source beside the Emissor,
        // and the one at x=7 sits behind the Receptor.
        h.setBlock(new BlockPos(1, 2, 4), ModBlocks.FLUID_TANKS.get(0).get().defaultBlockState()
            .setValue(AbstractMachineBlock.FACING, Direction.EAST));
        FluidTankBlockEntity a = (FluidTankBlockEntity) h.getBlockEntity(new BlockPos(1, 2, 4));

        // Tier 1 is used here so the per-operation fluid rate stays small enough for its limit to
        // show in the assertion.
        QuantumBridgeBlockEntity emitter = bridge(h, new BlockPos(2, 2, 4), Direction.WEST, false, 1);
        bridge(h, new BlockPos(6, 2, 4), Direction.EAST, true, 0);

        h.setBlock(new BlockPos(7, 2, 4), ModBlocks.FLUID_TANKS.get(0).get().defaultBlockState()
            .setValue(AbstractMachineBlock.FACING, Direction.EAST));
        FluidTankBlockEntity b = (FluidTankBlockEntity) h.getBlockEntity(new BlockPos(7, 2, 4));

        a.getTank().fill(new FluidStack(Fluids.WATER, 4000), IFluidHandler.FluidAction.EXECUTE);

        link(h, emitter, new BlockPos(6, 2, 4));
        run(h, emitter, 4);

        // The expected amount assumes each of the four ticks moves up to the tier-1 rate, capped
        // by the 4000 mB that were loaded, so a rate of 1000 or more empties tank A completely.
        int rate = PoeConfig.byTier(PoeConfig.BRIDGE_FLUID, 1);
        h.assertValueEqual(b.getFluid().getAmount(), Math.min(4000, rate * 4), "água no tanque B");
        h.assertTrue(b.getFluid().is(Fluids.WATER), "é água");
        // The sum of both tanks must still be 4000 mB, which proves that the fluid drained from A
        // all arrived in B.
        h.assertValueEqual(a.getFluid().getAmount() + b.getFluid().getAmount(), 4000, "nenhum mB perdido");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void bridgeFilter(GameTestHelper h) {
        IItemHandler a = chest(h, new BlockPos(1, 2, 4));
        QuantumBridgeBlockEntity emitter = bridge(h, new BlockPos(2, 2, 4), Direction.WEST, false, 5);
        bridge(h, new BlockPos(6, 2, 4), Direction.EAST, true, 0);
        IItemHandler b = chest(h, new BlockPos(7, 2, 4));
        a.insertItem(0, new ItemStack(Items.COBBLESTONE, 10), false);
        a.insertItem(1, new ItemStack(Items.DIRT, 10), false);

        // Lista negra: terra não passa, pedregulho passa.
        emitter.getFilter().setStackInSlot(0, new ItemStack(Items.DIRT));
        link(h, emitter, new BlockPos(6, 2, 4));
        run(h, emitter, 3);
        h.assertValueEqual(count(b, Items.COBBLESTONE), 10, "lista negra: pedregulho passa");
        h.assertValueEqual(count(b, Items.DIRT), 0, "lista negra: terra fica");

        // Lista branca: só terra passa.
        emitter.setWhitelist(true);
        // Four fresh cobblestone go into a free slot so the test can see them stay put; the first
        // 10 already crossed under the blacklist.
        a.insertItem(2, new ItemStack(Items.COBBLESTONE, 4), false);
        run(h, emitter, 3);
        h.assertValueEqual(count(b, Items.DIRT), 10, "lista branca: terra passa");
        h.assertValueEqual(count(a, Items.COBBLESTONE), 4, "lista branca: pedregulho fica");

        // Um balde de lava no filtro: o líquido entra na lógica.
        emitter.getFilter().setStackInSlot(1, new ItemStack(Items.LAVA_BUCKET));
        h.assertTrue(emitter.passes(new FluidStack(Fluids.LAVA, 100)),
            "balde de lava no filtro: lava passa");
        // Water matches no filter entry, so the whitelist rejects it.
        h.assertFalse(emitter.passes(new FluidStack(Fluids.WATER, 100)),
            "lista branca: água não");
        h.succeed();
    }

    /** A taxa de transferência da Ponte depende do núcleo. */
    @GameTest(template = "platform")
    public static void bridgeRateByCore(GameTestHelper h) {
        // --- sem núcleo (T0): uma operação
        IItemHandler a = chest(h, new BlockPos(1, 2, 2));
        QuantumBridgeBlockEntity slow = bridge(h, new BlockPos(2, 2, 2), Direction.WEST, false, 0);
        bridge(h, new BlockPos(6, 2, 2), Direction.EAST, true, 0);
        IItemHandler b = chest(h, new BlockPos(7, 2, 2));
        a.insertItem(0, new ItemStack(Items.COBBLESTONE, 64), false);
        link(h, slow, new BlockPos(6, 2, 2));

        // Runs exactly one tier-0 period worth of ticks, so chest B should hold exactly one tier-0
        // batch; a second operation would show up as a larger count.
        run(h, slow, PoeConfig.byTier(PoeConfig.BRIDGE_PERIOD, 0));
        h.assertValueEqual(count(b, null), PoeConfig.byTier(PoeConfig.BRIDGE_ITEMS, 0),
            "sem núcleo: 1 operação");

        // --- com núcleo T2: uma operação no período do T2
        IItemHandler c = chest(h, new BlockPos(1, 2, 6));
        QuantumBridgeBlockEntity t2 = bridge(h, new BlockPos(2, 2, 6), Direction.WEST, false, 2);
        bridge(h, new BlockPos(6, 2, 6), Direction.EAST, true, 0);
        IItemHandler d = chest(h, new BlockPos(7, 2, 6));
        c.insertItem(0, new ItemStack(Items.COBBLESTONE, 64), false);
        link(h, t2, new BlockPos(6, 2, 6));

        // The same one-period, one-batch check with the tier-2 period and batch size, which shows
        // that the core changes both the timing and the amount.
        run(h, t2, PoeConfig.byTier(PoeConfig.BRIDGE_PERIOD, 2));
        h.assertValueEqual(count(d, null), PoeConfig.byTier(PoeConfig.BRIDGE_ITEMS, 2), "T2: 1 operação");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void bridgeRoundRobin(GameTestHelper h) {
        IItemHandler a = chest(h, new BlockPos(1, 2, 4));
        // One Emissor at z=4 sits between two Receptor-and-chest pairs at z=2 and z=6.
        QuantumBridgeBlockEntity emitter = bridge(h, new BlockPos(2, 2, 4), Direction.WEST, false, 1);

        bridge(h, new BlockPos(6, 2, 2), Direction.EAST, true, 0);
        IItemHandler b = chest(h, new BlockPos(7, 2, 2));
        bridge(h, new BlockPos(6, 2, 6), Direction.EAST, true, 0);
        IItemHandler c = chest(h, new BlockPos(7, 2, 6));

        // 64 de um tipo só: cada operação entrega a um Receptor, em rodízio.
        a.insertItem(0, new ItemStack(Items.COBBLESTONE, 64), false);
        // The order of links sets the rotation order: z=2 is linked first, then z=6.
        link(h, emitter, new BlockPos(6, 2, 2));
        link(h, emitter, new BlockPos(6, 2, 6));

        int per = PoeConfig.byTier(PoeConfig.BRIDGE_ITEMS, 1);
        // Two tier-1 periods give two operations, so rotation should hand one full batch to each
        // Receptor rather than two batches to one.
        run(h, emitter, PoeConfig.byTier(PoeConfig.BRIDGE_PERIOD, 1) * 2);  // duas operações

        h.assertValueEqual(count(b, null), per, "1º Receptor");
        h.assertValueEqual(count(c, null), per, "2º Receptor");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void bridgeEnergyCost(GameTestHelper h) {
        // When energy is not required, or the per-item cost is zero or less, the bridge cannot run
        // out of energy, so the test passes without checking anything.
        if (!PoeConfig.BRIDGE_REQUIRE_ENERGY.get() || PoeConfig.BRIDGE_FE_PER_ITEM.get() <= 0) {
            h.succeed();  // a opção está desligada, não tem o que provar aqui
            return;
        }
        IItemHandler a = chest(h, new BlockPos(1, 2, 4));
        QuantumBridgeBlockEntity emitter = bridge(h, new BlockPos(2, 2, 4), Direction.WEST, false, 5);
        bridge(h, new BlockPos(6, 2, 4), Direction.EAST, true, 0);
        IItemHandler b = chest(h, new BlockPos(7, 2, 4));
        a.insertItem(0, new ItemStack(Items.COBBLESTONE, 64), false);
        link(h, emitter, new BlockPos(6, 2, 4));

        // energia para exatamente 10 itens.
        emitter.getEnergyStorage().setEnergy(PoeConfig.BRIDGE_FE_PER_ITEM.get() * 10);
        run(h, emitter, 1);
        h.assertValueEqual(count(b, null), 10, "só 10 itens pagos");
        // The stored energy must reach exactly zero, which shows that each item moved cost exactly
        // the per-item amount.
        h.assertValueEqual(emitter.getEnergyStorage().getEnergyStored(), 0, "energia gasta");

        // sem energia, nada anda — 50 ticks depois, sem ter energia de novo.
        h.runAfterDelay(50, () -> {
            run(h, emitter, 1);
            h.assertValueEqual(count(b, null), 10, "sem energia não move mais nada");
            h.assertValueEqual(emitter.getStatus(), QuantumBridgeBlockEntity.Status.NO_ENERGY, "status sem energia");
            h.succeed();
        });
    }

    /** Vínculo com Receptor quebrado ou que virou Emissor sai da lista. */
    @GameTest(template = "platform")
    public static void bridgeBrokenLink(GameTestHelper h) {
        // Eight cobblestone give the Emissor something to send, so the tick loop actually reaches
        // its links.
        chest(h, new BlockPos(1, 2, 4)).insertItem(0, new ItemStack(Items.COBBLESTONE, 8), false);
        QuantumBridgeBlockEntity emitter = bridge(h, new BlockPos(2, 2, 4), Direction.WEST, false, 5);
        bridge(h, new BlockPos(6, 2, 4), Direction.EAST, true, 0);
        QuantumBridgeBlockEntity turned = bridge(h, new BlockPos(6, 2, 6), Direction.EAST, true, 0);
        link(h, emitter, new BlockPos(6, 2, 4));
        link(h, emitter, new BlockPos(6, 2, 6));

        // The two links fail in two different ways: one target block is gone, and the other still
        // exists but is no longer a Receptor.
        h.setBlock(new BlockPos(6, 2, 4), Blocks.AIR);      // quebra um dos Receptores
        turned.setReceiver(false);                           // vira Emissor
        // After five ticks both links must have been pruned, leaving an empty list and the
        // LINK_LOST status.
        run(h, emitter, 5);

        h.assertTrue(emitter.getLinks().isEmpty(), "vínculos quebrados removidos");
        h.assertValueEqual(emitter.getStatus(), QuantumBridgeBlockEntity.Status.LINK_LOST, "status");
        h.succeed();
    }

    /** Ao ser colocada, a porta da Ponte fica virada para o baú. */
    @GameTest(template = "platform")
    public static void bridgePlacementFacesContainer(GameTestHelper h) {
        chest(h, new BlockPos(2, 2, 4));
        chest(h, new BlockPos(6, 2, 4));

        ServerPlayer player = playerNear(h);
        // A stack of four bridge items is used, since each `place` call below consumes one.
        ItemStack stack = new ItemStack(ModItems.QUANTUM_BRIDGE.get(), 4);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);

        // clique no lado leste de um baú: a porta aponta para o baú (Oeste)
        BlockPos chestAbs = h.absolutePos(new BlockPos(2, 2, 4));
        // The hit sits on the east face of the chest at (2,2,4), so the bridge lands at (3,2,4)
        // and should face west, back toward the chest.
        BlockHitResult side = new BlockHitResult(
            Vec3.atCenterOf(chestAbs).add(0.5, 0, 0), Direction.EAST, chestAbs, false);
        ((BlockItem) stack.getItem()).place(new BlockPlaceContext(player, InteractionHand.MAIN_HAND, stack, side));
        h.assertValueEqual(h.getBlockState(new BlockPos(3, 2, 4)).getValue(AbstractMachineBlock.FACING),
            Direction.WEST, "clicando no lado do baú, a porta fica no baú");

        // clique no CHÃO, com o baú ao lado: a porta aponta para o baú
        BlockPos floorAbs = h.absolutePos(new BlockPos(6, 1, 5));
        // Clicking the top of the floor block at (6,1,5) puts the bridge at (6,2,5); the only
        // container next to it is the chest at (6,2,4), to the north.
        BlockHitResult floor = new BlockHitResult(
            Vec3.atCenterOf(floorAbs).add(0, 0.5, 0), Direction.UP, floorAbs, false);
        ((BlockItem) stack.getItem()).place(new BlockPlaceContext(player, InteractionHand.MAIN_HAND, stack, floor));
        h.assertValueEqual(h.getBlockState(new BlockPos(6, 2, 5)).getValue(AbstractMachineBlock.FACING),
            Direction.NORTH, "no chão, a porta vira para o baú vizinho");

        // Shift + clique direito gira a porta
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.setShiftKeyDown(true);
        BlockPos bridgeAbs = h.absolutePos(new BlockPos(3, 2, 4));
        h.getBlockState(new BlockPos(3, 2, 4)).useWithoutItem(h.getLevel(), player,
            new BlockHitResult(Vec3.atCenterOf(bridgeAbs), Direction.UP, bridgeAbs, false));
        // From here on the port is read with `portOf` instead of the raw FACING property.
        h.assertValueEqual(QuantumBridgeBlock.portOf(h.getBlockState(new BlockPos(3, 2, 4))),
            Direction.UP, "Shift + clique: de Oeste vai para Cima");

        // em cima de um baú, a porta vai para baixo
        chest(h, new BlockPos(6, 2, 7));
        BlockPos topAbs = h.absolutePos(new BlockPos(6, 2, 7));
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        ((BlockItem) stack.getItem()).place(new BlockPlaceContext(player, InteractionHand.MAIN_HAND, stack,
            new BlockHitResult(Vec3.atCenterOf(topAbs).add(0, 0.5, 0), Direction.UP, topAbs, false)));
        h.assertValueEqual(QuantumBridgeBlock.portOf(h.getBlockState(new BlockPos(6, 3, 7))),
            Direction.DOWN, "em cima do baú: porta embaixo");
        h.succeed();
    }

    /** A porta escolhida na tela vale: o Emissor puxa de cima e o Receptor entrega embaixo. */
    @GameTest(template = "platform")
    public static void bridgePortChosenInScreen(GameTestHelper h) {
        // The Emissor has its chest above it at (2,3,4), and the Receptor at (6,3,4) has its chest
        // below it at (6,2,4), so only the chosen ports can reach them.
        QuantumBridgeBlockEntity emitter = bridge(h, new BlockPos(2, 2, 4), Direction.WEST, false, 5);
        IItemHandler above = chest(h, new BlockPos(2, 3, 4));
        QuantumBridgeBlockEntity receiver = bridge(h, new BlockPos(6, 3, 4), Direction.EAST, true, 0);
        IItemHandler below = chest(h, new BlockPos(6, 2, 4));

        // os botões que a tela manda
        h.assertTrue(emitter.handleButton(QuantumBridgeBlockEntity.BUTTON_PORT_BASE + Direction.UP.get3DDataValue()), "botão Cima");
        h.assertTrue(receiver.handleButton(QuantumBridgeBlockEntity.BUTTON_PORT_BASE + Direction.DOWN.get3DDataValue()), "botão Baixo");
        h.assertValueEqual(emitter.getPort(), Direction.UP, "porta do Emissor em cima");
        h.assertValueEqual(receiver.getPort(), Direction.DOWN, "porta do Receptor embaixo");
        // Choosing a port must not flip the role that `bridge` set.
        h.assertTrue(receiver.isReceiver(), "continua Receptor");

        above.insertItem(0, new ItemStack(Items.GOLD_INGOT, 20), false);
        link(h, emitter, new BlockPos(6, 3, 4));
        // Two ticks are enough for the 20 gold ingots to go from the upper chest to the lower one.
        run(h, emitter, 2);

        h.assertValueEqual(count(below, Items.GOLD_INGOT), 20, "do baú de cima para o baú de baixo");
        h.succeed();
    }

    /** O Plasma Linker transforma a segunda Ponte em Receptor e amarra as duas. */
    @GameTest(template = "platform")
    public static void bridgeLinkerTurnsSecondIntoReceiver(GameTestHelper h) {
        IItemHandler a = chest(h, new BlockPos(1, 2, 4));
        QuantumBridgeBlockEntity first = bridge(h, new BlockPos(2, 2, 4), Direction.WEST, false, 5);
        // Both bridges start as Emissores; the Linker has to change the role of the second.
        QuantumBridgeBlockEntity second = bridge(h, new BlockPos(6, 2, 4), Direction.EAST, false, 0);
        IItemHandler b = chest(h, new BlockPos(7, 2, 4));

        ServerPlayer player = playerNear(h);
        ItemStack linker = new ItemStack(ModItems.PLASMA_LINKER.get());

        // The click order matters: the first bridge used becomes the source, and the second use
        // converts its target into a Receptor and links it to the first.
        BridgeLinking.use(linker, h.getLevel(), player,
            h.absolutePos(new BlockPos(2, 2, 4)));
        BridgeLinking.use(linker, h.getLevel(), player,
            h.absolutePos(new BlockPos(6, 2, 4)));
        h.assertTrue(second.isReceiver(), "a segunda Ponte virou Receptor");
        h.assertFalse(first.isReceiver(), "a primeira continua Emissor");
        h.assertValueEqual(first.getLinks().size(), 1, "vínculo criado");

        a.insertItem(0, new ItemStack(Items.IRON_INGOT, 12), false);
        // Twelve iron ingots crossing in two ticks proves that the link made by the Linker works
        // for real transfers.
        run(h, first, 2);
        h.assertValueEqual(count(b, Items.IRON_INGOT), 12, "os itens chegaram");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void bridgeRangeAndDimension(GameTestHelper h) {
        net.minecraft.core.GlobalPos here = net.minecraft.core.GlobalPos.of(
            net.minecraft.world.level.Level.OVERWORLD, BlockPos.ZERO);

        int range = PoeConfig.LINK_MAX_RANGE.get();
        // `checkRange` returns null when the pair is allowed and a non-null result when it is
        // refused; range - 1 on the x axis must pass.
        h.assertTrue(BridgeLinking.checkRange(here,
            net.minecraft.core.GlobalPos.of(net.minecraft.world.level.Level.OVERWORLD,
                new BlockPos(range - 1, 0, 0))) == null, "dentro do alcance");

        // Ten blocks past the configured range must be refused.
        h.assertTrue(BridgeLinking.checkRange(here,
            net.minecraft.core.GlobalPos.of(net.minecraft.world.level.Level.OVERWORLD,
                new BlockPos(range + 10, 0, 0))) != null, "longe demais");

        // The cross-dimension refusal is checked only when the config disables it; when it is
        // enabled this part of the test checks nothing.
        if (!PoeConfig.LINK_CROSS_DIMENSION.get()) {
            h.assertTrue(BridgeLinking.checkRange(here,
                net.minecraft.core.GlobalPos.of(net.minecraft.world.level.Level.NETHER, BlockPos.ZERO)) != null,
                "outra dimensão bloqueada");
        }
        h.succeed();
    }

    // ----- Holo-Tablet -----

    private static AbstractGeneratorBlockEntity generator(GameTestHelper h, BlockPos pos, int tier) {
        // Placed through `PoeTestUtil.place`; tier 0 leaves SLOT_CORE empty, which the tablet
        // reports as NO_CORE.
        AbstractGeneratorBlockEntity gen = (AbstractGeneratorBlockEntity)
            PoeTestUtil.place(h, pos, ModBlocks.MINERAL_GENERATOR.get());
        if (tier > 0) gen.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.SLOT_CORE, PoeTestUtil.core(tier));
        return gen;
    }

    private static void runPoweredMachine(GameTestHelper h, AbstractGeneratorBlockEntity gen, int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Refills the buffer before every tick, so a lack of energy never stops the generator
            // and only core, enabled state or redstone mode decide whether it runs.
            gen.getEnergyStorage().setEnergy(gen.getEnergyStorage().getMaxEnergyStored());
            AbstractMachineBlock.tickMachine(h.getLevel(), gen);
        }
    }

    private static ServerPlayer playerNear(GameTestHelper h) {
        // The mock player is moved to the centre of (4,2,4), inside the structure, so the tablet
        // range checks measure from within the platform.
        ServerPlayer player = h.makeMockServerPlayerInLevel();
        player.moveTo(Vec3.atCenterOf(h.absolutePos(new BlockPos(4, 2, 4))));
        return player;
    }

    @GameTest(template = "platform")
    public static void tabletReadsStatus(GameTestHelper h) {
        try {
            // Tier 1 of the mineral pool is made to yield only raw iron, so the output and
            // production figures can be predicted.
            PoolManager.setTestOverride(MINERAL, 1, PoeTestUtil.singleItemPool(Items.RAW_IRON));
            AbstractGeneratorBlockEntity noCore = generator(h, new BlockPos(2, 1, 2), 0);
            AbstractGeneratorBlockEntity working = generator(h, new BlockPos(6, 1, 2), 1);
            runPoweredMachine(h, noCore, 2);
            runPoweredMachine(h, working, working.getOperationDuration() * 2);

            ServerPlayer player = playerNear(h);
            ItemStack tablet = new ItemStack(ModItems.HOLO_TABLETS.get(0).get());
            // Both generators are linked in order, coreless first, so entry 0 is the coreless
            // machine and entry 1 the working one.
            TabletService.toggleLink(tablet, net.minecraft.core.GlobalPos.of(
                h.getLevel().dimension(), h.absolutePos(new BlockPos(2, 1, 2))));
            TabletService.toggleLink(tablet, net.minecraft.core.GlobalPos.of(
                h.getLevel().dimension(), h.absolutePos(new BlockPos(6, 1, 2))));

            java.util.List<TabletEntry> entries = TabletService.build(player, tablet);
            h.assertValueEqual(entries.size(), 2, "duas máquinas");

            // a ordem é a mesma dos vínculos
            MachineReport bad = entries.get(0).report().orElseThrow();
            MachineReport good = entries.get(1).report().orElseThrow();

            h.assertValueEqual(bad.severity(), MachineReport.ERROR, "sem núcleo é erro");
            // Status texts are compared as resolved strings, since the report holds a text
            // component and not the enum value.
            h.assertValueEqual(bad.status().getString(), MachineStatus.NO_CORE.getText().getString(), "texto do status");
            h.assertValueEqual(good.severity(), MachineReport.OK, "trabalhando");
            h.assertTrue(good.capacity() > 0, "energia aparece");
            // The production text for the last minute should start with "2", matching the two
            // operations run above.
            h.assertTrue(good.production().getString().startsWith("2"),
                "produção do último minuto: " + good.production().getString());
        } finally {
            PoolManager.setTestOverride(MINERAL, 1, null);
        }
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void tabletTurnsMachineOff(GameTestHelper h) {
        try {
            PoolManager.setTestOverride(MINERAL, 1, PoeTestUtil.singleItemPool(Items.RAW_IRON));
            AbstractGeneratorBlockEntity gen = generator(h, new BlockPos(4, 1, 4), 1);

            ServerPlayer player = playerNear(h);
            ItemStack tablet = new ItemStack(ModItems.HOLO_TABLETS.get(0).get());
            net.minecraft.core.GlobalPos pos = net.minecraft.core.GlobalPos.of(
                h.getLevel().dimension(), h.absolutePos(new BlockPos(4, 1, 4)));
            TabletService.toggleLink(tablet, pos);

            // On an enabled machine, ACTION_TOGGLE turns it off; `act` must report the action as
            // accepted.
            h.assertTrue(TabletService.act(player, tablet, pos, TabletService.ACTION_TOGGLE), "ação aceita");
            h.assertFalse(gen.isMachineEnabled(), "desligada");

            // desligada, não gera mesmo com energia
            runPoweredMachine(h, gen, gen.getOperationDuration() * 3);
            h.assertValueEqual(PoeTestUtil.countOutput(gen, Items.RAW_IRON), 0, "desligada não gera");
            h.assertValueEqual(gen.getStatus(), MachineStatus.DISABLED, "status Desligada");
            // The ACTIVE block state property must also be false, so the lights follow the
            // disabled state.
            h.assertFalse(h.getBlockState(new BlockPos(4, 1, 4)).getValue(AbstractMachineBlock.ACTIVE),
                "luzes apagadas");

            // e a tela mostra
            h.assertFalse(TabletService.build(player, tablet).get(0).enabled(), "o tablet mostra desligada");

            // liga de novo pelo tablet
            TabletService.act(player, tablet, pos, TabletService.ACTION_TOGGLE);
            runPoweredMachine(h, gen, gen.getOperationDuration());
            h.assertValueEqual(PoeTestUtil.countOutput(gen, Items.RAW_IRON), 1, "ligada de novo, gera");
        } finally {
            PoolManager.setTestOverride(MINERAL, 1, null);
        }
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void redstoneModeGatesMachine(GameTestHelper h) {
        try {
            PoolManager.setTestOverride(MINERAL, 1, PoeTestUtil.singleItemPool(Items.RAW_IRON));
            AbstractGeneratorBlockEntity gen = generator(h, new BlockPos(4, 2, 4), 1);

            // "com sinal": sem sinal nenhum, a máquina fica parada
            gen.setRedstoneMode(RedstoneMode.HIGH);
            runPoweredMachine(h, gen, gen.getOperationDuration() * 2);
            h.assertValueEqual(PoeTestUtil.countOutput(gen, Items.RAW_IRON), 0, "sem sinal, parada");

            // A redstone block at (5,2,4), right next to the generator at (4,2,4), supplies the
            // signal HIGH needs.
            h.setBlock(new BlockPos(5, 2, 4), Blocks.REDSTONE_BLOCK);
            runPoweredMachine(h, gen, gen.getOperationDuration());
            h.assertValueEqual(PoeTestUtil.countOutput(gen, Items.RAW_IRON), 1, "com sinal, gera");

            // inverte
            gen.setRedstoneMode(RedstoneMode.LOW);
            runPoweredMachine(h, gen, gen.getOperationDuration() * 2);
            h.assertValueEqual(PoeTestUtil.countOutput(gen, Items.RAW_IRON), 1, "modo 'sem sinal' com sinal: parada");
        } finally {
            PoolManager.setTestOverride(MINERAL, 1, null);
        }
        h.succeed();
    }

    /** O alcance depende do tier do tablet, e máquina quebrada some sozinha da lista. */
    @GameTest(template = "platform")
    public static void tabletRangeAndBrokenMachine(GameTestHelper h) {
        ServerPlayer player = playerNear(h);
        // This is already an absolute position, so the offsets below are world coordinates
        // measured from the player.
        BlockPos abs = player.blockPosition();

        // T1: um posto além do alcance não é alcançado.
        int range = PoeConfig.tabletRange(1);
        net.minecraft.core.GlobalPos far = net.minecraft.core.GlobalPos.of(
            h.getLevel().dimension(), abs.offset(range + 20, 0, 0));
        // A target 20 blocks past the tier-1 range must give state 2.
        h.assertValueEqual(TabletService.stateOf(player, 1, far), 2, "T1 fora do alcance");

        // T5 com alcance 0 cobre a dimensão inteira — mas o chunk tem de estar carregado
        net.minecraft.core.GlobalPos veryFar = net.minecraft.core.GlobalPos.of(
            h.getLevel().dimension(), abs.offset(200000, 0, 0));
        // A configured tier-5 range of 0 means no distance limit, so a point 200000 blocks away
        // gives state 1 only because its chunk is not loaded; with any other value this check is
        // skipped.
        if (PoeConfig.tabletRange(5) == 0) {
            h.assertValueEqual(TabletService.stateOf(player, 5, veryFar), 1,
                "T5: a dimensão inteira, mas chunk descarregado");
        }
        // em outra dimensão não há o que consultar
        h.assertValueEqual(TabletService.stateOf(player, 5,
            net.minecraft.core.GlobalPos.of(net.minecraft.world.level.Level.NETHER, abs)), 3,
            "outra dimensão");

        // uma máquina quebrada some sozinha da lista
        generator(h, new BlockPos(2, 1, 2), 1);
        ItemStack tablet = new ItemStack(ModItems.HOLO_TABLETS.get(0).get());
        TabletService.toggleLink(tablet, net.minecraft.core.GlobalPos.of(
            h.getLevel().dimension(), h.absolutePos(new BlockPos(2, 1, 2))));
        TabletService.toggleLink(tablet, far);

        // Replacing the generator with stone leaves its link pointing at a block that is no longer
        // a machine.
        h.setBlock(new BlockPos(2, 1, 2), Blocks.STONE);

        java.util.List<TabletEntry> entries = TabletService.build(player, tablet);
        // `build` must drop the broken link from the returned entries and from the links stored on
        // the tablet, leaving only the far entry.
        h.assertValueEqual(entries.size(), 1, "a máquina quebrada sumiu da lista");
        h.assertValueEqual(TabletService.links(tablet).size(), 1, "e do tablet");
        // The remaining far entry is out of range, so it appears without loaded data.
        h.assertFalse(entries.get(0).loaded(), "a de longe aparece sem dados");
        h.succeed();
    }

    /** Toda máquina aparece no tablet e tem um relatório. */
    @GameTest(template = "platform")
    public static void everyMachineIsControllable(GameTestHelper h) {
        // Twenty-three machine blocks; for registry lists such as the tanks, batteries, solar
        // panels and combustion generators, only the first entry is checked.
        List<net.minecraft.world.level.block.Block> machines = java.util.List.of(
            ModBlocks.MINERAL_GENERATOR.get(), ModBlocks.PASTORAL_GENERATOR.get(),
            ModBlocks.SHADOW_GENERATOR.get(), ModBlocks.NUTRITIVE_GENERATOR.get(),
            ModBlocks.COMBUSTION_GENERATORS.get(0).get(), ModBlocks.FLUID_GENERATOR.get(),
            ModBlocks.FLUID_TANKS.get(0).get(), ModBlocks.PLASMA_BATTERIES.get(0).get(),
            ModBlocks.PLASMA_CHARGER.get(), ModBlocks.SOLAR_PANELS.get(0).get(),
            ModBlocks.ARCANE_INFUSER.get(), ModBlocks.REPLICATION_CHAMBER.get(),
            ModBlocks.EXPERIENCE_DISTILLER.get(), ModBlocks.PLASMA_ALCHEMIST.get(),
            ModBlocks.QUANTUM_BRIDGE.get(), ModBlocks.REACTOR_CONTROLLER.get(),
            ModBlocks.FORCE_FIELD.get(), ModBlocks.TEMPORAL_ACCELERATOR.get(),
            ModBlocks.DIMENSIONAL_PORTAL.get(),
            ModBlocks.MATTER_RECYCLER.get(), ModBlocks.MATTER_SCANNER.get(),
            ModBlocks.MATTER_REPLICATOR.get(), ModBlocks.RESEARCH_LAB.get());

        for (int i = 0; i < machines.size(); i++) {
            // Lays the blocks out in rows of eight along x, three blocks apart along z; for
            // example, i=10 goes to (2,1,4) and i=22 to (6,1,7).
            net.minecraft.core.BlockPos pos = new net.minecraft.core.BlockPos(i % 8, 1, 1 + (i / 8) * 3);
            net.minecraft.world.level.block.entity.BlockEntity be = PoeTestUtil.place(h, pos, machines.get(i));

            String name = machines.get(i).getName().getString();
            // Each block entity must implement ControllableMachine, and the block's display name
            // appears in the failure message.
            h.assertTrue(be instanceof ControllableMachine, name + " não aparece no Holo-Tablet");

            MachineReport report = ((ControllableMachine) be).report();
            // A report that is present but has a null status also fails, since the tablet needs a
            // status to show.
            h.assertTrue(report != null && report.status() != null, name + " sem relatório");
        }
        h.succeed();
    }
}
