// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.item;

import javax.annotation.Nullable;
import net.minecraft.world.entity.EquipmentSlot;

public interface Equipable {
    EquipmentSlot getEquipmentSlot();

    @Nullable
    static Equipable get(ItemStack stack) {
        if (stack.getItem() instanceof Equipable e) return e;
        return stack.getItem() instanceof BlockItem b && b.getBlock() instanceof Equipable e ? e : null;
    }
}
