// Substituto simples do Minecraft 1.21.1 (stand-in): um encantamento com nível mínimo ({"enchantments", "levels": {"min"}}).
package net.minecraft.advancements.critereon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

public record EnchantmentPredicate(ResourceKey<Enchantment> enchantment, int minLevel) {
    /**
     * Both fields are required here and only min is read; Minecraft makes both optional and also
     * reads a max.
     */
    public static final Codec<EnchantmentPredicate> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceKey.codec(Registries.ENCHANTMENT).fieldOf("enchantments").forGetter(EnchantmentPredicate::enchantment),
            Codec.INT.fieldOf("min").codec().fieldOf("levels").forGetter(EnchantmentPredicate::minLevel)
    ).apply(i, EnchantmentPredicate::new));

    public boolean test(ItemStack stack) {
        return stack.getTagEnchantments().entrySet().stream().anyMatch(e -> e.getKey().is(enchantment) && e.getIntValue() >= minLevel);
    }
}
