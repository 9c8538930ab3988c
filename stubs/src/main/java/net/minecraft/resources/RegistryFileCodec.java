// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.resources;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;

// Elemento de um registro de dados citado pelo id ("minecraft:x") ou escrito por inteiro; o id é achado pelos
// registros do RegistryOps.
public final class RegistryFileCodec<E> implements Codec<Holder<E>> {
    private final ResourceKey<? extends Registry<E>> registryKey;
    private final Codec<E> elementCodec;

    private RegistryFileCodec(ResourceKey<? extends Registry<E>> registryKey, Codec<E> elementCodec) {
        this.registryKey = registryKey;
        this.elementCodec = elementCodec;
    }

    public static <E> RegistryFileCodec<E> create(ResourceKey<? extends Registry<E>> registryKey, Codec<E> elementCodec) {
        return new RegistryFileCodec<>(registryKey, elementCodec);
    }

    /**
     * Writes the id whenever the holder has a key, even with plain ops, where Minecraft writes the
     * element.
     */
    public <T> DataResult<T> encode(Holder<E> input, DynamicOps<T> ops, T prefix) {
        return input.unwrapKey().map(k -> ResourceLocation.CODEC.encode(k.location(), ops, prefix))
                .orElseGet(() -> elementCodec.encode(input.value(), ops, prefix));
    }

    public <T> DataResult<Pair<Holder<E>, T>> decode(DynamicOps<T> ops, T input) {
        if (ops.getStringValue(input).isError())
            return elementCodec.decode(ops, input).map(p -> Pair.of(Holder.direct(p.getFirst()), p.getSecond()));
        // Without RegistryOps this errors, whereas Minecraft then tries to decode the input as an
        // inline element.
        if (!(ops instanceof RegistryOps<T> registryOps)) return DataResult.error(() -> "Sem registros para achar " + input);
        return ResourceLocation.CODEC.decode(ops, input).flatMap(p -> registryOps.getter(registryKey)
                .flatMap(g -> g.get(ResourceKey.create(registryKey, p.getFirst())))
                .<DataResult<Pair<Holder<E>, T>>>map(h -> DataResult.success(Pair.of(h, p.getSecond())))
                .orElseGet(() -> DataResult.error(() -> "Elemento ausente em " + registryKey.location() + ": " + p.getFirst())));
    }
}
