// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.fml;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforgespi.language.IModInfo;

/** Uma mod carregada: id e informação; as configs ficam em memória (não há arquivo). */
public class ModContainer {
    private final IModInfo modInfo;

    public ModContainer(IModInfo modInfo, IEventBus eventBus) { this.modInfo = modInfo; }

    public String getModId() { return modInfo.getModId(); }
    public IModInfo getModInfo() { return modInfo; }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec) { spec.acceptConfig(new ModConfig()); }

    /** Pontos de extensão (tela de config...): nada no host os consulta. */
    public <T extends IExtensionPoint> void registerExtensionPoint(Class<T> point, T extension) {}
}
