// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

/** Conjunto de registros por chave; também é um HolderLookup.Provider. */
public interface RegistryAccess extends HolderLookup.Provider {
    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);
    Stream<RegistryEntry<?>> registries();

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Registro ausente: " + key.location()));
    }

    default Stream<ResourceKey<? extends Registry<?>>> listRegistries() { return registries().map(RegistryEntry::key); }

    default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registry(key).map(Registry::asLookup);
    }

    /** Os registros fixos mais registros vazios para cada registro de dados (o servidor guarda um). */
    static Frozen createStandIn() {
        Map<ResourceKey<?>, Registry<?>> all = new LinkedHashMap<>();
        BuiltInRegistries.REGISTRY.forEach(r -> all.put(r.key(), r));
        for (ResourceKey<? extends Registry<?>> key : Registries.DYNAMIC) all.put(key, newRegistry(key));
        return new ImmutableRegistryAccess(all.values().stream().toList());
    }

    @SuppressWarnings("unchecked")
    private static <T> Registry<T> newRegistry(ResourceKey<? extends Registry<?>> key) {
        return new MappedRegistry<>((ResourceKey<? extends Registry<T>>) key);
    }

    static Frozen fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        // Copies the registries present at the moment of the call. Minecraft's version looks each
        // one up in the given registry on every call, so registries added later are seen there but
        // not here.
        return new ImmutableRegistryAccess(registries.stream().map(r -> (Registry<?>) r).toList());
    }

    interface Frozen extends RegistryAccess {}

    record RegistryEntry<T>(ResourceKey<? extends Registry<T>> key, Registry<T> value) {
        static <T> RegistryEntry<T> of(Registry<T> registry) { return new RegistryEntry<>(registry.key(), registry); }
    }

    class ImmutableRegistryAccess implements Frozen {
        private final Map<ResourceKey<?>, Registry<?>> registries = new LinkedHashMap<>();

        public ImmutableRegistryAccess(java.util.List<? extends Registry<?>> registries) {
            for (Registry<?> r : registries) this.registries.put(r.key(), r);
        }

        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            return Optional.ofNullable((Registry<E>) registries.get(key));
        }

        public Stream<RegistryEntry<?>> registries() { return registries.values().stream().map(RegistryEntry::of); }

    }
}
