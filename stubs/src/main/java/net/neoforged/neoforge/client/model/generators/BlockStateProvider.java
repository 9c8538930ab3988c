// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.client.model.generators;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public abstract class BlockStateProvider implements DataProvider {
    protected final Map<Block, VariantBlockStateBuilder> registeredBlocks = new LinkedHashMap<>();
    private final String modid;
    private final PackOutput.PathProvider blockstatePath;
    private final BlockModelProvider blockModels;

    public BlockStateProvider(PackOutput output, String modid, ExistingFileHelper exFileHelper) {
        this.modid = modid;
        this.blockstatePath = output.createPathProvider(PackOutput.Target.RESOURCE_PACK, "blockstates");
        this.blockModels = new BlockModelProvider(output, modid, exFileHelper) {
            @Override protected void registerModels() {}
        };
    }

    protected abstract void registerStatesAndModels();

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        blockModels.clear();
        registeredBlocks.clear();
        registerStatesAndModels();
        List<CompletableFuture<?>> saves = new ArrayList<>();
        saves.add(blockModels.generateAll(cache));
        registeredBlocks.forEach((block, builder) -> saves.add(DataProvider.saveStable(cache, builder.toJson(),
                blockstatePath.json(BuiltInRegistries.BLOCK.getKey(block)))));
        return CompletableFuture.allOf(saves.toArray(CompletableFuture[]::new));
    }

    public BlockModelProvider models() {
        return blockModels;
    }

    public VariantBlockStateBuilder getVariantBuilder(Block block) {
        return registeredBlocks.computeIfAbsent(block, VariantBlockStateBuilder::new);
    }

    public void slabBlock(Block block, ModelFile bottom, ModelFile top, ModelFile doubleslab) {
        // The variant strings are written out whole instead of being built from the block's
        // properties, so nothing checks that the block has type, facing, half or shape. NeoForge
        // builds them from partial states, which reject a property the block lacks.
        getVariantBuilder(block)
                .setModels("type=bottom", new ConfiguredModel(bottom))
                .setModels("type=top", new ConfiguredModel(top))
                .setModels("type=double", new ConfiguredModel(doubleslab));
    }

    // Modelos de escada virados para leste; cada estado gira em Y pela direção, e em X quando é metade de cima.
    public void stairsBlock(Block block, ModelFile stairs, ModelFile stairsInner, ModelFile stairsOuter) {
        VariantBlockStateBuilder builder = getVariantBuilder(block);
        String[] facings = {"east", "south", "west", "north"};
        for (int f = 0; f < 4; f++) {
            for (String half : new String[] {"bottom", "top"}) {
                for (String shape : new String[] {"straight", "inner_left", "inner_right", "outer_left", "outer_right"}) {
                    int y = f * 90;
                    if (shape.endsWith("left")) y -= 90;
                    if (half.equals("top") && !shape.equals("straight")) y += 90;
                    y = (y + 360) % 360;
                    boolean top = half.equals("top");
                    ModelFile model = shape.startsWith("inner") ? stairsInner : shape.startsWith("outer") ? stairsOuter : stairs;
                    builder.setModels("facing=" + facings[f] + ",half=" + half + ",shape=" + shape,
                            new ConfiguredModel(model, top ? 180 : 0, y, y != 0 || top, 1));
                }
            }
        }
    }

    @Override
    public String getName() {
        return "Block States: " + modid;
    }
}
