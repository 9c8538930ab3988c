/*
 * Record that feature JSON decodes into: the "ore" string is later resolved as a material id, and
 * the targets use vanilla's replacement rules.
 */
package brinotro.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

/**
 * Feature config: the ore material id and the block replacement targets.
 */
public record ConfigOreConfiguration(String ore, List<OreConfiguration.TargetBlockState> targets)
        implements FeatureConfiguration {

    /**
     * Both fields use fieldOf rather than optionalFieldOf, so decoding fails when either key is
     * absent.
     */
    public static final Codec<ConfigOreConfiguration> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("ore").forGetter(ConfigOreConfiguration::ore),
            Codec.list(OreConfiguration.TargetBlockState.CODEC)
                    .fieldOf("targets").forGetter(ConfigOreConfiguration::targets)
    ).apply(i, ConfigOreConfiguration::new));
}
