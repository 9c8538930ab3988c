// Substituto simples da biblioteca Blaze3D da Mojang (stand-in): só os membros que o mod usa.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public RenderTarget(boolean useDepth) {}
}
