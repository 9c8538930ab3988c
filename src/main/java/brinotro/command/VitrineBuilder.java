/*
 * Builds the machine showcase and the gallery in the world in front of the player who ran the
 * command. A builder fixes the player's level, facing and a grid origin; at() turns grid (x, z)
 * into world positions, platform() lays a stone floor and clears the air above it, and each
 * section method places blocks through place() and then loads them with cores, energy, items or
 * fluids. power() and forced() mark positions with ShowcaseActive.force so they show as running.
 * The section table is built once, in insertion order, and drives both the full build and
 * single-section builds; the entry points return 1 on success and 0 for an unknown name.
 */
package brinotro.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

import brinotro.alchemy.PlasmaAlchemistBlockEntity;
import brinotro.battery.PlasmaBatteryBlockEntity;
import brinotro.bridge.QuantumBridgeBlockEntity;
import brinotro.building.BuildingBlocks;
import brinotro.building.BuildingType;
import brinotro.capture.CaptureRules;
import brinotro.capture.ContainmentSphereItem;
import brinotro.combustion.CombustionGeneratorBlockEntity;
import brinotro.config.PoeConfig;
import brinotro.display.BossControllerBlockEntity;
import brinotro.display.BossStructure;
import brinotro.display.DisplayBlockEntity;
import brinotro.display.SpecimenBlockEntity;
import brinotro.display.SpecimenCapsuleBlock;
import brinotro.display.SpecimenRecordItem;
import brinotro.exosuit.ExosuitTableBlock;
import brinotro.exosuit.ExosuitTableBlockEntity;
import brinotro.factory.CellFactoryStructure;
import brinotro.fluid.FluidCardType;
import brinotro.fluid.FluidGeneratorBlockEntity;
import brinotro.fluid.FluidTankBlockEntity;
import brinotro.forcefield.ForceFieldBlockEntity;
import brinotro.freezer.CryoFreezerBlockEntity;
import brinotro.gauntlet.PlasmaGauntletItem;
import brinotro.item.TierCoreItem;
import brinotro.machine.AbstractGeneratorBlockEntity;
import brinotro.machine.CoreMachineBlockEntity;
import brinotro.machine.MachineEnergyStorage;
import brinotro.machine.TwoByTwoMachineBlock;
import brinotro.material.PoeMaterial;
import brinotro.matter.PatternChipItem;
import brinotro.matter.ReplicatorBlockEntity;
import brinotro.multiblock.StructureValidator;
import brinotro.planter.PlanterBlockEntity;
import brinotro.reactor.ReactorBuilder;
import brinotro.reactor.ReactorControllerBlockEntity;
import brinotro.refinery.OreRefineryStructure;
import brinotro.registry.ModBlocks;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModExosuit;
import brinotro.registry.ModItems;
import brinotro.registry.ModMaterials;
import brinotro.registry.ModTools;
import brinotro.replication.ReplicationChamberBlockEntity;
import brinotro.techtable.AutoTechTableBlock;
import brinotro.techtable.AutoTechTableBlockEntity;
import brinotro.techtable.TechTableBlock;
import brinotro.tool.ToolKind;

/**
 * Monta a vitrine das máquinas ({@code /brinotro vitrine [secao]}) e a galeria
 * ({@code /brinotro galeria}) diante do jogador, nas posições de {@link VitrineLayout}: x para a
 * direita, z para a frente, a partir de 4 blocos à frente dos pés do jogador. As máquinas olham para
 * quem chega, recebem núcleo, energia e insumos e ficam forçadas ligadas ({@link ShowcaseActive}).
 */
public final class VitrineBuilder {

    /** Uma seção: o retângulo da grade que ela ocupa e o que monta nele. */
    private record Section(int x0, int z0, int x1, int z1, Consumer<VitrineBuilder> build) {}

    /**
     * Built once when the class loads; the LinkedHashMap keeps insertion order, which fixes the
     * order of the full build and of the names listed when a name is unknown.
     */
    private static final Map<String, Section> BY_NAME = sections();

    /** Nomes das seções, na ordem em que a vitrine inteira é montada. */
    public static final Set<String> SECTIONS = Collections.unmodifiableSet(BY_NAME.keySet());

    /**
     * spheres() cycles through these by index modulo their count, so a fourth sphere would hold a
     * zombie again.
     */
    private static final EntityType<?>[] SPECIMENS = {EntityType.ZOMBIE, EntityType.SKELETON, EntityType.CREEPER};

    private final ServerLevel level;
    private final ServerPlayer player;
    /**
     * All the directions are taken once, from the player's facing when the command runs: look
     * points away from the player, right is its clockwise turn (grid x), and facing points back at
     * the player, which is the way machines are turned.
     */
    private final Direction look;
    private final Direction right;
    private final Direction facing;
    private final BlockPos origin;

    private VitrineBuilder(ServerPlayer player) {
        this.player = player;
        this.level = player.serverLevel();
        this.look = player.getDirection();
        this.right = look.getClockWise();
        this.facing = look.getOpposite();
        // Grid (0, 0) is four blocks ahead of the player's feet, at foot height; a negative z
        // reaches back toward the player.
        this.origin = player.blockPosition().relative(look, 4);
    }

    /** A vitrine inteira. */
    public static int build(ServerPlayer player) {
        VitrineBuilder vitrine = new VitrineBuilder(player);
        // One platform covers the full width, from EXO_ROW - 4 to DEPTH, before any section runs,
        // so sections never clear one another's blocks.
        vitrine.platform(VitrineLayout.MIN_X, VitrineLayout.EXO_ROW - 4, VitrineLayout.MIN_X + VitrineLayout.WIDTH, VitrineLayout.DEPTH);
        for (Section section : BY_NAME.values()) {
            // Sections run in the map's insertion order, so when two rectangles touch, the later
            // section's blocks are the ones that remain.
            section.build().accept(vitrine);
        }
        player.sendSystemMessage(Component.translatable("commands.brinotro.vitrine.done"));
        return 1;
    }

    /** Só uma seção, com o chão e o ar da área dela. */
    public static int build(ServerPlayer player, String name) {
        Section section = BY_NAME.get(name);
        // An unknown name builds nothing, tells the player the valid names and returns 0 as the
        // command result.
        if (section == null) {
            player.sendSystemMessage(Component.translatable("commands.brinotro.vitrine.unknown", name,
                    String.join(", ", SECTIONS)));
            return 0;
        }
        VitrineBuilder vitrine = new VitrineBuilder(player);
        // Only this section's rectangle is cleared and floored, so anything built earlier outside
        // it stays in place.
        vitrine.platform(section.x0(), section.z0(), section.x1(), section.z1());
        section.build().accept(vitrine);
        player.sendSystemMessage(Component.translatable("commands.brinotro.vitrine.section_done", name));
        return 1;
    }

    /** A galeria: os blocos do mod agrupados em tablados, para as fotos de conjunto. */
    public static int buildGaleria(ServerPlayer player) {
        VitrineBuilder galeria = new VitrineBuilder(player);
        galeria.platform(VitrineLayout.GAL_MIN_X, VitrineLayout.GAL_MIN_Z, VitrineLayout.GAL_MAX_X, VitrineLayout.GAL_MAX_Z);
        for (int[] pad : VitrineLayout.GAL_PADS) {
            // Each pad is read as {x0, x1, z0, z1}, while floor() takes (x0, z0, x1, z1), hence
            // the swapped indices.
            galeria.floor(pad[0], pad[2], pad[1], pad[3],
                    BuildingBlocks.BLOCK.get(BuildingType.LAB_FLOOR_TILE).get().defaultBlockState());
        }
        // The gallery groups are built in this fixed order after every pad has been tiled.
        galeria.galGenerators();
        galeria.galEnergy();
        galeria.galTables();
        galeria.galItems();
        galeria.galOres();
        galeria.galEquipment();
        galeria.galNew();
        player.sendSystemMessage(Component.translatable("commands.brinotro.galeria.done"));
        return 1;
    }

    private static Map<String, Section> sections() {
        Map<String, Section> map = new LinkedHashMap<>();
        // Each rectangle includes both corners, because platform() loops with <=; e.g. "mineral"
        // spans x from MINERAL - 2 to FORMED_OFF + 3 and z from -2 to 4.
        map.put("mineral", new Section(VitrineLayout.MINERAL - 2, -2, VitrineLayout.FORMED_OFF + 3, 4, VitrineBuilder::mineral));
        map.put("pastoril", new Section(VitrineLayout.PASTORAL - 2, -2, VitrineLayout.PASTORAL_OFF + 2, VitrineLayout.FORMED_ROW + 5, VitrineBuilder::pastoral));
        map.put("sombrio", new Section(VitrineLayout.SHADOW - 2, -2, VitrineLayout.SHADOW_OFF + 2, VitrineLayout.FORMED_ROW + 5, VitrineBuilder::shadow));
        map.put("nutritivo", new Section(VitrineLayout.NUTRITIVE - 2, -2, VitrineLayout.OCEAN + 3, VitrineLayout.FORMED_ROW + 5, VitrineBuilder::nutritive));
        map.put("liquido", new Section(VitrineLayout.FLUID_SINGLE - 2, -2, VitrineLayout.FLUID + 3, 4, VitrineBuilder::fluid));
        map.put("combustao", new Section(VitrineLayout.COMBUSTION - 2, VitrineLayout.COMBUSTION_ROW - 2, VitrineLayout.COMBUSTION_OFF + 10, VitrineLayout.COMBUSTION_ROW + 2,
                VitrineBuilder::combustion));
        map.put("bateria", new Section(VitrineLayout.BATTERY - 2, VitrineLayout.BATTERY_ROW - 2, VitrineLayout.BATTERY_CHARGING + 2, VitrineLayout.BATTERY_ROW + 2,
                VitrineBuilder::batteries));
        map.put("acelerador", new Section(VitrineLayout.ACCEL - 2, VitrineLayout.ACCEL_ROW - 2, VitrineLayout.ACCEL + 12, VitrineLayout.ACCEL_ROW + 2,
                VitrineBuilder::accelerators));
        map.put("esfera", new Section(VitrineLayout.SPHERE - 2, VitrineLayout.SPHERE_ROW - 2, VitrineLayout.SPHERE_FULL + 6, VitrineLayout.SPHERE_ROW + 2,
                VitrineBuilder::spheres));
        map.put("exotraje", new Section(VitrineLayout.EXO - 2, VitrineLayout.EXO_ROW - 2, VitrineLayout.EXOSUIT + 3, 3, VitrineBuilder::exosuit));
        map.put("materia", new Section(VitrineLayout.MATTER - 5, -2, VitrineLayout.MATTER + 5, 2, VitrineBuilder::matter));
        map.put("ponte", new Section(VitrineLayout.BRIDGE - 4, -2, VitrineLayout.BRIDGE + 4, 2, VitrineBuilder::bridge));
        map.put("laboratorio", new Section(VitrineLayout.LAB - 5, -2, VitrineLayout.LAB + 6, 3, VitrineBuilder::lab));
        map.put("reator", new Section(VitrineLayout.REACTOR - 4, -2, VitrineLayout.REACTOR + 4, VitrineLayout.REACTOR_SIZE + 1, VitrineBuilder::reactor));
        map.put("campo_de_forca", new Section(VitrineLayout.FORCE_FIELD - 3, 0, VitrineLayout.FORCE_FIELD + 3, 8, VitrineBuilder::forceField));
        // The width 5 × REFORMULA_ITEMS.size() matches the five-block step that reformula() uses
        // for each item.
        map.put("reformula", new Section(VitrineLayout.REFORMULA - 2, VitrineLayout.REFORMULA_ROW - 2, VitrineLayout.REFORMULA + 5 * VitrineLayout.REFORMULA_ITEMS.size(),
                VitrineLayout.REFORMULA_ROW + 11, VitrineBuilder::reformula));
        // This section ends at MANOPLA - 3 and "manopla" starts at MANOPLA - 2 on the same rows,
        // so the two rectangles touch without overlapping.
        map.put("reformula2", new Section(VitrineLayout.REFORMULA - 2, VitrineLayout.REFORMULA2_ROW - 2, VitrineLayout.MANOPLA - 3, VitrineLayout.REFORMULA2_ROW + 2,
                VitrineBuilder::reformula2));
        map.put("manopla", new Section(VitrineLayout.MANOPLA - 2, VitrineLayout.REFORMULA2_ROW - 2, VitrineLayout.MANOPLA + 19, VitrineLayout.REFORMULA2_ROW + 2,
                VitrineBuilder::gauntlets));
        map.put("construcao", new Section(VitrineLayout.CONSTRUCAO - 1, VitrineLayout.CONSTRUCAO_ROW - 1, VitrineLayout.CONSTRUCAO + 11, VitrineLayout.CONSTRUCAO_ROW + 9,
                VitrineBuilder::building));
        map.put("plantador", new Section(VitrineLayout.PLANTADOR - 2, VitrineLayout.PLANTADOR_ROW - 2, VitrineLayout.PLANTADOR + 14, VitrineLayout.PLANTADOR_ROW + 2,
                VitrineBuilder::planters));
        map.put("exov2", new Section(VitrineLayout.EXOV2 - 2, VitrineLayout.EXOV2_ROW - 2, VitrineLayout.EXOV2_DISPLAYS + 20, VitrineLayout.EXOV2_ROW + 3,
                VitrineBuilder::exov2));
        // The automatic table, freezer, factory and refinery sections all start two rows before
        // EXOV2_ROW, the row that exov2 uses.
        map.put("automatica", new Section(VitrineLayout.AUTO_TECH_TABLE - 1, VitrineLayout.EXOV2_ROW - 2, VitrineLayout.AUTO_TECH_TABLE + 3, VitrineLayout.EXOV2_ROW + 3,
                VitrineBuilder::autoTable));
        map.put("congelador", new Section(VitrineLayout.CRYO_FREEZER - 1, VitrineLayout.EXOV2_ROW - 2, VitrineLayout.CRYO_FREEZER + 3, VitrineLayout.EXOV2_ROW + 3,
                VitrineBuilder::freezer));
        map.put("fabrica", new Section(VitrineLayout.CELL_FACTORY - 1, VitrineLayout.EXOV2_ROW - 2, VitrineLayout.CELL_FACTORY + 6,
                VitrineLayout.CELL_FACTORY_PARTIAL_ROW + 4, VitrineBuilder::factory));
        map.put("refinaria", new Section(VitrineLayout.REFINERY - 2, VitrineLayout.EXOV2_ROW - 2, VitrineLayout.REFINERY_ALONE + 2,
                VitrineLayout.REFINERY_PARTIAL_ROW + 3, VitrineBuilder::refinery));
        return map;
    }

    // ---- área ----

    private BlockPos at(int x, int z) {
        // Moves x blocks to the right and z blocks along look; y stays at the origin's height, so
        // the result is at grid level, one above the floor.
        return origin.relative(right, x).relative(look, z);
    }

    /** Chão de pedra lisa no retângulo e ar por cima, até a altura da vitrine. */
    private void platform(int x0, int z0, int x1, int z1) {
        BlockState stone = Blocks.SMOOTH_STONE.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                // The floor is one block below the grid, so blocks placed with at() stand on it.
                BlockPos ground = at(x, z).below();
                // UPDATE_CLIENTS sends the change to clients without neighbour updates, so
                // clearing a large area does not set off block updates.
                level.setBlock(ground, stone, Block.UPDATE_CLIENTS);
                // Air fills from grid level (y = 1 above the floor) up to HEIGHT blocks above the
                // floor, removing whatever was there before.
                for (int y = 1; y <= VitrineLayout.HEIGHT; y++) {
                    level.setBlock(ground.above(y), air, Block.UPDATE_CLIENTS);
                }
            }
        }
    }

    /** Troca o chão do retângulo (um bloco abaixo da grade). */
    private void floor(int x0, int z0, int x1, int z1, BlockState state) {
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                // Only the floor layer is replaced; the air above is left as it is.
                level.setBlock(at(x, z).below(), state, Block.UPDATE_CLIENTS);
            }
        }
    }

    // ---- colocação ----

    private BlockState facing(Block block, Direction dir) {
        BlockState state = block.defaultBlockState();
        // Blocks without HORIZONTAL_FACING keep their default state, and dir is then ignored.
        return state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                ? state.setValue(BlockStateProperties.HORIZONTAL_FACING, dir)
                : state;
    }

    /** Põe o bloco olhando para o visitante e roda o gancho de colocação dele, como faria um jogador. */
    @Nullable
    private BlockEntity place(BlockPos pos, Block block) {
        return place(pos, block, facing);
    }

    @Nullable
    private BlockEntity place(BlockPos pos, Block block, Direction dir) {
        BlockState state = facing(block, dir);
        // UPDATE_ALL sends the change to clients and updates neighbours, unlike the bulk floor
        // work.
        level.setBlock(pos, state, Block.UPDATE_ALL);
        // The hook runs with a null placer and a fresh one-item stack of the block, so any setup
        // it does happens as it would after a player places it.
        block.setPlacedBy(level, pos, state, null, new ItemStack(block));
        // This may be null or of another type; every caller tests it with instanceof before using
        // it.
        return level.getBlockEntity(pos);
    }

    private static ItemStack core(int tier) {
        // Tiers 1 to 4 map directly; any other value, such as 0 or 6, gives the tier-5 core.
        TierCoreItem item = switch (tier) {
            case 1 -> ModItems.TIER_CORE_1.get();
            case 2 -> ModItems.TIER_CORE_2.get();
            case 3 -> ModItems.TIER_CORE_3.get();
            case 4 -> ModItems.TIER_CORE_4.get();
            default -> ModItems.TIER_CORE_5.get();
        };
        return new ItemStack(item);
    }

    private static void fill(MachineEnergyStorage energy) {
        energy.setEnergy(energy.getMaxEnergyStored());
    }

    /** Núcleo, energia cheia e a luz forçada da vitrine. */
    private void power(BlockPos pos, int tier) {
        // The branches cover four block entity kinds; any other block entity, or none, gets no
        // core or energy but is still forced active below.
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof CoreMachineBlockEntity machine) {
            machine.getCore().setStackInSlot(0, core(tier));
            fill(machine.getEnergyStorage());
        } else if (be instanceof AbstractGeneratorBlockEntity generator) {
            generator.getInventory().setStackInSlot(AbstractGeneratorBlockEntity.SLOT_CORE, core(tier));
            fill(generator.getEnergyStorage());
        } else if (be instanceof ForceFieldBlockEntity field) {
            field.getCore().setStackInSlot(0, core(tier));
            fill(field.getEnergyStorage());
        } else if (be instanceof QuantumBridgeBlockEntity bridge) {
            bridge.getCore().setStackInSlot(0, core(tier));
            fill(bridge.getEnergyStorage());
        }
        // immutable() makes sure the stored position is not a mutable BlockPos that could change
        // later.
        ShowcaseActive.force(pos.immutable());
    }

    /** Um suporte de exposição com os itens nos seus lugares; os que têm bateria vão cheios. */
    private void display(BlockPos pos, Block block, Direction dir, ItemStack... items) {
        if (place(pos, block, dir) instanceof DisplayBlockEntity display) {
            // Only as many items as both the arguments and the display's slots allow are set;
            // extra items are dropped without notice.
            for (int i = 0; i < items.length && i < display.getItems().getSlots(); i++) {
                display.getItems().setStackInSlot(i, items[i]);
            }
            // Energy is filled only for display kinds that report themselves as powered.
            if (display.kind().powered()) {
                fill(display.getEnergyStorage());
            }
        }
    }

    private void display(BlockPos pos, Block block, ItemStack... items) {
        display(pos, block, facing, items);
    }

    private static ItemStack stack(DeferredItem<? extends Item> item) {
        return new ItemStack(item.get());
    }

    /** Esfera de contenção com o mob dentro, na menor esfera que o segura. */
    private ItemStack sphere(EntityType<?> type) {
        // When the type makes no mob, for example a non-mob entity or a null result, the first
        // empty sphere is returned instead.
        if (!(type.create(level) instanceof Mob mob)) {
            return stack(ModItems.CONTAINMENT_SPHERES.get(0));
        }
        CompoundTag tag = new CompoundTag();
        mob.saveAsPassenger(tag);
        // The required tier is at least 1, and the sphere index is that tier minus one, capped at
        // the last sphere; e.g. tier 0 gives index 0, and a tier above the number of spheres uses
        // the last one.
        int required = Math.max(1, CaptureRules.classify(type).tier());
        ItemStack empty = stack(ModItems.CONTAINMENT_SPHERES
                .get(Math.min(ModItems.CONTAINMENT_SPHERES.size() - 1, required - 1)));
        ItemStack full = ContainmentSphereItem.fill(empty, tag, mob, required);
        // The mob was never added to the level; it exists only to be saved into the tag and is
        // discarded once the sphere holds it.
        mob.discard();
        return full;
    }

    /** As quatro peças do exotraje do material, carregadas ou sem energia. */
    private static ItemStack[] suit(PoeMaterial material, boolean charged) {
        ItemStack[] suit = new ItemStack[4];
        for (int i = 0; i < 4; i++) {
            // Pieces follow the order of ModExosuit.TYPES, so slot i of an armour display gets
            // TYPES[i].
            ArmorItem.Type type = ModExosuit.TYPES.get(i);
            suit[i] = new ItemStack(ModExosuit.get(material, type));
            // A charged piece gets ENERGY set to its capacity; an uncharged one has no ENERGY
            // component set at all.
            if (charged) {
                suit[i].set(ModDataComponents.ENERGY.get(), ModExosuit.get(material, type).capacity());
            }
        }
        return suit;
    }

    private static ItemStack gauntlet(PoeMaterial material) {
        PlasmaGauntletItem item = ModItems.GAUNTLETS.get(material).get();
        ItemStack stack = new ItemStack(item);
        // Gauntlets always come fully charged, with no uncharged variant.
        stack.set(ModDataComponents.ENERGY.get(), item.getStats().capacity());
        return stack;
    }

    private static ItemStack tool(PoeMaterial material, ToolKind kind) {
        return new ItemStack(ModTools.get(material, kind));
    }

    // ---- geradores ----

    /** Gerador sozinho: ligado com núcleo T3 e energia, ou desligado e vazio. */
    private void generator(int x, int z, Block block, boolean on, boolean ocean) {
        BlockPos pos = at(x, z);
        // Pressing menu button 0 on a generator happens before power(), and only when the ocean
        // flag is set.
        if (place(pos, block) instanceof AbstractGeneratorBlockEntity generator && ocean) {
            generator.handleMenuButton(0);
        }
        // Off generators get no core, no energy and no forced light.
        if (on) {
            power(pos, 3);
        }
    }

    /** Moldura 3x3x3 de carcaça e vidro em volta do centro, um bloco atrás do controlador. */
    private void frame(BlockPos controller) {
        for (int lx = -1; lx <= 1; lx++) {
            for (int ly = -1; ly <= 1; ly++) {
                for (int lz = -1; lz <= 1; lz++) {
                    // Local offsets from -1 to 1 on each axis give 27 positions, mapped to the
                    // world with this builder's facing.
                    BlockPos pos = StructureValidator.worldPos(controller, facing, lx, ly, lz);
                    // The controller's own spot is skipped so the frame does not overwrite it.
                    if (pos.equals(controller)) {
                        continue;
                    }
                    Block block = switch (StructureValidator.expectedAt(lx, ly, lz)) {
                        case GLASS -> ModBlocks.STRUCTURE_GLASS.get();
                        case CASING -> ModBlocks.STRUCTURE_CASING.get();
                        // AIR entries are set to air, clearing anything inside the frame.
                        case AIR -> Blocks.AIR;
                    };
                    level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
    }

    /** Gerador gigante: a moldura formada, com o controlador no meio da face da frente. */
    private void giant(int x, int row, Block block, boolean on, boolean ocean) {
        // The controller sits one block above grid level at row + 1; the frame is built first, so
        // the controller's placement hook runs with the frame already standing.
        BlockPos controller = at(x, row + 1).above();
        frame(controller);
        if (place(controller, block) instanceof AbstractGeneratorBlockEntity generator && ocean) {
            generator.handleMenuButton(0);
        }
        if (on) {
            // Giants get a tier-5 core, where single generators get tier 3.
            power(controller, 5);
        }
    }

    private void mineral() {
        Block block = ModBlocks.MINERAL_GENERATOR.get();
        generator(VitrineLayout.MINERAL, 0, block, true, false);
        generator(VitrineLayout.MINERAL_OFF, 0, block, false, false);
        // Mineral puts its giants on row 0 at FORMED and FORMED_OFF, while the other generator
        // types put theirs on FORMED_ROW below their single ones.
        giant(VitrineLayout.FORMED, 0, block, true, false);
        giant(VitrineLayout.FORMED_OFF, 0, block, false, false);
    }

    private void pastoral() {
        Block block = ModBlocks.PASTORAL_GENERATOR.get();
        generator(VitrineLayout.PASTORAL, 0, block, true, false);
        generator(VitrineLayout.PASTORAL_OFF, 0, block, false, false);
        giant(VitrineLayout.PASTORAL, VitrineLayout.FORMED_ROW, block, true, false);
        giant(VitrineLayout.PASTORAL_OFF, VitrineLayout.FORMED_ROW, block, false, false);
    }

    private void shadow() {
        Block block = ModBlocks.SHADOW_GENERATOR.get();
        generator(VitrineLayout.SHADOW, 0, block, true, false);
        generator(VitrineLayout.SHADOW_OFF, 0, block, false, false);
        giant(VitrineLayout.SHADOW, VitrineLayout.FORMED_ROW, block, true, false);
        giant(VitrineLayout.SHADOW_OFF, VitrineLayout.FORMED_ROW, block, false, false);
    }

    private void nutritive() {
        Block block = ModBlocks.NUTRITIVE_GENERATOR.get();
        generator(VitrineLayout.NUTRITIVE, 0, block, true, false);
        generator(VitrineLayout.NUTRITIVE_OFF, 0, block, false, false);
        // Only the OCEAN variants are built with the ocean flag, in both the single and the giant
        // form.
        generator(VitrineLayout.OCEAN, 0, block, true, true);
        giant(VitrineLayout.NUTRITIVE, VitrineLayout.FORMED_ROW, block, true, false);
        giant(VitrineLayout.NUTRITIVE_OFF, VitrineLayout.FORMED_ROW, block, false, false);
        giant(VitrineLayout.OCEAN, VitrineLayout.FORMED_ROW, block, true, true);
    }

    /** Gerador de líquido: um bloco sozinho e um com a estrutura, os dois com água pela metade. */
    private void fluid() {
        fluidGenerator(at(VitrineLayout.FLUID_SINGLE, 0));
        // This uses the same frame and controller position as giant(), one above grid level at row
        // 1.
        BlockPos controller = at(VitrineLayout.FLUID, 1).above();
        frame(controller);
        fluidGenerator(controller);
    }

    private void fluidGenerator(BlockPos pos) {
        if (place(pos, ModBlocks.FLUID_GENERATOR.get()) instanceof FluidGeneratorBlockEntity generator) {
            // The fluid generator gets a tier-5 core but is not passed to power(), so its energy
            // is not filled and it is not forced active.
            generator.getItems().setStackInSlot(FluidGeneratorBlockEntity.SLOT_CORE, core(5));
            generator.getItems().setStackInSlot(FluidGeneratorBlockEntity.SLOT_CARD,
                    stack(ModItems.FLUID_CARDS.get(FluidCardType.WATER)));
            // Filled with water to half of its capacity.
            generator.fillForShowcase(Fluids.WATER, 0.5f);
        }
    }

    // ---- energia ----

    /** Os cinco níveis de combustão com carvão, e os mesmos apagados, sem combustível. */
    private void combustion() {
        for (int i = 0; i < ModBlocks.COMBUSTION_GENERATORS.size(); i++) {
            Block block = ModBlocks.COMBUSTION_GENERATORS.get(i).get();
            // Lit generators stand two blocks apart from COMBUSTION, e.g. index 2 at COMBUSTION +
            // 4, each with 64 coal blocks in fuel slot 0.
            if (place(at(VitrineLayout.COMBUSTION + 2 * i, VitrineLayout.COMBUSTION_ROW), block) instanceof CombustionGeneratorBlockEntity generator) {
                generator.getFuelHandler().setStackInSlot(0, new ItemStack(Items.COAL_BLOCK, 64));
            }
            // The unlit copies stand at COMBUSTION_OFF with the same spacing and have no fuel.
            place(at(VitrineLayout.COMBUSTION_OFF + 2 * i, VitrineLayout.COMBUSTION_ROW), block);
        }
    }

    /** As cinco baterias cheias; uma vazia e uma carregando pelo elo da bateria T5. */
    private void batteries() {
        // Ends up as the last battery whose block entity turned out to be a
        // PlasmaBatteryBlockEntity, the highest index placed.
        PlasmaBatteryBlockEntity last = null;
        for (int i = 0; i < ModBlocks.PLASMA_BATTERIES.size(); i++) {
            if (place(at(VitrineLayout.BATTERY + 2 * i, VitrineLayout.BATTERY_ROW), ModBlocks.PLASMA_BATTERIES.get(i).get())
                    instanceof PlasmaBatteryBlockEntity battery) {
                battery.setStored(battery.getCapacity());
                last = battery;
            }
        }
        // The empty battery is the first tier and is left at zero stored.
        place(at(VitrineLayout.BATTERY_EMPTY, VitrineLayout.BATTERY_ROW), ModBlocks.PLASMA_BATTERIES.get(0).get());
        BlockPos charging = at(VitrineLayout.BATTERY_CHARGING, VitrineLayout.BATTERY_ROW);
        if (place(charging, ModBlocks.PLASMA_BATTERIES.get(0).get()) instanceof PlasmaBatteryBlockEntity battery) {
            // A quarter of capacity, by integer division; e.g. 1000 gives 250.
            battery.setStored(battery.getCapacity() / 4);
            if (last != null) {
                // The link is made only when a full battery exists; it first gets a tier-5 link
                // core and then a link to the charging battery's position in this dimension.
                last.getLinkCore().setStackInSlot(0, core(5));
                last.addLink(GlobalPos.of(level.dimension(), charging));
            }
        }
    }

    /** Aceleradores T1 a T5 sobre trigo plantado atrás deles, e um parado. */
    private void accelerators() {
        for (int i = 0; i < 5; i++) {
            BlockPos pos = at(VitrineLayout.ACCEL + 2 * i, VitrineLayout.ACCEL_ROW);
            place(pos, ModBlocks.TEMPORAL_ACCELERATOR.get());
            // Accelerator i gets core tier i + 1, so tiers 1 to 5 run from left to right, two
            // blocks apart.
            power(pos, i + 1);
            // The crop is one block along look, behind the accelerator from the viewer; farmland
            // replaces the stone floor below it.
            BlockPos crop = pos.relative(look);
            level.setBlock(crop.below(), Blocks.FARMLAND.defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(crop, Blocks.WHEAT.defaultBlockState(), Block.UPDATE_ALL);
        }
        // The sixth accelerator, at ACCEL + 10, gets no core and no forced light.
        place(at(VitrineLayout.ACCEL + 10, VitrineLayout.ACCEL_ROW), ModBlocks.TEMPORAL_ACCELERATOR.get());
    }

    /** Esferas vazias dos três níveis e esferas cheias, em expositores. */
    private void spheres() {
        for (int i = 0; i < ModItems.CONTAINMENT_SPHERES.size(); i++) {
            display(at(VitrineLayout.SPHERE + 2 * i, VitrineLayout.SPHERE_ROW), ModBlocks.ITEM_DISPLAY.get(),
                    stack(ModItems.CONTAINMENT_SPHERES.get(i)));
            // The filled sphere's tier comes from sphere() for the specimen type, not from i, so
            // the filled row may use a different sphere than the empty one beside it.
            display(at(VitrineLayout.SPHERE_FULL + 2 * i, VitrineLayout.SPHERE_ROW), ModBlocks.ITEM_DISPLAY.get(),
                    sphere(SPECIMENS[i % SPECIMENS.length]));
        }
    }

    // ---- máquinas da fileira principal ----

    /** Um traje de cada material nos suportes e a mesa do exotraje com as peças de Pyrium. */
    private void exosuit() {
        PoeMaterial[] materials = PoeMaterial.values();
        for (int i = 0; i < materials.length; i++) {
            // One armour display per material, two blocks apart, each holding a charged suit.
            display(at(VitrineLayout.EXO + 2 * i, VitrineLayout.EXO_ROW), ModBlocks.ARMOR_DISPLAY.get(), suit(materials[i], true));
        }
        exosuitTable(at(VitrineLayout.EXOSUIT, 0), PoeMaterial.PYRIUM);
    }

    private void exosuitTable(BlockPos pos, PoeMaterial material) {
        // placeAll places the whole table at once; the block entity is then looked up at pos.
        ExosuitTableBlock.placeAll(level, pos, facing);
        if (level.getBlockEntity(pos) instanceof ExosuitTableBlockEntity table) {
            for (int i = 0; i < 4; i++) {
                // These pieces are plain stacks with no ENERGY set, unlike the charged suits on
                // the displays.
                table.getPieces().setStackInSlot(i, new ItemStack(ModExosuit.get(material, ModExosuit.TYPES.get(i))));
            }
        }
        // Power runs even when the table's block entity was not found, so the position is still
        // forced active.
        power(pos, 5);
    }

    private void replicator(BlockPos pos) {
        if (place(pos, ModBlocks.MATTER_REPLICATOR.get()) instanceof ReplicatorBlockEntity replicator) {
            ItemStack chip = stack(ModItems.PATTERN_CHIP);
            // The chip is given the diamond pattern before it goes into the chip slot.
            PatternChipItem.setPattern(chip, Items.DIAMOND);
            replicator.getItems().setStackInSlot(ReplicatorBlockEntity.SLOT_CHIP, chip);
            // Ten million units of matter go into the replicator's tank.
            replicator.getTank().addMatter(10_000_000);
        }
        power(pos, 5);
    }

    private void machine(BlockPos pos, Block block, int tier) {
        place(pos, block);
        power(pos, tier);
    }

    /** Scanner, replicador e reciclador de matéria. */
    private void matter() {
        machine(at(VitrineLayout.MATTER - 3, 0), ModBlocks.MATTER_SCANNER.get(), 3);
        replicator(at(VitrineLayout.MATTER, 0));
        machine(at(VitrineLayout.MATTER + 3, 0), ModBlocks.MATTER_RECYCLER.get(), 3);
    }

    /** Par de pontes quânticas ligadas, com um baú cheio na entrada e um vazio na saída. */
    private void bridgePair(int emitterX, int receiverX, int z) {
        BlockPos emitterPos = at(emitterX, z);
        BlockPos receiverPos = at(receiverX, z);
        // Either result may be null or of another type; the chests below are placed whatever
        // happens.
        var emitter = place(emitterPos, ModBlocks.QUANTUM_BRIDGE.get());
        var receiver = place(receiverPos, ModBlocks.QUANTUM_BRIDGE.get());
        // The chests go on the viewer's side of each bridge; only the emitter's chest is filled.
        chest(emitterPos.relative(facing), true);
        chest(receiverPos.relative(facing), false);
        if (emitter instanceof QuantumBridgeBlockEntity from && receiver instanceof QuantumBridgeBlockEntity to) {
            // Only the emitter gets a core, energy and forced light; the receiver is set as a
            // receiver and marked as linked after the emitter records the link.
            power(emitterPos, 3);
            to.setReceiver(true);
            from.addLink(GlobalPos.of(level.dimension(), receiverPos));
            to.markLinked();
        }
    }

    private void chest(BlockPos pos, boolean filled) {
        // Placed with setBlock rather than place(), so no placement hook runs; the three stacks go
        // into slots 0 to 2.
        level.setBlock(pos, facing(Blocks.CHEST, facing), Block.UPDATE_ALL);
        if (filled && level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
            chest.setItem(0, new ItemStack(Items.COBBLESTONE, 64));
            chest.setItem(1, new ItemStack(Items.IRON_INGOT, 64));
            chest.setItem(2, new ItemStack(Items.OAK_LOG, 64));
        }
    }

    private void bridge() {
        bridgePair(VitrineLayout.BRIDGE - 2, VitrineLayout.BRIDGE + 2, 0);
    }

    /** O laboratório de pesquisa entre o infusor arcano e o alquimista. */
    private void lab() {
        machine(at(VitrineLayout.LAB, 0), ModBlocks.RESEARCH_LAB.get(), 5);
        // The infuser and the alchemist stand three blocks to either side of the research lab.
        forced(at(VitrineLayout.LAB - 3, 0), ModBlocks.ARCANE_INFUSER.get());
        alchemist(at(VitrineLayout.LAB + 3, 0));
    }

    /** Máquina sem núcleo, só com a luz forçada. */
    private void forced(BlockPos pos, Block block) {
        // No core or energy is given; only the forced light.
        place(pos, block);
        ShowcaseActive.force(pos.immutable());
    }

    private void alchemist(BlockPos pos) {
        if (place(pos, ModBlocks.PLASMA_ALCHEMIST.get()) instanceof PlasmaAlchemistBlockEntity alchemist) {
            // Selects the vanilla potion id "minecraft:swiftness", with 0 for both of the other
            // selection arguments.
            alchemist.select(ResourceLocation.withDefaultNamespace("swiftness"), 0, 0);
        }
        ShowcaseActive.force(pos.immutable());
    }

    /** Reator 5x5x5 assentado no chão, com células de plasma e ignição forçada. */
    private void reactor() {
        BlockPos controller = at(VitrineLayout.REACTOR, 0).above();
        // The controller is one above grid level, so the 5x5x5 structure rests on the floor.
        ReactorBuilder.place(level, ReactorBuilder.plan(controller, facing, VitrineLayout.REACTOR_SIZE), Integer.MAX_VALUE);
        if (level.getBlockEntity(controller) instanceof ReactorControllerBlockEntity reactor) {
            reactor.getFuelSlot().setStackInSlot(0, new ItemStack(ModItems.PLASMA_CELL.get(), 64));
            // The reactor is given 64 plasma cells and then forced to run.
            reactor.forceRunning();
        }
        ShowcaseActive.force(controller.immutable());
    }

    private void forceField() {
        // Placed at z = 4, the middle of the section rectangle's rows 0 to 8.
        machine(at(VitrineLayout.FORCE_FIELD, 4), ModBlocks.FORCE_FIELD.get(), 5);
    }

    // ---- reformulador ----

    /** A fileira das máquinas reformuladas, cada uma na sua posição. */
    private void reformula() {
        for (int i = 0; i < VitrineLayout.REFORMULA_ITEMS.size(); i++) {
            String item = VitrineLayout.REFORMULA_ITEMS.get(i);
            // Each item gets a five-block slot; reformulaZ shifts the row for that item.
            int x = VitrineLayout.REFORMULA + 5 * i;
            int z = VitrineLayout.REFORMULA_ROW + VitrineLayout.reformulaZ(item);
            BlockPos pos = at(x, z);
            switch (item) {
                // The tech table is placed with placeAll only, with no power and no forced light.
                case "mesa_tecnologica" -> TechTableBlock.placeAll(level, pos, facing);
                case "carregador" -> forced(pos, ModBlocks.PLASMA_CHARGER.get());
                case "infusor" -> forced(pos, ModBlocks.ARCANE_INFUSER.get());
                case "camara_replicacao" -> {
                    if (place(pos, ModBlocks.REPLICATION_CHAMBER.get()) instanceof ReplicationChamberBlockEntity chamber) {
                        chamber.getItems().setStackInSlot(ReplicationChamberBlockEntity.SLOT_SPHERE,
                                sphere(EntityType.ZOMBIE));
                    }
                    ShowcaseActive.force(pos.immutable());
                }
                case "destilador" -> forced(pos, ModBlocks.EXPERIENCE_DISTILLER.get());
                case "alquimista" -> alchemist(pos);
                case "reciclador" -> machine(pos, ModBlocks.MATTER_RECYCLER.get(), 3);
                case "scanner" -> machine(pos, ModBlocks.MATTER_SCANNER.get(), 3);
                case "replicador" -> replicator(pos);
                case "campo_de_forca" -> machine(pos, ModBlocks.FORCE_FIELD.get(), 1);
                case "painel_solar" -> {
                    // One forced solar panel per tier, side by side to the right of x.
                    for (int t = 0; t < ModBlocks.SOLAR_PANELS.size(); t++) {
                        forced(at(x + t, z), ModBlocks.SOLAR_PANELS.get(t).get());
                    }
                }
                // Only the last entry of WIND_TURBINES is shown here.
                case "turbina_eolica" -> forced(at(x + 1, z), ModBlocks.WIND_TURBINES.get(ModBlocks.WIND_TURBINES.size() - 1).get());
                case "rifle_plasma" -> display(at(x + 1, z), ModBlocks.WEAPON_STAND.get(),
                        tool(PoeMaterial.VOLTIUM, ToolKind.PLASMA_GUN), tool(PoeMaterial.PYRIUM, ToolKind.PLASMA_GUN));
                case "drone" -> display(at(x + 1, z), ModBlocks.DRONE_STAND.get(),
                        stack(ModItems.DRONES.get(PoeMaterial.VOLTIUM)));
                case "ferramentas" -> {
                    ToolKind[][] pairs = {{ToolKind.PICKAXE, ToolKind.AXE}, {ToolKind.SHOVEL, ToolKind.HOE},
                            {ToolKind.PAXEL, ToolKind.SHEARS}};
                    BlockState pillar = BuildingBlocks.BLOCK.get(BuildingType.SOLID_METAL_BLOCK).get().defaultBlockState();
                    // Three columns, at x, x + 1 and x + 2, each two pillar blocks high with a
                    // stand on top holding a pair of Zenithium tools.
                    for (int p = 0; p < pairs.length; p++) {
                        BlockPos base = at(x + p, z);
                        level.setBlock(base, pillar, Block.UPDATE_ALL);
                        level.setBlock(base.above(), pillar, Block.UPDATE_ALL);
                        display(base.above(2), ModBlocks.WEAPON_STAND.get(),
                                tool(PoeMaterial.ZENITHIUM, pairs[p][0]), tool(PoeMaterial.ZENITHIUM, pairs[p][1]));
                    }
                }
                // Any other name in REFORMULA_ITEMS builds nothing.
                default -> { }
            }
        }
    }

    /** Segunda fileira: núcleos, cabos, ponte, portal e tanques. */
    private void reformula2() {
        int row = VitrineLayout.REFORMULA2_ROW;
        // Cores 1 to 3 on one display and cores 4 and 5 plus the lunar lens on the next, two
        // blocks away.
        display(at(1, row), ModBlocks.ITEM_DISPLAY.get(), core(1), core(2), core(3));
        display(at(3, row), ModBlocks.ITEM_DISPLAY.get(), core(4), core(5), stack(ModItems.LUNAR_LENS));

        // Bateria cheia alimentando um carregador por uma linha de cabos de todos os níveis.
        if (place(at(7, row), ModBlocks.PLASMA_BATTERIES.get(4).get()) instanceof PlasmaBatteryBlockEntity battery) {
            battery.setStored(battery.getCapacity());
        }
        for (int x = 8; x <= 14; x++) {
            List<DeferredBlock<? extends Block>> cables = new ArrayList<>(ModBlocks.ENERGY_CABLES);
            // Seven cables run from x = 8 to 14, and (x - 8) × size / 7 spreads the list across
            // them with integer division; with 5 types x = 8..14 gives indices 0, 0, 1, 2, 2, 3,
            // 4. The largest index, 6 × size / 7, is always below size.
            level.setBlock(at(x, row), cables.get((x - 8) * cables.size() / 7).get().defaultBlockState(),
                    Block.UPDATE_ALL);
        }
        // The charger sits right after the last cable.
        forced(at(15, row), ModBlocks.PLASMA_CHARGER.get());

        bridgePair(20, 24, row);
        machine(at(29, row), ModBlocks.DIMENSIONAL_PORTAL.get(), 3);

        for (int t = 0; t < ModBlocks.FLUID_TANKS.size(); t++) {
            if (place(at(35 + t, row), ModBlocks.FLUID_TANKS.get(t).get()) instanceof FluidTankBlockEntity tank) {
                // Even tank indices hold water and odd ones lava, each at half of tankCapacity for
                // tier t + 1.
                tank.fillForShowcase(new FluidStack(t % 2 == 0 ? Fluids.WATER : Fluids.LAVA,
                        PoeConfig.tankCapacity(t + 1) / 2));
            }
        }
    }

    /** As manoplas carregadas nos suportes, uma de lado e uma junto do peitoral. */
    private void gauntlets() {
        int row = VitrineLayout.REFORMULA2_ROW;
        PoeMaterial[] materials = PoeMaterial.values();
        for (int i = 0; i < materials.length; i++) {
            display(at(VitrineLayout.MANOPLA + 2 * i, row), ModBlocks.WEAPON_STAND.get(), gauntlet(materials[i]));
        }
        // This extra Resonite gauntlet is turned clockwise from facing, so it is seen from the
        // side.
        display(at(VitrineLayout.MANOPLA + 12, row), ModBlocks.WEAPON_STAND.get(), facing.getClockWise(),
                gauntlet(PoeMaterial.RESONITE));
        // The Zenithium suit and its gauntlet stand side by side, at offsets 16 and 17.
        display(at(VitrineLayout.MANOPLA + 16, row), ModBlocks.ARMOR_DISPLAY.get(), suit(PoeMaterial.ZENITHIUM, true));
        display(at(VitrineLayout.MANOPLA + 17, row), ModBlocks.WEAPON_STAND.get(), gauntlet(PoeMaterial.ZENITHIUM));
    }

    /** Uma sala aberta na frente, feita dos blocos de construção: piso, paredes, janelas e teto aceso. */
    private void building() {
        int c = VitrineLayout.CONSTRUCAO, r = VitrineLayout.CONSTRUCAO_ROW;
        BlockState floor = BuildingBlocks.BLOCK.get(BuildingType.LAB_FLOOR_TILE).get().defaultBlockState();
        BlockState wall = BuildingBlocks.BLOCK.get(BuildingType.REINFORCED_WALL_PANEL).get().defaultBlockState();
        BlockState glass = BuildingBlocks.BLOCK.get(BuildingType.REINFORCED_GLASS).get().defaultBlockState();
        BlockState pillar = BuildingBlocks.BLOCK.get(BuildingType.SUPPORT_PILLAR).get().defaultBlockState();
        BlockState ceiling = BuildingBlocks.BLOCK.get(BuildingType.CEILING_PANEL).get().defaultBlockState();
        BlockState trim = BuildingBlocks.BLOCK.get(BuildingType.TRIM_BLOCK).get().defaultBlockState();
        BlockState circuit = BuildingBlocks.BLOCK.get(BuildingType.GLOWING_CIRCUIT_BLOCK).get().defaultBlockState();
        // The room covers 11 by 9 blocks, from x = c to c + 10 and z = r to r + 8; the z = r side
        // is left open.
        floor(c, r, c + 10, r + 8, floor);
        for (int y = 0; y <= 4; y++) {
            for (int x = c; x <= c + 10; x++) {
                // On the back wall, rows y 1 to 3 are glass between x = c + 2 and c + 8.
                boolean window = y >= 1 && y <= 3 && x > c + 1 && x < c + 9;
                level.setBlock(at(x, r + 8).above(y), window ? glass : wall, Block.UPDATE_ALL);
            }
            for (int z = r; z <= r + 8; z++) {
                // The side walls run after the back wall for each y, so the back corners end up as
                // pillars and not wall panels.
                boolean corner = z == r || z == r + 8;
                // The side windows are a single row at y = 2, from z = r + 2 to r + 6.
                boolean window = y == 2 && z > r + 1 && z < r + 7;
                BlockState side = corner ? pillar : window ? glass : wall;
                level.setBlock(at(c, z).above(y), side, Block.UPDATE_ALL);
                level.setBlock(at(c + 10, z).above(y), side, Block.UPDATE_ALL);
            }
        }
        for (int x = c; x <= c + 10; x++) {
            for (int z = r; z <= r + 8; z++) {
                boolean edge = x == c || x == c + 10 || z == r || z == r + 8;
                // The ceiling is at y = 5 with a trim border; inside it, circuit blocks go where x
                // + z is a multiple of 4, which Java's % also finds when the sum is negative.
                level.setBlock(at(x, z).above(5), edge ? trim : (x + z) % 4 == 0 ? circuit : ceiling, Block.UPDATE_ALL);
            }
        }
    }

    /** Plantadores T5, T3 e T1 com sementes e água, e um sem núcleo. */
    private void planters() {
        int[] tiers = {5, 3, 1};
        for (int i = 0; i < tiers.length; i++) {
            planter(at(VitrineLayout.PLANTADOR + 3 * i, VitrineLayout.PLANTADOR_ROW), tiers[i]);
        }
        // Tier 0 gives the fourth planter no power() call, so it has no core, no energy and no
        // forced light.
        planter(at(VitrineLayout.PLANTADOR + 12, VitrineLayout.PLANTADOR_ROW), 0);
    }

    private void planter(BlockPos pos, int tier) {
        if (place(pos, ModBlocks.PLANTER.get()) instanceof PlanterBlockEntity planter) {
            Item[] seeds = {Items.WHEAT_SEEDS, Items.CARROT, Items.POTATO, Items.BEETROOT_SEEDS,
                    Items.OAK_SAPLING, Items.SUGAR_CANE, Items.CACTUS, Items.MELON_SEEDS, Items.SWEET_BERRIES};
            for (int i = 0; i < seeds.length; i++) {
                // The nine seeds go into slots 0 to 8, one item each.
                planter.getItems().setStackInSlot(i, new ItemStack(seeds[i]));
            }
            // 8000 mB of water is offered with EXECUTE; a smaller tank takes only what it can
            // hold.
            planter.getWater().fill(new FluidStack(Fluids.WATER, 8_000), IFluidHandler.FluidAction.EXECUTE);
        }
        if (tier > 0) {
            power(pos, tier);
        }
    }

    // ---- exotraje v2 e automação ----

    /** Ferramentas, armas, trajes, a mesa do exotraje e os expositores. */
    private void exov2() {
        int row = VitrineLayout.EXOV2_ROW;
        PoeMaterial[] materials = PoeMaterial.values();
        Block stand = ModBlocks.WEAPON_STAND.get();
        for (int i = 0; i < materials.length; i++) {
            PoeMaterial m = materials[i];
            // Each material gets one stand in each of five groups of columns, all two blocks
            // apart: pickaxe and paxel, sword and shield, bow, crossbow, plasma gun.
            display(at(VitrineLayout.EXOV2 + 2 * i, row), stand, tool(m, ToolKind.PICKAXE), tool(m, ToolKind.PAXEL));
            display(at(VitrineLayout.EXOV2_SWORDS + 2 * i, row), stand, tool(m, ToolKind.SWORD), tool(m, ToolKind.SHIELD));
            display(at(VitrineLayout.EXOV2_BOWS + 2 * i, row), stand, tool(m, ToolKind.BOW));
            display(at(VitrineLayout.EXOV2_CROSSBOWS + 2 * i, row), stand, tool(m, ToolKind.CROSSBOW));
            display(at(VitrineLayout.EXOV2_RIFLES + 2 * i, row), stand, tool(m, ToolKind.PLASMA_GUN));
        }
        // Trajes: de frente, de costas e apagado em Voltium; depois um de cada outro material.
        Block armor = ModBlocks.ARMOR_DISPLAY.get();
        display(at(VitrineLayout.EXOV2_SUITS, row), armor, suit(PoeMaterial.VOLTIUM, true));
        // Passing look instead of facing turns this display away from the viewer.
        display(at(VitrineLayout.EXOV2_SUITS + 2, row), armor, look, suit(PoeMaterial.VOLTIUM, true));
        display(at(VitrineLayout.EXOV2_SUITS + 4, row), armor, suit(PoeMaterial.VOLTIUM, false));
        // The loop starts at 1 and skips the first entry of PoeMaterial.values(); each suit stands
        // two blocks apart, starting at EXOV2_SUITS + 6.
        for (int i = 1; i < materials.length; i++) {
            display(at(VitrineLayout.EXOV2_SUITS + 4 + 2 * i, row), armor, suit(materials[i], true));
        }
        exosuitTable(at(VitrineLayout.EXOV2_TABLE, row), PoeMaterial.ZENITHIUM);
        displays(VitrineLayout.EXOV2_DISPLAYS, row);
    }

    /** Os quatro suportes, duas cápsulas de espécime e a contenção de chefes. */
    private void displays(int x, int row) {
        // Stands at x, x + 2, x + 4 and x + 6; capsules at x + 8 and x + 11; the boss structure at
        // x + 16.
        display(at(x, row), ModBlocks.ITEM_DISPLAY.get(), core(5), stack(ModItems.PLASMA_CELL),
                stack(ModItems.CRYO_CAPSULE));
        display(at(x + 2, row), ModBlocks.WEAPON_STAND.get(), tool(PoeMaterial.ZENITHIUM, ToolKind.SWORD),
                tool(PoeMaterial.ZENITHIUM, ToolKind.BOW));
        display(at(x + 4, row), ModBlocks.ARMOR_DISPLAY.get(), suit(PoeMaterial.PYRIUM, true));
        display(at(x + 6, row), ModBlocks.DRONE_STAND.get(), stack(ModItems.DRONES.get(PoeMaterial.NYXIUM)));
        specimen(at(x + 8, row), EntityType.ZOMBIE, true);
        specimen(at(x + 11, row), EntityType.SKELETON, false);

        BlockPos boss = at(x + 16, row);
        BossStructure.build(level, boss, facing);
        if (level.getBlockEntity(boss) instanceof BossControllerBlockEntity controller) {
            if (EntityType.WITHER.create(level) instanceof WitherBoss wither) {
                // The wither is created only to build a specimen record and is discarded
                // afterwards, without ever being added to the level.
                controller.getSpecimen().setStackInSlot(0, SpecimenRecordItem.of(wither, ModItems.SPECIMEN_RECORD.get()));
                wither.discard();
            }
            // The controller is rechecked after the structure is built and the record is set, and
            // this happens even when the wither could not be created.
            controller.recheck(level);
        }
    }

    private void specimen(BlockPos pos, EntityType<?> type, boolean liquid) {
        SpecimenCapsuleBlock.placeAll(level, pos, facing);
        if (level.getBlockEntity(pos) instanceof SpecimenBlockEntity capsule) {
            capsule.getSpecimen().setStackInSlot(0, sphere(type));
            if (liquid) {
                // Button 0 is pressed only for the capsule built with liquid = true.
                capsule.button(0);
            }
        }
    }

    private void autoTable() {
        BlockPos pos = at(VitrineLayout.AUTO_TECH_TABLE, VitrineLayout.EXOV2_ROW);
        AutoTechTableBlock.placeAll(level, pos, facing);
        if (level.getBlockEntity(pos) instanceof AutoTechTableBlockEntity table) {
            // 64 diamonds go into the first input slot.
            table.getItems().setStackInSlot(AutoTechTableBlockEntity.FIRST_INPUT, new ItemStack(Items.DIAMOND, 64));
        }
        power(pos, 5);
    }

    private void freezer() {
        BlockPos pos = at(VitrineLayout.CRYO_FREEZER, VitrineLayout.EXOV2_ROW);
        TwoByTwoMachineBlock.placeAll(level, ModBlocks.CRYO_FREEZER.get(), pos, facing);
        // Power is skipped when no freezer block entity is found at pos, unlike the gallery, which
        // powers its freezer regardless.
        if (!(level.getBlockEntity(pos) instanceof CryoFreezerBlockEntity)) {
            return;
        }
        power(pos, 5);
    }

    /** A fábrica de células formada e, na fileira de trás, uma sendo montada. */
    private void factory() {
        // The controllers sit two blocks right of CELL_FACTORY and one above grid level: the
        // finished structure on EXOV2_ROW and the 60% one on CELL_FACTORY_PARTIAL_ROW.
        cellFactory(at(VitrineLayout.CELL_FACTORY + 2, VitrineLayout.EXOV2_ROW).above(), 1.0f);
        cellFactory(at(VitrineLayout.CELL_FACTORY + 2, VitrineLayout.CELL_FACTORY_PARTIAL_ROW).above(), 0.6f);
    }

    /** Estrutura 5x3x3 com a fração dada dos blocos postos; completa, o controlador vem ligado. */
    private void cellFactory(BlockPos controller, float fraction) {
        // Validation runs before anything is placed here, so the list holds the indices missing
        // from the area as it is now.
        List<Integer> missing = CellFactoryStructure.validate(level, controller, facing).missing();
        // Rounded to the nearest whole block; e.g. 20 missing at 0.6 places the first 12 indices
        // in list order.
        int count = Math.round(missing.size() * fraction);
        for (int i = 0; i < count; i++) {
            int index = missing.get(i);
            level.setBlock(CellFactoryStructure.at(controller, facing, index), CellFactoryStructure.preview(index),
                    Block.UPDATE_ALL);
        }
        // The controller is placed last, after the structure blocks.
        place(controller, ModBlocks.CELL_FACTORY.get());
        // Only a full build is powered; a partial one gets no core, no energy and no forced light.
        if (fraction >= 1.0f) {
            power(controller, 3);
        }
    }

    /** A refinaria formada com o gerador de oxigênio ao lado, uma sendo montada e um controlador sozinho. */
    private void refinery() {
        refinery(at(VitrineLayout.REFINERY + 1, VitrineLayout.EXOV2_ROW), 1.0f);
        // The oxygen generator sits one column right and one row further back from the full
        // refinery's controller.
        machine(at(VitrineLayout.REFINERY + 2, VitrineLayout.EXOV2_ROW + 1), ModBlocks.OXYGEN_GENERATOR.get(), 3);
        refinery(at(VitrineLayout.REFINERY + 1, VitrineLayout.REFINERY_PARTIAL_ROW), 0.5f);
        // The lone controller has no structure and no power.
        place(at(VitrineLayout.REFINERY_ALONE, VitrineLayout.EXOV2_ROW), ModBlocks.ORE_REFINERY.get());
    }

    private void refinery(BlockPos controller, float fraction) {
        // This works like cellFactory() but uses OreRefineryStructure's indices and preview
        // states.
        List<Integer> missing = OreRefineryStructure.validate(level, controller, facing).missing();
        int count = Math.round(missing.size() * fraction);
        for (int i = 0; i < count; i++) {
            int index = missing.get(i);
            level.setBlock(OreRefineryStructure.at(controller, facing, index), OreRefineryStructure.preview(index),
                    Block.UPDATE_ALL);
        }
        place(controller, ModBlocks.ORE_REFINERY.get());
        if (fraction >= 1.0f) {
            power(controller, 3);
        }
    }

    // ---- galeria ----

    /** Os quatro geradores, sozinhos na frente e gigantes atrás. */
    private void galGenerators() {
        Block[] blocks = {ModBlocks.MINERAL_GENERATOR.get(), ModBlocks.PASTORAL_GENERATOR.get(),
                ModBlocks.SHADOW_GENERATOR.get(), ModBlocks.NUTRITIVE_GENERATOR.get()};
        for (int i = 0; i < blocks.length; i++) {
            // The generators stand six apart, single ones on row 0 and giants on FORMED_ROW, all
            // powered.
            generator(VitrineLayout.GAL_GERADORES + 6 * i, 0, blocks[i], true, false);
            giant(VitrineLayout.GAL_GERADORES + 6 * i, VitrineLayout.FORMED_ROW, blocks[i], true, false);
        }
    }

    /** Combustão, baterias, painéis solares, turbinas, gerador de líquido e tanques. */
    private void galEnergy() {
        int x = VitrineLayout.GAL_ENERGIA;
        // Reads entries 0 to 4 of each list, one column per index, two blocks apart.
        for (int i = 0; i < 5; i++) {
            if (place(at(x + 2 * i, 0), ModBlocks.COMBUSTION_GENERATORS.get(i).get())
                    instanceof CombustionGeneratorBlockEntity generator) {
                generator.getFuelHandler().setStackInSlot(0, new ItemStack(Items.COAL_BLOCK, 64));
            }
            if (place(at(x + 2 * i, 4), ModBlocks.PLASMA_BATTERIES.get(i).get())
                    instanceof PlasmaBatteryBlockEntity battery) {
                battery.setStored(battery.getCapacity());
            }
            forced(at(x + 2 * i, 8), ModBlocks.SOLAR_PANELS.get(i).get());
            // Turbines and tanks form a second block of columns that starts 14 to the right, with
            // turbines on row 12 and tanks on row 4.
            forced(at(x + 14 + 2 * i, 12), ModBlocks.WIND_TURBINES.get(i).get());
            if (place(at(x + 14 + 2 * i, 4), ModBlocks.FLUID_TANKS.get(i).get()) instanceof FluidTankBlockEntity tank) {
                tank.fillForShowcase(new FluidStack(i % 2 == 0 ? Fluids.WATER : Fluids.LAVA,
                        PoeConfig.tankCapacity(i + 1) / 2));
            }
        }
        // The fluid generator and the charger finish the group on row 0.
        fluidGenerator(at(x + 18, 0));
        forced(at(x + 22, 0), ModBlocks.PLASMA_CHARGER.get());
    }

    /** As mesas e as máquinas de oficina. */
    private void galTables() {
        int x = VitrineLayout.GAL_MESAS;
        // The tech table is placed without power or forced light.
        TechTableBlock.placeAll(level, at(x, 2), facing);
        autoTableAt(at(x + 5, 2));
        machine(at(x + 10, 2), ModBlocks.RESEARCH_LAB.get(), 5);
        BlockPos freezer = at(x + 15, 2);
        TwoByTwoMachineBlock.placeAll(level, ModBlocks.CRYO_FREEZER.get(), freezer, facing);
        // The freezer is powered whether or not its block entity was found.
        power(freezer, 5);
        // The planter here gets a core and energy but no seeds or water.
        machine(at(x + 20, 2), ModBlocks.PLANTER.get(), 5);
        forced(at(x + 2, 8), ModBlocks.ARCANE_INFUSER.get());
        alchemist(at(x + 6, 8));
        forced(at(x + 10, 8), ModBlocks.EXPERIENCE_DISTILLER.get());
        // The replication chamber is forced active with no sphere inside.
        forced(at(x + 14, 8), ModBlocks.REPLICATION_CHAMBER.get());
        replicator(at(x + 18, 8));
        machine(at(x + 21, 8), ModBlocks.MATTER_SCANNER.get(), 3);
    }

    private void autoTableAt(BlockPos pos) {
        AutoTechTableBlock.placeAll(level, pos, facing);
        power(pos, 5);
    }

    /** Itens de fabricação em expositores, três por expositor. */
    private void galItems() {
        List<ItemStack> items = new ArrayList<>();
        for (int t = 1; t <= 5; t++) {
            items.add(core(t));
        }
        items.add(stack(ModItems.PLASMA_CELL));
        items.add(stack(ModItems.REFINED_PLASMA_CELL));
        items.add(stack(ModItems.CELL_CASING));
        items.add(stack(ModItems.CRYO_CAPSULE));
        items.add(stack(ModItems.REFINED_CRYO_CAPSULE));
        items.add(stack(ModItems.PATTERN_CHIP));
        items.add(stack(ModItems.PLASMA_LINKER));
        items.add(stack(ModItems.LUNAR_LENS));
        items.add(stack(ModItems.GUIDE_BOOK));
        // The item order set here is the order in which the displays are filled.
        ModItems.ENERGIZED_COALS.forEach(coal -> items.add(stack(coal)));
        ModItems.HOLO_TABLETS.forEach(tablet -> items.add(stack(tablet)));
        ModItems.PRODUCTION_CHIPS.forEach(chip -> items.add(stack(chip)));
        ModItems.FLUID_CARDS.values().forEach(card -> items.add(stack(card)));
        ModItems.CARDS.values().forEach(levels -> levels.forEach(card -> items.add(stack(card))));
        ModItems.DRONE_MODULES.values().forEach(module -> items.add(stack(module)));
        int perRow = 9;
        // Display d holds items 3d to 3d + 2, and the last one may hold only one or two; e.g. 31
        // items give 11 displays, and the last holds item 30 alone.
        for (int d = 0; d * 3 < items.size(); d++) {
            List<ItemStack> three = items.subList(d * 3, Math.min(items.size(), d * 3 + 3));
            // Nine displays to a row, two blocks apart, with rows two blocks apart; e.g. d = 10
            // lands at GAL_ITENS + 2, GAL_BACK + 2.
            display(at(VitrineLayout.GAL_ITENS + 2 * (d % perRow), VitrineLayout.GAL_BACK + 2 * (d / perRow)), ModBlocks.ITEM_DISPLAY.get(),
                    three.toArray(ItemStack[]::new));
        }
    }

    /** Cada material numa coluna: os minérios de cada rocha, o bloco bruto e o bloco do metal. */
    private void galOres() {
        PoeMaterial[] materials = PoeMaterial.values();
        for (int i = 0; i < materials.length; i++) {
            ModMaterials.MaterialSet set = ModMaterials.get(materials[i]);
            int x = VitrineLayout.GAL_MINERIOS + 3 * i;
            int z = VitrineLayout.GAL_BACK;
            for (var ore : set.oreList()) {
                // The post-increment stacks the ores forward along z from GAL_BACK, with the raw
                // block and then the storage block right after them.
                level.setBlock(at(x, z++), ore.get().defaultBlockState(), Block.UPDATE_ALL);
            }
            level.setBlock(at(x, z++), set.rawBlock().get().defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(at(x, z), set.storageBlock().get().defaultBlockState(), Block.UPDATE_ALL);
            // The display beside each column holds the raw item, ingot and dust.
            display(at(x + 1, VitrineLayout.GAL_BACK), ModBlocks.ITEM_DISPLAY.get(), stack(set.raw()), stack(set.ingot()),
                    stack(set.dust()));
        }
    }

    /** Ferramentas e armas de cada material nos suportes, e os trajes atrás. */
    private void galEquipment() {
        PoeMaterial[] materials = PoeMaterial.values();
        for (int i = 0; i < materials.length; i++) {
            PoeMaterial m = materials[i];
            int x = VitrineLayout.GAL_EQUIP + 2 * i;
            // Each material gets a column two blocks wide, with stands at GAL_BACK and GAL_BACK +
            // 3 and a charged suit at GAL_BACK + 6.
            display(at(x, VitrineLayout.GAL_BACK), ModBlocks.WEAPON_STAND.get(), tool(m, ToolKind.SWORD), tool(m, ToolKind.PICKAXE));
            display(at(x, VitrineLayout.GAL_BACK + 3), ModBlocks.WEAPON_STAND.get(), tool(m, ToolKind.BOW), gauntlet(m));
            display(at(x, VitrineLayout.GAL_BACK + 6), ModBlocks.ARMOR_DISPLAY.get(), suit(m, true));
        }
    }

    /** Os expositores novos, as cápsulas e a mesa do exotraje. */
    private void galNew() {
        // The same set of displays used in exov2 is reused here on row 0.
        displays(VitrineLayout.GAL_NOVOS, 0);
        // The table here holds Nyxium pieces at GAL_NOVOS + 4, on row 10.
        exosuitTable(at(VitrineLayout.GAL_NOVOS + 4, 10), PoeMaterial.NYXIUM);
    }
}
