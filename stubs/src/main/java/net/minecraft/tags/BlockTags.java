// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public final class BlockTags {
    public static final TagKey<Block> DEEPSLATE_ORE_REPLACEABLES = bind("deepslate_ore_replaceables");
    public static final TagKey<Block> DIRT = bind("dirt");
    public static final TagKey<Block> LEAVES = bind("leaves");
    public static final TagKey<Block> SAND = bind("sand");
    public static final TagKey<Block> SLABS = bind("slabs");
    public static final TagKey<Block> STAIRS = bind("stairs");
    public static final TagKey<Block> STONE_ORE_REPLACEABLES = bind("stone_ore_replaceables");
    public static final TagKey<Block> WOOL = bind("wool");

    private BlockTags() {}

    private static TagKey<Block> bind(String name) { return create(ResourceLocation.withDefaultNamespace(name)); }

    public static TagKey<Block> create(ResourceLocation id) { return TagKey.create(Registries.BLOCK, id); }
}
