// Substituto simples da biblioteca Blaze3D da Mojang (stand-in): só os membros que o mod usa.
package com.mojang.blaze3d.vertex;

// Consumidor de vértices que só conta os que recebe (nada é desenhado).
public class BufferBuilder implements VertexConsumer {
    private int vertices;

    public int vertexCount() { return vertices; }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices++;
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) { return this; }

    @Override
    public VertexConsumer setUv(float u, float v) { return this; }

    @Override
    public VertexConsumer setUv1(int u, int v) { return this; }

    @Override
    public VertexConsumer setUv2(int u, int v) { return this; }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) { return this; }
}
