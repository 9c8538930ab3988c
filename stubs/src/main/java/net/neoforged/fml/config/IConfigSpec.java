// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.fml.config;

public interface IConfigSpec {
    boolean isEmpty();

    /** Chamado quando a config é registrada por um ModContainer. */
    void acceptConfig(ModConfig config);

    /** Host: ao carregar a mod, lê (ou cria) o arquivo da config. */
    void load();
}
