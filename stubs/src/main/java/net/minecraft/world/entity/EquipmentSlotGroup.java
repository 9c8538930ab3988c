// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.entity;

import com.mojang.serialization.Codec;
import java.util.function.Predicate;
import net.minecraft.util.StringRepresentable;

public enum EquipmentSlotGroup implements Predicate<EquipmentSlot>, StringRepresentable {
    ANY("any"), MAINHAND("mainhand", EquipmentSlot.MAINHAND), OFFHAND("offhand", EquipmentSlot.OFFHAND),
    HAND("hand", EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND), FEET("feet", EquipmentSlot.FEET),
    LEGS("legs", EquipmentSlot.LEGS), CHEST("chest", EquipmentSlot.CHEST), HEAD("head", EquipmentSlot.HEAD),
    ARMOR("armor", EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD),
    BODY("body", EquipmentSlot.BODY);

    public static final Codec<EquipmentSlotGroup> CODEC = StringRepresentable.fromEnum(EquipmentSlotGroup::values);

    private final String name;
    private final EquipmentSlot[] slots;

    EquipmentSlotGroup(String name, EquipmentSlot... slots) { this.name = name; this.slots = slots; }

    @Override public String getSerializedName() { return name; }

    @Override
    public boolean test(EquipmentSlot slot) {
        if (slots.length == 0) return true;
        for (EquipmentSlot s : slots) if (s == slot) return true;
        return false;
    }

    public static EquipmentSlotGroup bySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> MAINHAND; case OFFHAND -> OFFHAND; case FEET -> FEET; case LEGS -> LEGS;
            case CHEST -> CHEST; case HEAD -> HEAD; case BODY -> BODY;
        };
    }
}
