// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.damagesource;

import com.mojang.serialization.Codec;
import net.minecraft.util.StringRepresentable;

public enum DamageEffects implements StringRepresentable {
    HURT("hurt"), THORNS("thorns"), DROWNING("drowning"), BURNING("burning"), POKING("poking"), FREEZING("freezing");

    private final String name;

    DamageEffects(String name) { this.name = name; }

    public static final Codec<DamageEffects> CODEC = StringRepresentable.fromEnum(DamageEffects::values);

    @Override public String getSerializedName() { return name; }
}
