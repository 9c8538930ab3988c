// Substituto simples da biblioteca LWJGL 3 (stand-in): só os membros que o mod usa.
package org.lwjgl.glfw;

// Modo de vídeo de um monitor: largura e altura em pixels.
public class GLFWVidMode {
    private final int width;
    private final int height;

    GLFWVidMode(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int width() { return width; }

    public int height() { return height; }
}
