// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public class MobEffect {
    private final int color;
    private String descriptionId;

    /**
     * Category is ignored in this stub, unlike Minecraft, which stores it.
     */
    protected MobEffect(MobEffectCategory category, int color) { this.color = color; }

    public int getColor() { return color; }

    public String getDescriptionId() {
        if (descriptionId == null) {
            var id = BuiltInRegistries.MOB_EFFECT.getKey(this);
            descriptionId = id == null ? "effect.unregistered" : "effect." + id.getNamespace() + "." + id.getPath();
        }
        return descriptionId;
    }
    public Component getDisplayName() { return Component.translatable(getDescriptionId()); }

    // efeitos com ação por tick (regeneração etc.); true = continua ativo
    public boolean applyEffectTick(LivingEntity entity, int amplifier) { return true; }
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) { return false; }
}
