package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import brinotro.config.PoeClientConfig;
import brinotro.display.DisplayBlock;
import brinotro.display.DisplayBlockEntity;
import brinotro.display.DisplayKind;
import brinotro.drone.DroneItem;

/**
 * Showcase render for the display block: the contents float above the pedestal over a light
 * emitter and are joined to it by decorative arcs. Armour is shown piece by piece on an invisible
 * armour stand, each piece with a pair of arcs running up from the piece below it.
 */
public class DisplayRenderer implements BlockEntityRenderer<DisplayBlockEntity> {

    private static final int ARC = 0x58B8FF;
    private static final int ARC_HI = 0xD8F0FF;

    /// One borrowed armour-stand per display, so an armour showcase dresses the stand instead of
    /// painting the pieces ourselves — the game positions them around the actual model for free.
    /// Weak-keyed: the stand lives as long as the display it stands for.
    private static final Map<DisplayBlockEntity, ArmorStand> STANDS = new WeakHashMap<>();

    public DisplayRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(DisplayBlockEntity display, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light, int overlay) {
        final Level level = display.getLevel();
        if (level == null) {
            return;
        }

        final boolean reduced = PoeClientConfig.REDUCED_EFFECTS.get();
        // Game time is wrapped to 72,000 ticks before it becomes a float, so the fraction from
        // partialTick keeps its precision on long-running worlds. Reduced effects pins time at 0,
        // which freezes bobbing, spin and arc flicker.
        final float time = reduced ? 0 : (level.getGameTime() % 72_000L) + partialTick;
        // The floating contents must not read darker than anything standing next to them.
        light = LightTexture.pack(Math.max(LightTexture.block(light), 12), LightTexture.sky(light));

        // Every transform below stays inside this push, so nothing leaks into the next block
        // entity drawn with the same stack.
        pose.pushPose();
        // The render origin is the block's min corner: centre the emitter at x/z = 0.5, then turn
        // the contents to face the same way as the block.
        pose.translate(0.5, 0, 0.5);
        // Direction.toYRot gives south 0, west 90, north 180 and east 270, so a north-facing block
        // gets -180 + 180 = 0 and needs no extra turn.
        pose.mulPose(Axis.YP.rotationDegrees(-display.getBlockState().getValue(DisplayBlock.FACING).toYRot() + 180));

        switch (display.kind()) {
            case ITEMS -> items(display, pose, buffers, light, time, level);
            case WEAPONS -> weapons(display, pose, buffers, light, time, level);
            case ARMOR -> armor(display, pose, buffers, light, time, partialTick);
            case DRONE -> drone(display, pose, buffers, light, time);
            default -> {}
        }
        pose.popPose();
    }

    // --- items -------------------------------------------------------------

    /** Where the three item slots float, relative to the emitter centre. */
    private static final float[][] ITEM_POS = {
        {-0.27f, 0.62f, 0.10f},
        {0.00f, 0.98f, -0.12f},
        {0.27f, 0.72f, 0.10f}
    };

    private static void items(DisplayBlockEntity display, PoseStack pose, MultiBufferSource buffers,
            int light, float time, Level level) {
        final float emitter = 0.22f;
        for (int i = 0; i < ITEM_POS.length; i++) {
            final ItemStack stack = display.getItems().getStackInSlot(i);
            if (stack.isEmpty()) {
                continue;
            }

            final float[] p = ITEM_POS[i];
            // Each slot's bob is offset by 2.1 radians so the three items do not rise and fall in
            // step. The amplitude is ±0.035 blocks.
            final float y = p[1] + Mth.sin(time * 0.06f + i * 2.1f) * 0.035f;
            // The arc ends 0.18 below the item's centre, under the scaled-down item rather than
            // through it. The slot index is the arc's seed, so each arc flickers differently.
            arc(buffers.getBuffer(PoeRenderTypes.GLOW), pose.last(), 0, emitter, 0, p[0], y - 0.18f, p[2], time,
                    i, 0.85f);

            pose.pushPose();
            pose.translate(p[0], y, p[2]);
            // The slots are turned 120° apart, so the three items never face the same way at once.
            pose.mulPose(Axis.YP.rotationDegrees(time * 1.6f + i * 120));
            pose.scale(0.42f, 0.42f, 0.42f);
            Minecraft.getInstance().getItemRenderer()
                    .renderStatic(stack, ItemDisplayContext.FIXED, light, OverlayTexture.NO_OVERLAY, pose,
                            buffers, level, i);
            pose.popPose();
        }

        // The glow is drawn outside the per-item pushes, so only the block's facing turn applies
        // to it.
        emitterGlow(buffers.getBuffer(PoeRenderTypes.GLOW), pose.last(), emitter, time, 0.16f);
    }

    // --- weapons -----------------------------------------------------------

    private static void weapons(DisplayBlockEntity display, PoseStack pose, MultiBufferSource buffers,
            int light, float time, Level level) {
        final float emitter = 0.38f;
        // Both weapons and their arcs turn together inside this push. The glow below is drawn
        // after the pop, so it does not turn with them.
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(time * 0.8f));

        for (int i = 0; i < 2; i++) {
            final ItemStack stack = display.getItems().getStackInSlot(i);
            if (stack.isEmpty()) {
                continue;
            }

            // Slot 0 sits on the left and slot 1 on the right, each tilted 35° outward.
            final float side = i == 0 ? -1f : 1f;
            final float y = 1f + Mth.sin(time * 0.05f + i * 1.7f) * 0.03f;
            arc(buffers.getBuffer(PoeRenderTypes.GLOW), pose.last(), 0, emitter, 0, side * 0.12f, y - 0.36f, 0,
                    time, i, 0.95f);

            pose.pushPose();
            pose.translate(side * 0.20f, y, 0);
            pose.mulPose(Axis.ZP.rotationDegrees(side * -35f));
            pose.scale(0.8f, 0.8f, 0.8f);
            Minecraft.getInstance().getItemRenderer()
                    .renderStatic(stack, ItemDisplayContext.FIXED, light, OverlayTexture.NO_OVERLAY, pose,
                            buffers, level, i);
            pose.popPose();
        }
        pose.popPose();

        emitterGlow(buffers.getBuffer(PoeRenderTypes.GLOW), pose.last(), emitter, time, 0.10f);
    }

    // --- armour ------------------------------------------------------------

    /**
     * Extra height for each slot, helmet to boots, so the pieces stand apart over the pedestal.
     * The whole set also bobs slightly and turns slowly.
     */
    private static final float[] ARMOR_LIFT = {0.7f, 0.58f, 0.45f, 0.0f};

    /** Height of each piece's lower edge above the stand's origin, where its arcs end. */
    private static final float[] ARMOR_BOTTOM = {1.5f, 0.72f, 0.12f, 0.0f};

    /** Height of each piece's upper edge; the arcs to the next piece start there. */
    private static final float[] ARMOR_TOP = {2.0f, 1.5f, 0.75f, 0.45f};

    private static void armor(DisplayBlockEntity display, PoseStack pose, MultiBufferSource buffers,
            int light, float time, float partialTick) {
        final float emitter = 0.34f;
        final float base = 0.46f + Mth.sin(time * 0.05f) * 0.03f;

        // Borrow a real, invisible armour stand so the game places each piece around the actual model.
        final ArmorStand stand = STANDS.computeIfAbsent(display, d -> {
            final ArmorStand s = new ArmorStand(EntityType.ARMOR_STAND, d.getLevel());
            s.setInvisible(true);
            return s;
        });
        // Turn the stand slowly with time.
        final float spin = time * 0.7f;
        // The previous and current rotations are both set to the same value, so the renderer's
        // partialTick interpolation lands exactly on spin instead of lagging behind it.
        stand.yBodyRotO = spin;
        stand.yBodyRot = spin;
        stand.setYRot(spin);
        stand.yHeadRotO = spin;
        stand.yHeadRot = spin;
        final EntityRenderer<? super ArmorStand> renderer =
                Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(stand);

        for (int i = 0; i < 4; i++) {
            final ItemStack piece = display.getItems().getStackInSlot(i);
            if (piece.isEmpty()) {
                continue;
            }

            // The stand wears only piece i on each pass, so every piece can be drawn at its own
            // lift. The same stand is rendered up to four times per frame.
            for (int j = 0; j < 4; j++) {
                stand.setItemSlot(DisplayKind.ARMOR_SLOTS[j], j == i ? piece : ItemStack.EMPTY);
            }

            pose.pushPose();
            pose.translate(0, base + ARMOR_LIFT[i], 0);
            // The yaw argument is 0 because the stand's turn comes from the rotation fields set
            // above.
            renderer.render(stand, 0, partialTick, pose, buffers, light);
            pose.popPose();
        }
        // The stand is stripped after drawing, so the cached entity keeps none of the display's
        // stacks between frames.
        for (int j = 0; j < 4; j++) {
            stand.setItemSlot(DisplayKind.ARMOR_SLOTS[j], ItemStack.EMPTY);
        }

        // From the boots upwards: a pair of arcs from the emitter (or the top of the piece below)
        // to the lower edge of each worn piece.
        float below = emitter;
        // The seed only advances for arcs that are drawn, so every visible arc gets its own
        // jitter.
        int seed = 0;
        // Empty slots are skipped without resetting below, so an arc bridges the gap from the last
        // worn piece or from the emitter. With base at 0.46, the boots' top is 0.46 + 0.45 = 0.91
        // and the leggings' arcs end at 0.46 + 0.45 + 0.12 = 1.03.
        for (int i = 3; i >= 0; i--) {
            if (display.getItems().getStackInSlot(i).isEmpty()) {
                continue;
            }
            final float bottom = base + ARMOR_LIFT[i] + ARMOR_BOTTOM[i];
            // The helmet's arcs run closer together than the others.
            final float side = i == 0 ? 0.04f : 0.12f;
            arc(buffers.getBuffer(PoeRenderTypes.GLOW), pose.last(), -side, below, 0, -side, bottom, 0, time,
                    seed++, 0.6f);
            arc(buffers.getBuffer(PoeRenderTypes.GLOW), pose.last(), side, below, 0, side, bottom, 0, time,
                    seed++, 0.6f);

            below = base + ARMOR_LIFT[i] + ARMOR_TOP[i];
        }

        emitterGlow(buffers.getBuffer(PoeRenderTypes.GLOW), pose.last(), emitter, time, 0.20f);
    }

    // --- drone -------------------------------------------------------------

    private static void drone(DisplayBlockEntity display, PoseStack pose, MultiBufferSource buffers,
            int light, float time) {
        final float emitter = 0.34f;
        // An empty slot holds no DroneItem, so it also falls through to the glow alone.
        final ItemStack stack = display.getItems().getStackInSlot(0);
        // Only this mod's drone items are shown; anything else leaves just the emitter glow.
        if (stack.getItem() instanceof DroneItem drone) {
            final int rgb = drone.getMaterial().color();
            final float y = 1.05f + Mth.sin(time * 0.10f) * 0.05f;

            arc(buffers.getBuffer(PoeRenderTypes.GLOW), pose.last(), -0.06f, emitter, 0, -0.08f, y - 0.35f, 0,
                    time, 0, 0.8f);
            arc(buffers.getBuffer(PoeRenderTypes.GLOW), pose.last(), 0.06f, emitter, 0, 0.08f, y - 0.35f, 0,
                    time, 1, 0.8f);

            pose.pushPose();
            pose.translate(0, y, 0);
            pose.mulPose(Axis.YP.rotationDegrees(time * 0.6f));       // turn to look at the room
            pose.mulPose(Axis.ZP.rotationDegrees(Mth.sin(time * 0.07f) * 1.7f)); // and hover off level

            // The model is centred on the origin below, so the turns above spin it about its middle.
            final float scale = 0.55f;
            pose.scale(scale, scale, scale);

            pose.pushPose();
            pose.translate(-0.5, -0.5, -0.5);
            ModuleModels.render("drone_body", pose, buffers, light, PoeRenderTypes.BLOCK_MIPPED, rgb);
            pose.popPose();

            for (int side = -1; side <= 1; side += 2) {
                pose.pushPose();
                // The fans sit 10.7/16, about 0.67 model units, either side of the body. At a
                // scale of 0.55 that is about 0.37 blocks. They spin 40° per tick in opposite
                // directions.
                pose.translate(side * 10.7f / 16f, 0.4f, 0);
                pose.mulPose(Axis.YP.rotationDegrees(time * (side > 0 ? 40f : -40f)));
                pose.translate(-0.5, -0.5, -0.5);
                ModuleModels.render("drone_fan", pose, buffers, light, PoeRenderTypes.BLOCK_MIPPED, rgb);
                pose.popPose();

                // The fan glows are drawn inside the scaled pose so they shrink with the model,
                // matching the placed drone.
                HoloDraw.column(buffers.getBuffer(PoeRenderTypes.GLOW), pose.last(), side * 10.7f / 16f, 0,
                        0.09f, 0.1625f, -0.40f, 10, rgb, 0.55f, 0);
            }
            pose.popPose();
        }

        emitterGlow(buffers.getBuffer(PoeRenderTypes.GLOW), pose.last(), emitter, time, 0.20f);
    }

    // --- primitives --------------------------------------------------------

    /**
     * The decorative arc: a wide faint ribbon with a thin bright spine, jittered along its length
     * and re-seeded every four ticks, so it flickers between its fixed end points rather than
     * changing every render frame.
     */
    static void arc(VertexConsumer vc, PoseStack.Pose p, float x0, float y0, float z0,
            float x1, float y1, float z1, float time, int seed, float a) {
        final int steps = 7;
        // Dividing by 4 makes the jitter change once every four ticks. With reduced effects, frame
        // stays 0 and the arc holds still.
        final long frame = (long) (time / 4f);
        final Random random = new Random(frame * 31L + seed * 977L);

        float px = x0, py = y0, pz = z0;
        for (int s = 1; s <= steps; s++) {
            final float t = (float) s / steps;
            // The start point is exact and the last point has no jitter, so the arc always meets
            // both of its ends. Points in between stray up to ±0.06 in x and z and ±0.03 in y.
            final float jitter = s == steps ? 0f : 0.06f;
            final float nx = Mth.lerp(t, x0, x1) + (random.nextFloat() - 0.5f) * 2f * jitter;
            final float ny = Mth.lerp(t, y0, y1) + (random.nextFloat() - 0.5f) * jitter;
            final float nz = Mth.lerp(t, z0, z1) + (random.nextFloat() - 0.5f) * 2f * jitter;

            // A faint ribbon 0.044 wide at 55% alpha is drawn first, then a thin bright spine
            // 0.016 wide at full alpha.
            segment(vc, p, px, py, pz, nx, ny, nz, 0.022f, ARC, a * 0.55f);
            segment(vc, p, px, py, pz, nx, ny, nz, 0.008f, ARC_HI, a);

            px = nx;
            py = ny;
            pz = nz;
        }
    }

    /** One ribbon segment, as two crossed faces of a thin rectangle, so it reads from any side. */
    private static void segment(VertexConsumer vc, PoseStack.Pose p, float x0, float y0, float z0,
            float x1, float y1, float z1, float w, int rgb, float a) {
        // The first face is widened along x and the second along z. A segment running along one of
        // those axes collapses that face to a line, and the other face still shows.
        HoloDraw.vertex(vc, p, x0 - w, y0, z0, rgb, a);
        HoloDraw.vertex(vc, p, x0 + w, y0, z0, rgb, a);
        HoloDraw.vertex(vc, p, x1 + w, y1, z1, rgb, a);
        HoloDraw.vertex(vc, p, x1 - w, y1, z1, rgb, a);

        HoloDraw.vertex(vc, p, x0, y0, z0 - w, rgb, a);
        HoloDraw.vertex(vc, p, x0, y0, z0 + w, rgb, a);
        HoloDraw.vertex(vc, p, x1, y1, z1 + w, rgb, a);
        HoloDraw.vertex(vc, p, x1, y1, z1 - w, rgb, a);
    }

    /** The light column standing up from the emitter, under which the articles float. */
    private static void emitterGlow(VertexConsumer vc, PoseStack.Pose p, float y, float time, float r) {
        // The pulse swings between 0.5 and 1.0 about every 52 ticks, so the column's alpha runs
        // from 0.225 to 0.45.
        final float pulse = 0.75f + 0.25f * Mth.sin(time * 0.12f);
        HoloDraw.column(vc, p, 0, 0, r, y, y + 0.22f, 16, ARC, 0.45f * pulse, 0);
    }

    @Override
    public AABB getRenderBoundingBox(DisplayBlockEntity display) {
        // The base plus the contents floating over it; an armour showcase reaches higher still.
        return new AABB(display.getBlockPos())
                .inflate(0.3, 0, 0.3)
                .expandTowards(0, display.kind() == DisplayKind.ARMOR ? 3.4 : 1.3, 0);
    }
}
