// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

// Câmera: posição e rotação definidas pelo host (setup) ou tiradas da entidade.
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private Entity entity;
    private float xRot;
    private float yRot;
    private boolean detached;

    public void setup(Entity entity, boolean detached, float partialTick) {
        this.entity = entity;
        this.detached = detached;
        if (entity != null) {
            this.position = entity.getEyePosition();
            this.xRot = entity.getXRot();
            this.yRot = entity.getYRot();
        }
    }

    public void setPosition(Vec3 position) { this.position = position; }

    public Vec3 getPosition() { return position; }

    public BlockPos getBlockPosition() { return BlockPos.containing(position.x, position.y, position.z); }

    public Entity getEntity() { return entity; }

    public float getXRot() { return xRot; }

    public float getYRot() { return yRot; }

    public boolean isDetached() { return detached; }

    public Quaternionf rotation() {
        return new Quaternionf().rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180F), -xRot * ((float) Math.PI / 180F), 0.0F);
    }
}
