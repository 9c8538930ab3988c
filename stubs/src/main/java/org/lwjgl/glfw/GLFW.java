// Substituto simples da biblioteca LWJGL 3 (stand-in): só os membros que o mod usa.
package org.lwjgl.glfw;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.lwjgl.PointerBuffer;

// Sem tela de verdade: um monitor virtual de 1920x1080 em (0, 0); cada janela guarda posição, tamanho, cursor e as teclas
// apertadas. Maximizar ocupa o monitor; restaurar volta ao retângulo de antes.
public class GLFW {
    public static final int GLFW_RELEASE = 0;
    public static final int GLFW_PRESS = 1;
    public static final int GLFW_KEY_B = 66;
    public static final int GLFW_KEY_G = 71;
    public static final int GLFW_KEY_H = 72;
    public static final int GLFW_KEY_J = 74;
    public static final int GLFW_KEY_K = 75;
    public static final int GLFW_KEY_ESCAPE = 256;
    public static final int GLFW_KEY_LEFT_SHIFT = 340;
    public static final int GLFW_KEY_LEFT_CONTROL = 341;
    public static final int GLFW_KEY_RIGHT_SHIFT = 344;
    public static final int GLFW_KEY_RIGHT_CONTROL = 345;

    private static final long MONITOR = 1L;
    private static final GLFWVidMode MODE = new GLFWVidMode(1920, 1080);
    private static final Map<Long, Win> WINDOWS = new HashMap<>();

    private static final class Win {
        int x, y, width, height;
        int[] restored;
        double cursorX, cursorY;
        final Set<Integer> keys = new HashSet<>();
        GLFWKeyCallbackI keyCallback;
    }

    public static synchronized long glfwCreateWindow(int width, int height, CharSequence title, long monitor, long share) {
        Win win = new Win();
        win.width = width;
        win.height = height;
        // Handles are small numbers in order of creation (the first window is 2, the next 3),
        // whereas GLFW hands out native pointers.
        long handle = MONITOR + 1 + WINDOWS.size();
        WINDOWS.put(handle, win);
        return handle;
    }

    public static PointerBuffer glfwGetMonitors() { return new PointerBuffer(MONITOR); }

    public static GLFWVidMode glfwGetVideoMode(long monitor) { return monitor == MONITOR ? MODE : null; }

    public static void glfwGetMonitorPos(long monitor, int[] x, int[] y) {
        x[0] = 0;
        y[0] = 0;
    }

    public static synchronized void glfwSetWindowPos(long window, int x, int y) {
        Win win = WINDOWS.get(window);
        win.x = x;
        win.y = y;
    }

    public static synchronized void glfwSetWindowSize(long window, int width, int height) {
        Win win = WINDOWS.get(window);
        win.width = width;
        win.height = height;
    }

    public static synchronized void glfwGetWindowSize(long window, int[] width, int[] height) {
        width[0] = WINDOWS.get(window).width;
        height[0] = WINDOWS.get(window).height;
    }

    public static synchronized void glfwMaximizeWindow(long window) {
        Win win = WINDOWS.get(window);
        if (win.restored == null) win.restored = new int[]{win.x, win.y, win.width, win.height};
        win.x = 0;
        win.y = 0;
        win.width = MODE.width();
        win.height = MODE.height();
    }

    public static synchronized void glfwRestoreWindow(long window) {
        Win win = WINDOWS.get(window);
        if (win.restored == null) return;
        win.x = win.restored[0];
        win.y = win.restored[1];
        win.width = win.restored[2];
        win.height = win.restored[3];
        win.restored = null;
    }

    public static synchronized void glfwSetCursorPos(long window, double x, double y) {
        Win win = WINDOWS.get(window);
        win.cursorX = x;
        win.cursorY = y;
    }

    public static synchronized int glfwGetKey(long window, int key) {
        return WINDOWS.get(window).keys.contains(key) ? GLFW_PRESS : GLFW_RELEASE;
    }

    /**
     * The previous callback is overwritten and nothing is returned, whereas LWJGL's
     * glfwSetKeyCallback returns the callback it replaced.
     */
    public static synchronized void glfwSetKeyCallback(long window, GLFWKeyCallbackI callback) {
        WINDOWS.get(window).keyCallback = callback;
    }

    // Host: o teclado da janela virtual; action é GLFW_PRESS (apertou) ou GLFW_RELEASE (soltou). A tecla vai a quem
    // a janela tem como receptor (glfwSetKeyCallback), sem código de varredura nem modificadores.
    public static void keyEvent(long window, int key, int action) {
        GLFWKeyCallbackI callback;
        synchronized (GLFW.class) {
            if (action == GLFW_PRESS) WINDOWS.get(window).keys.add(key);
            else WINDOWS.get(window).keys.remove(key);
            callback = WINDOWS.get(window).keyCallback;
        }
        if (callback != null) callback.invoke(window, key, 0, action, 0);
    }
}
