/*
 * Registers a block and a block item for every BuildingType. When the type allows shapes, it also
 * registers slab and stairs blocks with their items, all under the "brinotro" namespace. The
 * static initializer fills the lookup maps and ALL_ITEMS in enum order, and the construction tab
 * shows that list. register(bus) attaches the three deferred registers to the mod bus. The
 * suppliers run only at registration, so calling get() on a holder, as all() and the tab icon do,
 * works only after that.
 */
package brinotro.building;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import brinotro.registry.ModCreativeTab;

/**
 * Registro generativo da linha de construção: para cada {@link BuildingType} gera o Bloco, o
 * BlockItem e — quando o material permite formas — um Slab e uma Stair (formas logo após o bloco).
 * Tudo na aba "Construção".
 */
public final class BuildingBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("brinotro");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("brinotro");
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "brinotro");

    /**
     * EnumMaps keyed by type. SLAB and STAIRS only get entries for types whose shapes() is true,
     * so a lookup for any other type returns null.
     */
    public static final Map<BuildingType, DeferredBlock<Block>> BLOCK = new EnumMap<>(BuildingType.class);
    public static final Map<BuildingType, DeferredBlock<Block>> SLAB = new EnumMap<>(BuildingType.class);
    public static final Map<BuildingType, DeferredBlock<Block>> STAIRS = new EnumMap<>(BuildingType.class);
    /**
     * Holds items in registration order, each block item followed by its slab and then its stairs
     * item; the tab lists exactly this order.
     */
    public static final List<DeferredItem<? extends Item>> ALL_ITEMS = new ArrayList<>();

    /**
     * The icon and the item list are suppliers, so they read the block holders only when the tab
     * is built, after registration.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = TABS.register("construction",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.brinotro.construction"))
                    .icon(() -> BLOCK.get(BuildingType.REINFORCED_WALL_PANEL).get().asItem().getDefaultInstance())
                    .withTabsBefore(ModCreativeTab.MAIN.getKey())
                    .displayItems((parameters, output) -> ALL_ITEMS.forEach(item -> output.accept(item.get())))
                    .build());

    private BuildingBlocks() {
    }

    static {
        for (BuildingType type : BuildingType.values()) {
            DeferredBlock<Block> block = BLOCKS.register(type.id(), () -> create(type));
            BLOCK.put(type, block);
            ALL_ITEMS.add(ITEMS.registerSimpleBlockItem(block));
            if (type.shapes()) {
                // Shape ids add a suffix to the type id, for example "reinforced_glass_slab" and
                // "reinforced_glass_stairs".
                DeferredBlock<Block> slab = BLOCKS.register(type.id() + "_slab",
                        () -> new BuildingSlab(properties(type), type.seeThrough()));
                // The stairs supplier takes its base state from the full block's holder. The full
                // block is registered earlier in the same register, so that holder is filled by
                // the time this supplier runs.
                DeferredBlock<Block> stairs = BLOCKS.register(type.id() + "_stairs",
                        () -> new BuildingStairs(block.get().defaultBlockState(), properties(type), type.seeThrough()));
                SLAB.put(type, slab);
                STAIRS.put(type, stairs);
                ALL_ITEMS.add(ITEMS.registerSimpleBlockItem(slab));
                ALL_ITEMS.add(ITEMS.registerSimpleBlockItem(stairs));
            }
        }
    }

    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        TABS.register(bus);
    }

    /** Todos os blocos (incluindo formas). */
    public static List<Block> all() {
        // Same order as ALL_ITEMS. Calls get() on every holder, so it must not run before the
        // blocks are registered.
        List<Block> out = new ArrayList<>();
        for (BuildingType type : BuildingType.values()) {
            out.add(BLOCK.get(type).get());
            if (type.shapes()) {
                out.add(SLAB.get(type).get());
                out.add(STAIRS.get(type).get());
            }
        }
        return out;
    }

    /**
     * These two overloads match the three- and four-argument predicate shapes that the Properties
     * setters below expect; isValidSpawn uses the one with the entity type.
     */
    private static boolean never(BlockState state, BlockGetter level, BlockPos pos) {
        return false;
    }

    private static boolean never(BlockState state, BlockGetter level, BlockPos pos, EntityType<?> entity) {
        return false;
    }

    /** Propriedades compartilhadas: dureza menor nos translúcidos; luz do tipo; transparência opcional. */
    static BlockBehaviour.Properties properties(BuildingType type) {
        // Destroy time is 1.5 for see-through types and 2.5 for the rest, with blast resistance
        // 6.0 for all. Light does not depend on block state, so CEILING_PANEL always emits 15.
        BlockBehaviour.Properties p = BlockBehaviour.Properties.of()
                .strength(type.seeThrough() ? 1.5F : 2.5F, 6.0F)
                .requiresCorrectToolForDrops()
                .lightLevel(state -> type.light());
        // GRATING is see-through but is not in this check, so it keeps the metal color and sound.
        p = type.kind() == BuildingType.Kind.GLASS || type.kind() == BuildingType.Kind.TINTED_GLASS
                ? p.mapColor(MapColor.NONE).sound(SoundType.GLASS)
                : p.mapColor(MapColor.METAL).sound(SoundType.METAL);
        if (type.seeThrough()) {
            // Without occlusion, neighbouring faces stay drawn behind the block. The four
            // predicates stop mobs spawning on it, stop it conducting redstone, stop it
            // suffocating entities and stop it blocking view.
            p = p.noOcclusion()
                    .isValidSpawn(BuildingBlocks::never)
                    .isRedstoneConductor(BuildingBlocks::never)
                    .isSuffocating(BuildingBlocks::never)
                    .isViewBlocking(BuildingBlocks::never);
        }
        return p;
    }

    private static Block create(BuildingType type) {
        // GRATING uses the same translucent class as glass. Only PILLAR gets an axis property;
        // mode() is not read here.
        Block block = switch (type.kind()) {
            case GLASS, TINTED_GLASS, GRATING -> new Glass(properties(type));
            case PILLAR -> new Pillar(properties(type));
            default -> new Block(properties(type));
        };
        // Only full blocks are bound, so BuildingType.of returns null for slabs and stairs.
        BuildingType.bind(block, type);
        return block;
    }

    /** Bloco translúcido para vidros e grades. */
    public static class Glass extends TransparentBlock {
        public Glass(BlockBehaviour.Properties properties) {
            super(properties);
        }
    }

    /** Bloco eixo-orientado (Pilar). */
    public static class Pillar extends RotatedPillarBlock {
        public Pillar(BlockBehaviour.Properties properties) {
            super(properties);
        }
    }

    /** Meio-bloco; em vidros/grades, oculta as faces internas entre metades que se encaixam. */
    public static class BuildingSlab extends SlabBlock {
        private final boolean seeThrough;

        public BuildingSlab(BlockBehaviour.Properties properties, boolean seeThrough) {
            super(properties);
            this.seeThrough = seeThrough;
        }

        @Override
        protected boolean skipRendering(BlockState state, BlockState adjacent, Direction dir) {
            // These rules only apply between two slabs of this same block; any other neighbour
            // falls through to the default check.
            if (seeThrough && adjacent.is(this)) {
                SlabType a = state.getValue(TYPE);
                SlabType b = adjacent.getValue(TYPE);
                // Sideways, the face is hidden when both halves match or the neighbour is a double
                // slab. For example, a bottom slab next to a top slab keeps its face.
                if (dir.getAxis().isHorizontal()) {
                    return a == b || b == SlabType.DOUBLE;
                }
                // Vertically, this slab must fill the side that faces the neighbour, and the
                // neighbour must fill the side that faces back. For example, with dir UP, a top
                // slab under a bottom slab is hidden, but a bottom slab under anything is not.
                boolean up = dir == Direction.UP;
                return (up ? a != SlabType.BOTTOM : a != SlabType.TOP)
                        && (up ? b != SlabType.TOP : b != SlabType.BOTTOM);
            }
            return super.skipRendering(state, adjacent, dir);
        }
    }

    /** Escada; em vidros/grades, oculta a face lateral entre escadas de mesma orientação. */
    public static class BuildingStairs extends StairBlock {
        private final boolean seeThrough;

        public BuildingStairs(BlockState base, BlockBehaviour.Properties properties, boolean seeThrough) {
            super(base, properties);
            this.seeThrough = seeThrough;
        }

        @Override
        protected boolean skipRendering(BlockState state, BlockState adjacent, Direction dir) {
            // The face is hidden only between stairs of this block with the same facing and half
            // that sit side by side along the axis across the facing. For example, two
            // north-facing bottom stairs placed east and west of each other hide the face between
            // them.
            if (seeThrough && adjacent.is(this)
                    && adjacent.getValue(FACING) == state.getValue(FACING)
                    && adjacent.getValue(HALF) == state.getValue(HALF)
                    && dir.getAxis().isHorizontal() && dir.getAxis() != state.getValue(FACING).getAxis()) {
                return true;
            }
            return super.skipRendering(state, adjacent, dir);
        }
    }
}
