/*
 * Draws a block entity's stored fluid and, for fluid generators, animated bubbles and glow effects
 * every frame. render builds a time value from game time plus partial tick. A
 * FluidGeneratorBlockEntity first advances its animation, which supplies speed and rotation. When
 * the block state is formed, renderRig draws the whole multiblock around the structure centre;
 * otherwise the single-block tank is drawn in the block's own space, turned to its facing. Both
 * paths share the same helpers: surface gives the fill height, drawFluidBox or drawFluidOctagon
 * builds the translucent mesh, renderBubbles draws on the front face, and the glow helpers write
 * to the GLOW buffer. All randomness comes from hash, so effects stay stable between frames
 * without stored state.
 */
package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidStack;

import brinotro.distiller.ExperienceDistillerBlockEntity;
import brinotro.fluid.FluidDisplay;
import brinotro.fluid.FluidGeneratorBlockEntity;
import brinotro.fluid.FluidRigSkeleton;
import brinotro.machine.AbstractGeneratorBlock;
import brinotro.machine.AbstractMachineBlock;
import brinotro.multiblock.Skeleton;
import brinotro.multiblock.StructureValidator;

/**
 * Renders fluid displays:
 *
 * <ul>
 *   <li>The stored fluid as a box or octagon, filled to the current level.
 *   <li>Rising bubbles for running fluid generators and the experience distiller.
 *   <li>Glow effects on the GLOW layer ({@link PoeRenderTypes}): a helix and
 *       sparkles in the tank, pulses along the pipes, lines around the pump
 *       drum and sparkles orbiting the crown. Colours come from the fluid.
 *   <li>The formed multiblock rig (see {@link FluidRigSkeleton}), with its
 *       frame drawn by the shared {@link ModuleModels}.
 * </ul>
 */
public class FluidGeneratorRenderer<T extends BlockEntity & FluidDisplay> implements BlockEntityRenderer<T> {
    /**
     * Plain white sprite used for bubble quads; it is looked up in the block atlas on each
     * renderBubbles call that draws anything.
     */
    private static final ResourceLocation TEX_WHITE = ResourceLocation.withDefaultNamespace("block/white_concrete");

    /** Maximum number of bubbles, reached at full speed. */
    private static final int BUBBLES = 7;

    /**
     * Blend target for mix and the colour of tank sparkles.
     */
    private static final int WHITE = 0xFFFFFF;
    private static final int CYAN_LIGHT = 0x9FF3FF;   // drum heat lines
    private static final int PURPLE_LIGHT = 0xC9A6FF; // crown orbit sparkles

    /**
     * The context is not kept: the renderer holds no instance state, and per-block animation lives
     * on the block entity.
     */
    public FluidGeneratorRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(T display, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight,
                       int packedOverlay) {
        // Only generators get the rig, bubbles and glow; other displays draw fluid only, plus the
        // distiller's own bubbles.
        boolean pump = display instanceof FluidGeneratorBlockEntity;

        // Game time is wrapped at 72000 ticks so the float stays small enough to keep the
        // partial-tick fraction; animations jump once per wrap. Without a level, time is 0 and
        // effects freeze.
        float time = display.getLevel() != null ? (display.getLevel().getGameTime() % 72000L) + partialTick : 0.0F;
        float speed = 0.0F;
        float rotation = 0.0F;
        if (pump) {
            FluidGeneratorBlockEntity gen = (FluidGeneratorBlockEntity) display;
            // updateAnimation must run before animSpeed and animRotation are read, or the values
            // would lag a frame.
            gen.updateAnimation(time);
            speed = gen.animSpeed;
            rotation = gen.animRotation;
        }

        FluidStack fluid = display.getFluid();
        // A zero or negative capacity becomes 1 so the fill division never divides by zero; any
        // stored amount then reads as full.
        int capacity = Math.max(1, display.getClientCapacity());
        BlockState state = display.getBlockState();

        // A formed generator draws the whole rig instead and skips the single-block path entirely.
        if (pump && state.hasProperty(AbstractGeneratorBlock.FORMED) && state.getValue(AbstractGeneratorBlock.FORMED)) {
            renderRig((FluidGeneratorBlockEntity) display, fluid, capacity, speed, rotation, time, pose, buffers, packedLight);
            return;
        }
        // An empty generator still continues, so its drum and crown glow show even with no fluid.
        if (fluid.isEmpty() && !pump) {
            return;
        }

        // Bounds are in pixels, ordered x0, x1, z0, z1, bottom, topMax; dividing by 16 gives block
        // units, e.g. 2 becomes 0.125.
        float[] b = display.getFluidBounds();
        float x0 = b[0] / 16f, x1 = b[1] / 16f, z0 = b[2] / 16f, z1 = b[3] / 16f;
        float bottom = b[4] / 16f, topMax = b[5] / 16f;
        // Fill is clamped to 1, so 6000 of a 4000 capacity draws a full tank.
        float fill = Math.min(1f, (float) fluid.getAmount() / capacity);
        float top = surface(bottom, topMax, fill, speed, time);

        pose.pushPose();
        rotateToFacing(display, pose);

        int tint = 0x3FD9FF;
        if (!fluid.isEmpty()) {
            FluidLook look = FluidLook.of(fluid, packedLight);
            // Alpha is stripped because the glow helpers take plain RGB and add their own alpha.
            tint = look.color() & 0xFFFFFF;
            VertexConsumer sheet = buffers.getBuffer(RenderType.translucent());
            if (display.octagonalFluid()) {
                float cx = (x0 + x1) / 2f, cz = (z0 + z1) / 2f;
                // Half the x width is used as the apothem, so the octagon's flat sides touch x0
                // and x1.
                float r = (x1 - x0) / 2f;
                drawFluidOctagon(sheet, pose.last(), look, cx, cz, r, bottom, top, topMax);
                if (pump) {
                    // With r = 0.375, the front flat's half width is about 0.155 and in is about
                    // 0.132. The 0.004 inset keeps bubbles off the plane of the fluid's front
                    // side.
                    float in = r * TAN_22_5 * 0.85f; // bubbles stay within the front flat
                    renderBubbles(sheet, pose.last(), cx - in, cx + in, cz - r + 0.004f, bottom, top, speed, rotation, look.light());
                }
            } else {
                drawFluidBox(sheet, pose.last(), look, x0, x1, z0, z1, bottom, top, topMax);
                if (pump) {
                    renderBubbles(sheet, pose.last(), x0, x1, z0 + 0.005f, bottom, top, speed, rotation, look.light());
                }
            }
            // Distiller bubbles use an idle factor instead of a pump speed: active gives 1 and
            // rotation 3 × time. Inactive gives 0.35, which yields round(7 × 0.455) = 3 bubbles at
            // alpha 99.
            if (display instanceof ExperienceDistillerBlockEntity && !display.octagonalFluid()) {
                float idle = state.getValue(AbstractMachineBlock.ACTIVE) ? 1f : 0.35f;
                renderBubbles(sheet, pose.last(), x0, x1, z0 + 0.005f, bottom, top, idle, time * 3f * idle, look.light());
            }
        }

        if (pump) {
            VertexConsumer glow = buffers.getBuffer(PoeRenderTypes.GLOW);
            PoseStack.Pose last = pose.last();
            float cx = (x0 + x1) / 2f, cz = (z0 + z1) / 2f;
            float halfTank = (x1 - x0) / 2f;
            if (!fluid.isEmpty()) {
                // Helix and sparkles in the tank, pulses along the two pipes.
                animateTank(glow, last, cx, cz, halfTank, bottom, top, time, speed, tint, true, 0);
                // The two pipes run outward from x 0.25 and 0.75 at the same height and depth;
                // seeds 0 and 1 keep their pulses out of step.
                float my = 7f / 16f, mz = 0.5f; // pipe height and depth
                pipePulses(glow, last, new float[] {0.25f, my, mz}, new float[] {0.0375f, my, mz}, time, speed, tint, 0.022f, 0);
                pipePulses(glow, last, new float[] {0.75f, my, mz}, new float[] {0.9625f, my, mz}, time, speed, tint, 0.022f, 1);
            }
            // Drum axis runs along x at y 0.21875, z 0.1125, with radius 0.10125 and half length
            // 0.2.
            drumSpin(glow, last, 0.5f, 0.21875f, 0.1125f, 0.10125f, 0.2f, rotation, speed);
            // 1.015625 is 16.25 pixels, just above the block top.
            crownOrbit(glow, last, 0.5f, 1.015625f, 0.5f, 0.1625f, time, speed);
        }
        pose.popPose();
    }

    /** Renders the formed multiblock rig around the structure centre, turned to the facing. */
    private void renderRig(FluidGeneratorBlockEntity gen, FluidStack fluid, int capacity, float speed, float rotation, float time,
                           PoseStack pose, MultiBufferSource buffers, int packedLight) {
        // The light lookup below needs a level, so nothing is drawn without one.
        if (gen.getLevel() == null) {
            return;
        }
        Direction facing = gen.getBlockState().getValue(AbstractMachineBlock.FACING);
        // The pose is moved from this block to the structure centre, and light is sampled there,
        // so the whole rig is lit uniformly.
        BlockPos center = StructureValidator.center(gen.getBlockPos(), facing);
        BlockPos offset = center.subtract(gen.getBlockPos());
        int light = LevelRenderer.getLightColor(gen.getLevel(), center);
        FluidRigSkeleton rig = FluidRigSkeleton.INSTANCE;
        RenderType sheet = Sheets.translucentCullBlockSheet();

        pose.pushPose();
        pose.translate(offset.getX() + 0.5, offset.getY() + 0.5, offset.getZ() + 0.5);
        // 180 − yRot gives 0° for north and 180° for south, the same angle rotateToFacing uses,
        // but applied about the rig centre.
        pose.mulPose(Axis.YP.rotationDegrees(180f - facing.toYRot()));

        if (!fluid.isEmpty()) {
            FluidLook look = FluidLook.of(fluid, light);
            float fill = Math.min(1f, (float) fluid.getAmount() / capacity);
            VertexConsumer buffer = buffers.getBuffer(sheet);
            for (FluidRigSkeleton.Tank tank : rig.tanks()) {
                // Tank boxes are already in block units and ordered x0, x1, bottom, topMax, z0,
                // z1, unlike getFluidBounds.
                float[] t = tank.box();
                float top = surface(t[2], t[3], fill, speed, time);
                if (tank.octagonal()) {
                    float cx = (t[0] + t[1]) / 2f, cz = (t[4] + t[5]) / 2f;
                    float r = (t[1] - t[0]) / 2f;
                    drawFluidOctagon(buffer, pose.last(), look, cx, cz, r, t[2], top, t[3]);
                    // Only the main tank gets bubbles; other tanks show fluid alone.
                    if (tank.main()) {
                        float in = r * TAN_22_5 * 0.85f;
                        renderBubbles(buffer, pose.last(), cx - in, cx + in, cz - r + 0.004f, t[2], top, speed, rotation, look.light());
                    }
                } else {
                    drawFluidBox(buffer, pose.last(), look, t[0], t[1], t[4], t[5], t[2], top, t[3]);
                    if (tank.main()) {
                        renderBubbles(buffer, pose.last(), t[0], t[1], t[4] + 0.004f, t[2], top, speed, rotation, look.light());
                    }
                }
            }
        }

        // The frame (nodes + segments) comes straight off the shared skeleton.
        for (Skeleton.Node node : rig.nodes()) {
            // Nodes and segments share the translucent cull sheet and the rig-centre light with
            // the fluid.
            ModuleModels.renderNode(node, pose, buffers, light, sheet);
        }
        for (Skeleton.Segment segment : rig.segments()) {
            ModuleModels.renderSegment(segment, pose, buffers, light, sheet);
        }

        VertexConsumer glow = buffers.getBuffer(PoeRenderTypes.GLOW);
        PoseStack.Pose last = pose.last();
        if (!fluid.isEmpty()) {
            int tint = FluidLook.of(fluid, light).color() & 0xFFFFFF;
            float fill = Math.min(1f, (float) fluid.getAmount() / capacity);
            int index = 0;
            for (FluidRigSkeleton.Tank tank : rig.tanks()) {
                float[] t = tank.box();
                float top = surface(t[2], t[3], fill, speed, time);
                // Effects sized from half of the tank's narrower side.
                float half = Math.min(t[1] - t[0], t[5] - t[4]) / 2f;
                // Index rises per tank so each tank's sparkles hash to different paths.
                animateTank(glow, last, (t[0] + t[1]) / 2f, (t[4] + t[5]) / 2f, half, t[2], top, time, speed, tint, tank.main(), index++);
            }
            int p = 0;
            for (Skeleton.Segment segment : rig.segments()) {
                // Only PIPE segments get pulses, each with its own seed and at twice the
                // single-block sparkle size.
                if (segment.module() == FluidRigSkeleton.Module.PIPE) {
                    pipePulses(glow, last, new float[] {segment.a().x, segment.a().y, segment.a().z},
                            new float[] {segment.b().x, segment.b().y, segment.b().z}, time, speed, tint, 0.045f, p++);
                }
            }
        }
        // Drum lines sit just outside the drum's radius and cover 85% of its half length.
        drumSpin(glow, last, rig.pumpCenter.x, rig.pumpCenter.y, rig.pumpCenter.z,
                rig.pumpRadius * 1.04f, rig.pumpHalfLength * 0.85f, rotation, speed);
        crownOrbit(glow, last, rig.crownCenter.x, rig.crownCenter.y + 0.05f, rig.crownCenter.z, 0.32f, time, speed);
        pose.popPose();
    }

    // ---- glow effects on the GLOW layer ----------------------------------

    /** Linear blend between two RGB colours. */
    private static int mix(int a, int b, float t) {
        // Each channel is blended separately and truncated. For example, mix(0x3FD9FF, WHITE, 0.7)
        // gives red 63 + 0.7 × 192 = 197.4, which becomes 197.
        int r = (int) Mth.lerp(t, (a >> 16) & 0xFF, (b >> 16) & 0xFF);
        int g = (int) Mth.lerp(t, (a >> 8) & 0xFF, (b >> 8) & 0xFF);
        int bc = (int) Mth.lerp(t, a & 0xFF, b & 0xFF);
        return (r << 16) | (g << 8) | bc;
    }

    /** A small star of three crossing glow lines. */
    private static void sparkle(VertexConsumer glow, PoseStack.Pose p, float x, float y, float z, float size, int rgb, int alpha) {
        // Size is the half length of each arm along x, y and z; the line width is 28% of it.
        float w = size * 0.28f;
        FloatingFx.glowLine(glow, p, new float[] {x - size, y, z}, new float[] {x + size, y, z}, w, rgb, alpha);
        FloatingFx.glowLine(glow, p, new float[] {x, y - size, z}, new float[] {x, y + size, z}, w, rgb, alpha);
        FloatingFx.glowLine(glow, p, new float[] {x, y, z - size}, new float[] {x, y, z + size}, w, rgb, alpha);
    }

    /**
     * Glow inside a tank: a double helix twining up the fluid column (two
     * strands in anti-phase) plus sparkles rising through it. The helix spans
     * the current fluid height and fades out at both ends.
     *
     * @param helix the main tank carries the twining helix; other tanks get
     *              rising sparkles only
     */
    private static void animateTank(VertexConsumer glow, PoseStack.Pose p, float cx, float cz, float half,
                                    float bottom, float top, float time, float speed, int tint, boolean helix, int seed) {
        float span = top - bottom;
        // Thin columns are skipped so the helix and sparkles are not squeezed into a sliver.
        if (span < 0.02f) {
            return;
        }
        // Alpha scale runs from 0.4 when idle to 1.0 at full speed.
        float activity = 0.4f + 0.6f * speed;
        int glowColor = mix(tint, WHITE, 0.7f);

        if (helix) {
            int steps = 30;
            float amp = half * 0.6f;
            float twists = 2.0f;
            // The helix turns at 0.05 radians per tick when idle and 0.21 at full speed.
            float phase = time * (0.05f + 0.16f * speed);
            for (int strand = 0; strand < 2; strand++) {
                float[] last = null;
                for (int i = 0; i <= steps; i++) {
                    float t = i / (float) steps;
                    // Two full twists over the column; strand 1 is offset by π, so it mirrors
                    // strand 0.
                    double angle = Math.PI * 2 * twists * t + phase + strand * Math.PI;
                    float[] pt = {cx + (float) Math.cos(angle) * amp, bottom + span * t, cz + (float) Math.sin(angle) * amp};
                    if (last != null) {
                        // Alpha rises along sin(tπ), so segments are invisible at the bottom and
                        // surface and brightest mid-column.
                        float fade = Mth.sin(t * Mth.PI);
                        FloatingFx.glowLine(glow, p, last, pt, half * 0.10f, glowColor, (int) (235 * fade * activity));
                    }
                    last = pt;
                }
            }
        }
        int stars = helix ? 8 : 3;
        for (int i = 0; i < stars; i++) {
            // Each star rises at a hashed rate of 0.7 to 1.3 times the base rate, from a hashed
            // start. The integer part counts completed rises and the fraction is the height: local
            // 3.25 means cycle 3, a quarter of the way up.
            float local = time * (0.006f + 0.02f * speed) * (0.7f + 0.6f * hash(i, seed * 31 + 1)) + hash(i, seed * 31 + 2);
            int cycle = Mth.floor(local);
            float t = local - cycle;
            // Cycle feeds the hash, so each rise picks a fresh x and z within ±60% of half.
            float sx = cx + (hash(i, cycle * 7 + seed) * 2 - 1) * half * 0.6f;
            float sz = cz + (hash(i, cycle * 7 + seed + 3) * 2 - 1) * half * 0.6f;
            sparkle(glow, p, sx, bottom + span * t, sz, half * 0.14f, WHITE, (int) (230 * Mth.sin(t * Mth.PI) * activity));
        }
    }

    /** Sparkles travelling along a pipe from one end to the other; none when idle. */
    private static void pipePulses(VertexConsumer glow, PoseStack.Pose p, float[] from, float[] to, float time, float speed, int tint, float size, int seed) {
        // An idle pump has no pipe pulses.
        if (speed < 0.02f) {
            return;
        }
        float dx = to[0] - from[0], dy = to[1] - from[1], dz = to[2] - from[2];
        // Length is floored at 0.05 to keep the division below finite. Stars are one per 0.3
        // blocks: the 0.2125-long single-block pipe gets round(0.708) = 1.
        float len = Math.max(0.05f, Mth.sqrt(dx * dx + dy * dy + dz * dz));
        int stars = Math.max(1, Math.round(len / 0.3f));
        float velocity = 0.03f * (0.4f + speed);
        int glowColor = mix(tint, WHITE, 0.6f);
        for (int k = 0; k < stars; k++) {
            // Dividing by len keeps travel speed in blocks per tick the same on every pipe; pulses
            // are spaced 1/stars apart and offset per seed.
            float t = time * velocity / len + k / (float) stars + hash(seed, 77) * 0.5f;
            t -= Mth.floor(t);
            float fade = Mth.sin(t * Mth.PI);
            sparkle(glow, p, from[0] + dx * t, from[1] + dy * t, from[2] + dz * t, size, glowColor,
                    (int) (220 * fade * Math.min(1f, speed * 1.5f)));
        }
    }

    /** Four glow lines along the pump drum, turning with its rotation. */
    private static void drumSpin(VertexConsumer glow, PoseStack.Pose p, float cx, float cy, float cz, float radius, float half, float rotation, float speed) {
        for (int k = 0; k < 4; k++) {
            double angle = rotation * 0.35f + k * Math.PI / 2.0;
            float y0 = cy + (float) Math.cos(angle) * radius;
            float z0 = cz + (float) Math.sin(angle) * radius;
            FloatingFx.glowLine(glow, p, new float[] {cx - half, y0, z0}, new float[] {cx + half, y0, z0},
                    radius * 0.22f, CYAN_LIGHT, (int) (110 + 140 * speed));
        }
    }

    /** Three sparkles orbiting above the crown. */
    private static void crownOrbit(VertexConsumer glow, PoseStack.Pose p, float cx, float cy, float cz, float radius, float time, float speed) {
        for (int k = 0; k < 3; k++) {
            // Three sparkles 120° apart; each bobs ±0.02 on its own phase.
            double angle = time * (0.03f + 0.09f * speed) + k * Math.PI * 2 / 3.0;
            float y = cy + 0.02f * Mth.sin(time * 0.2f + k);
            sparkle(glow, p, cx + (float) Math.cos(angle) * radius, y, cz + (float) Math.sin(angle) * radius,
                    radius * 0.12f, PURPLE_LIGHT, (int) (150 + 80 * speed));
        }
    }

    @Override
    public AABB getRenderBoundingBox(T display) {
        BlockState state = display.getBlockState();
        // The formed rig draws outside its own block, so the box grows by 3 blocks each way to
        // avoid culling it.
        if (state.hasProperty(AbstractGeneratorBlock.FORMED) && state.getValue(AbstractGeneratorBlock.FORMED)) {
            return new AABB(display.getBlockPos()).inflate(3.0);
        }
        return new AABB(display.getBlockPos());
    }

    @Override
    public boolean shouldRenderOffScreen(T display) {
        BlockState state = display.getBlockState();
        return state.hasProperty(AbstractGeneratorBlock.FORMED)
                && state.getValue(AbstractGeneratorBlock.FORMED);
    }

    @Override
    public int getViewDistance() {
        // Render distance in blocks.
        return 160;
    }

    /** Everything needed to draw one fluid: its sprite, tint colour and light. */
    record FluidLook(TextureAtlasSprite sprite, int color, int light) {
        static FluidLook of(FluidStack fluid, int packedLight) {
            IClientFluidTypeExtensions ext = IClientFluidTypeExtensions.of(fluid.getFluid());
            TextureAtlasSprite sprite = Minecraft.getInstance()
                    .getTextureAtlas(InventoryMenu.BLOCK_ATLAS)
                    .apply(ext.getStillTexture(fluid));
            // The tint is forced opaque; any transparency comes from the sprite and the
            // translucent render type.
            int color = ext.getTintColor(fluid) | 0xFF000000;
            // Fluids with any light level are drawn at full brightness instead of the world light.
            int light = fluid.getFluid().getFluidType().getLightLevel(fluid) > 0 ? 0x00F000F0 : packedLight;
            return new FluidLook(sprite, color, light);
        }
    }

    /** The fluid height with the soft swell the running pump adds to it. */
    private static float surface(float bottom, float topMax, float fill, float speed, float time) {
        // Fill is floored at 0.02 so a nearly empty tank still shows a thin layer. With bottom
        // 0.125, topMax 0.875 and fill 0.5, top is 0.5.
        float top = bottom + (topMax - bottom) * Math.max(0.02f, fill);
        if (speed > 0f) {
            // Two sines at different rates make the swell irregular, up to about ±0.011 × speed.
            // It is clipped at topMax but may dip below the resting level.
            top = Math.min(topMax, top + speed * (0.008f * Mth.sin(time * 0.7f) + 0.003f * Mth.sin(time * 2.3f)));
        }
        return top;
    }

    /** Draws a filled fluid box: still-texture top, side faces skinned down to the fluid height. */
    private static void drawFluidBox(VertexConsumer buffer, PoseStack.Pose last, FluidLook look,
                                     float x0, float x1, float z0, float z1,
                                     float bottom, float top, float topMax) {
        TextureAtlasSprite sprite = look.sprite();
        int color = look.color();
        int light = look.light();
        float u0 = sprite.getU0(), u1 = sprite.getU1();
        float v0 = sprite.getV0(), v1 = sprite.getV1();
        // v range so the side texture reflects the current fill level.
        float vTop = v0 + (v1 - v0) * (1.0f - (top - bottom) / Math.max(0.001f, topMax - bottom));

        // Top face first, then north, south, west and east sides, each with V running from v1 at
        // the bottom to vTop.
        quad(buffer, last, color, light, 0, 1, 0, x0, top, z0, u0, v0, x0, top, z1, u0, v1, x1, top, z1, u1, v1, x1, top, z0, u1, v0);
        quad(buffer, last, color, light, 0, 0, -1, x1, bottom, z0, u0, v1, x0, bottom, z0, u1, v1, x0, top, z0, u1, vTop, x1, top, z0, u0, vTop);
        quad(buffer, last, color, light, 0, 0, 1, x0, bottom, z1, u0, v1, x1, bottom, z1, u1, v1, x1, top, z1, u1, vTop, x0, top, z1, u0, vTop);
        quad(buffer, last, color, light, -1, 0, 0, x0, bottom, z0, u0, v1, x0, bottom, z1, u1, v1, x0, top, z1, u1, vTop, x0, top, z0, u0, vTop);
        quad(buffer, last, color, light, 1, 0, 0, x1, bottom, z1, u0, v1, x1, bottom, z0, u1, v1, x1, top, z0, u1, vTop, x1, top, z1, u0, vTop);
    }

    /** tan(22.5°): half the side length of a regular octagon per unit of apothem. */
    static final float TAN_22_5 = (float) Math.tan(Math.PI / 8);

    /**
     * Regular-octagon fluid around ({@code cx}, {@code cz}) with apothem
     * {@code r}: level top face + eight side strips skinned to the fill
     * height, still-texture applied like the box version.
     */
    static void drawFluidOctagon(VertexConsumer buffer, PoseStack.Pose last, FluidLook look,
                                 float cx, float cz, float r, float bottom, float top, float topMax) {
        TextureAtlasSprite sprite = look.sprite();
        int color = look.color();
        int light = look.light();
        float u0 = sprite.getU0(), u1 = sprite.getU1();
        float v0 = sprite.getV0(), v1 = sprite.getV1();
        float vTop = v0 + (v1 - v0) * (1.0f - (top - bottom) / Math.max(0.001f, topMax - bottom));
        // Vertices at π/8 plus multiples of π/4 put flat sides facing the axes; the front flat
        // lies at z = cz − r.
        float rr = r / (float) Math.cos(Math.PI / 8); // circumradius
        float[][] v = new float[8][];
        for (int i = 0; i < 8; i++) {
            double a = Math.PI / 8 + i * Math.PI / 4;
            v[i] = new float[] {cx + (float) Math.cos(a) * rr, cz + (float) Math.sin(a) * rr};
        }
        float uc = (u0 + u1) / 2, vc = (v0 + v1) / 2;
        for (int i = 0; i < 8; i++) {
            float[] a = v[i];
            float[] b = v[(i + 1) % 8];
            // The top UV is a planar projection centred on the sprite, with the circumradius
            // spanning half the sprite.
            float ua = uc + (a[0] - cx) / (2 * rr) * (u1 - u0), va = vc + (a[1] - cz) / (2 * rr) * (v1 - v0);
            float ub = uc + (b[0] - cx) / (2 * rr) * (u1 - u0), vb = vc + (b[1] - cz) / (2 * rr) * (v1 - v0);
            // The fourth vertex repeats the third, so each quad collapses to one triangle of a fan
            // from the centre.
            quad(buffer, last, color, light, 0, 1, 0, cx, top, cz, uc, vc, b[0], top, b[1], ub, vb, a[0], top, a[1], ua, va, a[0], top, a[1], ua, va);
            // Side strip from a to b, skinned down to `bottom`.
            double mid = Math.PI / 4 + i * Math.PI / 4;
            // Each side normal points at the midpoint angle between its two vertices.
            float nx = (float) Math.cos(mid), nz = (float) Math.sin(mid);
            quad(buffer, last, color, light, nx, 0, nz, b[0], bottom, b[1], u0, v1, a[0], bottom, a[1], u1, v1, a[0], top, a[1], u1, vTop, b[0], top, b[1], u0, vTop);
        }
    }

    /** Rising bubbles drawn on the front face (z = zFront). */
    static void renderBubbles(VertexConsumer buffer, PoseStack.Pose last, float x0, float x1, float zFront,
                              float bottom, float top, float speed, float rotation, int light) {
        // Bubbles are skipped below 0.05 speed.
        if (speed < 0.05f) {
            return;
        }
        TextureAtlasSprite white = Minecraft.getInstance()
                .getTextureAtlas(InventoryMenu.BLOCK_ATLAS)
                .apply(TEX_WHITE);
        float u0 = white.getU0(), u1 = white.getU1();
        float v0 = white.getV0(), v1 = white.getV1();
        // Alpha reaches its 190 maximum at speed 0.667 and sits in the top byte over white.
        int color = (int) (190 * Math.min(1f, speed * 1.5f)) << 24 | 0xFFFFFF;

        // Speed 0.5 gives round(7 × 0.65) = 5 bubbles.
        int rungs = Math.round(BUBBLES * Math.min(1f, speed * 1.3f));
        float w = x1 - x0;
        for (int i = 0; i < rungs; i++) {
            // Like the tank sparkles, wrap counts completed rises and picks a new size and x
            // position each time; rates vary 0.75 to 1.25.
            float local = rotation * 0.045f * (0.75f + 0.5f * hash(i, -1)) + hash(i, -2);
            int wrap = Mth.floor(local);
            float t = local - wrap;
            // The base size is 0.30 to 0.65 pixels, scaled up on wide faces: w = 0.75 multiplies
            // it by 2.25.
            float size = (0.30f + 0.35f * hash(i, wrap * 3 + 1)) / 16f * Math.max(1f, w * 3f);
            float y0 = bottom + t * (top - bottom);
            float y1 = y0 + size;
            // A bubble that would poke above the surface is skipped for that frame rather than
            // clipped.
            if (y1 > top) {
                continue;
            }
            // x is kept within a 2.5% margin, plus a ±0.0125 sideways wobble as it rises.
            float bx0 = x0 + 0.025f * w + (w * 0.95f - size) * hash(i, wrap * 3) + 0.0125f * Mth.sin(t * 14f + i);
            float bx1 = bx0 + size;
            quad(buffer, last, color, light, 0, 0, -1, bx1, y0, zFront, u0, v1, bx0, y0, zFront, u1, v1, bx0, y1, zFront, u1, v0, bx1, y1, zFront, u0, v0);
        }
    }

    private static float hash(int a, int b) {
        // Integer mixing of both inputs; the low 16 bits give a value in [0, 1), the same for the
        // same a and b every frame.
        int h = a * 73244475 ^ b * 668265261;
        h ^= h >>> 15;
        h *= 739982445;
        h ^= h >>> 12;
        return (h & 0xFFFF) / 65536f;
    }

    /** Rotates the pose around the block centre to match the block's facing. */
    private static void rotateToFacing(BlockEntity display, PoseStack pose) {
        BlockState state = display.getBlockState();
        // Blocks without FACING are drawn unrotated.
        if (state.hasProperty(AbstractMachineBlock.FACING)) {
            Direction facing = state.getValue(AbstractMachineBlock.FACING);
            pose.translate(0.5, 0.0, 0.5);
            // Rotation is about the block centre on x and z: north gives 0° and south 180°.
            pose.mulPose(Axis.YP.rotationDegrees(-facing.get2DDataValue() * 90.0f + 180.0f));
            pose.translate(-0.5, 0.0, -0.5);
        }
    }

    /**
     * The four corners are emitted in the given order with one shared normal; callers choose the
     * winding.
     */
    private static void quad(VertexConsumer buffer, PoseStack.Pose pose, int color, int light, float nx, float ny, float nz,
                             float x1, float y1, float z1, float u1, float v1,
                             float x2, float y2, float z2, float u2, float v2,
                             float x3, float y3, float z3, float u3, float v3,
                             float x4, float y4, float z4, float u4, float v4) {
        vertex(buffer, pose, color, light, nx, ny, nz, x1, y1, z1, u1, v1);
        vertex(buffer, pose, color, light, nx, ny, nz, x2, y2, z2, u2, v2);
        vertex(buffer, pose, color, light, nx, ny, nz, x3, y3, z3, u3, v3);
        vertex(buffer, pose, color, light, nx, ny, nz, x4, y4, z4, u4, v4);
    }

    private static void vertex(VertexConsumer buffer, PoseStack.Pose pose, int color, int light, float nx, float ny, float nz,
                               float x, float y, float z, float u, float v) {
        // The normal is transformed by the pose, and NO_OVERLAY leaves out the damage tint.
        buffer.addVertex(pose, x, y, z)
                .setColor(color)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, nx, ny, nz);
    }
}
