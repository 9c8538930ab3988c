// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.server.level;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.scores.Scoreboard;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    // O overworld, o Nether e o End têm terreno e geram chunks; os outros níveis (os dos game tests) começam vazios.
    private final ChunkGenerator generator = dimension() == OVERWORLD || dimension() == NETHER || dimension() == END
            ? new ChunkGenerator(dimension()) : null;
    private boolean generating;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, server.registryAccess(), false);
        this.server = server;
    }

    // Tick do host: avança o tempo, roda os tickers dos block entities e as entidades.
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) dayTime++;
        tickBlockEntities();
        tickEntities();
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public ServerLevel getLevel() { return this; }
    @Override public ServerChunkCache getChunkSource() { return chunkSource; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    @Override public RecipeManager getRecipeManager() { return server.getRecipeManager(); }
    @Override public Scoreboard getScoreboard() { return server.getScoreboard(); }
    @Override public PotionBrewing potionBrewing() { return server.potionBrewing(); }

    @Override @SuppressWarnings("unchecked")
    public List<ServerPlayer> players() { return (List<ServerPlayer>) super.players(); }
    public Entity getEntity(UUID id) {
        // entidades removidas saem do índice na hora, mesmo antes de a lista ser limpa no tick
        for (Entity e : entities) if (!e.isRemoved() && e.getUUID().equals(id)) return e;
        return null;
    }
    public void addNewPlayer(ServerPlayer player) { player.unsetRemoved(); addFreshEntity(player); chunkSource.chunkMap.addPlayer(player); }
    // Um chunk carrega pela primeira vez: o gerador põe as features nele; depois os jogadores passam a vê-lo.
    @Override protected void onChunkLoaded(int x, int z) {
        ChunkPos pos = new ChunkPos(x, z);
        if (generator != null) {
            generating = true;
            try {
                generator.applyBiomeDecoration(this, new LevelChunk(this, pos));
            } finally {
                generating = false;
            }
        }
        chunkSource.chunkMap.chunkLoaded(pos);
    }
    // Na geração os blocos vão direto para o chunk, sem atualizar vizinhos nem carregar outros chunks.
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (!generating) return super.setBlock(pos, state, flags, recursionLeft);
        states.put(pos.immutable(), state);
        return true;
    }
    @Override public BlockState baseState(BlockPos pos) {
        return generator == null ? super.baseState(pos) : generator.getBaseState(pos.getY(), getMinBuildHeight());
    }
    @Override public int highestStoredY() { return generator == null ? super.highestStoredY() : Math.max(super.highestStoredY(), ChunkGenerator.SURFACE); }
    @Override public long getSeed() { return server.getWorldSeed(); }
    // Onde os jogadores nascem: sobre o terreno no meio do mundo (a origem num nível vazio).
    public BlockPos getSharedSpawnPos() { return generator == null ? BlockPos.ZERO : new BlockPos(0, ChunkGenerator.SURFACE + 1, 0); }
    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) { entities.remove(player); player.setRemoved(reason); }

    // Host: o cliente em processo (jogo local) recebe os blocos mudados com UPDATE_CLIENTS; sem cliente, nada.
    public static BiConsumer<ServerLevel, BlockPos> blockChanged = (level, pos) -> {};
    @Override public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) { blockChanged.accept(this, pos); }
    // Host: as posições com bloco, que vão ao cliente quando ele entra no nível.
    public Set<BlockPos> blockPositions() { return states.keySet(); }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return count; }

    @Override public String toString() { return "ServerLevel[" + dimension().location() + "]"; }
}
