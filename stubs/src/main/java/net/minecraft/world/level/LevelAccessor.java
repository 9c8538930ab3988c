// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public interface LevelAccessor extends LevelReader, LevelWriter, EntityGetter {
    MinecraftServer getServer();
    RandomSource getRandom();
    long getGameTime();
    default long dayTime() { return getGameTime(); }
    default Difficulty getDifficulty() { return Difficulty.NORMAL; }
    default void blockUpdated(BlockPos pos, Block block) {}
    default void scheduleTick(BlockPos pos, Block block, int delay) {}
    default void scheduleTick(BlockPos pos, Fluid fluid, int delay) {}
    default void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source) { playSound(player, pos, sound, source, 1.0F, 1.0F); }
    default void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    default void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
    default void levelEvent(Player player, int type, BlockPos pos, int data) {}
    default void levelEvent(int type, BlockPos pos, int data) { levelEvent(null, type, pos, data); }
}
