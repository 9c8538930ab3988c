/*
 * Moves the game window to a chosen monitor once, on the first post-tick, when the poe.monitor
 * property is set and the game is not fullscreen. The value "vertical" (any case) picks the first
 * monitor whose video mode is taller than wide. Any other value is compared with each monitor's
 * 1-based position in GLFW's list. The window is then maximized there, or given a 16:9 size when
 * poe.autoShots or poe.bench is set.
 */
package brinotro.client;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.lwjgl.PointerBuffer;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWVidMode;

import brinotro.BrinoTro;

/**
 * Dev convenience only: move the game window to a specific monitor on startup, via the
 * poe.monitor system property (read once).
 */
public final class DevWindow {

    private static boolean done;

    private DevWindow() { }

    public static void onClientTick(ClientTickEvent.Post event) {
        if (done) return;
        // Set before any check, so every early return below also ends the work for the session,
        // even when nothing matched.
        done = true;

        String wanted = System.getProperty("poe.monitor");
        Minecraft mc = Minecraft.getInstance();
        if (wanted == null || wanted.isBlank() || mc.getWindow().isFullscreen()) {
            return;
        }

        PointerBuffer monitors = GLFW.glfwGetMonitors();
        if (monitors == null) return;

        long chosen = 0L;
        for (int i = 0; i < monitors.limit(); i++) {
            long monitor = monitors.get(i);
            GLFWVidMode mode = GLFW.glfwGetVideoMode(monitor);
            boolean match = wanted.equalsIgnoreCase("vertical")
                    ? mode != null && mode.height() > mode.width()
                    : wanted.equals(String.valueOf(i + 1));
            if (match) {
                chosen = monitor;
                break;
            }
        }
        if (chosen == 0L) {
            BrinoTro.LOGGER.info("[Power of Energy] monitor '{}' não encontrado; a janela fica onde está", wanted);
            return;
        }

        int[] x = new int[1];
        int[] y = new int[1];
        GLFW.glfwGetMonitorPos(chosen, x, y);
        long window = mc.getWindow().getWindow();
        GLFW.glfwRestoreWindow(window);
        // The window is placed 20 pixels right and 60 pixels down from the chosen monitor's
        // top-left corner, after being restored so it can be moved.
        GLFW.glfwSetWindowPos(window, x[0] + 20, y[0] + 60);
        // Maximized by default; with poe.autoShots or poe.bench set, a fixed 16:9 window instead.
        GLFWVidMode mode = GLFW.glfwGetVideoMode(chosen);
        if (System.getProperty("poe.autoShots") != null || System.getProperty("poe.bench") != null) {
            // Width is the monitor width minus 40, falling back to 1080 when no mode is known. On
            // a 1080-wide monitor this gives 1040 by 585.
            int w = (mode != null ? mode.width() : 1080) - 40;
            GLFW.glfwSetWindowSize(window, w, w * 9 / 16);
        } else {
            GLFW.glfwMaximizeWindow(window);
        }
    }
}
