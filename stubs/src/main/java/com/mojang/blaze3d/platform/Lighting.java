// Substituto simples da biblioteca Blaze3D da Mojang (stand-in): só os membros que o mod usa.
package com.mojang.blaze3d.platform;

public final class Lighting {
    public static void setupFor3DItems() {}

    public static void setupForEntityInInventory() {}
}
