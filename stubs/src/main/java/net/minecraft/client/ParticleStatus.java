// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client;

public enum ParticleStatus {
    ALL("options.particles.all");

    private final String key;

    ParticleStatus(String key) { this.key = key; }

    public String getKey() { return key; }
}
