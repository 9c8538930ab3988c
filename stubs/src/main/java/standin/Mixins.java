// Substituto simples do NeoForge 21.1 (stand-in): aplica as injeções de Mixin da mod nos pontos do host que as chamam.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * O carregador lê os arquivos de Mixin que o neoforge.mods.toml lista e guarda cada {@code @Inject} estático; o
 * método do host chama {@link #inject} no ponto (HEAD/TAIL) e os tratadores da mod rodam com os mesmos argumentos.
 */
public final class Mixins {
    private static final Map<String, List<Method>> HANDLERS = new HashMap<>();

    private Mixins() {}

    /** Os arquivos JSON que o neoforge.mods.toml da mod lista na chave dada ({@code config}, {@code enumExtensions}). */
    static List<JsonObject> listed(String key) throws IOException {
        ClassLoader loader = Mixins.class.getClassLoader();
        List<JsonObject> files = new ArrayList<>();
        String toml;
        try (InputStream in = loader.getResourceAsStream("META-INF/neoforge.mods.toml")) {
            if (in == null) return files;
            toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher m = Pattern.compile("(?m)^" + key + "\\s*=\\s*\"([^\"]+)\"").matcher(toml);
        while (m.find()) {
            try (InputStream in = loader.getResourceAsStream(m.group(1))) {
                files.add(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
            }
        }
        return files;
    }

    static void load() throws Exception {
        ClassLoader loader = Mixins.class.getClassLoader();
        for (JsonObject config : listed("config")) {
            for (JsonElement name : config.getAsJsonArray("mixins")) {
                Class<?> mixin = Class.forName(config.get("package").getAsString() + "." + name.getAsString(), true, loader);
                for (Class<?> target : targets(mixin)) {
                    for (Method handler : mixin.getDeclaredMethods()) {
                        Inject inject = handler.getAnnotation(Inject.class);
                        if (inject == null) continue;
                        handler.setAccessible(true);
                        for (String method : inject.method()) {
                            for (var at : inject.at()) {
                                HANDLERS.computeIfAbsent(target.getName() + "#" + method + "@" + at.value(), k -> new ArrayList<>()).add(handler);
                            }
                        }
                    }
                }
            }
        }
    }

    /** Os alvos de {@code @Mixin} (anotação que só fica no arquivo .class, lida com o ASM). */
    private static List<Class<?>> targets(Class<?> mixin) throws Exception {
        List<Class<?>> targets = new ArrayList<>();
        try (InputStream in = mixin.getClassLoader().getResourceAsStream(mixin.getName().replace('.', '/') + ".class")) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (!descriptor.equals(Type.getDescriptor(Mixin.class))) return null;
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visit(String n, Object value) {
                                    try {
                                        targets.add(Class.forName(((Type) value).getClassName(), false, mixin.getClassLoader()));
                                    } catch (ClassNotFoundException e) {
                                        throw new IllegalStateException(e);
                                    }
                                }
                            };
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
        }
        return targets;
    }

    /** Chamado pelo host em {@code at} ("HEAD" ou "TAIL") do método estático {@code method} de {@code target}. */
    public static void inject(Class<?> target, String method, String at, Object... args) {
        for (Method handler : HANDLERS.getOrDefault(target.getName() + "#" + method + "@" + at, List.of())) {
            Object[] full = java.util.Arrays.copyOf(args, args.length + 1);
            full[args.length] = new CallbackInfo(method, false);
            try {
                handler.invoke(null, full);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
            }
        }
    }
}
