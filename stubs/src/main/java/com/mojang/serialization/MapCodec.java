// Substituto simples da biblioteca DataFixerUpper da Mojang (stand-in): só os membros que o mod usa.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.datafixers.util.Unit;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

/** Codec de campos dentro de um mapa (objeto JSON, CompoundTag). */
public abstract class MapCodec<A> {

    /**
     * Fields arrive as a Map keyed by String, and encode writes into a mutable Map, while the
     * library reads through MapLike and writes through a RecordBuilder.
     */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

    /** Escreve os campos de {@code input} em {@code out}. */
    public abstract <T> DataResult<?> encode(A input, DynamicOps<T> ops, Map<String, T> out);

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) { return DataResult.success(value.get()); }
            public <T> DataResult<?> encode(A input, DynamicOps<T> ops, Map<String, T> out) { return DataResult.success(Unit.INSTANCE); }
        };
    }

    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                Map<String, T> out = new LinkedHashMap<>();
                DataResult<?> r = self.encode(input, ops, out);
                if (r.isError()) return DataResult.error(() -> r.error().get().message());
                Map<T, T> keyed = new LinkedHashMap<>();
                out.forEach((k, v) -> keyed.put(ops.createString(k), v));
                return ops.mergeToMap(prefix, keyed);
            }
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStringMap(input).flatMap(m -> self.decode(ops, m)).map(a -> Pair.of(a, ops.empty()));
            }
            @Override public String toString() { return self.toString(); }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return RecordCodecBuilder.of(getter, this); }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    public <S> MapCodec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                    Function<? super S, ? extends DataResult<? extends A>> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> input) {
                return self.decode(ops, input).flatMap(a -> to.apply(a).map(s -> (S) s));
            }
            public <T> DataResult<?> encode(S input, DynamicOps<T> ops, Map<String, T> out) {
                DataResult<? extends A> a = from.apply(input);
                return a.isError() ? a : self.encode(a.getOrThrow(), ops, out);
            }
        };
    }
}
