// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.resources.model;

// Só passado ao mod pelo bake: quem assa os modelos em JSON é o ModelBakery do host.
public interface ModelBaker {
}
