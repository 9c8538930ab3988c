package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import brinotro.config.PoeClientConfig;
import brinotro.techtable.TechTableBlock;
import brinotro.techtable.TechTableBlockEntity;

/**
 * Renderiza el holograma de la Estacion de Tecnologia (blueprint azul): un panel
 * holografico con lineas de datos y dos "planos" de receta intercambiandose.
 * En el bloque 2x1 el holograma se dibuja al doble de escala.
 */
public class TechTableRenderer implements BlockEntityRenderer<TechTableBlockEntity> {

    // Planos-icono ('o' = linea iluminada). Espada, pico, pechera, casco, botas y modulo.
    private static final String[] SWORD = {
        "..........XX",
        ".........XoX",
        "........XoX.",
        ".......XoX..",
        "......XoX...",
        ".X...XoX....",
        "..X.XoX.....",
        "...XoX......",
        "...XX.......",
        "..X..X......",
        ".X..........",
        "X..........."
    };

    private static final String[] PICKAXE = {
        "..XXXXXXX...",
        ".XoooooooXX.",
        "X...XXXooooX",
        ".....XoXoooX",
        "....XoX.XooX",
        "...XoX...XoX",
        "..XoX.....X.",
        ".XoX........",
        "XoX.........",
        "XX..........",
    };

    private static final String[] CHESTPLATE = {
        ".XXX....XXX.",
        "XoooX..XoooX",
        "XooooXXooooX",
        "XXooooooooXX",
        ".XooooooooX.",
        ".XooXooXooX.",
        ".XooooooooX.",
        ".XooXooXooX.",
        ".XooooooooX.",
        ".XoooXXoooX.",
        ".XXXX..XXXX.",
    };

    private static final String[] HELMET = {
        "...XXXXXX...",
        "..XooooooX..",
        ".XooooooooX.",
        ".XooooooooX.",
        ".XoXXXXXXoX.",
        ".XoX....XoX.",
        ".XXX....XXX.",
    };

    private static final String[] BOOTS = {
        ".XXX....XXX.",
        ".XoX....XoX.",
        ".XoX....XoX.",
        ".XoX....XoX.",
        ".XooXX..XooXX",
        ".XooooX.XooooX",
        ".XXXXXX.XXXXXX",
    };

    private static final String[] MODULE = {
        "XXXXXXXX",
        "XooXXooX",
        "XoXooXoX",
        "XooXXooX",
        "XXXXXXXX",
    };

    // Recetas que rotan en el panel: plano izquierdo <-> plano derecho.
    private static final String[][][] RECIPES = {
        {SWORD, CHESTPLATE},
        {PICKAXE, HELMET},
        {MODULE, BOOTS},
    };

    private static final float BIG = 2.0f; // escala del plano de fabricacion en el 2x1

    public TechTableRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(TechTableBlockEntity table, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        Level level = table.getLevel();
        // The block entity may not be attached to a level yet, and nothing is drawn then.
        if (level == null) return;

        boolean reduced = PoeClientConfig.REDUCED_EFFECTS.get();
        // Wrapping game time keeps the float precise on long-running worlds. 72000 is a whole
        // multiple of every period used below (120, 40, 25 and 6 ticks, and 1/0.012 ≈ 83.3 ticks,
        // since 72000 × 0.012 = 864), so no animation jumps at the wrap.
        float time = level.getGameTime() % 72000L + partialTick;
        float fl = HoloDraw.flicker(time, reduced);

        pose.pushPose();
        HoloDraw.modelSpace(pose, table.getBlockState().getValue(TechTableBlock.FACING));

        if (table.getBlockState().getValue(TechTableBlock.PART) == TechTableBlock.Part.SINGLE) {
            // Translating and then negating X maps x to 16 - x, which mirrors the panel inside the
            // block.
            pose.translate(16, 0, 0);
            pose.scale(-1, 1, 1); // X espejado
        } else {
            // Bloque 2x1: se espeja X sobre las dos mitades, se sube el panel y se
            // dibuja a escala BIG.
            pose.translate(32, 0, 0);
            pose.scale(-1, 1, 1);
            // With the scale and the next translate, panel point (8, 9.92, 12) lands on (16, 19,
            // 23). The base of the glow stays centred on the 32-unit span, and every other point
            // ends up twice as far from it.
            pose.translate(16, 19, 23);
            pose.scale(BIG, BIG, BIG);      // plano de fabricacion mas grande
            pose.translate(-8, -9.92f, -12);
        }

        VertexConsumer vc = buffers.getBuffer(PoeRenderTypes.GLOW);
        PoseStack.Pose p = pose.last();
        final float z = 12.0f;
        float g = HoloDraw.glitch(time, reduced);
        final float x0 = 3.2f + g, x1 = 12.8f + g, y0 = 10.30f, y1 = 20.40f;
        int cyan = 0x4FC3FF, hi = 0xC8F0FF;

        // --- Cuerpo del panel ----------------------------------------------------
        // destello degradado bajo el panel
        HoloDraw.rectV(vc, p, 3.8f, 9.92f, 12.2f, y0, z, cyan, 0.42f * fl, 0.10f * fl);
        HoloDraw.rect(vc, p, x0, y0, x1, y1, z, cyan, 0.24f * fl);
        HoloDraw.frame(vc, p, x0, y0, x1, y1, z, 0.12f, hi, 0.7f * fl);
        HoloDraw.corners(vc, p, x0 - 0.15f, y0 - 0.15f, x1 + 0.15f, y1 + 0.15f, z, 0.90f, 0.20f, hi, 0.95f * fl);

        // trama de datos
        for (float y = y0 + 0.35f; y < y1 - 0.2f; y += 0.5f) {
            HoloDraw.rect(vc, p, x0 + 0.15f, y, x1 - 0.15f, y + 0.05f, z, cyan, 0.09f * fl);
        }
        // linea de escaneo recorriendo el panel
        if (!reduced) {
            float sc = (time * 0.012f) % 1.0f;
            // The scan line runs from the top (y1) down to y0 once every ~83.3 ticks. Its trail is
            // clipped so it never draws below y0.
            float scan = y1 - sc * (y1 - y0);
            HoloDraw.rectV(vc, p, x0 + 0.12f, Math.max(y0, scan - 0.8f), x1 - 0.12f, scan, z, hi, 0.0f, 0.22f);
        }
        // texto que destella
        HoloDraw.textLines(vc, p, x0 + 0.5f, y1 - 0.5f, 2.6f, 2, 0.4f, 0.16f, z, hi,
            0.75f * fl, (int) (time / 40));
        HoloDraw.textLines(vc, p, x1 - 2.4f, y1 - 0.5f, 1.8f, 2, 0.4f, 0.16f, z, cyan,
            0.60f * fl, (int) (time / 25) + 3);

        // --- Panel de fabricacion: dos planos intercambiandose -------------------
        int ri = (int) (time / 120) % RECIPES.length;      // receta actual
        float rp = time % 120;
        float ph = rp / 120.0f;                            // 0..1 dentro de la vuelta
        // The blueprints fade in over the first 6% of each turn and out over the last 6%, so the
        // recipe swap happens at zero alpha. For example, rp = 3.6 gives ph = 0.03 and fade = 0.5.
        float fade = ph < 0.06f ? ph / 0.06f : (ph > 0.94f ? (1 - ph) / 0.06f : 1.0f);
        String[] left = RECIPES[ri][0], right = RECIPES[ri][1];
        float ps = 0.28f, is = 12 * ps;
        // Icons narrower than 12 columns are centred in a 12-column cell (is = 3.36 wide). The
        // 8-column MODULE gets (12 - 8) × 0.28 / 2 = 0.56 extra offset. Only the width of the
        // first row is used.
        HoloDraw.icon(vc, p, left, x0 + 0.6f + (12 - left[0].length()) * ps / 2.0f, 18.40f,
            ps, z, hi, cyan, 0.95f * fl * fade);
        HoloDraw.icon(vc, p, right, x1 - 0.6f - is + (12 - right[0].length()) * ps / 2.0f, 18.40f,
            ps, z, hi, cyan, 0.95f * fl * fade);

        // flechas entre los planos y modulo debajo
        float ax = 7.15f + g, ay = 16.40f;
        for (int i = 0; i < 3; i++) {
            // There are four phases for three arrows. Every 6 ticks the next arrow lights up, and
            // in the fourth phase all three stay dim.
            float on = (int) (time / 6) % 4 == i ? 1.0f : 0.35f;  // el trio de flechas parpadea
            float bx = ax + i * 0.55f;
            HoloDraw.rect(vc, p, bx, ay, bx + 0.22f, ay + 0.22f, z, hi, on * fl);
            HoloDraw.rect(vc, p, bx + 0.22f, ay + 0.22f, bx + 0.44f, ay + 0.44f, z, hi, on * fl);
            HoloDraw.rect(vc, p, bx, ay + 0.44f, bx + 0.22f, ay + 0.66f, z, hi, on * fl);
        }
        HoloDraw.icon(vc, p, MODULE, 7.12f + g, 14.10f, 0.22f, z, hi, cyan, 0.85f * fl);

        // barra de progreso de la vuelta de receta
        HoloDraw.frame(vc, p, x0 + 0.8f, 11.00f, x1 - 0.8f, 11.45f, z, 0.07f, hi, 0.6f * fl);
        // The fill grows with ph, so it empties exactly when the recipe changes.
        HoloDraw.rect(vc, p, x0 + 0.9f, 11.08f, x0 + 0.9f + (x1 - x0 - 1.8f) * ph, 11.37f, z, hi, 0.55f * fl);

        pose.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(TechTableBlockEntity table) {
        // El holograma sobresale del bloque: ampliar la caja de culling segun el layout.
        if (table.getBlockState().getValue(TechTableBlock.PART) == TechTableBlock.Part.SINGLE) {
            return new AABB(table.getBlockPos()).expandTowards(0, 0.4, 0);
        }
        // 2x1: ampliar alrededor de esta mitad y hacia arriba.
        return new AABB(table.getBlockPos()).inflate(1.2, 0, 1.2).expandTowards(0, 1.6, 0);
    }

    static float clamp(float v) { return Mth.clamp(v, 0f, 1f); }
}
