/*
 * Builds, once during class initialisation, the fixed list of boxes that make up a four-slot
 * armour model, and gives each box a texture origin. build() calls the box helpers, which append
 * to the shared BOXES list and stamp each box with the current static minTier and comp values, so
 * the order of calls and the points where comp is switched decide each box's component. Composite
 * helpers expand one call into several boxes: reflected pairs, bevelled plates, and tile or plate
 * grids. After every slot is added, build thins the arm boxes, squeezes the helmet boxes,
 * separates coplanar faces, appends halo copies and packs every box onto shelves in a TEX-sized
 * texture, publishing the unmodifiable PARTS list.
 */
package brinotro.exosuit;

import java.util.ArrayList;
import java.util.List;

/**
 * A anatomia do Exotraje: o traje é montado a partir de CAIXAS, cada uma presa
 * a um osso do modelo e agrupada por slot (capacete 0 · peitoral 1 · calça 2 ·
 * bota 3). {@link #PARTS} traz todas as caixas prontas, já com a posição de
 * cada uma na textura {@link #TEX}x{@link #TEX}.
 */
public final class ExosuitParts {

    /**
     * The class only holds static data and helpers, so it has no instances.
     */
    private ExosuitParts() {}

    /** Largura e altura da textura, em pixels. */
    public static final int TEX = 256;
    public static final int SCALE = 4;

    /** Osso de cada aro — rotaciona a sua peça em torno do ponto de pivô. */
    public enum Bone {
        /**
         * Each constant carries an id string and a pivot (x, y) in model units; the right arm and
         * right leg pivots are the x-negated left ones, matching the reflection across x = 0 that
         * mirrored applies to box coordinates.
         */
        HEAD("head", 0, 0),
        BODY("body", 0, 0),
        RIGHT_ARM("right_arm", -5, 2),
        LEFT_ARM("left_arm", 5, 2),
        RIGHT_LEG("right_leg", -1.9f, 12),
        LEFT_LEG("left_leg", 1.9f, 12);

        public final String id;
        public final float pivotX;
        public final float pivotY;

        Bone(String id, float pivotX, float pivotY) {
            this.id = id;
            this.pivotX = pivotX;
            this.pivotY = pivotY;
        }
    }

    /** Qual região de pintura cobre a peça. */
    public enum Style {
        /**
         * Only GLOW, CGLOW and EMBLEM boxes receive a HALO copy at the end of build; mosaic and
         * plating turn DARK into DTILE and every other style into TILE.
         */
        PLATE, DARK, VISOR, GLOW, VENT, PISTON, EMBLEM, CABLE, CGLOW,
        DEEP, TILE, DTILE, HALO
    }

    /**
     * Componente a que a caixa pertence. {@link #NONE} marca as partes fixas do
     * traje.
     */
    public enum Component { NONE, LENS, TANK, CELL, JETPACK, DORSAL }

    /** Uma caixa do molde (unidades de modelo) com a origem (u, v) na textura. */
    public record Part(int slot, Bone bone, float x, float y, float z,
                       float w, float h, float d,
                       float gx, float gy, float gz,
                       float rx, float ry, float rz, Style style, int minTier,
                       Component component, int u, int v) {
        /**
         * Centre from the box's own size, ignoring the gx growth; for x = -3.65 and w = 7.3 it
         * returns 0.
         */
        public float centerX() { return x + w / 2; }
        public float centerY() { return y + h / 2; }
        public float centerZ() { return z + d / 2; }
    }

    /** Nível mínimo gravado em cada caixa criada. */
    private static int minTier = 1;

    /**
     * Working form of a box before texture packing, with the same fields as Part minus u and v;
     * build changes boxes by replacing list entries with new records, since records are immutable.
     */
    private record Box(int slot, Bone bone, float x, float y, float z,
                       float w, float h, float d,
                       float gx, float gy, float gz,
                       float rx, float ry, float rz, Style style, int minTier,
                       Component component) {}

    /** Fator de afinamento dos braços do peitoral. */
    public static final float ARM_THIN = 0.80f;
    /** Fração do excesso que as bordas do capacete mantêm além da cabeça. */
    public static final float HEAD_TIGHT = 0.40f;
    /** Quanto o halo cresce em volta das peças que brilham. */
    public static final float HALO_GROW = 0.35f;
    /**
     * Component stamped on every box created from now on; build sets it before a component group
     * and must set it back to NONE afterwards, or later boxes inherit the group.
     */
    private static Component comp = Component.NONE;
    /**
     * Shared accumulator filled by the helpers during build; it must be initialised before PARTS
     * because static initialisers run top to bottom and build writes into it.
     */
    private static final List<Box> BOXES = new ArrayList<>();
    /**
     * Computed once, at class initialisation, by running build; the list cannot be modified
     * because build returns List.copyOf.
     */
    public static final List<Part> PARTS = build();
    public static final float[] VISOR_WINDOW = new float[0];

    /**
     * Lowest-level helper that every other helper ends in: it appends one Box, taking minTier and
     * component from the static fields at the moment of the call rather than from parameters. gx,
     * gy and gz widen the box on both sides of each axis (see bounds), and rx, ry and rz are
     * stored unchanged.
     */
    private static void box(int slot, Bone bone, float x, float y, float z,
                            float w, float h, float d,
                            float gx, float gy, float gz,
                            float rx, float ry, float rz, Style style) {
        BOXES.add(new Box(slot, bone, x, y, z, w, h, d, gx, gy, gz, rx, ry, rz,
            style, minTier, comp));
    }

    private static void box(int slot, Bone bone, float x, float y, float z,
                            float w, float h, float d,
                            float gx, float gy, float gz, Style style) {
        box(slot, bone, x, y, z, w, h, d, gx, gy, gz, 0, 0, 0, style);
    }

    /** Par em espelho: a caixa e a sua cópia refletida em x, no osso oposto. */
    private static void mirrored(int slot, Bone bone, float x, float y, float z,
                                 float w, float h, float d,
                                 float gx, float gy, float gz,
                                 float rx, float ry, float rz, Style style) {
        // The given box is added before its copy, so the original always precedes its reflection
        // in BOXES, which matters because separateCoplanar only grows a box against earlier ones.
        box(slot, bone, x, y, z, w, h, d, gx, gy, gz, rx, ry, rz, style);
        // Only right-side bones switch to their left partner; HEAD, BODY and any other bone stay
        // the same, so the pair is reflected within that one bone.
        Bone other = switch (bone) {
            case RIGHT_ARM -> Bone.LEFT_ARM;
            case RIGHT_LEG -> Bone.LEFT_LEG;
            default -> bone;
        };
        // Reflection across x = 0: the new minimum x is -(x + w), so a box from -4.45 to -4.0
        // becomes one from 4.0 to 4.45. Rotations about y and z change sign under an x reflection
        // while rx keeps its sign, and the growth values widen both sides equally, so they are
        // copied as they are.
        box(slot, other, -(x + w), y, z, w, h, d, gx, gy, gz, rx, -ry, -rz, style);
    }

    /** Par em espelho SEM rotação própria. */
    private static void mirrored(int slot, Bone bone, float x, float y, float z,
                                 float w, float h, float d,
                                 float gx, float gy, float gz, Style style) {
        mirrored(slot, bone, x, y, z, w, h, d, gx, gy, gz, 0, 0, 0, style);
    }

    /**
     * Caixas sem rotação que dividem uma face coplanar com outra anterior do
     * mesmo slot e osso crescem um pouco naquele eixo, para as faces não
     * disputarem o mesmo plano. Caixas giradas ficam de fora.
     */
    private static void separateCoplanar() {
        // Capped at 12 passes: growing a box moves its faces, which can create a new match with
        // another box, so the scan repeats until a pass changes nothing or the cap is reached.
        for (int pass = 0; pass < 12; pass++) {
            boolean changed = false;
            for (int b = 0; b < BOXES.size(); b++) {
                Box B = BOXES.get(b);
                // Rotated boxes are skipped both as the box being grown and as a comparison
                // partner, because bounds ignores rotation.
                if (B.rx != 0 || B.ry != 0 || B.rz != 0) continue;
                float[] bb = bounds(B);
                // One growth amount per axis, applied to both faces on that axis, because bounds
                // adds g on both sides.
                float[] grow = new float[] {0f, 0f, 0f};
                for (int a = 0; a < b; a++) {
                    Box A = BOXES.get(a);
                    // Only boxes with the same slot and the same bone are compared with each
                    // other.
                    if (A.slot != B.slot || A.bone != B.bone) continue;
                    if (A.rx != 0 || A.ry != 0 || A.rz != 0) continue;
                    float[] aa = bounds(A);
                    // For each axis ax, the other two axes u and v must overlap by more than 1e-3,
                    // so that the faces facing along ax actually cover a common area; otherwise
                    // the pair is ignored on that axis.
                    for (int ax = 0; ax < 3; ax++) {
                        int u = (ax + 1) % 3;
                        int v = (ax + 2) % 3;
                        float ou = Math.min(aa[u + 3], bb[u + 3])
                            - Math.max(aa[u], bb[u]);
                        float ov = Math.min(aa[v + 3], bb[v + 3])
                            - Math.max(aa[v], bb[v]);
                        if (ou <= 1e-3f || ov <= 1e-3f) continue;
                        // A match is two minimum faces or two maximum faces within 4e-3 of each
                        // other. Example: A and B both start at x = -4.45 and overlap in y and z,
                        // so B gets gx += 0.008 and now starts at -4.458, a gap wider than the
                        // 4e-3 test, which does not fire for this pair again.
                        if (Math.abs(aa[ax] - bb[ax]) < 4e-3f
                                || Math.abs(aa[ax + 3] - bb[ax + 3]) < 4e-3f) {
                            grow[ax] = 8e-3f;
                        }
                    }
                }
                // The record is replaced rather than edited, and every other field is kept,
                // including minTier and component.
                if (grow[0] + grow[1] + grow[2] > 0f) {
                    BOXES.set(b, new Box(B.slot, B.bone, B.x, B.y, B.z,
                        B.w, B.h, B.d,
                        B.gx + grow[0], B.gy + grow[1], B.gz + grow[2],
                        B.rx, B.ry, B.rz, B.style, B.minTier, B.component));
                    changed = true;
                }
            }
            if (!changed) return;
        }
    }

    /** Fora de [lo, hi], mantém só {@link #HEAD_TIGHT} do excesso. */
    private static float tight(float v, float lo, float hi) {
        // Example with hi = 4: a face at 4.45 moves to 4 + 0.45 × 0.4 = 4.18, while a face at 3.65
        // lies inside the range and stays. The mapping is strictly increasing, so a box's minimum
        // face stays below its maximum face.
        if (v > hi) return hi + (v - hi) * HEAD_TIGHT;
        if (v < lo) return lo + (v - lo) * HEAD_TIGHT;
        return v;
    }

    /**
     * Returns {minX, minY, minZ, maxX, maxY, maxZ}, each side pushed out by that axis's growth;
     * indices ax and ax + 3 hold the two faces of axis ax.
     */
    private static float[] bounds(Box b) {
        return new float[] {
            b.x - b.gx, b.y - b.gy, b.z - b.gz,
            b.x + b.w + b.gx, b.y + b.h + b.gy, b.z + b.d + b.gz
        };
    }

    /** Ruído determinista (hash) para o relevo da placa não repetir igual. */
    private static float noise(int a, int b, int seed) {
        // Integer products wrap on overflow as part of the mixing; the same (a, b, seed) always
        // yields the same value, so the model comes out identical on every run.
        int n = (a * 374761393) + (b * 668265263) + (seed * 1442695041);
        n = (n ^ (n >>> 13)) * 1274126177;
        n = n ^ (n >>> 16);
        // Keeps the low 16 bits and divides by 65535, so the result lies in 0..1 and reaches
        // exactly 1 only when all 16 bits are set.
        return (n & 0xFFFF) / 65535f;
    }

    /**
     * Jogo de placas como MOSAICO: a área a0..a1 × b0..b1 do plano é dividida
     * em células, e cada uma recebe um ladrilho só quando o sorteio fica abaixo
     * da densidade. {@code holes} (quartetos a0,b0,a1,b1) deixa livres as
     * células cujo centro cai dentro deles.
     */
    private static void mosaic(int slot, Bone bone, char axis, float plane, int out,
            float a0, float b0, float a1, float b1, float cell,
            Style style, int seed, float density, float... holes) {
        Style tile = style == Style.DARK ? Style.DTILE : Style.TILE;
        // Cells keep the exact cell size, so the count is rounded and the grid may stop short of
        // a1 and b1 or run past them; the helmet top, 7 wide on both axes with cell 1, gets 7 × 7
        // cells.
        int na = Math.round((a1 - a0) / cell);
        int nb = Math.round((b1 - b0) / cell);
        for (int i = 0; i < na; i++)
            for (int j = 0; j < nb; j++) {
                float r = noise(i, j, seed);
                // A cell is kept only when its noise value is at most density; cells above it stay
                // open as joints.
                if (r > density) continue;                            // junta aberta
                // The cell centre alone decides whether a hole covers the cell, and the test is
                // strict, so a centre lying exactly on a hole edge is not blocked.
                float ca = a0 + (i + 0.5f) * cell, cb = b0 + (j + 0.5f) * cell;
                boolean blocked = false;
                // holes is read four values at a time; a trailing group of fewer than four values
                // is ignored.
                for (int h = 0; h + 3 < holes.length; h += 4)
                    if (ca > holes[h] && ca < holes[h + 2] && cb > holes[h + 1] && cb < holes[h + 3])
                        blocked = true;
                if (blocked) continue;
                // Depth uses a second hash with the indices swapped and seed + 7, so it does not
                // follow the keep test. With k = (int)(noise × 3), DARK gives 0.03(1 + k) + 0.03,
                // which is 0.09 for k = 1; other styles give 0.09(1 + k) + 0.05, which is 0.23 for
                // k = 1.
                float depth = style == Style.DARK
                    ? 0.03f * (1 + (int) (noise(j, i, seed + 7) * 3)) + 0.03f // emendas: raso
                    : 0.09f * (1 + (int) (noise(j, i, seed + 7) * 3)) + 0.05f;
                float a = a0 + i * cell, b = b0 + j * cell;
                // The tile sinks 0.05 into the surface and sticks out depth - 0.05 on the outward
                // side: for out < 0 it spans plane - depth + 0.05 to plane + 0.05, otherwise plane
                // - 0.05 to plane - 0.05 + depth.
                float n0 = out < 0 ? plane - depth + 0.05f : plane - 0.05f;
                // For 'x', the a range runs along z and b along y; for 'z', a runs along x and b
                // along y; any other character is treated as 'y', with a along x and b along z.
                switch (axis) {
                    case 'x' -> limb(slot, bone, n0, b, a, depth, cell, cell, tile);
                    case 'z' -> limb(slot, bone, a, b, n0, cell, cell, depth, tile);
                    default -> limb(slot, bone, a, n0, b, cell, depth, cell, tile);
                }
            }
    }

    /** Chapa de cantos chanfrados: duas caixas cruzadas, uma recuada em z e outra em x. */
    private static void rounded(int slot, Bone bone, float x, float y, float z,
            float w, float h, float d, float bevel, Style style) {
        // The first box has full width and height but loses bevel from each end in z; the second
        // has full depth but loses bevel from each end in x, so together they form a plate with
        // notched edges parallel to y. The second box is also 0.04 shorter and starts 0.02 further
        // along y, so the two never share a top or bottom plane.
        box(slot, bone, x, y, z + bevel, w, h, d - 2 * bevel, 0, 0, 0, style);
        box(slot, bone, x + bevel, y + 0.02f, z, w - 2 * bevel, h - 0.04f, d, 0, 0, 0, style);
    }

    /**
     * Same two crossed boxes as rounded, each passed through mirrored, so one call yields four
     * boxes and, on a right-side bone, puts the reflected pair on the left bone.
     */
    private static void roundedMirrored(int slot, Bone bone, float x, float y, float z,
            float w, float h, float d, float bevel, Style style) {
        mirrored(slot, bone, x, y, z + bevel, w, h, d - 2 * bevel, 0, 0, 0, style);
        mirrored(slot, bone, x + bevel, y + 0.02f, z, w - 2 * bevel, h - 0.04f, d, 0, 0, 0, style);
    }

    /** Caixa no membro: nos ossos direitos também cria o espelho do lado esquerdo. */
    private static void limb(int slot, Bone bone, float x, float y, float z,
            float w, float h, float d, Style style) {
        // mosaic and plating both place their boxes through here, so a grid on a right arm or leg
        // is reflected onto the left one automatically; grids on HEAD or BODY are added once, and
        // build calls them again for the other side.
        if (bone == Bone.RIGHT_ARM || bone == Bone.RIGHT_LEG)
            mirrored(slot, bone, x, y, z, w, h, d, 0f, 0f, 0f, style);
        else
            box(slot, bone, x, y, z, w, h, d, 0f, 0f, 0f, style);
    }

    /**
     * Placas em grade cobrindo a área a0..a1 × b0..b1 do plano, cada uma com
     * profundidade sorteada. {@code holes} (quartetos a0,b0,a1,b1) pula as
     * placas que os tocam.
     */
    private static void plating(int slot, Bone bone, char axis, float plane, int out,
            float a0, float b0, float a1, float b1, float cell,
            Style style, int seed, float... holes) {
        Style tile = style == Style.DARK ? Style.DTILE : Style.TILE;
        // Unlike mosaic, the count is at least 1 and the cell is stretched to fill the area
        // exactly. Example: a from -3.5 to -2.25 with cell 0.9 gives round(1.39) = 1 plate of
        // 1.25; b from 1.35 to 4 gives round(2.94) = 3 plates of about 0.883.
        int na = Math.max(1, Math.round((a1 - a0) / cell));
        int nb = Math.max(1, Math.round((b1 - b0) / cell));
        float ca = (a1 - a0) / na, cb = (b1 - b0) / nb;
        // The gap is taken from each side of every plate, so neighbours end up 0.14 apart and a
        // 1.25 cell gives a 1.11-wide plate.
        float g = 0.07f;                                               // folga entre placas
        for (int i = 0; i < na; i++)
            for (int j = 0; j < nb; j++) {
                float ma = a0 + (i + 0.5f) * ca, mb = b0 + (j + 0.5f) * cb;
                boolean blocked = false;
                // A plate is blocked when its whole rectangle overlaps a hole, not just its
                // centre, so a hole clears more here than in mosaic.
                for (int h = 0; h + 3 < holes.length; h += 4)
                    if (ma + ca / 2 > holes[h] && ma - ca / 2 < holes[h + 2]
                            && mb + cb / 2 > holes[h + 1] && mb - cb / 2 < holes[h + 3])
                        blocked = true;
                if (blocked) continue;
                // With k = (int)(noise × 3), depth is 0.25, 0.40 or 0.55 for k = 0, 1 or 2, deeper
                // than mosaic tiles; there is no density test, so every cell that no hole blocks
                // gets a plate.
                float depth = 0.20f + 0.15f * (int) (noise(i, j, seed) * 3) + 0.05f;
                float a = a0 + i * ca + g, b = b0 + j * cb + g;
                float wa = ca - 2 * g, wb = cb - 2 * g;
                // Same placement as in mosaic: the plate sinks 0.05 into the surface and the rest
                // points outward, and the axis mapping is the same.
                float n0 = out < 0 ? plane - depth + 0.05f : plane - 0.05f;
                switch (axis) {
                    case 'x' -> limb(slot, bone, n0, b, a, depth, wb, wa, tile);
                    case 'z' -> limb(slot, bone, a, b, n0, wa, wb, depth, tile);
                    default -> limb(slot, bone, a, n0, b, wa, depth, wb, tile);
                }
            }
    }

    /**
     * Runs once from the PARTS initialiser as a fixed script: the four slot sections add boxes in
     * order, then the closing steps reshape, separate, add halos and pack. Order matters because
     * component groups depend on comp at each call, separateCoplanar compares each box only with
     * earlier ones, and texture origins follow list order.
     */
    private static List<Part> build() {
        Style P = Style.PLATE, D = Style.DARK, G = Style.GLOW, C = Style.CGLOW, EM = Style.EMBLEM, CB = Style.CABLE;
        Bone HEAD = Bone.HEAD, BODY = Bone.BODY, ARM = Bone.RIGHT_ARM, LEG = Bone.RIGHT_LEG;

        // ============ CAPACETE ==================================================
        float O = 4.45f;      // face externa
        // T = 0.45 is the thickness of the thin walls, and B - E = 0.6 is the width of the rim and
        // corner strips used below.
        float I = 4.00f;      // face do forro (por dentro)
        float E = 3.65f;      // borda das faces
        float B = 4.25f;      // cantos
        float T = O - I;      // espessura do aço

        // Wall at z = 4 to 4.45 in two bands: a PLATE band 3.15 tall and a DARK band 4.5 tall,
        // together covering y from -7.65 to 0.
        box(0, HEAD, -3.65f, -7.65f, 4f, 7.3f, 3.15f, T, 0, 0, 0, P);
        box(0, HEAD, -3.65f, -4.5f, 4f, 7.3f, 4.5f, T, 0, 0, 0, D);
        // Side walls as mirrored pairs: x from -4.45 to -4.0, plus the reflection from 4.0 to
        // 4.45.
        mirrored(0, HEAD, -4.45f, -7.65f, -3.65f, T, 3.15f, 7.3f, 0, 0, 0, P);
        mirrored(0, HEAD, -4.45f, -4.5f, -3.65f, T, 4.5f, 7.3f, 0, 0, 0, D);
        box(0, HEAD, -3.65f, -8.45f, -3.65f, 7.3f, 0.8f, 7.3f, 0, 0, 0, P);    // teto
        box(0, HEAD, -3.65f, -8.25f, -4.25f, 7.3f, 0.6f, B - E, 0, 0, 0, P);  // testeira
        box(0, HEAD, -3.65f, -8.25f, 3.65f, 7.3f, 0.6f, B - E, 0, 0, 0, P);  // traseira
        mirrored(0, HEAD, -4.25f, -8.25f, -3.65f, B - E, 0.6f, 7.3f, 0, 0, 0, P);   // têmporas
        mirrored(0, HEAD, -4.05f, -8.05f, -4.05f, 0.4f, 0.4f, 0.4f, 0, 0, 0, P);
        mirrored(0, HEAD, -4.05f, -8.05f, 3.65f, 0.4f, 0.4f, 0.4f, 0, 0, 0, P);
        // Corner posts at z = -4.25 run the full 7.65 height in PLATE; the posts at z = 3.65 split
        // into PLATE and DARK like the walls.
        mirrored(0, HEAD, -4.25f, -7.65f, -4.25f, B - E, 7.65f, B - E, 0, 0, 0, P); // cantos dianteiros
        mirrored(0, HEAD, -4.25f, -7.65f, 3.65f, B - E, 3.15f, B - E, 0, 0, 0, P); // cantos traseiros
        mirrored(0, HEAD, -4.25f, -4.5f, 3.65f, B - E, 4.5f, B - E, 0, 0, 0, D);
        // The z = -4.45 side gets only a top band and two 0.9-wide side posts, leaving an opening
        // from x = -2.75 to 2.75 below y = -6.5, partly crossed by the stepped boxes that follow.
        box(0, HEAD, -3.65f, -7.65f, -4.45f, 7.3f, 1.15f, T, 0, 0, 0, P);
        mirrored(0, HEAD, -3.65f, -6.5f, -4.45f, 0.9f, 6.5f, T, 0, 0, 0, P);
        box(0, HEAD, -1.5f, -6.5f, -4.6f, 3f, 0.75f, 0.6f, 0, 0, 0, P);
        box(0, HEAD, -1f, -5.75f, -4.6f, 2f, 0.75f, 0.6f, 0, 0, 0, P);
        box(0, HEAD, -0.5f, -5f, -4.55f, 1f, 0.5f, 0.55f, 0, 0, 0, P);
        mirrored(0, HEAD, -3.75f, -1.25f, -4.7f, 1.1f, 0.75f, 0.3f, 0, 0, 0, P);
        mirrored(0, HEAD, -3.4f, -7.55f, -4.55f, 0.3f, 0.3f, 0.1f, 0, 0, 0, D);
        box(0, HEAD, -3.65f, -4.75f, 4.45f, 7.3f, 0.5f, 0.3f, 0, 0, 0, P);
        mirrored(0, HEAD, -4.75f, -4.75f, -3.65f, 0.3f, 0.5f, 7.3f, 0, 0, 0, P);
        mirrored(0, HEAD, -4.95f, -4f, -2.5f, 0.5f, 2f, 2f, 0, 0, 0, P);
        mirrored(0, HEAD, -4.9f, -1.9f, -2.25f, 0.45f, 0.35f, 1.5f, 0, 0, 0, D);
        // três grades de ventilação na nuca
        for (int i = 0; i < 3; i++) {
            // Three vent frames 1.75 apart, each with four DARK slats 0.35 apart laid over its
            // outer face.
            float vx = -2.5f + i * 1.75f;
            box(0, HEAD, vx, -2.75f, 4.4f, 1.5f, 1.75f, 0.35f, 0, 0, 0, Style.VENT);
            for (int k = 0; k < 4; k++)
                box(0, HEAD, vx + 0.2f, -2.5f + k * 0.35f, 4.7f, 1.1f, 0.15f, 0.2f, 0, 0, 0, D);
        }

        // Top mosaic on the plane y = -8.45, facing negative y; the quartets cut out the four
        // corners, two blocks between z = 1.25 and 3.25, and a central strip, where the top glow
        // pieces sit.
        mosaic(0, HEAD, 'y', -8.45f, -1, -3.5f, -3.5f, 3.5f, 3.5f, 1f, P, 11, 0.75f,
            -3.75f, -3.75f, -2.5f, -2.5f, 2.5f, -3.75f, 3.75f, -2.5f, -3.75f, 2.5f, -2.5f, 3.75f,
            2.5f, 2.5f, 3.75f, 3.75f, -2.25f, 1.25f, -0.5f, 3.25f, 0.5f, 1.25f, 2.25f, 3.25f,
            -0.75f, -2.5f, 0.75f, 0.5f);
        // Side mosaics come in pairs with opposite plane and out, because on HEAD limb adds a
        // single box that nothing reflects; each call has its own seed, so the two sides differ.
        mosaic(0, HEAD, 'x', -4.45f, -1, -3.5f, -7.65f, 3.5f, -4.75f, 1f, P, 12, 0.8f, -2f, -7.5f, 0.5f, -5f);
        mosaic(0, HEAD, 'x', 4.45f, 1, -3.5f, -7.65f, 3.5f, -4.75f, 1f, P, 13, 0.8f, -2f, -7.5f, 0.5f, -5f);
        mosaic(0, HEAD, 'x', -4.45f, -1, -3.5f, -4.25f, 3.5f, 0f, 1f, D, 15, 0.75f,
            -2.75f, -4.25f, -0.25f, -1.5f, 0.25f, -3.25f, 1.75f, -1.75f);
        mosaic(0, HEAD, 'x', 4.45f, 1, -3.5f, -4.25f, 3.5f, 0f, 1f, D, 16, 0.75f,
            -2.75f, -4.25f, -0.25f, -1.5f, 0.25f, -3.25f, 2.75f, -0.5f);
        mosaic(0, HEAD, 'z', 4.45f, 1, -3.5f, -7.65f, 3.5f, -4.75f, 1f, P, 14, 0.8f,
            -3.25f, -7.25f, -1f, -5f, 1f, -7.25f, 3.25f, -5f);
        mosaic(0, HEAD, 'z', 4.45f, 1, -3.5f, -4.25f, 3.5f, 0f, 1f, D, 17, 0.75f,
            -2.75f, -3f, 2.75f, -0.75f, -4.25f, -3.75f, -2.75f, -2.75f, 2.75f, -3.75f, 4.25f, -2.75f);

        // Every GLOW box from here on receives a HALO copy at the end of build.
        box(0, HEAD, -1f, -6.35f, -4.7f, 2f, 0.5f, 0.1f, 0, 0, 0, G);
        box(0, HEAD, -0.5f, -5.75f, -4.7f, 1f, 0.6f, 0.1f, 0, 0, 0, G);
        mirrored(0, HEAD, -3.4f, -7.2f, -4.55f, 1.9f, 0.45f, 0.1f, 0, 0, 0, G);
        mirrored(0, HEAD, -3.05f, -6f, -4.55f, 0.35f, 4.5f, 0.1f, 0, 0, 0, G);
        mirrored(0, HEAD, -2.85f, -6.25f, -4.4f, 0.1f, 6f, 0.35f, 0, 0, 0, G);
        mirrored(0, HEAD, -3.45f, -1.05f, -4.8f, 0.5f, 0.3f, 0.1f, 0, 0, 0, G);
        mirrored(0, HEAD, -3.6f, -8.55f, -3.6f, 1f, 0.1f, 1f, 0, 0, 0, G);
        mirrored(0, HEAD, -3.6f, -8.55f, 2.6f, 1f, 0.1f, 1f, 0, 0, 0, G);
        box(0, HEAD, -0.5f, -8.55f, -2.25f, 1f, 0.1f, 2.5f, 0, 0, 0, G);
        mirrored(0, HEAD, -2f, -8.55f, 1.5f, 1.25f, 0.1f, 1.5f, 0, 0, 0, G);
        mirrored(0, HEAD, -4.55f, -7.25f, -1.75f, 0.1f, 2f, 2f, 0, 0, 0, G);
        mirrored(0, HEAD, -4.55f, -3f, 0.5f, 0.1f, 1f, 1f, 0, 0, 0, G);
        mirrored(0, HEAD, -5.05f, -3.5f, -2f, 0.1f, 1f, 1f, 0, 0, 0, G);
        mirrored(0, HEAD, -3f, -7f, 4.45f, 1.75f, 1.75f, 0.1f, 0, 0, 0, G);
        mirrored(0, HEAD, -4f, -3.5f, 4.45f, 1f, 0.5f, 0.1f, 0, 0, 0, G);
        // Three small glow marks on the rear band and, at the same three offsets, on each side
        // band.
        for (float x : new float[]{-3f, 0f, 3f}) {
            box(0, HEAD, x - 0.25f, -4.65f, 4.75f, 0.5f, 0.3f, 0.1f, 0, 0, 0, G);
            mirrored(0, HEAD, -4.85f, -4.65f, x - 0.25f, 0.1f, 0.3f, 0.5f, 0, 0, 0, G);
        }
        // tanque lateral
        comp = Component.TANK;
        // Boxes from here until comp is reset carry TANK; this group is built on one side only,
        // with plain box calls.
        box(0, HEAD, 4.45f, -4.25f, 1.0f, 1f, 3.5f, 1.5f, 0, 0, 0, P);
        box(0, HEAD, 4.5499997f, -4.75f, 1.15f, 0.8f, 0.5f, 1.2f, 0, 0, 0, D);
        box(0, HEAD, 5.45f, -3.75f, 1.5f, 0.1f, 2.5f, 0.5f, 0, 0, 0, C);
        box(0, HEAD, 4.45f, -1f, -3.5f, 0.3f, 0.3f, 4.5f, 0, 0, 0, CB);
        // Reset, so the remaining helmet boxes are fixed parts again.
        comp = Component.NONE;

        // ============ TRONCO ===================================================
        float OX = 4.12f, EX = 3.82f, BX = 4.04f;
        // H is the height of the torso wall boxes, and F1 is the z where the front chest plates
        // start.
        float OZ = 2.12f, EZ = 1.82f, BZ = 2.04f;
        float H  = 10.5f;
        float F1 = -2.42f;

        // Front and rear DARK walls, 0.12 thick, spanning x from -EX to EX over the full height H.
        box(1, BODY, -EX, 0, -OZ, EX * 2, H, 0.119999886f, 0, 0, 0, D);
        box(1, BODY, -EX, 0, 2f, EX * 2, H, 0.119999886f, 0, 0, 0, D);
        mirrored(1, BODY, -OX, 0, -EZ, 0.119999886f, H, EZ * 2, 0, 0, 0, D); // lateral
        // Corner fillers between side and face walls, BX - EX by BZ - EZ, which is 0.22 by 0.22.
        mirrored(1, BODY, -BX, 0, -BZ, BX - EX, H, BZ - EZ, 0, 0, 0, D);
        mirrored(1, BODY, -BX, 0, EZ, BX - EX, H, BZ - EZ, 0, 0, 0, D);

        box(1, BODY, -3f, -0.35f, -2.15f, 6.0f, 0.45f, 4.3f, 0, 0, 0, P);
        box(1, BODY, -3.5f, 0.6f, F1, 7.0f, 3.4f, 0.3f, 0, 0, 0, P); // placa dianteira cobrindo o peito
        box(1, BODY, -2.75f, 4.0f, F1, 5.5f, 0.75f, 0.3f, 0, 0, 0, P);
        mirrored(1, BODY, -2.5f, 4.75f, F1, 1.25f, 2.5f, 0.3f, 0, 0, 0, P);

        mirrored(1, BODY, -3.5f, 0.6f, -2.47f, 0.75f, 0.75f, 0.1f, 0, 0, 0, D); // parafusos
        mirrored(1, BODY, -3.0f, 1.6f, -2.52f, 0.3f, 0.3f, 0.1f, 0, 0, 0, D);
        // EMBLEM also receives a halo, like the glow styles.
        box(1, BODY, -1.75f, 0.75f, -2.67f, 3.5f, 3.5f, 0.25f, 0, 0, 0, EM); // brasão

        // Chest plating on the plane F1 with out = -1, so plates stand out toward negative z; the
        // two side strips and the lower band are separate calls, and the band's one hole leaves x
        // from -1.3 to 1.3, y from 3.9 to 4.8, free.
        plating(1, BODY, 'z', F1,   -1, -3.5f, 1.35f, -2.25f, 4, 0.9f, P, 31);
        plating(1, BODY, 'z', F1,   -1,  2.25f, 1.35f, 3.5f, 4, 0.9f, P, 32);
        plating(1, BODY, 'z', F1,   -1, -2.75f, 4, 2.75f, 4.75f, 1.1f, P, 37, -1.3f, 3.9f, 1.3f, 4.8f);
        // Lower front mosaic in DARK, so its tiles are DTILE and shallow; the holes clear the area
        // of the energy capsule and of its two side glows.
        mosaic(1, BODY, 'z', -OZ, -1,  -3.5f, 4.75f, 3.5f, 10.5f, 1.0f, D, 33, 0.70f,
            -2.6f, 4.5f, 2.6f, 7.4f, -3.75f, 4.75f, -2.75f, 6.75f, 2.75f, 4.75f, 3.75f, 6.75f);
        mosaic(1, BODY, 'x', -OX, -1,  -1.5f, 0,  1.5f, 10.5f, 1.0f, D, 34, 0.70f, -1.25f, 4.25f, 1.25f, 6.75f);
        mosaic(1, BODY, 'x',  OX,  1,  -1.5f, 0,  1.5f, 10.5f, 1.0f, D, 35, 0.70f, -1.25f, 4.25f, 1.25f, 6.75f);
        // No holes are passed, so every cell that passes the density test gets a tile.
        mosaic(1, BODY, 'z',  OZ,  1,  -3.5f, 8.75f, 3.5f, 10.5f, 1.0f, D, 36, 0.70f);
        box(1, BODY, -2.0f, 0, -2.27f, 4.0f, 0.5f, 0.15f, 0, 0, 0, G);
        mirrored(1, BODY, -3.6f, 5.0f, -2.2199998f, 0.75f, 1.75f, 0.1f, 0, 0, 0, G);
        mirrored(1, BODY, -4.22f, 4.5f, -1.0f, 0.1f, 2.0f, 2.0f, 0, 0, 0, G);
        // cápsula de energia
        comp = Component.CELL;
        // CELL group: the two boxes of the front capsule.
        box(1, BODY, -1.25f, 4.75f, -2.3700001f, 2.5f, 2.75f, 0.3f, 0, 0, 0, P);
        box(1, BODY,  -0.9f, 5.0f, -2.47f,       1.8f, 2.25f, 0.1f, 0, 0, 0, C);
        // Switching straight from CELL to JETPACK is enough; each box takes whatever comp holds at
        // its call.
        comp = Component.JETPACK;
        // JD is the depth of the two main tanks, and JF is the z of their rear detail plates.
        float JD = 2.4f, JF = 4.52f;
        // Each tank is a bevelled plate pair reflected to both sides, starting at z = OZ on the
        // back surface.
        roundedMirrored(1, BODY, -3.85f, 0.75f, OZ, 2.5f, 7.5f, JD, 0.5f, P);
        roundedMirrored(1, BODY, -3.6f, 0.25f, 2.37f, 2.0f, 0.5f, 1.9f, 0.4f, P);
        mirrored(1, BODY, -3.1f, -0.10f, 2.7199998f, 1.0f, 0.35f, 1.2f, 0, 0, 0, D);
        mirrored(1, BODY, -2.85f, -0.30f, 2.9699998f, 0.5f, 0.2f, 0.7f, 0, 0, 0, P);
        // Three fin heights; each roundedMirrored call adds four boxes, so the fins add twelve.
        for (float ry : new float[]{1.6f, 4.65f, 7.3f})      // aletas
            roundedMirrored(1, BODY, -3.95f, ry, 2.1699998f, 2.7f, 0.35f, 2.5f, 0.55f, D);
        mirrored(1, BODY, -3.1f, 2.2f, JF, 1.0f, 2.2f, 0.12f, 0, 0, 0, D);
        mirrored(1, BODY, -2.9f, 2.4f, 4.6f, 0.6f, 1.8f, 0.1f, 0, 0, 0, C);
        mirrored(1, BODY, -3.2f, 5.2f, JF, 1.2f, 1.2f, 0.12f, 0, 0, 0, D);
        mirrored(1, BODY, -2.75f, 5.65f, 4.6f, 0.3f, 0.3f, 0.1f, 0, 0, 0, C);
        // Two x and two y positions reflected to both sides, eight bolts in all.
        for (float bx : new float[]{-3.5f, -1.95f}) for (float by : new float[]{1.1f, 7.85f})
            mirrored(1, BODY, bx, by, 4.5f, 0.25f, 0.25f, 0.12f, 0, 0, 0, D);
        mirrored(1, BODY, -3.97f, 2.4f, 2.82f, 0.12f, 1.9f, 1.1f, 0, 0, 0, Style.VENT); // vent
        for (int k = 0; k < 4; k++)
            mirrored(1, BODY, -4.1f, 2.6f + k * 0.42f, 2.9199998f, 0.15f, 0.15f, 0.9f, 0, 0, 0, D);
        // Side plating at x = -3.85 and 3.85 is on BODY, so each side needs its own call; the
        // first hole frees y from 1.5 to 5.0 around the vent, and the second a band at y 4.5 to
        // 5.0.
        plating(1, BODY, 'x', -3.85f, -1, 2.62f, 0.75f, 4.02f, 8.25f, 0.7f, P, 38, 2.62f, 1.5f, 4.02f, 5.0f, 2.12f, 4.5f, 4.62f, 5.0f);
        plating(1, BODY, 'x',  3.85f,  1, 2.62f, 0.75f, 4.02f, 8.25f, 0.7f, P, 39, 2.62f, 1.5f, 4.02f, 5.0f, 2.12f, 4.5f, 4.62f, 5.0f);
        roundedMirrored(1, BODY, -3.5f, 8.25f, 2.52f, 1.8f, 0.6f, 1.6f, 0.35f, D);
        roundedMirrored(1, BODY, -3.35f, 8.85f, 2.6699998f, 1.5f, 0.5f, 1.3f, 0.3f, P);
        roundedMirrored(1, BODY, -3.45f, 9.35f, 2.57f, 1.7f, 0.6f, 1.5f, 0.35f, D);
        mirrored(1, BODY, -3.15f, 9.95f, 2.87f, 1.1f, 0.1f, 0.9f, 0, 0, 0, C);
        // Central back panel between the two tanks.
        box(1, BODY, -1.3f, 0.25f, 2.12f, 2.6f, 8.5f, 1.9f, 0, 0, 0, P);      // painel
        box(1, BODY, -1.0f, -0.1f, 2.4199998f, 2.0f, 0.35f, 1.4f, 0, 0, 0, P);
        box(1, BODY, -0.25f, 0.75f, 4.02f, 0.5f, 7.25f, 0.1f, 0, 0, 0, C);
        // The only box in build with a rotation of its own, 45 degrees about z; separateCoplanar
        // ignores it, and its halo copy keeps the same rotation.
        box(1, BODY, -0.75f, 2.75f, 4.0699997f, 1.5f, 1.5f, 0.15f, 0, 0, 0, 0, 0, 45, C);
        for (float cy : new float[]{6.4f, 7.15f})
            box(1, BODY, -1.3f, cy, 4.02f, 2.6f, 0.3f, 0.12f, 0, 0, 0, D);
        mirrored(1, BODY, -1.1f, 0.5f, 4.02f, 0.25f, 0.25f, 0.12f, 0, 0, 0, D);
        // DORSAL group: side rails with their CGLOW strips and a cross bar, reset to NONE right
        // after.
        comp = Component.DORSAL;
        mirrored(1, BODY, -4.35f, 1.25f, 2.12f, 0.45f, 5.25f, 0.55f, 0, 0, 0, P);
        mirrored(1, BODY, -4.45f, 2.0f, 2.27f, 0.1f, 3.75f, 0.3f, 0, 0, 0, C);
        box(1, BODY, -3.75f, 7.85f, 2.12f, 7.5f, 0.4f, 0.35f, 0, 0, 0, P);
        comp = Component.NONE;

        // ============ BRAÇOS ===================================================
        roundedMirrored(1, ARM, -3.05f, -1.5f, -2.05f, 4.1f, 5.5f, 4.1f, 0.15f, D);
        // Arm boxes share slot 1 with the chest, are written for RIGHT_ARM and mirrored to
        // LEFT_ARM; later every one is scaled by ARM_THIN in x and z, so these coordinates are the
        // sizes before thinning.
        mirrored(1, ARM, -3.05f, 7.25f, -2.05f, 4.1f, 1.0f, 4.1f, 0, 0, 0, D);
        roundedMirrored(1, ARM, -3.55f, -2.4f, -2.5f, 4.95f, 2.8f, 5.0f, 0.4f, P);
        mirrored(1, ARM, -3.2f, 2.25f, -1.25f, 0.15f, 1.1f, 2.5f, 0, 0, 0, P);
        roundedMirrored(1, ARM, -3.35f, 3.5f, -2.35f, 4.7f, 3.75f, 4.7f, 0.35f, P);
        roundedMirrored(1, ARM, -3.05f, 8.25f, -2.05f, 4.1f, 1.75f, 4.1f, 0.15f, D);

        // Arm plating goes through limb, so each call also creates the left-arm copies.
        plating(1, ARM, 'y', -2.4f, -1, -3.15f, -2.1f, 1.15f, 2.1f, 1.4f, P, 41);
        plating(1, ARM, 'x', -3.55f, -1, -2.1f, -2.4f, 2.1f, 0.3f, 1.35f, P, 42, -1.5f, -1.9f, 0.75f, -0.3f);
        plating(1, ARM, 'z', -2.35f, -1, -3.0f, 3.65f, 1.0f, 7.1f, 1.15f, P, 43, -2.25f, 4.25f, -0.25f, 6.25f);
        plating(1, ARM, 'x', -3.35f, -1, -2.0f, 3.65f, 2.0f, 7.1f, 1.15f, P, 44, -1.0f, 4.25f, 1.0f, 6.25f, 1.25f, 3.9f, 2.1f, 7.1f);
        plating(1, ARM, 'z', -2.5f, -1, -3.15f, -2.4f, 1.15f, 0.3f, 1.35f, P, 45, -3.15f, -1.9f, -1.15f, -0.3f, -3.3f, -0.1f, -0.55f, 0.35f);

        mirrored(1, ARM, -3.15f, -1.9f, -2.6f, 2.0f, 1.6f, 0.1f, 0, 0, 0, G);
        mirrored(1, ARM, -3.65f, -1.9f, -1.5f, 0.1f, 1.6f, 2.25f, 0, 0, 0, G);
        mirrored(1, ARM, -3.3f, 0.00f, -2.6f, 2.75f, 0.3f, 0.1f, 0, 0, 0, G);
        mirrored(1, ARM, -2.25f, 4.25f, -2.45f, 2.0f, 2.0f, 0.1f, 0, 0, 0, G);
        mirrored(1, ARM, -3.45f, 4.25f, -1.0f, 0.1f, 2.0f, 2.0f, 0, 0, 0, G);
        mirrored(1, ARM, -2.75f, 7.60f, -2.35f, 1.0f, 0.5f, 0.1f, 0, 0, 0, G);
        float OZ1 = 2.12f, F2 = -2.42f;
        // Back to BODY in slot 1: four bars forming a rectangular frame at z = -2.62 on the chest.
        box(1, BODY, -2.1f, 0.4f, -2.6200001f, 4.2f, 0.35f, 0.2f, 0, 0, 0, P);
        box(1, BODY, -2.1f, 4.25f, -2.6200001f, 4.2f, 0.35f, 0.2f, 0, 0, 0, P);
        mirrored(1, BODY, -2.1f, 0.75f, -2.6200001f, 0.35f, 3.5f, 0.2f, 0, 0, 0, P);
        mirrored(1, BODY, -3.25f, -0.55f, -2.3f, 1.75f, 0.35f, 0.75f, 0, 0, 0, P);
        mirrored(1, BODY, -3.25f, -0.55f, 1.55f, 1.75f, 0.35f, 0.75f, 0, 0, 0, P);
        // Three stacked TILE bars, each 0.85 further along y, inset by 0.05 on both ends and 0.1
        // narrower, so the stack tapers.
        for (int i = 0; i < 3; i++)
            box(1, BODY, -1.5f + i * 0.05f, 7.6f + i * 0.85f, -2.65f, 3.0f - i * 0.1f, 0.65f, 0.35f, 0, 0, 0, Style.TILE);
        for (int i = 0; i < 3; i++)
            mirrored(1, BODY, -4.45f, 7.25f + i * 0.9f, -1.5f, 0.2f, 0.45f, 3.0f, 0, 0, 0, P);
        mirrored(1, BODY, -3.9f, 2.25f, -2.55f, 0.4f, 4.5f, 0.4f, 0, 0, 0, Style.PISTON);
        mirrored(1, BODY, -4.0f, 1.9f, -2.65f, 0.6f, 0.4f, 0.6f, 0, 0, 0, D);
        mirrored(1, ARM, -3.7f, -2.0f, 1.5f, 0.15f, 0.3f, 0.3f, 0, 0, 0, D);
        mirrored(1, ARM, -3.7f, -0.8f, 1.5f, 0.15f, 0.3f, 0.3f, 0, 0, 0, D);
        mirrored(1, ARM, -3.6f, 0.35f, -2.55f, 5.0f, 0.25f, 0.3f, 0, 0, 0, D);
        mirrored(1, ARM, -3.2f, 1.0f, -0.3f, 0.15f, 2.0f, 0.6f, 0, 0, 0, Style.PISTON);
        mirrored(1, ARM, -3.5f, 3.35f, -2.5f, 5.0f, 0.3f, 5.0f, 0, 0, 0, P);
        mirrored(1, ARM, -3.5f, 7.1f, -2.5f, 5.0f, 0.3f, 5.0f, 0, 0, 0, P);
        mirrored(1, ARM, -3.6f, 4.0f, 1.3f, 0.25f, 3.0f, 0.7f, 0, 0, 0, Style.TILE);
        mirrored(1, ARM, -3.2f, 2.55f, -0.4f, 0.15f, 0.7f, 0.8f, 0, 0, 0, Style.PISTON);
        mirrored(1, ARM, -3.15f, 2.75f, -1.1f, 0.1f, 0.3f, 0.3f, 0, 0, 0, D);
        mirrored(1, ARM, -3.15f, 2.75f, 0.8f, 0.1f, 0.3f, 0.3f, 0, 0, 0, D);
        mirrored(1, ARM, -1.4f, 3.6f, 2.45f, 0.4f, 4.9f, 0.25f, 0, 0, 0, Style.CABLE);
        for (int i = 0; i < 2; i++)
            mirrored(1, ARM, -3.3f, 7.35f + i * 0.4f, -2.3f, 4.6f, 0.2f, 4.6f, 0, 0, 0, Style.TILE);
        mirrored(1, ARM, -3.45f, 8.4f, -1.6f, 0.3f, 1.4f, 3.2f, 0, 0, 0, P);
        mirrored(1, ARM, -3.55f, 8.9f, -1.0f, 0.1f, 0.4f, 2.0f, 0, 0, 0, G);
        // dedos
        for (int i = 0; i < 4; i++) {
            // Four fingers 0.95 apart in z; the two outer ones (i = 0 and 3) get a shorter first
            // segment, 0.75 instead of 0.9.
            float fz = -1.85f + i * 0.95f;
            float len = i != 0 && i != 3 ? 0.9f : 0.75f;
            mirrored(1, ARM, -1.7f, 10.0f, fz, 1.2f, len, 0.8f, 0, 0, 0, D);
            mirrored(1, ARM, -1.85f, 10.05f, fz + 0.05f, 0.3f, len - 0.1f, 0.7f, 0, 0, 0, P);
            // The second segment starts where the first ends, at y = 10 + len, so it follows the
            // finger length.
            mirrored(1, ARM, -1.45f, 10.0f + len, fz + 0.05f, 1.1f, 0.65f, 0.7f, 0, 0, 0, D);
            mirrored(1, ARM, -1.6f, 10.0f + len + 0.1f, fz + 0.1f, 0.25f, 0.5f, 0.6f, 0, 0, 0, P);
        }
        // polegar
        mirrored(1, ARM, -0.7f, 8.7f, -2.45f, 0.9f, 1.4f, 0.75f, 0, 0, 0, D);
        mirrored(1, ARM, -0.55f, 10.1f, -2.35f, 0.75f, 0.7f, 0.6f, 0, 0, 0, D);
        mirrored(1, ARM, -0.8f, 9.0f, -2.55f, 0.6f, 0.9f, 0.15f, 0, 0, 0, P);
        // cabos
        float OZ2 = 2.12f;
        // BODY cables are reflected within the torso; ARM cables go to both arms and are thinned
        // with the rest of the arm.
        mirrored(1, BODY, -1.95f, 7.25f, -2.75f, 0.35f, 3.25f, 0.35f, 0, 0, 0, CB);
        mirrored(1, BODY, -4.65f, 1.0f, 0.9f, 0.3f, 6.0f, 0.3f, 0, 0, 0, CB);
        mirrored(1, BODY, -4.3f, 0.25f, -2.7f, 0.8f, 0.3f, 0.3f, 0, 0, 0, CB);
        mirrored(1, BODY, -2.9f, -0.2f, 2.62f, 0.3f, 1.0f, 0.3f, 0, 0, 0, CB);
        mirrored(1, BODY, -4.3f, 6.5f, 2.6699998f, 0.3f, 1.6f, 0.3f, 0, 0, 0, CB);
        mirrored(1, ARM, -1.15f, 0.4f, 2.05f, 0.3f, 3.1f, 0.15f, 0, 0, 0, CB);
        mirrored(1, ARM, -3.2f, 0.4f, 1.2f, 0.15f, 3.0f, 0.25f, 0, 0, 0, CB);

        // ============ CALÇA ====================================================
        float S = 2.12f;
        // Slot 2 starts with the waist belt, a single bevelled DARK block around the bottom of the
        // torso.
        rounded(2, BODY, -4.32f, 9.9f, -2.32f, 8.64f, 2.2f, 4.64f, 0.3f, D);
        box(2, BODY, -3.6f, 10.05f, -2.62f, 7.2f, 1.35f, 0.3f, 0, 0, 0, P);
        box(2, BODY, -2.6f, 11.4f, -2.62f, 5.2f, 0.6f, 0.3f, 0, 0, 0, P);
        box(2, BODY, -1.5f, 10.35f, -2.72f, 3.0f, 0.6f, 0.1f, 0, 0, 0, G);
        mirrored(2, BODY, -3.05f, 10.4f, -2.7f, 0.4f, 0.4f, 0.08f, 0, 0, 0, D);
        box(2, BODY, -1.75f, 9.95f, 2.32f, 3.5f, 2.05f, 0.3f, 0, 0, 0, P);
        box(2, BODY, -1.0f, 10.25f, 2.62f, 2.0f, 1.35f, 0.1f, 0, 0, 0, G);
        box(2, BODY, 1.2f, 11.5f, 2.62f, 0.35f, 0.35f, 0.08f, 0, 0, 0, D);
        mirrored(2, BODY, -4.62f, 10.1f, -1.3f, 0.3f, 1.8f, 2.6f, 0, 0, 0, P);
        mirrored(2, BODY, -4.72f, 10.45f, -0.6f, 0.1f, 1.1f, 1.2f, 0, 0, 0, G);
        mirrored(2, BODY, -2.4f, 10.0f, -2.42f, 0.25f, 1.2f, 0.1f, 0, 0, 0, Style.CABLE);
        // Each leg core is a bevelled DARK column 4.24 wide and 12 tall, reflected onto the left
        // leg.
        roundedMirrored(2, LEG, -2.12f, 0.0f, -2.12f, 4.24f, 12.0f, 4.24f, 0.20f, D);
        // Leg mosaics go through limb, so the left leg gets the same tile pattern reflected rather
        // than a new one.
        mosaic(2, LEG, 'z', -2.12f, -1, -2.0f, 0.0f, 2.0f, 7.0f, 1.0f, D, 61, 0.70f, -0.25f, 0.0f, 1.5f, 3.5f, -1.75f, 4.0f, 1.75f, 7.5f);
        mosaic(2, LEG, 'x', -2.12f, -1, -2.0f, 0.0f, 2.0f, 7.0f, 1.0f, D, 62, 0.70f, -1.25f, 0.25f, 1.25f, 2.75f, -1.1f, 4.25f, 1.1f, 6.5f);
        mosaic(2, LEG, 'z',  2.12f,  1, -2.0f, 0.0f, 2.0f, 7.0f, 1.0f, D, 63, 0.70f, -0.25f, 0.0f, 1.5f, 3.25f, -1.75f, 3.75f, 1.5f, 6.25f);
        // painéis da coxa, na frente e atrás
        for (float z : new float[]{-2.4199998f, 2.12f}) {
            // The sign of z picks the side: -2.42 is the front panel, 2.12 the back one.
            boolean front = z < 0;
            // lz puts the 0.1-thick glow on the panel's outer face: from -2.52 in front of the
            // front panel, which spans -2.42 to -2.12, and from 2.42 behind the back panel, which
            // spans 2.12 to 2.42.
            float lz = front ? z - 0.1f : z + 0.3f;
            mirrored(2, LEG, -0.25f, 0.0f, z, 1.75f, front ? 3.5f : 3.25f, 0.3f, 0, 0, 0, P);
            mirrored(2, LEG, -0.05f, front ? 2.75f : 2.5f, lz, 1.35f, 0.6f, 0.1f, 0, 0, 0, G);
            mirrored(2, LEG, 1.1f, 0.3f, lz, 0.25f, 2.3f, 0.1f, 0, 0, 0, G);
        }
        mirrored(2, LEG, -2.4199998f, 0.25f, -1.25f, 0.3f, 2.5f, 2.5f, 0, 0, 0, P);
        mirrored(2, LEG, -2.52f, 0.6f, -0.9f, 0.1f, 1.8f, 1.8f, 0, 0, 0, G);
        // joelho
        mirrored(2, LEG, -1.9f, 4.0f, -2.4699998f, 3.8f, 1.9f, 0.35f, 0, 0, 0, P);
        mirrored(2, LEG, -1.9f, 4.2f, -2.6699998f, 0.6f, 1.5f, 0.2f, 0, 0, 0, Style.TILE);
        mirrored(2, LEG, 1.3f, 4.2f, -2.6699998f, 0.6f, 1.5f, 0.2f, 0, 0, 0, Style.TILE);
        mirrored(2, LEG, -1.4f, 5.9f, -2.4399998f, 2.8f, 1.0f, 0.32f, 0, 0, 0, P);
        mirrored(2, LEG, -0.8f, 6.9f, -2.3999999f, 1.6f, 0.8f, 0.28f, 0, 0, 0, P);
        mirrored(2, LEG, -0.8f, 4.2f, -2.57f, 1.6f, 1.45f, 0.1f, 0, 0, 0, G);
        mirrored(2, LEG, -0.25f, 7.15f, -2.5f, 0.5f, 0.3f, 0.1f, 0, 0, 0, G);
        mirrored(2, LEG, -2.4199998f, 4.25f, -1.1f, 0.3f, 2.25f, 2.2f, 0, 0, 0, P);
        mirrored(2, LEG, -2.52f, 4.5f, -0.75f, 0.1f, 1.75f, 1.5f, 0, 0, 0, G);
        mirrored(2, LEG, -2.37f, 3.6f, -0.3f, 0.2f, 0.6f, 0.6f, 0, 0, 0, Style.PISTON);
        mirrored(2, LEG, -1.75f, 3.75f, 2.12f, 3.25f, 2.5f, 0.3f, 0, 0, 0, P);
        mirrored(2, LEG, -1.75f, 5.85f, 2.4199998f, 3.25f, 0.4f, 0.15f, 0, 0, 0, Style.TILE);
        mirrored(2, LEG, -1.0f, 4.2f, 2.4199998f, 1.4f, 1.3f, 0.1f, 0, 0, 0, G);
        mirrored(2, LEG, -2.37f, 2.75f, 0.85f, 0.25f, 1.5f, 0.25f, 0, 0, 0, Style.CABLE);
        mirrored(2, LEG, 1.65f, 3.25f, 2.12f, 0.25f, 0.5f, 0.25f, 0, 0, 0, Style.CABLE);
        mirrored(2, LEG, -1.5f, 1.5f, -2.37f, 0.25f, 2.75f, 0.25f, 0, 0, 0, Style.CABLE);
        plating(2, LEG, 'z', -2.12f, -1, -2.0f, 0.3f, -0.3f, 3.9f, 0.85f, P, 66);
        // The three holes skip plates touching the side plate with its glow, the piston and the
        // side cable on this face.
        plating(2, LEG, 'x', -2.12f, -1, -2.0f, 0.3f, 2.0f, 3.9f, 1.0f, P, 67, -1.35f, 0.15f, 1.35f, 2.85f, 1.1f, 0.2f, 2.1f, 3.9f, 0.6f, 2.6f, 1.2f, 4.4f);
        plating(2, LEG, 'z',  2.12f,  1, -2.0f, 0.3f, -0.3f, 3.6f, 0.85f, P, 68);
        mirrored(2, LEG, -2.4399998f, 0.5f, 1.3f, 0.3f, 3.2f, 0.4f, 0, 0, 0, Style.PISTON);
        mirrored(2, LEG, -2.54f, 0.3f, 1.15f, 0.5f, 0.35f, 0.7f, 0, 0, 0, P);
        mirrored(2, LEG, -2.54f, 3.6f, 1.15f, 0.5f, 0.35f, 0.7f, 0, 0, 0, P);
        for (float z : new float[]{-2.57f, 2.4199998f}) {
            mirrored(2, LEG, 0.05f, 0.35f, z, 0.9f, 2.1f, 0.15f, 0, 0, 0, Style.TILE);
            mirrored(2, LEG, -0.15f, 0.1f, z, 0.25f, 0.25f, 0.12f, 0, 0, 0, D);
            mirrored(2, LEG, 1.15f, 0.1f, z, 0.25f, 0.25f, 0.12f, 0, 0, 0, D);
        }
        mirrored(2, LEG, -0.95f, 4.05f, -2.6699998f, 1.9f, 0.15f, 0.12f, 0, 0, 0, P);
        mirrored(2, LEG, -0.95f, 5.65f, -2.6699998f, 1.9f, 0.15f, 0.12f, 0, 0, 0, P);
        mirrored(2, LEG, -0.95f, 4.20f, -2.6699998f, 0.15f, 1.45f, 0.12f, 0, 0, 0, P);
        mirrored(2, LEG, 0.80f, 4.20f, -2.6699998f, 0.15f, 1.45f, 0.12f, 0, 0, 0, P);
        for (float bx : new float[]{-1.75f, 1.50f}) for (float by : new float[]{4.15f, 5.6f})
            mirrored(2, LEG, bx, by, -2.57f, 0.25f, 0.25f, 0.12f, 0, 0, 0, D);
        // Four tiles placed one by one on the pelvis with box, so none of them is reflected.
        for (float x : new float[]{-4.1f, -3.05f, 2.0f, 3.05f})
            box(2, BODY, x, 10.15f, 2.32f, 0.95f, 1.75f, 0.2f, 0, 0, 0, Style.TILE);
        mirrored(2, BODY, -3.9f, 10.35f, 2.52f, 1.1f, 1.4f, 0.45f, 0, 0, 0, P);
        mirrored(2, BODY, -3.75f, 10.15f, 2.6f, 0.8f, 0.2f, 0.3f, 0, 0, 0, D);
        mirrored(2, BODY, -3.75f, 11.75f, 2.6f, 0.8f, 0.2f, 0.3f, 0, 0, 0, D);
        for (float x : new float[]{-3.4f, -1.9f, 1.6f, 3.1f})
            box(2, BODY, x, 11.5f, -2.72f, 0.3f, 0.3f, 0.1f, 0, 0, 0, D);
        // Pelvis side plating on BODY, one call per side with its own seed.
        plating(2, BODY, 'x', -4.32f, -1, -2.2f, 10.1f, -1.3f, 12.0f, 0.9f, P, 69);
        plating(2, BODY, 'x',  4.32f,  1, -2.2f, 10.1f, -1.3f, 12.0f, 0.9f, P, 70);

        // ============ BOTAS =====================================================
        float CN = 2.32f;
        // Slot 3 boots; CN is the half-width of the boot shell in both x and z, so the shell is
        // 4.64 square.
        roundedMirrored(3, LEG, -CN, 6.5f, -CN, 4.64f, 4.0f, 4.64f, 0.3f, D);
        roundedMirrored(3, LEG, -2.5f, 6.3f, -2.5f, 5.0f, 0.45f, 5.0f, 0.35f, P);
        // Two x and two z positions, each reflected, give eight straps across the two boots.
        for (float px : new float[]{-2.42f, 1.62f}) for (float pz : new float[]{-2.5f, 2.0f})
            mirrored(3, LEG, px, 6.75f, pz, 0.8f, 3.25f, 0.5f, 0, 0, 0, P);
        mosaic(3, LEG, 'x', -CN, -1, -1.75f, 6.75f, 1.75f, 10.0f, 0.75f, D, 81, 0.70f, -1.40f, 6.90f, 1.10f, 9.50f);
        mosaic(3, LEG, 'z',  CN,  1, -1.6f, 6.75f, 1.6f, 8.5f, 0.8f, D, 82, 0.70f);
        mirrored(3, LEG, -2.62f, 7.00f, -1.30f, 0.30f, 2.4f, 2.3f, 0, 0, 0, P);
        mirrored(3, LEG, -2.72f, 7.35f, -0.95f, 0.10f, 1.7f, 1.6f, 0, 0, 0, G);
        mirrored(3, LEG, -2.4199998f, 9.90f, 0.90f, 0.10f, 0.7f, 0.25f, 0, 0, 0, G);
        roundedMirrored(3, LEG, -2.38f, 10.0f, -3.9f, 4.76f, 1.0f, 7.0f, 0.3f, D);
        mirrored(3, LEG, -1.6f, 8.4f, -2.75f, 3.2f, 1.2f, 0.43f, 0, 0, 0, P);
        mirrored(3, LEG, -1.75f, 9.6f, -3.05f, 3.5f, 0.4f, 0.73f, 0, 0, 0, P);
        mirrored(3, LEG, -2.4f, 10.0f, -4.0f, 4.8f, 0.9f, 1.6800001f, 0, 0, 0, P);   // bico do pé
        mirrored(3, LEG, -1.9f, 9.88f, -3.65f, 3.8f, 0.12f, 1.2f, 0, 0, 0, G);
        mirrored(3, LEG, -1.1f, 10.15f, -4.1f, 2.2f, 0.6f, 0.1f, 0, 0, 0, G);
        mirrored(3, LEG, -2.1f, 10.15f, -4.08f, 0.3f, 0.3f, 0.08f, 0, 0, 0, D);
        mirrored(3, LEG, 1.8f, 10.15f, -4.08f, 0.3f, 0.3f, 0.08f, 0, 0, 0, D);
        mirrored(3, LEG, -1.6f, 8.6f, CN, 3.2f, 1.0f, 0.43f, 0, 0, 0, P);
        mirrored(3, LEG, -1.2f, 9.6f, 2.37f, 2.4f, 0.4f, 0.15f, 0, 0, 0, G);
        mirrored(3, LEG, -2.4f, 10.0f, CN, 4.8f, 0.9f, 1.28f, 0, 0, 0, P);
        mirrored(3, LEG, -1.6f, 9.88f, 2.5f, 3.2f, 0.12f, 0.95f, 0, 0, 0, G);
        mirrored(3, LEG, -0.25f, 10.2f, 3.6f, 0.5f, 0.5f, 0.1f, 0, 0, 0, G);
        // solado
        mirrored(3, LEG, -2.42f, 10.9f, -4.05f, 4.84f, 0.45f, 7.8f, 0, 0, 0, D);
        // The sole is a DARK layer with a slightly larger PLATE layer under it.
        mirrored(3, LEG, -2.5f, 11.35f, -4.15f, 5.0f, 0.65f, 8.0f, 0, 0, 0, P);
        mirrored(3, LEG, -2.52f, 10.98f, -3.4f, 0.1f, 0.3f, 3.2f, 0, 0, 0, G);
        mirrored(3, LEG, -2.52f, 10.98f, 1.2f, 0.1f, 0.3f, 1.4f, 0, 0, 0, G);
        mirrored(3, LEG, -1.6f, 10.98f, -4.15f, 1.2f, 0.3f, 0.1f, 0, 0, 0, G);
        // Two plating strips along the sole edge at x = -2.4, one across z from -3.9 to -2.4 and
        // one from 2.4 to 3.55; limb reflects both onto the left boot.
        plating(3, LEG, 'x', -2.4f, -1, -3.9f, 10.05f, -2.4f, 10.85f, 0.75f, P, 83);
        plating(3, LEG, 'x', -2.4f, -1, 2.4f, 10.05f, 3.55f, 10.85f, 0.6f, P, 84);
        mirrored(3, LEG, -2.57f, 9.5f, -0.25f, 0.2f, 0.6f, 0.6f, 0, 0, 0, Style.PISTON);
        mirrored(3, LEG, -2.54f, 9.0f, 1.7f, 0.2f, 1.0f, 0.22f, 0, 0, 0, Style.CABLE);

        // ============ AJUSTES FINAIS ============================================
        // braços do peitoral afinados em x e z, em torno do eixo de cada braço
        for (int i = 0; i < BOXES.size(); i++) {
            Box b = BOXES.get(i);
            // Only slot-1 arm boxes are thinned; boxes of other slots and BODY boxes keep their
            // size.
            if (b.slot == 1 && (b.bone == Bone.RIGHT_ARM || b.bone == Bone.LEFT_ARM)) {
                // The x scaling centre is -1 for the right arm and 1 for the left. Example: the
                // right-arm box at x = -3.05, w = 4.1 is centred at -1; after scaling it starts at
                // -1 + (-2.05 × 0.8) = -2.64 and is 3.28 wide, still centred at -1, while its
                // reflection stays centred at 1.
                float c = b.bone == Bone.RIGHT_ARM ? -1f : 1f;
                float k = ARM_THIN;
                // z, d and gz are scaled about z = 0 and y is left alone, so arms get thinner but
                // not shorter; growth is scaled along with the box.
                BOXES.set(i, new Box(b.slot, b.bone, c + (b.x - c) * k, b.y, b.z * k,
                    b.w * k, b.h, b.d * k, b.gx * k, b.gy, b.gz * k,
                    b.rx, b.ry, b.rz, b.style, b.minTier, b.component));
            }
        }
        // capacete comprimido para perto da cabeça (-4..4, -8..0, -4..4)
        for (int i = 0; i < BOXES.size(); i++) {
            Box b = BOXES.get(i);
            // Only unrotated helmet boxes are squeezed; since this runs before separateCoplanar
            // and the halos, both of those see the squeezed shapes.
            if (b.slot == 0 && b.rx == 0 && b.ry == 0 && b.rz == 0) {
                float[] o = bounds(b);
                // Each face of the grown bounds is squeezed on its own. Example: a side box from x
                // = -4.95 to -4.45 becomes -4.38 to -4.18, 0.2 wide instead of 0.5, while faces
                // inside the head range keep their place.
                float x0 = tight(o[0], -4f, 4f);
                float x1 = tight(o[3], -4f, 4f);
                float y0 = tight(o[1], -8f, 0f);
                float y1 = tight(o[4], -8f, 0f);
                float z0 = tight(o[2], -4f, 4f);
                float z1 = tight(o[5], -4f, 4f);
                // The growth is folded into the new position and size and reset to zero, and each
                // size is held at 0.02 or more, so a box pressed against the range cannot
                // collapse.
                BOXES.set(i, new Box(b.slot, b.bone, x0, y0, z0,
                    Math.max(0.02f, x1 - x0), Math.max(0.02f, y1 - y0), Math.max(0.02f, z1 - z0),
                    0, 0, 0, 0, 0, 0, b.style, b.minTier, b.component));
            }
        }
        // Runs after both reshaping loops, because the helmet loop resets growth to zero and the
        // arm loop scales it, which would undo or change any separation done earlier; halos are
        // added afterwards and are never separated.
        separateCoplanar();
        // halo em volta das peças que brilham
        for (Box b : List.copyOf(BOXES)) {
            if (b.style != Style.GLOW && b.style != Style.CGLOW && b.style != Style.EMBLEM) continue;
            // Same box with growth raised by 0.35 on every axis, so the halo reaches 0.35 past the
            // lit box on each side; it keeps slot, bone, rotation, tier and component.
            BOXES.add(new Box(b.slot, b.bone, b.x, b.y, b.z, b.w, b.h, b.d,
                b.gx + HALO_GROW, b.gy + HALO_GROW, b.gz + HALO_GROW,
                b.rx, b.ry, b.rz, Style.HALO, b.minTier, b.component));
        }
        // empacota as caixas na textura em prateleiras
        List<Part> parts = new ArrayList<>();
        // Shelf packing in list order: u moves along the current shelf, v is the shelf's top, and
        // shelf holds the height of the tallest box placed on it so far.
        int u = 0;
        int v = 0;
        int shelf = 0;
        for (Box b : BOXES) {
            // A box's texture footprint is 2(w + d) wide and h + d tall, rounded up to whole
            // pixels from the size without growth; the 7.64 × 10.5 × 0.12 front torso wall needs
            // ceil(15.52) = 16 by ceil(10.62) = 11 pixels.
            int bw = (int) Math.ceil(2 * (b.w + b.d));
            int bh = (int) Math.ceil(b.h + b.d);
            // When a box would pass the right edge, a new shelf starts one pixel below the tallest
            // box of the current shelf.
            if (u + bw > TEX) {
                u = 0;
                v += shelf + 1;
                shelf = 0;
            }
            // If the shelves would run past the bottom edge, class initialisation fails with this
            // exception instead of producing overlapping regions.
            if (v + bh > TEX)
                throw new IllegalStateException("Exotraje: as pe\u00e7as n\u00e3o cabem na textura 256x256");
            parts.add(new Part(b.slot, b.bone, b.x, b.y, b.z, b.w, b.h, b.d, b.gx, b.gy, b.gz,
                b.rx, b.ry, b.rz, b.style, b.minTier, b.component, u, v));
            // One pixel of space between neighbours on a shelf.
            u += bw + 1;
            shelf = Math.max(shelf, bh);
        }
        // Unmodifiable copy, so callers cannot change PARTS.
        return List.copyOf(parts);
    }
}
