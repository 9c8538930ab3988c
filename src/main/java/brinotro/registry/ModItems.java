/*
 * Declares every item of the "brinotro" namespace on one deferred item register. Most block-backed
 * items are paired with the blocks held in ModBlocks, and tiered families are built with small
 * loop helpers. The public static fields are initialized in textual order when the class loads,
 * and each initializer only queues a named supplier. The items themselves are built later, when
 * the register fires its registration event, and that is when the captured block holders are
 * resolved with get(). Families are exposed as lists indexed by tier minus one, or as EnumMaps
 * keyed by enum constant, so callers look them up by tier, material, module or card type rather
 * than by id.
 */
package brinotro.registry;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import brinotro.battery.PlasmaBatteryBlock;
import brinotro.battery.PlasmaBatteryItem;
import brinotro.cable.EnergyCableBlock;
import brinotro.cable.EnergyCableItem;
import brinotro.capture.ContainmentSphereItem;
import brinotro.combustion.CombustionGeneratorBlock;
import brinotro.combustion.CombustionGeneratorItem;
import brinotro.display.SpecimenRecordItem;
import brinotro.drone.DroneItem;
import brinotro.drone.DroneModule;
import brinotro.drone.DroneModuleItem;
import brinotro.fluid.FluidCardItem;
import brinotro.fluid.FluidCardType;
import brinotro.fluid.FluidTankBlock;
import brinotro.fluid.FluidTankItem;
import brinotro.gauntlet.PlasmaGauntletItem;
import brinotro.infuser.ArcaneInfuserItem;
import brinotro.item.CardType;
import brinotro.item.DescribedBlockItem;
import brinotro.item.EnergizedCoalItem;
import brinotro.item.FuelBlockItem;
import brinotro.item.GuideBookItem;
import brinotro.item.TierCoreItem;
import brinotro.item.UpgradeCardItem;
import brinotro.linker.PlasmaLinkerItem;
import brinotro.machine.GeneratorBlockItem;
import brinotro.material.PoeMaterial;
import brinotro.matter.PatternChipItem;
import brinotro.reactor.CryoCapsuleItem;
import brinotro.reactor.PlasmaCellItem;
import brinotro.reactor.ReactorControllerItem;
import brinotro.refinery.OreRefineryItem;
import brinotro.refinery.ProductionChipItem;
import brinotro.renewable.RenewableGeneratorItem;
import brinotro.tablet.HoloTabletItem;

/**
 * Static-only holder; the private constructor prevents instances.
 */
public final class ModItems {
    private ModItems() {}

    /**
     * Must stay the first static field. The initializers below, and the helper methods they call,
     * all read ITEMS, so a field declared above it would see null during class initialization.
     * Every id passed to register shares this one register, so ids must be unique across all
     * fields and helper loops.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("brinotro");

    /**
     * Generator items hold one per stack. The block is looked up only inside the supplier, so the
     * ModBlocks holder must have its block created by the time items are constructed.
     */
    public static final DeferredItem<GeneratorBlockItem> MINERAL_GENERATOR = ITEMS.register("mineral_generator",
            () -> new GeneratorBlockItem(ModBlocks.MINERAL_GENERATOR.get(), new Item.Properties().stacksTo(1)));

    public static final DeferredItem<GeneratorBlockItem> PASTORAL_GENERATOR = ITEMS.register("pastoral_generator",
            () -> new GeneratorBlockItem(ModBlocks.PASTORAL_GENERATOR.get(), new Item.Properties().stacksTo(1)));

    public static final DeferredItem<GeneratorBlockItem> SHADOW_GENERATOR = ITEMS.register("shadow_generator",
            () -> new GeneratorBlockItem(ModBlocks.SHADOW_GENERATOR.get(), new Item.Properties().stacksTo(1)));

    public static final DeferredItem<GeneratorBlockItem> NUTRITIVE_GENERATOR = ITEMS.register("nutritive_generator",
            () -> new GeneratorBlockItem(ModBlocks.NUTRITIVE_GENERATOR.get(), new Item.Properties().stacksTo(1)));

    /**
     * One item per combustion generator block, reusing the block's registry path as the item id so
     * item and block share a name. List order and size follow ModBlocks.COMBUSTION_GENERATORS.
     */
    public static final List<DeferredItem<CombustionGeneratorItem>> COMBUSTION_GENERATORS = ModBlocks.COMBUSTION_GENERATORS.stream()
            .map(block -> ITEMS.register(block.getId().getPath(),
                    () -> new CombustionGeneratorItem(block.get(), new Item.Properties())))
            .toList();

    /**
     * Five coals, energized_coal_1 to energized_coal_5, so index 0 holds tier 1.
     */
    public static final List<DeferredItem<EnergizedCoalItem>> ENERGIZED_COALS = registerCoals();

    /**
     * Each fuel block's tier comes from its position in the ModBlocks list, not from its id, so
     * reordering that list changes the tier and rarity of these items.
     */
    public static final List<DeferredItem<FuelBlockItem>> ENERGIZED_COAL_BLOCKS = fuelBlocks(ModBlocks.ENERGIZED_COAL_BLOCKS);

    public static final List<DeferredItem<FuelBlockItem>> COMPRESSED_COAL_BLOCKS = fuelBlocks(ModBlocks.COMPRESSED_COAL_BLOCKS);

    public static final DeferredItem<DescribedBlockItem> FLUID_GENERATOR = described("fluid_generator", ModBlocks.FLUID_GENERATOR);

    /**
     * One card per FluidCardType constant, keyed by that constant.
     */
    public static final Map<FluidCardType, DeferredItem<FluidCardItem>> FLUID_CARDS = registerFluidCards();

    /**
     * Same id-reuse pattern as the combustion generators, with tanks limited to one per stack.
     */
    public static final List<DeferredItem<FluidTankItem>> FLUID_TANKS = ModBlocks.FLUID_TANKS.stream()
            .map(block -> ITEMS.register(block.getId().getPath(),
                    () -> new FluidTankItem(block.get(), new Item.Properties().stacksTo(1))))
            .toList();

    public static final DeferredItem<DescribedBlockItem> STRUCTURE_CASING = described("structure_casing", ModBlocks.STRUCTURE_CASING);
    public static final DeferredItem<DescribedBlockItem> STRUCTURE_GLASS = described("structure_glass", ModBlocks.STRUCTURE_GLASS);
    public static final DeferredItem<DescribedBlockItem> STRUCTURE_ENERGY_PORT = described("structure_energy_port", ModBlocks.STRUCTURE_ENERGY_PORT);
    public static final DeferredItem<DescribedBlockItem> STRUCTURE_ITEM_PORT = described("structure_item_port", ModBlocks.STRUCTURE_ITEM_PORT);
    public static final DeferredItem<DescribedBlockItem> STRUCTURE_FLUID_PORT = described("structure_fluid_port", ModBlocks.STRUCTURE_FLUID_PORT);
    /**
     * The reactor controller uses its own item class, unlike the neighbouring structure and
     * reactor blocks built through described.
     */
    public static final DeferredItem<ReactorControllerItem> REACTOR_CONTROLLER = ITEMS.register("reactor_controller",
            () -> new ReactorControllerItem(ModBlocks.REACTOR_CONTROLLER.get(), new Item.Properties()));

    public static final DeferredItem<DescribedBlockItem> REACTOR_CASING = described("reactor_casing", ModBlocks.REACTOR_CASING);
    public static final DeferredItem<DescribedBlockItem> REACTOR_GLASS = described("reactor_glass", ModBlocks.REACTOR_GLASS);
    public static final DeferredItem<DescribedBlockItem> PLASMA_STABILIZER = described("plasma_stabilizer", ModBlocks.PLASMA_STABILIZER);
    /**
     * The integer argument separates this cell from the refined one below (1 versus 2), and rarity
     * rises with it from UNCOMMON to RARE.
     */
    public static final DeferredItem<PlasmaCellItem> PLASMA_CELL = ITEMS.register("plasma_cell",
            () -> new PlasmaCellItem(1, new Item.Properties().rarity(Rarity.UNCOMMON)));

    public static final DeferredItem<PlasmaCellItem> REFINED_PLASMA_CELL = ITEMS.register("refined_plasma_cell",
            () -> new PlasmaCellItem(2, new Item.Properties().rarity(Rarity.RARE)));

    public static final DeferredItem<Item> CELL_CASING = ITEMS.register("cell_casing",
            () -> new Item(new Item.Properties()));

    /**
     * Rarity is picked inside the supplier by reading the constructed block's tier. A block with
     * getTier() of 4 or more gives an EPIC battery and anything lower gives RARE, e.g. tier 3 →
     * RARE, tier 4 → EPIC.
     */
    public static final List<DeferredItem<PlasmaBatteryItem>> PLASMA_BATTERIES = ModBlocks.PLASMA_BATTERIES.stream()
            .map(block -> ITEMS.register(block.getId().getPath(),
                    () -> new PlasmaBatteryItem(block.get(), new Item.Properties().stacksTo(1)
                            .rarity(block.get().getTier() >= 4 ? Rarity.EPIC : Rarity.RARE))))
            .toList();

    public static final DeferredItem<PlasmaLinkerItem> PLASMA_LINKER = ITEMS.register("plasma_linker",
            () -> new PlasmaLinkerItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));


    /**
     * Item ids mirror the cable block ids, and no stack size is set, so the default applies.
     */
    public static final List<DeferredItem<EnergyCableItem>> ENERGY_CABLES = ModBlocks.ENERGY_CABLES.stream()
            .map(block -> ITEMS.register(block.getId().getPath(),
                    () -> new EnergyCableItem(block.get(), new Item.Properties())))
            .toList();

    public static final DeferredItem<DescribedBlockItem> TECH_TABLE = described("tech_table", ModBlocks.TECH_TABLE);
    /**
     * Solar panels and wind turbines share RenewableGeneratorItem, but each entry still takes the
     * id of its own block.
     */
    public static final List<DeferredItem<RenewableGeneratorItem>> SOLAR_PANELS = ModBlocks.SOLAR_PANELS.stream()
            .map(block -> ITEMS.register(block.getId().getPath(),
                    () -> new RenewableGeneratorItem(block.get(), new Item.Properties())))
            .toList();
    public static final List<DeferredItem<RenewableGeneratorItem>> WIND_TURBINES = ModBlocks.WIND_TURBINES.stream()
            .map(block -> ITEMS.register(block.getId().getPath(),
                    () -> new RenewableGeneratorItem(block.get(), new Item.Properties())))
            .toList();
    /**
     * A plain item written as an anonymous subclass so it can add tooltip lines without a
     * dedicated class.
     */
    public static final DeferredItem<Item> LUNAR_LENS = ITEMS.register("lunar_lens", () -> new Item(new Item.Properties()
            .stacksTo(64)
            .rarity(Rarity.RARE)) {
        // Appends two translated lines in fixed order, the .1 key in light purple and the .2 key
        // in gray. Both keys are resolved against the language files.
        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
            tooltip.add(Component.translatable("tooltip.brinotro.lunar_lens.1").withStyle(ChatFormatting.LIGHT_PURPLE));
            tooltip.add(Component.translatable("tooltip.brinotro.lunar_lens.2").withStyle(ChatFormatting.GRAY));
        }
    });
    public static final DeferredItem<DescribedBlockItem> PLASMA_CHARGER = described("plasma_charger", ModBlocks.PLASMA_CHARGER);
    /**
     * One per stack and RARE, with its own item class taking the block.
     */
    public static final DeferredItem<ArcaneInfuserItem> ARCANE_INFUSER = ITEMS.register("arcane_infuser",
            () -> new ArcaneInfuserItem(ModBlocks.ARCANE_INFUSER.get(), new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    public static final DeferredItem<DescribedBlockItem> FLUID_PIPE = described("fluid_pipe", ModBlocks.FLUID_PIPE);

    /**
     * Unlike described, which uses default properties, this and the following machine entries
     * register DescribedBlockItem directly so they can set stack size and rarity.
     */
    public static final DeferredItem<DescribedBlockItem> REPLICATION_CHAMBER = ITEMS.register("replication_chamber",
            () -> new DescribedBlockItem(ModBlocks.REPLICATION_CHAMBER.get(),
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    public static final DeferredItem<DescribedBlockItem> EXPERIENCE_DISTILLER = ITEMS.register("experience_distiller",
            () -> new DescribedBlockItem(ModBlocks.EXPERIENCE_DISTILLER.get(),
                    new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    public static final DeferredItem<DescribedBlockItem> PLASMA_ALCHEMIST = ITEMS.register("plasma_alchemist",
            () -> new DescribedBlockItem(ModBlocks.PLASMA_ALCHEMIST.get(),
                    new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    /**
     * No stacksTo call here, so the default stack size applies.
     */
    public static final DeferredItem<DescribedBlockItem> QUANTUM_BRIDGE = ITEMS.register("quantum_bridge",
            () -> new DescribedBlockItem(ModBlocks.QUANTUM_BRIDGE.get(),
                    new Item.Properties().rarity(Rarity.RARE)));

    /**
     * Tiers 1 to 5 give ids holo_tablet_1 to holo_tablet_5. Rarity traces as tier 5 → EPIC, tiers
     * 3 and 4 → RARE, tiers 1 and 2 → UNCOMMON. Each lambda captures its own tier value from the
     * stream.
     */
    public static final List<DeferredItem<HoloTabletItem>> HOLO_TABLETS = java.util.stream.IntStream
            .rangeClosed(1, 5)
            .mapToObj(tier -> ITEMS.register("holo_tablet_" + tier,
                    () -> new HoloTabletItem(tier, new Item.Properties().stacksTo(1)
                            .rarity(tier == 5 ? Rarity.EPIC : (tier >= 3 ? Rarity.RARE : Rarity.UNCOMMON)))))
            .toList();

    /**
     * One gauntlet per PoeMaterial, with id <material id>_plasma_gauntlet. Rarity follows the
     * material tier: 5 or higher → EPIC, 3 or 4 → RARE, below 3 → UNCOMMON.
     */
    public static final Map<PoeMaterial, DeferredItem<PlasmaGauntletItem>> GAUNTLETS =
            registerByMaterial("plasma_gauntlet", m -> new PlasmaGauntletItem(m,
                    new Item.Properties()
                            .rarity(m.tier() >= 5 ? Rarity.EPIC : m.tier() >= 3 ? Rarity.RARE : Rarity.UNCOMMON)));

    /**
     * Same material loop and rarity rule as the gauntlets, giving ids ending in _drone, one per
     * stack.
     */
    public static final Map<PoeMaterial, DeferredItem<DroneItem>> DRONES =
            registerByMaterial("drone", m -> new DroneItem(m,
                    new Item.Properties().stacksTo(1)
                            .rarity(m.tier() >= 5 ? Rarity.EPIC : m.tier() >= 3 ? Rarity.RARE : Rarity.UNCOMMON)));

    /**
     * One module item per DroneModule constant, keyed by that constant.
     */
    public static final Map<DroneModule, DeferredItem<DroneModuleItem>> DRONE_MODULES = registerDroneModules();

    /**
     * The capsule pair follows the same 1/2 argument and the UNCOMMON/RARE step as the plasma
     * cells, but stacks to 64.
     */
    public static final DeferredItem<CryoCapsuleItem> CRYO_CAPSULE = ITEMS.register("cryo_capsule",
            () -> new CryoCapsuleItem(1, new Item.Properties().stacksTo(64).rarity(Rarity.UNCOMMON)));

    public static final DeferredItem<CryoCapsuleItem> REFINED_CRYO_CAPSULE = ITEMS.register("refined_cryo_capsule",
            () -> new CryoCapsuleItem(2, new Item.Properties().stacksTo(64).rarity(Rarity.RARE)));

    /**
     * The field name and the registered id differ: the item id is force_field_generator.
     */
    public static final DeferredItem<DescribedBlockItem> FORCE_FIELD = ITEMS.register("force_field_generator",
            () -> new DescribedBlockItem(ModBlocks.FORCE_FIELD.get(),
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    public static final DeferredItem<DescribedBlockItem> TEMPORAL_ACCELERATOR = ITEMS.register("temporal_accelerator",
            () -> new DescribedBlockItem(ModBlocks.TEMPORAL_ACCELERATOR.get(),
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    /**
     * Unlike the surrounding machines, the portal stacks to 64.
     */
    public static final DeferredItem<DescribedBlockItem> DIMENSIONAL_PORTAL = ITEMS.register("dimensional_portal",
            () -> new DescribedBlockItem(ModBlocks.DIMENSIONAL_PORTAL.get(),
                    new Item.Properties().stacksTo(64).rarity(Rarity.EPIC)));

    public static final DeferredItem<DescribedBlockItem> PLANTER = ITEMS.register("planter",
            () -> new DescribedBlockItem(ModBlocks.PLANTER.get(),
                    new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));

    public static final DeferredItem<DescribedBlockItem> MATTER_RECYCLER = ITEMS.register("matter_recycler",
            () -> new DescribedBlockItem(ModBlocks.MATTER_RECYCLER.get(),
                    new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    public static final DeferredItem<DescribedBlockItem> MATTER_SCANNER = ITEMS.register("matter_scanner",
            () -> new DescribedBlockItem(ModBlocks.MATTER_SCANNER.get(),
                    new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    public static final DeferredItem<DescribedBlockItem> MATTER_REPLICATOR = ITEMS.register("matter_replicator",
            () -> new DescribedBlockItem(ModBlocks.MATTER_REPLICATOR.get(),
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    /**
     * Chips stack to 64 and take no block, unlike the matter machines above.
     */
    public static final DeferredItem<PatternChipItem> PATTERN_CHIP = ITEMS.register("pattern_chip",
            () -> new PatternChipItem(new Item.Properties().stacksTo(64).rarity(Rarity.RARE)));

    public static final DeferredItem<DescribedBlockItem> RESEARCH_LAB = ITEMS.register("research_lab",
            () -> new DescribedBlockItem(ModBlocks.RESEARCH_LAB.get(),
                    new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    public static final DeferredItem<DescribedBlockItem> EXOSUIT_TABLE = ITEMS.register("exosuit_table",
            () -> new DescribedBlockItem(ModBlocks.EXOSUIT_TABLE.get(),
                    new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    public static final DeferredItem<DescribedBlockItem> AUTOMATED_TECH_TABLE = ITEMS.register("automated_tech_table",
            () -> new DescribedBlockItem(ModBlocks.AUTOMATED_TECH_TABLE.get(),
                    new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    public static final DeferredItem<DescribedBlockItem> CRYO_FREEZER = ITEMS.register("cryo_freezer",
            () -> new DescribedBlockItem(ModBlocks.CRYO_FREEZER.get(),
                    new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    public static final DeferredItem<DescribedBlockItem> CELL_FACTORY = ITEMS.register("cell_factory",
            () -> new DescribedBlockItem(ModBlocks.CELL_FACTORY.get(),
                    new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    public static final DeferredItem<DescribedBlockItem> OXYGEN_GENERATOR = ITEMS.register("oxygen_generator",
            () -> new DescribedBlockItem(ModBlocks.OXYGEN_GENERATOR.get(),
                    new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));

    /**
     * The registered id is ore_refinery_controller, although the field is ORE_REFINERY.
     */
    public static final DeferredItem<OreRefineryItem> ORE_REFINERY = ITEMS.register("ore_refinery_controller",
            () -> new OreRefineryItem(ModBlocks.ORE_REFINERY.get(),
                    new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    /**
     * Chips stack to 16, and rarity steps up one grade per tier from tier 3 on: tiers 1 and 2 →
     * COMMON, 3 → UNCOMMON, 4 → RARE, 5 → EPIC.
     */
    public static final List<DeferredItem<ProductionChipItem>> PRODUCTION_CHIPS = java.util.stream.IntStream
            .rangeClosed(1, 5)
            .mapToObj(tier -> ITEMS.register("production_chip_" + tier,
                    () -> new ProductionChipItem(tier, new Item.Properties().stacksTo(16)
                            .rarity(tier >= 5 ? Rarity.EPIC : tier >= 4 ? Rarity.RARE
                                    : tier >= 3 ? Rarity.UNCOMMON : Rarity.COMMON))))
            .toList();

    /**
     * The display blocks all use default properties through described.
     */
    public static final DeferredItem<DescribedBlockItem> ITEM_DISPLAY = described("item_display", ModBlocks.ITEM_DISPLAY);
    public static final DeferredItem<DescribedBlockItem> WEAPON_STAND = described("weapon_stand", ModBlocks.WEAPON_STAND);
    public static final DeferredItem<DescribedBlockItem> ARMOR_DISPLAY = described("armor_display", ModBlocks.ARMOR_DISPLAY);
    public static final DeferredItem<DescribedBlockItem> DRONE_STAND = described("drone_stand", ModBlocks.DRONE_STAND);

    /**
     * Registered with default properties through described, unlike the capture items below.
     */
    public static final DeferredItem<DescribedBlockItem> SPECIMEN_CAPSULE = described("specimen_capsule",
            ModBlocks.SPECIMEN_CAPSULE);

    /**
     * The boss field names drop the "containment" part of their ids, e.g. BOSS_CONTROLLER
     * registers boss_containment_controller.
     */
    public static final DeferredItem<DescribedBlockItem> BOSS_CONTROLLER = described("boss_containment_controller",
            ModBlocks.BOSS_CONTROLLER);

    public static final DeferredItem<DescribedBlockItem> BOSS_CASING = described("boss_containment_casing",
            ModBlocks.BOSS_CASING);

    public static final DeferredItem<DescribedBlockItem> BOSS_GLASS = described("boss_containment_glass",
            ModBlocks.BOSS_GLASS);

    public static final DeferredItem<SpecimenRecordItem> SPECIMEN_RECORD = ITEMS.register("specimen_record",
            () -> new SpecimenRecordItem(new Item.Properties()));

    /**
     * Three tiers with exact-match rarity: 3 → EPIC, 2 → RARE, and anything else (here tier 1) →
     * UNCOMMON.
     */
    public static final List<DeferredItem<ContainmentSphereItem>> CONTAINMENT_SPHERES = java.util.stream.IntStream
            .rangeClosed(1, 3)
            .mapToObj(tier -> ITEMS.register("containment_sphere_" + tier,
                    () -> new ContainmentSphereItem(tier, new Item.Properties()
                            .stacksTo(64)
                            .rarity(tier == 3 ? Rarity.EPIC : (tier == 2 ? Rarity.RARE : Rarity.UNCOMMON)))))
            .toList();
    /**
     * Each core is registered as tier_core_<n>. Rarity is passed in explicitly, so tiers 1 and 2
     * share COMMON.
     */
    public static final DeferredItem<TierCoreItem> TIER_CORE_1 = core(1, Rarity.COMMON);
    public static final DeferredItem<TierCoreItem> TIER_CORE_2 = core(2, Rarity.COMMON);
    public static final DeferredItem<TierCoreItem> TIER_CORE_3 = core(3, Rarity.UNCOMMON);
    public static final DeferredItem<TierCoreItem> TIER_CORE_4 = core(4, Rarity.RARE);
    public static final DeferredItem<TierCoreItem> TIER_CORE_5 = core(5, Rarity.EPIC);

    public static final DeferredItem<GuideBookItem> GUIDE_BOOK = ITEMS.register("guide_book",
            () -> new GuideBookItem(new Item.Properties().stacksTo(1)));

    /**
     * Declared last among the fields, so card entries are queued after everything above.
     */
    public static final Map<CardType, List<DeferredItem<UpgradeCardItem>>> CARDS = registerCards();

    /**
     * Shared builder for block items with default properties. The supplier defers block.get()
     * until the item is constructed, so a holder whose block does not exist yet at class load is
     * accepted.
     */
    private static DeferredItem<DescribedBlockItem> described(String id, Supplier<? extends Block> block) {
        return ITEMS.register(id, () -> new DescribedBlockItem(block.get(), new Item.Properties()));
    }

    /**
     * Registers one FuelBlockItem per block, in list order, and returns them in the same order.
     */
    private static List<DeferredItem<FuelBlockItem>> fuelBlocks(List<? extends DeferredBlock<Block>> blocks) {
        List<DeferredItem<FuelBlockItem>> items = new ArrayList<>();
        for (int i = 0; i < blocks.size(); i++) {
            // Position decides tier: index 0 → tier 1, index 4 → tier 5.
            int tier = i + 1;
            DeferredBlock<Block> block = blocks.get(i);
            // Rarity ladder: tier 1 → COMMON, 2 and 3 → UNCOMMON, 4 → RARE, 5 and above → EPIC.
            Rarity rarity = tier >= 5 ? Rarity.EPIC : tier >= 4 ? Rarity.RARE : (tier >= 2 ? Rarity.UNCOMMON : Rarity.COMMON);
            // The id is taken from the block path. block, tier and rarity are fresh effectively
            // final locals in each iteration, so each lambda captures its own values.
            items.add(ITEMS.register(block.getId().getPath(),
                    () -> new FuelBlockItem(block.get(), tier, new Item.Properties().rarity(rarity))));
        }
        // List.copyOf returns an unmodifiable list, so callers cannot add or remove entries.
        return List.copyOf(items);
    }

    /**
     * Registers the fixed five tiers of energized coal in ascending order.
     */
    private static List<DeferredItem<EnergizedCoalItem>> registerCoals() {
        List<DeferredItem<EnergizedCoalItem>> coals = new ArrayList<>();
        for (int tier = 1; tier <= 5; tier++) {
            // A copy is needed because the loop variable changes and a lambda may only capture
            // effectively final locals.
            int t = tier;
            // Same ladder as the fuel blocks. With tiers fixed at 1 to 5, this gives COMMON,
            // UNCOMMON, UNCOMMON, RARE, EPIC.
            Rarity rarity = t >= 5 ? Rarity.EPIC : t >= 4 ? Rarity.RARE : (t >= 2 ? Rarity.UNCOMMON : Rarity.COMMON);
            coals.add(ITEMS.register("energized_coal_" + t,
                    () -> new EnergizedCoalItem(t, new Item.Properties().rarity(rarity))));
        }
        return List.copyOf(coals);
    }

    /**
     * Registers one item per PoeMaterial constant under <material id>_<name>. The factory is
     * called inside the supplier, so each material's item is built only at registration time.
     */
    private static <T extends Item> Map<PoeMaterial, DeferredItem<T>> registerByMaterial(
            String name, java.util.function.Function<PoeMaterial, T> factory) {
        // EnumMap iterates in enum declaration order, so iterating the result follows the order of
        // PoeMaterial.values().
        Map<PoeMaterial, DeferredItem<T>> map = new EnumMap<>(PoeMaterial.class);
        for (PoeMaterial m : PoeMaterial.values()) {
            map.put(m, ITEMS.register(m.id() + "_" + name, () -> factory.apply(m)));
        }
        return map;
    }

    /**
     * Builds one module item per DroneModule constant under drone_module_<module id>, each one per
     * stack and UNCOMMON.
     */
    private static Map<DroneModule, DeferredItem<DroneModuleItem>> registerDroneModules() {
        Map<DroneModule, DeferredItem<DroneModuleItem>> map = new EnumMap<>(DroneModule.class);
        for (DroneModule module : DroneModule.values()) {
            map.put(module, ITEMS.register("drone_module_" + module.id(),
                    () -> new DroneModuleItem(module, new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON))));
        }
        return map;
    }

    /**
     * Registers <type id>_card for every FluidCardType constant, each stacking to 64 and UNCOMMON.
     */
    private static Map<FluidCardType, DeferredItem<FluidCardItem>> registerFluidCards() {
        Map<FluidCardType, DeferredItem<FluidCardItem>> cards = new EnumMap<>(FluidCardType.class);
        for (FluidCardType type : FluidCardType.values()) {
            cards.put(type, ITEMS.register(type.getId() + "_card",
                    () -> new FluidCardItem(type, new Item.Properties().stacksTo(64).rarity(Rarity.UNCOMMON))));
        }
        return cards;
    }

    /**
     * For every CardType, builds a list with one item per level from 1 to getMaxLevel(), stored at
     * index level minus one. A type whose max level is below 1 gets an empty list.
     */
    private static Map<CardType, List<DeferredItem<UpgradeCardItem>>> registerCards() {
        Map<CardType, List<DeferredItem<UpgradeCardItem>>> cards = new EnumMap<>(CardType.class);
        for (CardType type : CardType.values()) {
            List<DeferredItem<UpgradeCardItem>> levels = new ArrayList<>();
            for (int level = 1; level <= type.getMaxLevel(); level++) {
                int lvl = level;
                // SILK_TOUCH is EPIC at every level, and any other single-level type is UNCOMMON.
                // Multi-level types map level 3 → RARE, level 2 → UNCOMMON and every other level,
                // 1 as well as 4 and above, → COMMON; e.g. max level 3 gives COMMON, UNCOMMON,
                // RARE.
                Rarity rarity = type == CardType.SILK_TOUCH ? Rarity.EPIC
                        : type.getMaxLevel() == 1 ? Rarity.UNCOMMON
                        : lvl == 3 ? Rarity.RARE
                        : lvl == 2 ? Rarity.UNCOMMON : Rarity.COMMON;
                // The id comes from CardType.itemId, and lvl is the effectively final copy the
                // lambda captures.
                levels.add(ITEMS.register(type.itemId(lvl),
                        () -> new UpgradeCardItem(type, lvl,
                                new Item.Properties().stacksTo(64).rarity(rarity))));
            }
            // Each level list is stored as an unmodifiable copy.
            cards.put(type, List.copyOf(levels));
        }
        return cards;
    }

    /**
     * Helper shared by the five tier core fields; every core stacks to 64.
     */
    private static DeferredItem<TierCoreItem> core(int tier, Rarity rarity) {
        return ITEMS.register("tier_core_" + tier,
                () -> new TierCoreItem(tier, new Item.Properties().stacksTo(64).rarity(rarity)));
    }
}
