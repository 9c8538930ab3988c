// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.renderer.block.model;

import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ClampedItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

// Sobreposições do modelo de item ("overrides"): vale a última cujas propriedades do item (ItemProperties, de 0 a 1)
// alcançam todos os valores pedidos; sem nenhuma, o próprio modelo.
public class ItemOverrides {
    public static final ItemOverrides EMPTY = new ItemOverrides(List.of());

    private final List<BakedOverride> overrides;

    public ItemOverrides(List<BakedOverride> overrides) { this.overrides = overrides; }

    public BakedModel resolve(BakedModel model, ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
        for (int i = overrides.size() - 1; i >= 0; i--) {
            BakedOverride override = overrides.get(i);
            if (override.predicates().entrySet().stream().allMatch(p -> value(stack, p.getKey(), level, entity, seed) >= p.getValue()))
                return override.model();
        }
        return model;
    }

    private static float value(ItemStack stack, ResourceLocation property, ClientLevel level, LivingEntity entity, int seed) {
        ClampedItemPropertyFunction function = ItemProperties.getProperty(stack, property);
        return function == null ? Float.NEGATIVE_INFINITY : Mth.clamp(function.unclampedCall(stack, level, entity, seed), 0.0F, 1.0F);
    }

    public record BakedOverride(Map<ResourceLocation, Float> predicates, BakedModel model) {}
}
