// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL, CHUNK_GENERATION, SPAWNER, STRUCTURE, JOCKEY, EVENT, REINFORCEMENT, SPAWN_EGG, PATROL, TRIAL_SPAWNER
}
