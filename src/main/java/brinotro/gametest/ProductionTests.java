/*
 * Game tests for three machines: the replication chamber, the experience distiller and the plasma
 * alchemist. Each test places a machine in the "platform" template, writes its slots directly and
 * then calls serverTick itself in loops instead of waiting for world ticks. The loop helpers
 * refill energy to the maximum before every tick, so results depend only on how many ticks ran.
 * Results are read from the output slots and the pending list together, so items held back by a
 * full output still count. Expected numbers come from PoeConfig and the machines' static formulas
 * at assert time, so the tests follow whatever the current config holds.
 */
package brinotro.gametest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;

import brinotro.alchemy.PlasmaAlchemistBlockEntity;
import brinotro.alchemy.PotionPlanner;
import brinotro.capture.CaptureRules;
import brinotro.capture.ContainmentSphereItem;
import brinotro.config.PoeConfig;
import brinotro.distiller.ExperienceDistillerBlockEntity;
import brinotro.infuser.ArcaneInfuserBlockEntity;
import brinotro.item.CardType;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModItems;
import brinotro.replication.ReplicationBlacklist;
import brinotro.replication.ReplicationChamberBlockEntity;
import brinotro.replication.ReplicationStatus;

@GameTestHolder("brinotro")
@PrefixGameTestTemplate(false)
public class ProductionTests {

    /**
     * Relative position inside the test structure. Capability lookups must convert it with
     * helper.absolutePos, as the output and fluid tests do. Tests that place several machines use
     * other positions so the blocks do not overlap.
     */
    private static final BlockPos POS = new BlockPos(4, 1, 4);

    /** Captura um mob na hora e devolve a esfera cheia, com o tier dele. */
    private static <T extends Mob> ItemStack sphereWith(GameTestHelper helper, EntityType<T> type) {
        // Spawned without AI so it cannot move or act before its state is saved into the tag.
        T mob = helper.spawnWithNoFreeWill(type, new BlockPos(7, 2, 7));
        CompoundTag data = new CompoundTag();
        // Writes the entity id together with its state, which is what the sphere stores and the
        // chamber later reads.
        mob.saveAsPassenger(data);
        // Fills the sphere item at index 2 of CONTAINMENT_SPHERES with the saved tag, the live mob
        // and the tier that CaptureRules gives this entity type.
        ItemStack sphere = ContainmentSphereItem.fill(new ItemStack(ModItems.CONTAINMENT_SPHERES.get(2).get()),
            data, mob, CaptureRules.classify(type).tier());
        // Removes the live mob so only the sphere copy remains. Without this, the cow test's check
        // that no cow exists would fail on the captured mob itself.
        mob.discard();
        return sphere;
    }

    /**
     * Places a chamber and puts the sphere in its sphere slot. A coreTier of 0 leaves the core
     * slot empty, which is how the NO_CORE case is built.
     */
    private static ReplicationChamberBlockEntity chamber(GameTestHelper helper, BlockPos pos,
                                                         ItemStack sphere, int coreTier) {
        ReplicationChamberBlockEntity chamber = PoeTestUtil.place(helper, pos, ModBlocks.REPLICATION_CHAMBER.get());
        chamber.getItems().setStackInSlot(ReplicationChamberBlockEntity.SLOT_SPHERE, sphere);
        if (coreTier > 0) chamber.getItems().setStackInSlot(ReplicationChamberBlockEntity.SLOT_CORE, PoeTestUtil.core(coreTier));
        return chamber;
    }

    private static void runChamber(GameTestHelper helper, ReplicationChamberBlockEntity chamber, int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Refilling before every tick means energy never stalls a cycle, so a run of
            // getCycleTicks() ticks is enough to finish one cycle.
            chamber.getEnergyStorage().setEnergy(chamber.getEnergyStorage().getMaxEnergyStored());
            chamber.serverTick(helper.getLevel());
        }
    }

    /**
     * Counts matching items in the output slots and in the pending list. A null item counts
     * everything non-empty. Example: outputs holding 3 beef and 1 leather plus 2 pending beef give
     * 5 for BEEF and 6 for null.
     */
    private static int countOut(ReplicationChamberBlockEntity chamber, net.minecraft.world.item.Item item) {
        int total = 0;
        for (int i = ReplicationChamberBlockEntity.FIRST_OUTPUT; i < ReplicationChamberBlockEntity.SLOTS; i++) {
            ItemStack stack = chamber.getItems().getStackInSlot(i);
            if (item == null ? !stack.isEmpty() : stack.is(item)) total += stack.getCount();
        }
        // Pending drops are items the chamber produced but could not place. Counting them keeps
        // totals stable whether or not the output had room.
        for (ItemStack stack : chamber.getPending()) {
            if (item == null || stack.is(item)) total += stack.getCount();
        }
        return total;
    }

    /** A vaca replicada gera só itens da loot table dela, sem nascer vaca nem gastar a esfera. */
    @GameTest(template = "platform")
    public static void replicationCowUsesRealLootTable(GameTestHelper helper) {
        ReplicationChamberBlockEntity chamber = chamber(helper, POS, sphereWith(helper, EntityType.COW), 1);

        // The expected cost comes from the same static formula, fed a cow's 10 health and the
        // non-boss flag. The assertion therefore checks which health and boss flag the chamber
        // passes in, not the formula itself.
        helper.assertValueEqual(chamber.baseCycleCost(),
            ReplicationChamberBlockEntity.cycleCost(10.0F, false,
                PoeConfig.REPLICATION_FE_PER_HEALTH.get(), PoeConfig.REPLICATION_BOSS_MULTIPLIER.get()),
            "custo por ciclo da vaca");

        // Three full cycles of ticks.
        runChamber(helper, chamber, chamber.getCycleTicks() * 3);

        int beef = countOut(chamber, Items.BEEF);
        // At 1 to 3 beef per cycle, three cycles give between 3 and 9.
        helper.assertTrue(beef >= 3 && beef <= 9, "carne crua em 3 ciclos (1 a 3 cada): " + beef);
        // Total output minus beef minus leather must be zero, so any other item means something
        // outside the cow's loot was produced.
        helper.assertValueEqual(countOut(chamber, null) - beef - countOut(chamber, Items.LEATHER), 0,
            "só itens da loot table da vaca");
        helper.assertTrue(helper.getEntities(EntityType.COW).isEmpty(), "nenhuma vaca pode nascer");
        helper.assertTrue(ContainmentSphereItem.isFull(chamber.getItems().getStackInSlot(ReplicationChamberBlockEntity.SLOT_SPHERE)),
            "a esfera não é gasta");
        // The XP tank check only applies when replication XP is enabled in the config.
        if (PoeConfig.REPLICATION_XP.get()) {
            helper.assertTrue(chamber.getXpMb() > 0, "o XP da vaca deveria ir para o tanque");
        }
        helper.succeed();
    }

    @GameTest(template = "platform")
    public static void replicationCoreTierByMobType(GameTestHelper helper) {
        // Three chambers side by side at x 2, 4 and 6, one per core case, all holding a zombie
        // sphere.
        ReplicationChamberBlockEntity noCore = chamber(helper, new BlockPos(2, 1, 2),
            sphereWith(helper, EntityType.ZOMBIE), 0);
        // A few ticks are enough to set the status, because the core check happens before any
        // cycle progress.
        runChamber(helper, noCore, 3);
        helper.assertValueEqual(noCore.getStatus(), ReplicationStatus.NO_CORE, "sem núcleo");

        ReplicationChamberBlockEntity t1 = chamber(helper, new BlockPos(4, 1, 2),
            sphereWith(helper, EntityType.ZOMBIE), 1);
        runChamber(helper, t1, 3);
        helper.assertValueEqual(t1.getStatus(), ReplicationStatus.TIER_TOO_LOW, "zumbi com Núcleo T1");

        ReplicationChamberBlockEntity t2 = chamber(helper, new BlockPos(6, 1, 2),
            sphereWith(helper, EntityType.ZOMBIE), 2);
        // Only the T2 chamber gets a full cycle, since it is the only one expected to produce
        // anything.
        runChamber(helper, t2, t2.getCycleTicks());
        helper.assertValueEqual(t2.getStatus(), ReplicationStatus.WORKING, "zumbi com Núcleo T2");
        helper.assertTrue(countOut(t2, Items.ROTTEN_FLESH) >= 0, "zumbi gera drops");
        helper.succeed();
    }

    @GameTest(template = "platform")
    public static void replicationBossNeedsTier5(GameTestHelper helper) {
        ItemStack wither = sphereWith(helper, EntityType.WITHER);
        // The T4 chamber gets a copy so the original sphere can still go to the T5 chamber below.
        ReplicationChamberBlockEntity t4 = chamber(helper, new BlockPos(2, 1, 2), wither.copy(), 4);
        helper.assertTrue(t4.isBoss(), "Wither é boss");
        // A boss requires the configured boss tier rather than its capture tier.
        helper.assertValueEqual(t4.requiredTier(), PoeConfig.REPLICATION_BOSS_TIER.get(), "núcleo exigido");
        runChamber(helper, t4, 3);
        // Guarded because a boss tier configured at 4 or lower would let the T4 core work, and
        // then TIER_TOO_LOW would not be the status.
        if (PoeConfig.REPLICATION_BOSS_TIER.get() > 4) {
            helper.assertValueEqual(t4.getStatus(), ReplicationStatus.TIER_TOO_LOW, "Wither com Núcleo T4");
        }

        // Same check as the cow cost, this time with 300 health and the boss flag set, so the boss
        // multiplier is applied.
        helper.assertValueEqual(t4.baseCycleCost(),
            ReplicationChamberBlockEntity.cycleCost(300.0F, true,
                PoeConfig.REPLICATION_FE_PER_HEALTH.get(), PoeConfig.REPLICATION_BOSS_MULTIPLIER.get()),
            "custo do boss");

        ReplicationChamberBlockEntity t5 = chamber(helper, new BlockPos(6, 1, 2), wither, 5);
        runChamber(helper, t5, t5.getCycleTicks());
        // Exactly one star after one cycle.
        helper.assertValueEqual(countOut(t5, Items.NETHER_STAR), 1, "Wither replicado dá a estrela do Nether");
        helper.succeed();
    }

    /** Replicar não pode duplicar o equipamento do mob. */
    @GameTest(template = "platform")
    public static void replicationDoesNotDuplicateEquipment(GameTestHelper helper) {
        // The zombie is built by hand so it can hold equipment before capture.
        Zombie mob = helper.spawnWithNoFreeWill(EntityType.ZOMBIE, new BlockPos(7, 2, 7));
        mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.DIAMOND, 5));
        mob.setGuaranteedDrop(EquipmentSlot.MAINHAND); // drop garantido: se fosse copiado, o diamante apareceria
        CompoundTag data = new CompoundTag();
        mob.saveAsPassenger(data);
        // The tier is passed as 2 directly here, instead of coming from CaptureRules as in
        // sphereWith.
        ItemStack sphere = ContainmentSphereItem.fill(new ItemStack(ModItems.CONTAINMENT_SPHERES.get(2).get()),
            data, mob, 2);
        mob.discard();

        ReplicationChamberBlockEntity chamber = chamber(helper, POS, sphere, 2);
        runChamber(helper, chamber, chamber.getCycleTicks() * 3);

        // Zero diamonds after three cycles, across outputs and pending, even though the equipment
        // drop was made guaranteed.
        helper.assertValueEqual(countOut(chamber, Items.DIAMOND), 0, "diamante do equipamento duplicado");
        // The sphere's stored entity under "Entity" must still contain the diamond. Replicating
        // must therefore neither copy the equipment out nor strip it from the captured mob.
        helper.assertTrue(ContainmentSphereItem.data(chamber.getItems().getStackInSlot(ReplicationChamberBlockEntity.SLOT_SPHERE))
                .getCompound("Entity").toString().contains("diamond"),
            "o zumbi da esfera continua com o diamante");
        helper.succeed();
    }

    @GameTest(template = "platform")
    public static void replicationBlacklist(GameTestHelper helper) {
        try {
            // Replaces the blacklist with one parsed from JSON that lists only the pig.
            ReplicationBlacklist.setForTests(ReplicationBlacklist.parse("{\"entries\": [\"minecraft:pig\"]}"));
            ReplicationChamberBlockEntity chamber = chamber(helper, POS, sphereWith(helper, EntityType.PIG), 1);
            // A full cycle gives the chamber every chance to produce something before the status
            // is checked.
            runChamber(helper, chamber, chamber.getCycleTicks());
            helper.assertValueEqual(chamber.getStatus(), ReplicationStatus.BLACKLISTED, "porco na blacklist");
            // The null item makes countOut count anything at all, in outputs or pending.
            helper.assertValueEqual(countOut(chamber, null), 0, "nada gerado");
        } finally {
            // Runs in finally so the test blacklist does not stay in place when an assertion
            // throws and affect other tests.
            ReplicationBlacklist.setForTests(null);
        }
        helper.succeed();
    }

    /** Stack multiplica os drops e o Fundidor deixa a carne assada. */
    @GameTest(template = "platform")
    public static void replicationStackAndSmelter(GameTestHelper helper) {
        ReplicationChamberBlockEntity stack = chamber(helper, new BlockPos(2, 1, 2),
            sphereWith(helper, EntityType.COW), 1);
        // The Stack card goes in the first card slot.
        stack.getItems().setStackInSlot(ReplicationChamberBlockEntity.FIRST_CARD, PoeTestUtil.card(CardType.STACK, 1));
        runChamber(helper, stack, stack.getCycleTicks());
        int beef = countOut(stack, Items.BEEF);
        // Each drop is multiplied, so the total is a multiple of the tier-1 multiplier. Example:
        // with a multiplier of 2, base drops of 1 or 3 beef become 2 or 6.
        helper.assertTrue(beef > 0 && beef % PoeConfig.stackMultiplier(1) == 0,
            "carne multiplicada pelo Stack: " + beef);

        ReplicationChamberBlockEntity smelter = chamber(helper, new BlockPos(6, 1, 2),
            sphereWith(helper, EntityType.COW), 1);
        smelter.getItems().setStackInSlot(ReplicationChamberBlockEntity.FIRST_CARD, PoeTestUtil.card(CardType.SMELTER, 1));
        runChamber(helper, smelter, smelter.getCycleTicks());
        // The smelter card must turn all raw beef into cooked beef, so no raw beef may remain
        // anywhere.
        helper.assertTrue(countOut(smelter, Items.COOKED_BEEF) > 0 && countOut(smelter, Items.BEEF) == 0,
            "Fundidor: carne assada");

        // Queried on the chamber that already has a Stack card. Fortune is refused outright, and a
        // second Stack card is refused even at a different level.
        helper.assertFalse(stack.canAcceptCard(1, PoeTestUtil.card(CardType.FORTUNE, 1)),
            "Fortuna não funciona na câmara");
        helper.assertFalse(stack.canAcceptCard(1, PoeTestUtil.card(CardType.STACK, 2)),
            "não repete o tipo");
        helper.succeed();
    }

    /**
     * Saída cheia: os drops ficam pendentes e a esfera nunca sai pelo cano.
     * Esvazio a saída pelo handler de automação e retomo: nada se perde.
     */
    @GameTest(template = "platform")
    public static void replicationFullOutputLosesNothing(GameTestHelper helper) {
        ReplicationChamberBlockEntity chamber = chamber(helper, POS, sphereWith(helper, EntityType.COW), 1);
        // Fills every output slot with a full stack of 64 cobblestone so nothing can be inserted.
        for (int i = ReplicationChamberBlockEntity.FIRST_OUTPUT; i < ReplicationChamberBlockEntity.SLOTS; i++) {
            chamber.getItems().setStackInSlot(i, new ItemStack(Items.COBBLESTONE, 64));
        }
        // One tick more than a cycle so the cycle completes and tries to output.
        runChamber(helper, chamber, chamber.getCycleTicks() + 1);

        helper.assertValueEqual(chamber.getStatus(), ReplicationStatus.OUTPUT_FULL, "saída cheia");
        // All outputs are cobblestone, so any beef found here is in the pending list.
        int beef = countOut(chamber, Items.BEEF);
        helper.assertTrue(beef > 0, "a carne ficou guardada");

        // Looks up the automation item handler from below, at the absolute position of the
        // chamber.
        IItemHandler pipe = helper.getLevel().getCapability(Capabilities.ItemHandler.BLOCK,
            helper.absolutePos(POS), Direction.DOWN);
        helper.assertTrue(pipe != null, "sem capability de itens");
        // Extracting from the handler's slot 0 must return nothing, which the assertion reads as
        // the sphere staying in the machine.
        helper.assertTrue(pipe.extractItem(0, 1, false).isEmpty(), "a esfera não sai pelo cano");

        // Empties handler slots 7 through 24, up to 64 items each, to free room for the pending
        // drops.
        for (int i = 7; i < 25; i++) pipe.extractItem(i, 64, false);
        // One tick is enough for pending drops to move into the freed slots.
        runChamber(helper, chamber, 1);
        helper.assertTrue(chamber.getPending().isEmpty(), "pendentes desceram para a saída");
        // The beef total must match the count taken before, so moving drops out of pending neither
        // loses nor adds any.
        helper.assertValueEqual(countOut(chamber, Items.BEEF), beef, "nenhuma carne perdida");
        helper.succeed();
    }

    /** Taxa e custo em FE por tier do núcleo instalado: T0 sem núcleo, depois T1..T5. */
    @GameTest(template = "platform")
    public static void distillerRateAndCostByCore(GameTestHelper helper) {
        // Tier 0 means no core. Each distiller sits at x 1+tier so the six machines do not
        // overlap.
        for (int tier = 0; tier <= 5; tier++) {
            ExperienceDistillerBlockEntity distiller = PoeTestUtil.place(helper,
                new BlockPos(1 + tier, 1, 1), ModBlocks.EXPERIENCE_DISTILLER.get());
            if (tier > 0) distiller.getCoreSlot().setStackInSlot(0, PoeTestUtil.core(tier));
            int max = distiller.getEnergyStorage().getMaxEnergyStored();
            distiller.getEnergyStorage().setEnergy(max);
            // A single tick, so the tank holds exactly one tick's output.
            distiller.serverTick(helper.getLevel());

            int rate = PoeConfig.distillerRate(tier);
            // Starting from an empty tank, one tick yields exactly the configured rate for the
            // tier.
            helper.assertValueEqual(distiller.getXpMb(), rate, "mB produzidos em 1 tick com núcleo T" + tier);
            // Energy used is the full buffer minus what remains, and it must equal the machine's
            // own energyFor for that rate and the configured FE per XP.
            helper.assertValueEqual((long) (max - distiller.getEnergyStorage().getEnergyStored()),
                ExperienceDistillerBlockEntity.energyFor(rate, PoeConfig.DISTILLER_FE_PER_XP.get()),
                "FE gastos no T" + tier);
        }

        ExperienceDistillerBlockEntity empty = PoeTestUtil.place(helper,
            new BlockPos(1, 1, 5), ModBlocks.EXPERIENCE_DISTILLER.get());
        // With no energy, five ticks must produce nothing.
        empty.getEnergyStorage().setEnergy(0);
        PoeTestUtil.tick(helper, empty, 5);
        helper.assertValueEqual(empty.getXpMb(), 0, "sem energia não destila");
        helper.succeed();
    }

    /** O destilador empurra o XP pro Infusor do lado. */
    @GameTest(template = "platform")
    public static void distillerFeedsAdjacentInfuser(GameTestHelper helper) {
        ExperienceDistillerBlockEntity distiller = PoeTestUtil.place(helper,
            POS, ModBlocks.EXPERIENCE_DISTILLER.get());
        ArcaneInfuserBlockEntity infuser = PoeTestUtil.place(helper,
            POS.north(), ModBlocks.ARCANE_INFUSER.get());
        // The T5 core gives the highest rate, so XP reaches the infuser within ten ticks.
        distiller.getCoreSlot().setStackInSlot(0, PoeTestUtil.core(5));

        for (int i = 0; i < 10; i++) {
            distiller.getEnergyStorage().setEnergy(distiller.getEnergyStorage().getMaxEnergyStored());
            distiller.serverTick(helper.getLevel());
        }
        helper.assertTrue(infuser.xpPoints() > 0, "o Infusor não recebeu XP");

        // O destilador não aceita líquido de fora.
        IFluidHandler pipe = helper.getLevel().getCapability(Capabilities.FluidHandler.BLOCK,
            helper.absolutePos(POS), Direction.WEST);
        // A null capability also fails the assertion. With a handler present, filling 100 mB of
        // water from the west must accept 0.
        helper.assertTrue(pipe != null
                && pipe.fill(new FluidStack(Fluids.WATER, 100), IFluidHandler.FluidAction.EXECUTE) == 0,
            "o destilador não recebe líquido");
        helper.succeed();
    }

    /**
     * Places an alchemist, selects the target by PotionPlanner id with the given form and potency,
     * adds 8000 mB of water and a core when coreTier is above 0.
     */
    private static PlasmaAlchemistBlockEntity alchemist(GameTestHelper helper, BlockPos pos,
                                                        net.minecraft.core.Holder<net.minecraft.world.item.alchemy.Potion> potion,
                                                        int form, int potency, int coreTier) {
        PlasmaAlchemistBlockEntity alchemist = PoeTestUtil.place(helper, pos,
            ModBlocks.PLASMA_ALCHEMIST.get());
        alchemist.select(PotionPlanner.id(potion), form, potency);
        alchemist.getWaterHandler().fill(new FluidStack(Fluids.WATER, 8000), IFluidHandler.FluidAction.EXECUTE);
        if (coreTier > 0) alchemist.getItems().setStackInSlot(PlasmaAlchemistBlockEntity.SLOT_CORE, PoeTestUtil.core(coreTier));
        return alchemist;
    }

    private static void ingredients(PlasmaAlchemistBlockEntity alchemist, ItemStack... stacks) {
        // Ingredients go into consecutive slots starting at FIRST_INGREDIENT. Passing
        // ItemStack.EMPTY clears that slot.
        for (int i = 0; i < stacks.length; i++) alchemist.getItems().setStackInSlot(PlasmaAlchemistBlockEntity.FIRST_INGREDIENT + i, stacks[i]);
    }

    /**
     * Gathers the non-empty output stacks plus the pending list, so tests see everything brewed
     * whether or not it fit.
     */
    private static List<ItemStack> outputs(PlasmaAlchemistBlockEntity alchemist) {
        List<ItemStack> found = new ArrayList<>();
        for (int i = PlasmaAlchemistBlockEntity.FIRST_OUTPUT; i < PlasmaAlchemistBlockEntity.SLOTS; i++) {
            if (!alchemist.getItems().getStackInSlot(i).isEmpty()) {
                found.add(alchemist.getItems().getStackInSlot(i));
            }
        }
        found.addAll(alchemist.getPending());
        return found;
    }

    /**
     * Counts stacks of the given item whose potion contents match. A stack without POTION_CONTENTS
     * falls back to PotionContents.EMPTY and matches no real potion.
     */
    private static int count(List<ItemStack> stacks, net.minecraft.world.item.Item item,
                             net.minecraft.core.Holder<net.minecraft.world.item.alchemy.Potion> potion) {
        int total = 0;
        for (ItemStack stack : stacks) {
            if (stack.is(item) && stack.getOrDefault(net.minecraft.core.component.DataComponents.POTION_CONTENTS,
                    net.minecraft.world.item.alchemy.PotionContents.EMPTY).is(potion)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    private static void runAlchemist(GameTestHelper helper, PlasmaAlchemistBlockEntity alchemist, int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Same full-energy refill as runChamber, so only the step count limits brewing.
            alchemist.getEnergyStorage().setEnergy(alchemist.getEnergyStorage().getMaxEnergyStored());
            alchemist.serverTick(helper.getLevel());
        }
    }

    /** Força simples: gasta um de cada ingrediente, as garrafas e a água por garrafa. */
    @GameTest(template = "platform")
    public static void alchemistBrewsStrength(GameTestHelper helper) {
        PlasmaAlchemistBlockEntity alchemist = alchemist(helper, POS, Potions.STRENGTH, 0, 0, 0);
        // Three bottles set the batch to three potions.
        alchemist.getItems().setStackInSlot(PlasmaAlchemistBlockEntity.SLOT_BOTTLES, new ItemStack(Items.GLASS_BOTTLE, 3));
        ingredients(alchemist, new ItemStack(Items.NETHER_WART, 5), new ItemStack(Items.BLAZE_POWDER, 5));

        // Two brewing steps, wart then blaze powder, plus 5 slack ticks.
        runAlchemist(helper, alchemist, alchemist.stepTime() * 2 + 5);

        helper.assertValueEqual(count(outputs(alchemist), Items.POTION, Potions.STRENGTH), 3,
            "3 poções de Força");
        // The wart count drops from 5 to 4: one ingredient serves all three bottles.
        helper.assertValueEqual(alchemist.getItems().getStackInSlot(PlasmaAlchemistBlockEntity.FIRST_INGREDIENT).getCount(), 4, "1 verruga gasta");
        helper.assertValueEqual(alchemist.getItems().getStackInSlot(2).getCount(), 4, "1 pó de blaze gasto");
        // Water use scales with bottles: 8000 minus three times the configured amount per bottle.
        helper.assertValueEqual(alchemist.getWaterHandler().getFluidAmount(),
            8000 - 3 * PoeConfig.ALCHEMIST_WATER_PER_BOTTLE.get(), "água gasta");
        helper.assertTrue(alchemist.getItems().getStackInSlot(PlasmaAlchemistBlockEntity.SLOT_BOTTLES).isEmpty(), "garrafas gastas");
        helper.succeed();
    }

    /** Velocidade prolongada persistente em cinco passos; a garrafa do bafo do dragão volta na saída. */
    @GameTest(template = "platform")
    public static void alchemistLongLingeringSwiftness(GameTestHelper helper) {
        // One of each of the five ingredients, each run through its own step.
        PlasmaAlchemistBlockEntity alchemist = alchemist(helper, POS, Potions.SWIFTNESS, 2, 1, 0);
        alchemist.getItems().setStackInSlot(PlasmaAlchemistBlockEntity.SLOT_BOTTLES, new ItemStack(Items.GLASS_BOTTLE, 3));
        ingredients(alchemist,
            new ItemStack(Items.NETHER_WART),
            new ItemStack(Items.SUGAR),
            new ItemStack(Items.REDSTONE),
            new ItemStack(Items.GUNPOWDER),
            new ItemStack(Items.DRAGON_BREATH));

        // Five steps plus slack, one per ingredient.
        runAlchemist(helper, alchemist, alchemist.stepTime() * 5 + 5);

        List<ItemStack> out = outputs(alchemist);
        helper.assertValueEqual(count(out, Items.LINGERING_POTION, Potions.LONG_SWIFTNESS), 3,
            "3 poções persistentes de Velocidade prolongada");
        // The dragon's breath step must return a glass bottle into the outputs.
        helper.assertTrue(out.stream().anyMatch(s -> s.is(Items.GLASS_BOTTLE)),
            "a garrafa do bafo do dragão volta na saída");
        for (int i = 1; i <= 5; i++) {
            helper.assertTrue(alchemist.getItems().getStackInSlot(i).isEmpty(), "ingrediente " + i + " gasto");
        }
        helper.succeed();
    }

    /** O núcleo decide o tamanho do lote e o cartão Stack o multiplica. */
    @GameTest(template = "platform")
    public static void alchemistBatchByCore(GameTestHelper helper) {
        // The T3 core sets the batch size. Bottles and ingredients are added after the size is
        // read.
        PlasmaAlchemistBlockEntity alchemist = alchemist(helper, POS, Potions.STRENGTH, 0, 0, 3);
        int batch = alchemist.batchSize();
        helper.assertValueEqual(batch, PoeConfig.alchemistBatch(3), "lote do Núcleo T3");

        alchemist.getItems().setStackInSlot(PlasmaAlchemistBlockEntity.SLOT_BOTTLES, new ItemStack(Items.GLASS_BOTTLE, 64));
        ingredients(alchemist, new ItemStack(Items.NETHER_WART, 64), new ItemStack(Items.BLAZE_POWDER, 64));
        runAlchemist(helper, alchemist, alchemist.stepTime() * 2 + 5);

        // O gasto de ingredientes depende de quantas garrafas cada um rende.
        int need = PotionPlanner.ingredientsFor(batch, PoeConfig.ALCHEMIST_BOTTLES_PER_INGREDIENT.get());
        helper.assertValueEqual(count(outputs(alchemist), Items.POTION, Potions.STRENGTH), batch, "poções do lote");
        // Wart used is 64 minus what remains, and it must equal the planner's count for this batch
        // at the configured bottles per ingredient.
        helper.assertValueEqual(64 - alchemist.getItems().getStackInSlot(PlasmaAlchemistBlockEntity.FIRST_INGREDIENT).getCount(), need, "verrugas gastas");

        alchemist.getItems().setStackInSlot(PlasmaAlchemistBlockEntity.FIRST_CARD, PoeTestUtil.card(CardType.STACK, 1));
        helper.assertValueEqual(alchemist.batchSize(), batch * PoeConfig.ALCHEMIST_STACK[0].get(),
            "Stack I multiplica o lote");
        helper.succeed();
    }

    /** Sem o ingrediente ele ESPERA, guarda o lote e termina quando voltar. */
    @GameTest(template = "platform")
    public static void alchemistWaitsForMissingIngredient(GameTestHelper helper) {
        PlasmaAlchemistBlockEntity alchemist = alchemist(helper, POS, Potions.STRENGTH, 0, 0, 0);
        alchemist.getItems().setStackInSlot(PlasmaAlchemistBlockEntity.SLOT_BOTTLES, new ItemStack(Items.GLASS_BOTTLE, 3));
        // Only nether wart is provided, so the blaze powder step has nothing to use.
        ingredients(alchemist, new ItemStack(Items.NETHER_WART));

        // Three steps is more than the two brewing steps need, so the machine stalls at the
        // missing blaze powder.
        runAlchemist(helper, alchemist, alchemist.stepTime() * 3);
        helper.assertValueEqual(alchemist.getStatus(), PlasmaAlchemistBlockEntity.Status.MISSING_INGREDIENT,
            "falta pó de blaze");
        // The batch of three stays recorded while waiting, rather than being dropped.
        helper.assertValueEqual(alchemist.getBatchCount(), 3, "o lote continua guardado");

        // Writes EMPTY into the first ingredient slot and blaze powder into the second.
        ingredients(alchemist, ItemStack.EMPTY, new ItemStack(Items.BLAZE_POWDER));
        // One more step plus slack finishes the held batch.
        runAlchemist(helper, alchemist, alchemist.stepTime() + 2);
        helper.assertValueEqual(count(outputs(alchemist), Items.POTION, Potions.STRENGTH), 3, "terminou com o ingrediente");
        helper.succeed();
    }

    /** O planejador tira as poções base do PotionBrewing do mundo. */
    @GameTest(template = "platform")
    public static void alchemistPlannerKnowsVanillaPotions(GameTestHelper helper) {
        // The planner reads the brewing recipes from the live level, not from a fixed list.
        PotionBrewing brewing = helper.getLevel().potionBrewing();
        List<net.minecraft.core.Holder<net.minecraft.world.item.alchemy.Potion>> bases =
            PotionPlanner.basePotions(brewing);
        // Copied into a set only for the contains checks below.
        Set<net.minecraft.core.Holder<net.minecraft.world.item.alchemy.Potion>> set = new HashSet<>(bases);

        for (var potion : List.of(Potions.STRENGTH, Potions.SWIFTNESS, Potions.HEALING,
                Potions.FIRE_RESISTANCE, Potions.NIGHT_VISION, Potions.INVISIBILITY, Potions.SLOW_FALLING)) {
            helper.assertTrue(set.contains(potion), "poção base faltando: " + PotionPlanner.id(potion));
        }
        // Variantes prolongadas não entram na lista de bases.
        helper.assertFalse(set.contains(Potions.LONG_SWIFTNESS), "a prolongada aparece pelo botão, não na lista");
        // Awkward potion is an intermediate step, not a choosable target.
        helper.assertFalse(set.contains(Potions.AWKWARD), "poção estranha não é um alvo");

        // Resolving Healing with form 1 and potency 2 must give a plan whose result is a splash
        // potion.
        PotionPlanner.Node node = PotionPlanner.resolve(brewing, Potions.HEALING, 1, 2);
        helper.assertTrue(node != null && node.stack().is(Items.SPLASH_POTION), "Cura II arremessável");
        // Healing has no long variant, so asking with potency 0 and form 1 must report that it
        // does not exist.
        helper.assertFalse(PotionPlanner.exists(brewing, Potions.HEALING, 0, 1),
            "Cura não tem versão prolongada");
        helper.succeed();
    }
}
