// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.scores.Scoreboard;

// Mundo do cliente: um Level com isClientSide = true; receitas, placar e poções vêm do host.
public class ClientLevel extends Level {
    private final ClientChunkCache chunkSource = new ClientChunkCache(this);
    private final RecipeManager recipeManager;
    private final Scoreboard scoreboard;
    private final PotionBrewing potionBrewing;

    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess, RecipeManager recipeManager, Scoreboard scoreboard, PotionBrewing potionBrewing) {
        super(dimension, registryAccess, true);
        this.recipeManager = recipeManager;
        this.scoreboard = scoreboard;
        this.potionBrewing = potionBrewing;
    }

    // Um tique do cliente: o tempo anda, os tickers de cliente dos block entities e as entidades rodam.
    public void tick() {
        gameTime++;
        dayTime++;
        tickBlockEntities();
        tickEntities();
    }

    // Host: o terreno gerado vem do nível do servidor (no jogo chega com os chunks); sem ele, ar.
    public Level terrain;
    @Override public BlockState baseState(BlockPos pos) { return terrain == null ? super.baseState(pos) : terrain.baseState(pos); }

    public void setGameTime(long time) { gameTime = time; }

    @Override
    public ClientChunkCache getChunkSource() { return chunkSource; }

    @Override
    public RecipeManager getRecipeManager() { return recipeManager; }

    @Override
    public Scoreboard getScoreboard() { return scoreboard; }

    @Override
    public PotionBrewing potionBrewing() { return potionBrewing; }

    // O cliente não tem servidor próprio.
    @Override
    public net.minecraft.server.MinecraftServer getServer() { return null; }

    public Iterable<Entity> entitiesForRendering() { return java.util.List.copyOf(entities); }
}
