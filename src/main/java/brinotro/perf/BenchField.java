package brinotro.perf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

import brinotro.battery.PlasmaBatteryBlockEntity;
import brinotro.capture.ContainmentSphereItem;
import brinotro.combustion.CombustionGeneratorBlockEntity;
import brinotro.command.ShowcaseActive;
import brinotro.config.PoeConfig;
import brinotro.display.BossControllerBlockEntity;
import brinotro.display.BossStructure;
import brinotro.display.DisplayBlockEntity;
import brinotro.display.SpecimenBlockEntity;
import brinotro.display.SpecimenCapsuleBlock;
import brinotro.display.SpecimenRecordItem;
import brinotro.exosuit.ExosuitTableBlock;
import brinotro.exosuit.ExosuitTableBlockEntity;
import brinotro.fluid.FluidCardType;
import brinotro.fluid.FluidGeneratorBlockEntity;
import brinotro.fluid.FluidTankBlockEntity;
import brinotro.forcefield.ForceFieldBlockEntity;
import brinotro.item.TierCoreItem;
import brinotro.linker.WirelessReceiver;
import brinotro.machine.AbstractGeneratorBlockEntity;
import brinotro.machine.AbstractMachineBlock;
import brinotro.machine.CoreMachineBlockEntity;
import brinotro.material.PoeMaterial;
import brinotro.matter.PatternChipItem;
import brinotro.matter.ReplicatorBlockEntity;
import brinotro.planter.PlanterBlockEntity;
import brinotro.reactor.ReactorBuilder;
import brinotro.reactor.ReactorControllerBlockEntity;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModExosuit;
import brinotro.registry.ModItems;
import brinotro.techtable.AutoTechTableBlock;
import brinotro.techtable.AutoTechTableBlockEntity;

/**
 * A bench field of machines: every kind is placed at its grid slot, facing the
 * operator, loaded with cores, fuel or items, and kept working each server tick.
 */
public final class BenchField {

	/** A buildable bench subject — the setup runs after the area is clean and
	 *  the subject is placed facing the operator. */
	public record Kind(String id, String label, int spacing, Setup setup) {}

	/**
	 * front is always the opposite of the grid's look direction, so every subject faces back
	 * toward the operator.
	 */
	@FunctionalInterface
	public interface Setup {
		void place(ServerLevel level, BlockPos pos, Direction front);
	}

	private static final List<Kind> KINDS = new ArrayList<>();

	/** Where the placed machines stand — the keep-alive pass works off this list. */
	private static final List<BlockPos> MACHINES = new ArrayList<>();

	/** Every area laid out since the last clear, for {@link #clear}. */
	private static final List<AABB> AREAS = new ArrayList<>();

	/** The level of the last build — the keep-alive pass has no level handed to it. */
	@Nullable
	private static ServerLevel fieldLevel;

	/**
	 * This class only holds static state and is never instantiated.
	 */
	private BenchField() {}

	/** The kind registry, filled on first use. */
	public static synchronized List<Kind> kinds() {
		// The registry fills on the first call only. The method is synchronized so two first
		// callers cannot register every kind twice.
		if (KINDS.isEmpty()) register();
		return KINDS;
	}

	/** The registry kind with this id, or {@code null}. */
	@Nullable
	public static Kind kind(String id) {
		// Ids are searched in registration order, so the first kind with a matching id wins.
		for (Kind k : kinds()) if (k.id().equals(id)) return k;
		return null;
	}

	private static void add(String id, String label, int spacing, Setup setup) {
		KINDS.add(new Kind(id, label, spacing, setup));
	}

	private static void simple(String id, String label, Supplier<? extends Block> block) {
		add(id, label, 3, (level, pos, front) -> place(level, pos, front, block.get()));
	}

	private static void register() {
		// Geradores — núcleo T3 no slot 0 (→ AbstractGeneratorBlockEntity)
		for (Object[] g : new Object[][]{
				{"mineral_generator", "Gerador Mineral", ModBlocks.MINERAL_GENERATOR},
				{"pastoral_generator", "Gerador Pastoril", ModBlocks.PASTORAL_GENERATOR},
				{"shadow_generator", "Gerador Sombrio", ModBlocks.SHADOW_GENERATOR},
				{"nutritive_generator", "Gerador Nutritivo", ModBlocks.NUTRITIVE_GENERATOR}}) {
			// Every row's third entry must be a Supplier<Block>, or the cast or get() fails when
			// the kind is built.
			@SuppressWarnings("unchecked") Supplier<Block> block = (Supplier<Block>) g[2];
			add((String) g[0], (String) g[1], 3, (level, pos, front) -> {
				if (place(level, pos, front, block.get()) instanceof AbstractGeneratorBlockEntity gen)
					gen.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.SLOT_CORE, core(3));
			});
		}
		add("combustion_generator", "Gerador a Combustão T5", 3, (level, pos, front) -> {
			// Tiered lists are zero-based, so index 4 is the T5 block named in the label. The same
			// holds for tanks, batteries, solar panels and turbines.
			if (place(level, pos, front, ModBlocks.COMBUSTION_GENERATORS.get(4).get())
					instanceof CombustionGeneratorBlockEntity gen)
				gen.getFuelHandler().setStackInSlot(0, new ItemStack(Items.COAL_BLOCK, 64));
		});
		add("fluid_generator", "Gerador de Líquido", 3, (level, pos, front) -> {
			if (place(level, pos, front, ModBlocks.FLUID_GENERATOR.get())
					instanceof FluidGeneratorBlockEntity gen) {
				// The tier-5 core, water card and half-full water buffer let the generator run
				// from its first tick.
				gen.getItems().setStackInSlot(FluidGeneratorBlockEntity.SLOT_CORE, core(5));
				gen.getItems().setStackInSlot(FluidGeneratorBlockEntity.SLOT_CARD, new ItemStack(ModItems.FLUID_CARDS.get(FluidCardType.WATER).get()));
				gen.fillForShowcase(Fluids.WATER, 0.5f);
			}
		});

		// Tanques e bateria — cheios até a metade
		add("fluid_tank", "Tanque de Líquido T5", 3, (level, pos, front) -> {
			if (place(level, pos, front, ModBlocks.FLUID_TANKS.get(4).get())
					instanceof FluidTankBlockEntity t)
				t.fillForShowcase(new FluidStack(Fluids.LAVA, PoeConfig.tankCapacity(5) / 2));
		});
		add("plasma_battery", "Bateria de Plasma T5", 3, (level, pos, front) -> {
			if (place(level, pos, front, ModBlocks.PLASMA_BATTERIES.get(4).get())
					instanceof PlasmaBatteryBlockEntity b)
				b.setStored(b.getCapacity() / 2);
		});
		simple("plasma_charger", "Carregador de Plasma", ModBlocks.PLASMA_CHARGER);

		// Simples — só o bloco, sem carga
		simple("tech_table", "Mesa Tecnológica", ModBlocks.TECH_TABLE);
		simple("arcane_infuser", "Infusor Arcano", ModBlocks.ARCANE_INFUSER);
		simple("replication_chamber", "Câmara de Replicação", ModBlocks.REPLICATION_CHAMBER);
		simple("experience_distiller", "Destilador de Experiência", ModBlocks.EXPERIENCE_DISTILLER);
		simple("plasma_alchemist", "Alquimista de Plasma", ModBlocks.PLASMA_ALCHEMIST);

		// Máquinas de núcleo
		add("quantum_bridge", "Ponte Quântica", 3, (level, pos, front) ->
				withCore(place(level, pos, front, ModBlocks.QUANTUM_BRIDGE.get()), 3));
		add("force_field", "Campo de Força", 5, (level, pos, front) ->
				withCore(place(level, pos, front, ModBlocks.FORCE_FIELD.get()), 1));
		add("temporal_accelerator", "Acelerador Temporal", 3, (level, pos, front) -> {
			withCore(place(level, pos, front, ModBlocks.TEMPORAL_ACCELERATOR.get()), 3);
			// front faces the operator, so the crop plot lies one block behind the machine, along
			// look. That is inside the cleared area, so clear() removes it.
			BlockPos crop = pos.relative(front.getOpposite());
			// The farmland replaces the floor block and goes in first, so the wheat has soil under
			// it when placed.
			level.setBlock(crop.below(), Blocks.FARMLAND.defaultBlockState(), 3);
			level.setBlock(crop, Blocks.WHEAT.defaultBlockState(), 3);
		});
		simple("dimensional_portal", "Portal Dimensional", ModBlocks.DIMENSIONAL_PORTAL);
		add("matter_recycler", "Reciclador de Matéria", 3, (level, pos, front) ->
				withCore(place(level, pos, front, ModBlocks.MATTER_RECYCLER.get()), 3));
		add("matter_scanner", "Scanner de Matéria", 3, (level, pos, front) ->
				withCore(place(level, pos, front, ModBlocks.MATTER_SCANNER.get()), 3));
		add("matter_replicator", "Replicador de Matéria", 3, (level, pos, front) -> {
			// chip de diamante, núcleo T5, tanque com matéria
			if (place(level, pos, front, ModBlocks.MATTER_REPLICATOR.get())
					instanceof ReplicatorBlockEntity r) {
				ItemStack chip = new ItemStack(ModItems.PATTERN_CHIP.get());
				PatternChipItem.setPattern(chip, Items.DIAMOND);
				r.getItems().setStackInSlot(ReplicatorBlockEntity.SLOT_CHIP, chip);
				r.getCore().setStackInSlot(0, core(5));
				// The matter is pre-filled so the first diamond can be replicated without a scan
				// cycle.
				r.getTank().addMatter(10_000_000);
			}
		});
		add("planter", "Plantador", 4, (level, pos, front) -> {
			if (place(level, pos, front, ModBlocks.PLANTER.get()) instanceof PlanterBlockEntity p) {
				p.getCore().setStackInSlot(0, core(5));
				// uma semente de cada cultura, a partir do slot 0
				Item[] seeds = {Items.WHEAT_SEEDS, Items.CARROT, Items.POTATO, Items.BEETROOT_SEEDS,
						Items.OAK_SAPLING, Items.SUGAR_CANE, Items.CACTUS, Items.MELON_SEEDS, Items.SWEET_BERRIES};
				// Seeds fill consecutive slots from SLOT_SEED, one per crop. The planter needs at
				// least nine seed slots from there.
				for (int i = 0; i < seeds.length; i++)
					p.getItems().setStackInSlot(PlanterBlockEntity.SLOT_SEED + i, new ItemStack(seeds[i]));
				p.getWater().fill(new FluidStack(Fluids.WATER, 8_000), IFluidHandler.FluidAction.EXECUTE);
			}
		});
		add("research_lab", "Laboratório de Pesquisa", 4, (level, pos, front) ->
				place(level, pos, front, ModBlocks.RESEARCH_LAB.get()));

		// Geradores limpos — só o bloco
		add("solar_panel", "Painel Solar T5", 3, (level, pos, front) ->
				place(level, pos, front, ModBlocks.SOLAR_PANELS.get(4).get()));
		add("wind_turbine", "Turbina Eólica T5", 6, (level, pos, front) ->
				place(level, pos, front, ModBlocks.WIND_TURBINES.get(4).get()));
		// Reator inteiro T5 (cubo 5³): combustível no controlador, ignição forçada
		add("reactor_controller", "Reator de Plasma 5x5x5", 8, (level, pos, front) -> {
			// A 5-block cube with its centre two blocks up has its bottom layer on the slot's own
			// level, right on the laid floor.
			BlockPos controller = pos.above(2); // centro do cubo assentado sobre o chão
			ReactorBuilder.place(level, ReactorBuilder.plan(controller, front, 5), Integer.MAX_VALUE);
			if (level.getBlockEntity(controller) instanceof ReactorControllerBlockEntity r) {
				r.getFuelSlot().setStackInSlot(0, new ItemStack(ModItems.PLASMA_CELL.get(), 64));
				r.forceRunning();
			}
		});
		add("exosuit_table", "Mesa do Exotraje", 4, (level, pos, front) -> {
			ExosuitTableBlock.placeAll(level, pos, front);
			// as quatro peças de Pyrium no lugar
			if (level.getBlockEntity(pos) instanceof ExosuitTableBlockEntity t)
				for (int i = 0; i < 4; i++)
					t.getPieces().setStackInSlot(i, new ItemStack(
							ModExosuit.get(PoeMaterial.PYRIUM, ModExosuit.TYPES.get(i))));
		});
		add("automated_tech_table", "Mesa Tecnológica Automática", 4, (level, pos, front) -> {
			AutoTechTableBlock.placeAll(level, pos, front);
			// diamantes no slot 1
			if (level.getBlockEntity(pos) instanceof AutoTechTableBlockEntity t)
				t.getItems().setStackInSlot(AutoTechTableBlockEntity.FIRST_INPUT, new ItemStack(Items.DIAMOND, 64));
		});

		// Suportes — só de exposição
		add("item_display", "Expositor de Itens", 3, (level, pos, front) ->
				display(level, pos, front, ModBlocks.ITEM_DISPLAY.get(),
						new ItemStack(Items.IRON_INGOT), new ItemStack(Items.DIAMOND), new ItemStack(Items.ENDER_PEARL)));
		add("weapon_stand", "Stand de Armas", 3, (level, pos, front) ->
				display(level, pos, front, ModBlocks.WEAPON_STAND.get(),
						new ItemStack(Items.DIAMOND_SWORD), new ItemStack(Items.BOW)));
		add("armor_display", "Stand de Armadura (Exotraje)", 3, (level, pos, front) -> {
			ItemStack[] suit = new ItemStack[4];
			for (int i = 0; i < 4; i++) suit[i] = new ItemStack(ModExosuit.get(PoeMaterial.VOLTIUM, ModExosuit.TYPES.get(i)));
			display(level, pos, front, ModBlocks.ARMOR_DISPLAY.get(), suit);
		});
		add("drone_stand", "Stand do Drone", 3, (level, pos, front) ->
				display(level, pos, front, ModBlocks.DRONE_STAND.get(),
						new ItemStack(ModItems.DRONES.get(PoeMaterial.VOLTIUM).get())));

		// Cápsula de espécime: um zumbi numa esfera de contenção
		add("specimen_capsule", "Cápsula de Espécime (zumbi, líquido)", 4, (level, pos, front) -> {
			SpecimenCapsuleBlock.placeAll(level, pos, front);
			if (level.getBlockEntity(pos) instanceof SpecimenBlockEntity b) {
				Mob zombie = EntityType.ZOMBIE.create(level);
				if (zombie != null) {
					CompoundTag tag = new CompoundTag();
					// The zombie is never added to the level. Only its saved data goes into the
					// sphere.
					zombie.saveAsPassenger(tag);
					b.getSpecimen().setStackInSlot(0, ContainmentSphereItem.fill(
							new ItemStack(ModItems.CONTAINMENT_SPHERES.get(0).get()), tag, zombie, 1));
				}
				b.button(0);
			}
		});
		// Contenção de boss com estrutura e registro de espécime prontos
		add("boss_containment_controller", "Contenção de Bosses (Wither)", 8, (level, pos, front) -> {
			BossStructure.build(level, pos, front);
			if (level.getBlockEntity(pos) instanceof BossControllerBlockEntity boss) {
				WitherBoss wither = EntityType.WITHER.create(level);
				if (wither != null)
					boss.getSpecimen().setStackInSlot(0, SpecimenRecordItem.of(wither,
							ModItems.SPECIMEN_RECORD.get()));
				// The specimen record is in the slot before the structure is rechecked.
				boss.recheck(level); // reavalia a estrutura montada
			}
		});
	}

	/** Place a display prop facing the operator and seed its plate slots. */
	private static void display(ServerLevel level, BlockPos pos, Direction front, Block block, ItemStack... items) {
		// The block must have HorizontalDirectionalBlock.FACING, or setValue throws. Items fill
		// slots 0 upward, one per argument.
		level.setBlock(pos, block.defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, front), 3);
		if (level.getBlockEntity(pos) instanceof DisplayBlockEntity d)
			for (int i = 0; i < items.length; i++) d.getItems().setStackInSlot(i, items[i]);
	}

	private static ItemStack core(int tier) {
		// Any tier outside 1 to 4, including 0 or 6, gets a tier-5 core.
		TierCoreItem item = switch (tier) {
			case 1 -> ModItems.TIER_CORE_1.get();
			case 2 -> ModItems.TIER_CORE_2.get();
			case 3 -> ModItems.TIER_CORE_3.get();
			case 4 -> ModItems.TIER_CORE_4.get();
			default -> ModItems.TIER_CORE_5.get();
		};
		return new ItemStack(item);
	}

	/** Install a core in a core slot (machines and force fields). */
	private static void withCore(@Nullable BlockEntity be, int tier) {
		if (be instanceof CoreMachineBlockEntity m)
			m.getCore().setStackInSlot(0, core(tier));
		else if (be instanceof ForceFieldBlockEntity f)
			f.getCore().setStackInSlot(0, core(tier));
	}

	/** Place a machine facing the operator and hand back its block entity. */
	@Nullable
	private static BlockEntity place(ServerLevel level, BlockPos pos, Direction front, Block block) {
		BlockState state = block.defaultBlockState();
		// FACING is set only when the block has it, so blocks without a facing still place.
		if (state.hasProperty(AbstractMachineBlock.FACING))
			state = state.setValue(AbstractMachineBlock.FACING, front);
		level.setBlock(pos, state, Block.UPDATE_ALL);
		// run the block's own placement hook, as a real placement would
		block.setPlacedBy(level, pos, state, null, new ItemStack(block));
		return level.getBlockEntity(pos);
	}

	// ---- Layout --------------------------------------------------------------

	/** Slot positions of a roughly square grid, centred across and rows running along {@code look}. */
	public static List<BlockPos> grid(BlockPos origin, Direction look, int spacing, int count) {
		// The grid has ceil(sqrt(count)) columns. For count 10 that gives 4 columns and 3 rows. A
		// count of 0 or less gives an empty list.
		int cols = (int) Math.ceil(Math.sqrt(count));
		Direction right = look.getClockWise();
		List<BlockPos> list = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			int col = i % cols, row = i / cols;
			// centre the row across, march away from the operator
			int x = (int) Math.round((col - (cols - 1) / 2.0) * spacing);
			list.add(origin.relative(right, x).relative(look, row * spacing));
		}
		return list;
	}

	/** Builds a grid of one kind; remembers each area for {@link #clear}. */
	public static int build(ServerLevel level, BlockPos origin, Direction look, Kind kind, int count) {
		for (BlockPos pos : grid(origin, look, kind.spacing(), count))
			placeOne(level, pos, look, kind, kind.spacing());
		return count;
	}

	/** Builds a mixed grid, one slot per kind, spaced by the widest kind. */
	public static int buildMixed(ServerLevel level, BlockPos origin, Direction look, List<Kind> kinds) {
		// The widest kind sets one pitch for all slots so that no two cleared areas are too close.
		// With an empty list the default 3 is never used, because the grid is empty and 0 is
		// returned.
		int spacing = kinds.stream().mapToInt(Kind::spacing).max().orElse(3);
		List<BlockPos> grid = grid(origin, look, spacing, kinds.size());
		for (int i = 0; i < kinds.size(); i++)
			placeOne(level, grid.get(i), look, kinds.get(i), spacing);
		return kinds.size();
	}

	private static void placeOne(ServerLevel level, BlockPos pos, Direction look, Kind kind, int spacing) {
		// Only one level is remembered. Every entry in MACHINES and AREAS is read against
		// whichever level built last.
		fieldLevel = level;
		Direction front = look.getOpposite();
		int half = spacing / 2 + 1;
		// half is spacing/2 + 1, so the cleared box always reaches one block past the midpoint to
		// the neighbouring slot. For spacing 3, half is 2: the box is 5 wide, 11 tall from the
		// slot's level, and stretched 3 further along look to cover the gap to the next row.
		AABB area = new AABB(pos).inflate(half, 0, half).expandTowards(0, 10, 0)               // home slot + margin, headroom
				.expandTowards(look.getStepX() * spacing, 0, look.getStepZ() * spacing);        // and the row between slots
		// The area is recorded before any block changes, so clear() can still remove it if the
		// setup below throws.
		AREAS.add(area);

		// fresh airspace for the subject
		for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(area.minX, pos.getY(), area.minZ),
				BlockPos.containing(area.maxX - 1, area.maxY - 1, area.maxZ - 1)))
			level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS); // no neighbour updates
		// clean floor one level below the slot
		for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(area.minX, pos.getY() - 1, area.minZ),
				BlockPos.containing(area.maxX - 1, pos.getY() - 1, area.maxZ - 1)))
			level.setBlock(p, Blocks.SMOOTH_STONE.defaultBlockState(), Block.UPDATE_CLIENTS);

		// The setup must run after clearing and flooring, or the air pass would wipe what it
		// places.
		kind.setup().place(level, pos, front);

		// MACHINES must hold the block that carries the machine entity. For the reactor that is
		// the controller, not the slot.
		BlockPos machine = machinePos(kind, pos);
		MACHINES.add(machine);
		ShowcaseActive.force(machine);
	}

	/** Where a kind's machine entity lives (the reactor's controller is two blocks up). */
	public static BlockPos machinePos(Kind kind, BlockPos pos) {
		// This id and the offset must match the reactor_controller setup, which puts its
		// controller at pos.above(2). A rename or a change to either side breaks the keep-alive
		// pass and unforce.
		return kind.id().equals("reactor_controller") ? pos.above(2).immutable() : pos.immutable();
	}

	/** Tear down every area the bench laid out and forget it. */
	public static void clear() {
		ServerLevel level = fieldLevel;
		if (level != null) {
			// Machines are unforced before their blocks go, while the positions are still in
			// MACHINES.
			for (BlockPos pos : MACHINES) ShowcaseActive.unforce(pos);
			for (AABB area : AREAS) {
				// This starts at the slot's own level, so the smooth stone floor laid one block
				// below is left in place. The maxX - 1 style bounds turn the box's exclusive upper
				// edge into the last block inside it.
				for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(area.minX, area.minY, area.minZ),
						BlockPos.containing(area.maxX - 1, area.maxY - 1, area.maxZ - 1)))
					level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_SUPPRESS_DROPS);
				// loose drops around the area go too
				for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, area.inflate(2.0)))
					item.discard();
			}
		}
		// This runs even when no level was recorded, so the registry is always emptied.
		forget();
	}

	/** Drop the last build from the registry without touching the world. */
	public static void forget() {
		// This leaves every placed block and forced machine as it stands. ShowcaseActive.unforce
		// is not called here.
		MACHINES.clear();
		AREAS.clear();
		fieldLevel = null;
	}

	public static int machineCount() {
		return MACHINES.size();
	}

	// ---- Keep the subjects working -------------------------------------------

	/** Every server tick: keep each placed machine working. */
	public static void onServerTick(ServerTickEvent.Post event) {
		ServerLevel level = fieldLevel;
		// Nothing is done until a build has recorded a level and at least one machine.
		if (level == null || MACHINES.isEmpty()) return;

		for (BlockPos pos : MACHINES) keepWorking(level, pos);
	}

	/** Refill what the machine at this position consumed and clear its output. */
	public static void keepWorking(ServerLevel level, BlockPos pos) {
		BlockEntity be = level.getBlockEntity(pos);
		// Batteries are skipped so their half charge stays as a fixed level instead of being
		// topped up.
		if (be instanceof WirelessReceiver r && !(be instanceof PlasmaBatteryBlockEntity))
			r.receiveWireless(Integer.MAX_VALUE / 2); // full power for the consuming kinds
		if (be instanceof AbstractGeneratorBlockEntity gen) {
			// empty slots 6..41
			for (int slot = AbstractGeneratorBlockEntity.FIRST_OUTPUT_SLOT; slot < AbstractGeneratorBlockEntity.TOTAL_SLOTS; slot++) gen.getInventory().setStackInSlot(slot, ItemStack.EMPTY);
		} else if (be instanceof FluidGeneratorBlockEntity g) {
			// drain the output so it never fills up
			g.getFluidOutput().drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.EXECUTE);
		} else if (be instanceof PlanterBlockEntity) {
			// pull out whatever the planter's item capability hands over
			IItemHandler items = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
			// The null side asks for the planter's unsided handler. Each slot gives up at most 64
			// items per tick.
			if (items != null)
				for (int slot = 0; slot < items.getSlots(); slot++) items.extractItem(slot, 64, false);
		} else if (be instanceof ReactorControllerBlockEntity r
				&& r.getFuelSlot().getStackInSlot(0).getCount() < 32) {
			r.getFuelSlot().setStackInSlot(0, new ItemStack(ModItems.PLASMA_CELL.get(), 64));
		}
	}

	// ---- Kind registry -------------------------------------------------------

	public static List<String> ids() {
		List<String> ids = new ArrayList<>();
		for (Kind k : kinds()) ids.add(k.id());
		return ids;
	}

	/** Display names by id, in registry order. */
	public static Map<String, String> labels() {
		// LinkedHashMap keeps registry order. A repeated id would keep its first position but take
		// the later label.
		Map<String, String> map = new LinkedHashMap<>();
		for (Kind k : kinds()) map.put(k.id(), k.label());
		return map;
	}
}
