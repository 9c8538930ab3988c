// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

public class CubeListBuilder {
    private final List<CubeDefinition> cubes = new ArrayList<>();
    private int xTexOffs;
    private int yTexOffs;
    private boolean mirror;

    public static CubeListBuilder create() { return new CubeListBuilder(); }

    public CubeListBuilder texOffs(int xTexOffs, int yTexOffs) {
        this.xTexOffs = xTexOffs;
        this.yTexOffs = yTexOffs;
        return this;
    }

    public CubeListBuilder mirror() { return mirror(true); }

    public CubeListBuilder mirror(boolean mirror) {
        this.mirror = mirror;
        return this;
    }

    public CubeListBuilder addBox(float originX, float originY, float originZ, float dimX, float dimY, float dimZ) {
        return addBox(originX, originY, originZ, dimX, dimY, dimZ, CubeDeformation.NONE);
    }

    public CubeListBuilder addBox(float originX, float originY, float originZ, float dimX, float dimY, float dimZ, boolean mirror) {
        cubes.add(new CubeDefinition(originX, originY, originZ, dimX, dimY, dimZ, CubeDeformation.NONE, xTexOffs, yTexOffs, mirror));
        return this;
    }

    public CubeListBuilder addBox(float originX, float originY, float originZ, float dimX, float dimY, float dimZ, CubeDeformation deformation) {
        cubes.add(new CubeDefinition(originX, originY, originZ, dimX, dimY, dimZ, deformation, xTexOffs, yTexOffs, mirror));
        return this;
    }

    public CubeListBuilder addBox(String name, float originX, float originY, float originZ, int dimX, int dimY, int dimZ, CubeDeformation deformation, int texU, int texV) {
        cubes.add(new CubeDefinition(originX, originY, originZ, dimX, dimY, dimZ, deformation, texU, texV, mirror));
        return this;
    }

    public List<CubeDefinition> getCubes() { return List.copyOf(cubes); }
}
