/*
 * Declares every block entity type of the mod in one deferred register under the "brinotro"
 * namespace and pairs each type with the blocks it may sit on. Each public holder calls
 * BLOCK_ENTITY_TYPES.register with a string id and a supplier. The register runs that supplier
 * later, when the block entity type registry fires, and builds the type from the entity's (pos,
 * state) constructor and the blocks that came out of ModBlocks. Nothing in a supplier runs while
 * the class loads, so ModBlocks entries are only read once blocks already exist. The private
 * helper at the bottom turns a list of block holders into the array that the builder takes.
 */
package brinotro.registry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import brinotro.accelerator.AcceleratorBlockEntity;
import brinotro.alchemy.PlasmaAlchemistBlockEntity;
import brinotro.battery.PlasmaBatteryBlockEntity;
import brinotro.bridge.QuantumBridgeBlockEntity;
import brinotro.cable.EnergyCableBlockEntity;
import brinotro.charger.PlasmaChargerBlockEntity;
import brinotro.combustion.CombustionGeneratorBlockEntity;
import brinotro.display.BossControllerBlockEntity;
import brinotro.display.DisplayBlockEntity;
import brinotro.display.SpecimenBlockEntity;
import brinotro.distiller.ExperienceDistillerBlockEntity;
import brinotro.exosuit.ExosuitTableBlockEntity;
import brinotro.factory.CellFactoryBlockEntity;
import brinotro.fluid.FluidGeneratorBlockEntity;
import brinotro.fluid.FluidTankBlockEntity;
import brinotro.forcefield.ForceFieldBlockEntity;
import brinotro.freezer.CryoFreezerBlockEntity;
import brinotro.infuser.ArcaneInfuserBlockEntity;
import brinotro.machine.mineral.MineralGeneratorBlockEntity;
import brinotro.machine.nutritive.NutritiveGeneratorBlockEntity;
import brinotro.machine.pastoral.PastoralGeneratorBlockEntity;
import brinotro.machine.shadow.ShadowGeneratorBlockEntity;
import brinotro.matter.RecyclerBlockEntity;
import brinotro.matter.ReplicatorBlockEntity;
import brinotro.matter.ScannerBlockEntity;
import brinotro.multiblock.StructurePortBlockEntity;
import brinotro.oxygen.OxygenGeneratorBlockEntity;
import brinotro.pipe.FluidPipeBlockEntity;
import brinotro.planter.PlanterBlockEntity;
import brinotro.portal.PortalBlockEntity;
import brinotro.reactor.ReactorControllerBlockEntity;
import brinotro.refinery.OreRefineryBlockEntity;
import brinotro.renewable.RenewableBlockEntity;
import brinotro.replication.ReplicationChamberBlockEntity;
import brinotro.research.ResearchLabBlockEntity;
import brinotro.techtable.AutoTechTableBlockEntity;
import brinotro.techtable.TechTableBlockEntity;

/**
 * Holds only static state, and the private constructor stops it from being instantiated; other
 * code reads each type through the holder's get(), which works only after registration has run.
 */
public final class ModBlockEntities {
    /**
     * The register must stay declared above every holder field, because static fields start up in
     * the order they appear, and each holder below calls register on this object while the class
     * loads; placed lower, it would still be null at that point. Its entries resolve only after it
     * has been attached to an event bus and the registry event has fired.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "brinotro");

    private ModBlockEntities() {
    }

    /**
     * The register stores the string id, such as "mineral_generator", under the namespace, so the
     * full id is "brinotro:mineral_generator". Saved worlds record block entities by that id, so
     * changing the string cuts off block entities that were already saved. Passing null to build
     * means the type has no data-fixer schema, and the same holds for every holder here.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MineralGeneratorBlockEntity>> MINERAL_GENERATOR = BLOCK_ENTITY_TYPES.register("mineral_generator",
            () -> BlockEntityType.Builder.of(MineralGeneratorBlockEntity::new, ModBlocks.MINERAL_GENERATOR.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PastoralGeneratorBlockEntity>> PASTORAL_GENERATOR = BLOCK_ENTITY_TYPES.register("pastoral_generator",
            () -> BlockEntityType.Builder.of(PastoralGeneratorBlockEntity::new, ModBlocks.PASTORAL_GENERATOR.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ShadowGeneratorBlockEntity>> SHADOW_GENERATOR = BLOCK_ENTITY_TYPES.register("shadow_generator",
            () -> BlockEntityType.Builder.of(ShadowGeneratorBlockEntity::new, ModBlocks.SHADOW_GENERATOR.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NutritiveGeneratorBlockEntity>> NUTRITIVE_GENERATOR = BLOCK_ENTITY_TYPES.register("nutritive_generator",
            () -> BlockEntityType.Builder.of(NutritiveGeneratorBlockEntity::new, ModBlocks.NUTRITIVE_GENERATOR.get()).build(null));
    /**
     * Many block variants share one block entity type here: blocks() resolves each holder in
     * ModBlocks.COMBUSTION_GENERATORS, so one entity class serves every generator block in that
     * list.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CombustionGeneratorBlockEntity>> COMBUSTION_GENERATOR = BLOCK_ENTITY_TYPES.register("combustion_generator",
            () -> BlockEntityType.Builder.of(CombustionGeneratorBlockEntity::new, blocks(ModBlocks.COMBUSTION_GENERATORS)).build(null));
    /**
     * Three separate port blocks are given to Builder.of as varargs, so a StructurePortBlockEntity
     * is valid on any of them. Each block's get() runs inside the supplier, which is what puts it
     * after block registration.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StructurePortBlockEntity>> STRUCTURE_PORT = BLOCK_ENTITY_TYPES.register("structure_port",
            () -> BlockEntityType.Builder.of(
                    StructurePortBlockEntity::new,
                    ModBlocks.STRUCTURE_ENERGY_PORT.get(),
                    ModBlocks.STRUCTURE_ITEM_PORT.get(),
                    ModBlocks.STRUCTURE_FLUID_PORT.get()
            ).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ReactorControllerBlockEntity>> REACTOR_CONTROLLER = BLOCK_ENTITY_TYPES.register("reactor_controller",
            () -> BlockEntityType.Builder.of(ReactorControllerBlockEntity::new, ModBlocks.REACTOR_CONTROLLER.get()).build(null));
    /**
     * The holder list is streamed and resolved inline, which is the same mapping that blocks()
     * does, so each block in ModBlocks.ENERGY_CABLES can carry an EnergyCableBlockEntity. The
     * array keeps the list's order, and an empty list would give a type that fits no block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EnergyCableBlockEntity>> ENERGY_CABLE = BLOCK_ENTITY_TYPES.register("energy_cable",
            () -> BlockEntityType.Builder.of(
                    EnergyCableBlockEntity::new,
                    ModBlocks.ENERGY_CABLES.stream().map(DeferredHolder::get).toArray(Block[]::new)
            ).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PlasmaChargerBlockEntity>> PLASMA_CHARGER = BLOCK_ENTITY_TYPES.register("plasma_charger",
            () -> BlockEntityType.Builder.of(PlasmaChargerBlockEntity::new, ModBlocks.PLASMA_CHARGER.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ArcaneInfuserBlockEntity>> ARCANE_INFUSER = BLOCK_ENTITY_TYPES.register("arcane_infuser",
            () -> BlockEntityType.Builder.of(ArcaneInfuserBlockEntity::new, ModBlocks.ARCANE_INFUSER.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TechTableBlockEntity>> TECH_TABLE = BLOCK_ENTITY_TYPES.register("tech_table",
            () -> BlockEntityType.Builder.of(TechTableBlockEntity::new, ModBlocks.TECH_TABLE.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FluidPipeBlockEntity>> FLUID_PIPE = BLOCK_ENTITY_TYPES.register("fluid_pipe",
            () -> BlockEntityType.Builder.of(FluidPipeBlockEntity::new, ModBlocks.FLUID_PIPE.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ReplicationChamberBlockEntity>> REPLICATION_CHAMBER = BLOCK_ENTITY_TYPES.register("replication_chamber",
            () -> BlockEntityType.Builder.of(ReplicationChamberBlockEntity::new, ModBlocks.REPLICATION_CHAMBER.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ExperienceDistillerBlockEntity>> EXPERIENCE_DISTILLER = BLOCK_ENTITY_TYPES.register("experience_distiller",
            () -> BlockEntityType.Builder.of(ExperienceDistillerBlockEntity::new, ModBlocks.EXPERIENCE_DISTILLER.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PlasmaAlchemistBlockEntity>> PLASMA_ALCHEMIST = BLOCK_ENTITY_TYPES.register("plasma_alchemist",
            () -> BlockEntityType.Builder.of(PlasmaAlchemistBlockEntity::new, ModBlocks.PLASMA_ALCHEMIST.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<QuantumBridgeBlockEntity>> QUANTUM_BRIDGE = BLOCK_ENTITY_TYPES.register("quantum_bridge",
            () -> BlockEntityType.Builder.of(QuantumBridgeBlockEntity::new, ModBlocks.QUANTUM_BRIDGE.get()).build(null));
    /**
     * The field name and the registry id differ: the id is "force_field_generator", not
     * "force_field". Code that looks the type up by id has to use the string, not the field name.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ForceFieldBlockEntity>> FORCE_FIELD = BLOCK_ENTITY_TYPES.register("force_field_generator",
            () -> BlockEntityType.Builder.of(ForceFieldBlockEntity::new, ModBlocks.FORCE_FIELD.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AcceleratorBlockEntity>> TEMPORAL_ACCELERATOR = BLOCK_ENTITY_TYPES.register("temporal_accelerator",
            () -> BlockEntityType.Builder.of(AcceleratorBlockEntity::new, ModBlocks.TEMPORAL_ACCELERATOR.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PortalBlockEntity>> DIMENSIONAL_PORTAL = BLOCK_ENTITY_TYPES.register("dimensional_portal",
            () -> BlockEntityType.Builder.of(PortalBlockEntity::new, ModBlocks.DIMENSIONAL_PORTAL.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PlanterBlockEntity>> PLANTER = BLOCK_ENTITY_TYPES.register("planter",
            () -> BlockEntityType.Builder.of(PlanterBlockEntity::new, ModBlocks.PLANTER.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RecyclerBlockEntity>> MATTER_RECYCLER = BLOCK_ENTITY_TYPES.register("matter_recycler",
            () -> BlockEntityType.Builder.of(RecyclerBlockEntity::new, ModBlocks.MATTER_RECYCLER.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ScannerBlockEntity>> MATTER_SCANNER = BLOCK_ENTITY_TYPES.register("matter_scanner",
            () -> BlockEntityType.Builder.of(ScannerBlockEntity::new, ModBlocks.MATTER_SCANNER.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ReplicatorBlockEntity>> MATTER_REPLICATOR = BLOCK_ENTITY_TYPES.register("matter_replicator",
            () -> BlockEntityType.Builder.of(ReplicatorBlockEntity::new, ModBlocks.MATTER_REPLICATOR.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ResearchLabBlockEntity>> RESEARCH_LAB = BLOCK_ENTITY_TYPES.register("research_lab",
            () -> BlockEntityType.Builder.of(ResearchLabBlockEntity::new, ModBlocks.RESEARCH_LAB.get()).build(null));
    /**
     * One DisplayBlockEntity type covers four display blocks, the item display, weapon stand,
     * armor display and drone stand, so those blocks share the same entity class and the same
     * saved id, "display".
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DisplayBlockEntity>> DISPLAY = BLOCK_ENTITY_TYPES.register("display",
            () -> BlockEntityType.Builder.of(DisplayBlockEntity::new,
                    ModBlocks.ITEM_DISPLAY.get(),
                    ModBlocks.WEAPON_STAND.get(),
                    ModBlocks.ARMOR_DISPLAY.get(),
                    ModBlocks.DRONE_STAND.get()
            ).build(null));
    /**
     * The factory is written as a lambda that passes position and block state on to the
     * two-argument constructor. For the builder this does the same job as a constructor reference.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SpecimenBlockEntity>> SPECIMEN_CAPSULE = BLOCK_ENTITY_TYPES.register("specimen_capsule",
            () -> BlockEntityType.Builder.of((pos, state) -> new SpecimenBlockEntity(pos, state), ModBlocks.SPECIMEN_CAPSULE.get()).build(null));
    /**
     * The id "boss_containment_controller" is longer than the field name BOSS_CONTROLLER, so code
     * that looks the type up by id has to use the string, not the field name.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BossControllerBlockEntity>> BOSS_CONTROLLER = BLOCK_ENTITY_TYPES.register("boss_containment_controller",
            () -> BlockEntityType.Builder.of(BossControllerBlockEntity::new, ModBlocks.BOSS_CONTROLLER.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ExosuitTableBlockEntity>> EXOSUIT_TABLE = BLOCK_ENTITY_TYPES.register("exosuit_table",
            () -> BlockEntityType.Builder.of(ExosuitTableBlockEntity::new, ModBlocks.EXOSUIT_TABLE.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AutoTechTableBlockEntity>> AUTOMATED_TECH_TABLE = BLOCK_ENTITY_TYPES.register("automated_tech_table",
            () -> BlockEntityType.Builder.of(AutoTechTableBlockEntity::new, ModBlocks.AUTOMATED_TECH_TABLE.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CryoFreezerBlockEntity>> CRYO_FREEZER = BLOCK_ENTITY_TYPES.register("cryo_freezer",
            () -> BlockEntityType.Builder.of(CryoFreezerBlockEntity::new, ModBlocks.CRYO_FREEZER.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CellFactoryBlockEntity>> CELL_FACTORY = BLOCK_ENTITY_TYPES.register("cell_factory",
            () -> BlockEntityType.Builder.of(CellFactoryBlockEntity::new, ModBlocks.CELL_FACTORY.get()).build(null));
    /**
     * The id ends in "_controller" while the field is ORE_REFINERY, so this type belongs only to
     * the single ModBlocks.ORE_REFINERY block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OreRefineryBlockEntity>> ORE_REFINERY = BLOCK_ENTITY_TYPES.register("ore_refinery_controller",
            () -> BlockEntityType.Builder.of(OreRefineryBlockEntity::new, ModBlocks.ORE_REFINERY.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OxygenGeneratorBlockEntity>> OXYGEN_GENERATOR = BLOCK_ENTITY_TYPES.register("oxygen_generator",
            () -> BlockEntityType.Builder.of(OxygenGeneratorBlockEntity::new, ModBlocks.OXYGEN_GENERATOR.get()).build(null));
    /**
     * Solar panels and wind turbines share one RenewableBlockEntity type, so this supplier needs a
     * block body to merge two holder lists into one array.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RenewableBlockEntity>> RENEWABLE = BLOCK_ENTITY_TYPES.register("renewable_generator",
            () -> {
                // A temporary mutable list collects both lists. Every panel comes before every
                // turbine, in each list's own order, which fixes the order of the block array
                // below.
                List<DeferredBlock<? extends Block>> all = new ArrayList<>();
                all.addAll(ModBlocks.SOLAR_PANELS);
                all.addAll(ModBlocks.WIND_TURBINES);
                // Each holder is resolved while the supplier runs, which is after blocks exist. If
                // either list were empty, the type would cover only the blocks in the other list.
                return BlockEntityType.Builder.of(RenewableBlockEntity::new, all.stream().map(DeferredHolder::get).toArray(Block[]::new)).build(null);
            });
    /**
     * Every battery variant in ModBlocks.PLASMA_BATTERIES shares this one type through blocks(),
     * so adding a variant to that list is enough to give it a PlasmaBatteryBlockEntity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PlasmaBatteryBlockEntity>> PLASMA_BATTERY = BLOCK_ENTITY_TYPES.register("plasma_battery",
            () -> BlockEntityType.Builder.of(PlasmaBatteryBlockEntity::new, blocks(ModBlocks.PLASMA_BATTERIES)).build(null));

    /**
     * FLUID_GENERATOR is tied to one block, while FLUID_TANK below covers every tank variant
     * through the helper.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FluidGeneratorBlockEntity>> FLUID_GENERATOR = BLOCK_ENTITY_TYPES.register("fluid_generator",
            () -> BlockEntityType.Builder.of(FluidGeneratorBlockEntity::new, ModBlocks.FLUID_GENERATOR.get()).build(null));
    /**
     * The tank variants come from ModBlocks.FLUID_TANKS through blocks(), so each tank block in
     * that list is a valid place for a FluidTankBlockEntity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FluidTankBlockEntity>> FLUID_TANK = BLOCK_ENTITY_TYPES.register("fluid_tank",
            () -> BlockEntityType.Builder.of(FluidTankBlockEntity::new, blocks(ModBlocks.FLUID_TANKS)).build(null));

    /**
     * Turns a list of block holders into a Block array in list order by calling get() on each
     * holder; an empty list gives an empty array. Since get() needs the block to be registered
     * already, call this only from inside a registration supplier such as those above, never from
     * a static field initializer. The wildcard bound lets lists of any DeferredBlock subtype pass
     * straight in, as the combustion, battery and tank lists do.
     */
    private static Block[] blocks(List<? extends DeferredBlock<? extends Block>> list) {
        return list.stream().map(DeferredHolder::get).toArray(Block[]::new);
    }

}
