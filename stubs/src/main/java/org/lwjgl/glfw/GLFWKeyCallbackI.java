// Substituto simples da biblioteca LWJGL 3 (stand-in): só os membros que o host usa.
package org.lwjgl.glfw;

// Quem recebe as teclas de uma janela: a tecla, o código de varredura, a ação (GLFW_PRESS/GLFW_RELEASE) e os modificadores.
@FunctionalInterface
public interface GLFWKeyCallbackI {
    void invoke(long window, int key, int scancode, int action, int mods);
}
