// Substituto simples da biblioteca DataFixerUpper da Mojang (stand-in): só os membros que o mod usa.
package com.mojang.datafixers.util;

import java.util.Optional;
import java.util.function.Function;

public abstract class Either<L, R> {
    private Either() {}

    public abstract Optional<L> left();
    public abstract Optional<R> right();

    public static <L, R> Either<L, R> left(L value) { return new Left<>(value); }
    public static <L, R> Either<L, R> right(R value) { return new Right<>(value); }

    public <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r) {
        return left().isPresent() ? l.apply(left().get()) : r.apply(right().get());
    }
    public static <U> U unwrap(Either<? extends U, ? extends U> e) { return e.map(Function.identity(), Function.identity()); }

    private static final class Left<L, R> extends Either<L, R> {
        private final L value;
        Left(L value) { this.value = value; }
        public Optional<L> left() { return Optional.of(value); }
        public Optional<R> right() { return Optional.empty(); }
        @Override public String toString() { return "Left[" + value + "]"; }
        @Override public boolean equals(Object o) { return o instanceof Left<?, ?> l && java.util.Objects.equals(value, l.value); }
        @Override public int hashCode() { return java.util.Objects.hashCode(value); }
    }

    private static final class Right<L, R> extends Either<L, R> {
        private final R value;
        Right(R value) { this.value = value; }
        public Optional<L> left() { return Optional.empty(); }
        public Optional<R> right() { return Optional.of(value); }
        @Override public String toString() { return "Right[" + value + "]"; }
        @Override public boolean equals(Object o) { return o instanceof Right<?, ?> r && java.util.Objects.equals(value, r.value); }
        @Override public int hashCode() { return java.util.Objects.hashCode(value); }
    }
}
