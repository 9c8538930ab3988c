// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

public class CubeListBuilder {
    private final List<CubeDefinition> cubes = new ArrayList<>();

    public static CubeListBuilder create() { return new CubeListBuilder(); }

    // Sem texturas desenhadas: o deslocamento de UV não muda as caixas.
    public CubeListBuilder texOffs(int xTexOffs, int yTexOffs) { return this; }

    public CubeListBuilder addBox(float originX, float originY, float originZ, float dimX, float dimY, float dimZ) {
        return addBox(originX, originY, originZ, dimX, dimY, dimZ, CubeDeformation.NONE);
    }

    public CubeListBuilder addBox(float originX, float originY, float originZ, float dimX, float dimY, float dimZ, CubeDeformation deformation) {
        cubes.add(new CubeDefinition(originX, originY, originZ, dimX, dimY, dimZ, deformation));
        return this;
    }

    public List<CubeDefinition> getCubes() { return List.copyOf(cubes); }
}
