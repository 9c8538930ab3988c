// Substituto simples da biblioteca Blaze3D da Mojang (stand-in): só os membros que o mod usa.
package com.mojang.blaze3d.platform;

public final class Lighting {
    private Lighting() {}

    public static void setupFor3DItems() {}

    public static void setupForFlatItems() {}

    public static void setupForEntityInInventory() {}

    public static void setupLevel() {}
}
