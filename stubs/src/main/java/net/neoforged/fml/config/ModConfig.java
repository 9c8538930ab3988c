// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.fml.config;

public class ModConfig {
    public enum Type { COMMON, CLIENT }
}
