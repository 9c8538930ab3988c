// Substituto simples da biblioteca Blaze3D da Mojang (stand-in): só os membros que o mod usa.
package com.mojang.blaze3d.platform;

import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_M = 77;
    public static final int KEY_V = 86;

    public static boolean isKeyDown(long window, int key) { return GLFW.glfwGetKey(window, key) == GLFW.GLFW_PRESS; }

    public enum Type {
        KEYSYM, MOUSE;

        /**
         * Builds a new Key on every call, unlike Minecraft, which caches one Key per type and
         * code; equals and hashCode compare type and value, so lookups still match.
         */
        public Key getOrCreate(int keyCode) { return new Key(this, keyCode); }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        Key(Type type, int value) { this.type = type; this.value = value; }

        public Type getType() { return type; }

        public int getValue() { return value; }

        public String getName() {
            return switch (type) {
                case MOUSE -> "key.mouse." + (value == 0 ? "left" : value == 1 ? "right" : value == 2 ? "middle" : String.valueOf(value + 1));
                default -> value >= 32 && value < 127 ? "key.keyboard." + Character.toLowerCase((char) value) : "key.keyboard." + (value == -1 ? "unknown" : String.valueOf(value));
            };
        }

        public Component getDisplayName() {
            return type == Type.KEYSYM && value >= 32 && value < 127 ? Component.literal(String.valueOf((char) value)) : Component.translatable(getName());
        }

        @Override
        public boolean equals(Object o) { return o instanceof Key k && k.type == type && k.value == value; }

        @Override
        public int hashCode() { return type.hashCode() * 31 + value; }

        @Override
        public String toString() { return getName(); }
    }
}
