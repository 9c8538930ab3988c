// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record Enchantment(Component description, EnchantmentDefinition definition, HolderSet<Enchantment> exclusiveSet,
                          DataComponentMap effects) {
    public int getMaxLevel() {
        return definition.maxLevel();
    }

    public int getAnvilCost() {
        return definition.anvilCost();
    }

    public boolean isSupportedItem(ItemStack stack) {
        return definition.supportedItems().contains(stack.getItemHolder());
    }

    public static boolean areCompatible(Holder<Enchantment> first, Holder<Enchantment> second) {
        return !first.equals(second) && !first.value().exclusiveSet.contains(second)
                && !second.value().exclusiveSet.contains(first);
    }

    /**
     * The game's definition also holds weight, costs and slots; only these three fields exist
     * here.
     */
    public record EnchantmentDefinition(HolderSet<Item> supportedItems, int maxLevel, int anvilCost) {
    }
}
