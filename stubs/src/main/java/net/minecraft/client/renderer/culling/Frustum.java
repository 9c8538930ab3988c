// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;
import org.joml.Matrix4f;

// Sem câmera real: tudo está visível.
public class Frustum {
    private double camX, camY, camZ;

    public Frustum(Matrix4f frustum, Matrix4f projection) {}

    public void prepare(double camX, double camY, double camZ) {
        this.camX = camX;
        this.camY = camY;
        this.camZ = camZ;
    }

    public boolean isVisible(AABB aabb) { return true; }
}
