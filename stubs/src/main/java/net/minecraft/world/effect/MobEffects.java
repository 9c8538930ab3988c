// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class MobEffects {
    /**
     * Speed, haste and strength carry no attribute modifiers in this stub, whereas the game's
     * versions raise movement speed, attack speed and attack damage.
     */
    public static final Holder<MobEffect> MOVEMENT_SPEED = register("speed", MobEffectCategory.BENEFICIAL, 0x33ebff);
    public static final Holder<MobEffect> DIG_SPEED = register("haste", MobEffectCategory.BENEFICIAL, 0xd9c043);
    public static final Holder<MobEffect> DAMAGE_BOOST = register("strength", MobEffectCategory.BENEFICIAL, 0xffc700);
    public static final Holder<MobEffect> REGENERATION = register("regeneration", new MobEffect(MobEffectCategory.BENEFICIAL, 0xcd5cab) {
        @Override public boolean applyEffectTick(LivingEntity e, int amp) { if (e.getHealth() < e.getMaxHealth()) e.heal(1); return true; }
        @Override public boolean shouldApplyEffectTickThisTick(int d, int amp) { int k = 50 >> amp; return k <= 0 || d % k == 0; }
    });
    public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance", MobEffectCategory.BENEFICIAL, 0xff9900);
    public static final Holder<MobEffect> WATER_BREATHING = register("water_breathing", MobEffectCategory.BENEFICIAL, 0x98dac0);
    public static final Holder<MobEffect> NIGHT_VISION = register("night_vision", MobEffectCategory.BENEFICIAL, 0xc2ff66);
    public static final Holder<MobEffect> ABSORPTION = register("absorption", MobEffectCategory.BENEFICIAL, 0x2552a5);
    public static final Holder<MobEffect> LUCK = register("luck", MobEffectCategory.BENEFICIAL, 0x59c106);
    public static final Holder<MobEffect> INVISIBILITY = register("invisibility", MobEffectCategory.BENEFICIAL, 0xf6f6f6);
    public static final Holder<MobEffect> SLOW_FALLING = register("slow_falling", MobEffectCategory.BENEFICIAL, 0xf3cfb9);
    /**
     * A plain effect here, so hunger never ticks and does nothing, unlike the game, where hunger
     * adds food exhaustion to players every tick.
     */
    public static final Holder<MobEffect> HUNGER = register("hunger", MobEffectCategory.HARMFUL, 0x587653);
    public static final Holder<MobEffect> HEAL = register("instant_health", new MobEffect(MobEffectCategory.BENEFICIAL, 0xf82423) {
        @Override public boolean applyEffectTick(LivingEntity e, int amp) { e.heal(Math.max(4 << amp, 0)); return true; }
        @Override public boolean shouldApplyEffectTickThisTick(int d, int amp) { return d >= 1; }
    });
    // Efeitos que a mod só nomeia pelo id (módulos de efeito do exotraje, exosuit_effects.json).
    static {
        register("saturation", new MobEffect(MobEffectCategory.BENEFICIAL, 0xf82423) {
            @Override public boolean applyEffectTick(LivingEntity e, int amp) { if (e instanceof Player p) p.getFoodData().eat(amp + 1, 2.0F * (amp + 1)); return true; }
            // Returns true for any duration, while the game treats saturation as instant and
            // applies it only while duration is at least 1.
            @Override public boolean shouldApplyEffectTickThisTick(int d, int amp) { return true; }
        });
        register("dolphins_grace", MobEffectCategory.BENEFICIAL, 0x88a3be);
        register("conduit_power", MobEffectCategory.BENEFICIAL, 0x1dc2d1);
        register("hero_of_the_village", MobEffectCategory.BENEFICIAL, 0x44ff44);
    }

    private static Holder<MobEffect> register(String id, MobEffectCategory category, int color) {
        return register(id, new MobEffect(category, color));
    }

    private static Holder<MobEffect> register(String id, MobEffect effect) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, ResourceLocation.withDefaultNamespace(id), effect);
    }
}
