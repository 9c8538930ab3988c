/*
 * Maps model path strings to standalone model locations under the brinotro namespace with a block/
 * prefix, filled once in the static block from both skeleton module enums and a fixed list of
 * decoration and generator-core names. register(RegisterAdditional) must receive the model event
 * so those models are baked as additional models. The render methods then look a baked model up by
 * path and draw it through the block model renderer. renderNode and renderSegment each push one
 * pose, apply the transforms for a skeleton node or segment, draw the module and pop the pose.
 */
package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Vector3f;

import brinotro.fluid.FluidRigSkeleton;
import brinotro.multiblock.Skeleton;
import brinotro.reactor.ReactorSkeleton;

/**
 * Modelos avulsos registrados como additional para os renderers de máquina:
 *  - os módulos de {@link brinotro.reactor.ReactorSkeleton.Module} e
 *    {@link brinotro.fluid.FluidRigSkeleton.Module};
 *  - as peças de decoração (turbina eólica, drone, plantador, braço automático,
 *    câmara do chefe);
 *  - os núcleos do gerador mineral.
 */
public final class ModuleModels {
    private ModuleModels() {}

    /**
     * Keys are plain paths, so a module path equal to a decoration name would share one entry, the
     * later put overwriting the earlier.
     */
    private static final Map<String, ModelResourceLocation> MODELS = new HashMap<>();
    static {
        // Every constant of both module enums is added, its path() serving as both map key and
        // model file name.
        for (ReactorSkeleton.Module m : ReactorSkeleton.Module.values()) register(m);
        for (FluidRigSkeleton.Module m : FluidRigSkeleton.Module.values()) register(m);
        for (String path : new String[] {"wind_blade", "wind_rotor_hub", "wind_turbine_active",
                "wind_tower_segment", "wind_nacelle", "drone_body", "drone_fan",
                "planter_arm", "auto_arm_turret", "auto_arm_upper", "auto_arm_lower",
                "auto_arm_claw", "auto_arm_finger",
                "boss_chamber_body", "boss_chamber_glass"})
            MODELS.put(path, ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath(
                    "brinotro", "block/" + path)));
        for (String path : new String[] {"mineral_generator_core", "mineral_generator_active_core"})
            MODELS.put(path, ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath(
                    "brinotro", "block/" + path)));
    }

    private static void register(Skeleton.ModuleRef m) {
        MODELS.put(m.path(), ModelResourceLocation.standalone(
                ResourceLocation.fromNamespaceAndPath("brinotro", "block/" + m.path())));
    }

    public static void register(net.neoforged.neoforge.client.event.ModelEvent.RegisterAdditional e) {
        // Every stored location is registered, which is what lets the render methods find these
        // models after baking.
        MODELS.values().forEach(e::register);
    }

    /** Desenha o modelo de um módulo. */
    public static void render(Skeleton.ModuleRef m, PoseStack pose, MultiBufferSource buffers, int packedLight, RenderType sheet) {
        render(m.path(), pose, buffers, packedLight, sheet);
    }

    // modelo tingido com a cor rgb
    public static void render(String path, PoseStack pose, MultiBufferSource buffers,
                              int packedLight, RenderType sheet, int rgb) {
        BakedModel baked = Minecraft.getInstance().getModelManager()
                .getModel(MODELS.get(path));
        // The rgb int is split into channels scaled to 0..1; 0xFF8000 gives red 1.0, green 128/255
        // (about 0.502), blue 0.
        Minecraft.getInstance().getBlockRenderer().getModelRenderer()
                .renderModel(pose.last(), buffers.getBuffer(sheet), null, baked,
                        ((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f,
                        packedLight, OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null);
    }

    /** Desenha um modelo registrado pelo caminho, sem tingir. */
    public static void render(String path, PoseStack pose, MultiBufferSource buffers,
                              int packedLight, RenderType sheet) {
        BakedModel baked = Minecraft.getInstance().getModelManager()
                .getModel(MODELS.get(path));
        VertexConsumer buffer = buffers.getBuffer(sheet);
        // White multipliers of 1,1,1 leave the model's texture colours unchanged.
        Minecraft.getInstance().getBlockRenderer().getModelRenderer()
                .renderModel(pose.last(), buffer, null, baked,
                        1f, 1f, 1f,
                        packedLight, OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null);
    }

    /** Desenha o módulo do nó com a posição, o giro, a inversão e a escala do nó. */
    public static void renderNode(Skeleton.Node node, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        // sheet padrão: BLOCK_MIPPED
        renderNode(node, pose, buffers, packedLight, PoeRenderTypes.BLOCK_MIPPED);
    }

    /** {@link #renderNode} num sheet específico. */
    public static void renderNode(Skeleton.Node node, PoseStack pose, MultiBufferSource buffers,
                                  int packedLight, RenderType sheet) {
        // Transforms act on vertices in reverse order: the final translate first centres the unit
        // model on x and z and lifts it by anchorY, then scale, flip and yaw pivot around that
        // point before it is moved to node.pos().
        pose.pushPose();
        pose.translate(node.pos().x, node.pos().y, node.pos().z);
        pose.mulPose(Axis.YP.rotationDegrees(node.yaw()));
        // The flip is a 180-degree turn about X, turning the module upside down after the yaw.
        if (node.flip()) pose.mulPose(Axis.XP.rotationDegrees(180f));
        pose.scale(node.scale().x, node.scale().y, node.scale().z);
        pose.translate(-0.5f, node.module().anchorY(), -0.5f);
        render(node.module(), pose, buffers, packedLight, sheet);
        pose.popPose();
    }

    /** Desenha o módulo do segmento esticado sobre a reta A→B e girado para
     *  apontar na direção dela. */
    public static void renderSegment(Skeleton.Segment seg, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        renderSegment(seg, pose, buffers, packedLight, PoeRenderTypes.BLOCK_MIPPED);
    }

    public static void renderSegment(Skeleton.Segment seg, PoseStack pose, MultiBufferSource buffers,
                                     int packedLight, RenderType sheet) {
        // d is the vector from A to B; segments shorter than 1e-4 are skipped, since they have no
        // usable direction.
        org.joml.Vector3f d = new org.joml.Vector3f(seg.b()).sub(seg.a());
        float len = d.length();
        if (len < 1e-4f) return;
        float horiz = (float) Math.sqrt(d.x * d.x + d.z * d.z);
        // yaw turns the model's +X toward the horizontal part of d and pitch tilts it up or down
        // about Z; for A = (0,0,0), B = (0,0,-2): yaw = atan2(2, 0) = 90°, pitch = 0, len = 2.
        float yaw = (float) Math.toDegrees(Math.atan2(-d.z, d.x));
        float pitch = (float) Math.toDegrees(Math.atan2(d.y, horiz));
        pose.pushPose();
        pose.translate(seg.a().x, seg.a().y, seg.a().z);
        pose.mulPose(Axis.YP.rotationDegrees(yaw));
        pose.mulPose(Axis.ZP.rotationDegrees(pitch));
        // X is scaled by the segment length so a one-block model stretches from A to B; Y and Z
        // use the segment's own scale.
        pose.scale(len, seg.scale(), seg.scale());
        // Only z is shifted by -0.5, centring the model's thickness on the line while x stays at 0
        // so the model starts exactly at A.
        pose.translate(0f, seg.module().anchorY(), -0.5f);
        render(seg.module(), pose, buffers, packedLight, sheet);
        pose.popPose();
    }
}
