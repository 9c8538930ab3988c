// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.levelgen.placement;

import java.util.Optional;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class PlacementContext {
    private final WorldGenLevel level;
    private final ChunkGenerator generator;
    private final Optional<PlacedFeature> topFeature;

    public PlacementContext(WorldGenLevel level, ChunkGenerator generator, Optional<PlacedFeature> topFeature) {
        this.level = level; this.generator = generator; this.topFeature = topFeature;
    }

    public WorldGenLevel getLevel() { return level; }
    public ChunkGenerator generator() { return generator; }
    public Optional<PlacedFeature> topFeature() { return topFeature; }

    public int getMinBuildHeight() { return level.getMinBuildHeight(); }
    /**
     * Returns the generator's depth alone; Minecraft's context also caps it at the level's height.
     */
    public int getGenDepth() { return generator.getGenDepth(); }
}
