// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

// Manda os quads do modelo (todas as faces) ao consumidor.
public class ModelBlockRenderer {
    public void renderModel(PoseStack.Pose pose, VertexConsumer consumer, BlockState state, BakedModel model, float red, float green, float blue,
            int packedLight, int packedOverlay, ModelData modelData, RenderType renderType) {
        RandomSource random = RandomSource.create(42L);
        for (Direction direction : Direction.values()) {
            for (BakedQuad quad : model.getQuads(state, direction, random, modelData, renderType)) {
                // The passed colour is applied to every quad, unlike Minecraft, which uses it only
                // for tinted quads and draws untinted ones white.
                consumer.putBulkData(pose, quad, red, green, blue, 1.0F, packedLight, packedOverlay);
            }
        }
        for (BakedQuad quad : model.getQuads(state, null, random, modelData, renderType)) {
            consumer.putBulkData(pose, quad, red, green, blue, 1.0F, packedLight, packedOverlay);
        }
    }
}
