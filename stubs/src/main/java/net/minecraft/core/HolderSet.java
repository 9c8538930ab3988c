// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.core;

import com.mojang.datafixers.util.Either;
import net.minecraft.tags.TagKey;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    List<Holder<T>> contents();
    Optional<TagKey<T>> unwrapKey();
    Either<TagKey<T>, List<Holder<T>>> unwrap();

    default Stream<Holder<T>> stream() { return contents().stream(); }
    default int size() { return contents().size(); }
    default Holder<T> get(int index) { return contents().get(index); }
    default boolean contains(Holder<T> holder) { return contents().contains(holder); }
    default Iterator<Holder<T>> iterator() { return contents().iterator(); }
    @SafeVarargs
    static <T> Direct<T> direct(Holder<T>... holders) { return new Direct<>(List.of(holders)); }
    static <T> Direct<T> direct(List<? extends Holder<T>> holders) { return new Direct<>(List.copyOf(holders)); }

    final class Direct<T> implements HolderSet<T> {
        private final List<Holder<T>> contents;

        Direct(List<Holder<T>> contents) { this.contents = contents; }

        public List<Holder<T>> contents() { return contents; }
        public Optional<TagKey<T>> unwrapKey() { return Optional.empty(); }
        public Either<TagKey<T>, List<Holder<T>>> unwrap() { return Either.right(contents); }
        @Override public String toString() { return "DirectSet" + contents; }
    }

    /** Conjunto de uma tag; o registro preenche o conteúdo ao ligar as tags. */
    class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        private List<Holder<T>> contents = List.of();

        /**
         * Takes only the tag key. Minecraft's Named constructor also takes the owning registry.
         */
        public Named(TagKey<T> key) { this.key = key; }

        public void bind(List<Holder<T>> contents) { this.contents = List.copyOf(contents); }
        public List<Holder<T>> contents() { return contents; }
        public Optional<TagKey<T>> unwrapKey() { return Optional.of(key); }
        public Either<TagKey<T>, List<Holder<T>>> unwrap() { return Either.left(key); }
        @Override public String toString() { return "NamedSet(" + key + ")" + contents; }
    }
}
