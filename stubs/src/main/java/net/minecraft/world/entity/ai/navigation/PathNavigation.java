// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    private boolean moving;
    private double targetX, targetY, targetZ, speed;
    private boolean canFloat;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    // sem busca de caminho: segue em linha reta até o alvo
    public boolean moveTo(double x, double y, double z, double speed) {
        targetX = x; targetY = y; targetZ = z; this.speed = speed;
        moving = true;
        return true;
    }
    public boolean moveTo(Entity e, double speed) { return moveTo(e.getX(), e.getY(), e.getZ(), speed); }
    public void stop() { moving = false; }
    public boolean isDone() { return !moving; }
    public boolean isInProgress() { return moving; }
    public void setCanFloat(boolean v) { canFloat = v; }
    public boolean canFloat() { return canFloat; }

    public void tick() {
        if (!moving) return;
        if (mob.distanceToSqr(targetX, targetY, targetZ) < 0.25) { moving = false; return; }
        mob.getMoveControl().setWantedPosition(targetX, targetY, targetZ, speed);
    }
}
