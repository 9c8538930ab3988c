// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.core;

import com.mojang.datafixers.util.Either;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

public interface Holder<T> {
    T value();
    boolean isBound();
    boolean is(ResourceLocation id);
    boolean is(ResourceKey<T> key);
    boolean is(Predicate<ResourceKey<T>> predicate);
    boolean is(TagKey<T> tag);
    Stream<TagKey<T>> tags();
    Either<ResourceKey<T>, T> unwrap();
    Optional<ResourceKey<T>> unwrapKey();
    Kind kind();

    default boolean is(Holder<T> other) { return other == this || unwrapKey().isPresent() && unwrapKey().equals(other.unwrapKey()); }
    default ResourceKey<T> getKey() { return unwrapKey().orElse(null); }
    default String getRegisteredName() { return unwrapKey().map(k -> k.location().toString()).orElse("[unregistered]"); }

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    enum Kind { REFERENCE, DIRECT }

    record Direct<T>(T value) implements Holder<T> {
        public boolean isBound() { return true; }
        public boolean is(ResourceLocation id) { return false; }
        public boolean is(ResourceKey<T> key) { return false; }
        public boolean is(Predicate<ResourceKey<T>> predicate) { return false; }
        public boolean is(TagKey<T> tag) { return false; }
        public Stream<TagKey<T>> tags() { return Stream.empty(); }
        public Either<ResourceKey<T>, T> unwrap() { return Either.right(value); }
        public Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }
        public Kind kind() { return Kind.DIRECT; }
    }

    /** Entrada de um registro: sabe a chave, o valor e as tags a que pertence. */
    class Reference<T> implements Holder<T> {
        private ResourceKey<T> key;
        private T value;
        private Set<TagKey<T>> tags = Set.of();

        protected Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        /**
         * Takes the value directly and no owner, while the game's createStandAlone takes an owner
         * and a key and leaves the value to be bound later.
         */
        public static <T> Reference<T> createStandAlone(ResourceKey<T> key, T value) { return new Reference<>(key, value); }

        public ResourceKey<T> key() {
            if (key == null) throw new IllegalStateException("Holder sem chave ainda: " + value);
            return key;
        }

        public T value() {
            if (value == null) throw new IllegalStateException("Holder sem valor ainda: " + key);
            return value;
        }

        public void bindKey(ResourceKey<T> key) { this.key = key; }
        public void bindValue(T value) { this.value = value; }
        public void bindTags(java.util.Collection<TagKey<T>> tags) { this.tags = Set.copyOf(new HashSet<>(tags)); }

        public boolean isBound() { return key != null && value != null; }
        /**
         * With no key bound, this and is(Predicate) return false and unwrapKey gives an empty
         * Optional, where the game calls key() and throws.
         */
        public boolean is(ResourceLocation id) { return key != null && key.location().equals(id); }
        public boolean is(ResourceKey<T> key) { return this.key == key; }
        public boolean is(Predicate<ResourceKey<T>> predicate) { return key != null && predicate.test(key); }
        public boolean is(TagKey<T> tag) { return tags.contains(tag); }
        public Stream<TagKey<T>> tags() { return tags.stream(); }
        public Either<ResourceKey<T>, T> unwrap() { return Either.left(key()); }
        public Optional<ResourceKey<T>> unwrapKey() { return Optional.ofNullable(key); }
        public Kind kind() { return Kind.REFERENCE; }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
