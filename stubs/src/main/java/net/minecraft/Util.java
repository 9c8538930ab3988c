// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft;

import net.minecraft.resources.ResourceLocation;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

public class Util {
    public static <T, R> Function<T, R> memoize(Function<T, R> function) {
        Map<T, R> cache = new HashMap<>();
        return t -> {
            synchronized (cache) {
                return cache.computeIfAbsent(t, function);
            }
        };
    }

    public static <T, U, R> BiFunction<T, U, R> memoize(BiFunction<T, U, R> function) {
        Map<com.mojang.datafixers.util.Pair<T, U>, R> cache = new HashMap<>();
        return (t, u) -> {
            synchronized (cache) {
                return cache.computeIfAbsent(com.mojang.datafixers.util.Pair.of(t, u), p -> function.apply(t, u));
            }
        };
    }

    public static String makeDescriptionId(String type, ResourceLocation id) {
        return id == null ? type + ".unregistered_sadface" : type + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }
}
