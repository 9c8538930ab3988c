// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

// Câmera no olho da entidade (o jogador local), virada como ela; antes do primeiro quadro, na origem e sem entidade.
public class Camera {
    private Entity entity;
    private boolean detached;
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf().rotationY((float) Math.PI);

    // Cada quadro: a câmera vai ao olho da entidade (o host não tem terceira pessoa).
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        this.entity = entity;
        this.detached = detached;
        // Detached and mirrored never move the camera here, unlike vanilla, which offsets it for
        // third person.
        this.position = entity.getEyePosition(partialTick);
        rotation.rotationYXZ((float) Math.PI - entity.getYRot() * Mth.DEG_TO_RAD, -entity.getXRot() * Mth.DEG_TO_RAD, 0.0F);
    }

    public Vec3 getPosition() { return position; }

    public Entity getEntity() { return entity; }

    public boolean isDetached() { return detached; }

    public Quaternionf rotation() { return rotation; }
}
