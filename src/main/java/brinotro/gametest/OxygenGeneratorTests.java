/*
 * Game tests for the oxygen generator, which turns water and energy into oxygen. Each test places
 * the generator through place(), which sets the block facing north and puts a tier-1 core in core
 * slot 0. waterBecomesOxygen calls work() by hand and checks each step, and runsOnItsOwn leaves
 * the ticking to the world. The two remaining tests check that the generator fills itself from a
 * neighbouring water source and that a refinery pulls oxygen out of it.
 */
package brinotro.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import brinotro.config.PoeConfig;
import brinotro.machine.AbstractMachineBlock;
import brinotro.oxygen.OxygenGeneratorBlockEntity;
import brinotro.refinery.OreRefineryBlockEntity;
import brinotro.refinery.OreRefineryStructure;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModFluids;
import brinotro.registry.ModItems;

/**
 * The oxygen generator: it takes WATER, takes ENERGY, makes OXYGEN. All three
 * in one block, all three limited, all three consumed at the same time.
 */
@GameTestHolder("brinotro")
@PrefixGameTestTemplate(false)
public class OxygenGeneratorTests {

    private static OxygenGeneratorBlockEntity place(GameTestHelper h, BlockPos pos) {
        h.setBlock(pos, ModBlocks.OXYGEN_GENERATOR.get().defaultBlockState()
                .setValue(AbstractMachineBlock.FACING, Direction.NORTH));
        // The block entity is read back after setBlock, so the core goes into the instance the
        // level now holds.
        OxygenGeneratorBlockEntity gen = h.getBlockEntity(pos);
        gen.getCore().setStackInSlot(0, new ItemStack(ModItems.TIER_CORE_1.get()));
        return gen;
    }

    /** Makes oxygen from water AND energy, at the rate the configuration says. */
    @GameTest(template = PoeTestUtil.PLATFORM)
    public static void waterBecomesOxygen(GameTestHelper h) {
        OxygenGeneratorBlockEntity gen = place(h, new BlockPos(4, 2, 4));

        // With an empty tank the status is no water, not no energy, so the water check comes
        // before the energy check.
        gen.work(h.getLevel());                 // no water (or energy) yet
        h.assertValueEqual(gen.getStatus(), OxygenGeneratorBlockEntity.STATUS_NO_WATER, "sem água");

        // A fill through the combined handler lands in the water tank, which getWater() reads
        // below.
        gen.getFluidHandler().fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE);
        gen.work(h.getLevel());                 // water, but no electricity
        h.assertValueEqual(gen.getStatus(), OxygenGeneratorBlockEntity.STATUS_NO_ENERGY, "sem energia");

        gen.getEnergyStorage().setEnergy(100_000);
        // The rate is the tier-1 entry, matching the core fitted by place().
        int rate = PoeConfig.byTier(PoeConfig.OXYGEN_RATE, 1);
        for (int i = 0; i < 10; i++) gen.work(h.getLevel());

        h.assertValueEqual(gen.getStatus(), OxygenGeneratorBlockEntity.STATUS_WORKING, "fazendo oxigênio");
        // Each work() call adds rate mB. If rate were 2 and the water cost 3 per mB, ten calls
        // would give 20 mB of oxygen and leave 1000 - 60 = 940 mB of water.
        h.assertValueEqual(gen.getOxygen().getFluidAmount(), 10 * rate, "mB por tick do T1");
        h.assertTrue(gen.getOxygen().getFluid().is(ModFluids.OXYGEN.get()), "é oxigênio");
        h.assertValueEqual(gen.getWater().getFluidAmount(),
                1000 - 10 * rate * PoeConfig.OXYGEN_WATER_PER_MB.get(), "gastou a água");
        // Energy is charged per call as energyFor(rate), so ten calls cost ten times that.
        h.assertValueEqual(gen.getEnergyStorage().getEnergyStored(), 100_000 - 10 * gen.energyFor(rate), "gastou FE");

        // It accepts no other fluid, and the oxygen it made can be drained.
        h.assertValueEqual(gen.getFluidHandler()
                .fill(new FluidStack(Fluids.LAVA, 1000), IFluidHandler.FluidAction.EXECUTE), 0, "lava não entra");
        // SIMULATE only reads the amount, and the handler returns all 10 * rate mB of oxygen from
        // the oxygen tank.
        h.assertValueEqual(gen.getFluidHandler()
                .drain(1000, IFluidHandler.FluidAction.SIMULATE).getAmount(), 10 * rate, "o oxigênio sai");
        h.succeed();
    }

    /** Placed beside a SOURCE of water, it fills its own tank and runs. */
    @GameTest(template = PoeTestUtil.PLATFORM, timeoutTicks = 200)
    public static void drawsFromAdjacentWaterSource(GameTestHelper h) {
        OxygenGeneratorBlockEntity gen = place(h, new BlockPos(4, 2, 4));
        // Energy starts full, so the only thing the generator still needs is water.
        gen.getEnergyStorage().setEnergy(gen.getEnergyStorage().getMaxEnergyStored());

        // The water source sits one block east, beside the generator. succeedWhen retries the
        // assertion on each tick until it passes or the 200-tick timeout ends.
        h.setBlock(new BlockPos(5, 2, 4), Blocks.WATER);

        h.succeedWhen(() -> h.assertTrue(gen.getOxygen().getFluidAmount() > 0,
                "fez oxigênio com a água da fonte"));
    }

    /**
     * Unlike waterBecomesOxygen, nothing here calls work(): the level's own ticking must change
     * the status, set the block's ACTIVE property and make more than 100 mB of oxygen.
     */
    @GameTest(template = PoeTestUtil.PLATFORM, timeoutTicks = 100)
    public static void runsOnItsOwn(GameTestHelper h) {
        OxygenGeneratorBlockEntity gen = place(h, new BlockPos(4, 2, 4));
        gen.getFluidHandler().fill(new FluidStack(Fluids.WATER, 8000), IFluidHandler.FluidAction.EXECUTE);
        gen.getEnergyStorage().setEnergy(gen.getEnergyStorage().getMaxEnergyStored());

        h.succeedWhen(() -> {
            h.assertValueEqual(gen.getStatus(), OxygenGeneratorBlockEntity.STATUS_WORKING, "status");
            h.assertTrue(h.getBlockState(new BlockPos(4, 2, 4)).getValue(AbstractMachineBlock.ACTIVE), "aceso");
            h.assertTrue(gen.getOxygen().getFluidAmount() > 100, "fez oxigênio");
        });
    }

    /** The refinery pulls the oxygen out of a generator placed next to its casing. */
    @GameTest(template = PoeTestUtil.PLATFORM)
    public static void feedsTheRefinery(GameTestHelper h) {
        OreRefineryBlockEntity refinery = RefineryTests.refinery(h, true, 1, 1);

        // The generator sits against the casing, outside the machine.
        BlockPos casing = OreRefineryStructure.at(h.absolutePos(RefineryTests.CONTROLLER), Direction.NORTH, 0, 0, 1);
        // Stepping against left(NORTH) from that casing block moves out of the structure, so the
        // generator touches the casing without taking a structure position.
        BlockPos outside = casing.relative(OreRefineryStructure.left(Direction.NORTH).getOpposite());
        // The position is absolute, so the level is used directly instead of the helper. Flag 3
        // updates neighbours and sends the change to clients.
        h.getLevel().setBlock(outside, ModBlocks.OXYGEN_GENERATOR.get().defaultBlockState()
                .setValue(AbstractMachineBlock.FACING, Direction.NORTH), 3);
        OxygenGeneratorBlockEntity gen = (OxygenGeneratorBlockEntity) h.getLevel().getBlockEntity(outside);
        gen.getOxygen().fill(new FluidStack(ModFluids.OXYGEN.get(), 4000), IFluidHandler.FluidAction.EXECUTE);

        // At 250 mB per transfer, as the message below says, 16 calls move 16 * 250 = 4000 mB, the
        // exact amount put in.
        for (int i = 0; i < 16; i++) refinery.transferPorts(h.getLevel());

        h.assertValueEqual(refinery.getOxygen().getFluidAmount(), 4000, "o oxigênio foi para a refinaria (250 mB por vez)");
        h.assertValueEqual(gen.getOxygen().getFluidAmount(), 0, "saiu do gerador");
        h.succeed();
    }
}
