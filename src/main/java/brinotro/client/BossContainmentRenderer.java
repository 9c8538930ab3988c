/*
 * Renders a formed boss containment chamber from its controller block: the chamber body model, a
 * terminal text panel, the cached specimen mob with its ambient sound, the study effect and
 * finally the glass. The chamber centre is two blocks behind the controller's facing and two
 * blocks up, and its light and the specimen's position are taken from there. Body and glass get
 * the same rotate, translate and scale so they line up, and the glass is drawn last in a
 * translucent sheet.
 */
package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import brinotro.config.PoeClientConfig;
import brinotro.display.BossControllerBlock;
import brinotro.display.BossControllerBlockEntity;

public class BossContainmentRenderer implements BlockEntityRenderer<BossControllerBlockEntity> {

    /**
     * Applied to both the body and glass models, so the two stay the same size.
     */
    private static final float SCALE = 2.5f;                  // chamber model scale
    private static final float RADIUS = 2.05f;                // radius of the study effect
    private static final float Y0 = 0.61f, Y1 = 4.33f;       // vertical span of the study effect

    public BossContainmentRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(BossControllerBlockEntity controller, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        Level level = controller.getLevel();
        // An unformed controller draws nothing, not even the body model.
        if (level == null || !controller.isFormed()) return;
        boolean reduced = PoeClientConfig.REDUCED_EFFECTS.get();
        float time = level.getGameTime() % 72_000L + partialTick;
        Direction facing = controller.getBlockState().getValue(BossControllerBlock.FACING);
        // For a controller facing north, the centre is two blocks south and two blocks up.
        BlockPos centerPos = controller.getBlockPos().relative(facing.getOpposite(), 2).above(2);
        // Light sampled at the chamber centre, which can differ from the light at the controller
        // block itself.
        int inner = LevelRenderer.getLightColor(level, centerPos);

        // Body and terminal
        pose.pushPose();
        SpecimenDraw.rotateToFacing(pose, facing);
        pose.translate(-2.0f, 0, 0);
        pose.scale(SCALE, SCALE, SCALE);
        // Use the brighter of the chamber centre's light and the controller's own light.
        int lit = Math.max(inner, light);
        ModuleModels.render("boss_chamber_body", pose, buffers, lit, PoeRenderTypes.BLOCK_MIPPED);
        SpecimenDraw.Cache cache = SpecimenDraw.cache(controller, level);
        // With no cached specimen the terminal shows only the empty message, and the mob and sound
        // are skipped.
        SpecimenDraw.terminal(pose, buffers, cache == null
                ? List.of(Component.translatable("gui.brinotro.specimen.empty")) : cache.lines, 16, 0.6f);
        pose.popPose();
        // Offset from the controller to the chamber centre.
        Vec3 offset = Vec3.atLowerCornerOf(centerPos.subtract(controller.getBlockPos()))
                .add(0.5, 0, 0.5);
        // Offset in blocks from the controller's corner to the middle of the centre column; facing
        // north gives (0.5, 2, 2.5), so cx is 0.5 and cz is 2.5.
        float cx = (float) offset.x;
        float cz = (float) offset.z;
        if (cache != null) {
            // Two blocks below the centre is the controller's level; adding 0.71 gives the
            // specimen's position in world coordinates for SpecimenDraw.mob.
            Vec3 world = Vec3.atBottomCenterOf(centerPos.below(2)).add(0, 0.71f, 0);
            SpecimenDraw.mob(cache, pose, buffers, lit, partialTick, time, cx, Y0 + 0.12f, cz,
                    3.7925f, 3.4699998f, world, reduced);
            // Ambient sound from the specimen.
            SpecimenDraw.sound(cache, controller, level, centerPos, 1.6f);
        }

        // Study effect around the specimen.
        SpecimenDraw.study(pose, buffers, controller, time, cx, cz, RADIUS, Y0, Y1, reduced);

        // Glass - translucent, after the opaque body
        pose.pushPose();
        SpecimenDraw.rotateToFacing(pose, facing);
        pose.translate(-2.0f, 0, 0);
        pose.scale(SCALE, SCALE, SCALE);
        ModuleModels.render("boss_chamber_glass", pose, buffers, lit, Sheets.translucentCullBlockSheet());
        pose.popPose();
    }

    @Override
    public boolean shouldRenderOffScreen(BossControllerBlockEntity controller) {
        // The chamber extends well past the controller block.
        return true;
    }

    @Override
    public AABB getRenderBoundingBox(BossControllerBlockEntity controller) {
        // AABB of one block inflated by 5 sideways spans x-5 to x+6 and z-5 to z+6; expandTowards
        // then raises the top by 7, covering y to y+8.
        return new AABB(controller.getBlockPos()).inflate(5, 0, 5).expandTowards(0, 7, 0);
    }
}
