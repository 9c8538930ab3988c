/*
 * Wires the mod's data providers into the generator while data is being gathered, giving each one
 * the server or client flag of the side it writes for. The block tag provider is created before
 * the item tag provider, because the item tags copy from its contents. That block tag provider is
 * the nested class, and it fills vanilla, common and mod tags from the building blocks and from
 * every material's block set.
 */
package brinotro.datagen;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.minecraft.data.loot.LootTableProvider;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.common.data.BlockTagsProvider;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;

import brinotro.building.BuildingBlocks;
import brinotro.material.PoeMaterial;
import brinotro.registry.ModMaterials;
import brinotro.registry.ModTags;

/**
 * Geração de dados: liga cada provedor de {@code brinotro.datagen} ao gerador, no lado a que
 * pertence — receitas, loot, tags, conquistas e worldgen nos dados do servidor; modelos e
 * blockstates nos recursos do cliente.
 */
public final class ModDataGen {

    private ModDataGen() {}

    public static void gather(GatherDataEvent event) {
        DataGenerator generator = event.getGenerator();
        PackOutput output = generator.getPackOutput();
        ExistingFileHelper files = event.getExistingFileHelper();
        CompletableFuture<HolderLookup.Provider> lookup = event.getLookupProvider();
        // Each addProvider call takes one of these two flags, so a run that leaves out one side
        // skips that side's providers.
        boolean server = event.includeServer();
        boolean client = event.includeClient();

        // dados do servidor
        generator.addProvider(server, new ModRecipeProvider(output, lookup));
        generator.addProvider(server, new ModCompatRecipeProvider(output));
        // The empty set means no loot table is demanded by name; the only sub-provider fills block
        // tables under the block loot context.
        generator.addProvider(server, new LootTableProvider(output, Set.of(),
                List.of(new LootTableProvider.SubProviderEntry(ModBlockLootProvider::new, LootContextParamSets.BLOCK)),
                lookup));
        generator.addProvider(server, new ModLootModifierProvider(output, lookup));
        generator.addProvider(server, ModAdvancementProvider.create(output, lookup, files));
        generator.addProvider(server, new ModWorldgenProvider(output, lookup));
        // The returned instance is kept because the next line reads its contentsGetter. Reordering
        // these two lines would leave the item tag provider with nothing to copy from.
        CopiedBlockTags blockTags = generator.addProvider(server, new CopiedBlockTags(output, lookup, files));
        generator.addProvider(server, new ModItemTagsProvider(output, lookup, blockTags.contentsGetter(), files));

        // recursos do cliente
        generator.addProvider(client, new ModItemModelProvider(output, files));
        generator.addProvider(client, new BuildingData.States(output, files));
        generator.addProvider(client, new BuildingData.ItemModels(output, files));
    }

    /**
     * As tags de bloco que o {@link ModItemTagsProvider} copia para as tags de item:
     * lajes e escadas de construção, minérios e blocos de armazenamento de cada material.
     */
    static class CopiedBlockTags extends BlockTagsProvider {

        CopiedBlockTags(PackOutput output, CompletableFuture<HolderLookup.Provider> lookup,
                        ExistingFileHelper files) {
            // The mod id passed here is the namespace the generated tag files are written under.
            super(output, lookup, "brinotro", files);
        }

        @Override
        protected void addTags(HolderLookup.Provider provider) {
            // Every registered slab and stair variant goes into the vanilla slab and stair tags,
            // so shared behaviour keyed on those tags covers them.
            BuildingBlocks.SLAB.values().forEach(slab -> tag(BlockTags.SLABS).add(slab.get()));
            BuildingBlocks.STAIRS.values().forEach(stairs -> tag(BlockTags.STAIRS).add(stairs.get()));

            for (PoeMaterial material : PoeMaterial.values()) {
                ModMaterials.MaterialSet set = ModMaterials.get(material);
                // Every ore joins its material's ore tag. Stone, deepslate and netherrack hosts
                // also join the matching in-ground tag, and any other host gets only the material
                // tag.
                set.ores().forEach((host, ore) -> {
                    tag(ModTags.oresBlock(material)).add(ore.get());
                    switch (host) {
                        case STONE -> tag(Tags.Blocks.ORES_IN_GROUND_STONE).add(ore.get());
                        case DEEPSLATE -> tag(Tags.Blocks.ORES_IN_GROUND_DEEPSLATE).add(ore.get());
                        case NETHERRACK -> tag(Tags.Blocks.ORES_IN_GROUND_NETHERRACK).add(ore.get());
                        default -> { }
                    }
                });
                tag(ModTags.storageBlock(material.id())).add(set.storageBlock().get());
                // The raw block tag reuses the storage naming with a "raw_" prefix, so material id
                // m yields the tags for m and raw_m.
                tag(ModTags.storageBlock("raw_" + material.id())).add(set.rawBlock().get());
            }
        }
    }
}
