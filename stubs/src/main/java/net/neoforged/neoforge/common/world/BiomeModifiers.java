// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.common.world;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class BiomeModifiers {
    private BiomeModifiers() {}

    // conjunto gravado como "#tag" ou lista de ids; ler exige o registro (não há geração de terreno aqui)
    private static <T> Codec<HolderSet<T>> holderSetCodec() {
        return Codec.either(Codec.STRING, Codec.STRING.listOf()).flatXmap(
                e -> DataResult.error(() -> "Conjunto sem registro para resolver: " + e),
                set -> DataResult.success(set.unwrapKey().<Either<String, List<String>>>map(k -> Either.left("#" + k.location()))
                        .orElseGet(() -> Either.right(set.stream().map(Holder::getRegisteredName).toList()))));
    }

    // sem geração de terreno no stand-in: o modificador só guarda os dados
    public record AddFeaturesBiomeModifier(HolderSet<Biome> biomes, HolderSet<PlacedFeature> features, GenerationStep.Decoration step)
            implements BiomeModifier {
        public static final MapCodec<AddFeaturesBiomeModifier> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                BiomeModifiers.<Biome>holderSetCodec().fieldOf("biomes").forGetter(AddFeaturesBiomeModifier::biomes),
                BiomeModifiers.<PlacedFeature>holderSetCodec().fieldOf("features").forGetter(AddFeaturesBiomeModifier::features),
                StringRepresentable.fromEnum(GenerationStep.Decoration::values).fieldOf("step").forGetter(AddFeaturesBiomeModifier::step)
        ).apply(i, AddFeaturesBiomeModifier::new));

        @Override
        public MapCodec<? extends BiomeModifier> codec() { return CODEC; }
    }
}
