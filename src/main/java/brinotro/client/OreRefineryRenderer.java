/*
 * Draws the ore refinery's block entity: a formed structure gets body and glass models plus
 * animated items and an oxygen gauge, and an unformed one gets a glowing preview of the blocks it
 * lacks. render picks one of the two paths from the FORMED state, and renderFormed draws the body,
 * then the hopper, chamber, belt and gauge, then the glass last. All item and gauge positions are
 * in machine pixels, which are divided by 16 inside the pose that SpecimenDraw.rotateToFacing sets
 * up. Two weak maps keyed by block entity hold a smoothed gauge level and a cached list of missing
 * cells between frames.
 */
package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Matrix4f;

import brinotro.machine.AbstractMachineBlock;
import brinotro.refinery.OreRefineryBlock;
import brinotro.refinery.OreRefineryBlockEntity;
import brinotro.refinery.OreRefineryStructure;
import brinotro.registry.ModBlocks;

/**
 * Renders the ore refinery:
 *
 * <ul>
 *   <li><b>Body + glass</b> — the structure models, switched to off-models while the line is idle.</li>
 *   <li><b>Ore hopper</b> — ore spiralling inward at the hopper.</li>
 *   <li><b>Chamber</b> — the line's item bobbing and spinning, with a small jitter while working.</li>
 *   <li><b>Output belt</b> — output items sliding along the belt.</li>
 *   <li><b>Oxygen gauge</b> — a glowing column following the oxygen tank, rippling and throwing
 *       bubbles during purification.</li>
 * </ul>
 *
 * An incomplete structure shows a ghost preview of the missing blocks instead.
 */
public class OreRefineryRenderer implements BlockEntityRenderer<OreRefineryBlockEntity> {

    /**
     * Builds a standalone model location in the brinotro namespace under block/, so
     * "ore_refinery_body" maps to brinotro:block/ore_refinery_body.
     */
    private static ModelResourceLocation model(String p) {
        return ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("brinotro", "block/" + p));
    }

    private static final ModelResourceLocation BODY = model("ore_refinery_body");
    private static final ModelResourceLocation GLASS = model("ore_refinery_glass");
    private static final ModelResourceLocation BODY_OFF = model("ore_refinery_off_body");
    private static final ModelResourceLocation GLASS_OFF = model("ore_refinery_off_glass");

    /**
     * These four models must be registered in this event, or the ModelManager lookups in
     * renderFormed will not find them.
     */
    public static void registerModels(ModelEvent.RegisterAdditional e) {
        e.register(BODY);
        e.register(GLASS);
        e.register(BODY_OFF);
        e.register(GLASS_OFF);
    }

    // ---- machine-space anchors (in pixels) ----
    private static final float ORE_X = 15.5f, ORE_Y = 15.4f, ORE_Z = 7 - 0.1f;
    // Centre of the ore swirl above the hopper.
    private static final float HOPPER_X = 23.8f, HOPPER_Y = 28.0f, HOPPER_Z = 13.5f;
    // Output belt: height and the start/end of the run along z.
    private static final float BELT_X = 15.5f, BELT_Y = 3.15f, BELT_Z0 = 9.5f, BELT_Z1 = -1.8f;
    // Oxygen gauge window.
    private static final float GAUGE_X0 = 5.3f, GAUGE_X1 = 7.3f, GAUGE_Y0 = 9.5f, GAUGE_Y1 = 18.9f, GAUGE_Z = 9.06f;

    /**
     * Smoothed gauge fill per refinery, as a one-element array so the value can be updated in
     * place. Weak keys let an entry go once its block entity is no longer referenced.
     */
    private static final Map<OreRefineryBlockEntity, float[]> TANK = new WeakHashMap<>();
    /**
     * Missing cell indices from the last validation, stamped with the game tick they were computed
     * on.
     */
    private record Missing(long time, List<Integer> list) {}
    private static final Map<OreRefineryBlockEntity, Missing> MISSING = new WeakHashMap<>();

    public OreRefineryRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    /**
     * A block entity with no level draws nothing. A formed structure takes the animated path, and
     * an unformed one takes the missing-block preview.
     */
    @Override
    public void render(OreRefineryBlockEntity be, float pt, PoseStack ps, MultiBufferSource bs, int light, int overlay) {
        Level level = be.getLevel();
        if (level == null) return;
        BlockState state = be.getBlockState();
        Direction front = state.getValue(AbstractMachineBlock.FACING);
        if (state.getValue(OreRefineryBlock.FORMED)) {
            renderFormed(be, level, front, state.getValue(AbstractMachineBlock.ACTIVE), pt, ps, bs);
        } else {
            renderMissing(be, level, front, ps, bs);
        }
    }

    private void renderFormed(OreRefineryBlockEntity be, Level level, Direction front, boolean active,
                              float pt, PoseStack ps, MultiBufferSource bs) {
        BlockPos pos = be.getBlockPos();
        // Uses the brighter of two light samples, one at structure cell (1,1,1) and one in front
        // of the controller, so the models take the better-lit of the two.
        int light = Math.max(LevelRenderer.getLightColor(level, OreRefineryStructure.at(pos, front, 1, 1, 1)),
                LevelRenderer.getLightColor(level, pos.relative(front)));
        // Wrapping game time at 72000 keeps the float small enough that the partial tick still
        // adds visible precision. The animations jump once at each wrap.
        float t = (level.getGameTime() % 72000) + pt;
        BlockRenderDispatcher brd = Minecraft.getInstance().getBlockRenderer();
        ModelBlockRenderer mbr = brd.getModelRenderer();
        ModelData md = ModelData.EMPTY;

        ModelManager mm = Minecraft.getInstance().getModelManager();

        ps.pushPose();
        SpecimenDraw.rotateToFacing(ps, front);
        // Solid body first, then the contents, then the glass on top (off-models while idle).
        mbr.renderModel(ps.last(), bs.getBuffer(PoeRenderTypes.BLOCK_MIPPED), null,
                mm.getModel(active ? BODY : BODY_OFF), 1, 1, 1, light, OverlayTexture.NO_OVERLAY, md, null);
        // The contents go between the solid body and the translucent glass, so the glass is drawn
        // over them.
        renderHopper(be, level, active, t, ps, bs, light);
        renderChamber(be, level, active, t, ps, bs, light);
        renderBelt(be, level, active, t, ps, bs, light);
        renderTank(be, active, t, ps, bs);
        mbr.renderModel(ps.last(), bs.getBuffer(Sheets.translucentCullBlockSheet()), null,
                mm.getModel(active ? GLASS : GLASS_OFF), 1, 1, 1, light, OverlayTexture.NO_OVERLAY, md, null);
        ps.popPose();
    }

    // ---- helpers ----

    private static ItemStack lineItem(OreRefineryBlockEntity be, int line) {
        // Returns the first non-empty stack across the lane's slots, or EMPTY if every slot is
        // empty.
        for (int s = 0; s < OreRefineryBlockEntity.MAX_SLOTS; s++) {
            ItemStack st = be.lane(line, s).item();
            if (!st.isEmpty()) return st;
        }
        return ItemStack.EMPTY;
    }

    /**
     * Counts the non-empty slots of a lane, from 0 up to MAX_SLOTS.
     */
    private static int busy(OreRefineryBlockEntity be, int line) {
        int n = 0;
        for (int s = 0; s < OreRefineryBlockEntity.MAX_SLOTS; s++) n += be.lane(line, s).item().isEmpty() ? 0 : 1;
        return n;
    }

    /**
     * Position is given in pixels and turned into blocks here. The pose then yaws, tilts and
     * scales in that order, so the tilt is applied inside the yawed frame. The seed is handed to
     * the item renderer.
     */
    private static void item(ItemStack st, Level level, PoseStack ps, MultiBufferSource bs, int light,
                             float px, float py, float pz, float s, float spin, float tilt, int seed) {
        ps.pushPose();
        ps.translate(px / 16f, py / 16f, pz / 16f);
        ps.mulPose(Axis.YP.rotationDegrees(spin));
        ps.mulPose(Axis.XP.rotationDegrees(tilt));
        ps.scale(s, s, s);
        Minecraft.getInstance().getItemRenderer().renderStatic(st, ItemDisplayContext.FIXED, light,
                OverlayTexture.NO_OVERLAY, ps, bs, level, seed);
        ps.popPose();
    }

    // Ore hopper — up to three ore items spiralling inward; one per busy slot.
    private void renderHopper(OreRefineryBlockEntity be, Level level, boolean active, float t,
                              PoseStack ps, MultiBufferSource bs, int light) {
        ItemStack ore = lineItem(be, 0);
        if (ore.isEmpty()) return;
        // Clamped to 1..3. For example, five busy slots still give three swirling items.
        int active_n = Math.min(3, Math.max(1, busy(be, 0)));
        for (int k = 0; k < active_n; k++) {
            // Each item takes its own phase, offset by k/active_n, and runs 0 to 1 at 0.012 per
            // tick, about 83 ticks per pass. While idle, every item is fixed at phase 0.2.
            float ph = active ? ((t * 0.012f + (float) k / active_n) % 1f) : 0.2f;
            float ang = (active ? t * 5f : 30f) + k * 360f / active_n;
            // Phase 0 gives radius 2.6 and a height 0.9 above the anchor, and phase 1 gives 0.8
            // and 0.2 below it, so the ore spirals inward and down. Z is stretched by 1.6, which
            // makes the path an ellipse.
            float r = 2.6f - ph * 1.8f;
            double rad = Math.toRadians(ang);
            float x = HOPPER_X + (float) Math.cos(rad) * r;
            float z = HOPPER_Z + (float) Math.sin(rad) * r * 1.6f;
            float y = HOPPER_Y + 0.9f - ph * 1.1f;
            // Passes a fixed packed light value rather than the sampled one. Yaw -ang turns each
            // item along its orbit angle.
            item(ore, level, ps, bs, 0x00F000F0, x, y, z, 0.28f, -ang, 20f, k + 1);
        }
    }

    // Chamber — line 1's item bobbing and spinning at the centre; faster while active.
    private void renderChamber(OreRefineryBlockEntity be, Level level, boolean active, float t,
                               PoseStack ps, MultiBufferSource bs, int light) {
        ItemStack shard = lineItem(be, 1);
        if (shard.isEmpty()) return;
        // Bob amplitude is in pixels: ±0.70 at 0.09 rad/tick while active, and ±0.35 at 0.04 while
        // idle.
        float bob = (float) Math.sin(t * (active ? 0.09f : 0.04f)) * (active ? 0.70f : 0.35f);
        // Yaw spin, tilt swing and a small position jitter while active.
        float yaw = active ? t * 4.5f : t * 0.6f;
        float tilt = active ? (float) Math.sin(t * 0.05f) * 18f : 8f;
        // Jitter stays within ±0.08 pixel. Sine and cosine run at different rates so the offset
        // does not trace a simple circle.
        float dx = active ? (float) Math.sin(t * 1.7f) * 0.08f : 0f;
        float dz = active ? (float) Math.cos(t * 2.3f) * 0.08f : 0f;
        item(shard, level, ps, bs, 0x00F000F0, ORE_X + dx, ORE_Y + bob, ORE_Z + dz, 0.40f, yaw, tilt, 7);
    }

    // Output belt — products riding the belt to the exit.
    private void renderBelt(OreRefineryBlockEntity be, Level level, boolean active, float t,
                            PoseStack ps, MultiBufferSource bs, int light) {
        // Prefer the first stack in the output buffer; fall back to line 3's item.
        ItemStack out = ItemStack.EMPTY;
        // The loop stops at the first non-empty output slot.
        for (int i = 0; i < be.getOutputs().getSlots() && out.isEmpty(); i++) out = be.getOutputs().getStackInSlot(i);
        if (out.isEmpty()) out = lineItem(be, 3);
        if (out.isEmpty()) return;
        int n = active ? 2 : 1;
        for (int k = 0; k < n; k++) {
            // Two items run half a cycle apart at 0.010 per tick, one belt pass per 100 ticks.
            // While idle, the single item sits at phase 1, the belt's end z of -1.8.
            float ph = active ? (((t * 0.010f) + k * 0.5f) % 1f) : 1f;
            float z = BELT_Z0 + (BELT_Z1 - BELT_Z0) * ph;
            // The two items ride 1.2 pixels to either side of the belt centre, and both are
            // rotated 90 degrees on yaw and tilt.
            item(out, level, ps, bs, light, BELT_X + (k == 0 ? -1.2f : 1.2f), BELT_Y + 0.7f, z, 0.34f, 90, 90, 20 + k);
        }
    }

    // Oxygen gauge — a glowing column eased toward the real oxygen fill; ripples and throws
    // bubbles during purification.
    private void renderTank(OreRefineryBlockEntity be, boolean active, float t, PoseStack ps, MultiBufferSource bs) {
        // Max(1, …) stops a zero capacity from dividing by zero. For example, 4000 of 8000 gives a
        // target of 0.5.
        float target = (float) be.getOxygen().getFluidAmount() / Math.max(1, be.getOxygen().getCapacity());
        boolean pur = active && busy(be, 2) > 0;
        // A new entry starts at the target, so the gauge does not ease up from empty on its first
        // frame.
        float[] sm = TANK.computeIfAbsent(be, b -> new float[]{target});
        // Each render call closes 2% of the remaining gap, so the easing speed follows the frame
        // rate.
        sm[0] += (target - sm[0]) * 0.02f;          // eases toward the real oxygen level
        if (sm[0] < 0.01f) return;
        // Purification adds a ±0.02 ripple, and the result is clamped to 0.04..0.97 so the column
        // never fills the window or vanishes once drawn.
        float fill = Math.max(0.04f, Math.min(0.97f, sm[0] + (pur ? 0.02f * (float) Math.sin(t * 0.12f) : 0f)));
        VertexConsumer gl = bs.getBuffer(PoeRenderTypes.GLOW);
        Matrix4f m = ps.last().pose();
        // One pixel in block units, 1/16.
        float C = 0.0625f;
        float zf = (GAUGE_Z) * C;
        int cols = 8;
        // Eight columns across a 2-pixel window give 0.25 pixel each.
        float w = (GAUGE_X1 - GAUGE_X0) / cols;
        // With fill 0.5, this gives 9.5 + 9.4 × 0.5 = 14.2 pixels.
        float fluidTop = GAUGE_Y0 + (GAUGE_Y1 - GAUGE_Y0) * fill;
        // Fluid body plus a brighter surface band, per column so the surface can ripple
        for (int c = 0; c < cols; c++) {
            float x0 = GAUGE_X0 + c * w;
            float x1 = x0 + w;
            // Each column is phase-shifted by 0.9 rad, which gives a travelling wave of ±0.22
            // pixel.
            float wave = pur ? 0.22f * (float) Math.sin(t * 0.25f + c * 0.9f) : 0f;
            float h = fluidTop + wave;
            // The body fills from the gauge bottom to 0.3 pixel below the surface, and a brighter,
            // more opaque band fills that last 0.3 pixel.
            quad(gl, m, x0 * C, GAUGE_Y0 * C, x1 * C, (h - 0.3f) * C, zf, 0.25f, 0.62f, 0.85f, 0.55f);
            quad(gl, m, x0 * C, (h - 0.3f) * C, x1 * C, h * C, zf, 0.75f, 0.97f, 1f, 0.85f);
        }
        // Bubbles while purifying (drawn just in front of the fluid face)
        if (pur) {
            for (int b = 0; b < 4; b++) {
                // Four bubbles rise at 0.015 per tick with phases 0.27 apart, and each wraps back
                // to the bottom.
                float bph = ((t * 0.015f) + b * 0.27f) % 1f;
                // Bubbles travel from 0.4 above the gauge bottom to 0.4 below the fluid top.
                float by = GAUGE_Y0 + 0.4f + (fluidTop - GAUGE_Y0 - 0.8f) * bph;
                // Horizontal slots come from (b × 0.37) mod 1, which gives 0, 0.37, 0.74 and 0.11
                // of the 1.3-pixel inner width.
                float bx = GAUGE_X0 + 0.35f + (b * 0.37f) % 1f * (GAUGE_X1 - GAUGE_X0 - 0.7f);
                quad(gl, m, bx * C, by * C, (bx + 0.25f) * C, (by + 0.25f) * C, zf - 0.002f, 0.8f, 1f, 0.95f, 0.9f);
            }
        }
    }

    /**
     * Emits one flat quad at depth zf in a single colour, with corners in the order (x1,y0),
     * (x0,y0), (x0,y1), (x1,y1). Coordinates must already be in block units.
     */
    private static void quad(VertexConsumer gl, Matrix4f m, float x0, float y0, float x1, float y1, float zf,
                             float r, float g, float b, float a) {
        gl.addVertex(m, x1, y0, zf).setColor(r, g, b, a);
        gl.addVertex(m, x0, y0, zf).setColor(r, g, b, a);
        gl.addVertex(m, x0, y1, zf).setColor(r, g, b, a);
        gl.addVertex(m, x1, y1, zf).setColor(r, g, b, a);
    }

    // ---- incomplete structure: ghost preview of the blocks the validator reports missing ----

    private void renderMissing(OreRefineryBlockEntity be, Level level, Direction front, PoseStack ps, MultiBufferSource bs) {
        LocalPlayer player = Minecraft.getInstance().player;
        BlockPos pos = be.getBlockPos();
        // Skips the preview beyond 24 blocks from the local player. The squared distance is
        // compared, so no square root is needed.
        if (player == null || player.distanceToSqr(pos.getCenter()) > 24.0 * 24.0) return;
        long now = level.getGameTime();
        Missing miss = MISSING.get(be);
        // Revalidates at most every 10 ticks. It also revalidates when the game time falls below
        // the cached stamp, since the cache would otherwise stay stale until time caught up.
        if (miss == null || now - miss.time() >= 10 || now < miss.time()) {
            miss = new Missing(now, OreRefineryStructure.validate(level, pos, front).missing());
            MISSING.put(be, miss);
        }
        // No partial tick is passed into this method, so it is read from the client timer instead.
        float t = now % 72000 + Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
        // Pulses between 0.2 and 1.0.
        float pulse = 0.6f + 0.4f * (float) Math.sin(t * 0.15f);
        VertexConsumer g = bs.getBuffer(PoeRenderTypes.GLOW);
        for (int idx : miss.list()) {
            BlockPos abs = OreRefineryStructure.at(pos, front, idx);
            // Offsets are relative to the controller, because the pose stack is at the block
            // entity's origin.
            float x = abs.getX() - pos.getX(), y = abs.getY() - pos.getY(), z = abs.getZ() - pos.getZ();
            BlockState expect = OreRefineryStructure.preview(idx);
            // A cell is blocked when it holds something that is neither air nor replaceable.
            // Blocked cells show red, expected glass cells show one cyan, and every other expected
            // cell shows another blue.
            boolean blocked = !level.getBlockState(abs).isAir() && !level.getBlockState(abs).canBeReplaced();
            int rgb = blocked ? 0xFF4A4A : (expect.getBlock() == ModBlocks.STRUCTURE_GLASS.get() ? 0x7FE9FF : 0x9FD8FF);
            Matrix4f m = ps.last().pose();
            CellFactoryRenderer.hologram(g, m, x, y, z, rgb, pulse);
            if (!blocked) {
                ps.pushPose();
                // Moves to the cell centre, spins, scales to 0.42, then shifts back by half a
                // block in scaled space, so the small ghost block stays centred in its cell.
                ps.translate(x + 0.5f, y + 0.5f, z + 0.5f);
                ps.mulPose(Axis.YP.rotationDegrees(t * 2f));
                ps.scale(0.42f, 0.42f, 0.42f);
                ps.translate(-0.5f, -0.5f, -0.5f);
                Minecraft.getInstance().getBlockRenderer().renderSingleBlock(expect, ps, bs, 0x00F000F0,
                        OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null);
                ps.popPose();
            }
        }
    }

    @Override
    public AABB getRenderBoundingBox(OreRefineryBlockEntity be) {
        // A one-block box grown by 2.5 on every side spans six blocks per axis, from p − 2.5 to p
        // + 3.5.
        BlockPos p = be.getBlockPos();
        // Cover the structure around the controller.
        return new AABB(p).inflate(2.5);
    }

    @Override
    public boolean shouldRenderOffScreen(OreRefineryBlockEntity be) {
        return true;
    }
}
