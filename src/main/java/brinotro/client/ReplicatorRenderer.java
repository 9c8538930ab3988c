/*
 * Renders the replicator hologram each frame from the block state and the block entity's displayed
 * pattern. The ACTIVE property sets brightness and animation speeds, and the client
 * REDUCED_EFFECTS option drops the rising motes. When a pattern item is displayed, it is drawn
 * twice: spinning with a fixed light value inside the column, and lying flat with world light
 * below it. Glow geometry goes to one GLOW buffer in a model space oriented by FACING. The item
 * draws use nested push/pop so their transforms stay out of the outer pose.
 */
package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import brinotro.config.PoeClientConfig;
import brinotro.machine.AbstractMachineBlock;
import brinotro.matter.ReplicatorBlockEntity;

/**
 * Replicator hologram: a glowing column with rising motes, the displayed
 * pattern's item spinning inside it, and a flat copy of that item below. Idle
 * dims the column; reduced effects drops the motes.
 */
public class ReplicatorRenderer implements BlockEntityRenderer<ReplicatorBlockEntity> {

    private static final int PURPLE = 0xB070FF;
    private static final int PURPLE_HI = 0xEAD6FF;

    // Column bounds in model-space pixels
    private static final float PAD = 8.2f;
    /**
     * Together with PAD, bounds the height motes climb through: from PAD + 0.3 up to EMIT - 0.4.
     */
    private static final float EMIT = 15.2f;

    public ReplicatorRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(ReplicatorBlockEntity m, float partialTick, PoseStack pose,
                       MultiBufferSource buffer, int light, int overlay) {
        // Without a level there is no game time to animate from.
        if (m.getLevel() == null) return;
        boolean active = m.getBlockState().getValue(AbstractMachineBlock.ACTIVE);
        boolean reduced = PoeClientConfig.REDUCED_EFFECTS.get();
        // Game time is wrapped at 72000 so the float tick stays small enough to keep fractional
        // precision.
        float gameTick = (m.getLevel().getGameTime() % 72000) + partialTick;
        float flicker = HoloDraw.flicker(gameTick, reduced);
        // Idle scales every column and mote alpha to 45%.
        float strength = active ? 1f : 0.45f;

        Item pattern = m.getDisplayedPattern();

        pose.pushPose();
        HoloDraw.modelSpace(pose, m.getBlockState().getValue(AbstractMachineBlock.FACING));
        VertexConsumer glow = buffer.getBuffer(PoeRenderTypes.GLOW);
        PoseStack.Pose e = pose.last();

        // Formation column — always present, brightens with activity
        HoloDraw.column(glow, e, 8f, 8f, 1.6f, EMIT, PAD, 12, PURPLE,
                0.30f * strength * flicker, 0.10f * strength);
        HoloDraw.column(glow, e, 8f, 8f, 1.8f, 8.25f, 10.7f, 12, PURPLE_HI, 0.35f * strength * flicker, 0f);

        // Rising motes climbing the column
        if (!reduced) {
            for (int i = 0; i < 12; i++) {
                float seed = i * 9.17f;
                float speed = active ? 0.015f : 0.006f;
                // Each mote's start offset is the fractional part of a scaled sine of its seed,
                // which spreads the 12 motes over different heights. At 0.015 per tick a mote
                // climbs the column in about 67 ticks when active; at 0.006 it takes about 167
                // ticks when idle.
                float progress = Mth.frac(gameTick * speed + Mth.frac(Mth.sin(seed) * 43758.5f));
                float x = 8f + Mth.sin(seed * 2.1f) * 1.5f;
                float z = 8f + Mth.cos(seed * 1.3f) * 1.5f;
                float y = Mth.lerp(progress, PAD + 0.3f, EMIT - 0.4f);
                // Alpha falls from 0.9 at the bottom to 0 at the top. Every third mote uses the
                // highlight colour.
                HoloDraw.mote(glow, e, x, y, z, 0.13f, i % 3 == 0 ? PURPLE_HI : PURPLE,
                        0.9f * (1f - progress) * strength);
            }
        }

        // Pattern display floating in the column
        if (pattern != null) {
            ItemStack stack = new ItemStack(pattern);
            float cyclePhase = (gameTick % 80f) / 80f;
            // Over each 80-tick cycle the active item grows from 0.15 to full size by about tick
            // 57, then holds until the cycle wraps. For example, phase 0.1 gives 0.14, which
            // clamps to 0.15. Idle keeps a fixed scale of 1.
            float scale = active ? Mth.clamp(cyclePhase * 1.4f, 0.15f, 1f) : 1f;
            pose.pushPose();
            // Bobs 0.3 pixels up and down around height 11.6.
            pose.translate(8f, 11.6f + Mth.sin(gameTick * 0.08f) * 0.3f, 8f);
            pose.mulPose(Axis.YP.rotationDegrees((gameTick * (active ? 3f : 1.2f)) % 360f));
            pose.scale(6f * scale, 6f * scale, 6f * scale);
            // Uses a fixed packed light value instead of the block's light, unlike the flat copy
            // below.
            Minecraft.getInstance().getItemRenderer().renderStatic(stack, ItemDisplayContext.FIXED,
                    15728880, OverlayTexture.NO_OVERLAY, pose, buffer, m.getLevel(), 0);
            pose.popPose();

            // Flat-lying copy of the pattern, lit by the world
            pose.pushPose();
            pose.translate(-0.9f, 3.45f, 4.6f);
            // A 90° turn about X lays the item flat.
            pose.mulPose(Axis.XP.rotationDegrees(90f));
            pose.scale(4.5f, 4.5f, 4.5f);
            Minecraft.getInstance().getItemRenderer().renderStatic(stack, ItemDisplayContext.FIXED,
                    light, OverlayTexture.NO_OVERLAY, pose, buffer, m.getLevel(), 0);
            pose.popPose();
        }

        pose.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(ReplicatorBlockEntity m) {
        // The block plus a small margin for the hologram
        return new AABB(m.getBlockPos()).inflate(0.3);
    }
}
