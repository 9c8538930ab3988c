// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.levelgen.placement;

import java.util.stream.Stream;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

public class BiomeFilter extends PlacementModifier {
    private static final BiomeFilter INSTANCE = new BiomeFilter();
    public static final MapCodec<BiomeFilter> CODEC = MapCodec.unit(() -> INSTANCE);

    public static BiomeFilter biome() { return INSTANCE; }

    @Override public Stream<BlockPos> getPositions(PlacementContext ctx, RandomSource random, BlockPos pos) { return Stream.of(pos); }
    @Override public PlacementModifierType<?> type() { return PlacementModifierType.BIOME_FILTER; }
}
