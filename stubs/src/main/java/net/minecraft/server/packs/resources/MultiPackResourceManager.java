// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Stream;

/** Recursos lidos de pastas "raiz/<assets|data>/<ns>/<caminho>"; as raízes posteriores têm prioridade. */
public class MultiPackResourceManager implements ResourceManager {
    private final PackType type;
    private final List<Path> roots;

    /**
     * Takes plain directory roots instead of Minecraft's list of pack objects, so no pack metadata
     * or filter sections are read; a root later in the list overrides an earlier one for the same
     * location.
     */
    public MultiPackResourceManager(PackType type, List<Path> roots) {
        this.type = type;
        this.roots = List.copyOf(roots);
    }

    private Path file(Path root, ResourceLocation id) {
        return root.resolve(type.getDirectory()).resolve(id.getNamespace()).resolve(id.getPath());
    }

    public Optional<Resource> getResource(ResourceLocation location) {
        for (int i = roots.size() - 1; i >= 0; i--) {
            Path f = file(roots.get(i), location);
            if (Files.isRegularFile(f)) return Optional.of(new Resource(() -> Files.newInputStream(f)));
        }
        return Optional.empty();
    }

    public Set<String> getNamespaces() {
        Set<String> out = new TreeSet<>();
        for (Path root : roots) {
            Path dir = root.resolve(type.getDirectory());
            if (!Files.isDirectory(dir)) continue;
            try (Stream<Path> s = Files.list(dir)) {
                s.filter(Files::isDirectory).forEach(p -> out.add(p.getFileName().toString()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }

    public List<Resource> getResourceStack(ResourceLocation location) {
        List<Resource> out = new ArrayList<>();
        for (Path root : roots) {
            Path f = file(root, location);
            if (Files.isRegularFile(f)) out.add(new Resource(() -> Files.newInputStream(f)));
        }
        return out;
    }

    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        listResourceStacks(path, filter).forEach((id, stack) -> out.put(id, stack.get(stack.size() - 1)));
        return out;
    }

    // Cada recurso com todas as suas cópias, na ordem das raízes (a última é a que vence).
    public Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, List<Resource>> out = new TreeMap<>();
        for (Path root : roots) {
            for (String ns : getNamespaces()) {
                Path dir = root.resolve(type.getDirectory()).resolve(ns).resolve(path);
                if (!Files.isDirectory(dir)) continue;
                List<Path> files = new ArrayList<>();
                try (Stream<Path> s = Files.walk(dir)) {
                    s.filter(Files::isRegularFile).forEach(files::add);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                Path base = root.resolve(type.getDirectory()).resolve(ns);
                for (Path f : files) {
                    ResourceLocation id = ResourceLocation.tryBuild(ns, base.relativize(f).toString().replace('\\', '/'));
                    if (id != null && filter.test(id))
                        out.computeIfAbsent(id, k -> new ArrayList<>()).add(new Resource(() -> Files.newInputStream(f)));
                }
            }
        }
        return out;
    }
}
