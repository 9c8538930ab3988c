/*
 * Checks the 2x2 cryo freezer and its link to the reactor by calling runBatch and transfer
 * directly instead of waiting for ticks. The freezer helper places every part of the machine,
 * takes the master's block entity, and gives it 400,000 wireless energy and 8000 mB of water, so
 * each test starts powered and supplied. The count helper sums one item over the output slots for
 * the yield checks. The tests cover ice, blue ice behind a tier core, cryofluid, a stack card
 * batch, refusal when the output is full, pushing ice into a formed reactor, and capabilities on
 * every part. The last three check plasma cell fuel durations, cryo capsule heat values, and that
 * Tech Table recipes accept both cell tiers.
 */
package brinotro.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import brinotro.config.PoeConfig;
import brinotro.freezer.CryoFreezerBlockEntity;
import brinotro.item.CardType;
import brinotro.machine.TwoByTwoMachineBlock;
import brinotro.reactor.PlasmaFuelManager;
import brinotro.reactor.ReactorBuilder;
import brinotro.reactor.ReactorControllerBlockEntity;
import brinotro.reactor.ReactorCoolants;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModFluids;
import brinotro.registry.ModItems;
import brinotro.registry.ModRecipes;
import brinotro.registry.ModTags;

/** O freezer e a ligação dele com o reator. */
@GameTestHolder("brinotro")
@PrefixGameTestTemplate(false)
public class CryoFreezerTests {

    /**
     * Relative test coordinates; freezer(h, MASTER) converts them itself where it needs absolute
     * ones.
     */
    private static final BlockPos MASTER = new BlockPos(2, 2, 2);

    private static CryoFreezerBlockEntity freezer(GameTestHelper h, BlockPos master) {
        // Places every part of the 2x2 at absolute coordinates, while getBlockEntity below takes
        // the relative position, so the cast relies on the master position holding the freezer's
        // block entity.
        TwoByTwoMachineBlock.placeAll(h.getLevel(), ModBlocks.CRYO_FREEZER.get(),
                h.absolutePos(master), Direction.NORTH);
        CryoFreezerBlockEntity freezer = (CryoFreezerBlockEntity) h.getBlockEntity(master);
        freezer.receiveWireless(400_000);
        freezer.getFluidHandler().fill(new FluidStack(Fluids.WATER, 8000), IFluidHandler.FluidAction.EXECUTE);
        return freezer;
    }

    /**
     * Counts only stacks of the given item, across all OUTPUTS slots; for example, two slots
     * holding 64 ice each give 128.
     */
    private static int count(CryoFreezerBlockEntity freezer, Item item) {
        int total = 0;
        for (int i = 0; i < CryoFreezerBlockEntity.OUTPUTS; i++) {
            ItemStack stack = freezer.getOutput().getStackInSlot(i);
            total += stack.is(item) ? stack.getCount() : 0;
        }
        return total;
    }

    @GameTest(template = "platform")
    public static void freezerMakesIceFromWater(GameTestHelper h) {
        CryoFreezerBlockEntity freezer = freezer(h, MASTER);

        freezer.setProduct(CryoFreezerBlockEntity.Product.ICE);
        h.assertValueEqual(freezer.runBatch(h.getLevel()), 1, "um gelo por lote sem cartão");
        h.assertValueEqual(count(freezer, Items.ICE), 1, "gelo na saída");
        // Water must drop by exactly one ICE portion, 8000 minus Product.ICE.water().
        h.assertValueEqual(freezer.getWater().getFluidAmount(),
                8000 - CryoFreezerBlockEntity.Product.ICE.water(), "gastou a água de um gelo");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void freezerCoreUnlocksBlueIce(GameTestHelper h) {
        CryoFreezerBlockEntity freezer = freezer(h, MASTER);
        freezer.setProduct(CryoFreezerBlockEntity.Product.BLUE_ICE);

        // Sem núcleo, não faz — e avisa no status.
        h.assertValueEqual(freezer.runBatch(h.getLevel()), 0, "sem núcleo não faz gelo azul");
        h.assertValueEqual(freezer.getStatus(), CryoFreezerBlockEntity.STATUS_TIER_LOW, "avisa que falta o núcleo");

        freezer.getCore().setStackInSlot(0, new ItemStack(ModItems.TIER_CORE_3.get()));
        h.assertValueEqual(freezer.runBatch(h.getLevel()), 1, "com o Núcleo T3 faz");
        h.assertValueEqual(count(freezer, Items.BLUE_ICE), 1, "gelo azul na saída");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void freezerMakesCryofluid(GameTestHelper h) {
        CryoFreezerBlockEntity freezer = freezer(h, MASTER);
        // Cryofluid is run with a tier-4 core in slot 0, the same core slot that the blue ice test
        // uses for tier 3.
        freezer.getCore().setStackInSlot(0, new ItemStack(ModItems.TIER_CORE_4.get()));
        freezer.setProduct(CryoFreezerBlockEntity.Product.CRYOFLUID);

        h.assertValueEqual(freezer.runBatch(h.getLevel()), 1, "uma porção");
        h.assertTrue(freezer.getCryofluid().getFluid().is(ModFluids.CRYOFLUID.get()), "criofluido no tanque");
        // One batch must put exactly the configured FREEZER_CRYOFLUID_PER_CYCLE millibuckets into
        // the cryofluid tank.
        h.assertValueEqual(freezer.getCryofluid().getFluidAmount(), PoeConfig.FREEZER_CRYOFLUID_PER_CYCLE.get(), "mB da porção");

        // E sai como qualquer fluido — é fluido de verdade.
        FluidStack out = freezer.getFluidHandler().drain(1000, IFluidHandler.FluidAction.EXECUTE);
        h.assertTrue(out.is(ModFluids.CRYOFLUID.get()) && out.getAmount() > 0, "o criofluido sai por cano/balde");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void freezerStackCardMakesBatches(GameTestHelper h) {
        CryoFreezerBlockEntity freezer = freezer(h, MASTER);
        ItemStack stack = new ItemStack(ModItems.CARDS.get(CardType.STACK).get(0).get());
        freezer.getUpgrades().getItems().setStackInSlot(2, stack);   // slot 2 = STACK

        // The batch size is read after the card is inserted and must equal the first configured
        // Stack value, and runBatch has to return and place that whole amount.
        int batch = freezer.batchSize();
        h.assertValueEqual(batch, PoeConfig.FREEZER_STACK[0].get(), "Stack I multiplica o lote");

        h.assertValueEqual(freezer.runBatch(h.getLevel()), batch, "fez o lote inteiro");
        h.assertValueEqual(count(freezer, Items.ICE), batch, "lote na saída");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void freezerFullOutputKeepsWater(GameTestHelper h) {
        CryoFreezerBlockEntity freezer = freezer(h, MASTER);
        // Filling every output slot with 64 ice, a full stack, leaves no room for even one more.
        for (int i = 0; i < CryoFreezerBlockEntity.OUTPUTS; i++) {
            freezer.getOutput().setStackInSlot(i, new ItemStack(Items.ICE, 64));
        }

        h.assertValueEqual(freezer.runBatch(h.getLevel()), 0, "saída cheia: não faz");
        h.assertValueEqual(freezer.getStatus(), CryoFreezerBlockEntity.STATUS_OUTPUT_FULL, "avisa saída cheia");
        // The full 8000 mB still in the tank shows that output room is checked before any water is
        // spent.
        h.assertValueEqual(freezer.getWater().getFluidAmount(), 8000, "não gastou água à toa");
        h.succeed();
    }

    @GameTest(template = "platform", timeoutTicks = 200)
    public static void freezerFeedsTheReactor(GameTestHelper h) {
        // Gelo pronto no freezer entra na refrigeração do reator.
        BlockPos controller = h.absolutePos(new BlockPos(3, 2, 2));
        // Builds a size-3 reactor around the controller; one tick then lets it form before its
        // size is checked.
        ReactorBuilder.place(h.getLevel(), ReactorBuilder.plan(controller, Direction.NORTH, 3), 9999);
        ReactorControllerBlockEntity reactor = (ReactorControllerBlockEntity) h.getLevel().getBlockEntity(controller);
        PoeTestUtil.tick(h, reactor, 1);
        h.assertValueEqual(reactor.getFormedSize(), 3, "reator formado");

        BlockPos master = new BlockPos(5, 2, 2);
        // Desloca o master para que a parte mais a oeste do freezer fique em x = 5.
        List<BlockPos> parts = TwoByTwoMachineBlock.allPositions(h.absolutePos(master), Direction.NORTH);
        int minX = parts.stream().mapToInt(p -> p.getX()).min().orElse(0);
        // Shifts the master by the gap between relative x = 5 and the westmost part; for example,
        // if parts span absolute x 104–105 and relative 5 is absolute 105, the master moves +1 and
        // the parts then cover 105–106.
        master = master.offset(h.absolutePos(new BlockPos(5, 0, 0)).getX() - minX, 0, 0);
        CryoFreezerBlockEntity freezer = freezer(h, master);
        // Four ice in slot 0 are the only output, so after the transfer the count must fall to 0.
        freezer.getOutput().setStackInSlot(0, new ItemStack(Items.ICE, 4));

        // The reactor's coolant count is read before the transfer, so the check needs only to show
        // that it grew, not by how much.
        int before = reactor.getThermal().getCoolantCount();
        freezer.transfer(h.getLevel());

        h.assertTrue(reactor.getThermal().getCoolantCount() > before, "o gelo entrou na refrigeração do reator");
        h.assertValueEqual(count(freezer, Items.ICE), 0, "a saída esvaziou");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void freezerEveryPartConnects(GameTestHelper h) {
        freezer(h, MASTER);

        // Every part, not only the master, must expose both energy and fluid capabilities on its
        // top face, so a cable or pipe can attach to any of them.
        for (BlockPos part : TwoByTwoMachineBlock.allPositions(h.absolutePos(MASTER), Direction.NORTH)) {
            h.assertTrue(h.getLevel().getCapability(Capabilities.EnergyStorage.BLOCK, part, Direction.UP) != null,
                    "energia em " + part);
            h.assertTrue(h.getLevel().getCapability(Capabilities.FluidHandler.BLOCK, part, Direction.UP) != null,
                    "fluido em " + part);
        }
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void plasmaCellTiersFuelTheReactor(GameTestHelper h) {
        // Recarrega os combustíveis e pergunta ao gerenciador.
        PlasmaFuelManager.reload();
        var t1 = PlasmaFuelManager.get(new ItemStack(ModItems.PLASMA_CELL.get()));
        var t2 = PlasmaFuelManager.get(new ItemStack(ModItems.REFINED_PLASMA_CELL.get()));

        h.assertTrue(t1 != null && t2 != null, "as duas são combustível");
        h.assertValueEqual(t1.duration(), 3000, "T1 rende metade da antiga");
        h.assertValueEqual(t2.duration(), 12000, "T2 rende o dobro da antiga");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void cryoCapsuleTiersCoolTheReactor(GameTestHelper h) {
        // Coolant data is loaded before the per-item heat values are compared.
        ReactorCoolants.load();
        h.assertValueEqual(ReactorCoolants.itemHeat(
                new ItemStack(ModItems.CRYO_CAPSULE.get())), 32_000, "Cápsula Cryo T1");
        h.assertValueEqual(ReactorCoolants.itemHeat(
                new ItemStack(ModItems.REFINED_CRYO_CAPSULE.get())), 128_000, "Cápsula Cryo T2");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void oldRecipesAcceptBothCellTiers(GameTestHelper h) {
        // Toda receita que aceita a Célula de Plasma também tem que aceitar a Refinada.
        ItemStack t1 = new ItemStack(ModItems.PLASMA_CELL.get());
        ItemStack t2 = new ItemStack(ModItems.REFINED_PLASMA_CELL.get());
        h.assertTrue(t1.is(ModTags.PLASMA_CELLS)
                && t2.is(ModTags.PLASMA_CELLS), "as duas na tag");

        // Counts matching ingredients, not recipes, so the final check needs more than ten
        // ingredients that accept the T1 cell, each of which must also accept T2.
        int checked = 0;
        for (var holder : h.getLevel().getRecipeManager()
                .getAllRecipesFor(ModRecipes.TECH_TABLE_TYPE.get())) {
            for (var ingredient : holder.value().ingredients()) {
                Ingredient ing = ingredient.ingredient();
                if (ing.test(t1)) {
                    h.assertTrue(ing.test(t2), holder.id() + " aceita a T1 mas não a T2");
                    checked++;
                }
            }
        }
        h.assertTrue(checked > 10, "achou as receitas com célula (" + checked + ")");
        h.succeed();
    }

}
