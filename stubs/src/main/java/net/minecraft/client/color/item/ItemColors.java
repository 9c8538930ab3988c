// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.color.item;

import net.minecraft.world.level.ItemLike;

// Sem desenho de itens, nada pede a cor de um item: as cores registradas não são guardadas.
public class ItemColors {
    public void register(ItemColor color, ItemLike... items) {}
}
