// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

public class GameRenderer {
    private final Camera mainCamera = new Camera();
    // Campo de visão do jogador local, atualizado a cada tique (o host não desenha a projeção).
    private float fovModifier = 1.0F;

    public void tick() {
        if (Minecraft.getInstance().player != null) fovModifier = Minecraft.getInstance().player.getFieldOfViewModifier();
    }

    public Camera getMainCamera() { return mainCamera; }
}
