// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.levelgen.structure.templatesystem;

// como colocar um modelo; o substituto coloca sem girar nem espelhar
public class StructurePlaceSettings {
}
