// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.network;

/** Ligação de rede; no substituto tudo corre no mesmo processo. */
public class Connection {
}
