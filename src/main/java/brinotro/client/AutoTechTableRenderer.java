package brinotro.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import brinotro.config.PoeClientConfig;
import brinotro.machine.AbstractMachineBlock;
import brinotro.registry.ModRecipes;
import brinotro.techtable.AutoTechTableBlockEntity;
import brinotro.techtable.TechTableRecipe;

/**
 * Automatic Tech Table: a turret arm that carries the ingredients from the intake belt
 * to an output pad, where the last crafted item is shown while the table works.
 * A holographic recipe panel shows the catalyst at the centre and the needed
 * ingredients in the surrounding grid cells.
 */
public class AutoTechTableRenderer implements BlockEntityRenderer<AutoTechTableBlockEntity> {

    // ---- geometry, in block-local pixel coordinates ----
    private static final float TX = 16.0f, TY = 20.2f, TZ = 23.6f;   // turret hub pivot
    private static final float SHOULDER = 2.6f, L1 = 8.0f, L2 = 7.0f, CLAW = 3.8f;
    private static final float BELT_Z = 9.5f, BELT_Y = 18.8f;        // intake belt
    private static final float PAD_Z = 16.6f, PAD_Y = 17.6f;         // output pad

    /** Full pick -> carry -> place cycle length, in game ticks. */
    private static final float CYCLE = 30.0f;

    private static final int GREEN = 0x3DFF8A, AMBER = 0xFFB03B, RED = 0xFF3A4A;

    private static final float HX0 = 7.0f, HX1 = 25.0f, HY0 = 31.5f, HY1 = 40.5f, HZ = 15.0f;   // hologram panel
    private static final float GX = 8.4f, GY = 39.4f, CELL = 2.3f;                              // recipe grid
    private static final float RX = 20.0f, RY = 34.6f, RS = 3.4f;                               // result cell

    public AutoTechTableRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void render(AutoTechTableBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buf, int packedLight, int packedOverlay) {
        Level level = be.getLevel();
        if (level == null) return;
        boolean reduced = PoeClientConfig.REDUCED_EFFECTS.get();
        // Wrapping at 72000 keeps float precision in long worlds; 72000 divides evenly by CYCLE
        // (2400 cycles) and 72000 × 0.30 belt speed gives 21600, a multiple of 10, so the arm
        // phase and belt positions do not jump at the wrap.
        float time = (level.getGameTime() % 72000L) + partialTick;

        int status = be.getStatus();
        boolean working = status == AutoTechTableBlockEntity.STATUS_WORKING;
        Direction facing = be.getBlockState().getValue(AbstractMachineBlock.FACING);
        // Takes the brighter of the block's own light and the light above it, so the parts drawn
        // above the block are not rendered dark.
        int light = Math.max(packedLight, LevelRenderer.getLightColor(level, be.getBlockPos().above()));

        pose.pushPose();
        SpecimenDraw.rotateToFacing(pose, facing);
        pose.scale(1f / 16f, 1f / 16f, 1f / 16f);   // -> block-local pixel coordinates

        // Animation phase 0..1 over the cycle while cooking & animations are on; -1 = idle.
        float phase = (working && !reduced) ? (time % CYCLE) / CYCLE : -1f;

        belt(be, pose, buf, light, time, working && !reduced);
        arm(be, pose, buf, light, time, phase);
        pad(be, pose, buf, light, time, phase, working);
        tower(pose, buf, status, time);
        screen(be, pose, buf, time, status);          // tilted status slate
        hologram(be, pose, buf, time, status, reduced);
        pose.popPose();
    }

    // ---------------------------------------------------------------------
    // Intake belt: flat items slide along the belt while working with full effects,
    // otherwise they sit still. The output item (or the last result while working) follows.
    // ---------------------------------------------------------------------

    private static void belt(AutoTechTableBlockEntity be, PoseStack pose, MultiBufferSource buf,
                             int light, float time, boolean moving) {
        List<ItemStack> parts = new ArrayList<>();
        // Shows at most 4 stacks: the first non-empty ones among slots 0..6.
        for (int i = 0; i < 7 && parts.size() < 4; i++) {
            ItemStack s = be.getItems().getStackInSlot(i);
            if (!s.isEmpty()) parts.add(s);
        }
        float speed = 0.30f, spacing = 2.6f;      // pixels per tick, pixels between items
        for (int i = 0; i < parts.size(); i++) {
            // Moving items wrap inside a 10 px window, x from 26 down to 16. For example, i = 1 at
            // time 10 gives 26 - (3 + 2.6) % 10 = 20.4. Still items sit at 25.5, 23.1, 20.7 and
            // 18.3.
            float x = moving ? (26f - (time * speed + i * spacing) % 10f) : (25.5f - i * 2.4f);
            flatItem(pose, buf, light, parts.get(i), x, BELT_Y, 8.5f, i * 37);
        }
        // The crafted item in the output slot, or the last result while working, slides along too.
        ItemStack stuck = be.getItems().getStackInSlot(AutoTechTableBlockEntity.SLOT_OUTPUT);
        // A filled output slot takes priority; the last result is shown only while moving.
        ItemStack show = !stuck.isEmpty() ? stuck : (moving ? be.getLastResult() : ItemStack.EMPTY);
        if (!show.isEmpty()) {
            // Slides from x 14 down to 4, then wraps.
            float x = moving ? (14f - (time * speed) % 10f) : 5.5f;
            flatItem(pose, buf, light, show, x, BELT_Y, 8.5f, 15f);
        }
    }

    /** Renders an item lying flat at the given position, turned by a fixed yaw. */
    private static void flatItem(PoseStack pose, MultiBufferSource buf, int light, ItemStack stack,
                                 float x, float y, float z, float spin) {
        pose.pushPose();
        pose.translate(x, y + 0.25f, z);
        pose.mulPose(Axis.YP.rotationDegrees(spin));
        pose.mulPose(Axis.XP.rotationDegrees(90f));     // lie flat on the belt
        pose.scale(2.6f, 2.6f, 2.6f);
        Minecraft.getInstance().getItemRenderer().renderStatic(stack, ItemDisplayContext.FIXED, light,
                OverlayTexture.NO_OVERLAY, pose, buf, null, 0);
        pose.popPose();
    }

    // ---------------------------------------------------------------------
    // Robot arm: turret yaw, inverse-kinematics two-link reach, gripper, and the carried
    // item. While idle the arm parks and sways instead.
    // ---------------------------------------------------------------------

    /** Wrist position + turret yaw + gripper opening + whether it carries an item. */
    private record ArmPose(float wristY, float wristZ, float yaw, float open, boolean carrying, boolean spark) {}

    /**
     * Maps a cycle phase (0..1) to the wrist target and gripper state. Wrist Z starts at
     * 15.1 to match the parked tip so there is no jump; yaw stays zero throughout the
     * working cycle, only the idle park sways.
     */
    private static ArmPose armPose(float phase, float time) {
        // Z1 and Z2 repeat BELT_Z and PAD_Z and must be kept in step with them; Z0 is the parked
        // tip.
        final float Y0 = 29.300001f, Y1 = 23.199999f, Y2 = 22.8f, Z0 = 15.1f, Z1 = 9.5f, Z2 = 16.6f;
        if (phase < 0) {                                   // idle: park + sway
            float sway = net.minecraft.util.Mth.sin(time * 0.03f) * 8f;
            return new ArmPose(Y0 + net.minecraft.util.Mth.sin(time * 0.05f) * 0.3f, Z0, sway, 0.6f, false, false);
        }
        if (phase < 0.30f) { float k = ease(phase / 0.30f);                       // -> belt
            return new ArmPose(lerp(Y0, Y1, k), lerp(Z0, Z1, k), 0f, 1f, false, false); }
        if (phase < 0.40f) { float k = (phase - 0.30f) / 0.10f;                   // grab
            // The item counts as picked up once the gripper is half closed.
            return new ArmPose(Y1, Z1, 0f, 1f - k, k > 0.5f, false); }
        if (phase < 0.70f) { float k = ease((phase - 0.40f) / 0.30f);             // -> pad (arced lift)
            // Sine arc peaking 4 px above the straight path at mid-transit.
            float lift = net.minecraft.util.Mth.sin(k * (float) Math.PI) * 4f;
            return new ArmPose(lerp(Y1, Y2, k) + lift, lerp(Z1, Z2, k), 0f, 0f, true, false); }
        if (phase < 0.80f) { float k = (phase - 0.70f) / 0.10f;                   // release
            // The item is let go once the gripper is half open; spark marks the release beat.
            return new ArmPose(Y2, Z2, 0f, k, k < 0.5f, true); }
        float k = ease((phase - 0.80f) / 0.20f);                                  // -> home
        // Gripper opening falls from 1 to 0.6, ending at the idle value.
        return new ArmPose(lerp(Y2, Y0, k), lerp(Z2, Z0, k), 0f, 1f - 0.4f * k, false, false);
    }

    private static float lerp(float a, float b, float k) {
        return a + (b - a) * k;
    }

    private static float ease(float k) {
        // Smoothstep: 0 → 0, 1 → 1, 0.5 → 0.5, with zero slope at both ends so segments meet
        // without a jerk.
        return k * k * (3f - 2f * k);
    }

    private static void arm(AutoTechTableBlockEntity be, PoseStack pose, MultiBufferSource buf,
                            int light, float time, float phase) {
        ArmPose a = armPose(phase, time);
        // Wrist target relative to the shoulder; dz is positive when the wrist lies toward lower Z
        // than the hub.
        float dy = a.wristY() - (TY + SHOULDER), dz = TZ - a.wristZ();
        // Clamps the reach into what two links can span, here 1.05 to 14.95 px, so both acos
        // arguments below stay inside their domain and the elbow never snaps straight or folds
        // flat.
        float d = net.minecraft.util.Mth.clamp((float) Math.sqrt(dy * dy + dz * dz),
                Math.abs(L1 - L2) + 0.05f, L1 + L2 - 0.05f);
        // Angle of the shoulder-to-wrist line measured from straight up, tilting toward lower Z.
        float beta = (float) Math.atan2(dz, dy);
        // Law of cosines: alpha is the angle at the shoulder between the reach line and the upper
        // link.
        float cosA = net.minecraft.util.Mth.clamp((L1 * L1 + d * d - L2 * L2) / (2f * L1 * d), -1f, 1f);
        // gamma is the inner elbow angle; bend = π - gamma is how far the lower link turns off the
        // upper one's line.
        float cosB = net.minecraft.util.Mth.clamp((L1 * L1 + L2 * L2 - d * d) / (2f * L1 * L2), -1f, 1f);
        float alpha = (float) Math.acos(cosA), gamma = (float) Math.acos(cosB);
        float s1 = beta - alpha, bend = (float) Math.PI - gamma;

        pose.pushPose();
        pose.translate(TX, TY, TZ);
        pose.mulPose(Axis.YP.rotationDegrees(a.yaw()));     // turret yaw (idle sway)
        model(pose, buf, light, "auto_arm_turret");

        pose.translate(0, SHOULDER, 0);
        pose.mulPose(Axis.XP.rotation(-s1));
        model(pose, buf, light, "auto_arm_upper");

        pose.translate(0, L1, 0);
        pose.mulPose(Axis.XP.rotation(-bend));
        model(pose, buf, light, "auto_arm_lower");

        pose.translate(0, L2, 0);
        // Undoes the shoulder and elbow rotations (-s1 - bend + s1 + bend = 0), so the claw always
        // hangs in the turret's frame whatever the arm bend.
        pose.mulPose(Axis.XP.rotation(s1 + bend));
        model(pose, buf, light, "auto_arm_claw");

        // Gripper fingers, spread apart as they open.
        float spread = 0.6f + 1.2f * a.open();
        for (int s = -1; s <= 1; s += 2) {
            pose.pushPose();
            pose.translate(s * spread, 0, 0);
            model(pose, buf, light, "auto_arm_finger");
            pose.popPose();
        }

        // The carried item hangs from the claw while in transit.
        if (a.carrying()) {
            ItemStack carried = firstInput(be);
            if (!carried.isEmpty()) {
                pose.pushPose();
                // Hangs the item just below the claw tip.
                pose.translate(0, -CLAW + 0.4f, 0);
                pose.scale(3.4f, 3.4f, 3.4f);
                Minecraft.getInstance().getItemRenderer().renderStatic(carried, ItemDisplayContext.FIXED,
                        light, OverlayTexture.NO_OVERLAY, pose, buf, null, 0);
                pose.popPose();
            }
        }

        pose.popPose();
    }

    private static ItemStack firstInput(AutoTechTableBlockEntity be) {
        for (int i = 0; i < 7; i++) {
            ItemStack s = be.getItems().getStackInSlot(i);
            if (!s.isEmpty()) return s;
        }
        // Falls back to the last result so the claw still carries something when all input slots
        // are empty.
        return be.getLastResult();
    }

    private static void model(PoseStack pose, MultiBufferSource buf, int light, String name) {
        pose.pushPose();
        // Undoes the 1/16 pixel scale so the model is drawn in block units, centred on X/Z about
        // the current pivot.
        pose.scale(16f, 16f, 16f);
        pose.translate(-0.5, 0, -0.5);
        ModuleModels.render(name, pose, buf, light, PoeRenderTypes.BLOCK_MIPPED);
        pose.popPose();
    }

    // ---------------------------------------------------------------------
    // Output pad: previews the last crafted item while working, and pops a bright
    // materialization ring as the arm releases it.
    // ---------------------------------------------------------------------

    private static void pad(AutoTechTableBlockEntity be, PoseStack pose, MultiBufferSource buf,
                            int light, float time, float phase, boolean working) {
        ItemStack last = be.getLastResult();
        if (!last.isEmpty() && working) {
            pose.pushPose();
            // Bobs ±0.3 px; at 3° per tick the item turns once every 120 ticks.
            pose.translate(TX, TY + net.minecraft.util.Mth.sin(time * 0.1f) * 0.3f, PAD_Z);
            pose.mulPose(Axis.YP.rotationDegrees(time * 3f));   // slow showcase spin
            pose.scale(4.2f, 4.2f, 4.2f);
            Minecraft.getInstance().getItemRenderer().renderStatic(last, ItemDisplayContext.FIXED,
                    light, OverlayTexture.NO_OVERLAY, pose, buf, null, 0);
            pose.popPose();
        }
        // Materialization ring + upward column, timed to the release beat.
        if (phase >= 0.70f && phase < 0.85f) {
            // u runs 0..1 over phases 0.70..0.85: the ring grows from 1.5 to 5 px radius as it
            // fades out, outlasting the release step by 0.05.
            float u = (phase - 0.70f) / 0.15f;
            VertexConsumer v = buf.getBuffer(PoeRenderTypes.GLOW);
            HoloDraw.ring(v, pose.last(), TX, PAD_Y + 0.15f, PAD_Z, 1.5f + 3.5f * u, 0.35f,
                    24, 0xC8F6FF, 0.9f * (1f - u), 0);
            HoloDraw.column(v, pose.last(), TX, PAD_Z, 0.9f, PAD_Y, PAD_Y + 5f,
                    12, AMBER, 0.6f * (1f - u), 0f);
        }
    }

    private static int lightRgb(int status) {
        return switch (AutoTechTableBlockEntity.light(status)) {
            case AutoTechTableBlockEntity.LIGHT_AMBER -> AMBER;
            case AutoTechTableBlockEntity.LIGHT_GREEN -> GREEN;
            case AutoTechTableBlockEntity.LIGHT_RED -> RED;
            default -> 0x506070;
        };
    }

    // ---------------------------------------------------------------------
    // Signal tower
    // ---------------------------------------------------------------------

    private static void tower(PoseStack pose, MultiBufferSource buf, int status, float time) {
        int tone;
        float y0, y1;
        switch (AutoTechTableBlockEntity.light(status)) {
            case AutoTechTableBlockEntity.LIGHT_AMBER -> { tone = AMBER; y0 = 23.3f; y1 = 25.1f; }
            case AutoTechTableBlockEntity.LIGHT_GREEN -> { tone = GREEN; y0 = 21.4f; y1 = 23.2f; }
            case AutoTechTableBlockEntity.LIGHT_RED -> { tone = RED; y0 = 25.2f; y1 = 27.0f; }
            // Statuses with no light colour draw no lamp.
            default -> { return; }
        }
        boolean blink = AutoTechTableBlockEntity.failed(status);
        // Square-wave blink between 0.45 and 0.90 alpha while failed; steady 0.85 otherwise.
        float a = blink ? (0.45f + 0.45f * (net.minecraft.util.Mth.sin(time * 0.3f) > 0 ? 1 : 0)) : 0.85f;
        VertexConsumer v = buf.getBuffer(PoeRenderTypes.GLOW);
        HoloDraw.box(v, pose.last(), 26.95f, y0 + 0.05f, 26.95f, 29.85f, y1 - 0.05f, 29.85f, tone, a);
        // Outer halo, 0.3 px larger on each side than the core, at a quarter of its alpha.
        HoloDraw.box(v, pose.last(), 26.6f, y0 - 0.3f, 26.6f, 30.2f, y1 + 0.3f, 30.2f, tone, a * 0.25f);
    }

    // ---------------------------------------------------------------------
    // Status screen: last crafted item + progress bar + status LED
    // ---------------------------------------------------------------------

    /**
     * A small slate tilted toward the operator showing the last crafted item, a progress
     * bar and a status LED, both in the status colour.
     */
    private static void screen(AutoTechTableBlockEntity be, PoseStack pose, MultiBufferSource buf,
                               float time, int status) {
        pose.pushPose();
        pose.translate(TX, 18.4f, 2.1f);
        pose.mulPose(Axis.XP.rotationDegrees(22.5f));   // tilt the face toward the operator
        pose.translate(0, 1.6f, -0.53f);

        // The crafted item rendered as its GUI model, flattened in depth.
        ItemStack last = be.getLastResult();
        if (!last.isEmpty()) {
            pose.pushPose();
            pose.translate(-2.4f, 0.3f, 0f);
            pose.mulPose(Axis.YP.rotationDegrees(180f));   // read upright from outside
            // Flattens the GUI model in depth to 0.1 so it sits on the slate.
            pose.scale(1.7f, 1.7f, 0.1f);
            // Full-bright light, so the slate reads the same in the dark.
            Minecraft.getInstance().getItemRenderer().renderStatic(last, ItemDisplayContext.GUI,
                    0xF000F0, OverlayTexture.NO_OVERLAY, pose, buf, null, 0);
            pose.popPose();
        }

        // Progress bar: dark track + fill in the status colour.
        int rgb = lightRgb(status);
        VertexConsumer v = buf.getBuffer(PoeRenderTypes.GLOW);
        PoseStack.Pose mat = pose.last();
        // Unlike the arm, this bar keeps filling with reduced effects on.
        float cook = (status == AutoTechTableBlockEntity.STATUS_WORKING)
                ? (time % CYCLE) / CYCLE : 0f;
        HoloDraw.rect(v, mat, 3.6f, -1.2f, -3.6f, -0.8f, -0.02f, 0x203040, 0.8f);   // track
        // The fill grows from x 3.6 toward -3.6; cook 0.5 reaches x 0.
        HoloDraw.rect(v, mat, 3.6f, -1.2f, 3.6f - 7.2f * cook, -0.8f, -0.03f, rgb, 0.9f); // fill
        // A small status LED.
        HoloDraw.rect(v, mat, 3.7f, 1.0f, 2.9f, 1.4f, -0.03f, rgb, 0.9f);
        pose.popPose();
    }

    // ---------------------------------------------------------------------
    // Holographic recipe panel
    // ---------------------------------------------------------------------

    private static final int[] AROUND = {0, 1, 2, 3, 5, 6, 7, 8};   // the 8 cells around the centre

    private static void hologram(AutoTechTableBlockEntity be, PoseStack pose, MultiBufferSource buf,
                                 float time, int status, boolean reduced) {
        float fl = HoloDraw.flicker(time, reduced);
        boolean working = status == AutoTechTableBlockEntity.STATUS_WORKING;
        int tone = lightRgb(status);
        int cyan = 0x4FD8FF, pale = 0xC8F6FF;
        float gx = HoloDraw.glitch(time, reduced);
        VertexConsumer v = buf.getBuffer(PoeRenderTypes.GLOW);

        // Emitter column rising from the pad to the panel.
        HoloDraw.column(v, pose.last(), TX, PAD_Z, 1.4f, PAD_Y + 0.2f, HY0, 14, cyan, 0.20f * fl, 0.04f * fl);

        // Mirror the panel across the block's centre on X.
        pose.pushPose();
        // Reflects x to 2·TX - x. HX0 + HX1 = 32 = 2·TX, so the panel outline stays in place and
        // only its contents swap sides; the result cell at 20..23.4 lands at 8.6..12.
        pose.translate(2f * TX, 0, 0);
        pose.scale(-1, 1, 1);
        PoseStack.Pose mat = pose.last();

        // The glitch offset is added in X only; cellX excludes it, so every caller adds gx itself.
        float x0 = HX0 + gx, x1 = HX1 + gx, z = HZ;
        // Panel field + frame + corner ticks.
        HoloDraw.rect(v, mat, x0, HY0, x1, HY1, z, cyan, 0.16f * fl);
        HoloDraw.frame(v, mat, x0, HY0, x1, HY1, z, 0.12f, tone, 0.7f * fl);
        HoloDraw.corners(v, mat, x0 - 0.2f, HY0 - 0.2f, x1 + 0.2f, HY1 + 0.2f, z, 1.0f, 0.22f, pale, 0.9f * fl);
        // Scan lines: faint horizontal ticks plus a band sweeping down the panel.
        for (float ly = HY0 + 0.4f; ly < HY1 - 0.2f; ly += 0.55f) {
            HoloDraw.rect(v, mat, x0 + 0.2f, ly, x1 - 0.2f, ly + 0.05f, z, cyan, 0.07f * fl);
        }
        if (!reduced) {
            // The band sweeps from HY1 down to HY0 once every ~67 ticks (1 / 0.015); its lower
            // edge is clamped at HY0.
            float sweep = HY1 - ((time * 0.015f) % 1f) * (HY1 - HY0);
            HoloDraw.rectV(v, mat, x0 + 0.15f, Math.max(HY0, sweep - 0.9f),
                    x1 - 0.15f, sweep, z, pale, 0, 0.18f);
        }

        // 3x3 grid: the centre cell (catalyst) is highlighted.
        for (int c = 0; c < 9; c++) {
            // Cells are numbered row by row from the top; cy is the cell's bottom edge and cell 4
            // is the centre.
            float cx = GX + (c % 3) * CELL + gx, cy = GY - (c / 3 + 1) * CELL;
            HoloDraw.rect(v, mat, cx + 0.1f, cy + 0.1f, cx + CELL - 0.1f, cy + CELL - 0.1f, z,
                    cyan, (c == 4 ? 0.20f : 0.10f) * fl);
            HoloDraw.frame(v, mat, cx + 0.1f, cy + 0.1f, cx + CELL - 0.1f, cy + CELL - 0.1f, z,
                    0.06f, c == 4 ? pale : cyan, 0.55f * fl);
        }

        // Arrow.
        float ax = 16.2f + gx, ay = RY + 1.3f;
        for (int g = 0; g < 3; g++) {
            // Steps every 5 ticks through values 0..3; on step 3 no chevron is lit, which leaves a
            // pause in the 20-tick chase.
            float on = working && !reduced ? ((((int) (time / 5f)) % 4 == g) ? 1f : 0.3f) : 0.3f;
            float fx = ax + g * 0.65f;
            HoloDraw.rect(v, mat, fx, ay, fx + 0.25f, ay + 0.25f, z, pale, on * fl);
            HoloDraw.rect(v, mat, fx + 0.25f, ay + 0.25f, fx + 0.5f, ay + 0.5f, z, pale, on * fl);
            HoloDraw.rect(v, mat, fx, ay + 0.5f, fx + 0.25f, ay + 0.75f, z, pale, on * fl);
        }

        // Result cell.
        HoloDraw.rect(v, mat, RX + gx, RY, RX + RS + gx, RY + RS, z, cyan, 0.18f * fl);
        HoloDraw.frame(v, mat, RX + gx, RY, RX + RS + gx, RY + RS, z, 0.1f, tone, 0.8f * fl);
        HoloDraw.corners(v, mat, RX - 0.25f + gx, RY - 0.25f, RX + RS + 0.25f + gx, RY + RS + 0.25f,
                z, 0.7f, 0.12f, pale, 0.8f * fl);

        // Progress bar: track + fill along the bottom of the panel.
        float cook = working ? (time % CYCLE) / CYCLE : 0f;
        HoloDraw.frame(v, mat, x0 + 1f, HY0 + 0.6f, x1 - 1f, HY0 + 1.1f, z, 0.07f, pale, 0.55f * fl);
        HoloDraw.rect(v, mat, x0 + 1.1f, HY0 + 0.7f, x0 + 1.1f + (x1 - x0 - 2.2f) * cook,
                HY0 + 1.0f, z, tone, 0.6f * fl);

        // --- icons: catalyst base (if the recipe has one), ingredients around it, result ---
        ItemStack result = be.getLastResult();
        if (!result.isEmpty()) {
            Recipe parts = recipe(be, result);
            if (parts.base() != null) {
                holoIcon(v, mat, parts.base(), cellX(4) + gx, cellY(4), 1.7f, z, fl);
            }
            // Ingredients beyond the eight surrounding cells are not drawn.
            for (int i = 0; i < parts.ingredients().size() && i < AROUND.length; i++) {
                int c = AROUND[i];
                holoIcon(v, mat, parts.ingredients().get(i), cellX(c) + gx, cellY(c), 1.7f, z, fl);
            }
            float pulse = working && !reduced ? 0.8f + 0.2f * net.minecraft.util.Mth.sin(time * 0.2f) : 0.9f;
            holoIcon(v, mat, result, RX + RS / 2f + gx, RY + RS / 2f, 2.6f, z, fl * pulse);
        }

        pose.popPose();
    }

    /** Centre X of a grid cell (without glitch offset). */
    private static float cellX(int c) {
        return GX + (c % 3) * CELL + CELL / 2f;
    }

    /** Centre Y of a grid cell. */
    private static float cellY(int c) {
        return GY - (c / 3 + 1) * CELL + CELL / 2f;
    }

    // ---------------------------------------------------------------------
    // Recipe parsing + icon extraction (from the last computed result)
    // ---------------------------------------------------------------------

    private record Recipe(ItemStack base, List<ItemStack> ingredients) {}

    /**
     * The first recipe whose result item matches wins. Stack counts are ignored, and each
     * ingredient shows only its first option. If nothing matches, the ingredient list is empty and
     * the base is null.
     */
    private static Recipe recipe(AutoTechTableBlockEntity be, ItemStack result) {
        List<ItemStack> ing = new ArrayList<>();
        net.minecraft.world.level.Level level = be.getLevel();
        if (level == null) return new Recipe(null, ing);
        for (RecipeHolder<TechTableRecipe> h : level.getRecipeManager()
                .getAllRecipesFor(ModRecipes.TECH_TABLE_TYPE.get())) {
            TechTableRecipe r = h.value();
            if (!r.getResultItem(level.registryAccess()).is(result.getItem())) continue;
            // base is null when the recipe has none or its ingredient lists no items.
            ItemStack base = r.base().map(b -> b.getItems().length > 0 ? b.getItems()[0] : null).orElse(null);
            for (net.neoforged.neoforge.common.crafting.SizedIngredient si : r.ingredients()) {
                ItemStack[] opts = si.ingredient().getItems();
                if (opts.length > 0) ing.add(opts[0]);
            }
            return new Recipe(base, ing);
        }
        return new Recipe(null, ing);
    }

    /**
     * Per-item icon cache, filled on first use and never cleared.
     */
    private static final Map<Item, int[][]> ICONS = new HashMap<>();

    private static int[][] icon(ItemStack stack) {
        return ICONS.computeIfAbsent(stack.getItem(), item -> {
            int[][] grid = new int[16][16];
            try {
                TextureAtlasSprite spr = Minecraft.getInstance().getItemRenderer()
                        .getModel(stack, null, null, 0).getParticleIcon();
                SpriteContents c = spr.contents();
                NativeImage img = c.getOriginalImage();
                int w = c.width(), h = c.height();
                for (int y = 0; y < 16; y++) {
                    for (int x = 0; x < 16; x++) {
                        // Samples the centre of each of 16×16 cells; a 32 px texture at x = 0
                        // reads pixel 1.
                        int px = img.getPixelRGBA((int) ((x + 0.5f) * w / 16), (int) ((y + 0.5f) * h / 16));
                        // Alpha is read from the high byte, red from the low byte and blue from
                        // bits 16..23.
                        int a = (px >>> 24) & 0xFF, r = px & 0xFF, g = (px >> 8) & 0xFF, b = (px >> 16) & 0xFF;
                        // Alpha below 60 marks a hole (-1). Otherwise the value is luminance
                        // 0..255; the weights sum to 1, so white gives 255.
                        grid[y][x] = a < 60 ? -1 : (int) (0.30f * r + 0.59f * g + 0.11f * b);
                    }
                }
            } catch (RuntimeException e) {
                // If the sprite cannot be read, the icon becomes a solid square of mid luminance.
                for (int[] row : grid) Arrays.fill(row, 160);
            }
            return grid;
        });
    }

    /** Draws a shaded icon as filled pixels: bright edges, body shaded by luminance. */
    private static void holoIcon(VertexConsumer v, PoseStack.Pose mat, ItemStack stack,
                                 float cx, float cy, float size, float z, float fl) {
        int[][] g = icon(stack);
        float px = size / 16f, x0 = cx - size / 2f, top = cy + size / 2f;
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                int l = g[y][x];
                if (l < 0) continue;
                // Order matters: the border tests must short-circuit before the neighbour lookups,
                // otherwise x - 1, x + 1, y - 1 or y + 1 would index outside the 16×16 grid.
                boolean edge = x == 0 || y == 0 || x == 15 || y == 15
                        || g[y][x - 1] < 0 || g[y][x + 1] < 0 || g[y - 1][x] < 0 || g[y + 1][x] < 0;
                float a = edge ? 0.90f : (0.18f + 0.62f * (l / 255f));
                // Bright body pixels (above 170) use the pale tone, the rest cyan.
                int col = edge ? 0xC8F6FF : (l > 170 ? 0xC8F6FF : 0x4FD8FF);
                // Grid row 0 is drawn at the top, so Y counts down from top.
                float lx = x0 + x * px, ty = top - (y + 1) * px;
                // Nudged 0.02 toward lower Z so the icon pixels sit on the panel field.
                HoloDraw.rect(v, mat, lx, ty, lx + px, ty + px, z - 0.02f, col, a * fl);
            }
        }
    }

    @Override
    public AABB getRenderBoundingBox(AutoTechTableBlockEntity be) {
        // One block inflated 2.2 blocks sideways and raised 2.8 blocks, so the arm, tower and
        // hologram are not culled while the block itself is off-screen.
        return new AABB(be.getBlockPos()).inflate(2.2, 0, 2.2).expandTowards(0, 2.8, 0);
    }
}
