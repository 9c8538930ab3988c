// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Extends AgeableMob directly, skipping Minecraft's AbstractVillager.
 */
public class Villager extends AgeableMob implements Npc {
    public Villager(EntityType<? extends Villager> type, Level level) { super(type, level); }
}
