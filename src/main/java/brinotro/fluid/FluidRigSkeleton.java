/*
 * Builds, once and as a singleton, the fixed 3D layout of the fluid generator rig: nodes (modules
 * placed at a point with a scale), segments (pipes and struts between two points), attach points
 * and the tanks' liquid boxes. The constructor stacks each column bottom-up, and every helper
 * returns the new top Y for the next piece. pipe and strut share attachPoints, which drops
 * endpoints that lie within 0.001 of a known one, and pipe also places a JOINT node at each new
 * endpoint. The accessors return the same lists, not copies.
 */
package brinotro.fluid;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

import brinotro.multiblock.Skeleton;

/**
 * Esqueleto do rig do gerador a líquido: nós, segmentos (tubos e suportes),
 * pontos de fixação e volumes de líquido dos tanques.
 */
public final class FluidRigSkeleton {

    /**
     * Each module pairs a model path with an anchorY handed out through Skeleton.ModuleRef: -0.5
     * for PUMP, STRUT, NODE, PIPE and JOINT, and 0 for the rest.
     */
    public enum Module implements Skeleton.ModuleRef {
        PLATE("fluid/plate", 0F),
        CORNER("fluid/corner", 0F),
        COLLAR("fluid/collar", 0F),
        CYL("fluid/cyl", 0F),
        CROWN("fluid/crown", 0F),
        BOX_BASE("fluid/box_base", 0F),
        CUBE_TANK("fluid/cube_tank", 0F),
        PUMP("fluid/pump", -0.5F),
        STRUT("fluid/strut", -0.5F),
        NODE("fluid/node", -0.5F),
        PIPE("fluid/pipe", -0.5F),
        JOINT("fluid/joint", -0.5F);

        private final String path;
        private final float anchorY;

        Module(String path, float anchorY) {
            this.path = path;
            this.anchorY = anchorY;
        }

        @Override public String path() { return path; }
        @Override public float anchorY() { return anchorY; }
    }

    /**
     * box holds {minX, maxX, minY, maxY, minZ, maxZ}; main marks the central glass cylinder, and
     * octagonal is true for cylinders and false for the cube tank.
     */
    public record Tank(float[] box, boolean main, boolean octagonal) {}

    /**
     * Built when the class loads, so every geometry value below is fixed from then on.
     */
    public static final FluidRigSkeleton INSTANCE = new FluidRigSkeleton();

    // Proporções do rig base
    private static final float COLLAR_A = 0.375F;
    private static final float COLLAR_H = 0.375F;
    private static final float CROWN_H = 0.3125F;
    private static final float GLASS_A = 0.25F;
    private static final float LIQUID_A = 0.21875F;
    private static final float PIPE_SCALE = 0.6F;
    private static final float JOINT_SCALE = 0.6F;
    private static final float STRUT_SCALE = 1.0F;
    private static final float NODE_SCALE = 0.80F;
    private static final float FLOOR = -1.5F;
    private static final float BASE_TOP = -1.2F;

    private final List<Skeleton.Segment> segments = new ArrayList<>();
    private final List<Skeleton.Node> nodes = new ArrayList<>();
    private final List<Vector3f> attachPoints = new ArrayList<>();
    private final List<Tank> tanks = new ArrayList<>();

    /** Centro da bomba. */
    public final Vector3f pumpCenter = new Vector3f();

    /** Raio da bomba. */
    public final float pumpRadius;

    /** Metade do comprimento da bomba. */
    public final float pumpHalfLength;

    /** Y do topo da coroa central. */
    public final float crownTopY;

    /** Centro do topo da coroa central (X,Y,Z). */
    public final Vector3f crownCenter = new Vector3f();

    private FluidRigSkeleton() {
        // cz shifts the central column and its struts along Z.
        float cz = 0.15F;
        float glassS = 1.30F;
        float collarS = 1.20F;

        // --- Piso ---
        nodes.add(new Skeleton.Node(Module.PLATE,
                new Vector3f(0, FLOOR, 0), 0F, false, new Vector3f(2.84F, 0.96F, 2.84F)));
        for (int sx : new int[]{-1, 1}) for (int sz : new int[]{-1, 1}) {
            nodes.add(new Skeleton.Node(Module.CORNER,
                    new Vector3f(sx * 1.30F, FLOOR, sz * 1.30F), 0F, false, 0.42F));
        }

        // --- Corpo central ---
        float y = BASE_TOP;
        // Column trace from -1.2: the low cylinder uses GLASS_A (0.25) as its height, giving
        // -0.95; a collar adds 0.375*1.2 = 0.45, giving -0.5; the main glass adds 1.05, giving
        // 0.55; the top collar reaches 1.0; so crownTopY = 1.0 + 0.3125*1.2 = 1.375.
        y = cylinder(0, y, cz, glassS, GLASS_A, false);
        float lowerCollarBottom = y;
        y = collar(0, y, cz, collarS);
        float glassBottom = y;
        y = cylinder(0, y, cz, glassS, 1.05F, true); // vidro principal, acima do colar
        float glassTop = y;
        y = collar(0, y, cz, collarS);
        float upperCollarBottom = glassTop;
        float upperCollarTop = y;
        nodes.add(new Skeleton.Node(Module.CROWN,
                new Vector3f(0, y, cz), 0F, false, collarS));
        crownTopY = y + CROWN_H * collarS;
        crownCenter.set(0, crownTopY, cz);
        // crownMidY = 1.0 + 0.1125 = 1.1125 and crownA = 0.45, which place the crown's side pipe
        // outlets.
        float crownMidY = y + CROWN_H * 0.3f * collarS;
        float crownA = COLLAR_A * collarS;

        // --- Suportes ---
        for (int s : new int[]{-1, 1}) {
            // Each side strut runs foot, elbow, then the upper collar's middle (0.775); NODE
            // models go only on the foot and elbow.
            Vector3f foot = new Vector3f(s * 0.90F, BASE_TOP, cz);
            Vector3f elbow = new Vector3f(s * 0.72F, -0.35f, cz);
            Vector3f top = new Vector3f(s * 0.40F,
                    (upperCollarBottom + upperCollarTop) / 2f, cz);
            strut(foot, elbow); strut(elbow, top);
            node(foot); node(elbow);
        }
        float d = 0.28F;
        // Vertical braces from -0.725 to 0.775, set 0.28 off the column's centre in X and Z.
        for (int s : new int[]{-1, 1}) {
            strut(new Vector3f(s * d, lowerCollarBottom + COLLAR_A * collarS * 0.5f, cz - d),
                    new Vector3f(s * d, upperCollarBottom + COLLAR_A * collarS * 0.5f, cz - d));
        }

        // --- Tanque lateral ---
        float lx = 1.0F, lz = -0.5F;
        nodes.add(new Skeleton.Node(Module.BOX_BASE, new Vector3f(lx, BASE_TOP, lz), 0F, false, new Vector3f(0.8F, 0.40F, 0.8F)));
        float tankBottom = BASE_TOP + 0.4F, tankH = 0.60F;
        nodes.add(new Skeleton.Node(Module.CUBE_TANK, new Vector3f(lx, tankBottom, lz), 0F, false, new Vector3f(0.8F, tankH, 0.8F)));
        float half = 0.34F;
        // Liquid box of the side tank, inset 0.34 around its centre and from y -0.725 to -0.2825
        // (tank bottom -0.8 plus 0.075 and 0.5175).
        tanks.add(new Tank(new float[]{lx - half, lx + half, tankBottom + tankH * 0.125F, tankBottom + tankH * 0.8625F, lz - half, lz + half}, false, false));
        // Collar at -0.2 with scale 0.5 tops out at -0.0125, where the first pipe run ends.
        float towerTop = collar(lx, tankBottom + tankH, lz, 0.5F);
        Vector3f leftInlet = new Vector3f(lx, towerTop, lz);

        // --- Cilindros pequenos ---
        float rz = 0.9F;
        float[] rx = {-0.72F, -1.0F, -1.28F};
        nodes.add(new Skeleton.Node(Module.BOX_BASE, new Vector3f(-1.0F, BASE_TOP, rz), 0F, false, new Vector3f(0.95F, 0.30F, 0.60F)));
        float smallTop = 0F;
        // Each small column: collar from -0.9 to -0.7875, cylinder to -0.1875, collar to -0.075,
        // then crown. All three share these heights, so smallTop ends at 0.0125 whatever the loop
        // order.
        for (float x : rx) {
            float yy = collar(x, BASE_TOP+0.3f, rz, 0.30F);
            yy = cylinder(x, yy, rz, 0.38F, 0.6f, false);
            yy = collar(x, yy, rz, 0.30F);
            nodes.add(new Skeleton.Node(Module.CROWN, new Vector3f(x, yy, rz), 0F, false, 0.28F));
            smallTop = yy + 0.0875F;
        }
        float manifoldY = smallTop;

        // --- Bomba ---
        float pumpY = -0.95F;
        float pumpZ = -0.75F;
        nodes.add(new Skeleton.Node(Module.BOX_BASE, new Vector3f(0, BASE_TOP, pumpZ), 0F, false, new Vector3f(0.45F, 0.10F, 0.30F)));
        nodes.add(new Skeleton.Node(Module.PUMP, new Vector3f(0, pumpY, pumpZ), 0F, false, new Vector3f(0.7F, 0.55F, 0.55F)));
        // Radius and half length are fixed literals, not derived from the PUMP node's scale.
        pumpCenter.set(0, pumpY, pumpZ);
        pumpRadius = 0.171875F;
        pumpHalfLength = 0.30625F;
        pipe(new Vector3f(0.35F, pumpY, pumpZ), new Vector3f(lx - 0.4F, pumpY, pumpZ));
        Vector3f spoutTop = new Vector3f(-1.05F, pumpY, pumpZ);
        pipe(new Vector3f(-0.35F, pumpY, pumpZ), spoutTop);
        float basinTop = collar(-1.05F, BASE_TOP, pumpZ, 0.35F);
        // The basin collar (scale 0.35) tops out at -1.06875, so this pipe drops from the spout at
        // -0.95 to it.
        pipe(spoutTop, new Vector3f(-1.05F, basinTop, pumpZ));

        // --- Tubulação externa ---
        Vector3f a0 = new Vector3f(crownA - 0.02F, crownMidY, cz);
        Vector3f a1 = new Vector3f(0.78F, crownMidY, -0.15F);
        Vector3f a2 = new Vector3f(lx, 0.45F, lz);
        pipe(a0, a1); pipe(a1, a2); pipe(a2, leftInlet);

        // Mirrored run to the middle small cylinder; b3 is shared, so the two manifold branches
        // below add joints only at rx[0] and rx[2].
        Vector3f b0 = new Vector3f(-crownA + 0.02F, crownMidY, cz);
        Vector3f b1 = new Vector3f(-0.78F, crownMidY, 0.45F);
        Vector3f b2 = new Vector3f(rx[1], 0.45F, rz);
        Vector3f b3 = new Vector3f(rx[1], manifoldY, rz);
        pipe(b0, b1); pipe(b1, b2); pipe(b2, b3);
        pipe(new Vector3f(rx[0], manifoldY, rz), b3);
        pipe(b3, new Vector3f(rx[2], manifoldY, rz));
    }

    // ========================================================================
    // Helpers internos
    // ========================================================================

    private float cylinder(float x, float y, float z, float scale, float height, boolean main) {
        nodes.add(new Skeleton.Node(Module.CYL, new Vector3f(x, y, z), 0F, false, new Vector3f(scale, height, scale)));
        // The liquid apothem is LIQUID_A*scale, just inside the glass, and the box is inset 0.02
        // at top and bottom.
        float a = LIQUID_A * scale;
        tanks.add(new Tank(new float[]{x - a, x + a, y + 0.02f, y + height - 0.02f, z - a, z + a}, main, true));
        return y + height;
    }

    private float collar(float x, float y, float z, float scale) {
        nodes.add(new Skeleton.Node(Module.COLLAR, new Vector3f(x, y, z), 0F, false, scale));
        // Returns the collar's top, e.g. scale 1.2 gives y + 0.45.
        return y + COLLAR_H * scale;
    }

    private void pipe(Vector3f a, Vector3f b) {
        segments.add(new Skeleton.Segment(Module.PIPE, a, b, PIPE_SCALE));
        for (Vector3f p : new Vector3f[]{a, b}) {
            // Only the first pipe reaching a point adds a joint; the stored vector is the instance
            // passed in, so later changes to it would move the point.
            if (attachPoints.stream().noneMatch(q -> q.distance(p) < 0.001F)) {
                attachPoints.add(p);
                nodes.add(new Skeleton.Node(Module.JOINT, p, 0F, false, JOINT_SCALE));
            }
        }
    }

    private void strut(Vector3f a, Vector3f b) {
        segments.add(new Skeleton.Segment(Module.STRUT, a, b, STRUT_SCALE));
        for (Vector3f p : new Vector3f[]{a, b}) {
            // Struts register endpoints without joints, so a pipe later ending at one of these
            // points would get no joint.
            if (attachPoints.stream().noneMatch(q -> q.distance(p) < 0.001F))
                attachPoints.add(p);
        }
    }

    private void node(Vector3f p) {
        nodes.add(new Skeleton.Node(Module.NODE, p, 0F, false, NODE_SCALE));
    }

    // ========================================================================
    // Acessores
    // ========================================================================

    public List<Skeleton.Segment> segments() { return segments; }
    public List<Skeleton.Node> nodes() { return nodes; }
    public List<Vector3f> attachPoints() { return attachPoints; }
    public List<Tank> tanks() { return tanks; }

    /**
     * Apothem of the glass model at a scale, e.g. 1.30 gives 0.325.
     */
    public static float glassApothem(float scale) { return GLASS_A * scale; }
}
