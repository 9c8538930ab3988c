/*
 * Registers four fluids: experience, cryofluid, plasma matter and oxygen. Each has a FluidType, a
 * still source, a flowing variant, a liquid block and a bucket. A fluid's parts refer to one
 * another in a cycle, which works because each reference is a deferred holder resolved only when
 * the suppliers run at registration time, after all these static fields are set. A per-fluid
 * properties helper ties type, source, flowing form, bucket and block together and sets how far
 * the fluid spreads. Blocks and buckets go into ModBlocks.BLOCKS and ModItems.ITEMS, so they exist
 * only once those registers fire as well.
 */
package brinotro.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Fluid types, fluids, liquid blocks and buckets: experience, cryofluid, plasma matter and oxygen.
 */
public final class ModFluids {
    private ModFluids() {}

    /**
     * Fluid types live in a NeoForge registry rather than a vanilla one, hence the NeoForge key.
     */
    public static final DeferredRegister<FluidType> FLUID_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "brinotro");
    /**
     * Holds both the source and flowing fluids, so each fluid takes two entries here.
     */
    public static final DeferredRegister<Fluid> FLUIDS =
            DeferredRegister.create(Registries.FLUID, "brinotro");

    /** Millibuckets of experience fluid per experience point. */
    public static final int MB_PER_XP = 20;

    /**
     * Experience glows at light 10, with density 800 against water's 1000 and viscosity 1500
     * against water's 1000. With canConvertToSource false, two neighbouring sources never create a
     * third, so the fluid cannot be multiplied.
     */
    public static final DeferredHolder<FluidType, FluidType> EXPERIENCE_TYPE = FLUID_TYPES.register(
            "experience",
            () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid.brinotro.experience")
                    .lightLevel(10)
                    .density(800)
                    .viscosity(1500)
                    .canConvertToSource(false)
                    .rarity(Rarity.UNCOMMON)));

    /**
     * Source and flowing each call experienceProperties(), so they get separate Properties objects
     * that point at the same holders.
     */
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> EXPERIENCE = FLUIDS.register(
            "experience", () -> new BaseFlowingFluid.Source(experienceProperties()));

    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> FLOWING_EXPERIENCE = FLUIDS.register(
            "flowing_experience", () -> new BaseFlowingFluid.Flowing(experienceProperties()));

    /**
     * The block wraps the source fluid, so EXPERIENCE must be resolvable when this supplier runs.
     * With strength 100, no collision, replaceable and no loot table, it yields no drop when
     * broken and other blocks may be placed into it. Light 10 matches the fluid type.
     */
    public static final DeferredBlock<LiquidBlock> EXPERIENCE_BLOCK = ModBlocks.BLOCKS.register(
            "experience", () -> new LiquidBlock(EXPERIENCE.get(),
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_LIGHT_GREEN)
                            .replaceable()
                            .noCollission()
                            .strength(100.0F)
                            .pushReaction(PushReaction.DESTROY)
                            .noLootTable()
                            .liquid()
                            .lightLevel(state -> 10)
                            .instrument(NoteBlockInstrument.BASEDRUM)
                            .sound(SoundType.EMPTY)));

    /**
     * Crafting with a full bucket leaves an empty vanilla bucket behind. At MB_PER_XP, a 1000 mB
     * bucket holds 1000 / 20 = 50 experience points.
     */
    public static final DeferredItem<BucketItem> EXPERIENCE_BUCKET = ModItems.ITEMS.register(
            "experience_bucket", () -> new BucketItem(EXPERIENCE.get(),
                    new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1).rarity(Rarity.UNCOMMON)));

    // ---- Cryofluid

    public static final DeferredHolder<FluidType, FluidType> CRYOFLUID_TYPE = FLUID_TYPES.register(
            "cryofluid",
            () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid.brinotro.cryofluid")
                    .lightLevel(4)
                    .density(1100)
                    .viscosity(1200)
                    .temperature(80) // Kelvin: very cold
                    .canConvertToSource(false)
                    .rarity(Rarity.UNCOMMON)));

    /**
     * Cryofluid is denser than water (1100 against 1000), has viscosity 1200 and light 4. Like
     * every fluid here, it cannot form new sources.
     */
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> CRYOFLUID = FLUIDS.register(
            "cryofluid", () -> new BaseFlowingFluid.Source(cryofluidProperties()));

    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> FLOWING_CRYOFLUID = FLUIDS.register(
            "flowing_cryofluid", () -> new BaseFlowingFluid.Flowing(cryofluidProperties()));

    /**
     * Uses the same block settings as experience, with an ice map colour and light 4 to match its
     * fluid type.
     */
    public static final DeferredBlock<LiquidBlock> CRYOFLUID_BLOCK = ModBlocks.BLOCKS.register(
            "cryofluid", () -> new LiquidBlock(CRYOFLUID.get(),
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.ICE)
                            .replaceable()
                            .noCollission()
                            .strength(100.0F)
                            .pushReaction(PushReaction.DESTROY)
                            .noLootTable()
                            .liquid()
                            .lightLevel(state -> 4)
                            .sound(SoundType.EMPTY)));

    public static final DeferredItem<BucketItem> CRYOFLUID_BUCKET = ModItems.ITEMS.register(
            "cryofluid_bucket", () -> new BucketItem(CRYOFLUID.get(),
                    new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1).rarity(Rarity.UNCOMMON)));

    // ---- Plasma Matter

    public static final DeferredHolder<FluidType, FluidType> PLASMA_MATTER_TYPE = FLUID_TYPES.register(
            "plasma_matter",
            () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid.brinotro.plasma_matter")
                    .lightLevel(12)
                    .density(1500)
                    .viscosity(2500)
                    .canConvertToSource(false)
                    .rarity(Rarity.EPIC)));

    /**
     * Plasma matter is the densest and most viscous of the four (1500 and 2500) and glows at 12.
     * Its bucket is EPIC, while the other three are UNCOMMON.
     */
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> PLASMA_MATTER = FLUIDS.register(
            "plasma_matter", () -> new BaseFlowingFluid.Source(plasmaMatterProperties()));

    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> FLOWING_PLASMA_MATTER = FLUIDS.register(
            "flowing_plasma_matter", () -> new BaseFlowingFluid.Flowing(plasmaMatterProperties()));

    public static final DeferredBlock<LiquidBlock> PLASMA_MATTER_BLOCK = ModBlocks.BLOCKS.register(
            "plasma_matter", () -> new LiquidBlock(PLASMA_MATTER.get(),
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_MAGENTA)
                            .replaceable()
                            .noCollission()
                            .strength(100.0F)
                            .pushReaction(PushReaction.DESTROY)
                            .noLootTable()
                            .liquid()
                            .lightLevel(state -> 12)
                            .sound(SoundType.EMPTY)));

    public static final DeferredItem<BucketItem> PLASMA_MATTER_BUCKET = ModItems.ITEMS.register(
            "plasma_matter_bucket", () -> new BucketItem(PLASMA_MATTER.get(),
                    new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1).rarity(Rarity.EPIC)));

    // ---- Oxygen

    public static final DeferredHolder<FluidType, FluidType> OXYGEN_TYPE = FLUID_TYPES.register(
            "oxygen",
            () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid.brinotro.oxygen")
                    .lightLevel(6)
                    .density(-1000) // rises like a gas
                    .viscosity(200)
                    .temperature(290) // Kelvin
                    .canConvertToSource(false)
                    .rarity(Rarity.UNCOMMON)));

    /**
     * Oxygen has the lowest viscosity here, 200, and is the only fluid with a negative density.
     */
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> OXYGEN = FLUIDS.register(
            "oxygen", () -> new BaseFlowingFluid.Source(oxygenProperties()));

    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> FLOWING_OXYGEN = FLUIDS.register(
            "flowing_oxygen", () -> new BaseFlowingFluid.Flowing(oxygenProperties()));

    /**
     * No light level is set on this block, unlike the other three, so it emits no light.
     */
    public static final DeferredBlock<LiquidBlock> OXYGEN_BLOCK = ModBlocks.BLOCKS.register(
            "oxygen", () -> new LiquidBlock(OXYGEN.get(),
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.ICE)
                            .replaceable()
                            .noCollission()
                            .strength(100.0F)
                            .pushReaction(PushReaction.DESTROY)
                            .noLootTable()
                            .liquid()
                            .sound(SoundType.EMPTY)));

    public static final DeferredItem<BucketItem> OXYGEN_BUCKET = ModItems.ITEMS.register(
            "oxygen_bucket", () -> new BucketItem(OXYGEN.get(),
                    new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1).rarity(Rarity.UNCOMMON)));

    /**
     * slopeFindDistance is how many blocks the flowing fluid searches sideways for a drop to flow
     * toward. levelDecreasePerBlock is how much the level falls with each block spread. Starting
     * from a source at 8 with a decrease of 2, levels run 8, 6, 4, 2 and the next would be 0, so
     * oxygen spreads three blocks on flat ground.
     */
    private static BaseFlowingFluid.Properties oxygenProperties() {
        return new BaseFlowingFluid.Properties(OXYGEN_TYPE, OXYGEN, FLOWING_OXYGEN)
                .bucket(OXYGEN_BUCKET)
                .block(OXYGEN_BLOCK)
                .slopeFindDistance(4)
                .levelDecreasePerBlock(2);
    }

    /**
     * A decrease of 3 gives 8, 5, 2 and then nothing, so plasma matter reaches only two blocks
     * sideways. It also looks just 2 blocks ahead for a drop.
     */
    private static BaseFlowingFluid.Properties plasmaMatterProperties() {
        return new BaseFlowingFluid.Properties(PLASMA_MATTER_TYPE, PLASMA_MATTER, FLOWING_PLASMA_MATTER)
                .bucket(PLASMA_MATTER_BUCKET)
                .block(PLASMA_MATTER_BLOCK)
                .slopeFindDistance(2)
                .levelDecreasePerBlock(3);
    }

    /**
     * Has no body. Calling it loads the class, which runs the static initializers and queues every
     * registration above.
     */
    public static void init() {}

    /**
     * Cryofluid drops 2 per block like oxygen, so it also spreads three blocks, but it searches
     * only 3 blocks for a slope.
     */
    private static BaseFlowingFluid.Properties cryofluidProperties() {
        return new BaseFlowingFluid.Properties(CRYOFLUID_TYPE, CRYOFLUID, FLOWING_CRYOFLUID)
                .bucket(CRYOFLUID_BUCKET)
                .block(CRYOFLUID_BLOCK)
                .slopeFindDistance(3)
                .levelDecreasePerBlock(2);
    }

    /**
     * Experience spreads three blocks on flat ground like cryofluid, with the shortest slope
     * search of the four, 2 blocks, which it shares with plasma matter.
     */
    private static BaseFlowingFluid.Properties experienceProperties() {
        return new BaseFlowingFluid.Properties(EXPERIENCE_TYPE, EXPERIENCE, FLOWING_EXPERIENCE)
                .bucket(EXPERIENCE_BUCKET)
                .block(EXPERIENCE_BLOCK)
                .slopeFindDistance(2)
                .levelDecreasePerBlock(2);
    }
}
