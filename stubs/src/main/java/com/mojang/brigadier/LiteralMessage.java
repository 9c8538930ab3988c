// Substituto simples da biblioteca Brigadier da Mojang (stand-in): só os membros que o mod usa.
package com.mojang.brigadier;

public class LiteralMessage implements Message {
    private final String string;

    public LiteralMessage(String string) { this.string = string; }

    public String getString() { return string; }
    @Override public String toString() { return string; }
}
