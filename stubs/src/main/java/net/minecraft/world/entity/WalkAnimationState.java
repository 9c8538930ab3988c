// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.entity;

public class WalkAnimationState {
    // sem passos simulados no stand-in: a animação de andar fica parada
    public float speed(float partialTick) { return 0; }
}
