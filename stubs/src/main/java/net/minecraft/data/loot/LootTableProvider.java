// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.data.loot;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootTableProvider implements DataProvider {
    public record SubProviderEntry(Function<HolderLookup.Provider, LootTableSubProvider> provider,
                                   LootContextParamSet paramSet) {}

    private final PackOutput.PathProvider pathProvider;
    private final Set<ResourceKey<LootTable>> requiredTables;
    private final List<SubProviderEntry> subProviders;
    private final CompletableFuture<HolderLookup.Provider> registries;

    public LootTableProvider(PackOutput output, Set<ResourceKey<LootTable>> requiredTables,
                             List<SubProviderEntry> subProviders, CompletableFuture<HolderLookup.Provider> registries) {
        this.pathProvider = output.createRegistryElementsPathProvider(Registries.LOOT_TABLE);
        this.requiredTables = requiredTables;
        this.subProviders = subProviders;
        this.registries = registries;
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        return registries.thenCompose(lookup -> {
            Map<ResourceKey<LootTable>, LootTable> tables = new LinkedHashMap<>();
            for (SubProviderEntry entry : subProviders) {
                entry.provider().apply(lookup).generate((key, builder) -> {
                    // Unlike Minecraft, no random sequence id is set on the builder before it is
                    // built.
                    if (tables.putIfAbsent(key, builder.setParamSet(entry.paramSet()).build()) != null)
                        throw new IllegalStateException("Duplicate loot table " + key.location());
                });
            }
            // Only this required-table check runs; Minecraft also validates every table against
            // its parameter set and reports the problems together before throwing.
            for (ResourceKey<LootTable> required : requiredTables)
                if (!tables.containsKey(required)) throw new IllegalStateException("Missing built-in table: " + required.location());
            List<CompletableFuture<?>> saves = new ArrayList<>();
            tables.forEach((key, table) -> saves.add(DataProvider.saveStable(output, lookup, LootTable.DIRECT_CODEC, table,
                    pathProvider.json(key.location()))));
            return CompletableFuture.allOf(saves.toArray(CompletableFuture[]::new));
        });
    }

    @Override
    public String getName() {
        return "Loot Tables";
    }
}
