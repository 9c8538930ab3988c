// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client;

public enum CloudStatus {
    FANCY("options.clouds.fancy");

    private final String key;

    CloudStatus(String key) { this.key = key; }

    public String getKey() { return key; }
}
