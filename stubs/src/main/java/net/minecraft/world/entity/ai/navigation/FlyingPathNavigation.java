// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class FlyingPathNavigation extends PathNavigation {
    public FlyingPathNavigation(Mob mob, Level level) { super(mob, level); }

    // sem busca de caminho no stand-in: portas não mudam a linha reta
    public void setCanOpenDoors(boolean v) {}
    public void setCanPassDoors(boolean v) {}
}
