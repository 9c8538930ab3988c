package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import brinotro.plasma.PlasmaBeamEntity;

/**
 * Renders {@link PlasmaBeamEntity}: a white-hot core, coloured outer layers,
 * and an end flash, all fading out as the beam ages.
 */
public class PlasmaBeamRenderer extends EntityRenderer<PlasmaBeamEntity> {

    public PlasmaBeamRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void render(PlasmaBeamEntity beam, float yaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffers, int light) {
        // The beam lives 8 ticks: age runs 0 to 1 and nothing is drawn from tick 8 on. fade = 1 −
        // age², so at age 0.5 alpha is at 75%.
        float age = (beam.tickCount + partialTick) / 8f;
        if (age >= 1f) return;
        float fade = 1f - age * age; // bright start, flicker out at the end

        // The end point is taken relative to the entity, because the pose is already at the
        // entity's position.
        Vec3 offset = beam.getEnd().subtract(beam.position());
        Vector3f end = new Vector3f((float) offset.x, (float) offset.y, (float) offset.z);
        int rgb = beam.getColor();

        VertexConsumer buffer = buffers.getBuffer(PoeRenderTypes.GLOW);

        // Subtle width wobble so the beam reads as living energy
        float wobble = 1f + 0.15f * Mth.sin((beam.tickCount + partialTick) * 2.5f);
        drawBeam(buffer, pose.last(), end, 0.025f * wobble, 0xFFFFFF, (int) (230 * fade)); // white-hot core
        drawBeam(buffer, pose.last(), end, 0.07f * wobble,  rgb, (int) (170 * fade));      // bright colour
        drawBeam(buffer, pose.last(), end, 0.16f * wobble,  rgb, (int) (55 * fade));       // soft halo

        // End flashes where the beam terminates — white head fading to a colour halo
        pose.pushPose();
        pose.translate(end.x, end.y, end.z);
        // The flash radius grows with age, from 0.12 to 0.22 for the head.
        SphereMesh.DEFAULT.render(buffer, pose.last(), 0.12f + 0.10f * age, 0xFFFFFF, (int) (200 * fade), 0.2f);
        SphereMesh.DEFAULT.render(buffer, pose.last(), 0.25f + 0.25f * age, rgb, (int) (80 * fade), 0.2f);
        pose.popPose();

        super.render(beam, yaw, partialTick, pose, buffers, light);
    }

    /** Draws a double-sided ribbon pair (two perpendicular strips) of given width. */
    private static void drawBeam(VertexConsumer b, PoseStack.Pose pose, Vector3f end,
                                 float width, int rgb, int alpha) {
        // Skips zero-length beams, where normalize would produce NaN, and layers whose alpha
        // truncated to 0.
        if (alpha <= 0 || end.lengthSquared() < 1e-6f) return;
        Vector3f dir = new Vector3f(end).normalize();
        // Picks a helper axis that isn't nearly parallel to dir, so the cross product can't
        // collapse to zero.
        Vector3f up = Math.abs(dir.y) > 0.95f ? new Vector3f(1, 0, 0) : new Vector3f(0, 1, 0);
        Vector3f side = new Vector3f(dir).cross(up).normalize().mul(width);
        // side2 is perpendicular to both dir and side, so the two ribbons cross at right angles.
        Vector3f side2 = new Vector3f(dir).cross(side).normalize().mul(width);

        ribbon(b, pose, end, side, rgb, alpha);
        ribbon(b, pose, end, side2, rgb, alpha);
    }

    /** One flat strip along the beam, drawn from both sides (double-sided). */
    private static void ribbon(VertexConsumer b, PoseStack.Pose pose, Vector3f end,
                               Vector3f side, int rgb, int alpha) {
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, bl = rgb & 0xFF;
        Vector3f[] quad = {
            new Vector3f(side).negate(),
            new Vector3f(end).sub(side),
            new Vector3f(end).add(side),
            new Vector3f(side)
        };
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < 4; i++) {
                // The second pass reverses the winding, so the strip stays visible from behind
                // under back-face culling.
                Vector3f v = quad[pass == 0 ? i : 3 - i]; // reverse winding for back face
                b.addVertex(pose, v.x, v.y, v.z).setColor(r, g, bl, alpha);
            }
        }
    }

    @Override
    public ResourceLocation getTextureLocation(PlasmaBeamEntity entity) {
        return InventoryMenu.BLOCK_ATLAS;
    }
}
