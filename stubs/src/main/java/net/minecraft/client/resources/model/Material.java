// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.resources.model;

import java.util.function.Function;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public record Material(ResourceLocation atlasLocation, ResourceLocation texture) {
    public RenderType renderType(Function<ResourceLocation, RenderType> renderTypeGetter) { return renderTypeGetter.apply(atlasLocation); }

    public VertexConsumer buffer(MultiBufferSource buffers, Function<ResourceLocation, RenderType> renderTypeGetter) {
        // Unlike Minecraft, the buffer is not wrapped by the sprite, so UVs reach it without being
        // remapped to the sprite's region.
        return buffers.getBuffer(renderType(renderTypeGetter));
    }
}
