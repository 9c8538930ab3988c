// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.resources.model;

// Só passado ao mod pelo bake; o stand-in não assa modelos de JSON.
public interface ModelBaker {
}
