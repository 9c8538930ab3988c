/*
 * Tests the wind turbine and the fluid generator by placing each block entity on the "platform"
 * template and driving it directly through recalculate, serverTick or PoeTestUtil.tick. The
 * turbine tests share TURBINE and the rotor and clearRotor helpers, which map and clear the square
 * the blades sweep. Weather and rotor blocks are restored in finally blocks. The generator tests
 * fill the core, card and bucket slots one step at a time. They then compare status, tank amount
 * and stored FE against values derived from PoeConfig.
 */
package brinotro.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import brinotro.config.PoeConfig;
import brinotro.fluid.FluidCardType;
import brinotro.fluid.FluidGeneratorBlockEntity;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModItems;
import brinotro.renewable.RenewableBlockEntity;

/**
 * Energias renováveis e o gerador de fluidos: vento, efeitos do tempo, bloqueio da hélice,
 * status, taxa por tier do núcleo e o cano de saída.
 */
@GameTestHolder("brinotro")
@PrefixGameTestTemplate(false)
public class RenewableAndFluidTests {

    private static final BlockPos TURBINE = new BlockPos(4, 1, 4);

    /** Posição de um bloco da hélice relativa à turbina em TURBINE, para o leste e o topo. */
    private static BlockPos rotor(int east, int up) {
        // The hub is six blocks above the turbine and one block north. east and up offset from it,
        // so rotor(0, 0) is the hub and the -2..2 range below covers a 5x5 vertical square.
        return TURBINE.above(6).relative(Direction.NORTH).relative(Direction.EAST, east).above(up);
    }

    /** Limpa a área varrida pela hélice. */
    private static void clearRotor(GameTestHelper helper) {
        // Sets all 25 swept positions to air, so blocks left by the template or by an earlier step
        // do not count as obstructions.
        for (int east = -2; east <= 2; east++) {
            for (int up = -2; up <= 2; up++) {
                helper.setBlock(rotor(east, up), Blocks.AIR);
            }
        }
    }

    /** Recalcula a turbina e devolve a taxa dela. */
    private static int rate(GameTestHelper helper, RenewableBlockEntity turbina) {
        // Recalculating first makes the returned rate reflect the blocks and weather set just
        // before the call.
        turbina.recalculate(helper.getLevel());
        return turbina.getRate();
    }

    /** A turbina gera com vento, respeita o limite abaixo da altura mínima e enche o buffer. */
    @GameTest(template = "platform")
    public static void windTurbineGenerates(GameTestHelper helper) {
        RenewableBlockEntity turbina = PoeTestUtil.place(helper, TURBINE,
                ModBlocks.WIND_TURBINES.get(0).get());
        clearRotor(helper);

        int potencia = rate(helper, turbina);
        helper.assertValueEqual(turbina.getStatus(), RenewableBlockEntity.STATUS_OK, "status com vento");
        helper.assertTrue(potencia > 0, "a turbina gera");

        int topo = helper.absolutePos(TURBINE).getY() + 6;
        // The ceiling applies only when the test structure lands at or below the configured
        // minimum height. Above it, only a positive rate is required.
        if (topo <= PoeConfig.WIND_MIN_Y.get()) {
            // The bound is the reduced rate with the strongest gust applied. A maxRate of 100, a
            // factor of 0.5 and a gust of 0.2 give 100 * 0.5 * 1.2 = 60, and Math.ceil lets a rate
            // rounded up to the next integer still pass.
            double max = turbina.maxRate() * PoeConfig.WIND_MIN_FACTOR.get()
                    * (1 + PoeConfig.WIND_GUST.get());
            helper.assertTrue(potencia <= Math.ceil(max),
                    "abaixo da altura mínima: no máximo " + max + ", veio " + potencia);
        }

        // One server tick must add energy, which needs a positive rate and a buffer that is not
        // already full.
        int antes = turbina.getEnergyStorage().getEnergyStored();
        turbina.serverTick(helper.getLevel());
        helper.assertTrue(turbina.getEnergyStorage().getEnergyStored() > antes, "o buffer encheu");
        helper.succeed();
    }

    /** Chuva e tempestade alteram a taxa da turbina conforme a config. */
    @GameTest(template = "platform")
    public static void windTurbineWeather(GameTestHelper helper) {
        RenewableBlockEntity turbina = PoeTestUtil.place(helper, TURBINE,
                ModBlocks.WIND_TURBINES.get(4).get());
        clearRotor(helper);
        ServerLevel level = helper.getLevel();
        // The current weather is saved because setRainLevel and setThunderLevel change the shared
        // level, and the finally block puts it back.
        float chuvaAntes = level.getRainLevel(1);
        float trovaoAntes = level.getThunderLevel(1);

        try {
            int seco = rate(helper, turbina);

            // Rain stays at 1 when thunder is raised, so the storm rate is measured with both at
            // full strength.
            level.setRainLevel(1f);
            int chuvoso = rate(helper, turbina);
            level.setThunderLevel(1f);
            int tempestade = rate(helper, turbina);

            // A tolerance of one allows for integer rounding. With a dry rate of 40 and a rain
            // multiplier of 1.5, the rainy rate may be 59, 60 or 61.
            helper.assertTrue(Math.abs(chuvoso - seco * PoeConfig.WIND_RAIN.get()) <= 1,
                    "chuva: " + seco + " -> " + chuvoso);
            helper.assertTrue(Math.abs(tempestade - seco * PoeConfig.WIND_THUNDER.get()) <= 1,
                    "tempestade: " + seco + " -> " + tempestade);
        } finally {
            level.setRainLevel(chuvaAntes);
            level.setThunderLevel(trovaoAntes);
        }
        helper.succeed();
    }

    /** Blocos sólidos na área da hélice reduzem a taxa; com cinco, a hélice para. */
    @GameTest(template = "platform")
    public static void windTurbineBlockedByBlocks(GameTestHelper helper) {
        RenewableBlockEntity turbina = PoeTestUtil.place(helper, TURBINE,
                ModBlocks.WIND_TURBINES.get(4).get());
        clearRotor(helper);
        try {
            int livre = rate(helper, turbina);

            // Two stones in opposite corners must leave 70% of the free rate, so 40 becomes 28,
            // within one for rounding.
            helper.setBlock(rotor(-2, -2), Blocks.STONE);
            helper.setBlock(rotor(2, 2), Blocks.STONE);
            int dois = rate(helper, turbina);
            helper.assertTrue(Math.abs(dois - livre * 0.7) <= 1, "2 blocos: " + livre + " -> " + dois);

            // Three more stones bring the count to five, which must stop the blades and switch the
            // status to blocked.
            helper.setBlock(rotor(-2, 2), Blocks.STONE);
            helper.setBlock(rotor(2, -2), Blocks.STONE);
            helper.setBlock(rotor(0, -2), Blocks.STONE);
            helper.assertValueEqual(rate(helper, turbina), 0, "5 blocos param a hélice");
            helper.assertValueEqual(turbina.getStatus(), RenewableBlockEntity.STATUS_BLOCKED, "status bloqueada");

            // Uma tocha não bloqueia a hélice.
            helper.setBlock(rotor(0, -2), Blocks.TORCH);
            // The torch replaces the stone at (0, -2) and leaves four stones, so a positive rate
            // also shows that four solid blocks do not stop the blades.
            helper.assertTrue(rate(helper, turbina) > 0, "tocha não conta");
        } finally {
            clearRotor(helper);
        }
        helper.succeed();
    }

    private static ItemStack card(FluidCardType tipo) {
        return new ItemStack(ModItems.FLUID_CARDS.get(tipo).get());
    }

    /** Sem núcleo não há taxa; sem card nada fabrica; sem energia o tanque fica vazio. */
    @GameTest(template = "platform")
    public static void fluidGeneratorStatusAndRate(GameTestHelper helper) {
        FluidGeneratorBlockEntity gerador = PoeTestUtil.place(helper, new BlockPos(4, 1, 4),
                ModBlocks.FLUID_GENERATOR.get());
        // Energy is zeroed before the first tick, so the no-energy step later starts from an empty
        // buffer whatever placement gives.
        gerador.getEnergyStorage().setEnergy(0);

        // One requirement is supplied per step, so each tick exposes the next missing one, in the
        // order core, card, energy.
        PoeTestUtil.tick(helper, gerador, 1);
        helper.assertValueEqual(gerador.getStatus(), FluidGeneratorBlockEntity.Status.NO_CORE,
                "sem núcleo");

        // The argument to core(2) matches the tier passed to PoeConfig.fluidRate(2) for the
        // expected amount below.
        gerador.getItems().setStackInSlot(FluidGeneratorBlockEntity.SLOT_CORE, PoeTestUtil.core(2));
        PoeTestUtil.tick(helper, gerador, 1);
        helper.assertValueEqual(gerador.getStatus(), FluidGeneratorBlockEntity.Status.NO_CARD,
                "sem card");

        gerador.getItems().setStackInSlot(FluidGeneratorBlockEntity.SLOT_CARD, card(FluidCardType.WATER));
        PoeTestUtil.tick(helper, gerador, 1);
        helper.assertValueEqual(gerador.getStatus(), FluidGeneratorBlockEntity.Status.NO_ENERGY,
                "sem energia");
        helper.assertTrue(gerador.getFluid().isEmpty(), "sem energia não gera");

        // The linear totals below hold only if 100,000 FE covers ten ticks and the tank does not
        // fill within them.
        gerador.getEnergyStorage().setEnergy(100_000);
        PoeTestUtil.tick(helper, gerador, 10);
        helper.assertValueEqual(gerador.getStatus(),
                FluidGeneratorBlockEntity.Status.WORKING, "gerando");
        int taxa = PoeConfig.fluidRate(2);
        // Each working tick adds fluidRate(2) mB, so a rate of 50 gives 500 mB after ten ticks.
        helper.assertValueEqual(gerador.getFluid().getAmount(), 10 * taxa, "mB por tick do T2");
        helper.assertTrue(gerador.getFluid().is(Fluids.WATER), "água");
        // Energy drops by getFePerTick on each tick, for example 100,000 - 10 * 20 = 99,800.
        helper.assertValueEqual(gerador.getEnergyStorage().getEnergyStored(),
                100_000 - 10 * gerador.getFePerTick(), "FE por tick");
        helper.succeed();
    }

    /** Baldes vazios são enchidos com o fluido do tanque; a saída do tanque só extrai. */
    @GameTest(template = "platform")
    public static void fluidGeneratorFillsBuckets(GameTestHelper helper) {
        FluidGeneratorBlockEntity gerador = PoeTestUtil.place(helper, new BlockPos(4, 1, 4),
                ModBlocks.FLUID_GENERATOR.get());
        gerador.getItems().setStackInSlot(FluidGeneratorBlockEntity.SLOT_CORE, PoeTestUtil.core(5));
        gerador.getItems().setStackInSlot(FluidGeneratorBlockEntity.SLOT_CARD, card(FluidCardType.LAVA));
        gerador.getEnergyStorage().setEnergy(gerador.getEnergyStorage().getMaxEnergyStored());

        // Two ticks of lava production run before the buckets go in. antes records the amount so
        // the bucket tick can be checked as a net change.
        PoeTestUtil.tick(helper, gerador, 2);
        int antes = gerador.getFluid().getAmount();
        gerador.getItems().setStackInSlot(FluidGeneratorBlockEntity.SLOT_BUCKET_IN, new ItemStack(Items.BUCKET, 3));

        // On this one tick the generator both produces fluid and fills one bucket. With antes 300
        // and a rate of 900, the tank must end at 300 + 900 - 1000 = 200 mB, and the input stack
        // goes from 3 to 2.
        PoeTestUtil.tick(helper, gerador, 1);
        helper.assertTrue(gerador.getItems().getStackInSlot(FluidGeneratorBlockEntity.SLOT_BUCKET_OUT).is(Items.LAVA_BUCKET), "balde de lava");
        helper.assertValueEqual(gerador.getItems().getStackInSlot(FluidGeneratorBlockEntity.SLOT_BUCKET_IN).getCount(), 2, "um balde por tick");
        helper.assertValueEqual(gerador.getFluid().getAmount(),
                antes + gerador.rate() - 1000, "1000 mB saíram");

        // A saída só extrai: não aceita fluido de fora.
        IFluidHandler saida = gerador.getFluidOutput();
        // fill with EXECUTE must accept nothing, so the tank changes only through its own
        // production and draining.
        helper.assertValueEqual(saida.fill(new FluidStack(Fluids.LAVA, 1000), IFluidHandler.FluidAction.EXECUTE),
                0, "não entra líquido de fora");
        FluidStack tirado = saida.drain(500, IFluidHandler.FluidAction.EXECUTE);
        helper.assertValueEqual(tirado.getAmount(), 500, "cano tira");
        helper.succeed();
    }

    /** Tanque cheio não gasta FE; com outro fluido guardado o card para; vazio, o tanque adota o novo. */
    @GameTest(template = "platform")
    public static void fluidGeneratorFullAndOtherFluid(GameTestHelper helper) {
        FluidGeneratorBlockEntity gerador = PoeTestUtil.place(helper, new BlockPos(4, 1, 4),
                ModBlocks.FLUID_GENERATOR.get());
        gerador.getItems().setStackInSlot(FluidGeneratorBlockEntity.SLOT_CORE, PoeTestUtil.core(5));
        gerador.getItems().setStackInSlot(FluidGeneratorBlockEntity.SLOT_CARD, card(FluidCardType.WATER));

        int capacidade = PoeConfig.fluidTank(5);
        // Ticks suficientes para encher o tanque, com folga.
        int ticks = capacidade / PoeConfig.fluidRate(5) + 2;
        for (int i = 0; i < ticks; i++) {
            // The buffer is refilled before every tick, so energy never limits filling.
            gerador.getEnergyStorage().setEnergy(gerador.getEnergyStorage().getMaxEnergyStored());
            gerador.serverTick(helper.getLevel());
        }
        helper.assertValueEqual(gerador.getFluid().getAmount(), capacidade, "tanque cheio");

        // Energy is read after the loop's last tick, so the next five ticks must leave it
        // unchanged while the status reports full.
        int energia = gerador.getEnergyStorage().getEnergyStored();
        PoeTestUtil.tick(helper, gerador, 5);
        helper.assertValueEqual(gerador.getStatus(), FluidGeneratorBlockEntity.Status.FULL, "status cheio");
        helper.assertValueEqual(gerador.getEnergyStorage().getEnergyStored(), energia, "cheio não gasta FE");

        // Trocando o card sem esvaziar, o tanque guarda o que já era fabricado.
        gerador.getFluidOutput().drain(capacidade / 2, IFluidHandler.FluidAction.EXECUTE);
        // After half the water is drained, the tank still holds water but has room. That leaves
        // the card mismatch as the reason it stops.
        gerador.getItems().setStackInSlot(FluidGeneratorBlockEntity.SLOT_CARD, card(FluidCardType.LAVA));
        PoeTestUtil.tick(helper, gerador, 1);
        helper.assertValueEqual(gerador.getStatus(), FluidGeneratorBlockEntity.Status.OTHER_FLUID,
                "água no tanque com card de lava");
        helper.assertTrue(gerador.getFluid().is(Fluids.WATER), "o tanque continua com água");

        // Esvaziado, o tanque adota o fluido do card e volta a trabalhar.
        gerador.getFluidOutput().drain(capacidade, IFluidHandler.FluidAction.EXECUTE);
        // Draining a full capacity takes more than remains, so the tank is empty and the lava card
        // can claim it on this tick.
        PoeTestUtil.tick(helper, gerador, 1);
        helper.assertValueEqual(gerador.getStatus(), FluidGeneratorBlockEntity.Status.WORKING,
                "vazio: passa a gerar lava");
        helper.assertTrue(gerador.getFluid().is(Fluids.LAVA), "lava");

        // Card de fluido cuja mod não está instalada não pode fabricar nada.
        if (FluidCardType.SOUL_LAVA.resolve() == null) {
            gerador.getFluidOutput().drain(capacidade, IFluidHandler.FluidAction.EXECUTE);
            gerador.getItems().setStackInSlot(FluidGeneratorBlockEntity.SLOT_CARD, card(FluidCardType.SOUL_LAVA));
            PoeTestUtil.tick(helper, gerador, 1);
            helper.assertValueEqual(gerador.getStatus(),
                    FluidGeneratorBlockEntity.Status.MISSING_FLUID, "lava das almas sem o mod que a cria");
        }
        helper.succeed();
    }

}
