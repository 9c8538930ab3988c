/*
 * Draws the research lab core, but only from the master part's block entity, so the apparatus
 * shows a single sphere. POWERED sets the sphere alphas, and ACTIVE, which counts only when
 * powered, speeds up the pulse and spin and adds a tilt. Reduced effects skips the bloom and the
 * wire lattice. The pose is built once: turned to the facing around the block centre, moved to the
 * core centre with a small bob, then spun and tilted. Each ring adds its own rotations. The render
 * bounding box covers every tile position of the apparatus.
 */
package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3f;

import brinotro.config.PoeClientConfig;
import brinotro.machine.AbstractMachineBlock;
import brinotro.research.ResearchLabBlock;
import brinotro.research.ResearchLabBlockEntity;

/**
 * Research lab core: a pulsing energy sphere with two counter-rotating rings,
 * brighter and with a wire lattice while researching. Rendered from the master
 * part only. Unpowered layers stay faintly visible; reduced-effects hides the
 * bloom and the lattice.
 */
public class ResearchLabRenderer implements BlockEntityRenderer<ResearchLabBlockEntity> {

    private static final int PLASMA = 0xB06CFF;
    private static final int CORE = 0xF3E8FF;
    private static final int ARC = 0xD7B8FF;
    // Core centre in front-facing model space: (8, 18, 5.75) px.
    private static final float CX = 0.5f, CY = 1.125f, CZ = 0.359375f, RADIUS = 3f / 16f;

    public ResearchLabRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(ResearchLabBlockEntity lab, float partialTick, PoseStack pose,
                       MultiBufferSource buffer, int light, int overlay) {
        BlockState state = lab.getBlockState();
        // Blocks that are not the lab, and non-master parts, draw nothing.
        if (lab.getLevel() == null || !(state.getBlock() instanceof ResearchLabBlock)
                || !state.getValue(ResearchLabBlock.PART).isMaster()) return;

        boolean powered = state.getValue(ResearchLabBlock.POWERED);
        // ACTIVE counts only when powered, so an unpowered lab always gets the idle look.
        boolean active = powered && state.getValue(AbstractMachineBlock.ACTIVE);
        boolean reduced = PoeClientConfig.REDUCED_EFFECTS.get();
        Direction facing = state.getValue(AbstractMachineBlock.FACING);
        float gameTick = (lab.getLevel().getGameTime() % 72000) + partialTick;
        // The pulse runs from 0 to 1. Its period is about 14 ticks when active and about 52 ticks
        // when idle.
        float core = 0.5f + 0.5f * Mth.sin(gameTick * (active ? 0.45f : 0.12f));

        pose.pushPose();
        pose.translate(0.5, 0, 0.5);
        // Rotates about the block centre so the front-facing model offsets follow the block's
        // FACING.
        pose.mulPose(Axis.YP.rotationDegrees(180f - facing.toYRot()));
        pose.translate(CX - 0.5f, CY + Mth.sin(gameTick * 0.08f) * 0.01f, CZ - 0.5f);
        // Spins 7° per tick when active, about 51 ticks per turn, and 0.6° per tick otherwise. The
        // 18° tilt applies only when active.
        pose.mulPose(Axis.YP.rotationDegrees((gameTick * (active ? 7f : 0.6f)) % 360f));
        pose.mulPose(Axis.XP.rotationDegrees(active ? 18f : 0f));

        VertexConsumer glow = buffer.getBuffer(PoeRenderTypes.GLOW);
        PoseStack.Pose e = pose.last();

        // Core alpha ranges from 190 to 240 when powered and from 70 to 120 when unpowered. The
        // shell pulses from 95 to 145 when powered and sits at 35 when unpowered.
        int aCore = (int) ((powered ? 190 : 70) + 50 * core);
        int aShell = powered ? (int) (95 + 50 * core) : 35;
        SphereMesh.DEFAULT.render(glow, e, RADIUS * 0.5f, CORE, aCore, 0.2f);
        // The inner core is half the radius, and the shell breathes between 0.95 and 1.01 of it.
        SphereMesh.DEFAULT.render(glow, e, RADIUS * (0.95f + 0.06f * core), PLASMA, aShell, 0.45f);

        if (!reduced) {
            // Soft outer bloom.
            SphereMesh.DEFAULT.render(glow, e, RADIUS * (1.45f + 0.25f * core), PLASMA,
                    powered ? (int) (12 + 14 * core) : 5, 0f);
        }
        if (active && !reduced) {
            // Wire lattice just outside the shell.
            float r = 0.21000001f;
            for (Vector3f[] ed : SphereMesh.WIRE.edges())
                FloatingFx.glowLine(glow, e, new float[]{ed[0].x * r, ed[0].y * r, ed[0].z * r},
                        new float[]{ed[1].x * r, ed[1].y * r, ed[1].z * r},
                        0.003f, ARC, (int) (90 + 60 * core));
        }

        // Counter-rotating containment rings.
        for (int i = 0; i < 2; i++) {
            pose.pushPose();
            // The rings tilt by 55° and 125° and spin in opposite directions. Their radii are 1.3
            // and 1.42 × RADIUS, each a 0.006-wide band.
            pose.mulPose(Axis.XP.rotationDegrees(55 + i * 70));
            pose.mulPose(Axis.ZP.rotationDegrees(gameTick * (active ? 5f : 1f) * (i == 0 ? 1 : -1)));
            float r = RADIUS * (1.3f + 0.12f * i);
            FloatingFx.glowAnnulus(glow, pose.last(), r, r + 0.006f, 40, ARC,
                    powered ? (active ? 190 : 90) : 30,
                    ARC, powered ? (active ? 190 : 90) : 30);
            pose.popPose();
        }
        pose.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(ResearchLabBlockEntity lab) {
        BlockState state = lab.getBlockState();
        // A block that is no longer the lab falls back to its own cell.
        if (!(state.getBlock() instanceof ResearchLabBlock)) return new AABB(lab.getBlockPos());
        // Include every tile of the apparatus.
        AABB box = new AABB(lab.getBlockPos());
        for (BlockPos p : ResearchLabBlock.allPositions(lab.getBlockPos(),
                state.getValue(AbstractMachineBlock.FACING)))
            box = box.minmax(new AABB(p));
        return box;
    }
}
