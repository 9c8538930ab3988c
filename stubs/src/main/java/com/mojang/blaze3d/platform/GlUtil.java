// Substituto simples da biblioteca Blaze3D da Mojang (stand-in): só os membros que o mod usa.
package com.mojang.blaze3d.platform;

public final class GlUtil {
    public static String getVendor() { return "stand-in"; }

    public static String getRenderer() { return "none (no window)"; }

    public static String getOpenGLVersion() { return "none"; }
}
