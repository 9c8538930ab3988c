// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
