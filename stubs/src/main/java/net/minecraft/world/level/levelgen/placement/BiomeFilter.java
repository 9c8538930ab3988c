// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.levelgen.placement;

import java.util.Set;
import java.util.stream.Stream;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;

public class BiomeFilter extends PlacementModifier {
    private static final BiomeFilter INSTANCE = new BiomeFilter();
    public static final MapCodec<BiomeFilter> CODEC = MapCodec.unit(() -> INSTANCE);

    public static BiomeFilter biome() { return INSTANCE; }

    // A posição fica se o bioma dela recebe a feature que está sendo posta (pelos modificadores de bioma).
    @Override public Stream<BlockPos> getPositions(PlacementContext ctx, RandomSource random, BlockPos pos) {
        PlacedFeature feature = ctx.topFeature().orElseThrow();
        Holder<Biome> biome = ctx.getLevel().getUncachedNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
        boolean has = ctx.generator().features(ctx.getLevel(), Set.of(biome)).values().stream()
                .anyMatch(features -> features.stream().anyMatch(f -> f.value() == feature));
        return has ? Stream.of(pos) : Stream.empty();
    }
    @Override public PlacementModifierType<?> type() { return PlacementModifierType.BIOME_FILTER; }
}
