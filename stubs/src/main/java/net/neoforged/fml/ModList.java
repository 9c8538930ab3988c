// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** Mods presentes: só as que o host adiciona (a mod, "minecraft" e "neoforge"). */
public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();
    private final List<String> present = new ArrayList<>(List.of("minecraft", "neoforge"));

    public static ModList get() { return INSTANCE; }

    /** Host: acrescenta uma mod carregada. */
    public void addContainer(ModContainer container) {
        containers.put(container.getModId(), container);
        if (!present.contains(container.getModId())) present.add(container.getModId());
    }

    /** Host: marca uma mod de compat como instalada (ou não) sem contêiner. */
    public void setLoaded(String modId, boolean loaded) {
        if (!loaded) present.remove(modId);
        else if (!present.contains(modId)) present.add(modId);
    }

    public boolean isLoaded(String modId) { return present.contains(modId); }
    public int size() { return present.size(); }
    /**
     * Only host-added containers exist, so "minecraft" and "neoforge" give empty here, unlike
     * NeoForge.
     */
    public Optional<? extends ModContainer> getModContainerById(String modId) { return Optional.ofNullable(containers.get(modId)); }
}
