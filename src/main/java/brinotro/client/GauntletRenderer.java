/*
 * Draws the plasma gauntlet glove on the client: in third person through a render layer on each
 * arm that holds the item, and in first person on top of a copy of the player's own arm. A static
 * block builds one standalone model location per rig part. registerModels hands these to the model
 * event, and part() later looks up the baked model by its path. renderGlove walks one pose stack
 * down the rig: bracer, wrist bend, hand, three joints per finger, then two thumb joints, each
 * turned about its pivot before its part is drawn. It then stores the palm emitter point in a map
 * keyed by entity id, which palm() serves for a quarter second, and draws the glow effects.
 */
package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import brinotro.exosuit.ExosuitArmorItem;
import brinotro.gauntlet.GauntletRig;
import brinotro.gauntlet.PlasmaGauntletItem;

/**
 * Client renderer. The gauntlet is composed of per-part models (bracer, hand,
 * 12 finger joints, 2 thumb joints — see {@link GauntletRig}) assembled in code, posed by
 * {@link GauntletAnim.Pose}. The first-person view draws its own empty arm under the glove.
 */
public final class GauntletRenderer {

    /** Unculled quads (null) plus every face direction. */
    private static final Direction[] SIDES = {null, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};

    /**
     * Filled once by the static block below; part() looks up models only by these path keys.
     */
    private static final Map<String, ModelResourceLocation> MODELS = new HashMap<>();
    /**
     * Shared by every part() call and reseeded there before each use.
     */
    private static final RandomSource RANDOM = RandomSource.create();

    static {
        // Tiers 1 to 5 each get their own bracer and hand model, matching the range tier() clamps
        // to.
        for (int t = 1; t <= 5; t++) {
            add(GauntletRig.bracer(t));
            add(GauntletRig.hand(t));
        }
        // Four digits times three segments gives twelve finger models.
        for (int d = 0; d < 4; d++) {
            for (int s = 0; s < 3; s++) {
                add(GauntletRig.finger(d, s));
            }
        }
        add(GauntletRig.thumb(0));
        add(GauntletRig.thumb(1));
    }

    private GauntletRenderer() {
    }

    private static void add(String path) {
        MODELS.put(path, ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("brinotro", "block/" + path)));
    }

    public static void registerModels(ModelEvent.RegisterAdditional event) {
        // Must run during ModelEvent.RegisterAdditional so the baked models exist when part()
        // fetches them.
        MODELS.values().forEach(event::register);
    }

    /**
     * One rig part. A tinted quad takes its color from {@code channels} at its tint index
     * (clamped to the last channel); untinted quads are white.
     */
    private static void part(PoseStack pose, VertexConsumer vc, String path, int light, int[] channels) {
        BakedModel model = Minecraft.getInstance().getModelManager().getModel(MODELS.get(path));
        PoseStack.Pose last = pose.last();
        for (Direction side : SIDES) {
            // Reseeding before each side makes getQuads see the same random sequence every frame,
            // so the chosen quads do not flicker between frames.
            RANDOM.setSeed(42L);
            for (BakedQuad quad : model.getQuads(null, side, RANDOM, ModelData.EMPTY, null)) {
                // Example: tint index 3 with two channels gives min(3, 1) = 1, so the quad uses
                // channels[1].
                int c = quad.isTinted()
                        ? channels[Math.min(quad.getTintIndex(), channels.length - 1)]
                        : 0xFFFFFF;
                // The packed RGB is split into 0..1 floats, e.g. 0xFF8000 gives 1.0, 128/255 ≈
                // 0.50 and 0.0, with alpha fixed at 1.
                vc.putBulkData(last, quad,
                        ((c >> 16) & 0xFF) / 255.0f, ((c >> 8) & 0xFF) / 255.0f, (c & 0xFF) / 255.0f, 1.0f,
                        light, OverlayTexture.NO_OVERLAY);
            }
        }
    }

    /**
     * @param mirror left hand: the posed right-hand rig scaled by -1 in x
     * @param fit    uniform size of the glove (see {@link #fit(LivingEntity)})
     */
    public static void renderGlove(PoseStack pose, MultiBufferSource buffers, int light, GauntletAnim.Pose p, int tier, boolean mirror, float fit, int entityId) {
        // Every rig part goes into this one buffer; the glow effects use a separate one.
        VertexConsumer vc = buffers.getBuffer(PoeRenderTypes.BLOCK_MIPPED);
        int[] ch = p.channels;
        pose.pushPose();
        if (mirror) {
            pose.scale(-1.0f, 1.0f, 1.0f);
        }
        // Fit and roll are applied before any part, so they scale and turn the whole glove,
        // effects included.
        pose.scale(fit, fit, fit);
        pose.mulPose(Axis.YP.rotationDegrees(p.roll));

        // Rig constants are in model pixels, and 16 pixels make one unit of pose space.
        float z = GauntletRig.FINGER_Z / 16.0f;

        // Bracer.
        pose.translate(-0.5f, -0.3875f, -0.5f);
        // The translate just above puts the model point (0.5, 0.3875, 0.5) at the current origin,
        // and the wrist pivot below uses that same point.
        part(pose, vc, GauntletRig.bracer(tier), light, ch);

        // Hand group bends about the wrist and is drawn slightly smaller.
        pose.rotateAround(Axis.XP.rotationDegrees(-p.bend), 0.5f, 0.3875f, 0.5f);
        // Translating to the wrist, scaling, then translating back shrinks the hand toward the
        // wrist instead of toward the model origin.
        pose.translate(0.5f, 0.3875f, 0.5f);
        pose.scale(GauntletRig.HAND_RATIO, GauntletRig.HAND_RATIO, GauntletRig.HAND_RATIO);
        pose.translate(-0.5f, -0.3875f, -0.5f);
        part(pose, vc, GauntletRig.hand(tier), light, ch);
        // Each finger gets its own push/pop, so its chained joint turns never carry into the next
        // finger. Within one finger each rotateAround stacks on the last, so outer segments follow
        // inner ones.
        for (int d = 0; d < 4; d++) {
            float x = GauntletRig.FINGER_X[d] / 16.0f;
            float[] j = GauntletRig.FINGER_JOINTS[d];
            pose.pushPose();
            // The first joint combines the spread about Z with the curl about X. In this
            // quaternion product the curl is applied inside the frame already turned by the
            // spread.
            pose.rotateAround(new Quaternionf(Axis.ZP.rotationDegrees(p.fingerSpread[d])).mul(Axis.XP.rotationDegrees(p.fingers[d][0])), x, j[0] / 16.0f, z);
            part(pose, vc, GauntletRig.finger(d, 0), light, ch);
            // The middle and tip joints pivot at the same x and z, and only the pivot height
            // changes per joint.
            pose.rotateAround(Axis.XP.rotationDegrees(p.fingers[d][1]), x, j[1] / 16.0f, z);
            part(pose, vc, GauntletRig.finger(d, 1), light, ch);
            pose.rotateAround(Axis.XP.rotationDegrees(p.fingers[d][2]), x, j[2] / 16.0f, z);
            part(pose, vc, GauntletRig.finger(d, 2), light, ch);
            pose.popPose();
        }

        // Thumb.
        pose.pushPose();
        // The thumb swings about Z by the rest angle minus thumbOut, so a thumbOut of 0 leaves it
        // at THUMB_REST_DEG.
        pose.rotateAround(new Quaternionf(Axis.ZP.rotationDegrees(GauntletRig.THUMB_REST_DEG - p.thumbOut)).mul(Axis.XP.rotationDegrees(p.thumbFold)),
                GauntletRig.THUMB_ROOT_X / 16.0f, GauntletRig.THUMB_ROOT_Y / 16.0f, GauntletRig.THUMB_ROOT_Z / 16.0f);
        part(pose, vc, GauntletRig.thumb(0), light, ch);
        pose.rotateAround(Axis.XP.rotationDegrees(p.thumbCurl), GauntletRig.THUMB_MID_X / 16.0f, GauntletRig.THUMB_MID_Y / 16.0f, GauntletRig.THUMB_MID_Z / 16.0f);
        part(pose, vc, GauntletRig.thumb(1), light, ch);
        pose.popPose();

        // Runs after the thumb pop, so the emitter follows the bent, scaled hand frame but not the
        // fingers or thumb.
        recordPalm(pose, entityId);
        effects(pose, buffers, p);
        // Matches the push at the start, which also undoes the mirror, fit and roll.
        pose.popPose();
    }

    /** Last frame's palm emitter point (world space) and aim-ray direction per rendered entity. */
    public record Palm(Vec3 pos, Vec3 normal, long nanos) {
    }

    /**
     * Written by recordPalm whenever a glove with a non-negative id is drawn, and read through
     * palm().
     */
    private static final Map<Integer, Palm> PALMS = new HashMap<>();

    public static Palm palm(int entityId) {
        Palm palm = PALMS.get(entityId);
        // An entry older than 250 ms counts as absent. An entity whose glove stops being drawn
        // therefore yields null a quarter second later.
        return palm != null && System.nanoTime() - palm.nanos < 250_000_000L ? palm : null;
    }

    /** Stores the emitter point and its +Z direction; pose space is camera-relative, so the
     * camera position is added back to get world space. */
    private static void recordPalm(PoseStack pose, int entityId) {
        // A negative id stores nothing.
        if (entityId < 0) {
            return;
        }
        Matrix4f m = pose.last().pose();
        Vector3f p = m.transformPosition(new Vector3f(GauntletRig.EMITTER_X / 16.0f, GauntletRig.EMITTER_Y / 16.0f, GauntletRig.EMITTER_Z / 16.0f));
        // transformDirection ignores translation but keeps scale, which is why the result is
        // normalized below.
        Vector3f n = m.transformDirection(new Vector3f(0.0f, 0.0f, 1.0f));
        Minecraft mc = Minecraft.getInstance();
        Camera camera = mc.gameRenderer.getMainCamera();
        // Only the local player's first-person glove is drawn in view space. Other cases skip the
        // camera rotation.
        if (!camera.isDetached() && mc.player != null && entityId == mc.player.getId()) {
            // First-person pose space is view space: turn it back by the camera rotation.
            camera.rotation().transform(p);
            camera.rotation().transform(n);
        }
        // The length guard avoids normalizing a zero vector, for example under a zero fit scale.
        if (n.lengthSquared() > 1.0e-8f) {
            n.normalize();
        }
        Vec3 c = camera.getPosition();
        PALMS.put(entityId, new Palm(new Vec3(c.x + p.x, c.y + p.y, c.z + p.z), new Vec3(n.x, n.y, n.z), System.nanoTime()));
        // Pruning starts only above 64 entries and drops those older than one second. Fresher
        // entries stay, so the map can still hold more than 64.
        if (PALMS.size() > 64) {
            PALMS.values().removeIf(old -> System.nanoTime() - old.nanos > 1_000_000_000L);
        }
    }

    /**
     * Gameplay feedback as emitter glow. The emitter level drives halo size and intensity;
     * flash, charge and wave add their own effects on top.
     */
    private static void effects(PoseStack pose, MultiBufferSource buffers, GauntletAnim.Pose p) {
        // With neither power nor failing set, no glow is drawn at all.
        if (!p.power && !p.failing) {
            return;
        }
        VertexConsumer glow = buffers.getBuffer(PoeRenderTypes.GLOW);
        int color = p.color;
        // hot is the gameplay color blended toward white by 0.6. It serves as the brighter inner
        // tone of every effect.
        int hot = GauntletAnim.mix(color, 0xffffff, 0.6f);
        // Emitter point: the same point recordPalm reads.
        float ex = GauntletRig.EMITTER_X / 16.0f;
        float ey = GauntletRig.EMITTER_Y / 16.0f;
        float ez = GauntletRig.EMITTER_Z / 16.0f;

        if (p.failing) {
            // Fast on/off flicker: alpha 0.35 while sin(time·90) is above 0.3, else 0.05. The
            // return skips all other effects.
            float f = Mth.sin(p.time * 90.0f) > 0.3f ? 0.35f : 0.05f;
            halo(glow, pose, ex, ey, ez + 0.002f, 1.0f / 16.0f, hot, f, true);
            return;
        }

        float e = p.emitter;
        // Emitter lens: both halos grow and brighten with the emitter level.
        halo(glow, pose, ex, ey, ez + 0.002f, (1.1f + 0.6f * e) / 16.0f, color, 0.18f + 0.3f * e, true);
        // The slightly larger z offset keeps this inner halo in front of the outer one at 0.002.
        halo(glow, pose, ex, ey, ez + 0.004f, (0.6f + 0.3f * e) / 16.0f, hot, 0.25f + 0.4f * e, true);
        // Back-facing collar halo further back on the hand.
        float cx = GauntletRig.CORE_X / 16.0f;
        float cy = GauntletRig.CORE_Y / 16.0f;
        float cz = GauntletRig.CORE_Z / 16.0f;
        // front = false reverses the winding, so this halo faces the back of the hand, and it sits
        // just behind the core point.
        halo(glow, pose, cx, cy, cz - 0.002f, (1.5f + 0.4f * e) / 16.0f, color, 0.16f + 0.18f * e, false);

        // Per-shot muzzle flash.
        if (p.flash > 0.02f) {
            // Flash is capped at 1, so the inner sphere is at most 3.5/16 across with alpha 200.
            float f = Math.min(1.0f, p.flash);
            pose.pushPose();
            pose.translate(ex, ey, ez + 0.03f);
            SphereMesh.DEFAULT.render(glow, pose.last(), (0.9f + 2.6f * f) / 16.0f, hot, (int) (200 * f), 0.15f);
            SphereMesh.DEFAULT.render(glow, pose.last(), (1.6f + 3.4f * f) / 16.0f, color, (int) (60 * f), 0.1f);
            pose.popPose();
        }

        // Charge cue: motes rising along both sides and circling the emitter, plus a growing core.
        if (p.charge > 0.02f) {
            for (int k = 0; k < 6; k++) {
                // t is each mote's phase in 0..1, staggered by k/6. The speed rises from 1.2 at no
                // charge to 3.7 at full charge.
                float t = (p.time * (1.2f + 2.5f * p.charge) + k / 6.0f) % 1.0f;
                // Even motes run up one side at x 4.8 pixels, and odd motes run up the other at
                // 11.2.
                float sx = (k % 2 == 0 ? 4.8f : 11.2f) / 16.0f;
                float y = Mth.lerp(t, 6.3f, 9.9f) / 16.0f;
                HoloDraw.mote(glow, pose.last(), sx, y, 0.68625f, 0.021875f, hot, 0.5f + 0.5f * p.charge);
                float a = p.time * 6.0f + k * Mth.TWO_PI / 6.0f;
                // The orbit radius shrinks from 2.2 to 1.0 pixels as t runs from 0 to 1, so the
                // circling motes close in on the emitter.
                float r = (2.2f - 1.2f * t) / 16.0f;
                HoloDraw.mote(glow, pose.last(), ex + Mth.cos(a) * r, ey + Mth.sin(a) * r, ez + 0.01f, 0.01875f, color, 0.4f + 0.6f * p.charge);
            }
            pose.pushPose();
            pose.translate(ex, ey, ez + 0.02f);
            SphereMesh.DEFAULT.render(glow, pose.last(), (0.5f + 1.6f * p.charge) / 16.0f, hot, (int) (60 + 150 * p.charge), 0.12f);
            pose.popPose();
        }

        // Release wavefront: rings expanding out from the emitter.
        if (p.wave >= 0.0f) {
            float age = p.wave / 14.0f;
            pose.pushPose();
            pose.translate(ex, ey, ez + 0.45f * age);
            pose.mulPose(Axis.XP.rotationDegrees(90.0f));
            HoloDraw.ring(glow, pose.last(), 0.0f, 0.0f, 0.0f, (1.5f + 9.0f * age) / 16.0f, 0.9f / 16.0f, 32, color, 0.7f * (1.0f - age), 0);
            HoloDraw.ring(glow, pose.last(), 0.0f, 0.01f, 0.0f, (1.0f + 6.0f * age) / 16.0f, 0.5f / 16.0f, 32, hot, 0.8f * (1.0f - age), 0);
            pose.popPose();
        }
    }

    /** Octagon fan: solid center, faded rim; {@code front} picks the winding (facing side). */
    private static void halo(VertexConsumer vc, PoseStack pose, float x, float y, float z, float r, int rgb, float a, boolean front) {
        PoseStack.Pose last = pose.last();
        // Each of the eight slices is sent as four vertices with the center repeated. The result
        // is a quad that collapses to a triangle, bright at the center and fading to zero alpha at
        // the rim.
        int n = 8;
        for (int i = 0; i < n; i++) {
            float a0 = Mth.TWO_PI * i / n;
            float a1 = Mth.TWO_PI * (i + 1) / n;
            float x0 = x + Mth.cos(a0) * r, y0 = y + Mth.sin(a0) * r;
            float x1 = x + Mth.cos(a1) * r, y1 = y + Mth.sin(a1) * r;
            HoloDraw.vertex(vc, last, x, y, z, rgb, a);
            // front swaps the two rim vertices, which flips the slice's winding and so its facing
            // side.
            HoloDraw.vertex(vc, last, front ? x0 : x1, front ? y0 : y1, z, rgb, 0.0f);
            HoloDraw.vertex(vc, last, front ? x1 : x0, front ? y1 : y0, z, rgb, 0.0f);
            HoloDraw.vertex(vc, last, x, y, z, rgb, a);
        }
    }

    /**
     * Third-person glove size from the chest armor: exosuit → full size, other armor → 0.95,
     * no armor → 0.8.
     */
    static float fit(LivingEntity entity) {
        ItemStack chest = entity.getItemBySlot(EquipmentSlot.CHEST);
        // A chest item that is not armor counts as bare.
        if (chest.isEmpty() || !(chest.getItem() instanceof ArmorItem)) {
            return GauntletRig.FIT_BARE;
        }
        return chest.getItem() instanceof ExosuitArmorItem ? GauntletRig.FIT_EXOSUIT : GauntletRig.FIT_ARMOR;
    }

    static int tier(ItemStack stack) {
        // Any stack that is not a gauntlet draws as tier 1. The clamp keeps the tier within the
        // five registered bracer and hand models.
        return stack.getItem() instanceof PlasmaGauntletItem item ? Mth.clamp(item.getMaterial().tier(), 1, 5) : 1;
    }

    /** Third-person layer drawing the glove on each arm holding a gauntlet. */
    public static class Layer<T extends LivingEntity, M extends HumanoidModel<T>> extends RenderLayer<T, M> {
        public Layer(RenderLayerParent<T, M> parent) {
            super(parent);
        }

        @Override
        public void render(PoseStack pose, MultiBufferSource buffers, int light, T entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            if (!GauntletClient.worn() || entity.isInvisible()) {
                return;
            }
            for (InteractionHand hand : InteractionHand.values()) {
                ItemStack stack = entity.getItemInHand(hand);
                if (!(stack.getItem() instanceof PlasmaGauntletItem)) {
                    continue;
                }
                // The arm comes from GauntletAnim.arm rather than from the hand directly, and the
                // model arm part is chosen from it.
                HumanoidArm arm = GauntletAnim.arm(entity, hand);
                ModelPart part = arm == HumanoidArm.RIGHT ? getParentModel().rightArm : getParentModel().leftArm;
                // A hidden arm part gets no glove.
                if (!part.visible) {
                    continue;
                }
                // The last argument is false here and true in renderFirstPerson.
                GauntletAnim.Pose p = GauntletAnim.pose(entity, stack, partialTick, false);
                pose.pushPose();
                part.translateAndRotate(pose);
                // Undo the arm's vertical stretch so the glove model stays isotropic.
                float k = part.yScale;
                // The 0.01 floor keeps the inverse scale from blowing up on a nearly flat arm.
                if (k != 1.0f && k > 0.01f) {
                    pose.scale(1.0f, 1.0f / k, 1.0f);
                }
                // Sign -1 for the right arm and +1 for the left, so the offset mirrors between the
                // arms.
                float side = arm == HumanoidArm.RIGHT ? -1.0f : 1.0f;
                // Move to the lower end of the arm, following its vertical scale.
                pose.translate(side * GauntletRig.ARM_CENTER / 16.0f, GauntletRig.ARM_END * k / 16.0f, 0.0f);
                // Only the left arm mirrors the right-handed rig.
                renderGlove(pose, buffers, light, p, tier(stack), arm == HumanoidArm.LEFT, fit(entity), entity.getId());
                pose.popPose();
            }
        }
    }

    /**
     * First-person view: the empty arm with the glove on it, placed by aim, recoil, swing
     * and equip progress.
     */
    public static void renderFirstPerson(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player, ItemStack stack, HumanoidArm arm, float partial, float equip, float swing) {
        GauntletAnim.Pose p = GauntletAnim.pose(player, stack, partial, true);
        boolean left = arm == HumanoidArm.LEFT;
        float a = p.aim;
        float r = p.recoil;
        // The swing curve peaks at swing 0.25, since sqrt gives 0.5 and sin(π/2) = 1. It is 0 at
        // swing 0 and 1.
        float sw = Mth.sin(Mth.sqrt(swing) * (float) Math.PI);
        pose.pushPose();
        if (left) {
            // Mirroring the whole view here is why renderGlove below gets mirror = false.
            pose.scale(-1.0f, 1.0f, 1.0f);
        }
        // With no aim the hand sits at (0.50, -0.45, -0.78); at full aim it sits at (0.42, -0.35,
        // -0.84). Equip lowers it by 0.6 per unit, and recoil pushes it up and back.
        pose.translate(Mth.lerp(a, 0.50f, 0.42f) - sw * 0.10f,
                Mth.lerp(a, -0.45f, -0.35f) - equip * 0.6f + r * 0.03f,
                Mth.lerp(a, -0.78f, -0.84f) + r * 0.10f);
        pose.mulPose(Axis.YP.rotationDegrees(Mth.lerp(a, 14.0f, 10.0f) + sw * 30.0f));
        pose.mulPose(Axis.XP.rotationDegrees(Mth.lerp(a, 12.0f, 38.0f) + r * 10.0f - sw * 20.0f));
        float local = 0.62f;
        pose.scale(local, local, local);
        // Turn the arm-local space so the forearm axis points into the view.
        pose.mulPose(Axis.ZP.rotationDegrees(180.0f));
        pose.mulPose(Axis.XP.rotationDegrees(-90.0f));
        // The player's own skinned arm under the glove.
        renderArm(pose, buffers, light, player, left);
        // First person always uses the bare fit, whatever armor is worn.
        renderGlove(pose, buffers, light, p, tier(stack), false, GauntletRig.FIT_BARE, player.getId());
        pose.popPose();
    }

    /** Draws the player's skinned arm and sleeve, then restores the model parts' state. */
    private static void renderArm(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player, boolean left) {
        // With no player renderer no arm is drawn, but the glove is still drawn.
        if (!(Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(player) instanceof PlayerRenderer renderer)) {
            return;
        }
        PlayerModel<AbstractClientPlayer> model = renderer.getModel();
        ModelPart arm = left ? model.leftArm : model.rightArm;
        ModelPart sleeve = left ? model.leftSleeve : model.rightSleeve;
        // These model parts are shared with normal player rendering, so their pose, y-scale and
        // visibility are saved here and restored at the end.
        PartPose armPose = arm.storePose();
        PartPose sleevePose = sleeve.storePose();
        float armScale = arm.yScale;
        float sleeveScale = sleeve.yScale;
        boolean armVisible = arm.visible;
        boolean sleeveVisible = sleeve.visible;
        pose.pushPose();
        pose.translate(left ? -1.0f / 16.0f : 1.0f / 16.0f, -0.45000002f, 0.0f);
        ResourceLocation skin = player.getSkin().texture();
        // A zero pose makes the arm follow only the pose stack set up by renderFirstPerson.
        arm.loadPose(PartPose.ZERO);
        arm.yScale = GauntletRig.ARM_SCALE;
        arm.visible = true;
        arm.render(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(skin)), light, OverlayTexture.NO_OVERLAY);
        sleeve.loadPose(PartPose.ZERO);
        sleeve.yScale = GauntletRig.ARM_SCALE;
        // The sleeve shows only when the player's skin settings enable it.
        sleeve.visible = player.isModelPartShown(left ? PlayerModelPart.LEFT_SLEEVE : PlayerModelPart.RIGHT_SLEEVE);
        sleeve.render(pose, buffers.getBuffer(RenderType.entityTranslucent(skin)), light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
        // Restoring after the pop leaves the shared model parts as they were before this call.
        arm.loadPose(armPose);
        arm.yScale = armScale;
        arm.visible = armVisible;
        sleeve.loadPose(sleevePose);
        sleeve.yScale = sleeveScale;
        sleeve.visible = sleeveVisible;
    }
}
