// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.common.extensions;

import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.ItemAbility;
import net.neoforged.neoforge.registries.datamaps.builtin.FurnaceFuel;
import net.neoforged.neoforge.registries.datamaps.builtin.NeoForgeDataMaps;

public interface IItemExtension {
    private Item self() {
        return (Item) this;
    }

    default InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        return InteractionResult.PASS;
    }

    default int getEntityLifespan(ItemStack stack, Level level) {
        return 6000;
    }

    default boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return !oldStack.equals(newStack);
    }

    @Nullable
    default ResourceLocation getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, ArmorMaterial.Layer layer, boolean innerModel) {
        return null;
    }

    default boolean canBeHurtBy(ItemStack stack, DamageSource source) {
        return true;
    }

    default int getEnchantmentValue(ItemStack stack) {
        return self().getEnchantmentValue();
    }

    default boolean supportsEnchantment(ItemStack stack, Holder<Enchantment> enchantment) {
        return stack.is(Items.ENCHANTED_BOOK) || enchantment.value().isSupportedItem(stack);
    }

    default int getEnchantmentLevel(ItemStack stack, Holder<Enchantment> enchantment) {
        return stack.getTagEnchantments().getLevel(enchantment);
    }

    default ItemEnchantments getAllEnchantments(ItemStack stack) {
        return stack.getTagEnchantments();
    }

    default ItemStack getCraftingRemainingItem(ItemStack stack) {
        Item remainder = self().getCraftingRemainingItem();
        return remainder == null ? ItemStack.EMPTY : new ItemStack(remainder);
    }

    default boolean hasCraftingRemainingItem(ItemStack stack) {
        return self().hasCraftingRemainingItem();
    }

    @Nullable
    default FoodProperties getFoodProperties(ItemStack stack, @Nullable LivingEntity entity) {
        return stack.get(DataComponents.FOOD);
    }

    // Ações que o item sabe fazer (as tesouras cortam teia).
    default boolean canPerformAction(ItemStack stack, ItemAbility ability) {
        return false;
    }

    // Tempo de queima do mapa de dados neoforge:furnace_fuels (0 se o item não está nele).
    default int getBurnTime(ItemStack stack, @Nullable RecipeType<?> recipeType) {
        FurnaceFuel fuel = stack.getItemHolder().unwrapKey()
                .map(key -> BuiltInRegistries.ITEM.getData(NeoForgeDataMaps.FURNACE_FUELS, key)).orElse(null);
        return fuel == null ? 0 : fuel.burnTime();
    }
}
