/*
 * Builds the block loot tables written out during data generation. generate() registers one table
 * per block through the base class's add and dropSelf helpers, and getKnownBlocks() returns the
 * blocks those tables must cover. Many machine tables drop the block's own item and copy a chosen
 * set of data components from its block entity onto that item, so that state travels with the item
 * when the block is mined. Multi-part blocks drop only from the part whose PART property has the
 * master value, so breaking the whole structure yields one item. Material blocks and building
 * blocks get plain, ore-style or slab drops.
 */
package brinotro.datagen;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.advancements.critereon.StatePropertiesPredicate;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.data.loot.BlockLootSubProvider;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.CopyComponentsFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemBlockStatePropertyCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;

import brinotro.building.BuildingBlocks;
import brinotro.building.BuildingType;
import brinotro.display.SpecimenCapsuleBlock;
import brinotro.exosuit.ExosuitTableBlock;
import brinotro.machine.TwoByTwoMachineBlock;
import brinotro.material.PoeMaterial;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModMaterials;
import brinotro.research.ResearchLabBlock;
import brinotro.techtable.AutoTechTableBlock;
import brinotro.techtable.TechTableBlock;

public class ModBlockLootProvider extends BlockLootSubProvider {
    public ModBlockLootProvider(HolderLookup.Provider registries) {
        // The empty set exempts no item from the explosion check, so tables built with dropSelf
        // and createSingleItemTable drop only if the item survives the explosion. Passing every
        // feature flag means no block is skipped for belonging to a disabled feature.
        super(Set.of(), FeatureFlags.REGISTRY.allFlags(), registries);
    }

    @Override
    protected void generate() {
        // Ore → raw material, raws/metals self-drop
        for (PoeMaterial m : PoeMaterial.values()) {
            // The loop runs over every PoeMaterial value, and getKnownBlocks walks the same
            // values. A material's ores, raw block and storage block therefore appear in both
            // places without further edits.
            ModMaterials.MaterialSet set = ModMaterials.get(m);
            // createOreDrop drops the material's raw item, with the Fortune bonus and explosion
            // decay applied. With Silk Touch it drops the ore block itself instead.
            set.ores().values().forEach(ore -> add(ore.get(), createOreDrop(ore.get(), set.raw().get())));
            dropSelf(set.rawBlock().get());
            dropSelf(set.storageBlock().get());
        }

        // Only the master part of the tech table drops the item
        var techTable = ModBlocks.TECH_TABLE.get();
        // There is one pool with one roll, wrapped in the explosion-survival condition. The item
        // drops only when the broken block's TechTableBlock.PART is P000 or SINGLE. Breaking any
        // other part of a multi-block table returns nothing, so a full table never drops more than
        // one item.
        add(techTable, LootTable.lootTable().withPool(applyExplosionCondition(techTable, LootPool.lootPool()
                .setRolls(ConstantValue.exactly(1))
                .add(LootItem.lootTableItem(techTable)
                        .when(masterPart(techTable, TechTableBlock.Part.P000)
                                .or(masterPart(techTable, TechTableBlock.Part.SINGLE)))))));
        // The plasma charger keeps only the three components that dropWithSides copies. It carries
        // no container, energy or tank contents.
        add(ModBlocks.PLASMA_CHARGER.get(), dropWithSides(ModBlocks.PLASMA_CHARGER.get()));
        // Solar panels copy the same three components as dropWithSides, plus LUNAR_LENS. That
        // extra component is why they cannot use the helper.
        ModBlocks.SOLAR_PANELS.forEach(block ->
                add(block.get(), createSingleItemTable(block.get()).apply(
                        CopyComponentsFunction.copyComponents(CopyComponentsFunction.Source.BLOCK_ENTITY)
                                .include(ModDataComponents.SIDE_CONFIG.get())
                                .include(ModDataComponents.MACHINE_MUTED.get())
                                .include(ModDataComponents.MACHINE_UPGRADES.get())
                                .include(ModDataComponents.LUNAR_LENS.get()))));
        // Each wind turbine variant gets its own table built by dropWithSides.
        ModBlocks.WIND_TURBINES.forEach(gen -> add(gen.get(), dropWithSides(gen.get())));
        // The arcane infuser carries INFUSER_CONTENTS instead of the vanilla CONTAINER component.
        // Any other block-entity state is lost on breaking.
        add(ModBlocks.ARCANE_INFUSER.get(), createSingleItemTable(ModBlocks.ARCANE_INFUSER.get())
                .apply(CopyComponentsFunction.copyComponents(CopyComponentsFunction.Source.BLOCK_ENTITY)
                        .include(ModDataComponents.SIDE_CONFIG.get())
                        .include(ModDataComponents.MACHINE_MUTED.get())
                        .include(ModDataComponents.MACHINE_UPGRADES.get())
                        .include(ModDataComponents.INFUSER_CONTENTS.get())));
        // The pipe drops itself with no copied components, so whatever its block entity holds is
        // not carried onto the item.
        dropSelf(ModBlocks.FLUID_PIPE.get());
        // Every building type gets a full block. Slab and stairs tables are added only when
        // shapes() is true, which matches the blocks registered for that type.
        for (BuildingType type : BuildingType.values()) {
            dropSelf(BuildingBlocks.BLOCK.get(type).get());
            if (type.shapes()) {
                // createSlabItemTable drops two slabs when the broken block is a double slab, and
                // one otherwise.
                add(BuildingBlocks.SLAB.get(type).get(), createSlabItemTable(BuildingBlocks.SLAB.get(type).get()));
                dropSelf(BuildingBlocks.STAIRS.get(type).get());
            }
        }

        // These three machines copy six components: the shared three, the vanilla CONTAINER
        // inventory, ENERGY and TANK_FLUID. Only components present on the block entity end up on
        // the item.
        for (var block : List.of(ModBlocks.REPLICATION_CHAMBER, ModBlocks.EXPERIENCE_DISTILLER,
                ModBlocks.PLASMA_ALCHEMIST)) {
            add(block.get(), createSingleItemTable(block.get()).apply(
                    CopyComponentsFunction.copyComponents(CopyComponentsFunction.Source.BLOCK_ENTITY)
                            .include(ModDataComponents.SIDE_CONFIG.get())
                            .include(ModDataComponents.MACHINE_MUTED.get())
                            .include(ModDataComponents.MACHINE_UPGRADES.get())
                            .include(DataComponents.CONTAINER)
                            .include(ModDataComponents.ENERGY.get())
                            .include(ModDataComponents.TANK_FLUID.get())));
        }
        // The force field copies the same set as the loop above except TANK_FLUID.
        add(ModBlocks.FORCE_FIELD.get(), createSingleItemTable(ModBlocks.FORCE_FIELD.get())
                .apply(CopyComponentsFunction.copyComponents(CopyComponentsFunction.Source.BLOCK_ENTITY)
                        .include(ModDataComponents.SIDE_CONFIG.get())
                        .include(ModDataComponents.MACHINE_MUTED.get())
                        .include(ModDataComponents.MACHINE_UPGRADES.get())
                        .include(DataComponents.CONTAINER)
                        .include(ModDataComponents.ENERGY.get())));
        // This list copies the same six components as the earlier loop. The two lists are
        // separate, so a component added to one is not picked up by the other.
        for (var block : List.of(ModBlocks.TEMPORAL_ACCELERATOR, ModBlocks.DIMENSIONAL_PORTAL,
                ModBlocks.MATTER_RECYCLER, ModBlocks.MATTER_SCANNER, ModBlocks.MATTER_REPLICATOR, ModBlocks.PLANTER)) {
            add(block.get(), createSingleItemTable(block.get()).apply(
                    CopyComponentsFunction.copyComponents(CopyComponentsFunction.Source.BLOCK_ENTITY)
                            .include(ModDataComponents.SIDE_CONFIG.get())
                            .include(ModDataComponents.MACHINE_MUTED.get())
                            .include(ModDataComponents.MACHINE_UPGRADES.get())
                            .include(DataComponents.CONTAINER)
                            .include(ModDataComponents.ENERGY.get())
                            .include(ModDataComponents.TANK_FLUID.get())));
        }
        // createSinglePropConditionTable drops the item only when PART equals P000. The copied
        // components are therefore read from the P000 block's entity, and breaking any other part
        // yields no item and no state.
        add(ModBlocks.RESEARCH_LAB.get(), createSinglePropConditionTable(ModBlocks.RESEARCH_LAB.get(), ResearchLabBlock.PART, ResearchLabBlock.Part.P000)
                .apply(CopyComponentsFunction.copyComponents(CopyComponentsFunction.Source.BLOCK_ENTITY)
                        .include(ModDataComponents.SIDE_CONFIG.get())
                        .include(ModDataComponents.MACHINE_MUTED.get())
                        .include(ModDataComponents.MACHINE_UPGRADES.get())
                        .include(DataComponents.CONTAINER)
                        .include(ModDataComponents.ENERGY.get())));
        // These blocks drop themselves with no component copying.
        for (var block : List.of(ModBlocks.ITEM_DISPLAY, ModBlocks.WEAPON_STAND, ModBlocks.ARMOR_DISPLAY,
                ModBlocks.DRONE_STAND, ModBlocks.BOSS_CONTROLLER, ModBlocks.BOSS_CASING, ModBlocks.BOSS_GLASS))
            dropSelf(block.get());
        // The capsule drops only from its P000 part and copies nothing onto the item.
        add(ModBlocks.SPECIMEN_CAPSULE.get(), createSinglePropConditionTable(
                ModBlocks.SPECIMEN_CAPSULE.get(), SpecimenCapsuleBlock.PART, SpecimenCapsuleBlock.Part.P000));
        // The exosuit table drops from its master part only. It carries side config, mute state
        // and energy, but no upgrades or inventory.
        add(ModBlocks.EXOSUIT_TABLE.get(), createSinglePropConditionTable(ModBlocks.EXOSUIT_TABLE.get(), ExosuitTableBlock.PART, ResearchLabBlock.Part.P000)
                .apply(CopyComponentsFunction.copyComponents(CopyComponentsFunction.Source.BLOCK_ENTITY)
                        .include(ModDataComponents.SIDE_CONFIG.get())
                        .include(ModDataComponents.MACHINE_MUTED.get())
                        .include(ModDataComponents.ENERGY.get())));
        // The automated tech table drops from its master part and carries upgrades as well as
        // energy. It has no container contents.
        add(ModBlocks.AUTOMATED_TECH_TABLE.get(), createSinglePropConditionTable(ModBlocks.AUTOMATED_TECH_TABLE.get(), AutoTechTableBlock.PART, ResearchLabBlock.Part.P000)
                .apply(CopyComponentsFunction.copyComponents(CopyComponentsFunction.Source.BLOCK_ENTITY)
                        .include(ModDataComponents.SIDE_CONFIG.get())
                        .include(ModDataComponents.MACHINE_MUTED.get())
                        .include(ModDataComponents.MACHINE_UPGRADES.get())
                        .include(ModDataComponents.ENERGY.get())));
        // The cryo freezer drops from its master part and copies both TANK_FLUID and
        // SECOND_TANK_FLUID along with its inventory and energy.
        add(ModBlocks.CRYO_FREEZER.get(), createSinglePropConditionTable(ModBlocks.CRYO_FREEZER.get(), TwoByTwoMachineBlock.PART, ResearchLabBlock.Part.P000)
                .apply(CopyComponentsFunction.copyComponents(CopyComponentsFunction.Source.BLOCK_ENTITY)
                        .include(ModDataComponents.SIDE_CONFIG.get())
                        .include(ModDataComponents.MACHINE_MUTED.get())
                        .include(ModDataComponents.MACHINE_UPGRADES.get())
                        .include(DataComponents.CONTAINER)
                        .include(ModDataComponents.TANK_FLUID.get())
                        .include(ModDataComponents.SECOND_TANK_FLUID.get())
                        .include(ModDataComponents.ENERGY.get())));
        // The cell factory is a single block, so createSingleItemTable is used with no part
        // condition. It copies a single tank.
        add(ModBlocks.CELL_FACTORY.get(), createSingleItemTable(ModBlocks.CELL_FACTORY.get())
                .apply(CopyComponentsFunction.copyComponents(CopyComponentsFunction.Source.BLOCK_ENTITY)
                        .include(ModDataComponents.SIDE_CONFIG.get())
                        .include(ModDataComponents.MACHINE_MUTED.get())
                        .include(ModDataComponents.MACHINE_UPGRADES.get())
                        .include(DataComponents.CONTAINER)
                        .include(ModDataComponents.TANK_FLUID.get())
                        .include(ModDataComponents.ENERGY.get())));
        // Like the cryo freezer, the oxygen generator carries two tanks. It is a single-block
        // table with no part condition.
        add(ModBlocks.OXYGEN_GENERATOR.get(), createSingleItemTable(ModBlocks.OXYGEN_GENERATOR.get())
                .apply(CopyComponentsFunction.copyComponents(CopyComponentsFunction.Source.BLOCK_ENTITY)
                        .include(ModDataComponents.SIDE_CONFIG.get())
                        .include(ModDataComponents.MACHINE_MUTED.get())
                        .include(ModDataComponents.MACHINE_UPGRADES.get())
                        .include(DataComponents.CONTAINER)
                        .include(ModDataComponents.TANK_FLUID.get())
                        .include(ModDataComponents.SECOND_TANK_FLUID.get())
                        .include(ModDataComponents.ENERGY.get())));
        // REFINERY_LEVEL is copied alongside the machine components, so the level stored in the
        // block entity stays on the dropped item.
        add(ModBlocks.ORE_REFINERY.get(), createSingleItemTable(ModBlocks.ORE_REFINERY.get())
                .apply(CopyComponentsFunction.copyComponents(CopyComponentsFunction.Source.BLOCK_ENTITY)
                        .include(ModDataComponents.REFINERY_LEVEL.get())
                        .include(ModDataComponents.TANK_FLUID.get())
                        .include(ModDataComponents.SIDE_CONFIG.get())
                        .include(ModDataComponents.MACHINE_MUTED.get())
                        .include(ModDataComponents.MACHINE_UPGRADES.get())
                        .include(DataComponents.CONTAINER)
                        .include(ModDataComponents.ENERGY.get())));
        // The quantum bridge copies the same five components as the force field.
        add(ModBlocks.QUANTUM_BRIDGE.get(), createSingleItemTable(ModBlocks.QUANTUM_BRIDGE.get())
                .apply(CopyComponentsFunction.copyComponents(CopyComponentsFunction.Source.BLOCK_ENTITY)
                        .include(ModDataComponents.SIDE_CONFIG.get())
                        .include(ModDataComponents.MACHINE_MUTED.get())
                        .include(ModDataComponents.MACHINE_UPGRADES.get())
                        .include(DataComponents.CONTAINER)
                        .include(ModDataComponents.ENERGY.get())));
    }

    /**
     * Builds a block-state condition that passes when the given block's TechTableBlock.PART equals
     * part. Because it always reads TechTableBlock.PART, it only suits blocks that have that
     * property, such as the tech table above.
     */
    private static LootItemCondition.Builder masterPart(Block block, TechTableBlock.Part part) {
        return LootItemBlockStatePropertyCondition.hasBlockStateProperties(block)
                .setProperties(StatePropertiesPredicate.Builder.properties()
                        .hasProperty(TechTableBlock.PART, part));
    }

    /**
     * Drops the block's own item and copies the three components shared by every component-copying
     * table here. Blocks that need more components build their own table instead.
     */
    private LootTable.Builder dropWithSides(Block block) {
        return createSingleItemTable(block).apply(
                CopyComponentsFunction.copyComponents(CopyComponentsFunction.Source.BLOCK_ENTITY)
                        .include(ModDataComponents.SIDE_CONFIG.get())
                        .include(ModDataComponents.MACHINE_MUTED.get())
                        .include(ModDataComponents.MACHINE_UPGRADES.get()));
    }

    @Override
    protected Iterable<Block> getKnownBlocks() {
        // The base class walks this list and expects a table from generate for every listed block.
        // It also rejects tables made for blocks left out of the list, so any block added in
        // generate must be added here too.
        List<Block> blocks = new ArrayList<>();
        for (PoeMaterial m : PoeMaterial.values()) {
            ModMaterials.MaterialSet set = ModMaterials.get(m);
            set.ores().values().forEach(ore -> blocks.add(ore.get()));
            blocks.add(set.rawBlock().get());
            blocks.add(set.storageBlock().get());
        }
        blocks.add(ModBlocks.TECH_TABLE.get());
        blocks.add(ModBlocks.PLASMA_CHARGER.get());
        ModBlocks.SOLAR_PANELS.forEach(block -> blocks.add(block.get()));
        ModBlocks.WIND_TURBINES.forEach(gen -> blocks.add(gen.get()));
        blocks.add(ModBlocks.ARCANE_INFUSER.get());
        blocks.add(ModBlocks.FLUID_PIPE.get());
        blocks.add(ModBlocks.REPLICATION_CHAMBER.get());
        blocks.add(ModBlocks.EXPERIENCE_DISTILLER.get());
        blocks.add(ModBlocks.PLASMA_ALCHEMIST.get());
        blocks.add(ModBlocks.QUANTUM_BRIDGE.get());
        blocks.add(ModBlocks.FORCE_FIELD.get());
        blocks.add(ModBlocks.TEMPORAL_ACCELERATOR.get());
        blocks.add(ModBlocks.DIMENSIONAL_PORTAL.get());
        blocks.add(ModBlocks.MATTER_RECYCLER.get());
        blocks.add(ModBlocks.MATTER_SCANNER.get());
        blocks.add(ModBlocks.MATTER_REPLICATOR.get());
        blocks.add(ModBlocks.RESEARCH_LAB.get());
        blocks.add(ModBlocks.EXOSUIT_TABLE.get());
        blocks.add(ModBlocks.AUTOMATED_TECH_TABLE.get());
        blocks.add(ModBlocks.CRYO_FREEZER.get());
        blocks.add(ModBlocks.CELL_FACTORY.get());
        blocks.add(ModBlocks.ORE_REFINERY.get());
        blocks.add(ModBlocks.OXYGEN_GENERATOR.get());
        blocks.addAll(List.of(ModBlocks.ITEM_DISPLAY.get(), ModBlocks.WEAPON_STAND.get(),
                ModBlocks.ARMOR_DISPLAY.get(), ModBlocks.DRONE_STAND.get(),
                ModBlocks.SPECIMEN_CAPSULE.get(), ModBlocks.BOSS_CONTROLLER.get(),
                ModBlocks.BOSS_CASING.get(), ModBlocks.BOSS_GLASS.get()));
        blocks.add(ModBlocks.PLANTER.get());
        // BuildingBlocks.all() supplies the building blocks in one call, while generate adds them
        // per type: the full block always, and slab and stairs only when shapes() is true.
        blocks.addAll(BuildingBlocks.all());
        return blocks;
    }
}
