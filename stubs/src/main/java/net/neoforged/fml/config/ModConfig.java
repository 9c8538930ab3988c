// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.fml.config;

import java.util.Locale;

/** Uma config registrada por uma mod: a especificação e o arquivo em config/ (<modid>-<tipo>.toml). */
public class ModConfig {
    public enum Type { COMMON, CLIENT }

    private final IConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, IConfigSpec spec, String modId) {
        this.spec = spec;
        this.fileName = modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }

    public IConfigSpec getSpec() { return spec; }
    public String getFileName() { return fileName; }
}
