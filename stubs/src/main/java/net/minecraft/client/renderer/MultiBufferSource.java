// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    // Um consumidor por tipo de render; endBatch só os descarta.
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> builders = new HashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) { return builders.computeIfAbsent(renderType, t -> new BufferBuilder()); }

        public void endBatch() { builders.clear(); }

        public void endBatch(RenderType renderType) { builders.remove(renderType); }
    }
}
