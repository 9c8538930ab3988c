// Substituto simples da biblioteca Blaze3D da Mojang (stand-in): só os membros que o mod usa.
package com.mojang.blaze3d.platform;

// Janela imaginária: só tamanhos fixos.
public final class Window {
    private final int width = 854;
    private final int height = 480;
    private final double guiScale = 2.0D;

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public int getGuiScaledWidth() { return (int) Math.ceil(width / guiScale); }

    public int getGuiScaledHeight() { return (int) Math.ceil(height / guiScale); }

    public boolean isFullscreen() { return false; }

    public long getWindow() { return 0L; }
}
