// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.common.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

// Roda as funções do RegistrySetBuilder e grava cada entrada dos mods dados como JSON do seu registro dinâmico.
public class DatapackBuiltinEntriesProvider implements DataProvider {
    // Codec de elemento por registro dinâmico; referências a outros elementos são gravadas pelo id.
    private static final Map<ResourceKey<? extends Registry<?>>, Codec<?>> ELEMENT_CODECS = Map.of(
            Registries.CONFIGURED_FEATURE, ConfiguredFeature.DIRECT_CODEC,
            Registries.PLACED_FEATURE, PlacedFeature.DIRECT_CODEC,
            Registries.DAMAGE_TYPE, DamageType.DIRECT_CODEC,
            NeoForgeRegistries.Keys.BIOME_MODIFIERS, BiomeModifier.DIRECT_CODEC);

    private final PackOutput output;
    private final CompletableFuture<HolderLookup.Provider> registries;
    private final RegistrySetBuilder builder;
    private final Set<String> modIds;

    public DatapackBuiltinEntriesProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries,
                                          RegistrySetBuilder datapackEntriesBuilder, Set<String> modIds) {
        this.output = output;
        this.registries = registries;
        this.builder = datapackEntriesBuilder;
        this.modIds = modIds;
    }

    // Um registro montado aqui: referências por chave, ligadas ao valor quando registradas.
    static final class Built<T> implements HolderLookup.RegistryLookup<T> {
        final ResourceKey<? extends Registry<? extends T>> key;
        final Map<ResourceKey<T>, Holder.Reference<T>> entries = new LinkedHashMap<>();
        final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();

        Built(ResourceKey<? extends Registry<? extends T>> key) { this.key = key; }

        Holder.Reference<T> reference(ResourceKey<T> k) {
            return entries.computeIfAbsent(k, x -> Holder.Reference.createStandAlone(x, null));
        }

        @Override public ResourceKey<? extends Registry<? extends T>> key() { return key; }
        /**
         * Keys that were looked up but never registered are skipped here with no error, while the
         * game's registry set builder reports unbound references as an error.
         */
        @Override public Stream<Holder.Reference<T>> listElements() { return entries.values().stream().filter(Holder::isBound); }
        @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> k) { return Optional.of(reference(k)); }
        @Override public Optional<HolderSet.Named<T>> get(TagKey<T> tag) { return Optional.of(tags.computeIfAbsent(tag, HolderSet.Named::new)); }
    }

    // Registros fora do builder vêm do provedor base; elementos e tags que ele não tem viram referências soltas
    // (no substituto os registros dinâmicos do jogo, como biomas, estão vazios até os dados carregarem).
    private static <T> HolderGetter<T> lenient(Optional<? extends HolderLookup.RegistryLookup<T>> base,
                                              ResourceKey<? extends Registry<? extends T>> registryKey) {
        Built<T> extra = new Built<>(registryKey);
        return new HolderGetter<>() {
            @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> k) {
                return base.flatMap(b -> b.get(k)).or(() -> extra.get(k));
            }

            @Override public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
                return base.flatMap(b -> b.get(tag)).or(() -> extra.get(tag));
            }
        };
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Map<ResourceKey<?>, Built<?>> build(HolderLookup.Provider lookup) {
        Map<ResourceKey<?>, Built<?>> all = new LinkedHashMap<>();
        for (RegistrySetBuilder.RegistryStub<?> stub : builder.entries()) all.put(stub.key(), new Built(stub.key()));
        for (RegistrySetBuilder.RegistryStub<?> stub : builder.entries()) {
            Built target = all.get(stub.key());
            ((RegistrySetBuilder.RegistryStub) stub).bootstrap().run(new BootstrapContext() {
                @Override public Holder.Reference register(ResourceKey key, Object value) {
                    Holder.Reference ref = target.reference(key);
                    if (ref.isBound()) throw new IllegalStateException("Duplicate registration for " + key);
                    ref.bindValue(value);
                    return ref;
                }

                @Override public HolderGetter lookup(ResourceKey registryKey) {
                    Built own = all.get(registryKey);
                    return own != null ? own : lenient(lookup.lookup(registryKey), registryKey);
                }
            });
        }
        return all;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public CompletableFuture<?> run(CachedOutput cache) {
        return registries.thenCompose(lookup -> {
            List<CompletableFuture<?>> saves = new ArrayList<>();
            build(lookup).forEach((registryKey, registry) -> {
                ResourceKey<? extends Registry<?>> key = (ResourceKey) registryKey;
                Codec codec = ELEMENT_CODECS.get(key);
                // Only the four registries in ELEMENT_CODECS can be written here; NeoForge takes
                // the element codec of any datapack registry that the game's registry data loader
                // knows, so another registry in the builder fails here but works there.
                if (codec == null) throw new IllegalStateException("Sem codec para o registro " + key.location());
                PackOutput.PathProvider path = output.createRegistryElementsPathProvider(key);
                registry.listElements().filter(ref -> modIds.contains(ref.key().location().getNamespace()))
                        .forEach(ref -> saves.add(DataProvider.saveStable(cache, lookup, codec, ref.value(), path.json(ref.key().location()))));
            });
            return CompletableFuture.allOf(saves.toArray(CompletableFuture[]::new));
        });
    }

    @Override
    public String getName() {
        return "Registries";
    }
}
