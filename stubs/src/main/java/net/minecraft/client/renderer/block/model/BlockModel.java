// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.renderer.block.model;

public class BlockModel {
    public enum GuiLight {
        FRONT("front"), SIDE("side");

        private final String name;

        GuiLight(String name) { this.name = name; }

        public String getSerializedName() { return name; }

        public boolean lightLikeBlock() { return this == SIDE; }
    }
}
