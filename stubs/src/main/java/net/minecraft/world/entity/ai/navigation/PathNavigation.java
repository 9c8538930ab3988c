// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class PathNavigation {
    protected final Mob mob;
    private boolean moving;
    private double targetX, targetY, targetZ, speed;

    protected PathNavigation(Mob mob, Level level) { this.mob = mob; }

    // sem busca de caminho: segue em linha reta até o alvo
    public boolean moveTo(double x, double y, double z, double speed) {
        targetX = x; targetY = y; targetZ = z; this.speed = speed;
        moving = true;
        return true;
    }
    public void stop() { moving = false; }
    // sem água simulada: flutuar não muda o caminho
    public void setCanFloat(boolean v) {}

    public void tick() {
        if (!moving) return;
        if (mob.distanceToSqr(targetX, targetY, targetZ) < 0.25) { moving = false; return; }
        mob.getMoveControl().setWantedPosition(targetX, targetY, targetZ, speed);
    }
}
