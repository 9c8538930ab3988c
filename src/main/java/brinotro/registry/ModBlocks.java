/*
 * Declares the mod's blocks as suppliers held by the BLOCKS deferred register, so each block
 * object is built when registration runs rather than when this class loads. Settings come from a
 * few private factories: machineProperties is the base, openMachineProperties adds non-occluding
 * rendering to it, and generatorProperties, coalBlockProperties and glassProperties derive from it
 * or stand beside it. Per-block light, strength and similar settings are chained on afterwards.
 * Tiered families go through tiered or registerCables, which register five ids suffixed _1 to _5
 * and return them as unmodifiable lists, lowest tier first.
 */
package brinotro.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

import brinotro.accelerator.AcceleratorBlock;
import brinotro.alchemy.PlasmaAlchemistBlock;
import brinotro.battery.PlasmaBatteryBlock;
import brinotro.bridge.QuantumBridgeBlock;
import brinotro.cable.EnergyCableBlock;
import brinotro.charger.PlasmaChargerBlock;
import brinotro.combustion.CombustionGeneratorBlock;
import brinotro.display.BossControllerBlock;
import brinotro.display.BossPartBlock;
import brinotro.display.DisplayBlock;
import brinotro.display.DisplayKind;
import brinotro.display.SpecimenCapsuleBlock;
import brinotro.distiller.ExperienceDistillerBlock;
import brinotro.exosuit.ExosuitTableBlock;
import brinotro.factory.CellFactoryBlock;
import brinotro.fluid.FluidGeneratorBlock;
import brinotro.fluid.FluidTankBlock;
import brinotro.forcefield.ForceFieldBlock;
import brinotro.freezer.CryoFreezerBlock;
import brinotro.infuser.ArcaneInfuserBlock;
import brinotro.machine.AbstractMachineBlock;
import brinotro.machine.mineral.MineralGeneratorBlock;
import brinotro.machine.nutritive.NutritiveGeneratorBlock;
import brinotro.machine.pastoral.PastoralGeneratorBlock;
import brinotro.machine.shadow.ShadowGeneratorBlock;
import brinotro.matter.MatterMachineBlock;
import brinotro.multiblock.PortType;
import brinotro.multiblock.StructureCasingBlock;
import brinotro.multiblock.StructureGlassBlock;
import brinotro.multiblock.StructurePortBlock;
import brinotro.oxygen.OxygenGeneratorBlock;
import brinotro.pipe.FluidPipeBlock;
import brinotro.planter.PlanterBlock;
import brinotro.portal.PortalBlock;
import brinotro.reactor.ReactorControllerBlock;
import brinotro.reactor.ReactorGlassBlock;
import brinotro.reactor.ReactorPartBlock;
import brinotro.refinery.OreRefineryBlock;
import brinotro.renewable.SolarPanelBlock;
import brinotro.renewable.WindTurbineBlock;
import brinotro.renewable.WindTurbinePartBlock;
import brinotro.replication.ReplicationChamberBlock;
import brinotro.research.ResearchLabBlock;
import brinotro.techtable.AutoTechTableBlock;
import brinotro.techtable.TechTableBlock;

/** Every block of the mod, plus the shared property factories they build from. */
public final class ModBlocks {

    /**
     * This must stay the first static field. Static initializers run top to bottom, and every
     * field below calls BLOCKS.register, which would find a null register if this were declared
     * later.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("brinotro");

    // --- Progression generators ---
    public static final DeferredBlock<MineralGeneratorBlock> MINERAL_GENERATOR =
            BLOCKS.register("mineral_generator", () -> new MineralGeneratorBlock(generatorProperties()));
    /**
     * Like the mineral generator above, this uses generatorProperties, and so do the shadow and
     * nutritive generators. A change to that method reaches all four progression generators at
     * once.
     */
    public static final DeferredBlock<PastoralGeneratorBlock> PASTORAL_GENERATOR =
            BLOCKS.register("pastoral_generator", () -> new PastoralGeneratorBlock(generatorProperties()));
    public static final DeferredBlock<ShadowGeneratorBlock> SHADOW_GENERATOR =
            BLOCKS.register("shadow_generator", () -> new ShadowGeneratorBlock(generatorProperties()));
    public static final DeferredBlock<NutritiveGeneratorBlock> NUTRITIVE_GENERATOR =
            BLOCKS.register("nutritive_generator", () -> new NutritiveGeneratorBlock(generatorProperties()));

    /** Combustion generators I-V. */
    public static final List<DeferredBlock<CombustionGeneratorBlock>> COMBUSTION_GENERATORS =
            tiered("combustion_generator",
                    tier -> new CombustionGeneratorBlock(tier, openMachineProperties()));

    /**
     * Light follows the block's own ACTIVE property: 4 while running and 0 otherwise. The lambda
     * assumes FluidGeneratorBlock's states define ACTIVE, because getValue throws for a property a
     * state lacks.
     */
    public static final DeferredBlock<FluidGeneratorBlock> FLUID_GENERATOR =
            BLOCKS.register("fluid_generator", () -> new FluidGeneratorBlock(openMachineProperties()
                    .lightLevel(state -> state.getValue(FluidGeneratorBlock.ACTIVE) ? 4 : 0)));

    /** Tanks I-V. */
    public static final List<DeferredBlock<FluidTankBlock>> FLUID_TANKS =
            tiered("fluid_tank", tier -> new FluidTankBlock(tier, openMachineProperties()));

    /** Energized coal storage I-V: brighter per tier. */
    public static final List<DeferredBlock<Block>> ENERGIZED_COAL_BLOCKS =
            tiered("energized_coal_block",
                    tier -> new Block(coalBlockProperties().lightLevel(state -> 3 + tier)));

    /** Compressed coal storage I-V: harder and more blast resistant per tier. */
    public static final List<DeferredBlock<Block>> COMPRESSED_COAL_BLOCKS =
            tiered("compressed_coal_block",
                    tier -> new Block(coalBlockProperties()
                            .strength(5.0f + tier, 6.0f + tier)));

    /**
     * This uses machineProperties without noOcclusion, so the casing keeps full occlusion. Its
     * light comes from StructureBlocks.formedLight, which reads the casing's TIER property.
     */
    public static final DeferredBlock<StructureCasingBlock> STRUCTURE_CASING =
            BLOCKS.register("structure_casing", () -> new StructureCasingBlock(machineProperties()
                    .lightLevel(StructureBlocks::formedLight)));
    /**
     * These settings match glassProperties(), written out inline: no mob spawns, no redstone
     * conduction, no suffocation or view blocking. noOcclusion lets neighbouring faces still
     * render behind it.
     */
    public static final DeferredBlock<StructureGlassBlock> STRUCTURE_GLASS =
            BLOCKS.register("structure_glass", () -> new StructureGlassBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(3.5f, 6.0f)
                    .sound(SoundType.GLASS)
                    .requiresCorrectToolForDrops()
                    .noOcclusion()
                    .isValidSpawn((state, level, pos, entity) -> false)
                    .isRedstoneConductor((state, level, pos) -> false)
                    .isSuffocating((state, level, pos) -> false)
                    .isViewBlocking((state, level, pos) -> false)));

    /**
     * The three ports share one class and differ only by PortType. They reuse formedLight, so
     * their block states must carry StructureCasingBlock.TIER, or getValue throws when light is
     * computed.
     */
    public static final DeferredBlock<StructurePortBlock> STRUCTURE_ENERGY_PORT =
            BLOCKS.register("structure_energy_port", () -> new StructurePortBlock(PortType.ENERGY,
                    machineProperties().lightLevel(StructureBlocks::formedLight)));
    public static final DeferredBlock<StructurePortBlock> STRUCTURE_ITEM_PORT =
            BLOCKS.register("structure_item_port", () -> new StructurePortBlock(PortType.ITEMS,
                    machineProperties().lightLevel(StructureBlocks::formedLight)));
    public static final DeferredBlock<StructurePortBlock> STRUCTURE_FLUID_PORT =
            BLOCKS.register("structure_fluid_port", () -> new StructurePortBlock(PortType.FLUIDS,
                    machineProperties().lightLevel(StructureBlocks::formedLight)));

    /** The reactor. */
    public static final DeferredBlock<ReactorControllerBlock> REACTOR_CONTROLLER =
            BLOCKS.register("reactor_controller", () -> new ReactorControllerBlock(machineProperties()
                    .lightLevel(state -> state.getValue(ReactorControllerBlock.ACTIVE) ? 9 : 2)));
    /**
     * The casing and the plasma stabilizer are both ReactorPartBlock. The casing keeps
     * machineProperties' full occlusion and gives no light, while the stabilizer adds a constant
     * light of 7.
     */
    public static final DeferredBlock<ReactorPartBlock> REACTOR_CASING =
            BLOCKS.register("reactor_casing", () -> new ReactorPartBlock(machineProperties()));
    /**
     * The shared glassProperties factory is used here and again for the boss containment glass
     * further down.
     */
    public static final DeferredBlock<ReactorGlassBlock> REACTOR_GLASS =
            BLOCKS.register("reactor_glass", () -> new ReactorGlassBlock(glassProperties()));
    public static final DeferredBlock<ReactorPartBlock> PLASMA_STABILIZER =
            BLOCKS.register("plasma_stabilizer", () -> new ReactorPartBlock(
                    machineProperties().lightLevel(state -> 7)));
    /**
     * Batteries are tiered like the tanks, with ids plasma_battery_1 to plasma_battery_5. Each
     * glows at a constant 6 whatever its block state.
     */
    public static final List<DeferredBlock<PlasmaBatteryBlock>> PLASMA_BATTERIES =
            tiered("plasma_battery", tier -> new PlasmaBatteryBlock(tier,
                    openMachineProperties().lightLevel(state -> 6)
                            .isViewBlocking((state, level, pos) -> false)));

    /** Energy cables I-V. */
    public static final List<DeferredBlock<EnergyCableBlock>> ENERGY_CABLES = registerCables();

    public static final DeferredBlock<TechTableBlock> TECH_TABLE =
            BLOCKS.register("tech_table", () -> new TechTableBlock(openMachineProperties()
                    .lightLevel(state -> 5)));

    /**
     * From here on most machines read the shared AbstractMachineBlock.ACTIVE property for a
     * brighter running light and a dim idle glow, here 10 and 3. Each such block class must expose
     * that property in its states.
     */
    public static final DeferredBlock<PlasmaChargerBlock> PLASMA_CHARGER =
            BLOCKS.register("plasma_charger", () -> new PlasmaChargerBlock(openMachineProperties()
                    .lightLevel(state -> state.getValue(AbstractMachineBlock.ACTIVE) ? 10 : 3)));

    public static final DeferredBlock<ArcaneInfuserBlock> ARCANE_INFUSER =
            BLOCKS.register("arcane_infuser", () -> new ArcaneInfuserBlock(openMachineProperties()
                    .lightLevel(state -> 7)));

    /**
     * Pipes and energy cables share lightweight settings: strength 1.0 instead of 3.5, no
     * correct-tool rule for drops, and no redstone conduction. noOcclusion keeps neighbouring
     * faces rendering around their thin shape.
     */
    public static final DeferredBlock<FluidPipeBlock> FLUID_PIPE =
            BLOCKS.register("fluid_pipe", () -> new FluidPipeBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(1.0f, 6.0f)
                    .sound(SoundType.METAL)
                    .noOcclusion()
                    .isRedstoneConductor((state, level, pos) -> false)));

    public static final DeferredBlock<ReplicationChamberBlock> REPLICATION_CHAMBER =
            BLOCKS.register("replication_chamber", () -> new ReplicationChamberBlock(openMachineProperties()
                    .lightLevel(state -> state.getValue(AbstractMachineBlock.ACTIVE) ? 9 : 4)));

    public static final DeferredBlock<ExperienceDistillerBlock> EXPERIENCE_DISTILLER =
            BLOCKS.register("experience_distiller", () -> new ExperienceDistillerBlock(openMachineProperties()
                    .lightLevel(state -> state.getValue(AbstractMachineBlock.ACTIVE) ? 8 : 3)));

    public static final DeferredBlock<PlasmaAlchemistBlock> PLASMA_ALCHEMIST =
            BLOCKS.register("plasma_alchemist", () -> new PlasmaAlchemistBlock(openMachineProperties()
                    .lightLevel(state -> state.getValue(AbstractMachineBlock.ACTIVE) ? 9 : 4)));

    public static final DeferredBlock<QuantumBridgeBlock> QUANTUM_BRIDGE =
            BLOCKS.register("quantum_bridge", () -> new QuantumBridgeBlock(openMachineProperties()
                    .lightLevel(state -> state.getValue(AbstractMachineBlock.ACTIVE) ? 7 : 2)));

    /**
     * The registry id here is force_field_generator, not the field name. Saved worlds, models and
     * loot tables refer to the block by this string, so renaming the field leaves them untouched
     * but changing the string does not.
     */
    public static final DeferredBlock<ForceFieldBlock> FORCE_FIELD =
            BLOCKS.register("force_field_generator", () -> new ForceFieldBlock(openMachineProperties()
                    .lightLevel(state -> state.getValue(AbstractMachineBlock.ACTIVE) ? 12 : 3)));

    public static final DeferredBlock<AcceleratorBlock> TEMPORAL_ACCELERATOR =
            BLOCKS.register("temporal_accelerator", () -> new AcceleratorBlock(openMachineProperties()
                    .lightLevel(state -> state.getValue(AbstractMachineBlock.ACTIVE) ? 10 : 3)));

    public static final DeferredBlock<PortalBlock> DIMENSIONAL_PORTAL =
            BLOCKS.register("dimensional_portal", () -> new PortalBlock(openMachineProperties()
                    .lightLevel(state -> state.getValue(AbstractMachineBlock.ACTIVE) ? 11 : 4)));

    /**
     * The recycler, scanner and replicator share MatterMachineBlock and are told apart only by the
     * Kind passed first.
     */
    public static final DeferredBlock<MatterMachineBlock> MATTER_RECYCLER =
            BLOCKS.register("matter_recycler", () -> new MatterMachineBlock(MatterMachineBlock.Kind.RECYCLER,
                    openMachineProperties()
                            .lightLevel(state -> state.getValue(AbstractMachineBlock.ACTIVE) ? 8 : 2)));

    public static final DeferredBlock<PlanterBlock> PLANTER =
            BLOCKS.register("planter", () -> new PlanterBlock(openMachineProperties()
                    .lightLevel(state -> state.getValue(AbstractMachineBlock.ACTIVE) ? 10 : 2)));

    public static final DeferredBlock<MatterMachineBlock> MATTER_SCANNER =
            BLOCKS.register("matter_scanner", () -> new MatterMachineBlock(MatterMachineBlock.Kind.SCANNER,
                    openMachineProperties()
                            .lightLevel(state -> state.getValue(AbstractMachineBlock.ACTIVE) ? 8 : 2)));

    /**
     * The replicator glows at 3 while idle and at 10 while ACTIVE.
     */
    public static final DeferredBlock<MatterMachineBlock> MATTER_REPLICATOR =
            BLOCKS.register("matter_replicator", () -> new MatterMachineBlock(MatterMachineBlock.Kind.REPLICATOR,
                    openMachineProperties()
                            .isViewBlocking((state, level, pos) -> false)
                            .lightLevel(state -> state.getValue(AbstractMachineBlock.ACTIVE) ? 10 : 3)));

    /**
     * The research lab keys its light on its own POWERED property instead of ACTIVE: 10 when
     * powered and 4 otherwise.
     */
    public static final DeferredBlock<ResearchLabBlock> RESEARCH_LAB =
            BLOCKS.register("research_lab", () -> new ResearchLabBlock(openMachineProperties()
                    .lightLevel(state -> state.getValue(ResearchLabBlock.POWERED) ? 10 : 4)));

    public static final DeferredBlock<ExosuitTableBlock> EXOSUIT_TABLE =
            BLOCKS.register("exosuit_table", () -> new ExosuitTableBlock(openMachineProperties()
                    .lightLevel(state -> 7)));
    public static final DeferredBlock<AutoTechTableBlock> AUTOMATED_TECH_TABLE =
            BLOCKS.register("automated_tech_table", () -> new AutoTechTableBlock(openMachineProperties()
                    .lightLevel(state -> 7)));
    public static final DeferredBlock<CryoFreezerBlock> CRYO_FREEZER =
            BLOCKS.register("cryo_freezer", () -> new CryoFreezerBlock(openMachineProperties()
                    .lightLevel(state -> 7)));
    public static final DeferredBlock<CellFactoryBlock> CELL_FACTORY =
            BLOCKS.register("cell_factory", () -> new CellFactoryBlock(openMachineProperties()
                    .lightLevel(state -> 7)));
    /**
     * This block is registered under ore_refinery_controller, although the field and class names
     * leave out the word controller.
     */
    public static final DeferredBlock<OreRefineryBlock> ORE_REFINERY =
            BLOCKS.register("ore_refinery_controller", () -> new OreRefineryBlock(openMachineProperties()
                    .lightLevel(state -> 7)));
    /**
     * As with the fluid generator, light reads OxygenGeneratorBlock.ACTIVE: 4 while running and 0
     * when stopped.
     */
    public static final DeferredBlock<OxygenGeneratorBlock> OXYGEN_GENERATOR =
            BLOCKS.register("oxygen_generator", () -> new OxygenGeneratorBlock(openMachineProperties()
                    .lightLevel(state -> state.getValue(OxygenGeneratorBlock.ACTIVE) ? 4 : 0)));

    /** Display blocks, one per display kind. */
    public static final DeferredBlock<DisplayBlock> ITEM_DISPLAY = display(DisplayKind.ITEMS);
    public static final DeferredBlock<DisplayBlock> WEAPON_STAND = display(DisplayKind.WEAPONS);
    public static final DeferredBlock<DisplayBlock> ARMOR_DISPLAY = display(DisplayKind.ARMOR);
    public static final DeferredBlock<DisplayBlock> DRONE_STAND = display(DisplayKind.DRONE);

    public static final DeferredBlock<SpecimenCapsuleBlock> SPECIMEN_CAPSULE =
            BLOCKS.register("specimen_capsule", () -> new SpecimenCapsuleBlock(openMachineProperties()
                    .lightLevel(state -> 8)));
    public static final DeferredBlock<BossControllerBlock> BOSS_CONTROLLER =
            BLOCKS.register("boss_containment_controller", () -> new BossControllerBlock(openMachineProperties()
                    .lightLevel(state -> 8)));
    /**
     * The casing and the glass share BossPartBlock and are separated by the boolean. It is false
     * here, with machine properties and light 4, and true for the glass below, which uses
     * glassProperties and gives no light.
     */
    public static final DeferredBlock<BossPartBlock> BOSS_CASING =
            BLOCKS.register("boss_containment_casing", () -> new BossPartBlock(false,
                    openMachineProperties().lightLevel(state -> 4)));
    public static final DeferredBlock<BossPartBlock> BOSS_GLASS =
            BLOCKS.register("boss_containment_glass", () -> new BossPartBlock(true, glassProperties()));

    /** Solar panels I-V. */
    public static final List<DeferredBlock<SolarPanelBlock>> SOLAR_PANELS =
            tiered("solar_panel", tier -> new SolarPanelBlock(tier, openMachineProperties()));

    /** Wind turbines I-V. */
    public static final List<DeferredBlock<WindTurbineBlock>> WIND_TURBINES =
            tiered("wind_turbine", tier -> new WindTurbineBlock(tier, openMachineProperties()));

    /**
     * noLootTable means that breaking this part drops nothing of its own.
     */
    public static final DeferredBlock<WindTurbinePartBlock> WIND_TURBINE_PART =
            BLOCKS.register("wind_turbine_part", () -> new WindTurbinePartBlock(
                    openMachineProperties().noLootTable()));

    /**
     * The registry id comes from kind.id(), so the four display kinds need distinct ids, because
     * the register rejects a repeated name. Every display uses the same open machine settings with
     * a constant light of 6.
     */
    private static DeferredBlock<DisplayBlock> display(DisplayKind kind) {
        return BLOCKS.register(kind.id(),
                () -> new DisplayBlock(kind, openMachineProperties().lightLevel(state -> 6)));
    }

    /**
     * The private constructor stops instantiation, since the class only holds static
     * registrations.
     */
    private ModBlocks() {}

    /** Registers five numbered copies of a block type, lowest tier first. */
    private static <B extends Block> List<DeferredBlock<B>> tiered(String name,
            IntFunction<B> factory) {
        // The list is filled in tier order, so for "fluid_tank" index 0 holds fluid_tank_1 and
        // index 4 holds fluid_tank_5.
        List<DeferredBlock<B>> list = new ArrayList<>();
        for (int tier = 1; tier <= 5; tier++) {
            // The loop variable keeps changing, so it is copied into an effectively final t that
            // the supplier can capture. Each supplier then builds its block with its own tier when
            // registration runs.
            final int t = tier;
            list.add(BLOCKS.register(name + "_" + tier, () -> factory.apply(t)));
        }
        // List.copyOf returns an unmodifiable list, so callers cannot add or remove tiers after
        // class load.
        return List.copyOf(list);
    }

    /**
     * This runs the same five-tier loop as tiered, but builds the cable properties inline for each
     * tier, matching FLUID_PIPE's settings. The ids run from energy_cable_1 to energy_cable_5.
     */
    private static List<DeferredBlock<EnergyCableBlock>> registerCables() {
        List<DeferredBlock<EnergyCableBlock>> cables = new ArrayList<>();
        for (int tier = 1; tier <= 5; tier++) {
            final int t = tier;
            // The tier goes to EnergyCableBlock as its first constructor argument, just as tiered
            // passes it to its factory.
            cables.add(BLOCKS.register("energy_cable_" + tier,
                    () -> new EnergyCableBlock(t, BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(1.0f, 6.0f)
                            .sound(SoundType.METAL)
                            .noOcclusion()
                            .isRedstoneConductor((state, level, pos) -> false))));
        }
        return List.copyOf(cables);
    }

    /**
     * This is the base for both coal storage families. Compressed coal replaces the 5.0/6.0
     * strength with 5+tier and 6+tier, giving 6.0/7.0 at tier 1 and 10.0/11.0 at tier 5. Energized
     * coal keeps the base strength and adds light 3+tier, from 4 at tier 1 to 8 at tier 5.
     */
    private static BlockBehaviour.Properties coalBlockProperties() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_BLACK)
                .strength(5.0f, 6.0f)
                .sound(SoundType.STONE)
                .requiresCorrectToolForDrops();
    }

    /**
     * Each call returns a new Properties object, which is shared in shape by the reactor glass and
     * the boss containment glass.
     */
    private static BlockBehaviour.Properties glassProperties() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL)
                .strength(3.5f, 6.0f)
                .sound(SoundType.GLASS)
                .requiresCorrectToolForDrops()
                .noOcclusion()
                .isValidSpawn((state, level, pos, entity) -> false)
                .isRedstoneConductor((state, level, pos) -> false)
                .isSuffocating((state, level, pos) -> false)
                .isViewBlocking((state, level, pos) -> false);
    }

    /** Light level of structure blocks: lit once their tier is above zero. */
    private static final class StructureBlocks {
        /**
         * Tier 0 gives light 0, and any tier above zero gives a flat 6. For example, a casing at
         * tier 2 glows at 6, not brighter than one at tier 1.
         */
        static int formedLight(BlockState state) {
            return state.getValue(StructureCasingBlock.TIER) > 0 ? 6 : 0;
        }
    }

    /** Properties shared by the progression generators. */
    private static BlockBehaviour.Properties generatorProperties() {
        // This returns exactly openMachineProperties(), so the four progression generators render
        // and break like the other open machines.
        return openMachineProperties();
    }

    /** Machine properties for blocks that neither occlude nor block the view. */
    private static BlockBehaviour.Properties openMachineProperties() {
        // This builds on a fresh machineProperties(), so each call returns its own object. A
        // lightLevel or other setting that a caller chains on therefore affects only that one
        // block.
        return machineProperties()
                .noOcclusion()
                .isViewBlocking((state, level, pos) -> false);
    }

    private static BlockBehaviour.Properties machineProperties() {
        // This is the base for the machine families: hardness 3.5, blast resistance 6.0, metal
        // sound and colour, and drops only when the block is mined with the correct tool.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL)
                .strength(3.5f, 6.0f)
                .sound(SoundType.METAL)
                .requiresCorrectToolForDrops();
    }
}
