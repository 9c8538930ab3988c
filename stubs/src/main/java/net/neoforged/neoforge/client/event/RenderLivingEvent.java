// Substituto simples do NeoForge 21.1 (stand-in): só os membros que o mod usa.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class RenderLivingEvent<T extends LivingEntity, M extends EntityModel<T>> extends Event {
    private final LivingEntityRenderer<T, M> renderer;

    /**
     * Carries only the renderer; NeoForge's event also gives the entity, pose stack, buffers,
     * packed light and partial tick.
     */
    protected RenderLivingEvent(LivingEntityRenderer<T, M> renderer) { this.renderer = renderer; }

    public LivingEntityRenderer<T, M> getRenderer() { return renderer; }

    public static class Pre<T extends LivingEntity, M extends EntityModel<T>> extends RenderLivingEvent<T, M> implements ICancellableEvent {
        public Pre(LivingEntityRenderer<T, M> renderer) { super(renderer); }
    }

    public static class Post<T extends LivingEntity, M extends EntityModel<T>> extends RenderLivingEvent<T, M> {
        public Post(LivingEntityRenderer<T, M> renderer) { super(renderer); }
    }
}
