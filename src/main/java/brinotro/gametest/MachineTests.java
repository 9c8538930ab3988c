/*
 * Game tests that place each machine on a "platform" template and check it through the same
 * capabilities that cables, hoppers and pipes use. Each test places blocks with PoeTestUtil.place
 * and casts the returned block entity to its concrete type. It then advances the machine with
 * PoeTestUtil helpers or a helper sequence, and asserts on stored energy, inventories or fluid.
 * Tests share no state: every one starts from a fresh template and ends with succeed, succeedWhen
 * or thenSucceed. Positions are relative to the template, so they go through absolutePos before
 * any capability lookup on the level.
 */
package brinotro.gametest;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;

import brinotro.battery.PlasmaBatteryBlockEntity;
import brinotro.charger.PlasmaChargerBlockEntity;
import brinotro.combustion.CombustionGeneratorBlockEntity;
import brinotro.config.PoeConfig;
import brinotro.fluid.FluidTankBlockEntity;
import brinotro.machine.AbstractGeneratorBlockEntity;
import brinotro.material.PoeMaterial;
import brinotro.pool.GenerationPool;
import brinotro.pool.PoolManager;
import brinotro.reactor.ReactorBuilder;
import brinotro.reactor.ReactorControllerBlockEntity;
import brinotro.reactor.ReactorMenu;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModExosuit;
import brinotro.registry.ModItems;
import brinotro.renewable.RenewableBlockEntity;

/** Testes de geração por máquina. Contrato: direções, FE, inventário. */
@GameTestHolder("brinotro")
@PrefixGameTestTemplate(false)
public class MachineTests {

    /** Geradores de recurso recebem um núcleo e só geram itens do seu pool. */
    @GameTest(template = "platform")
    public static void resourceGeneratorsUseTheirPools(GameTestHelper helper) {
        // All three generators are checked in one test. They are placed at x = 1 + i * 3, which
        // gives x = 1, 4 and 7, so no two machines share a face.
        Block[] generators = {
                ModBlocks.PASTORAL_GENERATOR.get(),
                ModBlocks.SHADOW_GENERATOR.get(),
                ModBlocks.NUTRITIVE_GENERATOR.get()
        };

        for (int i = 0; i < generators.length; i++) {
            AbstractGeneratorBlockEntity gen = (AbstractGeneratorBlockEntity) PoeTestUtil.place(
                    helper, new BlockPos(1 + i * 3, 1, 1), generators[i]);
            // A core is inserted before running because the test later requires some output.
            // core(1) uses the same 1 that is passed to getPool below.
            gen.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.SLOT_CORE, PoeTestUtil.core(1));

            // GameTestHelper.assertTrue throws on failure, so a null or empty pool stops the test
            // here before getEntries is reached.
            GenerationPool pool = PoolManager.getPool(gen.getMachineType().getPoolKey(), 1);
            helper.assertTrue(pool != null && !pool.isEmpty(),
                    "pool vazio: " + gen.getMachineType());
            // Every item of every pool entry is flattened into one set. Only membership is
            // checked, not weights or counts.
            Set<Item> allowed = new HashSet<>();
            pool.getEntries().forEach(e -> allowed.addAll(e.items()));

            // The machine runs for five operation durations, so several operations have time to
            // finish.
            PoeTestUtil.runPowered(helper, gen, gen.getOperationDuration() * 5);

            // All output slots are scanned, so an item outside the pool is caught in any slot, not
            // only the first.
            boolean any = false;
            for (int slot = 0; slot < gen.getOutputHandler().getSlots(); slot++) {
                ItemStack stack = gen.getOutputHandler().getStackInSlot(slot);
                if (!stack.isEmpty()) {
                    any = true;
                    helper.assertTrue(allowed.contains(stack.getItem()),
                            gen.getMachineType() + " gerou item fora do pool: " + stack);
                }
            }
            // Without this check, an idle generator with empty outputs would pass the membership
            // loop vacuously.
            helper.assertTrue(any, gen.getMachineType() + " não gerou nada");
        }
        helper.succeed();
    }

    /** A combustão queima combustível e gera FE pelo gasto configurado. */
    @GameTest(template = "platform")
    public static void combustionBurnsFuel(GameTestHelper helper) {
        BlockPos pos = new BlockPos(4, 1, 4);
        CombustionGeneratorBlockEntity gen = (CombustionGeneratorBlockEntity) PoeTestUtil.place(helper, pos,
                ModBlocks.COMBUSTION_GENERATORS.get(0).get());

        // Fuel is looked up from the UP face, the face a hopper above would use.
        IItemHandler hopper = helper.getLevel()
                .getCapability(Capabilities.ItemHandler.BLOCK,
                        helper.absolutePos(pos), Direction.UP);
        helper.assertTrue(hopper != null, "sem capability de combustível");
        // insertItem returns the remainder. A remainder of 1 from one dirt means the whole stack
        // was rejected.
        helper.assertValueEqual(
                hopper.insertItem(0, new ItemStack(Items.DIRT), false).getCount(), 1,
                "terra não é combustível");
        // An empty remainder means both coal were accepted.
        helper.assertTrue(
                hopper.insertItem(0, new ItemStack(Items.COAL, 2), false).isEmpty(),
                "carvão entra");
        // An empty result from extractItem means automation cannot pull fuel back out.
        helper.assertTrue(hopper.extractItem(0, 1, false).isEmpty(),
                "a automação não tira combustível");

        PoeTestUtil.tick(helper, gen, 11); // 11 ticks, 10 deles queimando
        // Of the two coal inserted, one was taken to start burning, so 2 - 1 = 1 should remain.
        helper.assertValueEqual(gen.getFuelHandler().getStackInSlot(0).getCount(), 1,
                "um carvão aceso");
        // Energy must equal exactly 10 burning ticks times the configured FE per tick for tier 1.
        helper.assertValueEqual(gen.getEnergyStorage().getEnergyStored(),
                10 * PoeConfig.combustionFePerTick(1),
                "FE de 10 ticks queimando");

        // The EAST face is queried as a cable would be. Extracting 100 only succeeds because the
        // burning step above stored energy.
        var cable = helper.getLevel().getCapability(Capabilities.EnergyStorage.BLOCK,
                helper.absolutePos(pos), Direction.EAST);
        helper.assertTrue(cable != null && cable.extractEnergy(100, false) > 0,
                "cabos deveriam tirar energia");
        // receiveEnergy returning 0 shows the generator is output-only on this face.
        helper.assertValueEqual(cable.receiveEnergy(100, false), 0,
                "o gerador não recebe energia");
        helper.succeed();
    }

    /** Bateria: laterais recebem, a frente envia. */
    @GameTest(template = "platform")
    public static void batteryFrontSendsSidesReceive(GameTestHelper helper) {
        BlockPos pos = new BlockPos(4, 1, 4);
        PlasmaBatteryBlockEntity battery = (PlasmaBatteryBlockEntity) PoeTestUtil.place(helper, pos,
                ModBlocks.PLASMA_BATTERIES.get(0).get());
        // Both faces are looked up at the absolute position. NORTH is treated as the battery front
        // and EAST as a side.
        BlockPos abs = helper.absolutePos(pos);
        var side = helper.getLevel().getCapability(Capabilities.EnergyStorage.BLOCK,
                abs, Direction.EAST);
        var front = helper.getLevel().getCapability(Capabilities.EnergyStorage.BLOCK,
                abs, Direction.NORTH);
        helper.assertTrue(side != null && front != null, "bateria sem capability");

        // The side must accept the full 5000 in one call.
        helper.assertValueEqual(side.receiveEnergy(5000, false), 5000, "lado recebe");
        // Extraction through the side must return 0 and leave the 5000 untouched.
        helper.assertValueEqual(side.extractEnergy(1000, false), 0, "lado não envia");
        helper.assertValueEqual(front.receiveEnergy(1000, false), 0, "frente não recebe");
        helper.assertTrue(front.extractEnergy(1000, false) > 0, "frente envia");
        // The side removed nothing and the front must have taken exactly 1000, so 5000 - 1000 =
        // 4000 remains.
        helper.assertValueEqual(battery.getStored(), 5000L - 1000L, "energia guardada");
        helper.succeed();
    }

    /** Fio conecta máquinas e move FE da origem para o destino. */
    @GameTest(template = "platform", timeoutTicks = 200)
    public static void cablesCarryEnergy(GameTestHelper helper) {
        // Generator at x = 2, cables at x = 3 and 4, battery at x = 5, all in one row. The
        // battery's west face is a side, so it accepts.
        CombustionGeneratorBlockEntity gen = (CombustionGeneratorBlockEntity) PoeTestUtil.place(helper,
                new BlockPos(2, 1, 4),
                ModBlocks.COMBUSTION_GENERATORS.get(0).get());
        helper.setBlock(new BlockPos(3, 1, 4), ModBlocks.ENERGY_CABLES.get(0).get());
        helper.setBlock(new BlockPos(4, 1, 4), ModBlocks.ENERGY_CABLES.get(0).get());
        PlasmaBatteryBlockEntity battery = (PlasmaBatteryBlockEntity) PoeTestUtil.place(helper,
                new BlockPos(5, 1, 4),
                ModBlocks.PLASMA_BATTERIES.get(0).get());
        // Coal goes straight into the fuel handler, bypassing the UP-face capability that filters
        // fuel.
        gen.getFuelHandler().setStackInSlot(0, new ItemStack(Items.COAL, 4));

        // succeedWhen repeats the check each tick until it passes or the 200-tick timeout ends the
        // test.
        helper.succeedWhen(() -> helper.assertTrue(battery.getStored() > 0L,
                "a energia não chegou na bateria pelos cabos"));
    }

    /** Tanque: laterais recebem, a frente envia. */
    @GameTest(template = "platform")
    public static void tankSidesFillFrontDrains(GameTestHelper helper) {
        BlockPos pos = new BlockPos(4, 1, 4);
        FluidTankBlockEntity tank = (FluidTankBlockEntity) PoeTestUtil.place(helper, pos,
                ModBlocks.FLUID_TANKS.get(0).get());
        BlockPos abs = helper.absolutePos(pos);
        // WEST is a side and NORTH the front, mirroring the battery's face layout.
        var side = helper.getLevel().getCapability(Capabilities.FluidHandler.BLOCK,
                abs, Direction.WEST);
        var front = helper.getLevel().getCapability(Capabilities.FluidHandler.BLOCK,
                abs, Direction.NORTH);
        helper.assertTrue(side != null && front != null, "tanque sem capability");

        // EXECUTE really moves the fluid, so the side must accept some of the 500 mB of water.
        helper.assertTrue(side.fill(new FluidStack(Fluids.WATER, 500),
                IFluidHandler.FluidAction.EXECUTE) > 0, "lado recebe");
        // A fill through the front must accept 0 mB.
        helper.assertValueEqual(front.fill(new FluidStack(Fluids.WATER, 500),
                IFluidHandler.FluidAction.EXECUTE), 0, "frente não recebe");
        // The side must give nothing back even though the tank now holds water.
        helper.assertTrue(side.drain(100, IFluidHandler.FluidAction.EXECUTE).isEmpty(),
                "lado não envia");
        // The front must drain a non-empty stack of up to 100 mB.
        helper.assertTrue(!front.drain(100, IFluidHandler.FluidAction.EXECUTE).isEmpty(),
                "frente envia");
        // After the drain the tank must still report water as its fluid.
        helper.assertTrue(tank.getFluid().is(Fluids.WATER), "água guardada");
        helper.succeed();
    }

    /** Carregador: recarrega uma peça do exotraje. */
    @GameTest(template = "platform")
    public static void chargerChargesArmor(GameTestHelper helper) {
        PlasmaChargerBlockEntity charger = (PlasmaChargerBlockEntity) PoeTestUtil.place(helper,
                new BlockPos(4, 1, 4), ModBlocks.PLASMA_CHARGER.get());
        ItemStack chest = new ItemStack(
                ModExosuit.get(
                        PoeMaterial.VOLTIUM, ArmorItem.Type.CHESTPLATE));
        // The chestplate goes into slot 1, the slot that is read back after ticking.
        charger.getItems().setStackInSlot(1, chest);
        // Enche o carregador pela entrada sem fio.
        charger.receiveWireless(charger.capacity());
        // Five ticks give the charger time to move some of its stored energy into the piece.
        PoeTestUtil.tick(helper, charger, 5);
        // A stack without the ENERGY component reads as 0, so an uncharged piece fails the next
        // assertion.
        int energy = charger.getItems().getStackInSlot(1).getOrDefault(
                ModDataComponents.ENERGY.get(), 0);
        helper.assertTrue(energy > 0, "a peça não carregou");
        helper.succeed();
    }

    /** Solar: gera de dia, não à noite. */
    @GameTest(template = "platform", timeoutTicks = 200)
    public static void solarFollowsTheSun(GameTestHelper helper) {
        var panel = (RenewableBlockEntity) PoeTestUtil.place(helper, new BlockPos(4, 1, 4),
                ModBlocks.SOLAR_PANELS.get(0).get());

        // A one-element array lets the sequence lambdas write the baseline, since a local int
        // captured by a lambda must be effectively final.
        int[] before = new int[1];
        // Each phase sets the time, idles 25 ticks so the panel settles, samples, idles 25 more
        // and compares. Night must leave the sample unchanged, and noon must raise it.
        helper.startSequence()
                .thenExecute(() -> helper.setDayTime(18000)) // meia-noite
                .thenIdle(25) // espera antes da amostra
                .thenExecute(() -> before[0] = panel.getEnergyStorage().getEnergyStored())
                .thenIdle(25)
                .thenExecute(() -> {
                    helper.assertValueEqual(panel.getEnergyStorage().getEnergyStored(),
                            before[0], "gerou à noite sem a Lente Lunar");
                    // Time 6000 is vanilla noon, after 18000 midnight in the first phase.
                    helper.setDayTime(6000); // meio-dia
                })
                .thenIdle(25)
                .thenExecute(() -> before[0] = panel.getEnergyStorage().getEnergyStored())
                .thenIdle(25)
                .thenExecute(() -> helper.assertTrue(
                        panel.getEnergyStorage().getEnergyStored() > before[0],
                        "não gerou ao meio-dia"))
                .thenSucceed();
    }

    /** Reator formado: liga por botão, abastece, gera e desliga por botão. */
    @GameTest(template = "platform", timeoutTicks = 200)
    public static void reactorBurnsFuel(GameTestHelper helper) {
        // The controller position is converted to absolute coordinates because ReactorBuilder
        // works on the level directly.
        var controller = helper.absolutePos(new BlockPos(4, 2, 1));
        ReactorBuilder.place(helper.getLevel(),
                ReactorBuilder.plan(controller, Direction.NORTH, 5), 999);
        // The block entity is read from the level rather than from PoeTestUtil.place, because
        // ReactorBuilder placed the blocks.
        var reactor = (ReactorControllerBlockEntity)
                helper.getLevel().getBlockEntity(controller);
        helper.assertTrue(reactor != null, "controlador não colocado");
        PoeTestUtil.tick(helper, reactor, 1); // o 1º tick forma a estrutura
        // A formed size of 5 matches the size passed to plan above.
        helper.assertValueEqual(reactor.getFormedSize(), 5, "reator formado");

        // Botão: liga.
        reactor.handleMenuButton(ReactorMenu.BUTTON_TOGGLE);
        // Two plasma cells are loaded after the toggle.
        reactor.getFuelSlot().setStackInSlot(0,
                new ItemStack(ModItems.PLASMA_CELL.get(), 2));
        // The reactor runs for the configured startup ticks plus 10, so it should be past startup.
        PoeTestUtil.tick(helper, reactor, PoeConfig.REACTOR_STARTUP_TICKS.get() + 10);
        helper.assertTrue(reactor.isActive(), "reator não ligou");
        // An empty slot means both cells left the fuel slot.
        helper.assertTrue(reactor.getFuelSlot().getStackInSlot(0).isEmpty(),
                "o combustível deveria ir para o tanque");
        helper.assertTrue(reactor.getEnergyStorage().getEnergyStored() > 0,
                "reator não gerou energia");

        // Botão de novo: desliga.
        reactor.handleMenuButton(ReactorMenu.BUTTON_TOGGLE);
        // Energy is zeroed after the second toggle, so any FE that appears during the next 5 ticks
        // can only come from generation.
        reactor.getEnergyStorage().setEnergy(0);
        PoeTestUtil.tick(helper, reactor, 5);
        // A stored value still at 0 after five ticks shows the switched-off reactor produced
        // nothing.
        helper.assertValueEqual(reactor.getEnergyStorage().getEnergyStored(), 0,
                "desligado não gera");
        helper.succeed();
    }
}
