/*
 * Places one ore vein per call. It resolves the material from the configured ore string and reads
 * that material's settings anew each time, so config edits affect chunks generated afterwards. The
 * call returns false without placing anything when the material id is unknown or the ore is
 * disabled. The configured vein size then chooses between the local placement and vanilla's ore
 * feature.
 */
package brinotro.worldgen;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

import brinotro.config.PoeConfig;
import brinotro.material.PoeMaterial;

/**
 * Ore feature whose vein size is read from the config at generation time.
 * Veins of 2 or fewer blocks are placed directly here; larger veins are
 * delegated to {@code Feature.ORE}.
 */
public class ConfigOreFeature extends Feature<ConfigOreConfiguration> {

    public ConfigOreFeature() {
        // Registers the codec so feature JSON decodes into ConfigOreConfiguration.
        super(ConfigOreConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<ConfigOreConfiguration> ctx) {
        PoeMaterial material = PoeMaterial.byId(ctx.config().ore());
        if (material == null) {
            return false;
        }
        PoeConfig.OreSettings settings = PoeConfig.ORES.get(material);
        if (!settings.enabled().get()) {
            return false;
        }
        // Example: a size of 8 skips the local path and builds a vanilla OreConfiguration of size
        // 8 with a 0.0 air-exposure discard chance.
        int size = settings.veinSize().get();
        if (size <= 2) {
            return placeTiny(ctx, size);
        }
        OreConfiguration vanilla = new OreConfiguration(ctx.config().targets(), size, 0.0F);
        // The new context copies the level, generator, random and origin and has no top feature,
        // so vanilla draws from the same random source.
        return Feature.ORE.place(new FeaturePlaceContext<>(Optional.empty(), ctx.level(),
                ctx.chunkGenerator(), ctx.random(), ctx.origin(), vanilla));
    }

    /**
     * The origin must match a target, or nothing is placed and the result is false. Any size of 1
     * or less, including zero or negative, still places that one block. At size 2 a coin flip may
     * add a block on one of the six neighbouring sides. The second replace's result is ignored, so
     * true is returned even when it fails.
     */
    private boolean placeTiny(FeaturePlaceContext<ConfigOreConfiguration> ctx, int size) {
        WorldGenLevel level = ctx.level();
        RandomSource random = ctx.random();
        BlockPos origin = ctx.origin();
        if (!replace(ctx, level, origin, random)) {
            return false;
        }
        if (size >= 2 && random.nextBoolean()) {
            replace(ctx, level, origin.relative(Direction.getRandom(random)), random);
        }
        return true;
    }

    /**
     * Targets are tried in list order, and the first rule that matches sets the block. Flag 2
     * sends the change to clients without neighbour updates.
     */
    private boolean replace(FeaturePlaceContext<ConfigOreConfiguration> ctx, WorldGenLevel level,
                            BlockPos pos, RandomSource random) {
        BlockState current = level.getBlockState(pos);
        for (OreConfiguration.TargetBlockState target : ctx.config().targets()) {
            if (target.target.test(current, random)) {
                level.setBlock(pos, target.state, 2);
                return true;
            }
        }
        return false;
    }
}
