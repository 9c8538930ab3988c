/*
 * Builds a unit icosphere once per instance and draws it as vertices. build subdivides an
 * icosahedron, splitting each face into four through cached, renormalized edge midpoints, then
 * turns every face outward; buildEdges derives unique edges from those faces. Both render methods
 * scale the same unit triangles by a radius and shade them against LIGHT, and the turbulent one
 * also ripples the vertices over time.
 */
package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joml.Vector3f;

/** A subdivided icosphere with simple directional shading. */
public final class SphereMesh {
    private static final Vector3f LIGHT = new Vector3f(0.35F, 0.85F, -0.4F).normalize();

    /**
     * Faces number 20 · 4^n, so DEFAULT has 320 triangles and WIRE has 80.
     */
    public static final SphereMesh DEFAULT = new SphereMesh(2);
    /** Low-poly variant. */
    public static final SphereMesh WIRE = new SphereMesh(1);

    /**
     * Unit-sphere triangles in outward winding; neighbouring triangles share the same Vector3f
     * objects at common corners.
     */
    private final List<Vector3f[]> triangles;

    public SphereMesh(int subdivisions) {
        this.triangles = build(subdivisions);
        this.edges = buildEdges(triangles);
    }

    public int triangleCount() { return triangles.size(); }

    public List<Vector3f[]> triangles() { return triangles; }

    private final List<Vector3f[]> edges;

    /** Deduplicated edges of the faceted mesh. */
    public List<Vector3f[]> edges() { return edges; }

    /**
     * A shared edge appears in two triangles with its endpoints in either order, so the key puts
     * the smaller coordinate string first; 320 triangles yield 480 edges.
     */
    private static List<Vector3f[]> buildEdges(List<Vector3f[]> tris) {
        Map<String, Vector3f[]> unique = new HashMap<>();
        for (Vector3f[] t : tris) {
            for (int i = 0; i < 3; i++) {
                Vector3f a = t[i], b = t[(i + 1) % 3];
                String ka = a.x + "," + a.y + "," + a.z, kb = b.x + "," + b.y + "," + b.z;
                String key = ka.compareTo(kb) < 0 ? ka + "|" + kb : kb + "|" + ka;
                unique.putIfAbsent(key, new Vector3f[] {a, b});
            }
        }
        return List.copyOf(unique.values());
    }

    /**
     * Renders the sphere with diffuse shading from a fixed light direction.
     */
    public void render(VertexConsumer buffer, PoseStack.Pose pose, float radius, int rgb,
                       int alpha, float shading) {
        // For example, 0xFF8000 splits into r = 1, g ≈ 0.502, b = 0.
        float r = ((rgb >> 16) & 0xFF) / 255F;
        float g = ((rgb >> 8) & 0xFF) / 255F;
        float b = (rgb & 0xFF) / 255F;
        for (Vector3f[] tri : triangles) {
            // Each triangle is emitted as a quad with its last vertex repeated.
            for (int i = 0; i < 4; i++) {
                Vector3f v = tri[Math.min(i, 2)];
                // Shading 0 gives a flat 1 and shading 1 gives the clamped cosine alone; shading
                // 0.4 with a dot of 0.5 gives 0.6 + 0.2 = 0.8.
                float light = 1.0F - shading + shading * Math.max(0F, v.dot(LIGHT));
                buffer.addVertex(pose, v.x * radius, v.y * radius, v.z * radius)
                        .setColor(r * light, g * light, b * light, alpha / 255F);
            }
        }
    }

    /**
     * Roiling version: surface vertices ripple with layered sine noise and shading
     * boils with the motion.
     */
    public void renderTurbulent(VertexConsumer buffer, PoseStack.Pose pose, float radius, int rgb,
                                int alpha, float shading, float time, float amplitude) {
        float r = ((rgb >> 16) & 0xFF) / 255F;
        float g = ((rgb >> 8) & 0xFF) / 255F;
        float b = (rgb & 0xFF) / 255F;
        for (Vector3f[] tri : triangles) {
            for (int i = 0; i < 4; i++) {
                Vector3f v = tri[Math.min(i, 2)];
                // The wave depends only on the unit position and time, so a corner shared by
                // several triangles moves the same way in each and the surface stays closed; its
                // values lie within about ±1.6.
                float wave = (float) (Math.sin(v.x * 5.1 + time * 0.13)
                        * Math.sin(v.y * 4.3 - time * 0.11) + Math.sin(v.z * 6.7 + time * 0.17) * 0.6);
                // Amplitude 0.1 with a wave of 1 puts the vertex at 1.1 × radius.
                float rr = radius * (1.0F + amplitude * wave);
                // Crests add up to 0.4 brightness, hence the cap at 1 per channel; lighting still
                // uses the undisplaced direction.
                float light = 1.0F - shading + shading * Math.max(0F, v.dot(LIGHT))
                        + 0.25F * Math.max(0F, wave);
                buffer.addVertex(pose, v.x * rr, v.y * rr, v.z * rr)
                        .setColor(Math.min(1F, r * light), Math.min(1F, g * light), Math.min(1F, b * light), alpha / 255F);
            }
        }
    }

    private static List<Vector3f[]> build(int subdivisions) {
        float t = (float) ((1.0 + Math.sqrt(5.0)) / 2.0);
        List<Vector3f> verts = new ArrayList<>(List.of(
                new Vector3f(-1, t, 0), new Vector3f(1, t, 0), new Vector3f(-1, -t, 0), new Vector3f(1, -t, 0),
                new Vector3f(0, -1, t), new Vector3f(0, 1, t), new Vector3f(0, -1, -t), new Vector3f(0, 1, -t),
                new Vector3f(t, 0, -1), new Vector3f(t, 0, 1), new Vector3f(-t, 0, -1), new Vector3f(-t, 0, 1)));
        verts.forEach(Vector3f::normalize);

        int[][] faces = {{0, 11, 5}, {0, 5, 1}, {0, 1, 7}, {0, 7, 10}, {0, 10, 11},
                {1, 5, 9}, {5, 11, 4}, {11, 10, 2}, {10, 7, 6}, {7, 1, 8},
                {3, 9, 4}, {3, 4, 2}, {3, 2, 6}, {3, 6, 8}, {3, 8, 9},
                {4, 9, 5}, {2, 4, 11}, {6, 2, 10}, {8, 6, 7}, {9, 8, 1}};
        List<int[]> current = new ArrayList<>(List.of(faces));
        // Zero or negative subdivisions leave the base icosahedron.
        for (int s = 0; s < subdivisions; s++) {
            Map<Long, Integer> midpoints = new HashMap<>();
            List<int[]> next = new ArrayList<>();
            for (int[] f : current) {
                // a, b and c are the midpoints of sides 0-1, 1-2 and 2-0; the three corner
                // triangles plus a-b-c tile the original face.
                int a = midpoint(verts, midpoints, f[0], f[1]);
                int b = midpoint(verts, midpoints, f[1], f[2]);
                int c = midpoint(verts, midpoints, f[2], f[0]);
                next.add(new int[] {f[0], a, c});
                next.add(new int[] {f[1], b, a});
                next.add(new int[] {f[2], c, b});
                next.add(new int[] {a, b, c});
            }
            current = next;
        }

        List<Vector3f[]> result = new ArrayList<>();
        for (int[] f : current) {
            Vector3f a = verts.get(f[0]);
            Vector3f b = verts.get(f[1]);
            Vector3f c = verts.get(f[2]);
            // Flip the winding where needed so the face normal points outward.
            Vector3f normal = new Vector3f(b).sub(a).cross(new Vector3f(c).sub(a));
            // Every vertex lies on the unit sphere, so a points outward; a negative dot means the
            // normal points inward, and swapping b and c reverses it.
            if (normal.dot(a) < 0) {
                result.add(new Vector3f[] {a, c, b});
            } else {
                result.add(new Vector3f[] {a, b, c});
            }
        }
        return List.copyOf(result);
    }

    private static int midpoint(List<Vector3f> verts, Map<Long, Integer> cache, int i, int j) {
        // The smaller index goes in the upper 32 bits, so (i, j) and (j, i) share a key and the
        // neighbouring face reuses the vertex.
        long key = (long) Math.min(i, j) << 32 | Math.max(i, j);
        Integer cached = cache.get(key);
        if (cached != null) return cached;
        // The new vertex is appended, so its index is the list size minus one.
        Vector3f mid = new Vector3f(verts.get(i)).add(verts.get(j)).mul(0.5F).normalize();
        verts.add(mid);
        cache.put(key, verts.size() - 1);
        return verts.size() - 1;
    }
}
