// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.flag;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class FeatureFlagRegistry {
    private final Map<ResourceLocation, FeatureFlag> flags = new LinkedHashMap<>();
    private FeatureFlagSet all = FeatureFlagSet.of();

    FeatureFlag create(ResourceLocation id) {
        FeatureFlag flag = new FeatureFlag(flags.size());
        flags.put(id, flag);
        all = all.join(FeatureFlagSet.of(flag));
        return flag;
    }

    public FeatureFlagSet allFlags() { return all; }
}
