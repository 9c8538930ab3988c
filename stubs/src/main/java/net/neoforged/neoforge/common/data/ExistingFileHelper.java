// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.common.data;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;

// Sabe se um recurso já existe (nas pastas dadas ou gerado nesta execução); desligado, aceita tudo. Texturas são arte
// que o host não tem (a que falta é um espaço em branco): contam como existentes.
public class ExistingFileHelper {
    private final List<Path> roots;
    private final boolean enable;
    private final Set<String> generated = new HashSet<>();

    public ExistingFileHelper(Collection<Path> roots, boolean enable) {
        this.roots = List.copyOf(roots);
        this.enable = enable;
    }

    private static String path(ResourceLocation loc, PackOutput.Target target, String suffix, String prefix) {
        String dir = target == PackOutput.Target.RESOURCE_PACK ? "assets" : "data";
        return dir + "/" + loc.getNamespace() + "/" + (prefix.isEmpty() ? "" : prefix + "/") + loc.getPath() + suffix;
    }

    public boolean exists(ResourceLocation loc, PackOutput.Target target, String suffix, String prefix) {
        if (!enable || loc.getNamespace().equals("minecraft") || prefix.equals("textures")) return true;
        String p = path(loc, target, suffix, prefix);
        return generated.contains(p) || roots.stream().anyMatch(r -> Files.exists(r.resolve(p)));
    }

    public void trackGenerated(ResourceLocation loc, PackOutput.Target target, String suffix, String prefix) {
        generated.add(path(loc, target, suffix, prefix));
    }
}
