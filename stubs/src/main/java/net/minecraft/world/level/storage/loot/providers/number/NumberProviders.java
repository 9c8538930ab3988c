// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.storage.loot.providers.number;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

// Um número solto é constante; um objeto diz o tipo: "minecraft:constant" (value), "minecraft:uniform" (min, max) ou
// "minecraft:binomial" (n, p).
public class NumberProviders {
    private static final MapCodec<ConstantValue> CONSTANT = Codec.FLOAT.fieldOf("value").xmap(ConstantValue::exactly, ConstantValue::value);
    private static final MapCodec<UniformGenerator> UNIFORM = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.FLOAT.fieldOf("min").forGetter(UniformGenerator::min),
            Codec.FLOAT.fieldOf("max").forGetter(UniformGenerator::max)
    ).apply(i, UniformGenerator::new));
    private static final MapCodec<BinomialDistributionGenerator> BINOMIAL = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.lazyInitialized(() -> NumberProviders.CODEC).fieldOf("n").forGetter(BinomialDistributionGenerator::n),
            Codec.lazyInitialized(() -> NumberProviders.CODEC).fieldOf("p").forGetter(BinomialDistributionGenerator::p)
    ).apply(i, BinomialDistributionGenerator::new));
    private static final Codec<NumberProvider> TYPED = Codec.STRING.dispatch("type",
            n -> n instanceof UniformGenerator ? "minecraft:uniform" : n instanceof BinomialDistributionGenerator ? "minecraft:binomial"
                    : "minecraft:constant", NumberProviders::typed);
    public static final Codec<NumberProvider> CODEC = Codec.either(Codec.FLOAT, TYPED).xmap(e -> e.map(ConstantValue::exactly, n -> n),
            n -> n instanceof ConstantValue c ? Either.left(c.value()) : Either.right(n));

    private static MapCodec<? extends NumberProvider> typed(String type) {
        return switch (type.contains(":") ? type : "minecraft:" + type) {
            case "minecraft:uniform" -> UNIFORM;
            case "minecraft:constant" -> CONSTANT;
            case "minecraft:binomial" -> BINOMIAL;
            // Only constant, uniform and binomial resolve here, and other types the game accepts,
            // such as score and storage, throw IllegalArgumentException instead of failing the
            // decode.
            default -> throw new IllegalArgumentException("Número de loot desconhecido: " + type);
        };
    }
}
