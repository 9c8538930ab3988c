// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class RegistryCodecs {
    private RegistryCodecs() {}

    // Conjunto de elementos de um registro: "#tag", um id ou uma lista de ids (gravado como "#tag" ou lista).
    public static <E> Codec<HolderSet<E>> homogeneousList(ResourceKey<? extends Registry<E>> registryKey) {
        Codec<Either<String, List<String>>> raw = Codec.either(Codec.STRING, Codec.STRING.listOf());
        return new Codec<>() {
            public <T> DataResult<T> encode(HolderSet<E> input, DynamicOps<T> ops, T prefix) {
                // A direct set is always written as a list, even with one element. Minecraft
                // writes a single id as a bare string.
                return raw.encode(input.unwrapKey().<Either<String, List<String>>>map(k -> Either.left("#" + k.location()))
                        .orElseGet(() -> Either.right(input.stream().map(Holder::getRegisteredName).toList())), ops, prefix);
            }

            public <T> DataResult<Pair<HolderSet<E>, T>> decode(DynamicOps<T> ops, T input) {
                if (!(ops instanceof RegistryOps<T> registryOps)) return DataResult.error(() -> "Sem registros para achar " + input);
                Optional<HolderGetter<E>> getter = registryOps.getter(registryKey);
                if (getter.isEmpty()) return DataResult.error(() -> "Registro ausente: " + registryKey.location());
                return raw.decode(ops, input).flatMap(p -> {
                    List<String> ids = p.getFirst().map(List::of, l -> l);
                    // A one-element list holding "#name" is also read as a tag here. Minecraft
                    // only takes a tag as a plain string and rejects "#" inside a list.
                    if (ids.size() == 1 && ids.get(0).startsWith("#")) {
                        TagKey<E> tag = TagKey.create(registryKey, ResourceLocation.parse(ids.get(0).substring(1)));
                        return getter.get().get(tag).<DataResult<Pair<HolderSet<E>, T>>>map(s -> DataResult.success(Pair.of(s, p.getSecond())))
                                .orElseGet(() -> DataResult.error(() -> "Tag ausente: #" + tag.location()));
                    }
                    List<Holder<E>> holders = new ArrayList<>();
                    for (String id : ids) {
                        var holder = getter.get().get(ResourceKey.create(registryKey, ResourceLocation.parse(id)));
                        if (holder.isEmpty()) return DataResult.error(() -> "Elemento ausente em " + registryKey.location() + ": " + id);
                        holders.add(holder.get());
                    }
                    return DataResult.success(Pair.of(HolderSet.direct(holders), p.getSecond()));
                });
            }
        };
    }
}
