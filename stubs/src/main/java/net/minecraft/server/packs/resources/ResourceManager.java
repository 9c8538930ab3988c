// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Unlike Minecraft's interface, this one has no listPacks method.
 */
public interface ResourceManager extends ResourceProvider {
    Set<String> getNamespaces();
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);
    Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter);
    List<Resource> getResourceStack(ResourceLocation location);

    enum Empty implements ResourceManager {
        INSTANCE;

        public Optional<Resource> getResource(ResourceLocation location) { return Optional.empty(); }
        public Set<String> getNamespaces() { return Set.of(); }
        public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) { return Map.of(); }
        public Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter) { return Map.of(); }
        public List<Resource> getResourceStack(ResourceLocation location) { return List.of(); }
    }
}
