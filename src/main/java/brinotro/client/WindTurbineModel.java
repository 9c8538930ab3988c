/*
 * Draws a wind turbine straight into a vertex consumer from quads computed on every call. It does
 * not use a baked model. render places the tower, nacelle and rotor with pose stack transforms and
 * passes each piece to prism, a tapered ring solid, or to blade, a twisted lofted wing. Both build
 * their faces through quad, which gives each quad one flat normal. The caller passes the rotor
 * angle in degrees and an open pose. Each pushPose here is matched by a popPose, so the caller's
 * pose comes back unchanged.
 */
package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;

import org.joml.Vector3f;

/** Hand-built wind turbine meshes: tapered tower, nacelle, three twisted tapered
 *  blades and a hub for the rotor. */
public final class WindTurbineModel {

    /**
     * Sprite ids looked up in the block atlas, so these textures must be stitched into it.
     */
    private static final ResourceLocation TOWER = tex("wind_tower");
    private static final ResourceLocation NACELLE = tex("wind_nacelle");
    private static final ResourceLocation BLADE = tex("wind_blade");
    private static final ResourceLocation HUB = tex("wind_hub");

    /**
     * Blade tip radius, used as the outer end of every blade.
     */
    public static final float ROTOR = 3.6f;
    /**
     * Height of the nacelle and rotor axis, just above the tower top at 6.30.
     */
    public static final float HUB_Y = 6.55f;

    private WindTurbineModel() {}

    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("brinotro", "block/" + name);
    }

    private static TextureAtlasSprite sprite(ResourceLocation id) {
        return Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(id);
    }

    /** Render the full turbine: tower, nacelle and spinning rotor. */
    public static void render(PoseStack pose, VertexConsumer vc, int light, float rotorSpin) {
        // Sprites are resolved on each render call rather than cached.
        TextureAtlasSprite tower = sprite(TOWER);
        TextureAtlasSprite nacelleT = sprite(NACELLE);
        TextureAtlasSprite bladeT = sprite(BLADE);
        TextureAtlasSprite hubT = sprite(HUB);

        // --- tower: tapered prism, wide base, narrow top ---
        prism(pose.last(), vc, light, tower, 0.0f, 0.3125f, 0.0f, 6.30f, 0.34f, 0.20f, 8, 0xFFFFFFFF);

        // --- nacelle: faces -Z, sits on the tower top ---
        pose.pushPose();
        // Raises the nacelle to hub height and shifts it 0.10 toward +Z, behind the rotor.
        pose.translate(0.0f, HUB_Y, 0.10f);
        // A +90 degree turn about X maps prism y onto z, so the span -0.55..0.75 becomes z
        // -0.45..0.85 after the shift, with the wider 0.30 end at the front.
        pose.mulPose(Axis.XP.rotationDegrees(90f));
        prism(pose.last(), vc, light, nacelleT, 0.0f, -0.55f, 0.0f, 0.75f, 0.30f, 0.26f, 8, 0xFFFFFFFF);
        pose.popPose();

        // --- rotor: three blades + hub at the nosecone ---
        pose.pushPose();
        // z -0.45 is the nacelle's front face, so the rotor sits on its nose.
        pose.translate(0.0f, HUB_Y, -0.45f);
        // The rotor turns about Z, the nacelle's long axis.
        pose.mulPose(Axis.ZP.rotationDegrees(rotorSpin));
        pose.pushPose();
        // A -90 degree turn maps +y to -z, so the hub's 0.42 length points away from the nacelle.
        // Its 0.03 tip radius is under 0.05, so prism skips the top cap and the hub ends in a
        // point.
        pose.mulPose(Axis.XP.rotationDegrees(-90f)); // hub cap points out along -Z
        prism(pose.last(), vc, light, hubT, 0.0f, 0.0f, 0.0f, 0.42f, 0.24f, 0.03f, 8, 0xFFFFFFFF);
        pose.popPose();
        for (int i = 0; i < 3; i++) {
            pose.pushPose();
            // Three blades spaced 120 degrees apart.
            pose.mulPose(Axis.ZP.rotationDegrees(i * 120f));
            blade(pose, vc, light, bladeT);
            pose.popPose();
        }
        pose.popPose();
    }

    /** A vertical (radial-cross-section) prism: bottom ring y0 radius r0, top ring y1 radius r1. */
    static void prism(PoseStack.Pose pose, VertexConsumer vc, int light,
                      TextureAtlasSprite s, float cx, float y0, float cz, float y1,
                      float r0, float r1, int sides, int color) {
        // Sprite UV bounds; faces map into this sub-rectangle of the atlas.
        float u0 = s.getU0(), u1 = s.getU1(), v0 = s.getV0(), v1 = s.getV1();
        for (int i = 0; i < sides; i++) {
            // Each side spans 2π / sides radians: 45 degrees for 8 sides.
            double a0 = 2 * Math.PI * i / sides;
            double a1 = 2 * Math.PI * (i + 1) / sides;
            float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
            // U is split evenly across the sides, so the texture wraps once around the prism.
            float ua = u0 + (u1 - u0) * i / sides, ub = u0 + (u1 - u0) * (i + 1) / sides;
            // side face
            quad(pose, vc, light, color,
                    new float[]{cx + c0 * r0, y0, cz + s0 * r0, ua, v1},
                    new float[]{cx + c0 * r1, y1, cz + s0 * r1, ua, v0},
                    new float[]{cx + c1 * r1, y1, cz + s1 * r1, ub, v0},
                    new float[]{cx + c1 * r0, y0, cz + s1 * r0, ub, v1});
            // top cap (skipped when the prism tapers to a point)
            if (r1 > 0.05f) {
                // The centre vertex is given twice, so this quad collapses into a fan triangle
                // from the centre to the edge.
                quad(pose, vc, light, color,
                        new float[]{cx, y1, cz, (u0 + u1) / 2, (v0 + v1) / 2},
                        new float[]{cx, y1, cz, (u0 + u1) / 2, (v0 + v1) / 2},
                        new float[]{cx + c0 * r1, y1, cz + s0 * r1, ua, v0},
                        new float[]{cx + c1 * r1, y1, cz + s1 * r1, ub, v0});
            }
            // bottom cap
            quad(pose, vc, light, color,
                    new float[]{cx, y0, cz, (u0 + u1) / 2, (v0 + v1) / 2},
                    new float[]{cx + c1 * r0, y0, cz + s1 * r0, ub, v1},
                    new float[]{cx + c0 * r0, y0, cz + s0 * r0, ua, v1},
                    new float[]{cx, y0, cz, (u0 + u1) / 2, (v0 + v1) / 2});
        }
    }

    /** One blade: along +Y, twisted to its local feather angle, tapered. */
    static void blade(PoseStack pose, VertexConsumer vc, int light, TextureAtlasSprite s) {
        // 8 sections give 9 cross-section rings and 8 bands of hull quads.
        int sections = 8;
        float rootR = 0.15f, tipR = ROTOR;
        // null on the first pass sends it into the root-cylinder branch instead of the hull.
        float[][] prevEdges = null; // 4 corners (x,y,z) at previous section
        for (int i = 0; i <= sections; i++) {
            float t = (float) i / sections; // 0 = root, 1 = tip
            // Radius grows linearly from 0.15 to ROTOR: at t = 0.5 it is 1.875.
            float rr = rootR + (tipR - rootR) * t;
            // Chord widens from 0.16 at the root to a peak of 0.44 at t = 0.25, then narrows to
            // 0.07 at the tip. At t = 0.5 it is about 0.317.
            float chord = t < 0.25f ? 0.16f + 0.28f * (t / 0.25f) : 0.44f - 0.37f * ((t - 0.25f) / 0.75f);
            // Half-thickness shrinks from 0.06 at the root to 0.015 at the tip.
            float thick = 0.06f - 0.045f * t;
            // The twist eases from 18 degrees at the root to 3 degrees at the tip.
            float twistDeg = 18f - 15f * t; // coarse root -> fine tip
            float th = (float) Math.toRadians(twistDeg);
            float ct = (float) Math.cos(th), st = (float) Math.sin(th);
            // section corners in (chord x, thickness z), then feathered
            float[][] c = new float[4][];
            // Rectangle corners in the chord/thickness plane: 35% of the chord lies on one side of
            // the blade axis and 65% on the other.
            float[][] local = {
                    {-chord * 0.35f, -thick}, {chord * 0.65f, -thick},
                    {chord * 0.65f, thick}, {-chord * 0.35f, thick}
            };
            for (int k = 0; k < 4; k++) {
                float lx = local[k][0], lz = local[k][1];
                // Rotates each corner by the twist in the x-z plane and places it at height rr
                // along the blade.
                c[k] = new float[]{lx * ct - lz * st, rr, lx * st + lz * ct};
            }
            // From the second ring on, each band joins the previous ring to this one. The first
            // ring draws the root cylinder instead.
            if (prevEdges != null) {
                // hull: previous section -> this section
                float v0 = s.getV1() - (s.getV1() - s.getV0()) * (i - 1) / sections;
                float v1 = s.getV1() - (s.getV1() - s.getV0()) * i / sections;
                for (int k = 0; k < 4; k++) {
                    // n wraps 3 back to 0 so the fourth face closes the loop.
                    int n = (k + 1) % 4;
                    // U is swapped on alternate faces, mirroring the texture between neighbouring
                    // faces.
                    float ua = k % 2 == 0 ? s.getU0() : s.getU1();
                    float ub = k % 2 == 0 ? s.getU1() : s.getU0();
                    quad(pose.last(), vc, light, 0xFFFFFFFF,
                            new float[]{prevEdges[k][0], prevEdges[k][1], prevEdges[k][2], ua, v0},
                            new float[]{c[k][0], c[k][1], c[k][2], ua, v1},
                            new float[]{c[n][0], c[n][1], c[n][2], ub, v1},
                            new float[]{prevEdges[n][0], prevEdges[n][1], prevEdges[n][2], ub, v0});
                }
            } else {
                // small cylinder at the blade root
                prism(pose.last(), vc, light, s, 0.0f, 0.0f, 0.0f, 0.18f, 0.07f, 0.07f, 6, 0xFFFFFFFF);
            }
            // Keeps this ring for the next band. The tip cap after the loop also reads it, and the
            // loop always runs at least once, so it is non-null there.
            prevEdges = c;
        }
        // tip cap
        quad(pose.last(), vc, light, 0xFFFFFFFF,
                new float[]{prevEdges[0][0], prevEdges[0][1], prevEdges[0][2], s.getU0(), s.getV0()},
                new float[]{prevEdges[1][0], prevEdges[1][1], prevEdges[1][2], s.getU1(), s.getV0()},
                new float[]{prevEdges[2][0], prevEdges[2][1], prevEdges[2][2], s.getU1(), s.getV0()},
                new float[]{prevEdges[3][0], prevEdges[3][1], prevEdges[3][2], s.getU0(), s.getV0()});
    }

    static void quad(PoseStack.Pose pose, VertexConsumer vc, int light, int color,
                     float[] a, float[] b, float[] c, float[] d) {
        // The normal is the cross product of the two diagonals. That also works when two corners
        // coincide, as in the fan triangles from prism.
        Vector3f nrm = new Vector3f(c[0] - a[0], c[1] - a[1], c[2] - a[2])
                .cross(new Vector3f(d[0] - b[0], d[1] - b[1], d[2] - b[2]));
        // A near-zero normal, where the points are collinear or coincide, falls back to straight
        // up to avoid normalizing zero.
        if (nrm.lengthSquared() < 1.0e-8f) nrm.set(0, 1, 0); else nrm.normalize();
        // Each corner is transformed by the pose, with the pose also applied to the shared normal.
        for (float[] v : new float[][]{a, b, c, d}) {
            vc.addVertex(pose, v[0], v[1], v[2]).setColor(color).setUv(v[3], v[4])
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                    .setNormal(pose, nrm.x, nrm.y, nrm.z);
        }
    }
}
