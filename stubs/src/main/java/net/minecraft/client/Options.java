// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    public boolean hideGui;
    public boolean pauseOnLostFocus = true;
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 69, "key.categories.inventory");
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    public final KeyMapping keyShift = new KeyMapping("key.sneak", 340, "key.categories.movement");
    // As teclas do jogo; o RegisterKeyMappingsEvent acrescenta as das mods.
    public KeyMapping[] keyMappings = {keyAttack, keyUse, keyShift, keyInventory};
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private final OptionInstance<Double> sensitivity = new OptionInstance<>(0.5);
    private final OptionInstance<Integer> framerateLimit = new OptionInstance<>(120);
    private final OptionInstance<Boolean> enableVsync = new OptionInstance<>(true);
    private final OptionInstance<Boolean> entityShadows = new OptionInstance<>(true);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);
    private final OptionInstance<GraphicsStatus> graphicsMode = new OptionInstance<>(GraphicsStatus.FANCY);
    private final OptionInstance<CloudStatus> cloudStatus = new OptionInstance<>(CloudStatus.FANCY);
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);

    public OptionInstance<Integer> fov() { return fov; }

    public OptionInstance<Double> sensitivity() { return sensitivity; }

    public OptionInstance<Integer> framerateLimit() { return framerateLimit; }

    public OptionInstance<Boolean> enableVsync() { return enableVsync; }

    public OptionInstance<Boolean> entityShadows() { return entityShadows; }

    public OptionInstance<GraphicsStatus> graphicsMode() { return graphicsMode; }

    public OptionInstance<CloudStatus> cloudStatus() { return cloudStatus; }

    public OptionInstance<ParticleStatus> particles() { return particles; }

    /**
     * Returns the render distance option as set. In Minecraft the value is also capped by the view
     * distance the server sends, once it has sent one.
     */
    public int getEffectiveRenderDistance() { return renderDistance.get(); }

    // Sem câmera desenhada, o tipo de câmera não muda nada.
    public void setCameraType(CameraType cameraType) {}
}
