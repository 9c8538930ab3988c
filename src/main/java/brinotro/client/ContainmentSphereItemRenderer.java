package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import brinotro.capture.ContainmentSphereItem;
import brinotro.registry.ModDataComponents;

/**
 * Containment sphere as an item (builtin/entity model): a glass shell in the tier colour, a band round
 * the equator and, when full, the captured mob in miniature turning inside; when empty, a pulsing core.
 */
public class ContainmentSphereItemRenderer extends BlockEntityWithoutLevelRenderer {

    private static final float RADIUS = 0.42F;

    public ContainmentSphereItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose,
                             MultiBufferSource buffers, int light, int overlay) {
        Minecraft mc = Minecraft.getInstance();
        float time = mc.level != null
                ? (mc.level.getGameTime() % 72000L) + mc.getTimer().getGameTimeDeltaPartialTick(false)
                : 0.0F;
        int rgb = stack.getItem() instanceof ContainmentSphereItem sphere ? sphere.color() : 0x3FA9FF;
        boolean full = ContainmentSphereItem.isFull(stack);

        pose.pushPose();
        pose.translate(0.5F, 0.5F, 0.5F);

        // The captured mob, in miniature, inside the shell.
        Entity mob = full ? MiniMobRenderer.fromData(stack.get(ModDataComponents.CAPTURED_ENTITY.get())) : null;
        if (mob != null) {
            float s = MiniMobRenderer.fitScale(mob, RADIUS * 1.3F, RADIUS * 1.3F);
            float half = mob.getBbHeight() * s / 2.0F;
            MiniMobRenderer.render(mob, pose, buffers, 0.0F, 0.0F, -half, 0.0F, s, time * 1.5F, time);
        }

        VertexConsumer glow = buffers.getBuffer(PoeRenderTypes.GLOW);
        float pulse = 0.5F + 0.5F * Mth.sin(time * 0.12F);
        if (mob == null) {
            // Empty (or a mob that does not draw): a pulsing energy core.
            SphereMesh.DEFAULT.render(glow, pose.last(), 0.07F + 0.02F * pulse, rgb, (int) (150 + 80 * pulse), 0.3F);
        }

        // Glass shell: more opaque when full.
        SphereMesh.DEFAULT.render(glow, pose.last(), RADIUS, rgb, full ? 70 : 45, 0.6F);
        SphereMesh.DEFAULT.render(glow, pose.last(), RADIUS * 1.06F, 0xFFFFFF, (int) (14 + 12 * pulse), 0.0F);

        // Equator band and a thin tilted ring turning.
        HoloDraw.ring(glow, pose.last(), 0, 0, 0, RADIUS + 0.015F, 0.07F, 48, 0xD8E4F0, 0.85F, 0);
        HoloDraw.ring(glow, pose.last(), 0, 0.002F, 0, RADIUS + 0.02F, 0.02F, 48, rgb, 0.6F + 0.4F * pulse, 0);
        pose.mulPose(Axis.YP.rotationDegrees(time * 3.0F));
        pose.mulPose(Axis.XP.rotationDegrees(70.0F));
        HoloDraw.ring(glow, pose.last(), 0, 0, 0, RADIUS + 0.05F, 0.012F, 48, rgb, 0.5F * pulse + 0.2F, 3);
        pose.popPose();
    }
}
