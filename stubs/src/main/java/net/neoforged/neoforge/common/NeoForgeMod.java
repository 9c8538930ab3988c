// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.common;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

public class NeoForgeMod {
    /**
     * Registered at class load as a 0 to 1 RangedAttribute. NeoForge defers the registration and
     * uses a BooleanAttribute.
     */
    public static final Holder<Attribute> CREATIVE_FLIGHT = Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE,
            ResourceLocation.fromNamespaceAndPath("neoforge", "creative_flight"), new RangedAttribute("neoforge.creative_flight", 0, 0, 1));
    public static final com.mojang.serialization.MapCodec<net.neoforged.neoforge.common.world.BiomeModifiers.AddFeaturesBiomeModifier> ADD_FEATURES_BIOME_MODIFIER_TYPE =
            Registry.register(net.neoforged.neoforge.registries.NeoForgeRegistries.BIOME_MODIFIER_SERIALIZERS,
                    ResourceLocation.fromNamespaceAndPath("neoforge", "add_features"), net.neoforged.neoforge.common.world.BiomeModifiers.AddFeaturesBiomeModifier.CODEC);
}
