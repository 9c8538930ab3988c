// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.registries;

import com.mojang.datafixers.util.Either;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

/** Referência a um objeto ainda por registrar: sabe o id já; get() dá o valor depois do registro. */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;

    protected DeferredHolder(ResourceKey<R> key) { this.key = key; }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) { return new DeferredHolder<>(key); }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return create(ResourceKey.create(registryKey, id));
    }

    /**
     * Every call looks the holder up in the registry again and nothing is kept, whereas NeoForge
     * binds the holder once and reuses it.
     */
    @SuppressWarnings("unchecked")
    private Optional<Holder.Reference<R>> reference() {
        Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.get(key.registry());
        return registry == null ? Optional.empty() : registry.getHolder(key);
    }

    public Holder<R> getDelegate() {
        return reference().orElseThrow(() -> new IllegalStateException("Ainda não registrado: " + key));
    }

    @SuppressWarnings("unchecked")
    public T get() { return (T) getDelegate().value(); }

    public R value() { return get(); }
    public ResourceLocation getId() { return key.location(); }
    @Override public ResourceKey<R> getKey() { return key; }
    public boolean isBound() { return reference().map(Holder::isBound).orElse(false); }
    public boolean is(ResourceLocation id) { return key.location().equals(id); }
    public boolean is(ResourceKey<R> other) { return key == other; }
    public boolean is(Predicate<ResourceKey<R>> predicate) { return predicate.test(key); }
    public boolean is(TagKey<R> tag) { return reference().map(r -> r.is(tag)).orElse(false); }
    public Stream<TagKey<R>> tags() { return reference().map(Holder.Reference::tags).orElseGet(Stream::empty); }
    public Either<ResourceKey<R>, R> unwrap() { return Either.left(key); }
    public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }
    public Kind kind() { return Kind.REFERENCE; }

    @Override public boolean equals(Object o) { return this == o || o instanceof Holder<?> h && h.kind() == Kind.REFERENCE && h.unwrapKey().equals(unwrapKey()); }
    @Override public int hashCode() { return key.hashCode(); }
    @Override public String toString() { return "DeferredHolder{" + key + "}"; }
}
