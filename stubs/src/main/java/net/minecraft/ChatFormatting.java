// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft;

import java.util.Locale;

public enum ChatFormatting {
    DARK_GREEN('2', 0x00AA00), DARK_AQUA('3', 0x00AAAA), DARK_RED('4', 0xAA0000),
    GOLD('6', 0xFFAA00), GRAY('7', 0xAAAAAA), DARK_GRAY('8', 0x555555),
    BLUE('9', 0x5555FF), GREEN('a', 0x55FF55), AQUA('b', 0x55FFFF),
    RED('c', 0xFF5555), LIGHT_PURPLE('d', 0xFF55FF), YELLOW('e', 0xFFFF55),
    WHITE('f', 0xFFFFFF),
    OBFUSCATED('k', true), BOLD('l', true), STRIKETHROUGH('m', true),
    UNDERLINE('n', true), ITALIC('o', true), RESET('r', null);

    public static final char PREFIX_CODE = '\u00a7';

    private final char code;
    private final boolean isFormat;
    private final Integer color;

    ChatFormatting(char code, Integer color) {
        this(code, false, color);
    }

    ChatFormatting(char code, boolean isFormat) {
        this(code, isFormat, null);
    }

    ChatFormatting(char code, boolean isFormat, Integer color) {
        this.code = code;
        this.isFormat = isFormat;
        this.color = color;
    }

    public boolean isColor() { return !isFormat && this != RESET; }
    public Integer getColor() { return color; }
    public String getName() { return name().toLowerCase(Locale.ROOT); }
    @Override public String toString() { return "" + PREFIX_CODE + code; }

    public static ChatFormatting getByName(String name) {
        if (name == null) return null;
        // Matches only the lowercased enum name, while Minecraft also strips non-letters from both
        // sides, so "darkgreen" finds DARK_GREEN there but gives null here.
        for (ChatFormatting f : values()) if (f.getName().equals(name.toLowerCase(Locale.ROOT))) return f;
        return null;
    }
}
