// Substituto simples da biblioteca DataFixerUpper da Mojang (stand-in): só os membros que o mod usa.
package com.mojang.datafixers.util;

public enum Unit {
    INSTANCE
}
