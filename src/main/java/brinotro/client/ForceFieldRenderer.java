package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import brinotro.config.PoeClientConfig;
import brinotro.forcefield.ForceFieldBlockEntity;
import brinotro.machine.TierColors;

/** Renders the force field: a Fresnel-shaded hex shield sphere whose cells keep roughly their physical size,
 * a holographic gem lens with spinning rings above the block, and impact ripples where enemies or
 * projectiles cross the sphere's surface.
 *
 * <p>All shell geometry comes from precomputed unit spheres scaled by the current radius. The
 * powered/unpowered transition is eased entirely on the client, so the sphere grows and shrinks instead of
 * popping in and out of existence.
 */
public class ForceFieldRenderer implements BlockEntityRenderer<ForceFieldBlockEntity> {

    private static final ResourceLocation HEX = ResourceLocation.fromNamespaceAndPath("brinotro", "textures/entity/force_field_hex.png");
    private static final float TILE_W = 1.7f;         // blocks per hex cell across
    private static final float TILE_H = 2.914286f;    // blocks per hex cell down

    private static final int RIPPLE_LIFE = 28;        // ticks
    private static final int MAX_RIPPLES = 10;
    private static final float GROW_TICKS = 24f;      // power on/off transition length

    /** One impact on the mantle: direction from the field centre and start time. */
    private record Ripple(Vector3f dir, float start) {
    }

    /** Per-field visual state. Weak-keyed so removed fields don't leak. */
    private static final Map<ForceFieldBlockEntity, Fx> FX = new WeakHashMap<>();

    private static final class Fx {
        float scale;                        // 0 = off … 1 = fully on (eases toward the server state)
        float lastTime = Float.NaN;
        long lastScan = Long.MIN_VALUE;
        final List<Ripple> ripples = new ArrayList<>();
        final Map<Integer, Long> cooldown = new HashMap<>(); // entity id → last trip tick (debounce)
    }

    public ForceFieldRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void render(ForceFieldBlockEntity be, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        Level level = be.getLevel();
        if (level == null) return;
        // Game time wraps every 72000 ticks to keep the float small enough to hold partialTick.
        // The wrap makes time jump backwards, which the transition and ripple code both tolerate.
        float time = (level.getGameTime() % 72000L) + partialTick;
        boolean powered = be.isClientActive();
        int tier = be.getClientTier();
        int color = TierColors.rgb(Math.max(1, tier));

        // Visual state is per block-entity instance, so each field eases and ripples
        // independently.
        Fx fx = FX.computeIfAbsent(be, k -> new Fx());

        // The lens draws regardless of the shell settings.
        lens(pose, buffers, time, powered, color);

        // ── On/off transition: eases the shield in and out instead of blinking it ──
        float dt = Float.isNaN(fx.lastTime) ? 0f : Mth.clamp(time - fx.lastTime, 0f, 5f);
        if (time < fx.lastTime) dt = 0f; // time went backwards
        fx.lastTime = time;
        // Scale moves 1/GROW_TICKS per tick, so a full on or off swing takes 24 ticks.
        fx.scale = Mth.clamp(fx.scale + (powered ? dt : -dt) / GROW_TICKS, 0f, 1f);

        int radius = be.getClientRadius();
        // Ripples are dropped while hidden so stale impacts don't flash when the shell returns.
        if (fx.scale <= 0f || radius <= 0 || !PoeClientConfig.FORCE_FIELD_VISUAL.get()) {
            fx.ripples.clear();
            return;
        }
        boolean reduced = PoeClientConfig.FORCE_FIELD_REDUCED.get() || PoeClientConfig.REDUCED_EFFECTS.get();
        // Smoothstep eases the scale, e.g. scale 0.25 gives 0.156 and 0.5 gives 0.5.
        float grow = fx.scale * fx.scale * (3f - 2f * fx.scale); // smoothstep

        // Powering up starts from a 15% sphere; powering down shrinks it all the way to nothing.
        float r = radius * (powered ? (0.15f + 0.85f * grow) : grow);
        float fade = grow;

        // Field centre relative to the camera, for the view-dependent rim brightness.
        Vec3 cam = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        Vec3 fc = be.getBlockPos().getCenter();
        // This is the camera-to-centre vector; adding a vertex offset gives the view ray to that
        // vertex.
        Vector3f rel = new Vector3f((float) (fc.x - cam.x), (float) (fc.y - cam.y), (float) (fc.z - cam.z));

        pose.pushPose();
        pose.translate(0.5, 0.5, 0.5); // model origin = sphere centre
        float breathe = 0.82f + 0.18f * Mth.sin(time * 0.045f);
        float s = time * 0.0016f, tOff = time * 0.0009f;
        VertexConsumer shell = buffers.getBuffer(PoeRenderTypes.shell(HEX, s % 1f, tOff % 1f));
        shield(shell, pose.last(), r, rel, color, breathe * fade, reduced);

        if (!reduced) {
            // New impacts are only picked up while powered, but existing ripples still draw and
            // fade during power-down.
            if (powered) scanImpacts(be, fx, fc, radius, time);
            ripples(buffers.getBuffer(PoeRenderTypes.FORCE_GLOW), pose.last(), fx, r, color, time, fade);
        }
        pose.popPose();
    }

    // ── The lens: a holographic gem above the block ─────

    private static void lens(PoseStack pose, MultiBufferSource buffers, float time, boolean powered, int color) {
        VertexConsumer vc = buffers.getBuffer(PoeRenderTypes.GLOW);
        pose.pushPose();
        pose.translate(0.5, 0.475 + (powered ? 0.015 * Mth.sin(time * 0.08f) : 0.0), 0.5);

        // Column of light rising out of the cap.
        HoloDraw.column(vc, pose.last(), 0, 0, 0.05f, 0.0f, 1.30f, 10, color, powered ? 0.65f : 0.12f, 0f);
        HoloDraw.column(vc, pose.last(), 0, 0, 0.12f, 0.0f, 0.70f, 12, color, powered ? 0.25f : 0.05f, 0f);

        // Unpowered, spin stays 0, so the gem and rings hold a fixed pose.
        float spin = powered ? time : 0f;
        // Faceted lens: tier-colored octahedron with a white inner one.
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(spin * 1.5f));
        octahedron(vc, pose.last(), 0.060f, 0.090f, color, powered ? 220 : 70);
        octahedron(vc, pose.last(), 0.035f, 0.055f, 0xFFFFFF, powered ? 200 : 40);
        pose.popPose();

        // Two tilted rings spinning in opposite directions.
        for (int i = 0; i < 2; i++) {
            pose.pushPose();
            pose.mulPose(Axis.YP.rotationDegrees(spin * (i == 0 ? 3f : -2.2f)));
            // The first ring's tilt wobbles between 60° and 80°.
            pose.mulPose(Axis.XP.rotationDegrees(i == 0 ? 70f + 10f * Mth.sin(spin * 0.05f) : 20f));
            ring(vc, pose.last(), i == 0 ? 0.13f : 0.17f, 0.012f, color, powered ? 200 : 55);
            pose.popPose();
        }
        pose.popPose();
    }

    private static void octahedron(VertexConsumer vc, PoseStack.Pose p, float width, float h, int rgb, int alpha) {
        Vector3f top = new Vector3f(0, h, 0), bot = new Vector3f(0, -h, 0);
        Vector3f[] eq = {new Vector3f(width, 0, 0), new Vector3f(0, 0, width),
                new Vector3f(-width, 0, 0), new Vector3f(0, 0, -width)};
        for (int i = 0; i < 4; i++) {
            Vector3f a = eq[i], b = eq[(i + 1) % 4];
            tri(vc, p, top, a, b, rgb, alpha);
            tri(vc, p, bot, b, a, rgb, alpha);
        }
    }

    private static void tri(VertexConsumer vc, PoseStack.Pose p, Vector3f a, Vector3f b, Vector3f c, int rgb, int alpha) {
        int R = (rgb >> 16) & 0xFF, G = (rgb >> 8) & 0xFF, B = rgb & 0xFF;
        // The triangle is fed as a quad with the last corner repeated.
        Vector3f[] q = {a, b, c, c}; // degenerate quad
        for (int idx = 0; idx < 4; idx++) vc.addVertex(p, q[idx].x, q[idx].y, q[idx].z).setColor(R, G, B, alpha);
        // The reversed pass emits the opposite winding so the face shows from both sides. ring and
        // quad do the same.
        for (int idx = 3; idx >= 0; idx--) vc.addVertex(p, q[idx].x, q[idx].y, q[idx].z).setColor(R, G, B, alpha);
    }

    /** A flat annulus lying in the XZ plane. */
    private static void ring(VertexConsumer vc, PoseStack.Pose p, float radius, float thickness, int rgb, int alpha) {
        int R = (rgb >> 16) & 0xFF, G = (rgb >> 8) & 0xFF, B = rgb & 0xFF;
        int seg = 28;
        for (int i = 0; i < seg; i++) {
            float a0 = Mth.TWO_PI * i / seg, a1 = Mth.TWO_PI * (i + 1) / seg;
            float c0 = Mth.cos(a0), s0 = Mth.sin(a0), c1 = Mth.cos(a1), s1 = Mth.sin(a1);
            float in = radius - thickness, out = radius + thickness;
            // The band spans radius ± thickness, so the ring is 2 × thickness wide.
            float[][] q = {{c0 * in, s0 * in}, {c1 * in, s1 * in}, {c1 * out, s1 * out}, {c0 * out, s0 * out}};
            for (float[] v : q) vc.addVertex(p, v[0], 0f, v[1]).setColor(R, G, B, alpha);
            for (int k = 3; k >= 0; k--) vc.addVertex(p, q[k][0], 0f, q[k][1]).setColor(R, G, B, alpha);
        }
    }

    // ── The shield: UV sphere with Fresnel rim brightness and a scrolling hex texture ──────────────

    /** Precomputed unit-radius UV spheres: x, y and z per stack and slice. */
    private static final float[][][] UNIT_FULL = unitSphere(36, 72);
    /**
     * These counts must match the stacks/slices chosen in shield and the K_ buffer sizes.
     */
    private static final float[][][] UNIT_REDUCED = unitSphere(14, 28);
    /** Per-vertex brightness scratch buffers, reused across frames. */
    private static final float[][] K_FULL = new float[37][73];
    /**
     * Sizes are stacks + 1 by slices + 1 (37×73 for 36×72, 15×29 for 14×28); resize them together
     * with the unit spheres.
     */
    private static final float[][] K_REDUCED = new float[15][29];

    /**
     * phi runs from the top pole (y = 1) to the bottom. Column slices repeats column 0 so the seam
     * gets its own U of repU.
     */
    private static float[][][] unitSphere(int stacks, int slices) {
        float[][][] s = new float[3][stacks + 1][slices + 1];
        for (int i = 0; i <= stacks; i++) {
            float phi = Mth.PI * i / stacks;
            float cy = Mth.cos(phi), sy = Mth.sin(phi);
            for (int j = 0; j <= slices; j++) {
                float theta = Mth.TWO_PI * j / slices;
                s[0][i][j] = sy * Mth.cos(theta);
                s[1][i][j] = cy;
                s[2][i][j] = sy * Mth.sin(theta);
            }
        }
        return s;
    }

    private static void shield(VertexConsumer vc, PoseStack.Pose pose, float r, Vector3f rel, int rgb,
                               float brightness, boolean reduced) {
        float[][][] unit = reduced ? UNIT_REDUCED : UNIT_FULL;
        int stacks = reduced ? 14 : 36;
        int slices = reduced ? 28 : 72;

        // Tiling density: hex cells keep roughly their physical size at any radius; integer repeats keep
        // the longitude seam continuous.
        final float repU = Math.max(6f, Math.round(Mth.TWO_PI * r / TILE_W));
        final float repV = Math.max(3f, Math.round(Mth.PI * r / TILE_H));

        float cr = ((rgb >> 16) & 0xFF) / 255f, cg = ((rgb >> 8) & 0xFF) / 255f, cb = (rgb & 0xFF) / 255f;
        // Per-vertex brightness from the view vector (Fresnel rim).
        float[][] px = unit[0], py = unit[1], pz = unit[2], k = reduced ? K_REDUCED : K_FULL;
        for (int i = 0; i <= stacks; i++) {
            for (int j = 0; j <= slices; j++) {
                float fres;
                if (reduced) fres = 0.35f;
                else {
                    float vx = rel.x + px[i][j] * r, vy = rel.y + py[i][j] * r, vz = rel.z + pz[i][j] * r;
                    float vl = Mth.sqrt(vx * vx + vy * vy + vz * vz);
                    // dot is the cosine between the view ray and the outward normal. The abs lets
                    // the far side get the same rim. A camera sitting on a vertex counts as
                    // face-on.
                    float dot = vl < 1e-4f ? 1f : Math.abs((vx * px[i][j] + vy * py[i][j] + vz * pz[i][j]) / vl);
                    float f = 1f - dot;
                    // For example, f = 0.5 gives fres = 0.125, so only near-grazing angles
                    // brighten much.
                    fres = f * f * f; // sharpened rim: bright edge bands, dim face
                }
                // k ranges from 0.22 to 1.17 times brightness; vertex clamps the overshoot.
                k[i][j] = brightness * (0.22f + 0.95f * fres);
            }
        }

        // One quad per stack/slice cell.
        for (int i = 0; i < stacks; i++) {
            for (int j = 0; j < slices; j++) {
                for (int c = 0; c < 4; c++) {
                    // The corners go (i,j), (i+1,j), (i+1,j+1), (i,j+1) around each cell.
                    int a = (c == 1 || c == 2) ? i + 1 : i;
                    int b = c >= 2 ? j + 1 : j;
                    float k2 = k[a][b];
                    vertex(vc, pose, px[a][b], py[a][b], pz[a][b], r,
                            ((float) b / slices) * repU, ((float) a / stacks) * repV,
                            cr * k2, cg * k2, cb * k2);
                }
            }
        }
    }

    /** Writes one full-bright sphere vertex scaled to the radius. */
    private static void vertex(VertexConsumer vc, PoseStack.Pose pose, float px, float py, float pz, float r,
                               float u, float v, float rr, float gg, float bb) {
        vc.addVertex(pose, px * r, py * r, pz * r)
                .setColor(Math.min(1f, rr), Math.min(1f, gg), Math.min(1f, bb), 1f)
                .setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose, px, py, pz);
    }

    // ── Impact ripples: a flash where an enemy or projectile crosses the sphere's mantle ───────────

    private static void scanImpacts(ForceFieldBlockEntity be, Fx fx, Vec3 center, int radius, float time) {
        Level level = be.getLevel();
        long tick = level.getGameTime();
        // render runs every frame; this limits scanning to once per game tick per field.
        if (tick == fx.lastScan) return;
        fx.lastScan = tick;
        if (Minecraft.getInstance().level == null) return;
        for (Entity e : Minecraft.getInstance().level.entitiesForRendering()) {
            if (!(e instanceof Enemy) && !(e instanceof Projectile)) continue;
            Vec3 c = e.position().add(0, e.getBbHeight() * 0.5, 0);
            double dist = c.distanceTo(center);
            // The scan uses the target radius, not the animated one. A 0.6-wide mob trips within
            // 1.8 blocks of the mantle.
            if (Math.abs(dist - radius) > 1.2 + e.getBbWidth()) continue; // true mantle trips only
            Long last = fx.cooldown.get(e.getId());
            // Each entity can trigger at most one ripple per 14 ticks.
            if (last != null && tick - last < 14) continue;
            fx.cooldown.put(e.getId(), tick);
            // The oldest ripple is dropped to keep at most MAX_RIPPLES.
            if (fx.ripples.size() >= MAX_RIPPLES) fx.ripples.remove(0);
            Vec3 dir = c.subtract(center).normalize();
            fx.ripples.add(new Ripple(new Vector3f((float) dir.x, (float) dir.y, (float) dir.z), time));
        }
        // Entries expire after 200 ticks. A recorded tick ahead of now means game time went
        // backwards, so the entry is cleared.
        fx.cooldown.values().removeIf(t -> tick - t > 200 || tick < t); // expire + world-change reset
    }

    /** Each ripple is a cap on the sphere (spherical distance = arc length on the mantle). */
    private static void ripples(VertexConsumer vc, PoseStack.Pose pose, Fx fx, float r, int rgb, float time, float fade) {
        Iterator<Ripple> it = fx.ripples.iterator();
        while (it.hasNext()) {
            Ripple rp = it.next();
            float age = time - rp.start();
            // A negative age arises after the 72000-tick wrap or a world change.
            if (age < 0 || age > RIPPLE_LIFE) {
                it.remove();
                continue;
            }
            float t01 = age / RIPPLE_LIFE;
            float life = 1f - t01;
            // For example, r = 20 at age 10 gives 0.4 + 10 × 0.2 = 2.4 blocks of reach.
            float reach = 0.4f + age * (0.12f + r * 0.004f); // expanding wavefront, world units
            // The angular radius is capped at 0.45π so the wavefront stops short of a hemisphere.
            float angle = Math.min(1.4137167f, reach / r);
            int alpha = (int) (200f * life * life * fade);
            int bright = blendWhite(rgb, 0.5f);
            // The band is at least 0.03 rad wide; r = 20 gives 0.045.
            float band = Math.max(0.03f, 0.9f / r);
            // Slight radius offsets keep the ripple and the flash above the shell and each other.
            cap(vc, pose, rp.dir(), r * 1.003f, angle, band, bright, alpha);
            if (age < 6f) { // a short white flash at the impact point
                float hug = Math.min(0.2f * Mth.PI, 1.2f / r);
                cap(vc, pose, rp.dir(), r * 1.004f, hug * 0.5f, hug * 0.5f, 0xFFFFFF, (int) (220f * (1f - age / 6f) * fade));
            }
        }
    }

    /** A band on the sphere around `dir`, brightest at `angle` and fading to transparent at both edges;
     * a filled cap when the inner edge reaches `dir`. */
    private static void cap(VertexConsumer vc, PoseStack.Pose pose, Vector3f dir, float radius, float angle,
                            float width, int rgb, int alpha) {
        if (alpha <= 0) return;
        // The helper axis swaps near the poles so the cross product cannot vanish.
        Vector3f up = Math.abs(dir.y) > 0.9f ? new Vector3f(1, 0, 0) : new Vector3f(0, 1, 0);
        Vector3f u = new Vector3f(dir).cross(up).normalize();
        Vector3f v = new Vector3f(dir).cross(u).normalize();
        float inR = Math.max(0f, angle - width), outR = angle + width;
        int R = (rgb >> 16) & 0xFF, G = (rgb >> 8) & 0xFF, B = rgb & 0xFF;
        int seg = 32;
        for (int i = 0; i < seg; i++) {
            float t0 = Mth.TWO_PI * i / seg, t1 = Mth.TWO_PI * (i + 1) / seg;
            Vector3f[] ring = {
                    onSphere(dir, u, v, inR, t0, radius), onSphere(dir, u, v, inR, t1, radius),
                    onSphere(dir, u, v, outR, t1, radius), onSphere(dir, u, v, outR, t0, radius)};
            // Only the filled-cap branch uses this: full alpha at the centre fading to 0 at the
            // outer edge.
            int[] a = {inR <= 0 ? alpha : alpha / 3, inR <= 0 ? alpha : alpha / 3, 0, 0};
            // Degenerate-inner segment (angle ≤ width): collapse to a 3-gon by duplicating, fine.
            if (inR > 0) {
                Vector3f[] mid = {onSphere(dir, u, v, angle, t0, radius), onSphere(dir, u, v, angle, t1, radius)};
                quad(vc, pose, new Vector3f[]{ring[0], ring[1], mid[1], mid[0]}, new int[]{0, 0, alpha, alpha}, R, G, B);
                quad(vc, pose, new Vector3f[]{mid[0], mid[1], ring[2], ring[3]}, new int[]{alpha, alpha, 0, 0}, R, G, B);
            } else {
                quad(vc, pose, ring, a, R, G, B);
            }
        }
    }

    private static Vector3f onSphere(Vector3f dir, Vector3f u, Vector3f v, float ang, float theta, float r) {
        float s = Mth.sin(ang), c = Mth.cos(ang);
        Vector3f p = new Vector3f(dir).mul(c)
                .add(new Vector3f(u).mul(s * Mth.cos(theta)))
                .add(new Vector3f(v).mul(s * Mth.sin(theta)));
        return p.mul(r);
    }

    private static void quad(VertexConsumer vc, PoseStack.Pose pose, Vector3f[] q, int[] alpha, int R, int G, int B) {
        for (int j = 0; j < 4; j++) {
            int a = Mth.clamp(alpha[j], 0, 255);
            // Alpha is baked into the colour with a fixed alpha of 255, so fading darkens the
            // vertex colour.
            vc.addVertex(pose, q[j].x, q[j].y, q[j].z).setColor(R * a / 255, G * a / 255, B * a / 255, 255);
        }
        for (int j = 3; j >= 0; j--) {
            int a = Mth.clamp(alpha[j], 0, 255);
            vc.addVertex(pose, q[j].x, q[j].y, q[j].z).setColor(R * a / 255, G * a / 255, B * a / 255, 255);
        }
    }

    private static int blendWhite(int rgb, float f) {
        int R = (rgb >> 16) & 0xFF, G = (rgb >> 8) & 0xFF, B = rgb & 0xFF;
        // For example, f = 0.5 on channel 64 gives 64 + 191 × 0.5 = 159.
        return (int) (R + (255 - R) * f) << 16 | (int) (G + (255 - G) * f) << 8 | (int) (B + (255 - B) * f);
    }

    @Override
    public boolean shouldRenderOffScreen(ForceFieldBlockEntity be) {
        return true; // the sphere is huge; the controller itself can be off-camera
    }

    @Override
    public int getViewDistance() {
        return 256; // long range, well past the default block-entity view distance
    }

    @Override
    public AABB getRenderBoundingBox(ForceFieldBlockEntity be) {
        int s = Math.max(1, be.getClientRadius());
        Vec3 c = be.getBlockPos().getCenter();
        // The box reaches radius + 1 from the centre; a radius of 0 or less still gets a 2-block
        // margin.
        return new AABB(c, c).inflate(s + 1);
    }
}
