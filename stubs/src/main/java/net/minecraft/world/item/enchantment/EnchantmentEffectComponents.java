// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.util.Unit;

public interface EnchantmentEffectComponents {
    /**
     * This type is not registered here, whereas Minecraft registers it in its enchantment effect
     * component registry.
     */
    DataComponentType<Unit> PREVENT_ARMOR_CHANGE = DataComponentType.<Unit>builder().persistent(Codec.unit(Unit.INSTANCE)).build();
}
