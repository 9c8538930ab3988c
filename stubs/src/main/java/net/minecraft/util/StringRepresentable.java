// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.datafixers.util.Pair;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public interface StringRepresentable {
    String getSerializedName();

    static <E extends Enum<E> & StringRepresentable> EnumCodec<E> fromEnum(Supplier<E[]> values) {
        return new EnumCodec<>(values.get());
    }

    /** Codec de enum pelo nome serializado. */
    class EnumCodec<E extends Enum<E> & StringRepresentable> implements Codec<E> {
        private final Map<String, E> byName = new HashMap<>();
        private final Codec<E> codec;

        public EnumCodec(E[] values) {
            for (E e : values) byName.put(e.getSerializedName(), e);
            // Only names are accepted, while the game's enum codec also reads and writes ordinals
            // under compressed ops.
            codec = Codec.STRING.comapFlatMap(s -> {
                E e = byName.get(s);
                return e != null ? DataResult.success(e) : DataResult.error(() -> "Valor desconhecido: " + s);
            }, StringRepresentable::getSerializedName);
        }

        public <T> DataResult<T> encode(E input, DynamicOps<T> ops, T prefix) { return codec.encode(input, ops, prefix); }
        public <T> DataResult<Pair<E, T>> decode(DynamicOps<T> ops, T input) { return codec.decode(ops, input); }
    }
}
