// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.common.extensions;

import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.neoforge.capabilities.ItemCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;

public interface IItemStackExtension {
    private ItemStack self() {
        return (ItemStack) this;
    }

    @Nullable
    default <T> T getCapability(ItemCapability<T, Void> capability) {
        return capability.getCapability(self(), null);
    }

    default ItemStack getCraftingRemainingItem() {
        return self().getItem().getCraftingRemainingItem(self());
    }

    default boolean hasCraftingRemainingItem() {
        return self().getItem().hasCraftingRemainingItem(self());
    }

    /**
     * No fuel burn time event is posted here; NeoForge lets event listeners change the value the
     * item returns.
     */
    default int getBurnTime(@Nullable RecipeType<?> recipeType) {
        return self().isEmpty() ? 0 : self().getItem().getBurnTime(self(), recipeType);
    }

    default boolean supportsEnchantment(Holder<Enchantment> enchantment) {
        return self().getItem().supportsEnchantment(self(), enchantment);
    }

    default int getEnchantmentLevel(Holder<Enchantment> enchantment) {
        return self().getItem().getEnchantmentLevel(self(), enchantment);
    }

    default ItemEnchantments getAllEnchantments() {
        return self().getItem().getAllEnchantments(self());
    }

    default ItemEnchantments getTagEnchantments() {
        return self().getOrDefault(net.minecraft.core.component.DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }

    @Nullable
    default FoodProperties getFoodProperties(@Nullable LivingEntity entity) {
        return self().getItem().getFoodProperties(self(), entity);
    }

    default ItemAttributeModifiers getAttributeModifiers() {
        ItemAttributeModifiers defaults = self().getOrDefault(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS,
                ItemAttributeModifiers.EMPTY);
        if (defaults.modifiers().isEmpty()) defaults = self().getItem().getDefaultAttributeModifiers();
        return NeoForge.EVENT_BUS.post(new ItemAttributeModifierEvent(self(), defaults)).build();
    }
}
