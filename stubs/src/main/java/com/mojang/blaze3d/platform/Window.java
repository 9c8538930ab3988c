// Substituto simples da biblioteca Blaze3D da Mojang (stand-in): só os membros que o mod usa.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

// Janela virtual do GLFW do substituto (854x480 ao abrir); o tamanho é o que a janela tem agora, escala 2 na interface.
public final class Window {
    private final long window = GLFW.glfwCreateWindow(854, 480, "Minecraft", 0L, 0L);
    private final double guiScale = 2.0D;

    private int[] size() {
        int[] width = new int[1];
        int[] height = new int[1];
        GLFW.glfwGetWindowSize(window, width, height);
        return new int[]{width[0], height[0]};
    }

    public int getWidth() { return size()[0]; }

    public int getHeight() { return size()[1]; }

    public int getGuiScaledWidth() { return (int) Math.ceil(getWidth() / guiScale); }

    public int getGuiScaledHeight() { return (int) Math.ceil(getHeight() / guiScale); }

    public boolean isFullscreen() { return false; }

    public long getWindow() { return window; }
}
