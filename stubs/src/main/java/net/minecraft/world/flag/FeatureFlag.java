// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.flag;

public final class FeatureFlag {
    final int mask;

    FeatureFlag(int bit) { this.mask = 1 << bit; }
}
