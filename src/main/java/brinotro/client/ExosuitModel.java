/*
 * Renders one armour slot's exosuit pieces on a humanoid model, filtered by slot from the shared
 * parts table. The static create builds the geometry, and the constructor walks the same table in
 * the same order, so child "p"+i and entry i of every per-part list describe the same part. Each
 * part's visible flag is the one switch every pass uses. Tier and hand hiding set it, the visor
 * and glow passes narrow it for a moment, and applyTierVisibility restores it. The visor pass
 * happens only when prepare ran before renderToBuffer, and it happens once per prepare.
 */
package brinotro.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import brinotro.BrinoTro;
import brinotro.exosuit.ExosuitParts;
import brinotro.gauntlet.GauntletRig;

public class ExosuitModel extends HumanoidModel<LivingEntity> {

    /** Visor parts, drawn again in a translucent pass with the glass texture. */
    private final List<ModelPart> glassParts = new ArrayList<>();
    private final List<ModelPart> solidParts = new ArrayList<>();
    /**
     * Each list here gains exactly one entry per part in the constructor, so all of them share the
     * child index.
     */
    private final List<ModelPart> allParts = new ArrayList<>();
    private final List<Integer> minTiers = new ArrayList<>();
    /** 0 body / 1 right hand / 2 left hand: arm parts whose centre lies more than 7.6
     *  model units down the limb count as the hand. */
    private final List<Integer> handArm = new ArrayList<>();
    private final List<ExosuitParts.Component> components = new ArrayList<>();
    /** Per part {u, v, w, h, d} for per-piece emission from the texture. */
    private final List<float[]> uvBoxes = new ArrayList<>();
    /**
     * Per-part glow flags for each glow texture, computed once by glowMask and then reused.
     */
    private final Map<ResourceLocation, boolean[]> glowMasks = new HashMap<>();
    private Set<ExosuitParts.Component> activeComponents = EnumSet.noneOf(ExosuitParts.Component.class);
    private boolean hideRightHand;
    private boolean hideLeftHand;
    /**
     * A part is shown only when its minimum tier is at most this value.
     */
    private int tier = 5;
    private ResourceLocation glassTexture;
    /**
     * Set by prepare and cleared by the next renderToBuffer, so the visor pass runs at most once
     * per prepare.
     */
    private boolean pending;

    public ExosuitModel(ModelPart root, int slot) {
        super(root);
        int i = 0;
        for (ExosuitParts.Part p : ExosuitParts.PARTS) {
            if (p.slot() != slot) continue;
            // i counts only this slot's parts, which reproduces the names create gave, so both
            // loops must skip the same parts in the same order.
            ModelPart child = root.getChild(p.bone().id).getChild("p" + i++);
            (p.style() == ExosuitParts.Style.VISOR ? glassParts : solidParts).add(child);
            allParts.add(child);
            minTiers.add(p.minTier());
            uvBoxes.add(new float[]{p.u(), p.v(), p.w(), p.h(), p.d()});
            // Only CGLOW and HALO parts keep their component; every other part gets NONE and so
            // glows whatever components are active.
            components.add(p.style() == ExosuitParts.Style.CGLOW || p.style() == ExosuitParts.Style.HALO
                    ? p.component() : ExosuitParts.Component.NONE);
            boolean hand = p.centerY() > GauntletRig.EXO_HIDE_Y;
            handArm.add(hand && p.bone() == ExosuitParts.Bone.RIGHT_ARM ? 1
                    : hand && p.bone() == ExosuitParts.Bone.LEFT_ARM ? 2 : 0);
            // Distance of the part's centre, placed by its bone pivot, from the point (0, 3,
            // -3.5); e.g. dist 11 gives (int)(11 / 22 * 8) = 4, and anything from 19.25 up clamps
            // to group 7.
            double dx = p.bone().pivotX + p.centerX();
            double dy = p.bone().pivotY + p.centerY() - 3F;
            double dz = p.centerZ() + 3.5D;
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Wave group by distance from the chest, spread over 22 model units.
            waveGroup.add(Math.min(WAVE_GROUPS - 1, (int) (dist / 22.0D * WAVE_GROUPS)));
        }
    }

    /** Sets the tier and queues a translucent visor pass with the given glass texture
     *  for the next render. */
    public void prepare(ResourceLocation glass, int tier) {
        setTier(tier);
        glassTexture = glass;
        pending = true;
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        // This first pass draws every part that tier and hands leave visible, visor included, into
        // the caller's buffer.
        super.renderToBuffer(poseStack, buffer, packedLight, packedOverlay, color);
        if (!pending) return;
        pending = false;
        // pending is already cleared, so a request without a glass texture is still used up.
        if (glassTexture == null || glassParts.isEmpty()) return;
        MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        // With the solid parts hidden, the second pass draws only the visor parts, into a
        // translucent buffer from the client's shared buffer source.
        solidParts.forEach(p -> p.visible = false);
        super.renderToBuffer(poseStack, buffers.getBuffer(RenderType.entityTranslucent(glassTexture)),
                packedLight, packedOverlay, color);
        // Gives the solid parts back the visibility they lost for the visor pass.
        applyTierVisibility();
    }

    private static final int WAVE_GROUPS = 8;
    private final List<Integer> waveGroup = new ArrayList<>();

    /** Draws the glow texture as an emissive layer: a steady base plus a wave running
     *  outward across eight groups; charged is brighter and faster. */
    public void renderGlow(PoseStack poseStack, MultiBufferSource buffers, ResourceLocation glow, float time,
            boolean charged) {
        VertexConsumer consumer = buffers.getBuffer(RenderType.eyes(glow));
        boolean[] glows = glowMask(glow);
        for (int i = 0; i < allParts.size(); i++) {
            // A part glows only if its UV box has lit texels, tier and hands show it, and its
            // component is active or it has none.
            allParts.get(i).visible = glows[i] && shown(i) && lit(i);
        }

        int overlay = OverlayTexture.NO_OVERLAY;
        // Charged draws a full 255 pass plus an extra 150 pass; idle draws a single pass at 170.
        int base = charged ? 255 : 170;
        super.renderToBuffer(poseStack, consumer, 15728880, overlay, FastColor.ARGB32.color(255, base, base, base));
        if (charged) {
            // Second full pass for extra brightness.
            super.renderToBuffer(poseStack, consumer, 15728880, overlay, FastColor.ARGB32.color(255, 150, 150, 150));
        }

        // Continuous flowing wave from the chest outward; idle moves slower and dimmer.
        float speed = charged ? 1.1F : 0.45F;
        float strength = charged ? 1.0F : 0.45F;
        for (int g = 0; g < WAVE_GROUPS; g++) {
            // Each group lags the previous one by 1/8 of a cycle; Java's % keeps the sign, so
            // negative phases are moved into 0..1 below.
            float phase = (time * speed - g / (float) WAVE_GROUPS) % 1.0F;
            if (phase < 0.0F) phase += 1.0F;
            // The pulse is nonzero only for phase under 1 / 3.2 = 0.3125 and falls off
            // quadratically; charged at time 0, group 0 gets v 255, group 7 gets phase 0.125,
            // pulse 0.36 and v 92, and group 1 gets phase 0.875 and is skipped.
            float pulse = (float) Math.pow(Math.max(0.0F, 1.0F - phase * 3.2F), 2.0D);
            int v = Math.round(255.0F * pulse * strength);
            // Nearly black passes are skipped instead of drawn.
            if (v < 8) continue;
            for (int i = 0; i < allParts.size(); i++) {
                allParts.get(i).visible = glows[i] && waveGroup.get(i) == g && shown(i) && lit(i);
            }
            super.renderToBuffer(poseStack, consumer, 15728880, overlay, FastColor.ARGB32.color(255, v, v, v));
        }
        // Restores tier and hand visibility after the glow passes narrowed it.
        applyTierVisibility();
    }

    /** Per part: does the glow texture have any lit texel inside its UV box? A missing or
     *  unreadable texture lights every part. */
    private boolean[] glowMask(ResourceLocation glow) {
        return glowMasks.computeIfAbsent(glow, rl -> {
            boolean[] mask = new boolean[allParts.size()];
            // Every part starts lit, which is the result kept when the texture is absent.
            Arrays.fill(mask, true);
            Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(rl);
            if (resource.isEmpty()) return mask;
            try (InputStream in = resource.get().open(); NativeImage image = NativeImage.read(in)) {
                // A 512-wide texture gives scale 2, so a box at u 10 starts at pixel 20.
                float scale = image.getWidth() / 256.0F; // larger textures scale the boxes linearly
                for (int i = 0; i < uvBoxes.size(); i++) {
                    float[] b = uvBoxes.get(i);
                    int x0 = Math.max(0, (int) Math.floor(b[0] * scale));
                    int y0 = Math.max(0, (int) Math.floor(b[1] * scale));
                    // In box UV layout the unfolded cube spans 2*(d+w) across and d+h down from
                    // (u, v); e.g. w 4, h 6, d 2 at (0, 0) covers x 0..12 and y 0..8 at scale 1,
                    // clamped to the image.
                    int x1 = Math.min(image.getWidth(), (int) Math.ceil((b[0] + 2 * (b[4] + b[2])) * scale));
                    int y1 = Math.min(image.getHeight(), (int) Math.ceil((b[1] + b[4] + b[3]) * scale));
                    mask[i] = anyLit(image, x0, y0, x1, y1);
                }
            } catch (IOException | RuntimeException e) {
                BrinoTro.LOGGER.warn("[Power of Energy] Não leu {} para as luzes do Exotraje; desenhando todas as caixas", rl, e);
            }
            return mask;
        });
    }

    private static boolean anyLit(NativeImage image, int x0, int y0, int x1, int y1) {
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                // NativeImage packs the pixel as ABGR, so red is the low byte and blue sits in
                // bits 16 to 23.
                int abgr = image.getPixelRGBA(x, y);
                int a = abgr >>> 24, r = abgr & 0xFF, g = (abgr >> 8) & 0xFF, b = (abgr >> 16) & 0xFF;
                // A texel counts as lit only when alpha exceeds 8 and the channels sum above 24,
                // which ignores near-transparent and near-black texels.
                if (a > 8 && r + g + b > 24) return true;
            }
        }
        return false;
    }

    /** Components whose glow parts are lit; parts without a component always glow. */
    public void setActiveComponents(Set<ExosuitParts.Component> active) {
        // Takes effect through lit on the next renderGlow; part visibility is not touched here.
        activeComponents = active;
    }

    private boolean lit(int i) {
        ExosuitParts.Component c = components.get(i);
        return c == ExosuitParts.Component.NONE || activeComponents.contains(c);
    }

    public void setTier(int tier) {
        this.tier = tier;
        applyTierVisibility();
    }

    /** Hides the right and/or left hand parts. */
    public void hideHands(boolean right, boolean left) {
        hideRightHand = right;
        hideLeftHand = left;
        applyTierVisibility();
    }

    private boolean shown(int i) {
        int hand = handArm.get(i);
        // A hand value of 1 or 2 hides that part only while the matching hand flag is set.
        return minTiers.get(i) <= tier && !(hand == 1 && hideRightHand) && !(hand == 2 && hideLeftHand);
    }

    private void applyTierVisibility() {
        for (int i = 0; i < allParts.size(); i++) allParts.get(i).visible = shown(i);
    }

    /** Builds the layer: a group per bone, an empty "hat" group, and one cube per part of
     *  this slot, built around its own centre and rotated about it. */
    public static LayerDefinition create(int slot) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        Map<ExosuitParts.Bone, PartDefinition> bones = new EnumMap<>(ExosuitParts.Bone.class);
        for (ExosuitParts.Bone bone : ExosuitParts.Bone.values()) {
            // Each bone group sits at its pivot with no depth offset and has no cubes of its own.
            bones.put(bone, root.addOrReplaceChild(bone.id, CubeListBuilder.create(),
                    PartPose.offset(bone.pivotX, bone.pivotY, 0F)));
        }
        // An empty hat group gives the humanoid base a hat part with no geometry.
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
        int i = 0;
        for (ExosuitParts.Part p : ExosuitParts.PARTS) {
            if (p.slot() != slot) continue;
            float cx = p.centerX(), cy = p.centerY(), cz = p.centerZ();
            // The box is shifted by minus the centre and the pose moves it back, so rotation turns
            // the cube about its own centre; x 2, w 4, centre 4 gives a box from -2 to 2 placed at
            // 4.
            bones.get(p.bone()).addOrReplaceChild("p" + i++,
                    CubeListBuilder.create().texOffs(p.u(), p.v())
                            .addBox(p.x() - cx, p.y() - cy, p.z() - cz, p.w(), p.h(), p.d(),
                                    new CubeDeformation(p.gx(), p.gy(), p.gz())),
                    PartPose.offsetAndRotation(cx, cy, cz,
                            p.rx() * Mth.DEG_TO_RAD, p.ry() * Mth.DEG_TO_RAD, p.rz() * Mth.DEG_TO_RAD));
        }
        // The 256 by 256 texture size is the base that glowMask scales UV boxes from.
        return LayerDefinition.create(mesh, 256, 256);
    }
}
