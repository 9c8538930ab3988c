/*
 * Draws two translucent octagonal fluid columns inside the generator model, turned to the block's
 * facing. render reads the active flag and a wrapped clock, then passes each tank to cylinder.
 * cylinder turns amount over capacity into a surface height and leaves the geometry and bubbles to
 * the FluidGeneratorRenderer helpers.
 */
package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

import brinotro.machine.AbstractMachineBlock;
import brinotro.oxygen.OxygenGeneratorBlockEntity;
import brinotro.registry.ModFluids;

/**
 * Draws the oxygen generator's two octagonal fluid cylinders, water and oxygen, each filled
 * to its tank's level; while the machine is active the surfaces ripple and bubbles rise.
 */
public class OxygenGeneratorRenderer implements BlockEntityRenderer<OxygenGeneratorBlockEntity> {

    // Model layout (1/16 block).
    private static final float WATER_X = 11.6f;
    private static final float OXYGEN_X = 4.4f;
    /**
     * Both columns share this depth centre; only their x centres differ.
     */
    private static final float CZ = 8.6f;
    private static final float APOTHEM = 2.45f;
    /**
     * BOTTOM and TOP bound the column's height in sixteenths; cylinder scales them by 0.0625 into
     * block units.
     */
    private static final float BOTTOM = 4.1f;
    private static final float TOP = 11.9f;

    public OxygenGeneratorRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void render(OxygenGeneratorBlockEntity be, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        if (be.getLevel() == null) {
            return;
        }
        boolean active = be.getBlockState().getValue(AbstractMachineBlock.ACTIVE);
        // Taking the game time modulo 72000 keeps the float small enough that the fractional
        // partialTick still changes its value.
        float time = (be.getLevel().getGameTime() % 72000) + partialTick;

        // The push here and the pop at the end keep the facing rotation from reaching anything
        // drawn after this block.
        poseStack.pushPose();
        SpecimenDraw.rotateToFacing(poseStack, be.getBlockState().getValue(AbstractMachineBlock.FACING));
        VertexConsumer buffer = buffers.getBuffer(RenderType.translucent());

        // Water cylinder.
        cylinder(buffer, poseStack, be.getWater().getFluid(), be.getWater().getCapacity(), WATER_X,
                active, time, packedLight, 0.0f);

        // Oxygen cylinder on the other side. While active it shows at least a pulsing
        // minimum fill, even when the tank is still empty.
        FluidStack oxygen = be.getOxygen().getFluid();
        // One mB of oxygen only lets the stack get past cylinder's empty check; the visible height
        // then comes from minFill.
        if (oxygen.isEmpty() && active) {
            oxygen = new FluidStack(ModFluids.OXYGEN.get(), 1);
        }
        // This swings between 0.28 and 0.40 of the column about every 78.5 ticks (2π / 0.08); the
        // extra 37 ticks below put the oxygen ripple out of step with the water.
        float minFill = active ? 0.34f + 0.06f * (float) Math.sin(time * 0.08f) : 0.0f;
        cylinder(buffer, poseStack, oxygen, be.getOxygen().getCapacity(), OXYGEN_X,
                active, time + 37, packedLight, minFill);

        poseStack.popPose();
    }

    private static void cylinder(VertexConsumer buffer, PoseStack poseStack, FluidStack fluid, int capacity,
                                 float cx, boolean active, float time, int packedLight, float minFill) {
        if (fluid.isEmpty() || fluid.getFluid() == Fluids.EMPTY) {
            return;
        }
        float s = 0.0625f;
        // Capacity is floored at 1 so an empty tank cannot divide by zero. For example, 2000 of
        // 8000 mB gives 0.25, while 1 mB of substituted oxygen rises to minFill.
        float fill = Math.max(minFill, Math.min(1.0f, fluid.getAmount() / (float) Math.max(1, capacity)));
        float yBottom = BOTTOM * s;
        float yTop = TOP * s;
        // With fill 0.25 the surface sits at 0.25625 + 0.4875 × 0.25 ≈ 0.378 blocks; the 0.03
        // floor keeps a thin layer for tiny amounts.
        float topY = yBottom + (yTop - yBottom) * Math.max(0.03f, fill);
        if (active) {
            // The ±0.006 ripple is clamped so the surface never rises past the full-tank height.
            topY = Math.min(yTop, topY + 0.006f * (float) Math.sin(time * 0.6f));
        }
        FluidGeneratorRenderer.FluidLook look = FluidGeneratorRenderer.FluidLook.of(fluid, packedLight);
        FluidGeneratorRenderer.drawFluidOctagon(buffer, poseStack.last(), look,
                cx * s, CZ * s, APOTHEM * s, yBottom, topY, yTop);
        if (active) {
            // APOTHEM × tan 22.5° is half the length of an octagon side. Shrinking it by 0.85
            // keeps the bubbles within that face, and the 0.004 moves them just off the face plane
            // toward the axis.
            float inner = APOTHEM * s * FluidGeneratorRenderer.TAN_22_5 * 0.85f;
            FluidGeneratorRenderer.renderBubbles(buffer, poseStack.last(),
                    cx * s - inner, cx * s + inner, (CZ - APOTHEM) * s + 0.004f, yBottom, topY, 1f, time * 3f,
                    look.light());
        }
    }
}
