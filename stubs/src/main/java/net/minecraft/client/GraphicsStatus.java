// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client;

public enum GraphicsStatus {
    FANCY("options.graphics.fancy");

    private final String key;

    GraphicsStatus(String key) { this.key = key; }

    public String getKey() { return key; }
}
