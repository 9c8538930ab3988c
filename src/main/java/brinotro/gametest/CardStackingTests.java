/*
 * Game tests check that the card slots of three machines, the mineral generator, the replication
 * chamber and the plasma alchemist, take stacks of cards up to the configured maximum, and that
 * machine effects grow with the card count. Each test places a machine with PoeTestUtil and sets
 * its core slot before it touches the card slots. It then reads back a derived value (slot
 * capacity, cycle length, counted cards, batch size or step time) and compares it with a formula
 * built from PoeConfig and CardMath. The output test swaps the mineral pool for a single-item pool
 * and clears that override in a finally block.
 */
package brinotro.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;

import brinotro.alchemy.PlasmaAlchemistBlockEntity;
import brinotro.config.PoeConfig;
import brinotro.item.CardMath;
import brinotro.item.CardType;
import brinotro.machine.AbstractGeneratorBlockEntity;
import brinotro.machine.MachineType;
import brinotro.pool.PoolManager;
import brinotro.registry.ModBlocks;
import brinotro.replication.ReplicationChamberBlockEntity;

/**
 * Cartões empilhados nos slots das máquinas: cada slot aceita até o máximo configurado e o efeito
 * cresce com a quantidade de cartões.
 */
@GameTestHolder("brinotro")
@PrefixGameTestTemplate(false)
public class CardStackingTests {

    /**
     * Forces the count onto a single card stack, even past what a slot accepts, so the slot itself
     * has to apply the cap.
     */
    private static ItemStack cards(CardType type, int level, int count) {
        ItemStack stack = PoeTestUtil.card(type, level);
        stack.setCount(count);
        return stack;
    }

    /** Quanto do lote cabe no slot, sem inserir de verdade. */
    private static int fits(IItemHandler handler, int slot, ItemStack stack) {
        // insertItem with simulate=true returns the remainder without changing the handler, so
        // count minus remainder is what would fit: offering 70 against a cap of 8 leaves 62,
        // giving 8.
        return stack.getCount() - handler.insertItem(slot, stack, true).getCount();
    }

    @GameTest(template = "platform")
    public static void cardSlotsHoldEightSameCards(GameTestHelper h) {
        // Read from config so the test follows whatever cap is set; each 70-card offer below
        // should come back capped at this value.
        int max = PoeConfig.CARD_MAX_STACK.get();

        // gerador: o slot de cartão empilha até o máximo
        AbstractGeneratorBlockEntity gen = (AbstractGeneratorBlockEntity) PoeTestUtil
                .place(h, new BlockPos(2, 1, 2), ModBlocks.MINERAL_GENERATOR.get());
        // The core goes in first, as in every machine here; the chamber test further down shows
        // the core tier deciding which card slots count.
        gen.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.SLOT_CORE, PoeTestUtil.core(5));
        h.assertValueEqual(fits(gen.getInventory(), AbstractGeneratorBlockEntity.FIRST_CARD_SLOT, cards(CardType.SPEED, 3, 70)), max, "gerador: Velocidade");
        // Toque Suave e Fundidor também empilham, mesmo sem somar o efeito
        h.assertValueEqual(fits(gen.getInventory(), AbstractGeneratorBlockEntity.FIRST_CARD_SLOT, cards(CardType.SILK_TOUCH, 1, 70)), max,
                "Toque Suave empilha no slot (o efeito não soma)");
        // Because fits only simulates, the card slot is still empty for each probe, so Smelter is
        // tested alone rather than against the Silk Touch cards offered above.
        h.assertValueEqual(fits(gen.getInventory(), AbstractGeneratorBlockEntity.FIRST_CARD_SLOT, cards(CardType.SMELTER, 1, 70)), max,
                "Fundidor empilha no slot (o efeito não soma)");
        // o slot do núcleo continua com um só
        h.assertValueEqual(fits(gen.getInventory(), AbstractGeneratorBlockEntity.SLOT_CORE, PoeTestUtil.core(1)), 0, "núcleo continua 1");

        // câmara de replicação: o slot de cartão empilha
        ReplicationChamberBlockEntity chamber = (ReplicationChamberBlockEntity) PoeTestUtil
                .place(h, new BlockPos(4, 1, 2), ModBlocks.REPLICATION_CHAMBER.get());
        chamber.getItems().setStackInSlot(ReplicationChamberBlockEntity.SLOT_CORE, PoeTestUtil.core(5));
        h.assertValueEqual(fits(chamber.getItems(), ReplicationChamberBlockEntity.FIRST_CARD, cards(CardType.STACK, 1, 70)), max, "câmara: Stack");
        h.assertValueEqual(fits(chamber.getItems(), ReplicationChamberBlockEntity.FIRST_CARD, cards(CardType.SMELTER, 1, 70)), max, "câmara: Fundidor");

        // alquimista: o slot de cartão empilha
        PlasmaAlchemistBlockEntity alchemist = (PlasmaAlchemistBlockEntity) PoeTestUtil
                .place(h, new BlockPos(6, 1, 2), ModBlocks.PLASMA_ALCHEMIST.get());
        alchemist.getItems().setStackInSlot(PlasmaAlchemistBlockEntity.SLOT_CORE, PoeTestUtil.core(5));
        h.assertValueEqual(fits(alchemist.getItems(), PlasmaAlchemistBlockEntity.FIRST_CARD, cards(CardType.SPEED, 2, 70)), max, "alquimista: Velocidade");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void generatorEffectsAdd(GameTestHelper h) {
        // The override makes every cycle yield raw iron, so the output count depends only on the
        // Stack cards.
        String pool = MachineType.MINERAL.getPoolKey();
        try {
            PoolManager.setTestOverride(pool, 1, PoeTestUtil.singleItemPool(Items.RAW_IRON));

            // 8 cartões Stack I multiplicam a saída do ciclo por 8
            AbstractGeneratorBlockEntity gen = (AbstractGeneratorBlockEntity) PoeTestUtil
                    .place(h, new BlockPos(2, 1, 4), ModBlocks.MINERAL_GENERATOR.get());
            gen.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.SLOT_CORE, PoeTestUtil.core(1));
            gen.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.FIRST_CARD_SLOT, cards(CardType.STACK, 1, 8));
            // Runs the generator powered for exactly one operation; with stackMultiplier(1) equal
            // to 2, eight cards would be expected to yield 16 raw iron.
            PoeTestUtil.runPowered(h, gen, gen.getOperationDuration());
            h.assertValueEqual(PoeTestUtil.countOutput(gen, Items.RAW_IRON),
                    PoeConfig.stackMultiplier(1) * 8, "8x Stack I");

            // Velocidade: mais cartões, ciclo mais curto
            AbstractGeneratorBlockEntity fast = (AbstractGeneratorBlockEntity) PoeTestUtil
                    .place(h, new BlockPos(6, 1, 4), ModBlocks.MINERAL_GENERATOR.get());
            fast.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.SLOT_CORE, PoeTestUtil.core(5));
            // The duration is read again after each slot change, and the test expects it to follow
            // the current cards: base, then one card, then eight.
            int base = fast.getOperationDuration();
            fast.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.FIRST_CARD_SLOT, PoeTestUtil.card(CardType.SPEED, 1));
            int one = fast.getOperationDuration();
            fast.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.FIRST_CARD_SLOT, cards(CardType.SPEED, 1, 8));
            int eight = fast.getOperationDuration();
            h.assertTrue(eight < one && one < base,
                    "Velocidade: " + base + " > " + one + " > " + eight);
            // The expected value is computed the same way the test expects the machine to do it,
            // with a floor of one tick; for example, base 200 and a time multiplier of 0.5 give
            // 100.
            int expected = Math.max(1, (int) Math.round(
                    base * CardMath.timeMultiplier(PoeConfig.speedTime(1), 8)));
            // One tick of slack allows for rounding between this estimate and the machine's own
            // value.
            h.assertTrue(Math.abs(eight - expected) <= 1,
                    "8x Velocidade I: " + eight + " (esperado ~" + expected + ")");
        } finally {
            // Clearing with null runs even when an assertion throws, so later tests do not inherit
            // the raw-iron pool.
            PoolManager.setTestOverride(pool, 1, null);
        }
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void replicationEffectsAdd(GameTestHelper h) {
        ReplicationChamberBlockEntity chamber = (ReplicationChamberBlockEntity) PoeTestUtil
                .place(h, new BlockPos(4, 1, 4), ModBlocks.REPLICATION_CHAMBER.get());
        chamber.getItems().setStackInSlot(ReplicationChamberBlockEntity.SLOT_CORE, PoeTestUtil.core(2));
        // Baseline cycle with a tier-2 core and no cards.
        int base = chamber.getCycleTicks();

        // 8 Velocidade I mais rápido que 1
        chamber.getItems().setStackInSlot(ReplicationChamberBlockEntity.FIRST_CARD, cards(CardType.SPEED, 1, 8));
        h.assertValueEqual(chamber.getCardCount(CardType.SPEED), 8, "8 cartões contados");
        // base * speedTime(1) stands in as the one-card reference, so eight cards must land
        // strictly below it.
        h.assertTrue(chamber.getCycleTicks() < base * PoeConfig.speedTime(1),
                "8x Velocidade mais rápido que 1");

        // Stack no 2º slot de cartão, liberado pelo Núcleo T2
        chamber.getItems().setStackInSlot(3, cards(CardType.STACK, 1, 8));
        // Raw slot index 3 is written directly; with the tier-2 core, all 8 Stack cards in it are
        // counted.
        h.assertValueEqual(chamber.getCardCount(CardType.STACK), 8, "Stack no 2º slot (Núcleo T2)");

        // com o Núcleo T1, o 2º slot fica travado e não conta
        chamber.getItems().setStackInSlot(ReplicationChamberBlockEntity.SLOT_CORE, PoeTestUtil.core(1));
        // Downgrading the core leaves the cards in slot 3 but counts them as zero, so a locked
        // slot is ignored rather than emptied.
        h.assertValueEqual(chamber.getCardCount(CardType.STACK), 0, "slot travado pelo núcleo não conta");
        h.succeed();
    }

    @GameTest(template = "platform")
    public static void alchemistBatchStacks(GameTestHelper h) {
        PlasmaAlchemistBlockEntity alchemist = (PlasmaAlchemistBlockEntity) PoeTestUtil
                .place(h, new BlockPos(4, 1, 4), ModBlocks.PLASMA_ALCHEMIST.get());
        alchemist.getItems().setStackInSlot(PlasmaAlchemistBlockEntity.SLOT_CORE, PoeTestUtil.core(1));
        // Baseline batch with a tier-1 core and no cards; the expectation scales it by the level-I
        // Stack factor (index 0) times 8, so batch 1 with a factor of 2 would expect 16.
        int batch = alchemist.batchSize();
        alchemist.getItems().setStackInSlot(PlasmaAlchemistBlockEntity.FIRST_CARD, cards(CardType.STACK, 1, 8));
        h.assertValueEqual(alchemist.batchSize(),
                batch * PoeConfig.ALCHEMIST_STACK[0].get() * 8, "8x Stack I no lote");

        int step = PoeConfig.ALCHEMIST_STEP_TIME.get();
        // Slot 9 is addressed by raw index; unlike the generator check, the step time must match
        // the rounded formula exactly, with no tolerance.
        alchemist.getItems().setStackInSlot(9, cards(CardType.SPEED, 1, 8));
        h.assertValueEqual(alchemist.stepTime(),
                Math.max(1, (int) Math.round(step * CardMath.timeMultiplier(PoeConfig.speedTime(1), 8))),
                "8x Velocidade I");
        h.succeed();
    }
}
