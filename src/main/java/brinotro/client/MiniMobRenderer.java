/*
 * Builds display-only entity instances for GUI previews and draws them through the entity render
 * dispatcher. fromData and ofType share one least-recently-used cache keyed by CustomData or
 * EntityType, which is emptied whenever the client level object changes. A type whose creation or
 * drawing throws is added to BROKEN and is then never created or drawn again. Callers fetch an
 * entity, size it with fitScale, then pass it to render.
 */
package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import brinotro.BrinoTro;

/**
 * Miniaturas de entidade 3D na GUI: as instâncias ficam em cache por mundo, e
 * tipos que falham ao criar ou desenhar são marcados como quebrados.
 */
public final class MiniMobRenderer {
    private MiniMobRenderer() {}

    private static final int CACHE_SIZE = 48;
    /**
     * Access order true makes each get move its entry to the end, so removeEldestEntry drops the
     * least recently read entry once a 49th is added.
     */
    private static final Map<Object, Entity> CACHE = new LinkedHashMap<>(16, 0.75f, true) {
        @Override protected boolean removeEldestEntry(Map.Entry<Object, Entity> eldest) {
            return size() > CACHE_SIZE;
        }
    };
    /**
     * Nothing in this class removes from BROKEN, so unlike CACHE it survives level changes.
     */
    private static final Set<String> BROKEN = new HashSet<>();
    private static @Nullable Level cacheLevel;

    private static void checkLevel(Level level) {
        // Compared by identity: any new level object empties the cache, since the cached entities
        // were created in the old level.
        if (level != cacheLevel) {
            CACHE.clear();
            cacheLevel = level;
        }
    }

    /** Instância da entidade salva num CustomData, em cache. */
    public static @Nullable Entity fromData(@Nullable CustomData data) {
        Level level = Minecraft.getInstance().level;
        if (level == null || data == null) return null;
        checkLevel(level);
        // containsKey is used because null results are cached too, so failed or empty entries are
        // not rebuilt every frame.
        if (CACHE.containsKey(data)) return CACHE.get(data);
        // copyTag returns a copy, so removing the name and passengers below leaves the stored data
        // untouched.
        CompoundTag root = data.copyTag();
        String type = root.getString("Type");
        Entity e = null;
        if (!BROKEN.contains(type)) {
            try {
                CompoundTag t = root.getCompound("Entity");
                t.remove("CustomName");
                t.remove("Passengers");
                e = EntityType.create(t, level).orElse(null);
                reset(e);
            } catch (Throwable tw) {
                // Catching Throwable keeps a failing entity from breaking the screen; its Type
                // string is marked so it is not tried again.
                BROKEN.add(type);
                e = null;
            }
        }
        CACHE.put(data, e);
        return e;
    }

    /** Instância nova-e-cacheada de um tipo de entidade. */
    public static @Nullable Entity ofType(@Nullable EntityType<?> type) {
        Level level = Minecraft.getInstance().level;
        if (level == null || type == null) return null;
        checkLevel(level);
        if (CACHE.containsKey(type)) return CACHE.get(type);
        Entity e = null;
        // The registry key string has the same form render() uses for BROKEN, so a type marked
        // here is also skipped there and vice versa.
        String id = EntityType.getKey(type).toString();
        if (!BROKEN.contains(id)) {
            try {
                e = type.create(level);
                reset(e);
            } catch (Throwable tw) {
                BROKEN.add(id);
                e = null;
            }
        }
        CACHE.put(type, e);
        return e;
    }

    public static @Nullable Entity ofType(net.minecraft.resources.ResourceLocation id) {
        // An id missing from the registry returns null without touching the cache.
        return net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getOptional(id)
                .map(MiniMobRenderer::ofType).orElse(null);
    }

    // a miniatura é só visual: zera rotações e as animações de dano e morte
    private static void reset(@Nullable Entity e) {
        if (e == null) return;
        e.setYRot(0);
        e.yRotO = 0;
        e.setXRot(0);
        e.xRotO = 0;
        if (e instanceof LivingEntity living) {
            living.yBodyRotO = 0;
            living.yBodyRot = 0;
            living.yHeadRotO = 0;
            living.yHeadRot = 0;
            living.hurtTime = 0;
            living.deathTime = 0;
        }
    }

    /** Escala que enquadra a entidade em caixa de altura máxima x largura máxima. */
    public static float fitScale(Entity e, float maxHeight, float maxWidth) {
        // Sizes below 0.2 are clamped so a tiny or zero box cannot give a huge scale; a 0.6 by 1.8
        // entity in a 30 by 30 box gives min(30/1.8, 30/0.6) = 16.67.
        float w = Math.max(0.2f, e.getBbWidth());
        float h = Math.max(0.2f, e.getBbHeight());
        return Math.min(maxHeight / h, maxWidth / w);
    }

    /** Desenha a entidade deslocada, escalada e girada no pose. true se desenhou. */
    public static boolean render(Entity e, PoseStack pose, MultiBufferSource buffers, float partial,
                                 float offsetX, float offsetY, float offsetZ, float scale, float yawDegrees, float spin) {
        String type = EntityType.getKey(e.getType()).toString();
        if (BROKEN.contains(type)) return false;
        // spin is split so its whole part becomes tickCount and its fraction the partial tick;
        // 12.75 gives tickCount 12 and partial 0.75.
        float whole = (float) Math.floor(spin);
        e.tickCount = (int) whole;
        float fraction = spin - whole;
        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        pose.pushPose();
        pose.translate(offsetX, offsetY, offsetZ);
        pose.scale(scale, scale, scale);
        pose.mulPose(Axis.YP.rotationDegrees(yawDegrees % 360f));
        // The user's shadow setting is saved, shadows are turned off for the draw, and the finally
        // block restores the setting.
        boolean shadows = Minecraft.getInstance().options.entityShadows().get();
        dispatcher.setRenderShadow(false);
        try {
            dispatcher.render(e, 0, 0, 0, 0, fraction, pose, buffers, 15728880);
            return true;
        } catch (Throwable t) {
            BROKEN.add(type);
            BrinoTro.LOGGER.warn("[Power of Energy] Não consegui desenhar {} em miniatura", type, t);
            return false;
        } finally {
            // Runs on success and failure alike, so the shadow flag is restored and the pose stack
            // stays balanced.
            dispatcher.setRenderShadow(shadows);
            pose.popPose();
        }
    }
}
