// Substituto simples da biblioteca Blaze3D da Mojang (stand-in): só os membros que o mod usa.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    public static void assertOnRenderThread() {}

    public static void enableBlend() {}

    public static void disableBlend() {}
}
