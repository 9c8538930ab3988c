/*
 * Turns one chunk origin into the list of vein start positions, reading the ore's settings from
 * the config on every call. It checks, in order, that the material id is known, that the ore is
 * enabled and that the rarity roll passes. It then clamps the configured height band to the
 * world's build range and emits veinsPerChunk random positions inside the chunk. Each of these
 * steps can yield an empty stream.
 */
package brinotro.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

import brinotro.config.PoeConfig;
import brinotro.material.PoeMaterial;

/**
 * Placement modifier that drives veins-per-chunk, min/max height, rarity and the
 * enabled flag for one ore material from the config spec. Disabled ores simply
 * place zero veins.
 */
public class ConfigOrePlacement extends PlacementModifier {

    /**
     * "ore" is required, while "biased_to_bottom" may be omitted and then defaults to false.
     */
    public static final MapCodec<ConfigOrePlacement> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.STRING.fieldOf("ore").forGetter(p -> p.ore),
            Codec.BOOL.optionalFieldOf("biased_to_bottom", false).forGetter(p -> p.biasedToBottom)
    ).apply(i, ConfigOrePlacement::new));

    private final String ore;
    private final boolean biasedToBottom;

    public ConfigOrePlacement(String ore, boolean biasedToBottom) {
        this.ore = ore;
        this.biasedToBottom = biasedToBottom;
    }

    @Override
    public Stream<BlockPos> getPositions(PlacementContext ctx, RandomSource random, BlockPos pos) {
        PoeMaterial material = PoeMaterial.byId(this.ore);
        if (material == null) {
            return Stream.empty();
        }
        PoeConfig.OreSettings settings = PoeConfig.ORES.get(material);
        int rarity = settings.rarity().get();
        // Example: a rarity of 4 passes only when nextInt(4) returns 0, so one chunk in four gets
        // veins. A rarity of 1 or less always passes and draws no random number.
        if (!settings.enabled().get() || (rarity > 1 && random.nextInt(rarity) != 0)) {
            return Stream.empty();
        }

        // Clamps to the build range. Example: a minimum build height of -64 and a gen depth of 384
        // give a top limit of 319.
        int minY = Math.max(settings.minY().get(), ctx.getMinBuildHeight());
        int maxY = Math.min(settings.maxY().get(), ctx.getMinBuildHeight() + ctx.getGenDepth() - 1);
        // The band can invert after clamping, for example when the configured minY lies above the
        // world's top.
        if (maxY < minY) {
            return Stream.empty();
        }

        // A count of zero or less gives an empty range and so no positions.
        int count = settings.veinsPerChunk().get();
        // The stream is lazy, so x, z and y are drawn from random as each position is consumed.
        return IntStream.range(0, count).mapToObj(i -> {
            int x = pos.getX() + random.nextInt(16);
            int z = pos.getZ() + random.nextInt(16);
            int range = maxY - minY + 1;
            // The inner roll picks a bound from 1 to range, and the outer roll picks a value below
            // it, so low offsets win more often. Example with a range of 10: offset 0 can come
            // from any bound, but offset 9 needs a bound of 10 and then a 9, a 1 in 100 chance.
            int y = this.biasedToBottom
                    ? minY + random.nextInt(random.nextInt(range) + 1)
                    : minY + random.nextInt(range);
            return new BlockPos(x, y, z);
        });
    }

    @Override
    public PlacementModifierType<?> type() {
        // The holder must already be filled by registration before this placement is serialized.
        return ModWorldgen.CONFIG_ORE_PLACEMENT.get();
    }
}
