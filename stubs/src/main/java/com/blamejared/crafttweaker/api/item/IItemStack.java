// Substituto simples da API do CraftTweaker (stand-in): só os membros que o mod usa.
package com.blamejared.crafttweaker.api.item;

import net.minecraft.world.item.ItemStack;

public interface IItemStack {
    ItemStack getInternal();
}
