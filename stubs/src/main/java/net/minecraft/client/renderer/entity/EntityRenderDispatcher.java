// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

// Renderizadores por tipo de entidade e por modelo de pele (o host os cria dos fornecedores registrados).
public class EntityRenderDispatcher {
    private final Minecraft minecraft;
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers = new HashMap<>();
    private EntityRenderer<Entity> fallback;
    public Camera camera;

    public EntityRenderDispatcher(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.camera = minecraft.gameRenderer.getMainCamera();
    }

    public Map<EntityType<?>, EntityRenderer<?>> renderers() { return renderers; }

    public Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers() { return playerRenderers; }

    public EntityRendererProvider.Context context() {
        return new EntityRendererProvider.Context(this, minecraft.getItemRenderer(), minecraft.getEntityModels());
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        EntityRenderer<?> renderer = entity instanceof AbstractClientPlayer player
                ? playerRenderers.get(player.getSkin().model()) : renderers.get(entity.getType());
        if (renderer != null) return (EntityRenderer<? super T>) renderer;
        // Where Minecraft's lookup finds no renderer it gives null, but this stub lazily builds
        // one shared fallback that draws nothing.
        if (fallback == null) {
            fallback = new EntityRenderer<>(context()) {
                @Override
                public ResourceLocation getTextureLocation(Entity e) { return TextureAtlas.LOCATION_BLOCKS; }
            };
        }
        return fallback;
    }

    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        Vec3 offset = renderer.getRenderOffset(entity, partialTick);
        // Only translates and calls the renderer; Minecraft's render also draws the shadow, fire
        // and debug hitbox.
        poseStack.pushPose();
        poseStack.translate(x + offset.x, y + offset.y, z + offset.z);
        renderer.render(entity, rotationYaw, partialTick, poseStack, buffers, packedLight);
        poseStack.popPose();
    }

    public Quaternionf cameraOrientation() { return camera.rotation(); }

    /**
     * Empty body: Minecraft stores this flag to decide whether entity shadows are drawn.
     */
    public void setRenderShadow(boolean renderShadow) {}
}
