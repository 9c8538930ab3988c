// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.advancements;

import com.mojang.serialization.Codec;
import net.minecraft.ChatFormatting;
import net.minecraft.util.StringRepresentable;

public enum AdvancementType implements StringRepresentable {
    TASK("task", ChatFormatting.GREEN), CHALLENGE("challenge", ChatFormatting.DARK_PURPLE), GOAL("goal", ChatFormatting.GREEN);

    public static final Codec<AdvancementType> CODEC = StringRepresentable.fromEnum(AdvancementType::values);

    private final String name;
    private final ChatFormatting chatColor;

    AdvancementType(String name, ChatFormatting chatColor) { this.name = name; this.chatColor = chatColor; }

    @Override public String getSerializedName() { return name; }
    public ChatFormatting getChatColor() { return chatColor; }
}
