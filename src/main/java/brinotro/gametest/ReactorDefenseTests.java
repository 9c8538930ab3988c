/*
 * Game tests that build reactor multiblocks and force-field blocks on the "platform" template,
 * then check their behaviour through accessors, menu buttons and direct calls to tick and event
 * methods. Reactor tests go through the reactor helper, which places a structure, ticks once so
 * the controller validates it, and can load fuel and switch the reactor on. Heat, coolant stock,
 * tank levels and report severity are then compared with values derived from PoeConfig after a
 * counted number of ticks. Force-field tests go through the field helper, which places the block,
 * fills its energy and ticks it once before anything is asserted. ForceFieldRules holds state
 * shared across tests, so forceFieldRulesJson swaps it in and restores it in a finally block.
 */
package brinotro.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;

import brinotro.bridge.QuantumBridgeBlockEntity;
import brinotro.config.PoeConfig;
import brinotro.forcefield.ForceFieldBlockEntity;
import brinotro.forcefield.ForceFieldManager;
import brinotro.forcefield.ForceFieldRules;
import brinotro.machine.AbstractMachineBlock;
import brinotro.machine.MachineReport;
import brinotro.machine.RedstoneMode;
import brinotro.reactor.CellValues;
import brinotro.reactor.ReactorBuilder;
import brinotro.reactor.ReactorControllerBlockEntity;
import brinotro.reactor.ReactorCoolants;
import brinotro.reactor.ReactorMenu;
import brinotro.reactor.ReactorPartBlock;
import brinotro.reactor.ReactorThermal;
import brinotro.reactor.ReactorValidator;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModFluids;
import brinotro.registry.ModItems;

/**
 * Testes do reator (calor, refrigerante, emergência, meltdown) e do Escudo de Força.
 */
@GameTestHolder("brinotro")
@PrefixGameTestTemplate(false)
public class ReactorDefenseTests {

    /** Reator formado; com {@code start}, recebe Células de Plasma e é ligado. */
    private static ReactorControllerBlockEntity reactor(GameTestHelper h, int size, boolean start) {
        // For size 5 half is 2 and the controller sits at relative (4, 2, 2); for size 3 half is 1
        // and it sits at (4, 2, 3). Integer division makes an even size round down.
        int half = (size - 1) / 2;
        BlockPos controller = h.absolutePos(new BlockPos(4, 2, 4 - half));
        // Builds the whole structure from the plan computed for the controller position, facing
        // north, at the requested size.
        ReactorBuilder.place(h.getLevel(),
                ReactorBuilder.plan(controller, Direction.NORTH, size), 9999);
        ReactorControllerBlockEntity reactor =
                (ReactorControllerBlockEntity) h.getLevel().getBlockEntity(controller);
        h.assertTrue(reactor != null, "controlador não colocado");
        // One tick lets the controller examine the placed structure; without it getFormedSize
        // would be checked before any validation had run.
        PoeTestUtil.tick(h, reactor, 1);
        h.assertValueEqual(reactor.getFormedSize(), size, "reator formado");
        if (start) {
            // Four Plasma Cells are put straight into the fuel slot, bypassing any insertion
            // filter, before the toggle button is pressed.
            reactor.getFuelSlot().setStackInSlot(0, new ItemStack(ModItems.PLASMA_CELL.get(), 4));
            reactor.handleMenuButton(ReactorMenu.BUTTON_TOGGLE);
        }
        return reactor;
    }

    // ===== Termodinâmica =====

    /** Sem refrigerante, o calor cresce a cada tick. */
    @GameTest(template = "platform")
    public static void reactorHeatsWithoutCoolant(GameTestHelper h) {
        ReactorControllerBlockEntity reactor = reactor(h, 5, true);
        // The expected heat is exactly perTick × 50, so the assertion only holds if heat grows
        // linearly and nothing is removed while no coolant is present.
        int perTick = PoeConfig.reactorHeatPerTick(5);
        PoeTestUtil.tick(h, reactor, 50);
        h.assertTrue(reactor.isActive(), "reator ligado");
        h.assertValueEqual(reactor.getThermal().getHeat(), (long) perTick * 50,
                "calor depois de 50 ticks");
        h.assertTrue(reactor.getThermal().temperature() > 20, "a temperatura subiu");
        h.succeed();
    }

    /** Refrigerante sólido: o gelo mantém o reator frio. */
    @GameTest(template = "platform")
    public static void reactorIceKeepsItCold(GameTestHelper h) {
        ReactorControllerBlockEntity reactor = reactor(h, 5, true);
        // insertItem returns what was not accepted, so an empty remainder means both ice blocks
        // went into the coolant stock through the fuel input.
        ItemStack left = reactor.getFuelInput().insertItem(0, new ItemStack(Items.ICE, 2), false);
        h.assertTrue(left.isEmpty(), "o gelo entrou como refrigerante");

        PoeTestUtil.tick(h, reactor, 50);
        h.assertValueEqual(reactor.getThermal().getHeat(), 0L, "frio com gelo");
        // Heat reading 0 while the stock drops from 2 to 1 shows that coolant is spent as heat
        // appears, and that a single ice absorbs the whole 50-tick load.
        h.assertValueEqual(reactor.getThermal().getCoolantCount(), 1,
                "50 ticks x 2 = 100 de calor: gastou 1 gelo (400)");
        h.succeed();
    }

    /** Refrigerante líquido: lava é recusada, água e Criofluido esfriam. */
    @GameTest(template = "platform")
    public static void reactorFluidCoolants(GameTestHelper h) {
        ReactorControllerBlockEntity reactor = reactor(h, 5, true);
        // fill returns the amount accepted; 0 means the coolant input rejects the whole 1000 mB of
        // lava.
        h.assertValueEqual(reactor.getCoolantInput().fill(new FluidStack(Fluids.LAVA, 1000),
                IFluidHandler.FluidAction.EXECUTE), 0, "lava não é refrigerante");

        reactor.getCoolantInput().fill(new FluidStack(Fluids.WATER, 1000),
                IFluidHandler.FluidAction.EXECUTE);
        PoeTestUtil.tick(h, reactor, 50);
        h.assertValueEqual(reactor.getThermal().getHeat(), 0L, "frio com água");
        // Starting from 1000 mB, 500 mB left after 50 ticks means 500 mB of water covered the heat
        // produced in that time.
        h.assertValueEqual(reactor.getThermal().getTank().getFluidAmount(), 500,
                "500 mB de água para 100 de calor");

        // setFluid writes the tank directly and replaces the leftover water, so the Cryofluid
        // figure below is measured from a full 1000 mB.
        reactor.getThermal().getTank().setFluid(new FluidStack(ModFluids.CRYOFLUID.get(), 1000));
        PoeTestUtil.tick(h, reactor, 50);
        h.assertValueEqual(reactor.getThermal().getHeat(), 0L, "frio com Criofluido");
        // Up to 3 mB of Cryofluid may be spent over 50 ticks; more than that fails the test.
        h.assertTrue(1000 - reactor.getThermal().getTank().getFluidAmount() <= 3,
                "Criofluido rende muito: gastou " + (1000 - reactor.getThermal().getTank().getFluidAmount()) + " mB");
        h.succeed();
    }

    /** A Porta de Fluidos na carcaça leva ao tanque de refrigerante. */
    @GameTest(template = "platform")
    public static void reactorFluidPort(GameTestHelper h) {
        ReactorControllerBlockEntity reactor = reactor(h, 5, false);
        // For size 5 the shell lies two blocks from the centre, so offset (-2, 1, 1) replaces a
        // block of the west wall with the port.
        BlockPos center = ReactorValidator.center(reactor.getBlockPos(), Direction.NORTH, 5);
        BlockPos port = center.offset(-2, 1, 1);
        h.getLevel().setBlock(port, ModBlocks.STRUCTURE_FLUID_PORT.get().defaultBlockState(), 3);
        // A porta só entra na próxima revalidação; os ticks forçam que ela aconteça.
        for (int i = 0; i < PoeConfig.CHECK_INTERVAL.get() + 1; i++) reactor.serverTick(h.getLevel());
        // The structure must still count as formed with the port taking the place of a shell
        // block.
        h.assertValueEqual(reactor.getFormedSize(), 5, "continua formado com a porta");

        // Queried from the west face, which is the outer side of the wall the port was placed in.
        IFluidHandler handler = h.getLevel().getCapability(Capabilities.FluidHandler.BLOCK,
                port, Direction.WEST);
        h.assertTrue(handler != null, "a Porta de Fluidos expõe o tanque");
        h.assertValueEqual(handler.fill(new FluidStack(Fluids.WATER, 2000),
                IFluidHandler.FluidAction.EXECUTE), 2000, "água entrou");
        // The 2000 mB did not stay in the port; they are read back from the reactor's own coolant
        // tank.
        h.assertValueEqual(reactor.getThermal().getTank().getFluidAmount(), 2000,
                "no tanque de refrigerante");
        h.succeed();
    }

    /** O refrigerante entra por qualquer bloco da carcaça; da Ponte, pela parede do reator. */
    @GameTest(template = "platform")
    public static void reactorCoolantThroughAnyShellBlock(GameTestHelper h) {
        ReactorControllerBlockEntity reactor = reactor(h, 5, true);
        BlockPos center = ReactorValidator.center(reactor.getBlockPos(), Direction.NORTH, 5);

        // Cápsula Cryo na mão.
        ItemStack capsule = new ItemStack(ModItems.CRYO_CAPSULE.get(), 3);
        // The stack holds three capsules, but the value is compared with cryoHeat(1), so itemHeat
        // is checked against the single-cell figure.
        h.assertValueEqual(ReactorCoolants.itemHeat(capsule), CellValues.cryoHeat(1),
                "calor da Cápsula Cryo");

        // Um bloco qualquer do anel externo: não há porta nenhuma sendo usada.
        BlockPos edge = center.offset(-2, -2, 0);
        // Offset (-2, -2, 0) is a bottom edge block of the west wall, an ordinary shell block
        // rather than a port.
        IItemHandler items = h.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, edge, Direction.WEST);
        h.assertTrue(items != null, "a carcaça aceita itens");
        h.assertTrue(items.insertItem(0, capsule, false).isEmpty(), "as cápsulas entraram");
        // All three capsules are counted in the reactor's coolant stock after going in through the
        // shell block.
        h.assertValueEqual(reactor.getThermal().getCoolantCount(), 3, "3 cápsulas guardadas");

        // E o mesmo vale para líquidos.
        IFluidHandler fluids = h.getLevel().getCapability(Capabilities.FluidHandler.BLOCK, edge, Direction.WEST);
        h.assertTrue(fluids != null, "a carcaça aceita líquido");
        h.assertValueEqual(fluids.fill(new FluidStack(Fluids.WATER, 1000),
                IFluidHandler.FluidAction.EXECUTE), 1000, "água entrou");

        PoeTestUtil.tick(h, reactor, 50);
        h.assertValueEqual(reactor.getThermal().getHeat(), 0L, "frio");
        // Same start as reactorIceKeepsItCold, but here 3 capsules drop to 2 while the water is
        // also present in the tank.
        h.assertValueEqual(reactor.getThermal().getCoolantCount(), 2, "gastou 1 cápsula (64.000 cobre muito tempo)");

        // A Ponte leva as cápsulas do baú até a parede do reator.
        h.setBlock(new BlockPos(8, 2, 8), Blocks.CHEST);
        IItemHandler chest = h.getLevel().getCapability(Capabilities.ItemHandler.BLOCK,
                h.absolutePos(new BlockPos(8, 2, 8)), null);
        chest.insertItem(0, new ItemStack(ModItems.CRYO_CAPSULE.get(), 5), false);

        h.setBlock(new BlockPos(8, 2, 7),
                ModBlocks.QUANTUM_BRIDGE.get().defaultBlockState().setValue(AbstractMachineBlock.FACING, Direction.SOUTH));
        QuantumBridgeBlockEntity emitter = (QuantumBridgeBlockEntity) h.getBlockEntity(new BlockPos(8, 2, 7));
        // A tier 5 core and a full energy buffer are set before the emitter is ticked.
        emitter.getCore().setStackInSlot(0, PoeTestUtil.core(5));
        emitter.getEnergyStorage().setEnergy(emitter.getEnergyStorage().getMaxEnergyStored());

        // O receptor fica encostado na carcaça do reator.
        h.setBlock(new BlockPos(7, 2, 4),
                ModBlocks.QUANTUM_BRIDGE.get().defaultBlockState().setValue(AbstractMachineBlock.FACING, Direction.WEST));
        QuantumBridgeBlockEntity receiver = (QuantumBridgeBlockEntity) h.getBlockEntity(new BlockPos(7, 2, 4));
        // Marks this bridge as the receiving end, facing west so it sits against the reactor
        // shell.
        receiver.setReceiver(true);

        // The link is stored as a dimension plus an absolute position, so the relative test
        // coordinates are converted first.
        emitter.addLink(GlobalPos.of(h.getLevel().dimension(), h.absolutePos(new BlockPos(7, 2, 4))));
        // Three machine ticks of the emitter are enough to move all five capsules; the count below
        // depends on that.
        for (int i = 0; i < 3; i++) AbstractMachineBlock.tickMachine(h.getLevel(), emitter);

        // 2 capsules left after the earlier ticking plus the 5 delivered by the bridge gives 7.
        h.assertValueEqual(reactor.getThermal().getCoolantCount(), 7, "a Ponte entregou 5 cápsulas na parede do reator");
        h.succeed();
    }

    /** Emergência: fria na marra, à custa do estoque. */
    @GameTest(template = "platform")
    public static void reactorEmergencyAndRedstone(GameTestHelper h) {
        ReactorControllerBlockEntity reactor = reactor(h, 5, true);
        ReactorThermal thermal = reactor.getThermal();
        // Starting at half of maxHeat leaves heat for the emergency mode to remove.
        thermal.setHeat(thermal.maxHeat() / 2);
        reactor.getFuelInput().insertItem(0, new ItemStack(Items.ICE, 4), false);

        // The emergency button both switches the machine off and sets the emergency flag, as the
        // next two checks confirm.
        reactor.handleMenuButton(ReactorMenu.BUTTON_EMERGENCY);
        h.assertFalse(reactor.isMachineEnabled(), "emergência desligou");
        h.assertTrue(thermal.isEmergency(), "em emergência");

        long before = thermal.getHeat();
        PoeTestUtil.tick(h, reactor, 20);
        int perTick = PoeConfig.reactorHeatPerTick(5);
        // The threshold is the passive cooling for 20 ticks: perTick × REACTOR_PASSIVE_COOLING ×
        // 20. The emergency drop must exceed it strictly.
        long passive = (long) perTick * PoeConfig.REACTOR_PASSIVE_COOLING.get() * 20;
        h.assertTrue(before - thermal.getHeat() > passive,
                "a emergência esfria mais que o resfriamento passivo");
        // Starting from 4 ice, a count below 4 shows the emergency cooling drew on the stored
        // coolant.
        h.assertTrue(thermal.getCoolantCount() < 4, "a emergência gastou gelo");

        // Em modo HIGH, sem sinal de redstone, o reator não liga.
        thermal.setHeat(0);
        // In HIGH mode the reactor needs a redstone signal, and none is placed, so the toggle
        // below must not start it.
        reactor.setRedstoneMode(RedstoneMode.HIGH);
        reactor.handleMenuButton(ReactorMenu.BUTTON_TOGGLE);
        PoeTestUtil.tick(h, reactor, 30);
        h.assertFalse(reactor.isActive(), "sem sinal de redstone, parado");
        // Heat was reset to 0 and stays there, which shows no heat is produced while the reactor
        // is not running.
        h.assertValueEqual(thermal.getHeat(), 0L, "parado não esquenta");
        h.succeed();
    }

    /** Alarme, perigo e o aviso no tablet; meltdown OFF trava o reator. */
    @GameTest(template = "platform")
    public static void reactorWarningsAndMeltdownOff(GameTestHelper h) {
        ReactorControllerBlockEntity reactor = reactor(h, 5, true);
        ReactorThermal thermal = reactor.getThermal();
        // Runs two ticks past the startup period, so the severity checks below apply to a reactor
        // past startup.
        PoeTestUtil.tick(h, reactor, PoeConfig.REACTOR_STARTUP_TICKS.get() + 2);

        // Multiplying before dividing keeps integer precision. With a max of 10000 and an alarm at
        // 80 %, this sets 7000, below the alarm line.
        thermal.setHeat(thermal.maxHeat() * (PoeConfig.REACTOR_ALARM_PERCENT.get() - 10) / 100);
        // No tick runs between setHeat and report, so the report is built from the heat just set.
        h.assertValueEqual(reactor.report().severity(), MachineReport.OK, "quente mas seguro");

        // Danger percent plus 5: with a max of 10000 and danger at 90 %, this sets 9500.
        thermal.setHeat(thermal.maxHeat() * (PoeConfig.REACTOR_DANGER_PERCENT.get() + 5) / 100);
        // One tick passes before the report is read, and at danger level the severity must then be
        // ERROR.
        PoeTestUtil.tick(h, reactor, 1);
        h.assertValueEqual(reactor.report().severity(), MachineReport.ERROR, "perigo vira erro no tablet");

        // Meltdown OFF: trava o reator desligado.
        reactor.meltdown(h.getLevel(), PoeConfig.MeltdownMode.OFF);
        h.assertTrue(thermal.isLocked(), "meltdown OFF trava");
        // Pressing toggle while the reactor is locked must leave it inactive after three ticks.
        reactor.handleMenuButton(ReactorMenu.BUTTON_TOGGLE);
        PoeTestUtil.tick(h, reactor, 3);
        h.assertFalse(reactor.isActive(), "travado não liga");
        h.succeed();
    }

    /** Meltdown DANO: fere e queima quem está dentro, sem quebrar blocos. */
    @GameTest(template = "platform")
    public static void reactorMeltdownDamage(GameTestHelper h) {
        ReactorControllerBlockEntity reactor = reactor(h, 5, false);
        BlockPos center = ReactorValidator.center(reactor.getBlockPos(), Direction.NORTH, 5);

        // EntityType.create may return null, which the assertion reports instead of letting moveTo
        // throw.
        Cow cow = EntityType.COW.create(h.getLevel());
        h.assertTrue(cow != null, "vaca");
        // The cow is placed at the bottom centre of the structure's centre block, inside the
        // reactor.
        cow.moveTo(Vec3.atBottomCenterOf(center));
        h.getLevel().addFreshEntity(cow);
        float health = cow.getHealth();

        reactor.meltdown(h.getLevel(), PoeConfig.MeltdownMode.DAMAGE);
        // A dead cow also passes, since the damage may kill it outright.
        h.assertTrue(cow.getHealth() < health || cow.isDeadOrDying(), "a vaca se machucou");
        h.assertTrue(cow.getRemainingFireTicks() > 0 || cow.isDeadOrDying(), "a vaca pegou fogo");
        // Two blocks west of the centre on a size 5 reactor is expected to be a Plasma Stabilizer,
        // and the DAMAGE mode must leave it in place.
        h.assertValueEqual(h.getLevel().getBlockState(center.offset(-2, 0, 0)).getBlock(),
                ModBlocks.PLASMA_STABILIZER.get(), "blocos intactos");
        h.assertTrue(reactor.getThermal().isLocked(), "travado depois do meltdown");
        // Removes the cow so it does not stay in the world after the test.
        cow.discard();
        h.succeed();
    }

    /** Meltdown EXPLOSÃO e CATASTROFE demolem o reator. */
    @GameTest(template = "platform", batch = "meltdown_explosion")
    public static void reactorMeltdownExplosion(GameTestHelper h) {
        // A size 3 reactor has a single layer around its centre, so the six blocks next to the
        // centre are checked.
        ReactorControllerBlockEntity reactor = reactor(h, 3, false);
        BlockPos center = ReactorValidator.center(reactor.getBlockPos(), Direction.NORTH, 3);

        reactor.meltdown(h.getLevel(), PoeConfig.MeltdownMode.EXPLOSION);
        int air = 0;
        for (Direction dir : Direction.values()) {
            if (h.getLevel().getBlockState(center.relative(dir)).isAir()) air++;
        }
        // At least three of the six neighbours must be air after the explosion.
        h.assertTrue(air >= 3, "a explosão abriu o reator (" + air + " estabilizadores destruídos)");
        h.succeed();
    }

    /**
     * Runs in its own batch, like the explosion test, and checks that CATASTROPHIC mode leaves no
     * reactor part in the 3 × 3 × 3 cube around the centre.
     */
    @GameTest(template = "platform", batch = "meltdown_catastrophic")
    public static void reactorMeltdownCatastrophic(GameTestHelper h) {
        ReactorControllerBlockEntity reactor = reactor(h, 3, false);
        BlockPos controller = reactor.getBlockPos();
        BlockPos center = ReactorValidator.center(controller, Direction.NORTH, 3);

        reactor.meltdown(h.getLevel(), PoeConfig.MeltdownMode.CATASTROPHIC);
        // The cube from -1 to +1 on each axis covers the whole size 3 structure; no
        // ReactorPartBlock and no controller may remain in it.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    h.assertTrue(!(h.getLevel().getBlockState(pos).getBlock() instanceof ReactorPartBlock)
                            && h.getLevel().getBlockState(pos).getBlock() != ModBlocks.REACTOR_CONTROLLER.get(),
                            "sobrou peça do reator em " + pos);
                }
            }
        }
        h.succeed();
    }

    // ===== Escudo de Força =====

    private static ForceFieldBlockEntity field(GameTestHelper h, BlockPos pos, int tier) {
        // A tier of 0 leaves the core slot empty; energy is filled to the maximum and one server
        // tick runs, so radius and status are computed before the caller checks them.
        ForceFieldBlockEntity field = (ForceFieldBlockEntity) PoeTestUtil.place(h, pos,
                ModBlocks.FORCE_FIELD.get());
        if (tier > 0) field.getCore().setStackInSlot(0, PoeTestUtil.core(tier));
        field.getEnergyStorage().setEnergy(field.getEnergyStorage().getMaxEnergyStored());
        field.serverTick(h.getLevel());
        return field;
    }

    /**
     * Checks radius and per-tick cost without a core and with a tier 5 core, then that the dome
     * covering a point disappears when energy runs out.
     */
    @GameTest(template = "platform")
    public static void forceFieldRadiusAndCost(GameTestHelper h) {
        ForceFieldBlockEntity small = field(h, new BlockPos(2, 2, 2), 0);
        h.assertValueEqual(small.radius(), PoeConfig.byTier(PoeConfig.FORCE_FIELD_RADIUS, 0), "raio sem núcleo");
        // The cost per tick is the radius multiplied by the FE-per-radius setting.
        h.assertValueEqual(small.costPerTick(),
                small.radius() * PoeConfig.FORCE_FIELD_FE_PER_RADIUS.get(), "consumo");

        ForceFieldBlockEntity big = field(h, new BlockPos(6, 2, 6), 5);
        h.assertValueEqual(big.radius(), PoeConfig.byTier(PoeConfig.FORCE_FIELD_RADIUS, 5), "raio T5");
        h.assertValueEqual(small.getStatus(), ForceFieldBlockEntity.STATUS_WORKING, "ligado");

        // The point is one block east of the small field at relative (2, 2, 2), at the centre of
        // that block.
        Vec3 inside = h.absoluteVec(new Vec3(3.5, 2.5, 2.5));
        h.assertTrue(ForceFieldManager.isProtected(h.getLevel(), inside), "dentro da cúpula");

        // Both fields are drained and ticked so that neither can still cover the point when
        // isProtected is asked again.
        big.getEnergyStorage().setEnergy(0);
        small.getEnergyStorage().setEnergy(0);
        small.serverTick(h.getLevel());
        big.serverTick(h.getLevel());
        h.assertValueEqual(small.getStatus(), ForceFieldBlockEntity.STATUS_NO_ENERGY, "sem energia");
        h.assertFalse(ForceFieldManager.isProtected(h.getLevel(), inside), "sem energia, sem cúpula");
        h.succeed();
    }

    /** O spawn natural hostil dentro da cúpula falha no evento. */
    @GameTest(template = "platform")
    public static void forceFieldBlocksHostileSpawn(GameTestHelper h) {
        // An untiered field at relative (4, 2, 4); the spawn checks below are made one block away
        // and 40 blocks away from it.
        field(h, new BlockPos(4, 2, 4), 0);

        Zombie inside = EntityType.ZOMBIE.create(h.getLevel());
        inside.moveTo(h.absoluteVec(new Vec3(5.5, 2.0, 4.5)));
        // The event is built by hand and passed straight to onSpawnCheck, so the result depends
        // only on that handler.
        MobSpawnEvent.PositionCheck check = new MobSpawnEvent.PositionCheck(
                inside, h.getLevel(), MobSpawnType.NATURAL, null);
        ForceFieldManager.onSpawnCheck(check);
        h.assertValueEqual(check.getResult(), MobSpawnEvent.PositionCheck.Result.FAIL,
                "zumbi não nasce dentro");

        Zombie far = EntityType.ZOMBIE.create(h.getLevel());
        // Forty blocks east of the field block, outside the radius of an untiered field.
        far.moveTo(h.absoluteVec(new Vec3(4.5, 2.0, 4.5)).add(40, 0, 0));
        MobSpawnEvent.PositionCheck outside = new MobSpawnEvent.PositionCheck(
                far, h.getLevel(), MobSpawnType.NATURAL, null);
        ForceFieldManager.onSpawnCheck(outside);
        h.assertTrue(outside.getResult() != MobSpawnEvent.PositionCheck.Result.FAIL,
                "fora da cúpula o campo não bloqueia");

        // Animais passam.
        Cow cow = EntityType.COW.create(h.getLevel());
        // Same spot as the zombie, so only the entity type differs between the two checks.
        cow.moveTo(h.absoluteVec(new Vec3(5.5, 2.0, 4.5)));
        MobSpawnEvent.PositionCheck animal = new MobSpawnEvent.PositionCheck(
                cow, h.getLevel(), MobSpawnType.NATURAL, null);
        ForceFieldManager.onSpawnCheck(animal);
        h.assertTrue(animal.getResult() != MobSpawnEvent.PositionCheck.Result.FAIL, "vaca pode nascer");

        // Ovos de spawn continuam funcionando.
        MobSpawnEvent.PositionCheck egg = new MobSpawnEvent.PositionCheck(
                inside, h.getLevel(), MobSpawnType.SPAWN_EGG, null);
        ForceFieldManager.onSpawnCheck(egg);
        h.assertTrue(egg.getResult() != MobSpawnEvent.PositionCheck.Result.FAIL,
                "ovo de spawn continua funcionando");
        h.succeed();
    }

    /** A cúpula empurra hostis para fora e deixa os animais em paz. */
    @GameTest(template = "platform")
    public static void forceFieldPushesHostiles(GameTestHelper h) {
        ForceFieldBlockEntity field = field(h, new BlockPos(4, 2, 4), 0);

        // spawnWithNoFreeWill keeps their AI from moving them; the zombie is two blocks east of
        // the field and the cow two blocks west.
        Zombie zombie = h.spawnWithNoFreeWill(EntityType.ZOMBIE, new BlockPos(6, 2, 4));
        Cow cow = h.spawnWithNoFreeWill(EntityType.COW, new BlockPos(2, 2, 4));
        // Velocity is cleared so any movement seen after the ticks comes from the field.
        zombie.setDeltaMovement(Vec3.ZERO);
        cow.setDeltaMovement(Vec3.ZERO);

        // Two field ticks run before velocities are read.
        field.serverTick(h.getLevel());
        field.serverTick(h.getLevel());

        Vec3 center = h.absoluteVec(new Vec3(4.5, 2.5, 4.5));
        // Unit vector from the field centre to the zombie. For a zombie at about (6.5, 2, 4.5)
        // this is about (0.97, -0.24, 0), so a dot product above 0.3 needs an outward push.
        Vec3 away = zombie.position().subtract(center).normalize();
        h.assertTrue(zombie.getDeltaMovement().dot(away) > 0.3,
                "o zumbi deveria ser empurrado para fora: " + zombie.getDeltaMovement());
        // A horizontal speed below 0.05 counts as not pushed.
        h.assertTrue(cow.getDeltaMovement().horizontalDistance() < 0.05, "a vaca não é empurrada");
        zombie.discard();
        cow.discard();
        h.succeed();
    }

    /** Uma explosão dentro da cúpula não quebra o campo nem os blocos protegidos. */
    @GameTest(template = "platform", batch = "force_field_explosion")
    public static void forceFieldExplosionKeepsBlocks(GameTestHelper h) {
        // A tier 2 field, with stone and planks placed inside its range.
        field(h, new BlockPos(4, 2, 4), 2);
        h.setBlock(new BlockPos(6, 2, 4), Blocks.STONE);
        h.setBlock(new BlockPos(5, 2, 6), Blocks.OAK_PLANKS);

        Vec3 at = h.absoluteVec(new Vec3(6.5, 3.0, 5.5));
        // A power 3 TNT-style explosion with no source entity, placed between the two test blocks.
        h.getLevel().explode(null, at.x, at.y, at.z, 3.0F, Level.ExplosionInteraction.TNT);

        h.assertBlockPresent(Blocks.STONE, new BlockPos(6, 2, 4));
        h.assertBlockPresent(Blocks.OAK_PLANKS, new BlockPos(5, 2, 6));
        // The field block itself must survive the blast too.
        h.assertBlockPresent(ModBlocks.FORCE_FIELD.get(), new BlockPos(4, 2, 4));
        h.succeed();
    }

    /**
     * Checks that the allowed and blocked lists parsed from JSON take precedence over the hostile
     * default.
     */
    @GameTest(template = "platform")
    public static void forceFieldRulesJson(GameTestHelper h) {
        // The finally block resets the rules to null even when an assertion throws, so later tests
        // do not run with these test lists.
        try {
            ForceFieldRules.setForTests(ForceFieldRules.parse(
                    "{ \"allowed\": [\"minecraft:zombie\"], \"blocked\": [\"minecraft:cow\"] }"));
            // The second argument is true for the hostile types and false for the animals. A
            // zombie passes because it is on the allowed list, even though it is hostile.
            h.assertFalse(ForceFieldRules.isBlocked(EntityType.ZOMBIE, true), "zumbi liberado");
            // A skeleton is on neither list, so being hostile is enough to block it.
            h.assertTrue(ForceFieldRules.isBlocked(EntityType.SKELETON, true), "esqueleto (hostil) barrado");
            // A cow is not hostile but is blocked because of the blocked list.
            h.assertTrue(ForceFieldRules.isBlocked(EntityType.COW, false), "vaca barrada pela lista");
            // A pig is on neither list and not hostile, so it passes.
            h.assertFalse(ForceFieldRules.isBlocked(EntityType.PIG, false), "porco passa");
        } finally {
            ForceFieldRules.setForTests(null);
        }
        h.succeed();
    }
}
