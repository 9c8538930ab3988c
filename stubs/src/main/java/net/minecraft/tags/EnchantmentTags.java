// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.tags;

import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public final class EnchantmentTags {
    public static final TagKey<Enchantment> CURSE = bind("curse");

    private EnchantmentTags() {}

    private static TagKey<Enchantment> bind(String name) { return TagKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name)); }
}
