/*
 * Draws the Plasma Alchemist's effects each frame: a lid ring, a light column, rising sparks and a
 * bubble, all in pixel model space, and then the target potion item in block units. The colour
 * comes from the target potion's contents, or PLASMA when nothing is selected. The ACTIVE block
 * state doubles the alpha factor, turns on sparks unless reduced effects are set, makes the bubble
 * pulse and speeds up the item's spin. The target ItemStack comes from a cache kept per block
 * entity, so targetStack() runs only when the selection changes.
 */
package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.phys.AABB;

import brinotro.alchemy.PlasmaAlchemistBlockEntity;
import brinotro.config.PoeClientConfig;
import brinotro.machine.AbstractMachineBlock;

/**
 * Plasma Alchemist: the selected potion floats above the block inside a plasma bubble in its
 * colour, with a ring on the lid and a light column; while brewing, the bubble pulses and sparks rise.
 */
public class PlasmaAlchemistRenderer implements BlockEntityRenderer<PlasmaAlchemistBlockEntity> {

    /**
     * PLASMA is the fallback tint when nothing is selected and the fixed colour of the outer ring;
     * SPARK tints every third spark.
     */
    private static final int PLASMA = 0x8F6BFF;
    private static final int SPARK = 0xE6DCFF;

    // Model space, in pixels (one block = 16)
    private static final float TOP = 16.0F;
    /**
     * The height of the bubble centre and of the potion, five pixels above the lid at TOP; the
     * item's translation divides it by 16 to get block units.
     */
    private static final float FLOAT_Y = 21.0F;

    /** The potion resolved for each target, rebuilt only when the target changes. */
    private record Target(ResourceLocation potion, int form, int potency, ItemStack stack) {}
    /**
     * Keyed by block entity, so an entry drops out once its alchemist is no longer strongly
     * referenced elsewhere.
     */
    private static final Map<PlasmaAlchemistBlockEntity, Target> TARGETS = new WeakHashMap<>();

    public PlasmaAlchemistRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(PlasmaAlchemistBlockEntity alchemist, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // Game time drives every animation below, so nothing is drawn without a level.
        if (alchemist.getLevel() == null) return;
        ItemStack target = target(alchemist);
        boolean active = alchemist.getBlockState().getValue(AbstractMachineBlock.ACTIVE);
        // An idle machine with no selection shows nothing; an active one with no selection still
        // draws every effect, tinted PLASMA, but no item.
        if (target.isEmpty() && !active) return;

        boolean reduced = PoeClientConfig.REDUCED_EFFECTS.get();
        // The modulo keeps the float small enough that adding partialTick stays precise; the
        // animations jump once every 72000 ticks when it wraps.
        float time = alchemist.getLevel().getGameTime() % 72000L + partialTick;
        float flicker = HoloDraw.flicker(time, reduced);
        float power = active ? 1.0F : 0.5F;
        // The mask keeps only the 24 RGB bits of the potion colour and drops any alpha byte.
        int rgb = target.isEmpty() ? PLASMA
                : target.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).getColor() & 0xFFFFFF;
        // A bob of ±0.6 pixels with a period of 2π/0.07, about 90 ticks, shared by the column top,
        // the bubble and the item so they move together.
        float bob = Mth.sin(time * 0.07F) * 0.6F;

        pose.pushPose();
        // Until the matching popPose, coordinates are in pixels for the block's facing, so (8, 8)
        // is the horizontal centre of the block.
        HoloDraw.modelSpace(pose, alchemist.getBlockState().getValue(AbstractMachineBlock.FACING));
        VertexConsumer glow = buffers.getBuffer(PoeRenderTypes.GLOW);
        PoseStack.Pose matrix = pose.last();

        // Ring on the lid and a column rising to the potion.
        HoloDraw.ring(glow, matrix, 8, TOP + 0.05F, 8, 4.2F, 0.5F, 40, rgb, 0.6F * power * flicker, 0);
        HoloDraw.ring(glow, matrix, 8, TOP + 0.06F, 8, 5.3F, 0.2F, 40, PLASMA, 0.5F * power * flicker, active ? 2 : 0);
        HoloDraw.column(glow, matrix, 8, 8, 2.4F, TOP, FLOAT_Y + bob, 14, rgb, 0.28F * power * flicker, 0.02F);

        // Sparks rising while it works.
        if (active && !reduced) {
            for (int i = 0; i < 10; i++) {
                float seed = i * 12.9898F;
                // Each spark's phase t runs from 0 to 1 once every 1/0.015 ≈ 67 ticks; the
                // frac(sin(seed)·43758.5) term gives each index its own offset in [0, 1), so the
                // ten sparks are staggered.
                float t = Mth.frac(time * 0.015F + Mth.frac(Mth.sin(seed) * 43758.5F));
                float a = seed * 2.3F + time * 0.05F;
                // As t goes from 0 to 1 the orbit radius shrinks from 3.6 to 1.2 pixels, the
                // height climbs from TOP to FLOAT_Y + 3, and the alpha fades from 0.9 to 0.
                float r = 3.6F - 2.4F * t;
                HoloDraw.mote(glow, matrix, 8 + Mth.cos(a) * r, Mth.lerp(t, TOP, FLOAT_Y + 3.0F), 8 + Mth.sin(a) * r,
                        0.14F, i % 3 == 0 ? SPARK : rgb, (1.0F - t) * 0.9F);
            }
        }

        // Plasma bubble around the potion.
        pose.pushPose();
        pose.translate(8, FLOAT_Y + bob, 8);
        // While active the radius swings ±8% around 3.1 pixels at 0.3 radians per tick.
        float pulse = active ? 1.0F + 0.08F * Mth.sin(time * 0.3F) : 1.0F;
        // The alpha argument is truncated to an int, so an idle bubble gets at most 20.
        SphereMesh.DEFAULT.renderTurbulent(glow, pose.last(), 3.1F * pulse, rgb, (int) (40 * power * flicker),
                0.5F, time, active ? 0.06F : 0.02F);
        pose.popPose();
        // The second pop leaves model space, so the item below is placed in plain block units.
        pose.popPose();

        if (target.isEmpty()) return;
        // The target potion, turning inside the bubble.
        pose.pushPose();
        // Dividing by 16 turns the pixel height into blocks, which puts the item at the bubble's
        // centre.
        pose.translate(0.5F, (FLOAT_Y + bob) / 16.0F, 0.5F);
        // One turn takes 120 ticks while active (3° per tick) and 360 ticks while idle.
        pose.mulPose(Axis.YP.rotationDegrees(time * (active ? 3.0F : 1.0F)));
        pose.scale(0.42F, 0.42F, 0.42F);
        // A fixed packed light is passed instead of packedLight, so the potion's brightness does
        // not follow the light level at the block.
        Minecraft.getInstance().getItemRenderer().renderStatic(target, ItemDisplayContext.FIXED, 0x00F000F0,
                OverlayTexture.NO_OVERLAY, pose, buffers, alchemist.getLevel(), 0);
        pose.popPose();
    }

    private static ItemStack target(PlasmaAlchemistBlockEntity alchemist) {
        ResourceLocation potion = alchemist.getTargetPotion();
        // With no selection the cache is left as it is, and a later selection will be compared
        // against that old entry.
        if (potion == null) return ItemStack.EMPTY;
        Target cached = TARGETS.get(alchemist);
        // The entry is rebuilt when the potion id, form or potency differs; any other change made
        // through targetStack() will not show until one of these three changes.
        if (cached == null || !Objects.equals(cached.potion(), potion) || cached.form() != alchemist.getTargetForm()
                || cached.potency() != alchemist.getTargetPotency()) {
            cached = new Target(potion, alchemist.getTargetForm(), alchemist.getTargetPotency(), alchemist.targetStack());
            TARGETS.put(alchemist, cached);
        }
        return cached.stack();
    }

    @Override
    public AABB getRenderBoundingBox(PlasmaAlchemistBlockEntity alchemist) {
        // One block plus the block above, grown by 0.2 on each side, which holds the potion
        // centred about 1.3 blocks up and the bubble around it.
        return new AABB(alchemist.getBlockPos()).expandTowards(0, 1, 0).inflate(0.2D);
    }
}
