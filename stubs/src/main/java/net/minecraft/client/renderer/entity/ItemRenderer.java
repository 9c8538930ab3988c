// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

// Acha o modelo do item (por ModelResourceLocation de inventário); itens com renderizador próprio chamam renderByItem, os
// outros mandam os quads do modelo ao buffer, os com tinta na cor do tratador do item (ItemColors).
public class ItemRenderer {
    private final ModelManager modelManager;
    private final ItemColors itemColors;
    private BlockEntityWithoutLevelRenderer blockEntityRenderer;

    public ItemRenderer(ModelManager modelManager, ItemColors itemColors) {
        this.modelManager = modelManager;
        this.itemColors = itemColors;
    }

    public BlockEntityWithoutLevelRenderer getBlockEntityRenderer() {
        if (blockEntityRenderer == null) {
            Minecraft mc = Minecraft.getInstance();
            blockEntityRenderer = new BlockEntityWithoutLevelRenderer(mc.getBlockEntityRenderDispatcher(), mc.getEntityModels());
        }
        return blockEntityRenderer;
    }

    public static VertexConsumer getFoilBufferDirect(MultiBufferSource bufferSource, RenderType renderType, boolean noEntity, boolean withGlint) {
        // Both flags are ignored and the plain buffer is returned, so no glint appears, whereas
        // Minecraft adds a glint buffer over it when withGlint is true.
        return bufferSource.getBuffer(renderType);
    }

    private static final Direction[] SIDES = {null, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};

    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) {
        // Looks the inventory model up directly by item key, while Minecraft goes through its item
        // model shaper and also swaps in held models for some items such as the trident and
        // spyglass.
        BakedModel model = modelManager.getModel(ModelResourceLocation.inventory(BuiltInRegistries.ITEM.getKey(stack.getItem())));
        ClientLevel clientLevel = level instanceof ClientLevel c ? c : null;
        BakedModel resolved = model.getOverrides().resolve(model, stack, clientLevel, entity, seed);
        return resolved == null ? modelManager.getMissingModel() : resolved;
    }

    public void render(ItemStack stack, ItemDisplayContext displayContext, boolean leftHand, PoseStack poseStack, MultiBufferSource bufferSource,
            int combinedLight, int combinedOverlay, BakedModel model) {
        if (stack.isEmpty()) return;
        poseStack.pushPose();
        model = model.applyTransform(displayContext, poseStack, leftHand);
        poseStack.translate(-0.5F, -0.5F, -0.5F);
        if (model.isCustomRenderer()) {
            IClientItemExtensions.of(stack).getCustomRenderer().renderByItem(stack, displayContext, poseStack, bufferSource, combinedLight, combinedOverlay);
        } else {
            // One unseeded random is shared by all sides, whereas Minecraft reseeds it with 42
            // before each side's quads, so random model variants may differ from the game.
            RandomSource random = RandomSource.create();
            for (RenderType renderType : model.getRenderTypes(stack, true)) {
                VertexConsumer consumer = getFoilBufferDirect(bufferSource, renderType, true, stack.hasFoil());
                for (Direction side : SIDES) {
                    for (BakedQuad quad : model.getQuads(null, side, random)) {
                        int color = quad.isTinted() ? itemColors.getColor(stack, quad.getTintIndex()) : -1;
                        consumer.putBulkData(poseStack.last(), quad, (color >> 16 & 255) / 255F, (color >> 8 & 255) / 255F, (color & 255) / 255F,
                                (color >>> 24) / 255F, combinedLight, combinedOverlay);
                    }
                }
            }
        }
        poseStack.popPose();
    }

    public void renderStatic(ItemStack stack, ItemDisplayContext displayContext, int combinedLight, int combinedOverlay, PoseStack poseStack,
            MultiBufferSource bufferSource, Level level, int seed) {
        renderStatic(null, stack, displayContext, false, poseStack, bufferSource, level, combinedLight, combinedOverlay, seed);
    }

    public void renderStatic(LivingEntity entity, ItemStack stack, ItemDisplayContext displayContext, boolean leftHand, PoseStack poseStack,
            MultiBufferSource bufferSource, Level level, int combinedLight, int combinedOverlay, int seed) {
        if (stack.isEmpty()) return;
        render(stack, displayContext, leftHand, poseStack, bufferSource, combinedLight, combinedOverlay, getModel(stack, level, entity, seed));
    }
}
