// Substituto simples do NeoForge 21.1 (stand-in): as cinco mods de compat instaladas e os plugins da mod achados como cada uma os acha.
package standin;

import java.lang.annotation.Annotation;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import com.blamejared.crafttweaker.api.CraftTweakerAPI;
import com.blamejared.crafttweaker.api.annotation.ZenRegister;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugins;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.library.JeiHost;
import net.neoforged.fml.ModList;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.impl.JadeHost;
import vazkii.patchouli.common.item.PatchouliItems;
import vazkii.patchouli.impl.PatchouliHost;

/**
 * JEI, Jade, Patchouli, KubeJS e CraftTweaker instalados: o ModList os dá como carregados; as classes anotadas saem dos
 * dados de varredura (como os do FML), o KubeJS lê o kubejs.plugins.txt e o Patchouli os livros dos dados.
 */
public final class Compat {
    public static final JeiHost JEI = new JeiHost();
    public static final JadeHost JADE = new JadeHost();
    public static final KubeJSPlugins KUBEJS = new KubeJSPlugins();
    private static Map<String, List<String>> scan;

    private Compat() {}

    /** Ao carregar a mod: Jade, KubeJS, as classes @ZenRegister do CraftTweaker, o item e os livros do Patchouli. */
    static void load() {
        for (String mod : List.of("jei", "jade", "patchouli", "kubejs", "crafttweaker")) ModList.get().setLoaded(mod, true);
        JADE.load(instances(WailaPlugin.class).toArray(IWailaPlugin[]::new));
        KUBEJS.load();
        annotated(ZenRegister.class).forEach(CraftTweakerAPI::register);
        PatchouliItems.register();
        PatchouliHost.load();
    }

    /** JEI: os plugins @JeiPlugin, quando o cliente entra no mundo. */
    static void joinClient() {
        JEI.load(instances(JeiPlugin.class).toArray(IModPlugin[]::new));
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> instances(Class<? extends Annotation> annotation) {
        List<T> out = new ArrayList<>();
        try {
            for (Class<?> c : annotated(annotation)) out.add((T) c.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** As classes da mod (pacote brinotro, na pasta ou no jar de classes) com a anotação, lidas com ASM sem carregá-las. */
    private static List<Class<?>> annotated(Class<? extends Annotation> annotation) {
        if (scan == null) {
            scan = new HashMap<>();
            try {
                Path location = Path.of(brinotro.BrinoTro.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                Path root = Files.isDirectory(location) ? location : FileSystems.newFileSystem(location).getPath("/");
                try (var files = Files.walk(root.resolve("brinotro"))) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                        ClassReader reader = new ClassReader(Files.readAllBytes(file));
                        reader.accept(new ClassVisitor(Opcodes.ASM9) {
                            @Override public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                                scan.computeIfAbsent(descriptor, k -> new ArrayList<>()).add(reader.getClassName().replace('/', '.'));
                                return null;
                            }
                        }, ClassReader.SKIP_CODE);
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Varredura das classes da mod: " + e, e);
            }
        }
        List<Class<?>> out = new ArrayList<>();
        try {
            for (String name : scan.getOrDefault(Type.getDescriptor(annotation), List.of())) out.add(Class.forName(name));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
