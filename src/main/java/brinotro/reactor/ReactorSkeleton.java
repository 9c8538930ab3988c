package brinotro.reactor;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

import brinotro.multiblock.Skeleton;

/**
 * Modelo do esqueleto do reator em coordenadas contínuas (origem = centro do reator).
 * Gera segmentos, nós, prumos e pontos de ligação a partir do tamanho e do raio da esfera.
 *
 * Os módulos escalam com o tamanho (m = h/2, com clamp; h=1 usa 0.4).
 */
public final class ReactorSkeleton {

    public static final float TOWER_TOP = 0.8125F;
    public static final float JUNCTION_HALF = 0.25F;
    public static final float EMITTER_LENS = 0.40625F;
    public static final float RIM_Y = 0.125F;
    public static final float ARM_JOINT = 0.5F;

    public enum Module implements Skeleton.ModuleRef {
        /** Torre do prato base. */
        TOWER("tower", 0f),
        /** Barra dos anéis octogonais. */
        RING_BAR("ring_bar", -0.5f),
        /** Braço entre torre e anéis. */
        ARM_BAR("arm_bar", -0.5f),
        /** Junção nos vértices e cotovelos. */
        JUNCTION("junction", -0.5f),
        /** Corpo do emissor. */
        EMITTER("emitter", 0f),
        /** Barra do rim entre as torres. */
        RIM_BAR("rim_bar", -0.5f),
        /** Prato base central. */
        CENTER_PLATE("center_plate", 0f);

        public final String file;
        private final float anchorY;

        Module(String file, float anchorY) {
            this.file = file;
            this.anchorY = anchorY;
        }

        @Override
        public String path() {
            return "reactor/" + file;
        }

        @Override
        public float anchorY() {
            return anchorY;
        }
    }

    /** Prumo entre dois emissores (superior ↔ inferior). */
    public record Beam(Vector3f from, Vector3f to) {}

    public final int size;
    public final int h;
    public final float m;
    /** Topo do prato base. */
    public final float baseTop;
    /** Raio da esfera de plasma. */
    public final float sphereRadius;

    public final float lowerY;
    public final float upperY;
    public final float lowerRadius;
    public final float upperRadius;
    public final float towerOffset;
    public final float plateWidth;

    public final Vector3f[] towerBase = new Vector3f[4];
    public final Vector3f[] towerTop = new Vector3f[4];
    public final Vector3f[] elbow = new Vector3f[4];
    public final Vector3f[] upperMid = new Vector3f[4];
    /** Os 8 vértices do anel inferior (raio lowerRadius, altura lowerY). */
    public final Vector3f[] lowerVertex = new Vector3f[8];
    /** Os 8 vértices do anel superior (raio upperRadius, altura upperY). */
    public final Vector3f[] upperVertex = new Vector3f[8];

    private final List<Skeleton.Segment> segments = new ArrayList<>();
    private final List<Skeleton.Node> nodes = new ArrayList<>();
    private final List<Beam> beams = new ArrayList<>();
    private final List<Vector3f> attachPoints = new ArrayList<>();

    public ReactorSkeleton(int size, float sphereRadius) {
        this.size = size;
        // Half-extent. For example, size 5 gives 2 and size 7 gives 3; even sizes round down.
        this.h = (size - 1) / 2;
        this.sphereRadius = sphereRadius;
        // For example, h = 1 gives 0.4, h = 2 gives 1.0, and h = 6 is clamped from 3 to 2.2.
        this.m = h == 1 ? 0.4f : clamp(h / 2.0f, 0.5f, 2.2f);
        this.baseTop = -h + 0.5f;   /* prato base: topo em y=−h+0.5 */
        // For example, h = 2, m = 1 gives 2 + 0.45 - 0.5 = 1.95.
        this.towerOffset = h + 0.45f - 0.5f * m;
        // Both radii are capped so the rings stay inside the reactor cube. For example, h = 2, r =
        // 1 gives lower 1.35 and upper min(1.75, 1.7) = 1.7.
        this.lowerRadius = Math.min(sphereRadius * 1.35f, h - 0.55f);
        this.upperRadius = Math.min(sphereRadius * 1.75f, h - 0.3f);
        float towerTop = baseTop + TOWER_TOP * m;
        // This keeps the lower ring at least 0.1·m above the tower tops. For example, with h = 2,
        // m = 1, r = 1 the tower top is -0.6875, so lowerY is max(-0.2, -0.5875) = -0.2.
        this.lowerY = Math.max(-sphereRadius * 0.2f, towerTop + 0.10f * m);
        // The floor is the larger of a sphere-based height and lowerY + 1.575·m, but the cap at h
        // - 0.45 wins. For example, h = 2, m = 1, r = 1 gives max(1.45, 1.375) = 1.45.
        this.upperY = Math.min(h - 0.45f, Math.max(sphereRadius * 1.3f + 0.15f, lowerY + 1.575f * m));
        this.plateWidth = Math.max(1f, h * 0.8f);
        build();
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private static Vector3f polar(float r, double deg, float y) {
        return new Vector3f((float) (Math.cos(Math.toRadians(deg)) * r), y,
                (float) (Math.sin(Math.toRadians(deg)) * r));
    }

    private void build() {
        /* torres nas 4 diagonais (45° + 90°·t), a ±towerOffset; o rim liga torres vizinhas */
        float rimY = baseTop + RIM_Y * m;
        for (int t = 0; t < 4; t++) {
            double deg = 45 + 90 * t;
            // Only the sign is kept, so towers sit at the square corners (±towerOffset,
            // ±towerOffset). Consecutive t are adjacent corners, so the rim loop goes around the
            // perimeter.
            float sx = Math.signum((float) Math.cos(Math.toRadians(deg)));
            float sz = Math.signum((float) Math.sin(Math.toRadians(deg)));
            towerBase[t] = new Vector3f(sx * towerOffset, baseTop, sz * towerOffset);
            towerTop[t] = new Vector3f(towerBase[t]).add(0, TOWER_TOP * m, 0);
            nodes.add(new Skeleton.Node(Module.TOWER, towerBase[t], 45 + 90 * t - 45, false, m));
            // These store the same mutable vectors as towerTop, elbow and the rings, so changing
            // one changes both.
            attachPoints.add(towerTop[t]);
            attachPoints.add(new Vector3f(towerBase[t].x, rimY, towerBase[t].z));   /* nó do rim */
        }
        for (int t = 0; t < 4; t++) { /* rim = 4 lados entre as torres */
            Vector3f a = new Vector3f(towerBase[t].x, rimY, towerBase[t].z);
            Vector3f b = new Vector3f(towerBase[(t + 1) % 4].x, rimY, towerBase[(t + 1) % 4].z);
            segments.add(new Skeleton.Segment(Module.RIM_BAR, a, b, m));
        }
        /* prato base no centro */
        nodes.add(new Skeleton.Node(Module.CENTER_PLATE, new Vector3f(0, baseTop, 0), 0, false, plateWidth));

        /* armação da esfera: dois octógonos (inferior e superior), vértices a cada 45° */
        for (int i = 0; i < 8; i++) {
            lowerVertex[i] = polar(lowerRadius, i * 45.0, lowerY);
            upperVertex[i] = polar(upperRadius, i * 45.0, upperY);
        }
        ring(lowerVertex);
        ring(upperVertex);
        for (int t = 0; t < 4; t++) {
            /* braço da torre ao vértice inferior ímpar, com cotovelo deslocado para fora e para cima */
            int v = 1 + 2 * t;
            Vector3f top = towerTop[t], lo = lowerVertex[v];
            Vector3f mid = new Vector3f(top).lerp(lo, 0.5f);
            Vector3f out = new Vector3f(mid.x, 0, mid.z).normalize();
            elbow[t] = new Vector3f(mid).add(out.mul(0.12f * m)).add(0, 0.3f * m, 0);
            segments.add(new Skeleton.Segment(Module.ARM_BAR, top, elbow[t], m));
            segments.add(new Skeleton.Segment(Module.ARM_BAR, elbow[t], lo, m));
            nodes.add(new Skeleton.Node(Module.JUNCTION, elbow[t], 45 + 90 * t, false, m * 0.5f));
            attachPoints.add(elbow[t]);
            /* segundo braço: do vértice inferior ao superior, com junção no meio */
            Vector3f vlo = lowerVertex[v], vup = upperVertex[v];
            upperMid[t] = new Vector3f(vlo).lerp(vup, 0.5f);
            segments.add(new Skeleton.Segment(Module.ARM_BAR, vlo, upperMid[t], m));
            segments.add(new Skeleton.Segment(Module.ARM_BAR, upperMid[t], vup, m));
            nodes.add(new Skeleton.Node(Module.JUNCTION, upperMid[t], 45 + 90 * t, false, m * 0.5f));
            attachPoints.add(upperMid[t]);
        }
        /* emissores + prumos nos vértices pares (0°, 90°, 180°, 270°) */
        for (int t = 0; t < 8; t += 2) {
            // Emitters are pulled inward from the ring vertices. Beams start a further
            // EMITTER_LENS·m inward, so they span only the gap between the lenses.
            Vector3f top = new Vector3f(upperVertex[t]).sub(0, JUNCTION_HALF * m * 0.5f, 0);
            Vector3f bot = new Vector3f(lowerVertex[t]).add(0, JUNCTION_HALF * m * 0.5f, 0);
            nodes.add(new Skeleton.Node(Module.EMITTER, top, t * 45, false, m));
            // The lower emitter is the flipped one.
            nodes.add(new Skeleton.Node(Module.EMITTER, bot, t * 45, true, m));
            beams.add(new Beam(new Vector3f(top).sub(0, EMITTER_LENS * m, 0),
                    new Vector3f(bot).add(0, EMITTER_LENS * m, 0)));
        }
    }

    private void ring(Vector3f[] v) {
        for (int i = 0; i < v.length; i++) {
            // The modulo closes the octagon back to vertex 0.
            segments.add(new Skeleton.Segment(Module.RING_BAR, v[i], v[(i + 1) % v.length], m));
            nodes.add(new Skeleton.Node(Module.JUNCTION, v[i], i * 45, false, m * 0.5f));
            attachPoints.add(v[i]);
        }
    }

    public List<Skeleton.Segment> segments() {
        return segments;
    }

    public List<Skeleton.Node> nodes() {
        return nodes;
    }

    public List<Beam> beams() {
        return beams;
    }

    /** Pontos de ligação da armação (topos das torres, nós do rim, vértices e juntas dos braços). */
    public List<Vector3f> attachPoints() {
        return attachPoints;
    }

    /** Lado do octógono regular de raio r: 2·r·sin(22.5°). */
    public static float octagonSide(float r) {
        // For example, r = 1 gives about 0.765.
        return 2f * r * (float) Math.sin(Math.PI / 8);
    }
}
