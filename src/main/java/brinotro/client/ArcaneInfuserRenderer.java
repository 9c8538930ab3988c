/*
 * Draws the Arcane Infuser's effects each frame from the block's facing, its ACTIVE state and the
 * level's game time. It draws stacked glow columns, four rising rune ribbons and a turning floor
 * ring of glyphs. It then adds rising motes, a large floating enchanting book with turning pages,
 * and a glow sphere around the book. Active machines animate faster and brighter, since the
 * `power` value scales most alphas. The reduced-effects client option removes the ribbons and
 * motes. The three pose blocks each apply the facing transform again, because every pop discards
 * it.
 */
package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.BookModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.EnchantTableRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

import brinotro.config.PoeClientConfig;
import brinotro.infuser.ArcaneInfuserBlockEntity;
import brinotro.machine.AbstractMachineBlock;

/**
 * Arcane Infuser renderer: a hovering enchanting book above a glow column,
 * with a turning floor circle of runes and ascending rune columns.
 */
public class ArcaneInfuserRenderer implements BlockEntityRenderer<ArcaneInfuserBlockEntity> {

    /**
     * Colours are RGB only; each draw call passes its alpha separately.
     */
    private static final int RUNE = 0xB070FF;
    private static final int RUNE_HI = 0xEAD6FF;
    private static final int HOLO = 0xC9A0FF;

    // All in design-space pixels (one block = 16)
    private static final float PEDESTAL = 14.5F;
    /**
     * Ribbons and motes rise between the pedestal top and 1 px below this height, which lies above
     * the block's 16 px top.
     */
    private static final float CEILING = 23.2F;

    /** Rune glyphs on a 3x5 grid. */
    private static final String[][] GLYPHS = {
            {"X..", "XX.", "X.X", "X..", "X.."},
            {".X.", "X.X", ".X.", ".X.", "X.X"},
            {"XX.", "..X", ".X.", "X..", ".XX"},
            {"X.X", ".X.", "X.X", "..X", "..X"},
            {".XX", "X..", "XXX", "..X", "XX."},
            {"X..", ".X.", "..X", ".X.", "X.."},
            {"XXX", ".X.", "X.X", ".X.", ".X."},
            {"..X", ".XX", "X.X", ".XX", "..X"},
    };

    /**
     * Baked once from the vanilla book layer and reused for every infuser drawn.
     */
    private final BookModel book;

    public ArcaneInfuserRenderer(BlockEntityRendererProvider.Context context) {
        this.book = new BookModel(context.bakeLayer(ModelLayers.BOOK));
    }

    @Override
    public void render(ArcaneInfuserBlockEntity infuser, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // Without a level there is no game time to animate from, so nothing is drawn.
        if (infuser.getLevel() == null) return;

        boolean active = infuser.getBlockState().getValue(AbstractMachineBlock.ACTIVE);
        boolean reduced = PoeClientConfig.REDUCED_EFFECTS.get();
        // The modulo keeps the value small enough for float precision, at the cost of one jump in
        // the animation each time it wraps.
        float time = infuser.getLevel().getGameTime() % 72000L + partialTick;
        float flicker = HoloDraw.flicker(time, reduced);
        // An idle machine draws its glows at 55% strength.
        float power = active ? 1.0F : 0.55F;
        // The book bobs 0.5 px above and below 17.76 px.
        float bookY = 17.76F + Mth.sin(time * 0.08F) * 0.5F;

        pose.pushPose();
        HoloDraw.modelSpace(pose, infuser.getBlockState().getValue(AbstractMachineBlock.FACING));

        VertexConsumer glow = buffers.getBuffer(PoeRenderTypes.GLOW);
        // The matrix is captured at this level and reused for the motes, after the floor block's
        // push and pop have restored it.
        PoseStack.Pose matrix = pose.last();

        // --- Light column: three stacked glow columns below and around the book ---
        HoloDraw.column(glow, matrix, 8, 8, 1.4F, PEDESTAL, bookY - 1.2F, 12, HOLO, 0.30F * power * flicker, 0.02F);
        HoloDraw.column(glow, matrix, 8, 8, 0.6F, PEDESTAL, bookY - 1.0F, 8, RUNE_HI, 0.30F * power * flicker, 0.05F);
        HoloDraw.column(glow, matrix, 8, 8, 4.4F, CEILING, bookY + 1.5F, 16, RUNE, 0.28F * power * flicker, 0);

        if (!reduced) {
            for (int side = 0; side < 4; side++) {
                pose.pushPose();
                pose.translate(8, 0, 8);
                // Each ribbon is turned a quarter turn about the block centre (8, 8). Because even
                // sides sit at x 4.4 and odd sides at 11.6, the four ribbons land 3.6 px from the
                // centre on four different sides, and each is shifted 37 time units in phase.
                pose.mulPose(Axis.YP.rotationDegrees(side * 90));
                pose.translate(-8, 0, -8);
                // One ribbon per side; alternate sides shift it along x and in phase
                runeColumn(glow, pose.last(), side % 2 == 0 ? 4.4F : 11.6F, 8,
                        time + side * 37, power * flicker);
                pose.popPose();
            }
        }

        // --- Floor: turning sigil circle with a ring of glyphs ---
        pose.pushPose();
        pose.translate(8, bookY - 2.6F, 8);
        // The floor ring turns 3.2 degrees per tick when active and 1.1 when idle; the negative
        // sign sets its direction.
        pose.mulPose(Axis.YP.rotationDegrees(-time * (active ? 3.2F : 1.1F)));
        float ring = 4.2F;
        HoloDraw.ring(glow, pose.last(), 0, 0, 0, ring, 0.12F, 48, RUNE, 0.6F * power * flicker, 0);
        HoloDraw.ring(glow, pose.last(), 0, 0, 0, ring + 0.6F, 0.10F, 48, RUNE, 0.55F * power * flicker, 2);
        // The 12 glyphs sit every 30 degrees and cycle through the 8 patterns, so patterns 0 to 3
        // appear twice.
        for (int i = 0; i < 12; i++) {
            float a = (float) (i * Math.PI * 2 / 12);
            pose.pushPose();
            pose.translate(Mth.cos(a) * (ring + 0.3F), 0.05F, Mth.sin(a) * (ring + 0.3F));
            // Each glyph is turned by its own angle so all keep the same facing relative to the
            // ring.
            pose.mulPose(Axis.YP.rotationDegrees((float) Math.toDegrees(-a) + 90));
            HoloDraw.icon(glow, pose.last(), GLYPHS[i % GLYPHS.length], -0.3F, 0.9F, 0.2F, 0, RUNE, RUNE, 0.55F * power * flicker);
            pose.popPose();
        }
        pose.popPose();

        // --- Essence motes rise from the pedestal ---
        if (!reduced) {
            for (int i = 0; i < 14; i++) {
                float seed = i * 12.9898F;
                // Each mote gets a fixed phase from its seed, and t loops from 0 to 1. A full rise
                // takes about 83 ticks when active (1 / 0.012) and about 167 when idle.
                float t = Mth.frac(time * (active ? 0.012F : 0.006F) + Mth.frac(Mth.sin(seed) * 43758.5F));
                float mx = 8 + Mth.sin(seed * 3.1F) * (ring + 0.4F);
                float mz = 8 + Mth.cos(seed * 1.7F) * (ring + 0.4F);
                // Motes rise from the pedestal to 1 px below the ceiling and fade out as t
                // approaches 1.
                float my = Mth.lerp(t, PEDESTAL, CEILING - 1.0F);
                HoloDraw.mote(glow, matrix, mx, my, mz, 0.16F, i % 3 == 0 ? RUNE_HI : RUNE, (1.0F - t) * 0.9F * power);
            }
        }

        // Matches the push before the first modelSpace call.
        pose.popPose();

        // --- The ghost book: huge floating enchanting book, pages turning in the light ---
        pose.pushPose();
        HoloDraw.modelSpace(pose, infuser.getBlockState().getValue(AbstractMachineBlock.FACING));
        pose.translate(8, bookY, 8);
        pose.scale(9, 9, 9);
        pose.mulPose(Axis.YP.rotationDegrees(time * (active ? 4.0F : 1.4F)));
        // Tilts the book 80 degrees about Z after the Y spin.
        pose.mulPose(Axis.ZP.rotationDegrees(80.0F));

        float pageSpeed = time * (active ? 0.09F : 0.015F);
        // frac times 1.6 minus 0.3, clamped, holds the page at 0 while frac is below 0.1875 and at
        // 1 above 0.8125, so each flip pauses at both ends. The left page runs half a cycle behind
        // the right.
        float flipRight = Mth.clamp(Mth.frac(pageSpeed + 0.25F) * 1.6F - 0.3F, 0.0F, 1.0F);
        float flipLeft = Mth.clamp(Mth.frac(pageSpeed + 0.75F) * 1.6F - 0.3F, 0.0F, 1.0F);
        // An active book stays wide open at 1.15; an idle one breathes between 0.75 and 0.95.
        float open = active ? 1.15F : 0.85F + 0.1F * Mth.sin(time * 0.05F);
        this.book.setupAnim(time, flipRight, flipLeft, open);

        VertexConsumer book = EnchantTableRenderer.BOOK_LOCATION.buffer(buffers, PoeRenderTypes::translucentNoDepth);
        // full-bright light
        this.book.render(pose, book, 15728880, packedOverlay,
                ((int) (235 * flicker) << 24) | 0xFFF0FF);
        pose.popPose();

        // --- Inner aura sphere: core glow around the book ---
        pose.pushPose();
        HoloDraw.modelSpace(pose, infuser.getBlockState().getValue(AbstractMachineBlock.FACING));
        VertexConsumer aura = buffers.getBuffer(PoeRenderTypes.GLOW);
        pose.translate(8, bookY, 8);
        // The sphere's alpha is an integer, 26 scaled by power and flicker.
        SphereMesh.DEFAULT.render(aura, pose.last(), 2.4F, RUNE, (int) (26 * power * flicker), 0);
        pose.popPose();
    }

    /** One ascending rune ribbon, design-space coordinates. */
    private static void runeColumn(VertexConsumer vc, PoseStack.Pose pose, float x, float z, float time, float power) {
        // With bottom 14.8 and top 22.2, n = (int)(7.4 / 1.5) = 4, so five glyph slots scroll
        // upward. The offset wraps every 1.5 px, and any slot pushed above the top is skipped.
        float ps = 0.2F;
        float step = 1.5F;
        float bottom = PEDESTAL + 0.3F;
        float top = CEILING - 1.0F;
        float offset = (time * 0.04F) % step; // cycles upward
        int n = (int) ((top - bottom) / step);

        for (int i = 0; i <= n; i++) {
            float y = bottom + i * step + offset;
            if (y > top) continue;
            // The fade ramps over 2 px at both ends; a glyph at y 15.8 gets 0.5.
            float fade = Math.min(1.0F, Math.min(y - bottom, top - y) / 2.0F);
            // Patterns advance once every 30 time units; floorMod keeps the index in range.
            int glyph = Math.floorMod(i * 5 + (int) (time / 30), GLYPHS.length);
            HoloDraw.icon(vc, pose, GLYPHS[glyph], x - ps * 1.5F, y + 1.0F, ps, z, RUNE_HI, RUNE, 0.6F * power * fade);
        }
    }

    @Override
    public AABB getRenderBoundingBox(ArcaneInfuserBlockEntity infuser) {
        // The box is raised one block and padded by 0.2 so the effects above the block top are not
        // culled.
        return new AABB(infuser.getBlockPos()).expandTowards(0, 1, 0).inflate(0.2D);
    }
}
