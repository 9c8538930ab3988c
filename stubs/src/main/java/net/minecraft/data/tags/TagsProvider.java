// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.data.tags;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public abstract class TagsProvider<T> implements DataProvider {
    // Entradas do arquivo de tag: "ns:id" de elemento ou "#ns:id" de tag.
    public static class RawTag {
        public final List<String> entries = new ArrayList<>();

        public JsonObject toJson() {
            JsonObject o = new JsonObject();
            JsonArray values = new JsonArray();
            entries.forEach(values::add);
            o.add("values", values);
            return o;
        }
    }

    @FunctionalInterface
    public interface TagLookup<T> extends Function<TagKey<T>, Optional<RawTag>> {}

    protected final PackOutput.PathProvider pathProvider;
    protected final CompletableFuture<HolderLookup.Provider> lookupProvider;
    protected final ResourceKey<? extends Registry<T>> registryKey;
    protected final String modId;
    protected final Map<ResourceLocation, RawTag> builders = new LinkedHashMap<>();
    private CompletableFuture<HolderLookup.Provider> contents;

    protected TagsProvider(PackOutput output, ResourceKey<? extends Registry<T>> registryKey,
                           CompletableFuture<HolderLookup.Provider> lookupProvider, String modId) {
        this.pathProvider = output.createRegistryTagsPathProvider(registryKey);
        this.registryKey = registryKey;
        this.lookupProvider = lookupProvider;
        this.modId = modId;
    }

    protected abstract void addTags(HolderLookup.Provider provider);

    // As tags são montadas uma vez só, na primeira vez que alguém pede (run ou contentsGetter).
    protected synchronized CompletableFuture<HolderLookup.Provider> createContentsProvider() {
        if (contents == null) contents = lookupProvider.thenApply(provider -> {
            builders.clear();
            addTags(provider);
            return provider;
        });
        return contents;
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        // This stub never checks that listed elements or referenced tags exist, while Minecraft's
        // run throws IllegalArgumentException when required references are missing.
        return createContentsProvider().thenCompose(provider -> {
            List<CompletableFuture<?>> saves = new ArrayList<>();
            builders.forEach((id, tag) -> saves.add(DataProvider.saveStable(output, tag.toJson(), pathProvider.json(id))));
            return CompletableFuture.allOf(saves.toArray(CompletableFuture[]::new));
        });
    }

    public CompletableFuture<TagLookup<T>> contentsGetter() {
        // In this stub the lookup is ready as soon as the tags are built and does not wait for
        // run, while Minecraft's contentsGetter completes only after run has built them.
        return createContentsProvider().thenApply(p -> key -> Optional.ofNullable(builders.get(key.location())));
    }

    protected RawTag getOrCreateRawBuilder(TagKey<T> tag) {
        return builders.computeIfAbsent(tag.location(), k -> new RawTag());
    }

    @Override
    public String getName() {
        return "Tags for " + registryKey.location() + " mod id " + modId;
    }

    public static class TagAppender<T> {
        protected final RawTag builder;

        protected TagAppender(RawTag builder) {
            this.builder = builder;
        }

        public TagAppender<T> add(ResourceKey<T> key) {
            builder.entries.add(key.location().toString());
            return this;
        }

        public TagAppender<T> addTag(TagKey<T> tag) {
            builder.entries.add("#" + tag.location());
            return this;
        }
    }
}
