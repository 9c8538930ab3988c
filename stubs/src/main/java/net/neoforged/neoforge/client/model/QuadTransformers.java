// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.client.model;

public final class QuadTransformers {
    // Luz do quad: posição 6 de cada vértice (8 inteiros por vértice).
    public static IQuadTransformer applyingLightmap(int packedLight) {
        return quad -> {
            int[] v = quad.getVertices();
            for (int i = 0; i < 4; i++) v[i * IQuadTransformer.STRIDE + IQuadTransformer.UV2] = packedLight;
        };
    }

    public static IQuadTransformer settingEmissivity(int emissivity) {
        return applyingLightmap(emissivity << 4 | emissivity << 20);
    }

    public static IQuadTransformer settingMaxEmissivity() { return settingEmissivity(15); }
}
