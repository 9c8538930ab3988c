// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

// voo sem física: anda em linha reta como o MoveControl
public class FlyingMoveControl extends MoveControl {
    /**
     * maxTurn and hoversInPlace are ignored.
     */
    public FlyingMoveControl(Mob mob, int maxTurn, boolean hoversInPlace) { super(mob); }
}
