package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import brinotro.config.PoeClientConfig;
import brinotro.machine.AbstractMachineBlock;
import brinotro.registry.ModDataComponents;
import brinotro.replication.ReplicationChamberBlockEntity;

/**
 * Hologram containment field around the chamber: the captured entity floating in the pad
 * zone, its drop items spinning over the pad, guide rings at both ends of the band, four
 * rotating column strands, and guide-particles climbing the column. Scales by power state:
 * the idle field is dimmer and slower, the active field full strength. With no captured
 * mob and no power nothing is drawn.
 */
public class ReplicationChamberRenderer implements BlockEntityRenderer<ReplicationChamberBlockEntity> {

    private static final int HOLO = 0xB070FF;
    private static final int HOLO_HI = 0xEAD6FF;

    // Pad and ring band heights, in content space.
    private static final float PAD = 13.6f;
    private static final float RING_LO = 14.6f;
    private static final float RING_HI = 21.4f;
    private static final float RADIUS = 5f;

    public ReplicationChamberRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(ReplicationChamberBlockEntity chamber, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int packedLight, int packedOverlay) {
        Level level = chamber.getLevel();
        if (level == null) {
            return;
        }
        boolean active = chamber.getBlockState().getValue(AbstractMachineBlock.ACTIVE);
        boolean reduced = PoeClientConfig.REDUCED_EFFECTS.get();
        // Game time is wrapped at 72000 ticks (one hour at 20 ticks per second) so the float keeps
        // enough precision for partialTick. Every animation jumps once at the wrap.
        float time = (level.getGameTime() % 72000L) + partialTick;
        float fl = HoloDraw.flicker(time, reduced);

        Entity mob = MiniMobRenderer.fromData(chamber.getSphere().get(ModDataComponents.CAPTURED_ENTITY.get()));
        // Active with no mob yet: the columns still draw, so the field isn't empty.
        if (mob == null && !active) {
            return;
        }
        // The idle field draws at 60% strength, and this scale feeds every alpha below.
        float power = active ? 1f : 0.6f;

        pose.pushPose();
        HoloDraw.modelSpace(pose, chamber.getBlockState().getValue(AbstractMachineBlock.FACING));

        if (mob != null) {
            pose.pushPose();
            pose.scale(16f, 16f, 16f); // mob coordinates in block units
            float s = MiniMobRenderer.fitScale(mob, 0.37499994f, 0.46875f);
            // Alpha is 0.62 times flicker when active and 0.62 × 0.92 ≈ 0.57 times flicker when
            // idle.
            MiniMobRenderer.render(mob, pose, new HoloMobBuffers(buffers, mob, HOLO, 0.62f * fl * (0.8f + 0.2f * power)),
                    partialTick, 0.5f, 0.93125004f, 0.5f, s, time * 0.8f, time);
            pose.popPose();

            // Drop items of the mob's pool, spread evenly across the pad by count.
            List<Item> drops = PoolMobs.dropsOf(mob.getType());
            for (int i = 0; i < drops.size(); i++) {
                pose.pushPose();
                // Drops are centred on the pad 2.6 units apart: three drops sit at -2.6, 0 and
                // 2.6, two at -1.3 and 1.3. An empty pool draws nothing.
                float off = (i - (drops.size() - 1) / 2f) * 2.6f;
                // Each item bobs ±0.25 units with its own phase and sits 2 units off the pad
                // centre along z.
                pose.translate(8f + off, 14.5f + Mth.sin(time * 0.1f + i) * 0.25f, 8f - 2f);
                pose.mulPose(Axis.YP.rotationDegrees(time * 2f + i * 60));
                pose.scale(5.5f, 5.5f, 5.5f);
                // 0xF000F0 is full-bright packed light, so drops glow regardless of the
                // surrounding light.
                Minecraft.getInstance().getItemRenderer().renderStatic(new ItemStack(drops.get(i)),
                        ItemDisplayContext.GROUND, 0xF000F0, OverlayTexture.NO_OVERLAY, pose, buffers, level, 0);
                pose.popPose();
            }
        }

        VertexConsumer glow = buffers.getBuffer(PoeRenderTypes.GLOW);
        // The pose must be re-read after every push or pop, or geometry would use a stale matrix.
        PoseStack.Pose p = pose.last();

        // Field columns (present even with no mob while active).
        HoloDraw.column(glow, p, 8f, 8f, 3.2f, PAD, RING_HI, 16, HOLO, 0.35f * power * fl, 0f); // anchor column
        HoloDraw.column(glow, p, 8f, 8f, 4.4f, 23.2f, RING_LO, 16, HOLO, 0.22f * power * fl, 0f);

        pose.pushPose();
        // Moving to the block centre makes the rotation spin about the column axis, which is why
        // the rings below use 0,0.
        pose.translate(8f, 0f, 8f);
        pose.mulPose(Axis.YP.rotationDegrees(time * (active ? 1.6f : 0.6f))); // slower while idle
        p = pose.last();
        // Guide rings top and bottom of the band; the outer ones use ring style 3.
        HoloDraw.ring(glow, p, 0f, RING_LO, 0f, RADIUS, 0.16f, 64, HOLO_HI, 0.8f * power * fl, 0);
        HoloDraw.ring(glow, p, 0f, RING_LO, 0f, RADIUS + 0.45f, 0.08f, 64, HOLO, 0.6f * power * fl, 3);
        HoloDraw.ring(glow, p, 0f, RING_HI, 0f, RADIUS, 0.16f, 64, HOLO_HI, 0.8f * power * fl, 0);
        HoloDraw.ring(glow, p, 0f, RING_HI, 0f, RADIUS + 0.45f, 0.08f, 64, HOLO, 0.6f * power * fl, 3);
        // Four strands climbing between the rings.
        for (int i = 0; i < 4; i++) {
            // Strands sit on the diagonals, at 45°, 135°, 225° and 315°.
            float a = (float) (Math.PI / 4 + i * Math.PI / 2);
            float sx = Mth.cos(a) * RADIUS;
            float sz = Mth.sin(a) * RADIUS;
            // From 15.1 in steps of 0.55 below 21.1, this draws 11 motes per strand.
            for (float y = RING_LO + 0.5f; y < 21.1f; y += 0.55f) {
                HoloDraw.mote(glow, p, sx, y, sz, 0.06f, HOLO, 0.55f * power * fl);
            }
            HoloDraw.mote(glow, p, sx, RING_LO + 1.8f, sz, 0.22f, HOLO_HI, 0.85f * power * fl); // brighter node near the lower ring
            HoloDraw.mote(glow, p, sx, RING_HI - 1.8f, sz, 0.22f, HOLO_HI, 0.85f * power * fl); // brighter node near the upper ring
        }
        pose.popPose();
        p = pose.last();

        if (!reduced) {
            // A pulse ring moving up and down the column.
            float k = 0.5f + 0.5f * Mth.sin(time * (active ? 0.08f : 0.03f));
            float py = Mth.lerp(k, RING_LO, RING_HI);
            HoloDraw.ring(glow, p, 8f, py, 8f, RADIUS - 2.5f, 5f, 40, HOLO, 0.08f * power * fl, 0);
            HoloDraw.ring(glow, p, 8f, py, 8f, RADIUS, 0.12f, 64, HOLO_HI, 0.7f * power * fl, 0);
            // Guide-particles flowing up the column (disabled under the reduced-effects gate).
            for (int i = 0; i < 12; i++) {
                float seed = i * 7.31f;
                // The hashed sine gives each particle a fixed phase so they don't rise in step. A
                // particle climbs from 13.6 to 22.5 in about 83 ticks when active.
                float m = Mth.frac(time * (active ? 0.012f : 0.006f) + Mth.frac(Mth.sin(seed) * 43758.5f));
                float mx = 8f + Mth.sin(seed * 2.3f) * (RADIUS - 0.8f);
                float mz = 8f + Mth.cos(seed * 1.3f) * (RADIUS - 0.8f);
                // Alpha fades as the particle rises, and flicker is not applied here.
                HoloDraw.mote(glow, p, mx, Mth.lerp(m, PAD, 22.5f), mz, 0.15f, HOLO_HI, (1f - m) * 0.85f * power);
            }
        }

        pose.popPose();
    }

    /**
     * The highest drawing, the column end at 23.2 content units, is 1.45 blocks up, inside this
     * two-block-tall box.
     */
    @Override
    public AABB getRenderBoundingBox(ReplicationChamberBlockEntity chamber) {
        // The field rises above the block; keep it on screen when the block is in view.
        return new AABB(chamber.getBlockPos()).expandTowards(0, 1, 0).inflate(0.2);
    }
}
