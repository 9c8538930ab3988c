/*
 * Draws the scanner's hologram each frame in the model space set by HoloDraw.modelSpace, turned to
 * the block's facing: a glow column, a scan plane sweeping between two heights, and above them a
 * spinning sample or wire cube. The ACTIVE block state sets full or half brightness and a faster
 * animation, and a flicker factor from HoloDraw scales every alpha. The reduced-effects client
 * setting removes the scan plane. All glow geometry shares the GLOW buffer and one time value made
 * of game time plus partial tick.
 */
package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import brinotro.config.PoeClientConfig;
import brinotro.machine.AbstractMachineBlock;
import brinotro.matter.ScannerBlockEntity;

/**
 * Renders the scanner's hologram: a glow column, a scan plane sweeping up
 * and down, and above it the sample item (or a wire cube when empty)
 * spinning slowly.
 */
public class ScannerRenderer implements BlockEntityRenderer<ScannerBlockEntity> {

    private static final int CYAN = 0x4AD8FF;
    private static final int CYAN_HI = 0xC8F6FF;

    /**
     * Model-space positions of the hologram. The scan plane spans x 8.3–14.3 and z 3.4–12.6 around
     * (CX, CZ).
     */
    private static final float CX = 11.30f;
    private static final float CZ = 8.0f;
    private static final float FLOOR = 5.30f;
    private static final float TOP = 11.6f;
    private static final float HALF_X = 3.00f;
    private static final float HALF_Z = 4.60f;

    public ScannerRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(ScannerBlockEntity scanner, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        if (scanner.getLevel() == null) {
            return;
        }
        boolean active = scanner.getBlockState().getValue(AbstractMachineBlock.ACTIVE);
        boolean reduced = PoeClientConfig.REDUCED_EFFECTS.get();
        // Wrapping at 72,000 ticks keeps the float small enough to retain the fractional partial
        // tick.
        float time = scanner.getLevel().getGameTime() % 72_000 + partialTick;
        float fl = HoloDraw.flicker(time, reduced);

        // An idle scanner glows at half power.
        float power = active ? 1.0f : 0.5f;
        ItemStack sample = scanner.getItems().getStackInSlot(ScannerBlockEntity.SLOT_SAMPLE);

        pose.pushPose();
        HoloDraw.modelSpace(pose, scanner.getBlockState().getValue(AbstractMachineBlock.FACING));

        var glow = buffers.getBuffer(PoeRenderTypes.GLOW);
        var p = pose.last();
        HoloDraw.column(glow, p, CX, CZ, 1.80f, FLOOR + 0.05f, 8.8f, 16, CYAN,
            0.32f * power * fl, 0.0f);

        if (!reduced) { // scan plane sweeping up and down
            // k oscillates between 0 and 1; an active scanner sweeps three times faster (0.12 vs
            // 0.04).
            float k = 0.5f + 0.5f * Mth.sin(time * (active ? 0.12f : 0.04f));
            // The plane travels between y 5.6 (FLOOR + 0.30) and 11.3.
            float y = Mth.lerp(k, FLOOR + 0.30f, 11.3f);
            float x0 = CX - HALF_X, x1 = CX + HALF_X;
            float z0 = CZ - HALF_Z, z1 = CZ + HALF_Z;
            float t = 0.12f;
            // A faint fill covers the whole plane. The four calls below add bright strips of width
            // t along each edge.
            plane(glow, p, x0, z0, x1, z1, y, CYAN, 0.08f * power * fl);
            plane(glow, p, x0, z0, x1, z0 + t, y, CYAN_HI, 0.80f * power * fl);
            plane(glow, p, x0, z1 - t, x1, z1, y, CYAN_HI, 0.80f * power * fl);
            plane(glow, p, x0, z0, x0 + t, z1, y, CYAN_HI, 0.80f * power * fl);
            plane(glow, p, x1 - t, z0, x1, z1, y, CYAN_HI, 0.80f * power * fl);
        }

        // The nucleus remains the anchor. Its bob is small enough to keep the
        // emitter visually rooted instead of floating like a decorative gem.
        float bob = Mth.sin(time * 0.08f) * 0.25f;
        pose.pushPose();
        pose.translate(CX, 8.2f + bob, CZ);
        // Spins at 3 degrees per tick when active and 1.2 when idle, wrapped to 0–360.
        pose.mulPose(Axis.YP.rotationDegrees((time * (active ? 3.0f : 1.2f)) % 360));
        if (!sample.isEmpty()) {
            // Scales the item up fivefold so it is visible at model scale.
            pose.scale(5.0f, 5.0f, 5.0f);
            Minecraft.getInstance().getItemRenderer().renderStatic(sample,
                ItemDisplayContext.FIXED, 15728880, OverlayTexture.NO_OVERLAY, pose,
                buffers, null, 0);
        } else {
            // Tilting on two axes shows the cube from a corner rather than face-on.
            pose.mulPose(Axis.XP.rotationDegrees(35.0f));
            pose.mulPose(Axis.ZP.rotationDegrees(45.0f));
            float s = 1.30f;
            float w = 0.08f;
            var g2 = buffers.getBuffer(PoeRenderTypes.GLOW);
            var q = pose.last();
            // The twelve edges of a wire cube, as slender prisms.
            for (float a : new float[]{-s, s}) {
                for (float b : new float[]{-s, s}) {
                    HoloDraw.box(g2, q, -s, a - w, b - w, s, a + w, b + w,
                        CYAN_HI, 0.80f * fl);
                    HoloDraw.box(g2, q, a - w, -s, b - w, a + w, s, b + w,
                        CYAN_HI, 0.80f * fl);
                    HoloDraw.box(g2, q, a - w, b - w, -s, a + w, b + w, s,
                        CYAN_HI, 0.80f * fl);
                }
            }
        }
        pose.popPose();
        // Matches the outer pushPose from before the model-space transform.
        pose.popPose();
    }

    private static void plane(com.mojang.blaze3d.vertex.VertexConsumer vc,
                              com.mojang.blaze3d.vertex.PoseStack.Pose p,
                              float x0, float z0, float x1, float z1, float y,
                              int rgb, float a) {
        // Emits the four corners of one horizontal quad at height y, in winding order.
        HoloDraw.vertex(vc, p, x0, y, z0, rgb, a);
        HoloDraw.vertex(vc, p, x1, y, z0, rgb, a);
        HoloDraw.vertex(vc, p, x1, y, z1, rgb, a);
        HoloDraw.vertex(vc, p, x0, y, z1, rgb, a);
    }

    @Override
    public AABB getRenderBoundingBox(ScannerBlockEntity scanner) {
        // The block's box, slightly enlarged.
        return new AABB(scanner.getBlockPos()).inflate(0.2);
    }
}
