// Substituto simples da biblioteca Brigadier da Mojang (stand-in): só os membros que o mod usa.
package com.mojang.brigadier.suggestion;

public record Suggestion(int start, String text) {
    public String getText() { return text; }

    /** Entrada com este texto no lugar da parte sugerida. */
    public String apply(String input) { return input.substring(0, start) + text; }
}
