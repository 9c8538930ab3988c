/*
 * Draws one planter plot: a soil or water bed sized to the cell, then either block models of the
 * plant above it or the seed item spinning in their place. draw lays the bed through drawSoil,
 * lifts the pose to the bed's top, and tries drawPlant, which picks a layout by plant kind and
 * places each block through at and block. A block that cannot be drawn, because of its render
 * shape, a missing model or a runtime exception, goes into the static FAILED set, and later frames
 * then show the icon at once. Every pose change is pushed and popped in pairs, so the caller's
 * transform is left as it was.
 */
package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

import brinotro.config.PoeClientConfig;
import brinotro.planter.PlantInfo;
import brinotro.planter.PlanterLayout;

/**
 * Draws one scaled-down, growing plant and its soil bed for the planter renderer.
 */
public final class PlantDrawer {

    /**
     * Blocks already found undrawable. block and drawPlant add to it, draw reads it, and nothing
     * here removes entries, so a block stays on the icon path after its first failure.
     */
    private static final Set<Block> FAILED = new HashSet<>();
    /**
     * Reseeded to 42 before each use in block, so the render types chosen for a state are the same
     * every frame.
     */
    private static final RandomSource RANDOM = RandomSource.create();
    /** Still-water texture used for water-filled beds. */
    private static final ResourceLocation WATER =
            ResourceLocation.withDefaultNamespace("block/water_still");

    private PlantDrawer() {}

    /**
     * @param cellH the vertical room above the soil a grown plant may use
     */
    public static void draw(PoseStack pose, MultiBufferSource buffers, @Nullable PlantInfo info,
                            ItemStack seed, @Nullable Block soil, float progress, float cellW,
                            float cellH, int light, @Nullable Level level, @Nullable BlockPos pos,
                            float time) {
        // The bed's height comes from the cell width. The plant is lifted by this height, and its
        // vertical room shrinks to cellH - h.
        float h = PlanterLayout.soilHeight(cellW);
        drawSoil(pose, buffers, soil, cellW, h, light, level, pos);

        // An empty slot still gets its bed; only the plant and the icon are skipped.
        if (seed.isEmpty()) return;
        pose.pushPose();
        pose.translate(0, h, 0);
        boolean icon = PoeClientConfig.PLANTER_PLANT_DETAIL.get()
                == PoeClientConfig.PlanterDetail.ICONS;
        // Short-circuit order means drawPlant runs only when none of the earlier checks hold. The
        // icon size is the smaller of the cell width and the room left above the bed.
        if (info == null || icon || FAILED.contains(info.block())
                || !drawPlant(pose, buffers, info, progress, cellW, cellH - h, light, level, pos)) {
            drawIcon(pose, buffers, seed, Math.min(cellW, cellH - h), light, level, time);
        }
        pose.popPose();
    }

    private static void drawSoil(PoseStack pose, MultiBufferSource buffers, @Nullable Block soil,
                                 float cellW, float h, int light,
                                 @Nullable Level level, @Nullable BlockPos pos) {
        // Water takes the hand-built prism and returns early, so the block-model path below never
        // sees it.
        if (soil == Blocks.WATER) {
            drawWater(pose, buffers, cellW, h, light, level, pos);
            return;
        }
        // A missing or air soil falls back to farmland.
        BlockState state = (soil == null || soil == Blocks.AIR ? Blocks.FARMLAND
                : soil).defaultBlockState();
        // Any soil with a moisture property is shown fully wet, 7 being the top of FarmBlock's
        // moisture range.
        if (state.hasProperty(FarmBlock.MOISTURE)) {
            state = state.setValue(FarmBlock.MOISTURE, 7);
        }
        pose.pushPose();
        // Block models span 0..1 on each axis. Shifting by half the cell, then scaling, centers
        // the model on the plot: it is cellW wide and h tall.
        pose.translate(-cellW / 2, 0, -cellW / 2);
        pose.scale(cellW, h, cellW);
        // If the chosen soil is rejected (and so added to FAILED), moist farmland is drawn in its
        // place. The plant's own check is separate.
        if (!block(pose, buffers, state, light, level, pos)) {
            block(pose, buffers, Blocks.FARMLAND.defaultBlockState()
                    .setValue(FarmBlock.MOISTURE, 7), light, level, pos);
        }
        pose.popPose();
    }

    /** Draws a static water prism (top + four sides, no bottom) tinted by biome color. */
    private static void drawWater(PoseStack pose, MultiBufferSource buffers, float w, float h,
                                  int light, @Nullable Level level, @Nullable BlockPos pos) {
        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(WATER);
        // Without a level and position the fixed constant is used. The channels are split below;
        // for example 0x3F76E4 gives r=63, g=118, b=228.
        int tint = level != null && pos != null
                ? BiomeColors.getAverageWaterColor(level, pos) : 0x3F76E4;
        int r = (tint >> 16) & 0xFF;
        int g = (tint >> 8) & 0xFF;
        int b = tint & 0xFF;
        // The translucent sheet is used because every vertex is written with alpha 200 in quad.
        VertexConsumer buf = buffers.getBuffer(Sheets.translucentCullBlockSheet());
        PoseStack.Pose last = pose.last();
        // e is the half-width, so the prism is centered on the pose origin like the soil block.
        float e = w / 2;
        float top = h * 0.85f; // still water sits just below the brim
        // The top uses the first half of the sprite on each axis. The sides stop at 0.425 of its
        // height, which is 85% of the top's 0.5 span, matching top = h * 0.85 so the texture is
        // not stretched.
        float u0 = sprite.getU0(), v0 = sprite.getV0(), u1 = sprite.getU(0.5f), v1 = sprite.getV(0.5f),
                v2 = sprite.getV(0.425f);

        // Top: a quarter of the water texture.
        quad(buf, last, new float[][]{{-e, top, -e}, {-e, top, e}, {e, top, e}, {e, top, -e}},
                u0, v0, u1, v1, r, g, b, light, 0, 1, 0);
        // Four sides: slightly shorter strips matching the water height.
        quad(buf, last, new float[][]{{-e, 0, -e}, {-e, top, -e}, {e, top, -e}, {e, 0, -e}},
                u0, v0, u1, v2, r, g, b, light, 0, 0, -1);
        quad(buf, last, new float[][]{{e, 0, e}, {e, top, e}, {-e, top, e}, {-e, 0, e}},
                u0, v0, u1, v2, r, g, b, light, 0, 0, 1);
        quad(buf, last, new float[][]{{-e, 0, e}, {-e, top, e}, {-e, top, -e}, {-e, 0, -e}},
                u0, v0, u1, v2, r, g, b, light, -1, 0, 0);
        quad(buf, last, new float[][]{{e, 0, -e}, {e, top, -e}, {e, top, e}, {e, 0, e}},
                u0, v0, u1, v2, r, g, b, light, 1, 0, 0);
    }

    /**
     * Emits one face as four vertices with fixed alpha 200. pos must hold exactly four points,
     * wound to match the UV corner order below. The normal is transformed by the same pose as the
     * positions.
     */
    private static void quad(VertexConsumer buf, PoseStack.Pose last, float[][] pos,
                             float u0, float v0, float u1, float v1,
                             int r, int g, int b, int light, float nx, float ny, float nz) {
        // UV corners in the same order as the quad's vertices.
        float[][] uv = {{u0, v1}, {u0, v0}, {u1, v0}, {u1, v1}};
        for (int i = 0; i < 4; i++) {
            buf.addVertex(last, pos[i][0], pos[i][1], pos[i][2])
                    .setColor(r, g, b, 200)
                    .setUv(uv[i][0], uv[i][1])
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light)
                    .setNormal(last, nx, ny, nz);
        }
    }

    /**
     * The number of block heights a fully grown plant of this kind stacks. drawPlant divides the
     * vertical room by it, so for example a TALL plant with 0.3 of room gets blocks at most 0.15
     * tall.
     */
    private static float heightOf(PlantInfo info) {
        return switch (info.kind()) {
            case DOUBLE, TALL -> 2f;
            case TREE -> 3f;
            default -> 1f;
        };
    }

    /** Renders the plant; on a model/state failure returns false (the item icon shows instead). */
    private static boolean drawPlant(PoseStack pose, MultiBufferSource buffers, PlantInfo info,
                                     float progress, float cellW, float cellH, int light,
                                     @Nullable Level level, @Nullable BlockPos pos) {
        // s is one block's size, limited by the cell width and by the height room shared among
        // heightOf blocks.
        float s = Math.min(cellW, cellH / heightOf(info));
        // Small plants are tiled up to 3x3 across the bed; trees and stems always draw one.
        int n = info.kind() == PlantInfo.Kind.TREE || info.kind() == PlantInfo.Kind.STEM
                ? 1 : Math.max(1, Math.min(3, (int) (cellW / (s * 1.05f))));
        // Example: cellW 0.5 and s 0.2 give n = (int)(0.5 / 0.21) = 2, so a 2x2 grid of tiles,
        // each 0.25 wide. Each tile recurses with that width, and the results are and-ed, so one
        // failing tile reports failure.
        if (n > 1) {
            float unit = cellW / n;
            boolean ok = true;
            for (int i = 0; i < n; i++) for (int k = 0; k < n; k++) {
                pose.pushPose();
                // The offsets center the grid; with n = 3, i - 1 places tiles at -unit, 0 and
                // +unit.
                pose.translate((i - (n - 1) / 2f) * unit, 0, (k - (n - 1) / 2f) * unit);
                ok &= drawPlant(pose, buffers, info, progress, unit, cellH, light, level, pos);
                pose.popPose();
            }
            return ok;
        }
        // Any RuntimeException while drawing marks the block in FAILED and returns false, so draw
        // shows the icon now and on later frames.
        try {
            return switch (info.kind()) {
                case DOUBLE -> {
                    boolean ok = at(pose, buffers, info.stateAt(progress), 0, 0, 0, s, light, level, pos);
                    // The upper half appears one block up once the plant is half grown. Only the
                    // lower half's result is returned.
                    if (info.upper() != null && progress >= 0.5f) {
                        at(pose, buffers, info.upper(), 0, s, 0, s, light, level, pos);
                    }
                    yield ok;
                }
                case TALL -> {
                    // One block below half growth and two from then on, stacked s apart. The
                    // default state is used whatever the progress.
                    int blocks = progress < 0.5f ? 1 : 2;
                    boolean ok = true;
                    for (int i = 0; i < blocks; i++) {
                        ok &= at(pose, buffers, info.block().defaultBlockState(), 0, i * s, 0, s, light, level, pos);
                    }
                    yield ok;
                }
                case TREE -> drawTree(pose, buffers, info, progress, cellW, cellH, light, level, pos);
                case STEM -> drawStem(pose, buffers, info, progress, s, cellW, light, level, pos);
                default -> at(pose, buffers, info.stateAt(progress), 0, 0, 0, s, light, level, pos);
            };
        } catch (RuntimeException e) {
            FAILED.add(info.block());
            return false;
        }
    }

    /** Stem plant with its fruit beside it once nearly grown. */
    private static boolean drawStem(PoseStack pose, MultiBufferSource buffers, PlantInfo info,
                                    float progress, float s, float cellW, int light,
                                    @Nullable Level level, @Nullable BlockPos pos) {
        // The stem is drawn at 62% of s, shifted toward -x. Example: s 0.2 and cellW 0.3 give a
        // stem of 0.124 and a fruit of min(0.1, 0.135) = 0.1. Only the stem's result is returned.
        float stem = s * 0.62f;
        boolean ok = at(pose, buffers, info.stateAt(progress), -cellW * 0.2f, 0, 0,
                stem, light, level, pos);
        if (info.fruit() != null && progress >= 0.85f) {
            float fs = Math.min(s * 0.5f, cellW * 0.45f);
            at(pose, buffers, info.fruit().defaultBlockState(), cellW * 0.22f, 0, 0,
                    fs, light, level, pos);
        }
        return ok;
    }

    /** Shows a growing sapling, then a small trunk with a leaf canopy once mid-grown. */
    private static boolean drawTree(PoseStack pose, MultiBufferSource buffers, PlantInfo info,
                                    float progress, float cellW, float cellH, int light,
                                    @Nullable Level level, @Nullable BlockPos pos) {
        // Sapling phase, which is also used when there is no log. The size grows from 0.55 toward
        // 0.9 of the smaller room dimension by 0.35 progress, and it is clamped to that dimension
        // when there is no log and progress runs past it.
        if (progress < 0.35f || info.log() == null) {
            float s = Math.min(cellW, cellH) * (0.55f + progress);
            return at(pose, buffers, info.stateAt(0), 0, 0, 0,
                    Math.min(s, Math.min(cellW, cellH)), light, level, pos);
        }
        // f ramps from 0.6 at progress 0.35 to 1 at full growth; progress 0.675 gives 0.8. u is
        // sized so the tree's three-block-wide, three-block-high shape fits the room.
        float f = 0.6f + 0.4f * Math.min(1f, (progress - 0.35f) / 0.65f);
        float u = Math.min(cellW / 3f, cellH / 3f) * f;
        BlockState log = info.log().defaultBlockState();
        BlockState leaves = (info.leaves() != null ? info.leaves() : Blocks.OAK_LEAVES).defaultBlockState();
        // Two stacked logs, a ring of eight leaves around the upper log, then a plus of five
        // leaves on top. Only the first log's result is returned.
        boolean ok = at(pose, buffers, log, 0, 0, 0, u, light, level, pos);
        at(pose, buffers, log, 0, u, 0, u, light, level, pos);
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            if (dx == 0 && dz == 0) continue;
            at(pose, buffers, leaves, dx * u, u, dz * u, u, light, level, pos);
        }
        at(pose, buffers, leaves, 0, 2 * u, 0, u, light, level, pos);
        for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            at(pose, buffers, leaves, d[0] * u, 2 * u, d[1] * u, u, light, level, pos);
        }
        return ok;
    }

    private static boolean at(PoseStack pose, MultiBufferSource buffers, BlockState state,
                              float x, float y, float z, float scale,
                              int light, @Nullable Level level, @Nullable BlockPos pos) {
        pose.pushPose();
        // Block models span 0..1, so subtracting half the scale centers the block on (x, z) with
        // its base at y.
        pose.translate(x - scale / 2, y, z - scale / 2); // center the block horizontally on (x, z)
        pose.scale(scale, scale, scale);
        boolean ok = block(pose, buffers, state, light, level, pos);
        pose.popPose();
        return ok;
    }

    /** Draws a block's model; only model-shaped blocks with a real model qualify. */
    private static boolean block(PoseStack pose, MultiBufferSource buffers, BlockState state,
                                  int light, @Nullable Level level, @Nullable BlockPos pos) {
        // Only MODEL-shaped states have a baked model to draw; any other shape is recorded as
        // failed.
        if (state.getRenderShape() != RenderShape.MODEL) {
            FAILED.add(state.getBlock());
            return false;
        }
        Minecraft mc = Minecraft.getInstance();
        BakedModel model = mc.getBlockRenderer().getBlockModel(state);
        // A state without its own model resolves to the missing model, which is treated as a
        // failure rather than drawn.
        if (model == mc.getModelManager().getMissingModel()) {
            FAILED.add(state.getBlock());
            return false;
        }
        // -1 means the state has no tint, so white is used. Otherwise the channels are scaled to
        // 0..1; for example 0xFF8000 gives 1, about 0.5, and 0.
        int tint = mc.getBlockColors().getColor(state, level, pos, 0);
        float tr = tint == -1 ? 1f : ((tint >> 16) & 0xFF) / 255f;
        float tg = tint == -1 ? 1f : ((tint >> 8) & 0xFF) / 255f;
        float tb = tint == -1 ? 1f : (tint & 0xFF) / 255f;
        RANDOM.setSeed(42L);
        for (RenderType type : model.getRenderTypes(state, RANDOM, ModelData.EMPTY)) {
            // Translucent layers go to the translucent sheet and all others to BLOCK_MIPPED.
            // Passing type as the last argument limits each pass to that layer's quads.
            RenderType sheet = type == RenderType.translucent()
                    ? Sheets.translucentCullBlockSheet() : PoeRenderTypes.BLOCK_MIPPED;
            mc.getBlockRenderer().getModelRenderer().renderModel(pose.last(),
                    buffers.getBuffer(sheet), state, model, tr, tg, tb, light,
                    OverlayTexture.NO_OVERLAY, ModelData.EMPTY, type);
        }
        return true;
    }

    /** Fallback: the seed item floating and spinning above the soil. */
    private static void drawIcon(PoseStack pose, MultiBufferSource buffers, ItemStack seed,
                                 float size, int light, @Nullable Level level, float time) {
        pose.pushPose();
        // The icon rests 0.45 of its size above the bed and bobs by 6% of its size on a period of
        // about 75 time units. It turns 3 degrees per unit, one full turn every 120.
        pose.translate(0, size * 0.45f + Math.sin(time / 12f) * size * 0.06f, 0);
        pose.mulPose(Axis.YP.rotationDegrees(time * 3f));
        pose.scale(size * 1.1f, size * 1.1f, size * 1.1f);
        Minecraft.getInstance().getItemRenderer().renderStatic(seed, ItemDisplayContext.FIXED,
                light, OverlayTexture.NO_OVERLAY, pose, buffers, level, 0);
        pose.popPose();
    }
}
