// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.damagesource;

import com.mojang.serialization.Codec;
import net.minecraft.util.StringRepresentable;

public enum DamageScaling implements StringRepresentable {
    NEVER("never"), WHEN_CAUSED_BY_LIVING_NON_PLAYER("when_caused_by_living_non_player"), ALWAYS("always");

    private final String name;

    DamageScaling(String name) { this.name = name; }

    public static final Codec<DamageScaling> CODEC = StringRepresentable.fromEnum(DamageScaling::values);

    @Override public String getSerializedName() { return name; }
}
