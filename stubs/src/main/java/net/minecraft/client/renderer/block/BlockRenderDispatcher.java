// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class BlockRenderDispatcher {
    private final ModelManager modelManager;
    private final ModelBlockRenderer modelRenderer;

    public BlockRenderDispatcher(ModelManager modelManager) {
        this.modelManager = modelManager;
        this.modelRenderer = new ModelBlockRenderer();
    }

    public BakedModel getBlockModel(BlockState state) { return modelManager.getBlockModel(state); }

    public ModelBlockRenderer getModelRenderer() { return modelRenderer; }

    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        renderSingleBlock(state, poseStack, bufferSource, packedLight, packedOverlay, ModelData.EMPTY, null);
    }

    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay,
            ModelData modelData, RenderType renderType) {
        BakedModel model = getBlockModel(state);
        // Always renders the block model into the given or solid buffer, whereas Minecraft first
        // checks the block's render shape and, with no type given, draws once per render type the
        // model reports.
        RenderType type = renderType != null ? renderType : RenderType.solid();
        modelRenderer.renderModel(poseStack.last(), bufferSource.getBuffer(type), state, model, 1.0F, 1.0F, 1.0F, packedLight, packedOverlay, modelData, renderType);
    }
}
