/*
 * Game tests for the endgame machines: the temporal accelerator, the plasma portal and the matter
 * recycler, scanner and replicator chain. Every test builds its machines on the "platform"
 * template through machine(), which places the block, optionally fills core slot 0 with a tier
 * core and tops the energy buffer up to its maximum. Tests then check results with succeedWhen,
 * step sequences, delayed callbacks or direct calls to tick and travel methods. The two tests that
 * install custom AcceleratorRules or MatterValues run under their own batch names and set the
 * override back to null at the end, because those rules are global state shared with every other
 * test.
 */
package brinotro.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import brinotro.accelerator.AcceleratorBlockEntity;
import brinotro.accelerator.AcceleratorRules;
import brinotro.config.PoeConfig;
import brinotro.machine.AbstractMachineBlock;
import brinotro.machine.CoreMachineBlockEntity;
import brinotro.matter.MatterMachineBlockEntity;
import brinotro.matter.MatterValues;
import brinotro.matter.PatternChipItem;
import brinotro.matter.RecyclerBlockEntity;
import brinotro.matter.ReplicatorBlockEntity;
import brinotro.matter.ScannerBlockEntity;
import brinotro.portal.PortalBlockEntity;
import brinotro.portal.PortalLinking;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModItems;

/**
 * The template name "platform" is used without the class-name prefix, and the tests register under
 * the "brinotro" namespace.
 */
@PrefixGameTestTemplate(false)
@GameTestHolder("brinotro")
public class EndgameTests {

    /**
     * Creates a mock player in survival mode and moves it to the absolute world position that
     * matches the given structure-relative vector, so later checks against absolute block
     * positions line up.
     */
    private static ServerPlayer player(GameTestHelper h, Vec3 relative) {
        ServerPlayer player = h.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        var abs = h.absoluteVec(relative);
        player.moveTo(abs.x, abs.y, abs.z);
        return player;
    }

    /**
     * The block entity type T is taken from the assignment target at each call site. A tier of 0
     * leaves the core slot empty, so that machine runs with its base stats. The energy is filled
     * after placement, so each machine starts with a full buffer and the energy checks can compare
     * against that starting value.
     */
    private static <T extends CoreMachineBlockEntity> T machine(GameTestHelper h, BlockPos pos, Block block, int tier) {
        T be = PoeTestUtil.place(h, pos, block);
        if (tier > 0) {
            be.getCore().setStackInSlot(0, PoeTestUtil.core(tier));
        }
        be.getEnergyStorage().setEnergy(be.getEnergyStorage().getMaxEnergyStored());
        return be;
    }

    // -------------------------------------------------------------------------
    // Acelerador Temporal
    // -------------------------------------------------------------------------

    @GameTest(template = "platform", timeoutTicks = 90)
    public static void acceleratorSpeedsUpFurnace(GameTestHelper h) {
        // A tier-5 accelerator sits directly beside the furnace at (5, 2, 4), so the furnace is
        // inside its reach.
        AcceleratorBlockEntity accelerator = machine(h, new BlockPos(4, 2, 4),
                ModBlocks.TEMPORAL_ACCELERATOR.get(), 5);
        h.setBlock(new BlockPos(5, 2, 4), Blocks.FURNACE);
        FurnaceBlockEntity furnace = (FurnaceBlockEntity) h.getBlockEntity(new BlockPos(5, 2, 4));
        furnace.setItem(0, new ItemStack(Items.RAW_IRON));
        furnace.setItem(1, new ItemStack(Items.COAL));
        // The energy snapshot is taken once the buffer is full, so any drop seen later can only
        // come from acceleration work.
        int start = accelerator.getEnergyStorage().getEnergyStored();

        // succeedWhen re-runs these checks every tick until they all pass or the 90-tick timeout
        // ends. A vanilla furnace needs 200 ticks per item, so an ingot inside 90 ticks proves the
        // accelerator sped it up.
        h.succeedWhen(() -> {
            h.assertTrue(furnace.getItem(2).is(Items.IRON_INGOT), "a fornalha acelerada fundiu o ferro");
            h.assertValueEqual(accelerator.speed(), 40, "T5 = x40");
            h.assertTrue(accelerator.getEnergyStorage().getEnergyStored() < start, "gastou energia acelerando");
        });
    }

    @GameTest(template = "platform", timeoutTicks = 80, batch = "endgame_accelerator_rules")
    public static void acceleratorBlacklistIdleAndNoEnergy(GameTestHelper h) {
        // Installs a rule set that blocks the vanilla furnace. Because the rule is global, this
        // test runs in its own batch and clears the override at the end.
        AcceleratorRules.setForTests(AcceleratorRules.parse("{ \"blocked\": [\"minecraft:furnace\"] }"));
        AcceleratorBlockEntity accelerator = machine(h, new BlockPos(4, 2, 4),
                ModBlocks.TEMPORAL_ACCELERATOR.get(), 5);
        h.setBlock(new BlockPos(5, 2, 4), Blocks.FURNACE);
        FurnaceBlockEntity furnace = (FurnaceBlockEntity) h.getBlockEntity(new BlockPos(5, 2, 4));
        furnace.setItem(0, new ItemStack(Items.RAW_IRON));
        furnace.setItem(1, new ItemStack(Items.COAL));

        // Um segundo acelerador longe: ninguem no alcance, simplesmente para.
        AcceleratorBlockEntity idle = machine(h, new BlockPos(1, 4, 1),
                ModBlocks.TEMPORAL_ACCELERATOR.get(), 0);
        // The idle accelerator has no core and no target in its area. Its buffer is full, so any
        // energy it spends would show up as a lower value.
        int idleStart = idle.getEnergyStorage().getEnergyStored();

        h.runAfterDelay(60, () -> {
            // After 60 ticks an unaccelerated furnace is still far short of its 200-tick cook
            // time, so an empty output slot shows the blocked furnace got no extra ticks.
            h.assertTrue(furnace.getItem(2).isEmpty(), "fornalha bloqueada não acelerou (60 ticks < 200)");
            h.assertValueEqual(idle.getStatus(), AcceleratorBlockEntity.STATUS_IDLE, "nada na área: parado");
            h.assertValueEqual(idle.getEnergyStorage().getEnergyStored(), idleStart, "parado não gasta energia");

            // Draining the buffer and then calling serverTick directly makes the accelerator
            // recompute its status right away, instead of waiting for a scheduled tick.
            accelerator.getEnergyStorage().setEnergy(0);
            accelerator.serverTick(h.getLevel());
            h.assertValueEqual(accelerator.getStatus(), AcceleratorBlockEntity.STATUS_NO_ENERGY, "sem energia");

            AcceleratorRules.setForTests(null);
            h.succeed();
        });
    }

    // -------------------------------------------------------------------------
    // Plantacao Infinita
    // -------------------------------------------------------------------------

    @GameTest(template = "platform", timeoutTicks = 100)
    public static void acceleratorGrowsCrops(GameTestHelper h) {
        // The accelerator is placed at y = 3, the same height as the wheat, which stands on
        // farmland at y = 2.
        AcceleratorBlockEntity accelerator = machine(h, new BlockPos(4, 3, 4),
                ModBlocks.TEMPORAL_ACCELERATOR.get(), 5);
        // trigo sobre farmland ao redor do acelerador (raio 2).
        for (int x = 3; x <= 5; x++) {
            // A step of 4 starting at 2 visits only z = 2 and z = 6. With x from 3 to 5, this puts
            // six wheat plants along the north and south edges, two blocks from the accelerator.
            for (int z = 2; z <= 6; z += 4) {
                h.setBlock(new BlockPos(x, 2, z), Blocks.FARMLAND);
                h.setBlock(new BlockPos(x, 3, z), Blocks.WHEAT);
            }
        }
        // os lados centrais.
        h.setBlock(new BlockPos(2, 2, 4), Blocks.FARMLAND);
        h.setBlock(new BlockPos(2, 3, 4), Blocks.WHEAT);
        h.setBlock(new BlockPos(6, 2, 4), Blocks.FARMLAND);
        h.setBlock(new BlockPos(6, 3, 4), Blocks.WHEAT);
        h.setBlock(new BlockPos(4, 2, 2), Blocks.FARMLAND);

        // tickMachine is called 4000 times inside this single game tick, so the growth happens
        // before the check below. The buffer is refilled before each call so a lack of energy can
        // never stop the run.
        for (int i = 0; i < 4000; i++) {
            accelerator.getEnergyStorage().setEnergy(accelerator.getEnergyStorage().getMaxEnergyStored());
            AbstractMachineBlock.tickMachine(h.getLevel(), accelerator);
        }

        // Adds up the age of every crop in the 5x5 area at y = 3. The accelerator block at (4, 3,
        // 4) is not a CropBlock, so it is skipped. There are eight wheat plants, each with a
        // maximum age of 7, so the sum can reach 56, and the test only needs 3.
        int growth = 0;
        for (int x = 2; x <= 6; x++) {
            for (int z = 2; z <= 6; z++) {
                BlockState state = h.getBlockState(new BlockPos(x, 3, z));
                if (state.getBlock() instanceof CropBlock crop) {
                    growth += crop.getAge(state);
                }
            }
        }
        h.assertTrue(growth >= 3, "o trigo cresceu com o acelerador (estágios: " + growth + ")");
        h.succeed();
    }

    // -------------------------------------------------------------------------
    // Portal de Plasma
    // -------------------------------------------------------------------------

    private static void linkWithLinker(GameTestHelper h, ServerPlayer player, BlockPos a, BlockPos b) {
        // The same ItemStack is passed to both use calls. Whatever the first call records on the
        // stack is therefore still there when the second call runs on the other portal.
        ItemStack linker = new ItemStack(ModItems.PLASMA_LINKER.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, linker);
        PortalLinking.use(linker, h.getLevel(), player, h.absolutePos(a));
        PortalLinking.use(linker, h.getLevel(), player, h.absolutePos(b));
    }

    @GameTest(template = "platform", timeoutTicks = 120)
    public static void portalTravelsWithShift(GameTestHelper h) {
        // The portals are 6 blocks apart on x and 6 on z, at the same height, so their
        // straight-line distance is sqrt(72), about 8.485 blocks.
        BlockPos a = new BlockPos(1, 2, 1);
        BlockPos b = new BlockPos(7, 2, 7);
        PortalBlockEntity portalA = machine(h, a, ModBlocks.DIMENSIONAL_PORTAL.get(), 0);
        PortalBlockEntity portalB = machine(h, b, ModBlocks.DIMENSIONAL_PORTAL.get(), 0);
        // The player stands at the centre of portal a's block column, just above y = 2, where
        // sneaking is expected to trigger travel.
        ServerPlayer player = player(h, new Vec3(1.5, 2.125, 1.5));

        linkWithLinker(h, player, a, b);
        h.assertTrue(portalA.getLink() != null && portalB.getLink() != null, "os dois portais ficaram vinculados");

        long cost = portalA.tripCost();
        // The expected cost is the ceiling of distance times the configured FE per block. With the
        // 20 named in the message, that is ceil(169.71) = 170 FE, paid by the origin portal.
        h.assertValueEqual(cost, (long) Math.ceil(Math.sqrt(72) * PoeConfig.PORTAL_FE_PER_BLOCK.get()), "20 FE por bloco");
        int before = portalA.getEnergyStorage().getEnergyStored();

        // In this test, travel is started only by the sneaking flag; nothing calls travel()
        // directly.
        player.setShiftKeyDown(true);
        var absB = h.absolutePos(b);
        // The 30-tick idle happens while the player is still sneaking on portal B. The player
        // staying at B shows that the cooldown stops an immediate trip back.
        h.startSequence()
                .thenWaitUntil(() -> h.assertTrue(player.blockPosition().equals(absB), "o jogador foi para o outro portal"))
                .thenExecute(() -> h.assertValueEqual((long) (before - portalA.getEnergyStorage().getEnergyStored()), cost, "pagou a viagem"))
                .thenIdle(30)
                .thenExecute(() -> h.assertTrue(player.blockPosition().equals(absB), "a espera não deixou voltar na hora"))
                // sem energia no destino: recusa e nao viaja
                .thenExecute(() -> {
                    // B has become the origin for any trip back. Emptying its buffer and removing
                    // the cooldown key means the only thing that can stop the next trip is the
                    // missing energy.
                    portalB.getEnergyStorage().setEnergy(0);
                    player.getPersistentData().remove("brinotro:portal_cooldown");
                })
                .thenIdle(10)
                .thenExecute(() -> {
                    h.assertTrue(player.blockPosition().equals(absB), "sem energia não viaja");
                    h.assertValueEqual(portalB.getStatus(), PortalBlockEntity.STATUS_NO_ENERGY, "status sem energia");
                })
                .thenSucceed();
    }

    @GameTest(template = "platform", timeoutTicks = 100)
    public static void portalRangeByCore(GameTestHelper h) {
        // The origin portal has no core, which gives it the base range.
        BlockPos a = new BlockPos(2, 2, 2);
        PortalBlockEntity portalA = machine(h, a, ModBlocks.DIMENSIONAL_PORTAL.get(), 0);
        ServerLevel level = h.getLevel();

        // um portal a 600 blocos (carregado), sem nucleo no portal de origem
        BlockPos far = h.absolutePos(a).offset(600, 0, 0);
        // Loading the chunk 600 blocks away first lets setBlock and getBlockEntity work there,
        // even though the position is outside the test structure.
        level.getChunk(far);
        // montagem direta do portal naquela coordenada, sem GameTestHelper (que so cria dentro da sala)
        level.setBlock(far, ModBlocks.DIMENSIONAL_PORTAL.get().defaultBlockState(), 3);
        level.setBlock(far.above(), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(far.above(2), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
        PortalBlockEntity portalFar = (PortalBlockEntity) level.getBlockEntity(far);
        // The portals are linked directly, without the linker item, because the far portal is not
        // a structure-relative position.
        PortalLinking.link(portalA, portalFar);

        ServerPlayer player = player(h, new Vec3(2.5, 2.125, 2.5));
        // travel() is called directly and returns whether the trip happened. On refusal, the
        // origin portal records why in its status.
        h.assertFalse(portalA.travel(level, player), "600 blocos sem núcleo: fora do alcance");
        h.assertValueEqual(portalA.getStatus(), PortalBlockEntity.STATUS_TOO_FAR, "status fora do alcance");

        // com um Nucleo T2 no portal de origem a viagem acontece
        portalA.getCore().setStackInSlot(0, PoeTestUtil.core(2));
        // The cooldown key is removed before retrying, so only the new T2 core decides whether
        // this second attempt can go.
        player.getPersistentData().remove("brinotro:portal_cooldown");
        h.assertTrue(portalA.travel(level, player), "com o Núcleo T2 viajou");
        h.assertTrue(player.blockPosition().equals(far), "chegou no portal distante");

        // The far portal lies outside the test area, so the test removes it itself.
        level.setBlock(far, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
        h.succeed();
    }

    @GameTest(template = "platform", timeoutTicks = 100)
    public static void portalOtherDimensionNeedsT5(GameTestHelper h) {
        BlockPos a = new BlockPos(2, 2, 2);
        // A tier-4 core is placed, so the first attempt to cross dimensions is refused by tier
        // alone.
        PortalBlockEntity portalA = machine(h, a, ModBlocks.DIMENSIONAL_PORTAL.get(), 4);

        // portal-alvo direto no Nether, na coordenada correspondente
        ServerLevel nether = h.getLevel().getServer().getLevel(net.minecraft.world.level.Level.NETHER);
        // Nether x and z are the overworld absolute coordinates divided by 8 with Java integer
        // division, which rounds toward zero. For example, x = 1000 becomes 125 and x = -13
        // becomes -1. The height is fixed at y = 100.
        BlockPos target = new BlockPos(h.absolutePos(a).getX() / 8, 100, h.absolutePos(a).getZ() / 8);
        nether.getChunk(target);
        nether.setBlock(target, ModBlocks.DIMENSIONAL_PORTAL.get().defaultBlockState(), 3);
        nether.setBlock(target.above(), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
        nether.setBlock(target.above(2), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
        PortalBlockEntity portalNether = (PortalBlockEntity) nether.getBlockEntity(target);
        PortalLinking.link(portalA, portalNether);

        ServerPlayer player = player(h, new Vec3(2.5, 2.125, 2.5));
        h.assertFalse(portalA.travel(h.getLevel(), player), "T4 não vai a outra dimensão");

        portalA.getCore().setStackInSlot(0, PoeTestUtil.core(5));
        player.getPersistentData().remove("brinotro:portal_cooldown");
        int before = portalA.getEnergyStorage().getEnergyStored();
        // With a T5 core the trip goes ahead, and the energy drop must equal the fixed
        // cross-dimension cost, whatever the distance.
        h.assertTrue(portalA.travel(h.getLevel(), player), "T5 vai");
        h.assertTrue(player.level() == nether, "o jogador está no Nether");
        h.assertValueEqual(before - portalA.getEnergyStorage().getEnergyStored(),
                PoeConfig.PORTAL_DIMENSION_COST.get(), "custo fixo");

        nether.setBlock(target, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
        h.succeed();
    }

    /**
     * Gets the block's fluid capability at the absolute position with no side. The result is null
     * if the block does not expose one.
     */
    private static IFluidHandler fluid(GameTestHelper h, BlockPos pos) {
        return h.getLevel().getCapability(Capabilities.FluidHandler.BLOCK, h.absolutePos(pos), null);
    }

    // -------------------------------------------------------------------------
    // Materia: Reciclador, Scanner e Replicador
    // -------------------------------------------------------------------------

    @GameTest(template = "platform", timeoutTicks = 200)
    public static void matterChainRecyclesScansAndReplicates(GameTestHelper h) {
        // Clears any leftover override so the default values apply. The check that iron is worth
        // 64 relies on those defaults.
        MatterValues.setForTests(null);
        RecyclerBlockEntity recycler = machine(h, new BlockPos(1, 2, 1), ModBlocks.MATTER_RECYCLER.get(), 5);
        ScannerBlockEntity scanner = machine(h, new BlockPos(4, 2, 1), ModBlocks.MATTER_SCANNER.get(), 5);
        ReplicatorBlockEntity replicator = machine(h, new BlockPos(7, 2, 1), ModBlocks.MATTER_REPLICATOR.get(), 5);
        h.assertValueEqual(MatterValues.value(new ItemStack(Items.IRON_INGOT)), 64, "ferro = 64 mB");

        // Ten ingots are inserted through the recycler's item capability. At 64 each they should
        // become 640 mB.
        CapabilityInsert.insert(h, new BlockPos(1, 2, 1), new ItemStack(Items.IRON_INGOT, 10));
        scanner.getItems().setStackInSlot(ScannerBlockEntity.SLOT_SAMPLE, new ItemStack(Items.IRON_INGOT));
        scanner.getItems().setStackInSlot(ScannerBlockEntity.SLOT_CHIP, new ItemStack(ModItems.PATTERN_CHIP.get()));

        h.startSequence()
                .thenWaitUntil(() -> {
                    // The wait ends only once both checks pass together: the recycler's tank holds
                    // exactly 640 mB and the scanner's chip has been written with iron.
                    h.assertValueEqual(recycler.getTank().amount(), 640, "10 barras de ferro = 640 mB");
                    h.assertTrue(PatternChipItem.pattern(scanner.getItems().getStackInSlot(ScannerBlockEntity.SLOT_CHIP)) == Items.IRON_INGOT, "o chip foi gravado com o ferro");
                })
                .thenExecute(() -> {
                    h.assertTrue(scanner.getItems().getStackInSlot(ScannerBlockEntity.SLOT_SAMPLE).is(Items.IRON_INGOT), "a amostra não foi gasta");

                    // Transporte por tubo: Reciclador sai, Replicador entra; o Reciclador nao aceita mB vindo de fora
                    FluidStack moved = fluid(h, new BlockPos(1, 2, 1)).drain(640, IFluidHandler.FluidAction.EXECUTE);
                    h.assertValueEqual(fluid(h, new BlockPos(7, 2, 1)).fill(moved, IFluidHandler.FluidAction.EXECUTE), 640,
                            "a Matéria entrou no Replicador");
                    h.assertValueEqual(fluid(h, new BlockPos(1, 2, 1)).fill(moved, IFluidHandler.FluidAction.SIMULATE), 0,
                            "o Reciclador não aceita Matéria");

                    // Chip intacto vai para o Replicador (simula a automação ou a mao)
                    replicator.getItems().setStackInSlot(ReplicatorBlockEntity.SLOT_CHIP, scanner.getItems().getStackInSlot(ScannerBlockEntity.SLOT_CHIP).copy());
                })
                .thenWaitUntil(() -> h.assertTrue(countOutput(replicator) >= 3, "o Replicador criou barras de ferro"))
                .thenExecute(() -> {
                    int made = countOutput(replicator);
                    // The output count and the tank amount are read in the same step, so they
                    // match. For example, 3 copies leave 640 - 3 * 64 = 448 mB.
                    h.assertValueEqual(replicator.getTank().amount(), 640 - made * 64, "cada cópia gastou 64 mB");
                })
                .thenSucceed();
    }

    /**
     * Sums the iron ingots across the output slots, from OUTPUT_START up to OUTPUT_SLOTS slots
     * after it. Stacks of any other item are ignored.
     */
    private static int countOutput(ReplicatorBlockEntity replicator) {
        int count = 0;
        for (int i = 0; i < ReplicatorBlockEntity.OUTPUT_SLOTS; i++) {
            ItemStack stack = replicator.getItems().getStackInSlot(ReplicatorBlockEntity.OUTPUT_START + i);
            if (stack.is(Items.IRON_INGOT)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /** Insercao direta pela capability de itens do bloco. */
    private static final class CapabilityInsert {
        /**
         * Inserts into slot 0 for real, not simulated. The assertion fails if there is no handler
         * or if any items are left over. The && stops insertItem from being called on a null
         * handler.
         */
        static void insert(GameTestHelper h, BlockPos pos, ItemStack stack) {
            var handler = h.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, h.absolutePos(pos), null);
            h.assertTrue(handler != null && handler.insertItem(0, stack, false).isEmpty(), "o funil colocou os itens");
        }
    }

    @GameTest(template = "platform", timeoutTicks = 120, batch = "endgame_matter_values")
    public static void replicatorCopiesBaseVersion(GameTestHelper h) {
        // Gives the diamond sword a value of 100. This global override is why the test runs in its
        // own batch, and it is cleared after the checks pass.
        MatterValues.setForTests(MatterValues.parse("{ \"values\": { \"minecraft:diamond_sword\": 100 } }"));
        ScannerBlockEntity scanner = machine(h, new BlockPos(2, 2, 2), ModBlocks.MATTER_SCANNER.get(), 5);
        ReplicatorBlockEntity replicator = machine(h, new BlockPos(6, 2, 2), ModBlocks.MATTER_REPLICATOR.get(), 5);

        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        var sharpness = h.getLevel().registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.SHARPNESS);
        // The sample gets Sharpness V and a custom name. The replicated copy must come out without
        // either.
        sword.enchant(sharpness, 5);
        sword.set(DataComponents.CUSTOM_NAME, Component.literal("Excalibur"));

        scanner.getItems().setStackInSlot(ScannerBlockEntity.SLOT_SAMPLE, sword);
        scanner.getItems().setStackInSlot(ScannerBlockEntity.SLOT_CHIP, new ItemStack(ModItems.PATTERN_CHIP.get()));
        // 1000 mB is enough matter for at least one copy at a value of 100.
        replicator.getTank().addMatter(1000);
        // Because machine() filled the buffer, its maximum is equal to the stored energy at the
        // start.
        int energyBefore = replicator.getEnergyStorage().getMaxEnergyStored();

        h.startSequence()
                .thenWaitUntil(() -> h.assertTrue(PatternChipItem.pattern(scanner.getItems().getStackInSlot(ScannerBlockEntity.SLOT_CHIP)) != null, "gravou"))
                .thenExecute(() -> replicator.getItems().setStackInSlot(ReplicatorBlockEntity.SLOT_CHIP, scanner.getItems().getStackInSlot(ScannerBlockEntity.SLOT_CHIP).copy()))
                .thenWaitUntil(() -> h.assertTrue(!replicator.getItems().getStackInSlot(ReplicatorBlockEntity.OUTPUT_START).isEmpty(), "copiou"))
                .thenExecute(() -> {
                    ItemStack copy = replicator.getItems().getStackInSlot(ReplicatorBlockEntity.OUTPUT_START);
                    h.assertTrue(copy.is(Items.DIAMOND_SWORD), "é uma espada de diamante");
                    h.assertTrue(copy.getEnchantments().isEmpty(), "sem encantamentos");
                    h.assertFalse(copy.has(DataComponents.CUSTOM_NAME), "sem o nome");
                    // At least 100 times the FE-per-value setting must have been spent. With the
                    // 50 named in the message, that is 5000 FE. The check uses at least rather
                    // than exactly because more than one copy may already have been made.
                    h.assertTrue(energyBefore - replicator.getEnergyStorage().getEnergyStored()
                            >= 100 * PoeConfig.REPLICATOR_FE_PER_VALUE.get(), "gastou 50 FE por ponto");
                    MatterValues.setForTests(null);
                })
                .thenSucceed();
    }

    @GameTest(template = "platform", timeoutTicks = 60)
    public static void matterBlacklist(GameTestHelper h) {
        // Default values apply, so this checks the built-in rules for the Nether Star, a full
        // shulker box and a filled sphere.
        MatterValues.setForTests(null);
        RecyclerBlockEntity recycler = machine(h, new BlockPos(2, 2, 2), ModBlocks.MATTER_RECYCLER.get(), 5);
        ScannerBlockEntity scanner = machine(h, new BlockPos(6, 2, 2), ModBlocks.MATTER_SCANNER.get(), 5);

        // o funil nem coloca a Estrela do Nether na entrada
        var handler = h.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, h.absolutePos(new BlockPos(2, 2, 2)), null);
        // insertItem returns whatever it could not place. A non-empty return means the recycler's
        // input refused the star.
        h.assertFalse(handler.insertItem(0, new ItemStack(Items.NETHER_STAR), false).isEmpty(), "o funil não coloca a Estrela do Nether");

        // Caminhos por fora da entrada: a Estrela nao vale nada, shulker cheia nao desmonta,
        // e a Esfera cheia esta bloqueada.
        recycler.getInput().setStackInSlot(0, new ItemStack(Items.NETHER_STAR));
        // A shulker box holding one diamond in its container component must have a matter value of
        // 0.
        ItemStack shulker = new ItemStack(Items.SHULKER_BOX);
        shulker.set(DataComponents.CONTAINER, net.minecraft.world.item.component.ItemContainerContents
                .fromItems(java.util.List.of(new ItemStack(Items.DIAMOND))));
        h.assertValueEqual(MatterValues.value(shulker), 0, "shulker cheia não tem valor");
        // The first containment sphere counts as filled once its captured-entity component is
        // present, even with empty data, and it must be blocked.
        ItemStack sphere = new ItemStack(ModItems.CONTAINMENT_SPHERES.get(0).get());
        sphere.set(ModDataComponents.CAPTURED_ENTITY.get(), net.minecraft.world.item.component.CustomData.EMPTY);
        h.assertTrue(MatterValues.isBlocked(sphere), "Esfera cheia bloqueada");

        scanner.getItems().setStackInSlot(ScannerBlockEntity.SLOT_SAMPLE, new ItemStack(Items.NETHER_STAR));
        scanner.getItems().setStackInSlot(ScannerBlockEntity.SLOT_CHIP, new ItemStack(ModItems.PATTERN_CHIP.get()));

        // After 30 ticks, both machines must have rejected the star placed in their slots
        // directly. The star stays put, no matter is produced and the chip stays blank.
        h.runAfterDelay(30, () -> {
            h.assertValueEqual(recycler.getStatus(), MatterMachineBlockEntity.STATUS_INVALID, "Reciclador recusou");
            h.assertTrue(recycler.getInput().getStackInSlot(0).is(Items.NETHER_STAR), "a estrela ficou no slot");
            h.assertValueEqual(recycler.getTank().amount(), 0, "nenhuma Matéria");
            h.assertValueEqual(scanner.getStatus(), MatterMachineBlockEntity.STATUS_INVALID, "Scanner recusou");
            h.assertTrue(PatternChipItem.pattern(scanner.getItems().getStackInSlot(ScannerBlockEntity.SLOT_CHIP)) == null, "chip em branco");
            h.succeed();
        });
    }
}
