// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

// Câmera parada: o host não a move, então fica na origem, sem entidade, virada como com rotação zero.
public class Camera {
    public Vec3 getPosition() { return Vec3.ZERO; }

    public Entity getEntity() { return null; }

    public Quaternionf rotation() { return new Quaternionf().rotationY((float) Math.PI); }
}
