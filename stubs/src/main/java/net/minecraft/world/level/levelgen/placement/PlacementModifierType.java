// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface PlacementModifierType<P extends PlacementModifier> {
    PlacementModifierType<BiomeFilter> BIOME_FILTER = Registry.register(BuiltInRegistries.PLACEMENT_MODIFIER_TYPE, ResourceLocation.withDefaultNamespace("biome"), () -> BiomeFilter.CODEC);

    MapCodec<P> codec();
}
