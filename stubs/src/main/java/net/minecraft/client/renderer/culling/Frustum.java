// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

// Sem câmera real: tudo está visível.
public class Frustum {
    /**
     * Always true here; Minecraft culls boxes outside the camera's view.
     */
    public boolean isVisible(AABB aabb) { return true; }
}
