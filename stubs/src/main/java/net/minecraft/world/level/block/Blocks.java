// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.valueproviders.ConstantInt;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public class Blocks {
    public static final Block AIR = reg("air", new AirBlock(Properties.of().replaceable().noCollission().noLootTable().air()));
    public static final Block STONE = reg("stone", new Block(Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(1.5F, 6.0F)));
    /**
     * This is a plain Block with no random ticks. Minecraft's grass block spreads onto nearby dirt
     * and reverts to dirt when covered.
     */
    public static final Block GRASS_BLOCK = reg("grass_block", new Block(Properties.of().mapColor(MapColor.GRASS).strength(0.6F).sound(SoundType.GRASS)));
    public static final Block DIRT = reg("dirt", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F)));
    public static final Block COBBLESTONE = reg("cobblestone", new Block(Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(2.0F, 6.0F)));
    public static final Block OAK_PLANKS = reg("oak_planks", new Block(Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block OAK_SAPLING = reg("oak_sapling", new SaplingBlock(Properties.of().mapColor(MapColor.PLANT).noCollission().randomTicks().instabreak().sound(SoundType.GRASS)));
    public static final Block WATER = reg("water", new LiquidBlock(Fluids.WATER, Properties.of().mapColor(MapColor.WATER).replaceable().noCollission().strength(100.0F).pushReaction(PushReaction.DESTROY).noLootTable().liquid()));
    public static final Block LAVA = reg("lava", new LiquidBlock(Fluids.LAVA, Properties.of().mapColor(MapColor.FIRE).replaceable().noCollission().randomTicks().strength(100.0F).lightLevel(s -> 15).pushReaction(PushReaction.DESTROY).noLootTable().liquid()));
    /**
     * This is a plain Block, so it never falls. Minecraft's sand is a falling block that drops
     * when the block below is air or replaceable.
     */
    public static final Block SAND = reg("sand", new Block(Properties.of().mapColor(MapColor.SAND).strength(0.5F)));
    public static final Block IRON_ORE = reg("iron_ore", new DropExperienceBlock(ConstantInt.of(0), Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(3.0F, 3.0F)));
    public static final Block DEEPSLATE_IRON_ORE = reg("deepslate_iron_ore", new DropExperienceBlock(ConstantInt.of(0), Properties.of().mapColor(MapColor.DEEPSLATE).requiresCorrectToolForDrops().strength(4.5F, 3.0F)));
    public static final Block NETHER_GOLD_ORE = reg("nether_gold_ore", new DropExperienceBlock(UniformInt.of(0, 1), Properties.of().mapColor(MapColor.NETHER).requiresCorrectToolForDrops().strength(3.0F, 3.0F).sound(SoundType.NETHER_ORE)));
    public static final Block OAK_LOG = reg("oak_log", new RotatedPillarBlock(Properties.of().mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD).ignitedByLava()));
    /**
     * This is a plain Block, so the leaves never decay, even though randomTicks is set.
     * Minecraft's leaves track distance to a log and decay when far from one.
     */
    public static final Block OAK_LEAVES = reg("oak_leaves", new Block(Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion().ignitedByLava().pushReaction(PushReaction.DESTROY)));
    /**
     * This is a plain Block, so entities inside are not slowed. Minecraft's cobweb slows any
     * entity that moves through it.
     */
    public static final Block COBWEB = reg("cobweb", new Block(Properties.of().mapColor(MapColor.WOOL).noCollission().requiresCorrectToolForDrops().strength(4.0F).pushReaction(PushReaction.DESTROY)));
    public static final Block IRON_BLOCK = reg("iron_block", new Block(Properties.of().mapColor(MapColor.METAL).requiresCorrectToolForDrops().strength(5.0F, 6.0F).sound(SoundType.METAL)));
    public static final Block OBSIDIAN = reg("obsidian", new Block(Properties.of().mapColor(MapColor.COLOR_BLACK).requiresCorrectToolForDrops().strength(50.0F, 1200.0F)));
    /**
     * This is a plain Block with no support check. A torch here stays after the block under it is
     * removed, while Minecraft's torch breaks without support.
     */
    public static final Block TORCH = reg("torch", new Block(Properties.of().noCollission().instabreak().lightLevel(s -> 14).sound(SoundType.WOOD).pushReaction(PushReaction.DESTROY)));
    public static final Block CHEST = reg("chest", new ChestBlock(Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block CRAFTING_TABLE = reg("crafting_table", new CraftingTableBlock(Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block WHEAT = reg("wheat", new CropBlock(crop()));
    public static final Block FARMLAND = reg("farmland", new FarmBlock(Properties.of().mapColor(MapColor.DIRT).randomTicks().strength(0.6F).isViewBlocking((s, l, p) -> true).isSuffocating((s, l, p) -> true)));
    public static final Block FURNACE = reg("furnace", new FurnaceBlock(Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(3.5F).lightLevel(s -> s.getValue(AbstractFurnaceBlock.LIT) ? 13 : 0)));
    public static final Block CACTUS = reg("cactus", new CactusBlock(Properties.of().mapColor(MapColor.PLANT).randomTicks().strength(0.4F).pushReaction(PushReaction.DESTROY)));
    public static final Block SUGAR_CANE = reg("sugar_cane", new SugarCaneBlock(Properties.of().mapColor(MapColor.PLANT).noCollission().randomTicks().instabreak().sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY)));
    public static final Block NETHERRACK = reg("netherrack", new Block(Properties.of().mapColor(MapColor.NETHER).requiresCorrectToolForDrops().strength(0.4F).sound(SoundType.NETHER_ORE)));
    public static final Block SOUL_SAND = reg("soul_sand", new Block(Properties.of().mapColor(MapColor.COLOR_BROWN).strength(0.5F).speedFactor(0.4F)));
    public static final Block SOUL_SOIL = reg("soul_soil", new Block(Properties.of().mapColor(MapColor.COLOR_BROWN).strength(0.5F)));
    public static final Block MELON = reg("melon", new Block(Properties.of().mapColor(MapColor.COLOR_LIGHT_GREEN).strength(1.0F).sound(SoundType.WOOD).pushReaction(PushReaction.DESTROY)));
    public static final Block MELON_STEM = reg("melon_stem", new StemBlock(key("melon"), crop()));
    public static final Block VINE = reg("vine", new Block(Properties.of().mapColor(MapColor.PLANT).replaceable().noCollission().randomTicks().strength(0.2F).sound(SoundType.GRASS).ignitedByLava().pushReaction(PushReaction.DESTROY)));
    public static final Block NETHER_WART = reg("nether_wart", new NetherWartBlock(Properties.of().mapColor(MapColor.COLOR_RED).noCollission().randomTicks().sound(SoundType.CROP).pushReaction(PushReaction.DESTROY)));
    public static final Block END_STONE = reg("end_stone", new Block(Properties.of().mapColor(MapColor.SAND).requiresCorrectToolForDrops().strength(3.0F, 9.0F)));
    public static final Block REDSTONE_BLOCK = reg("redstone_block", new PoweredBlock(Properties.of().mapColor(MapColor.FIRE).requiresCorrectToolForDrops().strength(5.0F, 6.0F).sound(SoundType.METAL).isRedstoneConductor((s, l, p) -> false)));
    public static final Block HOPPER = reg("hopper", new HopperBlock(Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(3.0F, 4.8F).sound(SoundType.METAL).noOcclusion()));
    public static final Block CARROTS = reg("carrots", new CropBlock(crop()));
    public static final Block POTATOES = reg("potatoes", new CropBlock(crop()));
    public static final Block BARRIER = reg("barrier", new Block(Properties.of().strength(-1.0F, 3600000.8F).noLootTable().noOcclusion().isValidSpawn((s, l, p, t) -> false).noTerrainParticles().pushReaction(PushReaction.BLOCK)));
    public static final Block LIGHT = reg("light", new LightBlock(Properties.of().replaceable().strength(-1.0F, 3600000.8F).noLootTable().noOcclusion().lightLevel(LightBlock.LIGHT_EMISSION)));
    public static final Block SMOOTH_STONE = reg("smooth_stone", new Block(Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(2.0F, 6.0F)));
    public static final Block BEETROOTS = reg("beetroots", new CropBlock(crop()));
    public static final Block BLAST_FURNACE = reg("blast_furnace", new BlastFurnaceBlock(Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(3.5F).lightLevel(s -> s.getValue(AbstractFurnaceBlock.LIT) ? 13 : 0)));
    public static final Block GLOW_LICHEN = reg("glow_lichen", new Block(Properties.of().mapColor(MapColor.GLOW_LICHEN).replaceable().noCollission().strength(0.2F).lightLevel(s -> 7).pushReaction(PushReaction.DESTROY)));
    public static final Block BLACKSTONE = reg("blackstone", new Block(Properties.of().mapColor(MapColor.COLOR_BLACK).requiresCorrectToolForDrops().strength(1.5F, 6.0F)));
    public static final Block GILDED_BLACKSTONE = reg("gilded_blackstone", new Block(Properties.of().mapColor(MapColor.COLOR_BLACK).requiresCorrectToolForDrops().strength(1.5F, 6.0F)));
    public static final Block RAW_IRON_BLOCK = reg("raw_iron_block", new Block(Properties.of().mapColor(MapColor.RAW_IRON).requiresCorrectToolForDrops().strength(5.0F, 6.0F)));
    public static final Block ANVIL = reg("anvil", new AnvilBlock(Properties.of().mapColor(MapColor.METAL).requiresCorrectToolForDrops().strength(5.0F, 1200.0F).sound(SoundType.METAL).pushReaction(PushReaction.BLOCK)));

    /** Blocos vanilla que a mod só nomeia pelo id (pools, regras em JSON, vitrine): blocos simples com o id vanilla. */
    public static final java.util.List<String> NAMED_ONLY = java.util.List.of(
            "andesite", "basalt", "beacon", "bedrock", "budding_amethyst", "calcite", "chain_command_block", "cobbled_deepslate",
            "command_block", "crying_obsidian", "dead_bush", "deepslate", "diorite", "dragon_egg", "emerald_ore", "end_portal_frame",
            "fern", "granite", "gravel", "jigsaw", "nether_quartz_ore", "petrified_oak_slab", "pumpkin", "red_sand",
            "reinforced_deepslate", "repeating_command_block", "sea_pickle", "seagrass", "short_grass", "snow_block", "spawner", "structure_block",
            "structure_void", "trial_spawner", "tuff", "vault", "kelp", "bamboo", "brown_mushroom", "red_mushroom",
            "black_wool", "blue_wool", "cyan_wool", "green_wool", "light_blue_wool", "lime_wool", "magenta_wool", "orange_wool",
            "pink_wool", "purple_wool", "red_wool", "white_wool", "yellow_wool", "creeper_head", "skeleton_skull", "wither_skeleton_skull",
            "zombie_head");

    static {
        // Every id in NAMED_ONLY becomes a plain Block with strength 1.5 and resistance 6. In
        // Minecraft many of these have their own classes and values; for example, bedrock is
        // unbreakable with strength -1.
        for (String id : NAMED_ONLY) reg(id, new Block(Properties.of().strength(1.5F, 6.0F)));
    }

    private static Properties crop() { return Properties.of().mapColor(MapColor.PLANT).noCollission().randomTicks().instabreak().sound(SoundType.CROP).pushReaction(PushReaction.DESTROY); }
    private static ResourceKey<Block> key(String name) { return ResourceKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name)); }
    private static Block reg(String name, Block block) { return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block); }
}
