// Substituto simples da API do Patchouli (stand-in): só os membros que o mod usa.
package vazkii.patchouli.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import net.minecraft.core.HolderLookup;

@FunctionalInterface
public interface IVariable {
    JsonElement unwrap();

    default String asString() {
        JsonElement e = unwrap();
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /**
     * Registries are ignored in this stub, unlike Patchouli, which keeps them.
     */
    static IVariable wrap(String s, HolderLookup.Provider registries) {
        JsonPrimitive value = new JsonPrimitive(s);
        return () -> value;
    }
}
