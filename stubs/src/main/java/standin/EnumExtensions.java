// Substituto simples do NeoForge 21.1 (stand-in): cria as constantes de enum que a mod declara no seu enumExtensions.
package standin;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.neoforged.fml.common.asm.enumextension.EnumProxy;

/**
 * Como o carregador do NeoForge: o arquivo {@code enumExtensions} do neoforge.mods.toml lista, por entrada, o enum, o
 * nome da constante, o descritor do construtor e o campo {@link EnumProxy} com os argumentos; a constante é criada
 * por esse construtor, com o próximo ordinal, e entregue ao proxy.
 */
final class EnumExtensions {
    private EnumExtensions() {}

    static void load() throws Throwable {
        ClassLoader loader = EnumExtensions.class.getClassLoader();
        Map<Class<?>, Integer> added = new HashMap<>();
        for (JsonObject file : Mixins.listed("enumExtensions")) {
            for (JsonElement element : file.getAsJsonArray("entries")) {
                JsonObject entry = element.getAsJsonObject();
                Class<?> type = Class.forName(entry.get("enum").getAsString().replace('/', '.'), true, loader);
                JsonObject source = entry.getAsJsonObject("parameters");
                EnumProxy<?> proxy = (EnumProxy<?>) Class.forName(source.get("class").getAsString().replace('/', '.'), true, loader)
                        .getField(source.get("field").getAsString()).get(null);
                // o construtor compilado de um enum recebe antes o nome e o ordinal
                MethodType constructor = MethodType.fromMethodDescriptorString(entry.get("constructor").getAsString(), loader)
                        .insertParameterTypes(0, String.class, int.class);
                int ordinal = type.getEnumConstants().length + added.merge(type, 1, Integer::sum) - 1;
                List<Object> args = new ArrayList<>(List.of(entry.get("name").getAsString(), ordinal));
                args.addAll(Arrays.asList(proxy.getParameters()));
                proxy.setValue(MethodHandles.privateLookupIn(type, MethodHandles.lookup()).findConstructor(type, constructor).invokeWithArguments(args));
            }
        }
    }
}
