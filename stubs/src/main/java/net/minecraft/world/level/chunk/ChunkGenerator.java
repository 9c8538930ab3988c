// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.BiomeModifiers;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

// Gerador do host: terreno plano e, em cada chunk novo, as features que os modificadores de bioma põem nos biomas dele,
// etapa por etapa. Overworld: bedrock no fundo, deepslate abaixo de y 0 e pedra até a superfície; Nether: bedrock no
// fundo e netherrack até a superfície; End: end stone até a superfície. Ar acima. Nada mais.
public class ChunkGenerator {
    public static final int SURFACE = 63; // o bloco mais alto do terreno (nível do mar)
    private final ResourceKey<Level> dimension;
    private final BlockState air = Blocks.AIR.defaultBlockState(), bedrock = block("bedrock"), deepslate = block("deepslate"),
            fill;

    public ChunkGenerator(ResourceKey<Level> dimension) {
        this.dimension = dimension;
        this.fill = (dimension == Level.NETHER ? Blocks.NETHERRACK : dimension == Level.END ? Blocks.END_STONE : Blocks.STONE).defaultBlockState();
    }

    private static BlockState block(String id) { return BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace(id)).defaultBlockState(); }

    // a altura do terreno que o gerador cobre: o overworld inteiro; 128 blocos no Nether e no End
    public int getGenDepth() { return dimension == Level.OVERWORLD ? 384 : 128; }

    public BlockState getBaseState(int y, int minY) {
        if (y < minY || y > SURFACE) return air;
        if (y == minY && dimension != Level.END) return bedrock;
        return dimension == Level.OVERWORLD && y < 0 ? deepslate : fill;
    }

    // As features dos modificadores de bioma que valem para algum dos biomas dados, por etapa.
    public Map<GenerationStep.Decoration, List<Holder<PlacedFeature>>> features(WorldGenLevel level, Set<Holder<Biome>> biomes) {
        Map<GenerationStep.Decoration, List<Holder<PlacedFeature>>> steps = new EnumMap<>(GenerationStep.Decoration.class);
        for (BiomeModifier modifier : level.registryAccess().registryOrThrow(NeoForgeRegistries.Keys.BIOME_MODIFIERS)) {
            if (modifier instanceof BiomeModifiers.AddFeaturesBiomeModifier add && biomes.stream().anyMatch(add.biomes()::contains))
                steps.computeIfAbsent(add.step(), s -> new ArrayList<>()).addAll(add.features().contents());
        }
        return steps;
    }

    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk) {
        ChunkPos pos = chunk.getPos();
        BlockPos origin = new BlockPos(pos.x << 4, level.getMinBuildHeight(), pos.z << 4);
        // os biomas do chunk: os de cada célula de 4x4x4 blocos dele
        Set<Holder<Biome>> biomes = new LinkedHashSet<>();
        for (int x = 0; x < 4; x++) for (int z = 0; z < 4; z++)
            for (int y = level.getMinBuildHeight() >> 2; y < level.getMaxBuildHeight() >> 2; y++)
                biomes.add(level.getUncachedNoiseBiome((pos.x << 2) + x, y, (pos.z << 2) + z));
        // o random de cada feature sai da semente do mundo, do chunk, da etapa e da posição da feature na etapa
        long chunkSeed = level.getSeed() ^ (pos.x * 341873128712L + pos.z * 132897987541L);
        features(level, biomes).forEach((step, features) -> {
            for (int i = 0; i < features.size(); i++) {
                RandomSource random = RandomSource.create(chunkSeed + i + 10000L * step.ordinal());
                features.get(i).value().placeWithBiomeCheck(level, this, random, origin);
            }
        });
    }
}
