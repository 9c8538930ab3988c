package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import brinotro.reactor.ReactorBuilder;
import brinotro.reactor.ReactorControllerItem;

/**
 * Shows where the reactor will stand before it is built.
 *
 * <p>While the player crouches and looks at a block with the controller in
 * hand, the planned bounds are outlined in green, or in red with the first
 * obstruction marked when something is in the way. The controller position
 * is outlined in white.</p>
 */
public final class ReactorPreviewRenderer {

    private ReactorPreviewRenderer() {}

    /**
     * Draws the build preview once per frame while the player crouches with a reactor controller
     * in either hand.
     */
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires for several stages. Drawing only after translucent blocks keeps the
        // lines from being covered by water or glass.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null || !player.isShiftKeyDown()) {
            return;
        }
        if (!(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
            return;
        }
        // The main hand wins when both hands hold a controller, and its size is the one used.
        ItemStack stack = player.getMainHandItem().getItem() instanceof ReactorControllerItem
                ? player.getMainHandItem()
                : player.getOffhandItem().getItem() instanceof ReactorControllerItem
                        ? player.getOffhandItem() : ItemStack.EMPTY;
        if (stack.isEmpty()) {
            return;
        }

        BlockPos controller = ReactorControllerItem.controllerPos(hit.getBlockPos(), hit.getDirection());
        // The plan faces back toward the player.
        Direction facing = player.getDirection().getOpposite();
        ReactorBuilder.Plan plan = ReactorBuilder.plan(controller, facing, ReactorControllerItem.getSize(stack));

        // Any obstruction turns the whole preview red.
        BlockPos blocked = ReactorBuilder.firstObstruction(mc.level, plan);

        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // Boxes are in world coordinates while the pose is camera-relative, so the camera position
        // is subtracted.
        pose.translate(-cam.x, -cam.y, -cam.z);

        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());

        float red = blocked == null ? 0.3F : 1.0F;
        float green = blocked == null ? 1.0F : 0.25F;
        float blue = blocked == null ? 0.5F : 0.25F;
        LevelRenderer.renderLineBox(pose, lines, plan.bounds(), red, green, blue, 1.0F);
        // Where the controller goes.
        LevelRenderer.renderLineBox(pose, lines, new AABB(plan.controller()), 1, 1, 1, 1);
        if (blocked != null) {
            // Grown slightly so the red box sits just outside the plan outline instead of
            // overlapping its lines.
            LevelRenderer.renderLineBox(pose, lines, new AABB(blocked).inflate(0.02), 1, 0.1F, 0.1F, 1);
        }

        pose.popPose();
        // Flushes the line batch now, after the pose is restored, so the boxes are drawn this
        // frame.
        buffers.endBatch(RenderType.lines());
    }
}
