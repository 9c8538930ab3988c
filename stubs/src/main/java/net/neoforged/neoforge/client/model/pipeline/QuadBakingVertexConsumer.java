// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.client.model.pipeline;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.client.model.IQuadTransformer;

// Junta quatro vértices (posição, cor, UV, luz, normal) num BakedQuad.
public class QuadBakingVertexConsumer implements VertexConsumer {
    private final int[] data = new int[4 * IQuadTransformer.STRIDE];
    private int vertexIndex = -1;
    private int tintIndex = -1;
    private Direction direction = Direction.DOWN;

    private int at(int element) { return vertexIndex * IQuadTransformer.STRIDE + element; }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        // Here a fifth vertex before bakeQuad clamps to index 3 and overwrites the fourth vertex,
        // whereas NeoForge's consumer throws an IllegalStateException.
        vertexIndex = Math.min(vertexIndex + 1, 3);
        data[at(IQuadTransformer.POSITION)] = Float.floatToRawIntBits(x);
        data[at(IQuadTransformer.POSITION) + 1] = Float.floatToRawIntBits(y);
        data[at(IQuadTransformer.POSITION) + 2] = Float.floatToRawIntBits(z);
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        data[at(IQuadTransformer.COLOR)] = (alpha & 255) << 24 | (blue & 255) << 16 | (green & 255) << 8 | (red & 255);
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        data[at(IQuadTransformer.UV0)] = Float.floatToRawIntBits(u);
        data[at(IQuadTransformer.UV0) + 1] = Float.floatToRawIntBits(v);
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) { return this; }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        data[at(IQuadTransformer.UV2)] = (u & 0xFFFF) | (v & 0xFFFF) << 16;
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        data[at(IQuadTransformer.NORMAL)] = ((int) (x * 127.0F) & 255) | ((int) (y * 127.0F) & 255) << 8 | ((int) (z * 127.0F) & 255) << 16;
        return this;
    }

    public void setTintIndex(int tintIndex) { this.tintIndex = tintIndex; }

    public void setDirection(Direction direction) { this.direction = direction; }

    // Sem desenho: textura, sombra e oclusão ambiente do quad não são guardadas.
    public void setSprite(TextureAtlasSprite sprite) {}

    public void setShade(boolean shade) {}

    public void setHasAmbientOcclusion(boolean hasAmbientOcclusion) {}

    public BakedQuad bakeQuad() {
        BakedQuad quad = new BakedQuad(data.clone(), tintIndex, direction);
        java.util.Arrays.fill(data, 0);
        vertexIndex = -1;
        return quad;
    }
}
