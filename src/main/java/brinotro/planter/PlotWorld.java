/*
 * Answers block, fluid and light queries for a tiny synthetic layout, so a plant block state can
 * be tested for survival without touching the real world. The constructor fixes a plant position
 * and the states for the plant, the optional block above it and the soil below, with optional
 * water around the soil and at the plant. canSurvive hands this object to the plant state's own
 * survival check. getBlockState builds the layout on the fly and getFluidState adds the water flag
 * on top of it. Light and sky queries return maximum values, while biome, registry, dimension,
 * border, tint, chunk and height-limit queries pass through to the real level.
 */
package brinotro.planter;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * ブロック状態を {@code 植物 + 上段 + 土 + 周囲の水} だけ返す仮想ワールド。
 */
public final class PlotWorld implements LevelReader {

    /**
     * Real level, used only by the delegated queries; getBlockState never reads its blocks.
     */
    private final Level level;
    private final BlockPos plant;
    private final BlockState plantState;
    /**
     * Null means the cell above the plant reads as air, like any other empty cell.
     */
    private final @Nullable BlockState upperState;
    private final BlockState soil;
    /**
     * When set, the 3x3 square around the soil at soil height reads as water; see getBlockState.
     */
    private final boolean waterAround;
    /**
     * Reports a water source at the plant cell without changing the plant block state.
     */
    private final boolean waterAtPlant;

    public PlotWorld(Level level, BlockPos plant, BlockState plantState,
            @Nullable BlockState upperState, BlockState soil,
            boolean waterAround, boolean waterAtPlant) {
        this.level = level;
        this.plant = plant;
        this.plantState = plantState;
        this.upperState = upperState;
        this.soil = soil;
        this.waterAround = waterAround;
        this.waterAtPlant = waterAtPlant;
    }

    /** この置き方で生長条件そのものが満たされるか（canSurvive）。例外時は可とみなす。 */
    public boolean canSurvive() {
        // Any Throwable from the plant's own check, errors included, is swallowed and the
        // placement counts as survivable.
        try {
            return this.plantState.canSurvive(this, this.plant);
        } catch (Throwable t) {
            return true;
        }
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Checks run plant, upper, soil, then water, so the soil cell stays soil even though it
        // lies inside the water square. Example: a plant at (10,64,10) puts soil at (10,63,10);
        // with waterAround, (11,63,9) and (9,63,11) are water, while (12,63,10) and (10,62,10) are
        // air.
        if (pos.equals(this.plant)) return this.plantState;
        if (this.upperState != null && pos.equals(this.plant.above())) return this.upperState;
        BlockPos below = this.plant.below();
        if (pos.equals(below)) return this.soil;
        if (this.waterAround && pos.getY() == below.getY()
                && Math.abs(pos.getX() - below.getX()) <= 1
                && Math.abs(pos.getZ() - below.getZ()) <= 1) {
            return Blocks.WATER.defaultBlockState();
        }
        return Blocks.AIR.defaultBlockState();
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        // The water flag overrides the plant state's own fluid. Otherwise the fluid comes from the
        // synthetic block, so water cells report water and air reports empty.
        if (this.waterAtPlant && pos.equals(this.plant)) return Fluids.WATER.getSource(false);
        return getBlockState(pos).getFluidState();
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        // The layout has no block entities, so any code that needs one gets null.
        return null;
    }

    // 照明系は常に最大にしておく。
    @Override
    public int getRawBrightness(BlockPos pos, int light) {
        return 15;
    }

    @Override
    public int getBrightness(LightLayer type, BlockPos pos) {
        return 15;
    }

    @Override
    public int getMaxLocalRawBrightness(BlockPos pos) {
        return 15;
    }

    @Override
    public boolean canSeeSky(BlockPos pos) {
        return true;
    }

    @Override
    public @Nullable ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean required) {
        // Chunk lookups reach the real level, so code that reads blocks through a chunk sees the
        // real world and not this layout.
        return this.level.getChunk(x, z, status, required);
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return this.level.hasChunk(chunkX, chunkZ);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        // Every column reports the plant's Y as its top, whatever the heightmap type.
        return this.plant.getY();
    }

    @Override
    public int getSkyDarken() {
        return 0;
    }

    @Override
    public BiomeManager getBiomeManager() {
        return this.level.getBiomeManager();
    }

    @Override
    public Holder<Biome> getUncachedNoiseBiome(int x, int y, int z) {
        return this.level.getUncachedNoiseBiome(x, y, z);
    }

    @Override
    public boolean isClientSide() {
        return this.level.isClientSide();
    }

    @Override
    public int getSeaLevel() {
        return this.level.getSeaLevel();
    }

    @Override
    public DimensionType dimensionType() {
        return this.level.dimensionType();
    }

    @Override
    public RegistryAccess registryAccess() {
        return this.level.registryAccess();
    }

    @Override
    public FeatureFlagSet enabledFeatures() {
        return this.level.enabledFeatures();
    }

    @Override
    public float getShade(Direction direction, boolean shaded) {
        return 1.0F;
    }

    @Override
    public LevelLightEngine getLightEngine() {
        return this.level.getLightEngine();
    }

    @Override
    public int getBlockTint(BlockPos pos, ColorResolver resolver) {
        return this.level.getBlockTint(pos, resolver);
    }

    @Override
    public WorldBorder getWorldBorder() {
        return this.level.getWorldBorder();
    }

    @Override
    public @Nullable BlockGetter getChunkForCollisions(int x, int z) {
        // Collision queries come back to this object, so they see the synthetic blocks.
        return this;
    }

    @Override
    public List<VoxelShape> getEntityCollisions(@Nullable Entity entity, AABB area) {
        // No entities exist here, so entity collisions are always empty.
        return List.of();
    }

    @Override
    public int getHeight() {
        return this.level.getHeight();
    }

    @Override
    public int getMinBuildHeight() {
        return this.level.getMinBuildHeight();
    }
}
