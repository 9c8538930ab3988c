// Substituto simples da biblioteca Blaze3D da Mojang (stand-in): só os membros que o mod usa.
package com.mojang.blaze3d.platform;

// Janela imaginária: só tamanhos (o host pode mudá-los).
public final class Window {
    private int width = 854;
    private int height = 480;
    private double guiScale = 2.0D;
    private boolean fullscreen;

    public void setSize(int width, int height) { this.width = width; this.height = height; }

    public void setGuiScale(double guiScale) { this.guiScale = guiScale; }

    public double getGuiScale() { return guiScale; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public int getScreenWidth() { return width; }

    public int getScreenHeight() { return height; }

    public int getGuiScaledWidth() { return (int) Math.ceil(width / guiScale); }

    public int getGuiScaledHeight() { return (int) Math.ceil(height / guiScale); }

    public boolean isFullscreen() { return fullscreen; }

    public long getWindow() { return 0L; }
}
