// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.BiomeModifiers;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

// Gerador do host: terreno plano (bedrock no fundo, deepslate abaixo de y 0, pedra até a superfície, ar acima) e, em
// cada chunk novo, as features que os modificadores de bioma põem no bioma dele, etapa por etapa. Nada mais.
public class ChunkGenerator {
    public static final int SURFACE = 63; // o bloco de pedra mais alto (nível do mar)
    private final BlockState stone = Blocks.STONE.defaultBlockState(), air = Blocks.AIR.defaultBlockState(),
            deepslate = block("deepslate"), bedrock = block("bedrock");

    private static BlockState block(String id) { return BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace(id)).defaultBlockState(); }

    public int getGenDepth() { return 384; }

    public BlockState getBaseState(int y, int minY) {
        return y < minY || y > SURFACE ? air : y == minY ? bedrock : y < 0 ? deepslate : stone;
    }

    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk) {
        ChunkPos pos = chunk.getPos();
        BlockPos origin = new BlockPos(pos.x << 4, level.getMinBuildHeight(), pos.z << 4);
        Holder<Biome> biome = level.getUncachedNoiseBiome(pos.x << 2, 0, pos.z << 2);
        Map<GenerationStep.Decoration, List<Holder<PlacedFeature>>> steps = new EnumMap<>(GenerationStep.Decoration.class);
        for (BiomeModifier modifier : level.registryAccess().registryOrThrow(NeoForgeRegistries.Keys.BIOME_MODIFIERS)) {
            if (modifier instanceof BiomeModifiers.AddFeaturesBiomeModifier add && add.biomes().contains(biome))
                steps.computeIfAbsent(add.step(), s -> new ArrayList<>()).addAll(add.features().contents());
        }
        // o random de cada feature sai da semente do mundo, do chunk, da etapa e da posição da feature na etapa
        long chunkSeed = level.getSeed() ^ (pos.x * 341873128712L + pos.z * 132897987541L);
        steps.forEach((step, features) -> {
            for (int i = 0; i < features.size(); i++) {
                RandomSource random = RandomSource.create(chunkSeed + i + 10000L * step.ordinal());
                features.get(i).value().placeWithBiomeCheck(level, this, random, origin);
            }
        });
    }
}
