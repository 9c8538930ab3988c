// Substituto simples da biblioteca DataFixerUpper da Mojang (stand-in): só os membros que o mod usa.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {

    static <R> DataResult<R> success(R result) { return new Success<>(result); }
    static <R> DataResult<R> error(Supplier<String> message) { return new Error<>(message, Optional.empty()); }
    /**
     * A null partial gives an error with no partial value in this stub, whereas DataFixerUpper
     * wraps the partial with Optional.of and so throws on null.
     */
    static <R> DataResult<R> error(Supplier<String> message, R partial) { return new Error<>(message, Optional.ofNullable(partial)); }

    Optional<R> result();
    Optional<R> partialOrResult();
    Optional<Error<R>> error();
    <T> DataResult<T> map(Function<? super R, ? extends T> f);
    <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f);
    DataResult<R> mapError(java.util.function.UnaryOperator<String> f);

    default boolean isSuccess() { return this instanceof Success<R>; }
    default boolean isError() { return this instanceof Error<R>; }
    default DataResult<R> ifSuccess(Consumer<? super R> c) { result().ifPresent(c); return this; }
    default R getOrThrow() { return getOrThrow(IllegalStateException::new); }
    default <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (this instanceof Success<R> s) return s.value();
        throw exception.apply(((Error<R>) this).message());
    }

    record Success<R>(R value) implements DataResult<R> {
        public Optional<R> result() { return Optional.of(value); }
        public Optional<R> partialOrResult() { return Optional.of(value); }
        public Optional<Error<R>> error() { return Optional.empty(); }
        public <T> DataResult<T> map(Function<? super R, ? extends T> f) { return new Success<>(f.apply(value)); }
        public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) { return f.apply(value); }
        public DataResult<R> mapError(java.util.function.UnaryOperator<String> f) { return this; }
    }

    /**
     * Results here carry no Lifecycle, unlike DataFixerUpper, where every success and error also
     * tracks one through map and flatMap.
     */
    record Error<R>(Supplier<String> messageSupplier, Optional<R> partialResult) implements DataResult<R> {
        public String message() { return messageSupplier.get(); }
        public Optional<R> result() { return Optional.empty(); }
        public Optional<R> partialOrResult() { return partialResult; }
        public Optional<Error<R>> error() { return Optional.of(this); }
        public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
            return new Error<>(messageSupplier, partialResult.map(f));
        }
        public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
            if (partialResult.isEmpty()) return new Error<>(messageSupplier, Optional.empty());
            DataResult<T> next = f.apply(partialResult.get());
            Supplier<String> msg = next.error().isPresent()
                    ? () -> message() + "; " + next.error().get().message() : messageSupplier;
            return new Error<>(msg, next.partialOrResult());
        }
        public DataResult<R> mapError(java.util.function.UnaryOperator<String> f) {
            return new Error<>(() -> f.apply(message()), partialResult);
        }
        @Override public String toString() { return "DataResult.Error[" + message() + "]"; }
    }
}
