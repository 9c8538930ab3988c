// Substituto simples da API do KubeJS (stand-in): só os membros que o mod usa.
package dev.latvian.mods.kubejs.recipe.component;

import net.minecraft.world.item.ItemStack;

public final class ItemStackComponent {
    public static final RecipeComponent<ItemStack> ITEM_STACK = () -> ItemStack.STRICT_CODEC;

    private ItemStackComponent() {}
}
