// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.core;

import com.mojang.datafixers.util.Pair;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Registro em mapas, na ordem de inserção. */
public class MappedRegistry<T> implements WritableRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new HashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Holder.Reference<T>> intrusive = new IdentityHashMap<>();
    private final Map<T, Integer> ids = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();
    private final Map<DataMapType<T, ?>, Map<ResourceKey<T>, ?>> dataMaps = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    /** Holder criado pelo próprio objeto (Item, Block...) antes do registro; recebe a chave ao registrar. */
    public Holder.Reference<T> createIntrusiveHolder(T value) {
        Holder.Reference<T> registered = byValue.get(value);
        // Any registry here hands out intrusive holders, and a value already registered gets its
        // existing reference back. In Minecraft, a registry made without intrusive holders, or one
        // already frozen, throws instead.
        return registered != null ? registered : intrusive.computeIfAbsent(value, v -> new Holder.Reference<>(null, v));
    }

    public Holder.Reference<T> register(ResourceKey<T> key, T value) {
        // Throws on a key that is already registered.
        if (byKey.containsKey(key)) throw new IllegalStateException("Registro duplicado: " + key);
        // A value with no intrusive holder just gets a fresh reference here, and no write is ever
        // refused as frozen. In Minecraft an intrusive registry fails when the holder is missing,
        // and any registry throws once frozen.
        Holder.Reference<T> ref = intrusive.remove(value);
        if (ref == null) ref = new Holder.Reference<>(key, value);
        ref.bindKey(key);
        ref.bindValue(value);
        ids.put(value, byId.size());
        byId.add(ref);
        byLocation.put(key.location(), ref);
        byKey.put(key, ref);
        byValue.put(value, ref);
        return ref;
    }

    /** Liga as tags (conteúdo vindo dos dados); as tags ausentes ficam vazias. */
    public void bindTags(Map<TagKey<T>, List<Holder<T>>> newTags) {
        Map<Holder.Reference<T>, List<TagKey<T>>> perHolder = new IdentityHashMap<>();
        tags.values().forEach(n -> n.bind(List.of()));
        newTags.forEach((tag, holders) -> {
            getOrCreateTag(tag).bind(holders);
            for (Holder<T> h : holders) {
                // Direct holders stay in the tag's contents but get no tag back-link. Minecraft's
                // bindTags throws on a direct holder, or on one from another registry.
                if (h instanceof Holder.Reference<T> r) perHolder.computeIfAbsent(r, x -> new ArrayList<>()).add(tag);
            }
        });
        for (Holder.Reference<T> r : byId) r.bindTags(perHolder.getOrDefault(r, List.of()));
    }

    /** Host: troca o conteúdo de um mapa de dados (vindo dos dados). */
    public <A> void setDataMap(DataMapType<T, A> type, Map<ResourceKey<T>, A> values) { dataMaps.put(type, Map.copyOf(values)); }

    @SuppressWarnings("unchecked")
    public <A> A getData(DataMapType<T, A> type, ResourceKey<T> key) {
        return (A) dataMaps.getOrDefault(type, Map.of()).get(key);
    }

    public boolean isEmpty() { return byId.isEmpty(); }
    public int size() { return byId.size(); }
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().location();
    }
    public Optional<ResourceKey<T>> getResourceKey(T value) { return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key); }
    public int getId(T value) { return ids.getOrDefault(value, DEFAULT); }
    public T byId(int id) { return id >= 0 && id < byId.size() ? byId.get(id).value() : null; }
    public T get(ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byLocation.get(id);
        return ref == null ? null : ref.value();
    }
    public T get(ResourceKey<T> key) {
        Holder.Reference<T> ref = key == null ? null : byKey.get(key);
        return ref == null ? null : ref.value();
    }
    public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byLocation.keySet()); }
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> out = new LinkedHashSet<>();
        for (Holder.Reference<T> r : byId) out.add(new AbstractMap.SimpleImmutableEntry<>(r.key(), r.value()));
        return out;
    }
    public boolean containsKey(ResourceLocation id) { return byLocation.containsKey(id); }
    public boolean containsKey(ResourceKey<T> key) { return byKey.containsKey(key); }
    public Optional<Holder.Reference<T>> getHolder(int id) { return id >= 0 && id < byId.size() ? Optional.of(byId.get(id)) : Optional.empty(); }
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) { return Optional.ofNullable(byKey.get(key)); }
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }
    public Stream<Holder.Reference<T>> holders() { return List.copyOf(byId).stream(); }
    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) { return Optional.ofNullable(tags.get(tag)); }
    public HolderSet.Named<T> getOrCreateTag(TagKey<T> tag) { return tags.computeIfAbsent(tag, HolderSet.Named::new); }
    public Iterator<T> iterator() { return byId.stream().map(Holder.Reference::value).toList().iterator(); }

    public HolderLookup.RegistryLookup<T> asLookup() {
        MappedRegistry<T> self = this;
        return new HolderLookup.RegistryLookup<>() {
            public ResourceKey<? extends Registry<? extends T>> key() { return self.key; }
            public Stream<Holder.Reference<T>> listElements() { return self.holders(); }
            public Optional<Holder.Reference<T>> get(ResourceKey<T> key) { return self.getHolder(key); }
            public Optional<HolderSet.Named<T>> get(TagKey<T> tag) { return self.getTag(tag); }
        };
    }

    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
