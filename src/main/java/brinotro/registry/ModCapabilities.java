/*
 * Registers every block and item capability the mod exposes through NeoForge's capability event,
 * so cables, pipes and hoppers can find energy, item and fluid handlers. Single block entities are
 * wired straight to their own side-aware getters. Multiblock parts such as reactor shells, frame
 * casings and the blocks of larger machines get block-level providers that first resolve the
 * owning controller or master entity and then hand back its handlers. Charged items (guns,
 * gauntlets, drones, exosuit pieces) get a component-backed energy storage that keeps the charge
 * in the stack's ENERGY data component. A provider that returns null means the capability is
 * absent at that spot.
 */
package brinotro.registry;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.energy.ComponentEnergyStorage;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.registries.DeferredItem;

import brinotro.alchemy.PlasmaAlchemistBlockEntity;
import brinotro.battery.PlasmaBatteryBlockEntity;
import brinotro.bridge.QuantumBridgeBlockEntity;
import brinotro.cable.EnergyCableBlockEntity;
import brinotro.charger.PlasmaChargerBlockEntity;
import brinotro.combustion.CombustionGeneratorBlockEntity;
import brinotro.display.DisplayBlockEntity;
import brinotro.distiller.ExperienceDistillerBlockEntity;
import brinotro.drone.DroneItem;
import brinotro.exosuit.ExosuitArmorItem;
import brinotro.exosuit.ExosuitTableBlock;
import brinotro.exosuit.ExosuitTableBlockEntity;
import brinotro.factory.CellFactoryBlockEntity;
import brinotro.factory.CellFactoryStructure;
import brinotro.fluid.FluidGeneratorBlockEntity;
import brinotro.fluid.FluidTankBlockEntity;
import brinotro.forcefield.ForceFieldBlockEntity;
import brinotro.freezer.CryoFreezerBlockEntity;
import brinotro.gauntlet.PlasmaGauntletItem;
import brinotro.infuser.ArcaneInfuserBlockEntity;
import brinotro.machine.AbstractGeneratorBlockEntity;
import brinotro.machine.CoreMachineBlockEntity;
import brinotro.machine.TwoByTwoMachineBlock;
import brinotro.material.PoeMaterial;
import brinotro.multiblock.StructurePortBlockEntity;
import brinotro.pipe.FluidPipeBlockEntity;
import brinotro.plasma.PlasmaGunItem;
import brinotro.reactor.ReactorControllerBlockEntity;
import brinotro.reactor.ReactorShellRegistry;
import brinotro.refinery.OreRefineryBlockEntity;
import brinotro.refinery.OreRefineryStructure;
import brinotro.renewable.RenewableBlockEntity;
import brinotro.replication.ReplicationChamberBlockEntity;
import brinotro.research.ResearchLabBlock;
import brinotro.research.ResearchLabBlockEntity;
import brinotro.techtable.AutoTechTableBlock;
import brinotro.techtable.AutoTechTableBlockEntity;
import brinotro.tool.ToolKind;

/** Capability exposure: anything that stores energy is seen as {@code IEnergyStorage}. */
public final class ModCapabilities {

    /**
     * Holds only static registration code, so instances are blocked.
     */
    private ModCapabilities() {}

    /**
     * Must run inside the capability registration event. Providers registered here are not called
     * now; they run on each lookup with the live block entity, level or stack. Shared helpers
     * below group machines that expose the same set of capabilities.
     */
    public static void register(RegisterCapabilitiesEvent event) {
        // The four simple generators use the shared generator helper, which exposes energy and
        // items but no fluids.
        registerGenerator(event, ModBlockEntities.MINERAL_GENERATOR.get());
        registerGenerator(event, ModBlockEntities.PASTORAL_GENERATOR.get());
        registerGenerator(event, ModBlockEntities.SHADOW_GENERATOR.get());
        registerGenerator(event, ModBlockEntities.NUTRITIVE_GENERATOR.get());
        // Multiblock ports relay everything to the controller: energy + items + fluids.
        event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK, ModBlockEntities.STRUCTURE_PORT.get(),
                (be, side) -> be.getControllerEnergy(side));
        // Each port capability depends on the port's controller, so it can be empty until a
        // structure links the port.
        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK, ModBlockEntities.STRUCTURE_PORT.get(),
                (be, side) -> be.getControllerItems(side));
        event.registerBlockEntity(
                Capabilities.FluidHandler.BLOCK, ModBlockEntities.STRUCTURE_PORT.get(),
                (be, side) -> be.getControllerFluids(side));
        // The controller's own faces use the per-side getters, while shell blocks use the separate
        // port handlers.
        event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK, ModBlockEntities.REACTOR_CONTROLLER.get(),
                (be, side) -> be.getEnergyForSide(side));

        // Reactor shell blocks: relay capabilities to the controller so pipes, hoppers and cables
        // attached anywhere on the multiblock shell reach its internal handlers.
        event.registerBlock(Capabilities.EnergyStorage.BLOCK, (level, pos, state, be, side) -> {
                    // The block entity argument is not used, because shell blocks are resolved by
                    // position. A null result means the block is not part of a known reactor, so
                    // no capability is offered.
                    BlockPos controller = ReactorShellRegistry.controllerAt(level, pos);
                    if (controller == null) return null;
                    // The controller position can point at an unloaded, missing or different block
                    // entity. The instanceof check turns all of those cases into no capability.
                    BlockEntity c = level.getBlockEntity(controller);
                    return c instanceof ReactorControllerBlockEntity reactor ? reactor.getPortEnergy() : null;
                },
                ModBlocks.REACTOR_CASING.get(), ModBlocks.REACTOR_GLASS.get(), ModBlocks.PLASMA_STABILIZER.get());
        // Same controller lookup as the energy relay, but it returns the reactor's port item
        // handler.
        event.registerBlock(Capabilities.ItemHandler.BLOCK, (level, pos, state, be, side) -> {
                    BlockPos controller = ReactorShellRegistry.controllerAt(level, pos);
                    if (controller == null) return null;
                    BlockEntity c = level.getBlockEntity(controller);
                    return c instanceof ReactorControllerBlockEntity reactor ? reactor.getPortItems() : null;
                },
                ModBlocks.REACTOR_CASING.get(), ModBlocks.REACTOR_GLASS.get(), ModBlocks.PLASMA_STABILIZER.get());
        // Same controller lookup again, for the reactor's port fluid handler.
        event.registerBlock(Capabilities.FluidHandler.BLOCK, (level, pos, state, be, side) -> {
                    BlockPos controller = ReactorShellRegistry.controllerAt(level, pos);
                    if (controller == null) return null;
                    BlockEntity c = level.getBlockEntity(controller);
                    return c instanceof ReactorControllerBlockEntity reactor ? reactor.getPortFluids() : null;
                },
                ModBlocks.REACTOR_CASING.get(), ModBlocks.REACTOR_GLASS.get(), ModBlocks.PLASMA_STABILIZER.get());
        // These two complete the controller's own item and fluid exposure, registered next to the
        // shell relays that use the port handlers instead.
        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK, ModBlockEntities.REACTOR_CONTROLLER.get(),
                (be, side) -> be.getItemsForSide(side));
        event.registerBlockEntity(
                Capabilities.FluidHandler.BLOCK, ModBlockEntities.REACTOR_CONTROLLER.get(),
                (be, side) -> be.getFluidsForSide(side));
        // The battery's per-side energy getter has a different name from the other machines'
        // getters.
        event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK, ModBlockEntities.PLASMA_BATTERY.get(),
                (be, side) -> be.getEnergyFor(side));
        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK, ModBlockEntities.PLASMA_BATTERY.get(),
                (be, side) -> be.getItemsForSide(side));
        event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK, ModBlockEntities.RENEWABLE.get(),
                (be, side) -> be.getEnergyForSide(side));
        event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK, ModBlockEntities.PLASMA_CHARGER.get(),
                (be, side) -> be.getEnergyForSide(side));
        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK, ModBlockEntities.PLASMA_CHARGER.get(),
                (be, side) -> be.getItemsForSide(side));
        event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK, ModBlockEntities.ARCANE_INFUSER.get(),
                (be, side) -> be.getEnergyForSide(side));
        event.registerBlockEntity(
                Capabilities.FluidHandler.BLOCK, ModBlockEntities.ARCANE_INFUSER.get(),
                (be, side) -> be.getFluidsForSide(side));
        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK, ModBlockEntities.ARCANE_INFUSER.get(),
                (be, side) -> be.getItemsForSide(side));
        // The pipe returns one handler whatever side is asked, so every face reaches the same
        // fluid contents.
        event.registerBlockEntity(
                Capabilities.FluidHandler.BLOCK, ModBlockEntities.FLUID_PIPE.get(),
                (be, side) -> be.getHandler());
        event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK, ModBlockEntities.REPLICATION_CHAMBER.get(),
                (be, side) -> be.getEnergyForSide(side));
        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK, ModBlockEntities.REPLICATION_CHAMBER.get(),
                (be, side) -> be.getItemsForSide(side));
        event.registerBlockEntity(
                Capabilities.FluidHandler.BLOCK, ModBlockEntities.REPLICATION_CHAMBER.get(),
                (be, side) -> be.getFluidsForSide(side));
        event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK, ModBlockEntities.EXPERIENCE_DISTILLER.get(),
                (be, side) -> be.getEnergyForSide(side));
        // The distiller's fluid capability is its experience handler, chosen per side.
        event.registerBlockEntity(
                Capabilities.FluidHandler.BLOCK, ModBlockEntities.EXPERIENCE_DISTILLER.get(),
                (be, side) -> be.getXpHandler(side));
        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK, ModBlockEntities.EXPERIENCE_DISTILLER.get(),
                (be, side) -> be.getItemsForSide(side));
        event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK, ModBlockEntities.PLASMA_ALCHEMIST.get(),
                (be, side) -> be.getEnergyForSide(side));
        event.registerBlockEntity(
                Capabilities.FluidHandler.BLOCK, ModBlockEntities.PLASMA_ALCHEMIST.get(),
                (be, side) -> be.getFluidsForSide(side));
        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK, ModBlockEntities.PLASMA_ALCHEMIST.get(),
                (be, side) -> be.getItemsForSide(side));
        event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK, ModBlockEntities.FORCE_FIELD.get(),
                (be, side) -> be.getEnergyForSide(side));
        // Core-driven machines: energy + items + fluids.
        List<BlockEntityType<? extends CoreMachineBlockEntity>> coreMachines = List.of(
                ModBlockEntities.TEMPORAL_ACCELERATOR.get(), ModBlockEntities.DIMENSIONAL_PORTAL.get(),
                ModBlockEntities.MATTER_SCANNER.get(), ModBlockEntities.MATTER_RECYCLER.get(),
                ModBlockEntities.MATTER_REPLICATOR.get(), ModBlockEntities.RESEARCH_LAB.get(),
                ModBlockEntities.PLANTER.get(), ModBlockEntities.EXOSUIT_TABLE.get());
        // Each of these eight types gets energy, item and fluid providers from its own block
        // entity. The Research Lab and Exosuit Table also get block-level relays below, so their
        // other blocks can answer too.
        for (BlockEntityType<? extends CoreMachineBlockEntity> type : coreMachines) {
            registerCoreMachine(event, type);
        }

        // Research Lab: energy, items and fluids relayed from any of its blocks to the master entity.
        event.registerBlock(Capabilities.EnergyStorage.BLOCK, (level, pos, state, be, side) -> {
                    // Block-level providers fire for every position of the block, not only the one
                    // holding the entity. The master lookup maps any part back to the single
                    // master, and yields no capability when none is found.
                    ResearchLabBlockEntity lab = ResearchLabBlock.masterEntity(level, pos, state);
                    return lab == null ? null : lab.getEnergyForSide(side);
                },
                ModBlocks.RESEARCH_LAB.get());
        event.registerBlock(Capabilities.ItemHandler.BLOCK, (level, pos, state, be, side) -> {
                    ResearchLabBlockEntity lab = ResearchLabBlock.masterEntity(level, pos, state);
                    return lab == null ? null : lab.getItemsForSide(side);
                },
                ModBlocks.RESEARCH_LAB.get());
        event.registerBlock(Capabilities.FluidHandler.BLOCK, (level, pos, state, be, side) -> {
                    ResearchLabBlockEntity lab = ResearchLabBlock.masterEntity(level, pos, state);
                    return lab == null ? null : lab.getFluidsForSide(side);
                },
                ModBlocks.RESEARCH_LAB.get());
        // Exosuit Table: machine-grid energy storage so cables can fill/drain it.
        event.registerBlock(Capabilities.EnergyStorage.BLOCK, (level, pos, state, be, side) -> {
                    // Only energy is relayed from the table's other blocks. Items and fluids still
                    // come from the block-entity registration in the list above, so they are
                    // reachable only at the master's position.
                    ExosuitTableBlockEntity table = ExosuitTableBlock.masterEntity(level, pos, state);
                    return table == null ? null : table.getEnergyForSide(side);
                },
                ModBlocks.EXOSUIT_TABLE.get());
        // Automated Technological Workbench: machine energy + items.
        registerCoreMachine(event, ModBlockEntities.AUTOMATED_TECH_TABLE.get());
        // The workbench's other blocks relay energy and items. Fluids are reachable only through
        // the block-entity registration at the master.
        event.registerBlock(Capabilities.EnergyStorage.BLOCK, (level, pos, state, be, side) -> {
                    AutoTechTableBlockEntity table = AutoTechTableBlock.masterEntity(level, pos, state);
                    return table == null ? null : table.getEnergyForSide(side);
                },
                ModBlocks.AUTOMATED_TECH_TABLE.get());
        event.registerBlock(Capabilities.ItemHandler.BLOCK, (level, pos, state, be, side) -> {
                    AutoTechTableBlockEntity table = AutoTechTableBlock.masterEntity(level, pos, state);
                    return table == null ? null : table.getItemsForSide(side);
                },
                ModBlocks.AUTOMATED_TECH_TABLE.get());
        // Cryo Freezer: same multi-block relay as the Research Lab.
        registerCoreMachine(event, ModBlockEntities.CRYO_FREEZER.get());
        // The generic two-by-two lookup is given the expected class, so a master of another type
        // gives null and therefore no capability.
        event.registerBlock(Capabilities.EnergyStorage.BLOCK, (level, pos, state, be, side) -> {
                    CryoFreezerBlockEntity freezer =
                            TwoByTwoMachineBlock.masterEntity(level, pos, state, CryoFreezerBlockEntity.class);
                    return freezer == null ? null : freezer.getEnergyForSide(side);
                },
                ModBlocks.CRYO_FREEZER.get());
        event.registerBlock(Capabilities.ItemHandler.BLOCK, (level, pos, state, be, side) -> {
                    CryoFreezerBlockEntity freezer =
                            TwoByTwoMachineBlock.masterEntity(level, pos, state, CryoFreezerBlockEntity.class);
                    return freezer == null ? null : freezer.getItemsForSide(side);
                },
                ModBlocks.CRYO_FREEZER.get());
        event.registerBlock(Capabilities.FluidHandler.BLOCK, (level, pos, state, be, side) -> {
                    CryoFreezerBlockEntity freezer =
                            TwoByTwoMachineBlock.masterEntity(level, pos, state, CryoFreezerBlockEntity.class);
                    return freezer == null ? null : freezer.getFluidsForSide(side);
                },
                ModBlocks.CRYO_FREEZER.get());
        // Cell Factory: machine itself plus the frame's ports, relayed to the controller.
        registerCoreMachine(event, ModBlockEntities.CELL_FACTORY.get());
        // Shared by the Cell Factory and Ore Refinery registrations, so both sets of providers
        // apply to the same casing and glass blocks. NeoForge asks providers in registration order
        // and uses the first non-null result, so a frame block that resolves to no factory falls
        // through to the refinery providers below.
        Block[] factoryFrame = {ModBlocks.STRUCTURE_CASING.get(), ModBlocks.STRUCTURE_GLASS.get()};
        event.registerBlock(Capabilities.EnergyStorage.BLOCK, (level, pos, st, be, side) -> {
                    // The frame lookup finds the factory controller this casing or glass belongs
                    // to. A null result means no formed factory owns it.
                    CellFactoryBlockEntity factory = CellFactoryStructure.frameController(level, pos, st);
                    return factory == null ? null : factory.getPortEnergy(side);
                }, factoryFrame);
        event.registerBlock(Capabilities.ItemHandler.BLOCK, (level, pos, st, be, side) -> {
                    CellFactoryBlockEntity factory = CellFactoryStructure.frameController(level, pos, st);
                    return factory == null ? null : factory.getPortItems(side);
                }, factoryFrame);
        event.registerBlock(Capabilities.FluidHandler.BLOCK, (level, pos, st, be, side) -> {
                    CellFactoryBlockEntity factory = CellFactoryStructure.frameController(level, pos, st);
                    return factory == null ? null : factory.getPortFluids(side);
                }, factoryFrame);
        // Ore Refinery: the same port-hatch frame as the Cell Factory.
        registerCoreMachine(event, ModBlockEntities.ORE_REFINERY.get());
        // The oxygen generator only gets the three block-entity capabilities here. The frame
        // providers that follow belong to the refinery.
        registerCoreMachine(event, ModBlockEntities.OXYGEN_GENERATOR.get());
        // A frame block answers here only when the Cell Factory providers above returned null for
        // it.
        event.registerBlock(Capabilities.EnergyStorage.BLOCK, (level, pos, st, be, side) -> {
                    OreRefineryBlockEntity refinery = OreRefineryStructure.frameController(level, pos, st);
                    return refinery == null ? null : refinery.getPortEnergy(side);
                }, factoryFrame);
        event.registerBlock(Capabilities.ItemHandler.BLOCK, (level, pos, st, be, side) -> {
                    OreRefineryBlockEntity refinery = OreRefineryStructure.frameController(level, pos, st);
                    return refinery == null ? null : refinery.getPortItems(side);
                }, factoryFrame);
        event.registerBlock(Capabilities.FluidHandler.BLOCK, (level, pos, st, be, side) -> {
                    OreRefineryBlockEntity refinery = OreRefineryStructure.frameController(level, pos, st);
                    return refinery == null ? null : refinery.getPortFluids(side);
                }, factoryFrame);
        // The display, bridge and the two generators below are registered one at a time with their
        // own per-side getters.
        event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK, ModBlockEntities.DISPLAY.get(),
                (be, side) -> be.getEnergyForSide(side));
        event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK, ModBlockEntities.QUANTUM_BRIDGE.get(),
                (be, side) -> be.getEnergyForSide(side));
        event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK, ModBlockEntities.COMBUSTION_GENERATOR.get(),
                (be, side) -> be.getEnergyForSide(side));
        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK, ModBlockEntities.COMBUSTION_GENERATOR.get(),
                (be, side) -> be.getItemsForSide(side));
        event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK, ModBlockEntities.FLUID_GENERATOR.get(),
                (be, side) -> be.getEnergyForSide(side));
        event.registerBlockEntity(
                Capabilities.FluidHandler.BLOCK, ModBlockEntities.FLUID_GENERATOR.get(),
                (be, side) -> be.getFluidsForSide(side));
        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK, ModBlockEntities.FLUID_GENERATOR.get(),
                (be, side) -> be.getItemsForSide(side));
        // The tank's fluid handler comes from its own per-side getter, which has a different name
        // from the others.
        event.registerBlockEntity(
                Capabilities.FluidHandler.BLOCK, ModBlockEntities.FLUID_TANK.get(),
                (be, side) -> be.getFluidFor(side));

        // Energy cables: expose the cable's energy buffer.
        event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK, ModBlockEntities.ENERGY_CABLE.get(),
                (be, side) -> be.getEnergy());

        // Plasma gun: items tagged with the material's charge capacity, wrapped by the standard
        // component-backed energy storage.
        for (PoeMaterial m : PoeMaterial.values()) {
            // The cast requires that the plasma-gun tool of every material is a PlasmaGunItem,
            // otherwise registration fails with a ClassCastException. The capacity is read once
            // here and captured by the lambda, so each gun keeps its own figure.
            PlasmaGunItem gun = (PlasmaGunItem) ModTools.get(m, ToolKind.PLASMA_GUN);
            int capacity = gun.getStats().capacity();
            // The arguments after the component are capacity, max receive and max extract. A max
            // extract of 0 means nothing can be pulled out through the capability. Receive per
            // call is capacity / 20 in integer division, so a capacity of 20000 accepts 1000 at a
            // time, while any capacity below 20 accepts 0.
            event.registerItem(Capabilities.EnergyStorage.ITEM,
                    (stack, ctx) -> new ComponentEnergyStorage(
                            stack, ModDataComponents.ENERGY.get(), capacity, capacity / 20, 0),
                    gun);
        }
        // Plasma Gauntlet: same charge storage as the gun.
        for (DeferredItem<PlasmaGauntletItem> e : ModItems.GAUNTLETS.values()) {
            // One registration is made per gauntlet in the map, each with its own captured
            // capacity and the same receive rule of capacity / 20 with no extraction.
            PlasmaGauntletItem gauntlet = e.get();
            int capacity = gauntlet.getStats().capacity();
            event.registerItem(Capabilities.EnergyStorage.ITEM,
                    (stack, ctx) -> new ComponentEnergyStorage(
                            stack, ModDataComponents.ENERGY.get(), capacity, capacity / 20, 0),
                    gauntlet);
        }
        // Drones: a battery sized by their stats, but no energy capability at all while deployed.
        for (DeferredItem<DroneItem> e : ModItems.DRONES.values()) {
            // The capacity comes from the drone's stats and is captured per drone item.
            DroneItem drone = e.get();
            int capacity = drone.stats().capacity();
            // The deployed check runs on every lookup, so the same stack can gain or lose the
            // capability as its deployed state changes. Null means chargers and other tools see no
            // energy storage at all.
            event.registerItem(Capabilities.EnergyStorage.ITEM,
                    (stack, ctx) -> DroneItem.isDeployed(stack) ? null
                            : new ComponentEnergyStorage(
                            stack, ModDataComponents.ENERGY.get(), capacity, capacity / 20, 0),
                    drone);
        }
        // Exosuit armor: capacity and receive rate come from the piece for the given stack.
        for (PoeMaterial m : PoeMaterial.values()) {
            // One registration per material and armor slot in the exosuit type list.
            for (ArmorItem.Type slot : ModExosuit.TYPES) {
                ExosuitArmorItem piece = ModExosuit.get(m, slot);
                // Unlike the other items, capacity and receive rate are computed from the stack at
                // lookup time. The storage can therefore differ between two stacks of the same
                // piece, and extraction is still 0.
                event.registerItem(Capabilities.EnergyStorage.ITEM,
                        (stack, ctx) -> new ComponentEnergyStorage(
                                stack, ModDataComponents.ENERGY.get(),
                                piece.capacity(stack), piece.maxReceive(stack), 0),
                        piece);
            }
        }
    }

    /**
     * Bounding the type by CoreMachineBlockEntity guarantees the three per-side getters exist.
     * Used for the listed core machines and for the workbench, freezer, factory, refinery and
     * oxygen generator.
     */
    private static <B extends CoreMachineBlockEntity> void registerCoreMachine(
            RegisterCapabilitiesEvent event, BlockEntityType<B> type) {
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, type,
                (be, side) -> be.getEnergyForSide(side));
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, type,
                (be, side) -> be.getItemsForSide(side));
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, type,
                (be, side) -> be.getFluidsForSide(side));
    }

    /**
     * Used only for the four simple generators. They expose energy and items from the block
     * entity, but no fluid capability.
     */
    private static <T extends AbstractGeneratorBlockEntity> void registerGenerator(
            RegisterCapabilitiesEvent event, BlockEntityType<T> type) {
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, type, (be, side) -> be.getEnergyForSide(side));
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, type, (be, side) -> be.getItemsForSide(side));
    }
}
