// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.capabilities.BlockCapability;

public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    private static ResourceKey<Level> key(String name) { return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name)); }

    protected final Map<BlockPos, BlockState> states = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final RegistryAccess registryAccess;
    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final WorldBorder worldBorder = new WorldBorder();
    private final LevelLightEngine lightEngine = new LevelLightEngine(this);
    private final DamageSources damageSources;
    protected long gameTime;
    protected long dayTime;
    protected float rainLevel, thunderLevel;
    private int maxY = Integer.MIN_VALUE;
    private final Map<ResourceKey<Biome>, Holder<Biome>> biomes = new HashMap<>();

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
        this.dimensionType = dimension == NETHER ? new DimensionType(false, 0, 256)
                : dimension == END ? new DimensionType(false, 0, 256)
                : new DimensionType(true, -64, 384);
        this.damageSources = new DamageSources(registryAccess);
    }

    // --- blocos ---
    @Override public BlockState getBlockState(BlockPos pos) {
        BlockState s = states.get(pos);
        return s != null ? s : baseState(pos);
    }
    // o bloco de uma posição nunca mudada: o terreno gerado (ar num nível sem terreno)
    public BlockState baseState(BlockPos pos) { return Blocks.AIR.defaultBlockState(); }
    @Override public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state == baseState(pos)) states.remove(pos);
        else states.put(pos, state);
        if (!state.isAir()) maxY = Math.max(maxY, pos.getY());
        loadAround(pos.getX() >> 4, pos.getZ() >> 4);
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        if (!isClientSide) old.onRemove(this, pos, state, moved);
        if (blockEntities.containsKey(pos) && (!state.hasBlockEntity() || old.getBlock() != state.getBlock())) removeBlockEntity(pos);
        if (!isClientSide) state.onPlace(this, pos, old, moved);
        if (state.hasBlockEntity() && state.getBlock() instanceof EntityBlock eb) {
            BlockEntity be = blockEntities.get(pos);
            if (be == null) {
                be = eb.newBlockEntity(pos, state);
                if (be != null) setBlockEntity(be);
            } else be.setBlockState(state);
        }
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
            updateNeighborsAt(pos, old.getBlock());
            if (state.hasAnalogOutputSignal()) updateNeighbourForOutputSignal(pos, state.getBlock());
        }
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            int f = flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS);
            for (Direction d : Direction.values()) {
                BlockPos np = pos.relative(d);
                BlockState ns = getBlockState(np);
                BlockState upd = ns.updateShape(d.getOpposite(), state, this, np, pos);
                if (upd != ns) {
                    if (upd.isAir()) destroyBlock(np, (f & Block.UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft - 1);
                    else setBlock(np, upd, f, recursionLeft - 1);
                }
            }
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }

    @Override public boolean removeBlock(BlockPos pos, boolean moved) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL | (moved ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    @Override public boolean destroyBlock(BlockPos pos, boolean drop, Entity entity, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop && this instanceof ServerLevel sl) Block.dropResources(state, sl, pos, getBlockEntity(pos), entity, ItemStack.EMPTY);
        // Unlike Minecraft's destroyBlock, no break particles, sound or game event are sent before
        // the block is replaced.
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL, recursionLeft);
    }

    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos().immutable();
        loadAround(pos.getX() >> 4, pos.getZ() >> 4);
        BlockEntity old = blockEntities.put(pos, be);
        if (old != null && old != be) old.setRemoved();
        if (old != be) freshBlockEntities.add(be);
        be.setLevel(this);
        be.clearRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    public Collection<BlockEntity> getBlockEntities() { return blockEntities.values(); }

    /**
     * Empty here; in Minecraft this method is abstract, and each level sends the change to clients
     * or redraws the block.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {}

    public void updateNeighborsAt(BlockPos pos, Block block) {
        for (Direction d : UPDATE_ORDER) neighborChanged(pos.relative(d), block, pos);
    }
    public void neighborChanged(BlockPos pos, Block block, BlockPos from) {
        getBlockState(pos).handleNeighborChanged(this, pos, block, from, false);
    }
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos np = pos.relative(d);
            BlockState s = getBlockState(np);
            s.onNeighborChange(this, np, pos);
            if (s.isRedstoneConductor(this, np)) {
                BlockPos n2 = np.relative(d);
                getBlockState(n2).onNeighborChange(this, n2, np);
            }
        }
    }
    private static final Direction[] UPDATE_ORDER = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};

    // Chunks carregados: os que estão a até LOAD_RADIUS chunks de algo que existe (bloco, block entity, entidade,
    // jogador) ou de um chunk pedido com getChunk; longe disso o chunk conta como descarregado.
    public static final int LOAD_RADIUS = 8;
    private final LongOpenHashSet anchors = new LongOpenHashSet(), loadedChunks = new LongOpenHashSet();

    public void loadAround(int cx, int cz) {
        if (!anchors.add(ChunkPos.asLong(cx, cz))) return;
        for (int dx = -LOAD_RADIUS; dx <= LOAD_RADIUS; dx++)
            for (int dz = -LOAD_RADIUS; dz <= LOAD_RADIUS; dz++)
                if (loadedChunks.add(ChunkPos.asLong(cx + dx, cz + dz))) onChunkLoaded(cx + dx, cz + dz);
    }
    // um chunk acabou de carregar (o servidor o mostra aos jogadores)
    protected void onChunkLoaded(int x, int z) {}
    public LongSet loadedChunks() { return loadedChunks; }
    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos) && hasChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    @Override public boolean hasChunk(int x, int z) { return loadedChunks.contains(ChunkPos.asLong(x, z)); }
    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    /**
     * Builds a new LevelChunk object on each call, unlike Minecraft, which hands back the chunk it
     * already keeps loaded.
     */
    @Override public LevelChunk getChunk(int x, int z) { loadAround(x, z); return new LevelChunk(this, new ChunkPos(x, z)); }
    @Override public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean required) {
        return required || hasChunk(x, z) ? getChunk(x, z) : null;
    }
    public abstract ChunkSource getChunkSource();
    public int highestStoredY() { return maxY; }

    @Override public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = Math.min(highestStoredY(), getMaxBuildHeight() - 1); y >= getMinBuildHeight(); y--)
            if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) return y + 1;
        return getMinBuildHeight();
    }
    @Override public int getMinBuildHeight() { return dimensionType.minY(); }
    @Override public int getHeight() { return dimensionType.height(); }
    /**
     * Sea level is 63 in every dimension, unlike Minecraft, where it comes from the generator
     * settings and is lower in the Nether and End.
     */
    @Override public int getSeaLevel() { return 63; }

    // --- mundo ---
    public ResourceKey<Level> dimension() { return dimension; }
    @Override public DimensionType dimensionType() { return dimensionType; }
    @Override public RegistryAccess registryAccess() { return registryAccess; }
    @Override public boolean isClientSide() { return isClientSide; }
    @Override public RandomSource getRandom() { return random; }
    @Override public WorldBorder getWorldBorder() { return worldBorder; }
    @Override public LevelLightEngine getLightEngine() { return lightEngine; }
    @Override public BlockGetter getChunkForCollisions(int x, int z) { return this; }
    /**
     * Always empty, unlike Minecraft, which returns the collision shapes of entities such as boats
     * and shulkers in the area.
     */
    @Override public List<VoxelShape> getEntityCollisions(Entity entity, AABB area) { return List.of(); }
    @Override public BiomeManager getBiomeManager() { return new BiomeManager(); }
    // O bioma de um ponto (x, y, z em quartos de bloco), por uma regra simples: no overworld, planície e, abaixo de y 0,
    // deep dark; no Nether, nether wastes; no End, the_end até 1024 blocos do centro e, além, os quatro biomas do End
    // externo em anéis de 256 blocos; nos outros níveis, planície.
    @Override public Holder<Biome> getUncachedNoiseBiome(int x, int y, int z) {
        ResourceKey<Biome> key = Biomes.PLAINS;
        if (dimension == OVERWORLD && y < 0) key = Biomes.DEEP_DARK;
        else if (dimension == NETHER) key = Biomes.NETHER_WASTES;
        else if (dimension == END) {
            int distance = (int) Math.sqrt(4.0 * x * 4.0 * x + 4.0 * z * 4.0 * z);
            key = distance <= 1024 ? Biomes.THE_END : List.of(Biomes.END_HIGHLANDS, Biomes.END_MIDLANDS, Biomes.SMALL_END_ISLANDS,
                    Biomes.END_BARRENS).get(distance / 256 % 4);
        }
        return biomes.computeIfAbsent(key, k -> registryAccess.registry(Registries.BIOME).flatMap(r -> r.getHolder(k)).map(h -> (Holder<Biome>) h)
                .orElseGet(() -> Holder.direct(new Biome())));
    }
    @Override public FeatureFlagSet enabledFeatures() { return FeatureFlags.DEFAULT_FLAGS; }
    /**
     * Either 0 or 11, from rain and day alone, unlike Minecraft, which varies darkness smoothly
     * with sun angle, rain and thunder.
     */
    @Override public int getSkyDarken() { return isRaining() || !isDay() ? 11 : 0; }
    public DamageSources damageSources() { return damageSources; }
    public abstract RecipeManager getRecipeManager();
    public abstract Scoreboard getScoreboard();
    public abstract PotionBrewing potionBrewing();
    public boolean mayInteract(Player player, BlockPos pos) { return true; }
    /**
     * Without a server each call makes a new GameRules at its defaults, so changes to it are lost,
     * unlike Minecraft, where the level keeps one.
     */
    public GameRules getGameRules() { return getServer() != null ? getServer().getGameRules() : new GameRules(); }

    // --- tempo, clima e luz (ajustáveis) ---
    @Override public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long t) { dayTime = t; }
    /**
     * Reads only the clock, so day time 13000 is night here; Minecraft instead uses sky darkness
     * and gives false in fixed-time dimensions such as the Nether.
     */
    public boolean isDay() { long t = dayTime % 24000L; return t < 12300L || t > 23850L; }
    public float getTimeOfDay(float partial) {
        double d = ((dayTime % 24000L) / 24000.0 - 0.25) % 1.0;
        if (d < 0) d += 1;
        double e = 0.5 - Math.cos(d * Math.PI) / 2.0;
        return (float) (d * 2.0 + e) / 3.0F;
    }
    public float getSunAngle(float partial) { return getTimeOfDay(partial) * (float) (Math.PI * 2); }
    public int getMoonPhase() { return (int) (dayTime / 24000L % 8L + 8L) % 8; }
    public float getMoonBrightness() { return new float[]{1.0F, 0.75F, 0.5F, 0.25F, 0.0F, 0.25F, 0.5F, 0.75F}[getMoonPhase()]; }
    /**
     * The partial tick is ignored, unlike Minecraft, which blends the previous and current rain
     * level; getThunderLevel below does the same.
     */
    public float getRainLevel(float partial) { return rainLevel; }
    public void setRainLevel(float v) { rainLevel = v; }
    public float getThunderLevel(float partial) { return thunderLevel * rainLevel; }
    public void setThunderLevel(float v) { thunderLevel = v; }
    public boolean isRaining() { return rainLevel > 0.2F; }
    /**
     * No dimension check, unlike Minecraft, which gives false where there is no skylight or there
     * is a ceiling.
     */
    public boolean isThundering() { return getThunderLevel(1.0F) > 0.9F; }
    /**
     * Skips Minecraft's biome check that the precipitation there is rain, so snowy and dry biomes
     * count as raining too.
     */
    public boolean isRainingAt(BlockPos pos) { return isRaining() && canSeeSky(pos) && getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) <= pos.getY(); }
    // Céu à vista: nada acima na coluna que barre a luz do céu.
    @Override public boolean canSeeSky(BlockPos pos) {
        for (int y = pos.getY(); y <= maxY; y++) {
            BlockPos p = new BlockPos(pos.getX(), y, pos.getZ());
            BlockState s = getBlockState(p);
            if (!s.isAir() && !s.propagatesSkylightDown(this, p)) return false;
        }
        return true;
    }

    // --- entidades ---
    @Override public boolean addFreshEntity(Entity entity) {
        loadAround(entity.blockPosition().getX() >> 4, entity.blockPosition().getZ() >> 4);
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }
    public Iterable<Entity> getAllEntities() { return List.copyOf(entities); }
    public Iterable<Entity> entitiesForRendering() { return getAllEntities(); }
    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id) return e;
        return null;
    }
    @Override public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }
    @Override public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            T t = test.tryCast(e);
            if (t != null && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(t)) out.add(t);
        }
        return out;
    }
    @Override public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p && !e.isRemoved()) out.add(p);
        return out;
    }

    // --- efeitos (som e partículas não fazem nada) ---
    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}

    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, x, y, z, radius, false, interaction);
    }
    public Explosion explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        // Any interaction except NONE gives DESTROY, unlike Minecraft, which may choose
        // DESTROY_WITH_DECAY from the explosion drop-decay game rules.
        Explosion e = new Explosion(this, source, x, y, z, radius, fire, interaction == ExplosionInteraction.NONE ? Explosion.BlockInteraction.KEEP : Explosion.BlockInteraction.DESTROY);
        e.explode();
        e.finalizeExplosion(true);
        return e;
    }

    // --- capacidades (NeoForge) ---
    public <T, C> T getCapability(BlockCapability<T, C> cap, BlockPos pos, C context) {
        return getCapability(cap, pos, getBlockState(pos), getBlockEntity(pos), context);
    }
    public <T, C> T getCapability(BlockCapability<T, C> cap, BlockPos pos, BlockState state, BlockEntity be, C context) {
        return cap.getCapability(this, pos, state, be, context);
    }
    /**
     * Does nothing here; NeoForge uses it to mark the block capability caches at pos as stale.
     */
    public void invalidateCapabilities(BlockPos pos) {}

    // --- tick (o ServerLevel chama; um nível de cliente também pode chamar) ---
    private record TickerEntry(BlockState state, BlockEntityTicker<BlockEntity> ticker) {}
    private final Map<BlockEntity, TickerEntry> tickers = new IdentityHashMap<>();

    // Block entities novos recebem onLoad() no começo do próximo tick, como no NeoForge.
    private final List<BlockEntity> freshBlockEntities = new ArrayList<>();

    protected void tickBlockEntities() {
        if (!freshBlockEntities.isEmpty()) {
            List<BlockEntity> fresh = new ArrayList<>(freshBlockEntities);
            freshBlockEntities.clear();
            for (BlockEntity be : fresh) if (!be.isRemoved()) be.onLoad();
        }
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.isRemoved()) continue;
            BlockState st = getBlockState(be.getBlockPos());
            TickerEntry e = tickers.get(be);
            if (e == null || e.state() != st) tickers.put(be, e = new TickerEntry(st, tickerFor(st, be)));
            if (e.ticker() != null) e.ticker().tick(this, be.getBlockPos(), st, be);
        }
        tickers.keySet().removeIf(BlockEntity::isRemoved);
    }

    @SuppressWarnings("unchecked")
    private BlockEntityTicker<BlockEntity> tickerFor(BlockState st, BlockEntity be) {
        return st.getBlock() instanceof EntityBlock eb ? eb.getTicker(this, st, (BlockEntityType<BlockEntity>) be.getType()) : null;
    }

    protected void tickEntities() {
        for (Entity e : new ArrayList<>(entities)) {
            if (e.isRemoved()) continue;
            e.tick();
            if (e instanceof Player) loadAround(e.blockPosition().getX() >> 4, e.blockPosition().getZ() >> 4);
        }
        entities.removeIf(Entity::isRemoved);
    }

    /**
     * Closes nothing, unlike Minecraft, where closing a level also closes its chunk source.
     */
    @Override public void close() {}

    public enum ExplosionInteraction { NONE, BLOCK, TNT }
}
