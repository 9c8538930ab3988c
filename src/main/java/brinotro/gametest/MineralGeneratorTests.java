/*
 * Game tests for the mineral generator block entity, each placing generators with mineral(),
 * filling the core and card slots, advancing ticks through PoeTestUtil, then asserting on status,
 * output counts, energy, block states or capabilities. Tests that need exact output first replace
 * a tier's pool with a single-item pool through fixedPool. They undo it in a finally block with
 * clearPools, so an override left by a failing assertion does not reach later tests. Tests that
 * place several generators space them three or four blocks apart along x so they do not overlap on
 * the platform template.
 */
package brinotro.gametest;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;

import brinotro.config.PoeConfig;
import brinotro.item.CardType;
import brinotro.machine.AbstractGeneratorBlock;
import brinotro.machine.AbstractGeneratorBlockEntity;
import brinotro.machine.MachineStatus;
import brinotro.machine.MachineType;
import brinotro.multiblock.GhostBlocks;
import brinotro.pool.GenerationPool;
import brinotro.pool.PoolManager;
import brinotro.processing.SilkTouchMapper;
import brinotro.registry.ModBlocks;

/**
 * Gametests do Gerador Mineral: núcleo, energia, estrutura, pools, cartões,
 * saída cheia, capabilities e persistência nos componentes do item.
 * <p>
 * Onde o resultado precisa ser determinístico, o pool do tier é fixado por
 * {@link PoolManager#setTestOverride}.
 */
@GameTestHolder("brinotro")
@PrefixGameTestTemplate(false)
public class MineralGeneratorTests {

	/**
	 * Relative position used by tests that place a single generator; tests that query capabilities
	 * convert it with absolutePos.
	 */
	private static final BlockPos POS = new BlockPos(4, 1, 4);
	/**
	 * The same key is used both for overriding pools and for reading the real ones in
	 * mineralRealPoolsOnlyGivePoolItems.
	 */
	private static final String POOL = MachineType.MINERAL.getPoolKey();

	/**
	 * The cast throws ClassCastException if the placed block's entity is not an
	 * AbstractGeneratorBlockEntity.
	 */
	private static AbstractGeneratorBlockEntity mineral(GameTestHelper h, BlockPos pos) {
		return (AbstractGeneratorBlockEntity) PoeTestUtil.place(h, pos, ModBlocks.MINERAL_GENERATOR.get());
	}

	/** Composição fixa e determinística para o tier informado. */
	private static void fixedPool(int tier, Item item) {
		// The override stays in effect until clearPools runs, so every caller wraps its body in
		// try/finally.
		PoolManager.setTestOverride(POOL, tier, PoeTestUtil.singleItemPool(item));
	}

	/**
	 * Passes null for every tier from 1 to 5, covering any tier a test may have fixed.
	 */
	private static void clearPools() {
		for (int tier = 1; tier <= 5; tier++) {
			PoolManager.setTestOverride(POOL, tier, null);
		}
	}

	// ---------------------------------------------------------------- núcleo

	@GameTest(template = "platform")
	public static void mineralWithoutCoreIsIdle(GameTestHelper h) {
		AbstractGeneratorBlockEntity gen = mineral(h, POS);
		// Two base times give room for at least one operation to finish if the generator wrongly
		// started without a core.
		PoeTestUtil.runPowered(h, gen, PoeConfig.BASE_TIME.get() * 2);

		h.assertValueEqual(gen.getStatus(), MachineStatus.NO_CORE, "status sem núcleo");
		// Only output slot 0 is checked, which is where a first generated item would land in an
		// empty output.
		h.assertTrue(gen.getOutputHandler().getStackInSlot(0).isEmpty(), "sem núcleo não pode gerar nada");
		h.succeed();
	}

	@GameTest(template = "platform")
	public static void mineralGeneratesWithTier1To3(GameTestHelper h) {
		// The finally clears the overrides even when an assertion inside the loop throws.
		try {
			for (int tier = 1; tier <= 3; tier++) {
				fixedPool(tier, Items.RAW_IRON);
				// Tiers 1, 2 and 3 go to x = 1, 4 and 7, so the three generators sit side by side
				// in one row.
				AbstractGeneratorBlockEntity gen = mineral(h, new BlockPos(1 + (tier - 1) * 3, 1, 1));
				gen.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.SLOT_CORE, PoeTestUtil.core(tier));

				// Running exactly one operation's duration, with no cards and a single-item pool,
				// should yield exactly one raw iron.
				PoeTestUtil.runPowered(h, gen, gen.getOperationDuration());

				h.assertValueEqual(PoeTestUtil.countOutput(gen, Items.RAW_IRON), 1,
						"itens gerados no T" + tier + " após 1 operação");
				// Without cards the block entity's cost must match the config value for that tier
				// unchanged.
				h.assertValueEqual(gen.getEnergyCostPerTick(tier), PoeConfig.energyPerTick(tier),
						"FE/t do T" + tier + " sem cartões");
			}
		} finally {
			clearPools();
		}
		h.succeed();
	}

	@GameTest(template = "platform")
	public static void mineralStopsWithoutEnergy(GameTestHelper h) {
		AbstractGeneratorBlockEntity gen = mineral(h, POS);
		gen.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.SLOT_CORE, PoeTestUtil.core(1));
		// Empties the buffer, and the test then advances with tick rather than runPowered, so the
		// generator has no energy to work with.
		gen.getEnergyStorage().setEnergy(0);

		PoeTestUtil.tick(h, gen, PoeConfig.BASE_TIME.get() * 2);

		// When the config does not require energy the scenario is skipped and the test passes
		// without assertions.
		if (PoeConfig.REQUIRE_ENERGY.get()) {
			h.assertValueEqual(gen.getStatus(), MachineStatus.NO_ENERGY, "status sem energia");
			h.assertTrue(gen.getOutputHandler().getStackInSlot(0).isEmpty(), "sem energia não pode gerar");
		}
		h.succeed();
	}

	// ---------------------------------------------------------------- estrutura

	@GameTest(template = "platform")
	public static void mineralHighTierNeedsStructure(GameTestHelper h) {
		int required = PoeConfig.REQUIRED_FOR_TIER.get();
		// A value outside 1 to 5 means no core tier would ever demand the structure.
		if (required <= 0 || required > 5) {
			// Configuração não exige estrutura alguma: o cenário não se aplica.
			h.succeed();
			return;
		}

		try {
			// Only the required tier is fixed, since that is the only core used here.
			fixedPool(required, Items.RAW_IRON);
			// The controller is raised to y = 2 because the structure cube is centred one block
			// south of it and extends one block below.
			BlockPos controller = new BlockPos(4, 2, 2);
			AbstractGeneratorBlockEntity gen = mineral(h, controller);
			gen.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.SLOT_CORE, PoeTestUtil.core(required));

			// A few ticks are enough to get a status; the structure is not built yet, so nothing
			// should be produced.
			PoeTestUtil.runPowered(h, gen, 5);
			h.assertValueEqual(gen.getStatus(), MachineStatus.STRUCTURE_REQUIRED,
					"status T" + required + " sem estrutura");

			PoeTestUtil.buildStructure(h, controller);
			// Waiting one tick past CHECK_INTERVAL ensures at least one structure check runs after
			// the blocks are placed.
			PoeTestUtil.runPowered(h, gen, PoeConfig.CHECK_INTERVAL.get() + 1);
			h.assertTrue(gen.isFormed(), "estrutura deveria estar formada");

			// The extra tick and the >= 1 check leave margin for the operation boundary not lining
			// up with the formation tick.
			PoeTestUtil.runPowered(h, gen, gen.getOperationDuration() + 1);
			h.assertTrue(PoeTestUtil.countOutput(gen, Items.RAW_IRON) >= 1,
					"com a estrutura o T" + required + " deveria gerar");
		} finally {
			clearPools();
		}
		h.succeed();
	}

	@GameTest(template = "platform")
	public static void formedStructureBecomesGiantGenerator(GameTestHelper h) {
		BlockPos controller = new BlockPos(4, 2, 2);
		AbstractGeneratorBlockEntity gen = mineral(h, controller);
		PoeTestUtil.buildStructure(h, controller);
		PoeTestUtil.runPowered(h, gen, PoeConfig.CHECK_INTERVAL.get() + 1);

		h.assertTrue(gen.isFormed(), "estrutura deveria estar formada");
		h.assertTrue(gen.getBlockState().getValue(AbstractGeneratorBlock.FORMED), "gerador FORMED");

		// The controller equals center.offset(0, 0, -1), so it sits in the middle of the cube's
		// north face.
		BlockPos center = controller.south();
		// Of the 27 cells in the 3×3×3 cube, the controller and the centre are skipped, leaving 25
		// blocks that must each be a ghost block with PART 0.
		for (int dx = -1; dx <= 1; dx++) {
			for (int dy = -1; dy <= 1; dy++) {
				for (int dz = -1; dz <= 1; dz++) {
					BlockPos pos = center.offset(dx, dy, dz);
					if (pos.equals(controller) || (dx == 0 && dy == 0 && dz == 0)) {
						continue;
					}
					BlockState state = h.getBlockState(pos);
					h.assertTrue(GhostBlocks.isGhost(state), "bloco visível na estrutura formada em " + pos);
					h.assertValueEqual(state.getValue(GhostBlocks.PART), 0, "PART em " + pos);
				}
			}
		}

		// Removing the bottom corner at offset (-1, -1, -1) breaks the structure, which the next
		// check must detect.
		h.setBlock(center.offset(-1, -1, -1), Blocks.AIR);
		PoeTestUtil.runPowered(h, gen, PoeConfig.CHECK_INTERVAL.get() + 1);

		h.assertFalse(gen.isFormed(), "estrutura deveria desformar");
		// Two other corners, one on the bottom layer and one on the top, are sampled to confirm
		// the ghost blocks were reverted.
		h.assertFalse(GhostBlocks.isGhost(h.getBlockState(center.offset(1, -1, 1))), "base deveria reaparecer");
		h.assertFalse(GhostBlocks.isGhost(h.getBlockState(center.offset(1, 1, 1))), "topo deveria reaparecer");
		h.succeed();
	}

	// ---------------------------------------------------------------- pool e cartões

	/**
	 * Pools reais do Gerador Mineral nos tiers 1 a 3: dez operações têm que
	 * render algo, e tudo que sair tem que estar no pool do tier.
	 */
	@GameTest(template = "platform")
	public static void mineralRealPoolsOnlyGivePoolItems(GameTestHelper h) {
		// No override is set here, so the real pools are read and no finally cleanup is needed.
		for (int tier = 1; tier <= 3; tier++) {
			GenerationPool pool = PoolManager.getPool(POOL, tier);
			h.assertTrue(pool != null && !pool.isEmpty(), "pool mineral T" + tier + " vazio");
			Set<Item> allowed = new HashSet<>();
			// Each entry may list several items; they are all flattened into one set of allowed
			// items.
			pool.getEntries().forEach(entry -> allowed.addAll(entry.items()));

			AbstractGeneratorBlockEntity gen = mineral(h, new BlockPos(1 + (tier - 1) * 3, 1, 1));
			gen.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.SLOT_CORE, PoeTestUtil.core(tier));
			// Ten operations make an empty result unlikely even if the pool has weighted or
			// chance-based entries.
			PoeTestUtil.runPowered(h, gen, gen.getOperationDuration() * 10);

			int produced = 0;
			// produced counts non-empty slots, not items, so the final check only needs one slot
			// with anything in it.
			for (int slot = 0; slot < gen.getOutputHandler().getSlots(); slot++) {
				ItemStack stack = gen.getOutputHandler().getStackInSlot(slot);
				if (!stack.isEmpty()) {
					h.assertTrue(allowed.contains(stack.getItem()),
							"T" + tier + " gerou item fora do pool: " + stack);
					produced++;
				}
			}
			h.assertTrue(produced > 0, "T" + tier + " não gerou nada em 10 operações");
		}
		h.succeed();
	}

	@GameTest(template = "platform")
	public static void mineralStackThenSmelterOrder(GameTestHelper h) {
		try {
			// Tier 2 is fixed because both generators in this test use a tier 2 core.
			fixedPool(2, Items.RAW_IRON);

			// Stack sozinho: multiplica o bruto
			AbstractGeneratorBlockEntity stackOnly = mineral(h, new BlockPos(2, 1, 2));
			stackOnly.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.SLOT_CORE, PoeTestUtil.core(2));
			stackOnly.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.FIRST_CARD_SLOT, PoeTestUtil.card(CardType.STACK, 2));
			PoeTestUtil.runPowered(h, stackOnly, stackOnly.getOperationDuration());
			// With Stack II and one operation, the expected raw iron count is exactly the
			// multiplier; for example, a multiplier of 4 means 4 raw iron.
			int multiplier = PoeConfig.stackMultiplier(2);
			h.assertValueEqual(PoeTestUtil.countOutput(stackOnly, Items.RAW_IRON), multiplier,
					"Stack II multiplica o bruto");

			// Stack e Fundidor: todo o bruto multiplicado sai como barras
			AbstractGeneratorBlockEntity smelted = mineral(h, new BlockPos(6, 1, 2));
			smelted.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.SLOT_CORE, PoeTestUtil.core(2));
			smelted.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.FIRST_CARD_SLOT, PoeTestUtil.card(CardType.STACK, 2));
			// With the Fundidor in inventory slot 2 next to the Stack card, the test expects
			// smelting to apply after multiplying: the multiplier count comes out as ingots and no
			// raw iron is left.
			smelted.getInventory().setStackInSlot(2, PoeTestUtil.card(CardType.SMELTER, 1));
			PoeTestUtil.runPowered(h, smelted, smelted.getOperationDuration());
			h.assertValueEqual(PoeTestUtil.countOutput(smelted, Items.IRON_INGOT), multiplier,
					"Fundidor depois do Stack (barras)");
			h.assertValueEqual(PoeTestUtil.countOutput(smelted, Items.RAW_IRON), 0,
					"nenhum bruto sobra com o Fundidor");
		} finally {
			clearPools();
		}
		h.succeed();
	}

	@GameTest(template = "platform")
	public static void mineralSilkTouchAndFortune(GameTestHelper h) {
		try {
			fixedPool(1, Items.RAW_IRON);

			AbstractGeneratorBlockEntity silk = mineral(h, new BlockPos(2, 1, 2));
			silk.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.SLOT_CORE, PoeTestUtil.core(1));
			silk.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.FIRST_CARD_SLOT, PoeTestUtil.card(CardType.SILK_TOUCH, 1));
			PoeTestUtil.runPowered(h, silk, silk.getOperationDuration());
			// The mapper's result becomes the expected item; the next assertion guards against raw
			// iron mapping to itself, which would make the count check meaningless.
			Item ore = SilkTouchMapper.map(Items.RAW_IRON);
			h.assertTrue(ore != Items.RAW_IRON, "Toque Suave deveria mapear o ferro bruto para um minério");
			h.assertValueEqual(PoeTestUtil.countOutput(silk, ore), 1, "Toque Suave gera o minério");

			AbstractGeneratorBlockEntity fortune = mineral(h, new BlockPos(6, 1, 2));
			fortune.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.SLOT_CORE, PoeTestUtil.core(1));
			fortune.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.FIRST_CARD_SLOT, PoeTestUtil.card(CardType.FORTUNE, 3));
			// Twenty operations give Fortune room to roll extra drops across several operations.
			int ops = 20;
			PoeTestUtil.runPowered(h, fortune, fortune.getOperationDuration() * ops);
			int total = PoeTestUtil.countOutput(fortune, Items.RAW_IRON);
			// Each operation yields between 1 and fortuneLevel(3) + 1 items; for example, a level
			// of 3 bounds the total between 20 and 80.
			int max = PoeConfig.fortuneLevel(3) + 1;
			h.assertTrue(total >= ops && total <= ops * max,
					"Fortuna fora do intervalo: " + total + " em " + ops + " operações");
		} finally {
			clearPools();
		}
		h.succeed();
	}

	@GameTest(template = "platform")
	public static void mineralCardRules(GameTestHelper h) {
		AbstractGeneratorBlockEntity gen = mineral(h, POS);
		// A tier 5 core is used so the core tier never limits which cards fit, leaving only the
		// card rules in play.
		gen.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.SLOT_CORE, PoeTestUtil.core(5));
		gen.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.FIRST_CARD_SLOT, PoeTestUtil.card(CardType.SPEED, 1));
		gen.getInventory().setStackInSlot(2, PoeTestUtil.card(CardType.FORTUNE, 1));

		h.assertFalse(gen.canAcceptCard(2, PoeTestUtil.card(CardType.SPEED, 3)), "não pode repetir Velocidade");
		h.assertFalse(gen.canAcceptCard(2, PoeTestUtil.card(CardType.SILK_TOUCH, 1)), "Toque Suave x Fortuna");
		h.assertFalse(gen.canAcceptCard(2, PoeTestUtil.card(CardType.LOOTING, 1)), "Saque não funciona no Mineral");
		h.assertTrue(gen.canAcceptCard(2, PoeTestUtil.card(CardType.STACK, 1)), "Stack deveria ser aceito");
		// Card index 0 already holds Velocidade, so swapping it for another Velocidade does not
		// count as a duplicate.
		h.assertTrue(gen.canAcceptCard(0, PoeTestUtil.card(CardType.SPEED, 3)),
				"trocar o próprio slot pelo mesmo tipo é permitido");

		// The result depends on the installed cards, not the core, since the core is tier 5 but 2
		// is expected.
		h.assertValueEqual(gen.getRequiredTierForCards(), 2, "tier exigido pelos cartões");
		h.succeed();
	}

	@GameTest(template = "platform")
	public static void mineralSpeedAndEfficiency(GameTestHelper h) {
		AbstractGeneratorBlockEntity gen = mineral(h, POS);
		gen.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.SLOT_CORE, PoeTestUtil.core(3));
		// The baselines are read before any card is inserted.
		int baseTime = gen.getOperationDuration();
		int baseCost = gen.getEnergyCostPerTick(3);

		gen.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.FIRST_CARD_SLOT, PoeTestUtil.card(CardType.SPEED, 3));
		h.assertTrue(gen.getOperationDuration() < baseTime, "Velocidade III deveria encurtar a operação");

		// Efficiency replaces Speed in the same slot, so the energy cost is measured with only
		// that card installed.
		gen.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.FIRST_CARD_SLOT, PoeTestUtil.card(CardType.EFFICIENCY, 3));
		h.assertTrue(gen.getEnergyCostPerTick(3) < baseCost, "Eficiência III deveria reduzir o FE/t");
		h.succeed();
	}

	// ---------------------------------------------------------------- saída e persistência

	@GameTest(template = "platform")
	public static void mineralFullOutputLosesNothing(GameTestHelper h) {
		try {
			fixedPool(2, Items.RAW_IRON);
			AbstractGeneratorBlockEntity gen = mineral(h, POS);
			gen.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.SLOT_CORE, PoeTestUtil.core(2));
			gen.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.FIRST_CARD_SLOT, PoeTestUtil.card(CardType.STACK, 3));
			// Every slot from FIRST_OUTPUT_SLOT up to TOTAL_SLOTS - 1 gets a full stack of 64
			// cobblestone.
			for (int slot = AbstractGeneratorBlockEntity.FIRST_OUTPUT_SLOT; slot < AbstractGeneratorBlockEntity.TOTAL_SLOTS; slot++) {
				// cobblestone não está no pool: a saída fica cheia
				gen.getInventory().setStackInSlot(slot, new ItemStack(Items.COBBLESTONE, 64));
			}

			PoeTestUtil.runPowered(h, gen, gen.getOperationDuration());
			int expected = PoeConfig.stackMultiplier(3);
			// The tick that finishes the operation still reports WORKING; OUTPUT_FULL is only
			// expected after one more tick.
			h.assertValueEqual(gen.getStatus(), MachineStatus.WORKING,
					"o tick que gera ainda conta como trabalhando");
			PoeTestUtil.runPowered(h, gen, 1);

			h.assertValueEqual(gen.getStatus(), MachineStatus.OUTPUT_FULL, "status com a saída cheia");
			// Every output slot holds cobblestone, so for this to pass countOutput must also count
			// the items held as pending.
			h.assertValueEqual(PoeTestUtil.countOutput(gen, Items.RAW_IRON), expected, "itens guardados como pendentes");

			// Parado não gasta energia
			int energyBefore = gen.getEnergyStorage().getEnergyStored();
			// tick is used here instead of runPowered so the stored energy can be compared without
			// any being added.
			PoeTestUtil.tick(h, gen, 20);
			h.assertValueEqual(gen.getEnergyStorage().getEnergyStored(), energyBefore, "pausada não gasta energia");

			// Esvaziando a saída, os pendentes descem
			IItemHandler pipe = h.getLevel()
					.getCapability(Capabilities.ItemHandler.BLOCK, h.absolutePos(POS), Direction.UP);
			h.assertTrue(pipe != null, "gerador sem capability de itens");
			for (int slot = 0; slot < pipe.getSlots(); slot++) {
				pipe.extractItem(slot, 64, false);
			}
			// One powered tick is enough for the pending items to move into the freed output
			// slots.
			PoeTestUtil.runPowered(h, gen, 1);

			h.assertTrue(gen.getPendingOutput().isEmpty(), "pendentes deveriam ter descido para a saída");
			// The count must equal the Stack III multiplier again, so none of the items were lost
			// along the way.
			h.assertValueEqual(PoeTestUtil.countOutput(gen, Items.RAW_IRON), expected, "nenhum item perdido");
		} finally {
			clearPools();
		}
		h.succeed();
	}

	// ---------------------------------------------------------------- capabilities

	@GameTest(template = "platform")
	public static void mineralCapabilities(GameTestHelper h) {
		AbstractGeneratorBlockEntity gen = mineral(h, POS);
		gen.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.SLOT_CORE, PoeTestUtil.core(1));
		// Five raw copper are placed in the output so extraction through automation can be
		// measured.
		gen.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.FIRST_OUTPUT_SLOT, new ItemStack(Items.RAW_COPPER, 5));
		BlockPos abs = h.absolutePos(POS);

		IEnergyStorage energy = h.getLevel()
				.getCapability(Capabilities.EnergyStorage.BLOCK, abs, Direction.EAST);
		// The east face is used because energy must be accepted from the side.
		h.assertTrue(energy != null && energy.receiveEnergy(1000, false) > 0, "não recebeu energia pelo lado");
		// After receiving energy, extracting from the same handler must return 0.
		h.assertValueEqual(energy.extractEnergy(1000, false), 0, "energia não pode ser extraída do gerador");

		IItemHandler items = h.getLevel()
				.getCapability(Capabilities.ItemHandler.BLOCK, abs, Direction.DOWN);
		h.assertTrue(items != null, "sem capability de itens");
		// insertItem returns the part it could not insert, so a remainder of 1 means the single
		// dirt was rejected.
		h.assertValueEqual(items.insertItem(0, new ItemStack(Items.DIRT), false).getCount(), 1,
				"não pode inserir pela automação");

		// Slot 0 of the automation handler is expected to expose the first output slot holding the
		// five copper.
		h.assertValueEqual(items.extractItem(0, 64, false).getCount(), 5, "deveria tirar a saída");
		// The core is checked directly in the inventory after draining, so it cannot have left
		// through the handler.
		h.assertFalse(gen.getInventory().getStackInSlot(AbstractGeneratorBlockEntity.SLOT_CORE).isEmpty(), "o núcleo não pode sair pela automação");
		h.succeed();
	}

	@GameTest(template = "platform")
	public static void mineralKeepsContentsInItem(GameTestHelper h) {
		AbstractGeneratorBlockEntity gen = mineral(h, new BlockPos(2, 1, 2));
		gen.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.SLOT_CORE, PoeTestUtil.core(3));
		gen.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.FIRST_CARD_SLOT, PoeTestUtil.card(CardType.SPEED, 2));
		// Inventory slot 9 is treated as an output slot, since the copy is checked for the
		// diamonds through countOutput.
		gen.getInventory().setStackInSlot(9, new ItemStack(Items.DIAMOND, 7));
		gen.getEnergyStorage().setEnergy(12345);

		// The components are collected from the filled generator and applied with an empty patch
		// to a new, empty generator four blocks away.
		DataComponentMap components = gen.collectComponents();
		AbstractGeneratorBlockEntity copy = mineral(h, new BlockPos(6, 1, 2));
		copy.applyComponents(components, DataComponentPatch.EMPTY);

		// The copy reports tier 3, taken from the core that was carried over.
		h.assertValueEqual(copy.getTier(), 3, "núcleo");
		h.assertValueEqual(copy.getCardLevel(CardType.SPEED), 2, "cartão");
		h.assertValueEqual(PoeTestUtil.countOutput(copy, Items.DIAMOND), 7, "saída");
		// The exact value 12345 must survive, not just a non-zero amount.
		h.assertValueEqual(copy.getEnergyStorage().getEnergyStored(), 12345, "energia");
		h.succeed();
	}

}
