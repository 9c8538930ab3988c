// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ;
    protected boolean lookAtCooldown;

    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(double x, double y, double z) { wantedX = x; wantedY = y; wantedZ = z; lookAtCooldown = true; }
    public void setLookAt(Entity e, float maxYaw, float maxPitch) { setLookAt(e.getX(), e.getEyeY(), e.getZ()); }

    // vira a cabeça e o corpo direto para o alvo
    public void tick() {
        if (!lookAtCooldown) return;
        double dx = wantedX - mob.getX(), dy = wantedY - mob.getEyeY(), dz = wantedZ - mob.getZ();
        float yRot = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f;
        float xRot = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        mob.setYHeadRot(yRot);
        mob.setYRot(yRot);
        mob.setXRot(xRot);
        lookAtCooldown = false;
    }
}
