// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    // Um consumidor por tipo de render; endBatch os descarta, e os vértices descarregados (os que seriam desenhados) somam,
    // por tipo de render, em drawn().
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> builders = new HashMap<>();
        private final Map<RenderType, Integer> drawn = new HashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) { return builders.computeIfAbsent(renderType, t -> new BufferBuilder()); }

        public void endBatch() { for (RenderType renderType : List.copyOf(builders.keySet())) endBatch(renderType); }

        public void endBatch(RenderType renderType) {
            BufferBuilder builder = builders.remove(renderType);
            if (builder != null) drawn.merge(renderType, builder.vertexCount(), Integer::sum);
        }

        public Map<RenderType, Integer> drawn() { return drawn; }
    }
}
