/*
 * Client-side rendering helpers for the specimen holder block: they turn the captured-entity
 * component on the holder's single slot into a cached entity plus info lines, then draw that
 * entity or a cyan hologram, floating and terminal text panels, the animated study-room effects,
 * and play periodic ambient sounds. `cache` must run first each frame, because `mob`, `hologram`
 * and `sound` all read the `Cache` it returns and stores on the block entity's `clientCache`. The
 * `failed` flag and the sound timer live in that cache and persist across frames until the
 * sphere's data changes. Rendering failures are caught and logged, and the draw degrades to the
 * hologram.
 */
package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import brinotro.BrinoTro;
import brinotro.display.SpecimenBlockEntity;
import brinotro.registry.ModDataComponents;

/// Desenho compartilhado do specimen holder: mob, holograma, painéis, sala de estudos e som.
final class SpecimenDraw {
    private SpecimenDraw() {
    }

    /// Entity montada a partir do NBT da esfera.
    /// Cache por blockentity com o hash da tag: remonta entity só quando a esfera muda.
    static final class Cache {
        /**
         * Hash of the copied component tag; a rebuild is skipped when a new component instance
         * carries an equal tag.
         */
        int hash;
        /// Referência do componente fonte — comparada por identidade antes do hash da tag.
        @Nullable Object source;
        @Nullable Entity entity;
        /**
         * Set when the entity could not be built or threw while rendering; it stays set until a
         * differing tag replaces the cache.
         */
        boolean failed;
        Component name = Component.empty();
        List<Component> lines = List.of();
        /**
         * Game time before which `sound` stays silent; a fresh cache starts at 0, so a sphere
         * change plays a sound on the next call.
         */
        long nextSound;
    }

    @Nullable
    static Cache cache(SpecimenBlockEntity be, Level level) {
        var captured = be.getSpecimen().getStackInSlot(0).get(ModDataComponents.CAPTURED_ENTITY.get());
        if (captured == null) {
            return null;
        }
        if (be.clientCache instanceof Cache cached && cached.source == captured) {
            return cached;
        }
        var built = cache(be, captured.copyTag(), level);
        // Recorded after the build so the next frame takes the cheap identity path; the hash path
        // may return the old cache, which then adopts this component.
        built.source = captured;
        return built;
    }

    private static Cache cache(SpecimenBlockEntity be, CompoundTag data, Level level) {
        // An equal hash reuses the whole cache, including its `failed` flag and sound timer.
        int hash = data.hashCode();
        if (be.clientCache instanceof Cache cache && cache.hash == hash) {
            return cache;
        }
        var created = new Cache();
        created.hash = hash;
        // An unparsable or unregistered "Type" leaves `type` null, and the raw string then becomes
        // the displayed name.
        var typeId = ResourceLocation.tryParse(data.getString("Type"));
        var type = typeId != null && BuiltInRegistries.ENTITY_TYPE.containsKey(typeId)
                ? BuiltInRegistries.ENTITY_TYPE.get(typeId)
                : null;
        created.name = type != null ? type.getDescription() : Component.literal(data.getString("Type"));

        try {
            var entityTag = data.getCompound("Entity").copy();
            // UUID and passengers are dropped so the display copy is a lone entity.
            entityTag.remove("UUID");
            entityTag.remove("Passengers");
            if (!entityTag.contains("id") && typeId != null) {
                entityTag.putString("id", typeId.toString());
            }
            // The identity callback returns the entity without adding it to the level, so it
            // exists only for rendering.
            created.entity = EntityType.loadEntityRecursive(entityTag, level, entity -> entity);
            if (created.entity != null) {
                // A built entity's display name (custom name included) replaces the type
                // description.
                created.name = created.entity.getDisplayName();
            }
        } catch (RuntimeException error) {
            // Entity que não monta no cliente: holograma e painel continuam rodando.
            BrinoTro.LOGGER.warn(
                    "[Power of Energy] Espécime {} não montou no cliente; mostrando holograma",
                    typeId, error);
            created.entity = null;
        }
        // Sem entity, o renderer cai no holograma e o painel segue intacto.
        created.failed = created.entity == null;
        // Built after the entity so the health line can fall back to the live instance.
        created.lines = panelLines(created, data, type, typeId);

        be.clientCache = created;
        return created;
    }

    private static List<Component> panelLines(
            Cache cache, CompoundTag data,
            @Nullable EntityType<?> type, @Nullable ResourceLocation id
    ) {
        var lines = new java.util.ArrayList<Component>();
        lines.add(cache.name);
        // Vida máxima da tag; sem ela tenta a instância.
        float health = data.contains("MaxHealth")
                ? data.getFloat("MaxHealth")
                : cache.entity instanceof LivingEntity living ? living.getMaxHealth() : 0f;
        // Rounded with `Locale.ROOT` to a whole number, so 20.0 prints as "20" whatever the client
        // locale.
        lines.add(Component.translatable("gui.brinotro.specimen.health",
                String.format(java.util.Locale.ROOT, "%.0f", health)));
        var category = type != null ? type.getCategory().getName() : "misc";
        lines.add(Component.translatable("gui.brinotro.specimen.category",
                Component.translatable("gui.brinotro.specimen.category." + category)));
        var namespace = id != null ? id.getNamespace() : "?";
        // Shows the loaded mod's display name for the namespace, or the bare namespace if no mod
        // has that id, or "?" when the type id did not parse.
        var mod = net.neoforged.fml.ModList.get().getModContainerById(namespace)
                .map(container -> container.getModInfo().getDisplayName())
                .orElse(namespace);
        lines.add(Component.translatable("gui.brinotro.specimen.mod", mod));
        return List.copyOf(lines);
    }

    /// Desenha o mob capturado; cai no holograma se ele não montou ou falhar ao desenhar.
    static void mob(
            Cache cache, PoseStack pose, MultiBufferSource buffers, int light, float partialTick,
            float age, float cx, float baseY, float cz, float maxWidth, float maxHeight,
            Vec3 pos, boolean reduced
    ) {
        var entity = cache.entity;
        if (cache.failed || entity == null) {
            hologram(cache, pose, buffers, cx, baseY, cz, maxWidth, maxHeight, age);
            return;
        }
        // Sizes are floored at 0.1 and width is at least 45% of height, so thin tall mobs are
        // fitted as wider; a 0.6×1.8 mob in a 0.5×1.0 space gets width 0.81 and scale min(1,
        // 0.617, 0.556) = 0.556, and scale never enlarges beyond 1.
        float height = Math.max(0.1f, entity.getBbHeight());
        float width = Math.max(Math.max(0.1f, entity.getBbWidth()), height * 0.45f);
        float scale = Math.min(1f, Math.min(maxWidth / width, maxHeight / height));
        // When `reduced` is off, the mob breathes ±1.2% vertically, bobs ±0.04 and turns 0.35° per
        // age unit.
        float breathe = reduced ? 1f : 1f + net.minecraft.util.Mth.sin(age * 0.08f) * 0.012f;
        float bob = reduced ? 0f : net.minecraft.util.Mth.sin(age * 0.05f) * 0.04f;
        float turn = reduced ? 0f : age * 0.35f;

        entity.setPos(pos.x, pos.y, pos.z);
        // The render clock comes from `age` so animations track the holder rather than a world
        // tick.
        entity.tickCount = (int) age;
        if (entity instanceof net.minecraft.world.entity.LivingEntity living) {
            // Old and current rotations are set equal so the renderer's partial-tick interpolation
            // adds no extra spin.
            living.yBodyRotO = turn;
            living.yBodyRot = turn;
            entity.setYRot(turn);
            // Cabeça olha para o jogador quando ele está perto (até 8 blocos).
            var player = Minecraft.getInstance().player;
            float lookYaw = turn;
            float lookPitch = 0f;
            // 64 is 8 squared, so the head tracks only within 8 blocks.
            if (player != null && player.distanceToSqr(pos) < 64d) {
                // The eye point is taken at 85% of the scaled rendered height, not the entity's
                // real eye height.
                var eye = pos.add(0, height * scale * 0.85, 0);
                var toPlayer = player.getEyePosition(partialTick).subtract(eye);
                // atan2 gives the angle from +X; subtracting 90° converts it to Minecraft yaw, and
                // pitch is negated because positive pitch looks down.
                lookYaw = (float) (Mth.atan2(toPlayer.z, toPlayer.x) * Mth.RAD_TO_DEG) - 90f;
                lookPitch = (float) -(Mth.atan2(toPlayer.y, Math.sqrt(toPlayer.x * toPlayer.x + toPlayer.z * toPlayer.z))
                        * Mth.RAD_TO_DEG);
                // Limita o giro da cabeça relativo ao corpo.
                lookYaw = turn + Mth.clamp(Mth.wrapDegrees(lookYaw - turn), -70f, 70f);
            }
            living.yHeadRotO = lookYaw;
            living.yHeadRot = lookYaw;
            // Pitch is clamped to ±40° and its old value is synced to avoid interpolation.
            living.setXRot(Mth.clamp(lookPitch, -40f, 40f));
            living.xRotO = living.getXRot();
        }

        try {
            pose.pushPose();
            pose.translate(cx, baseY + bob, cz);
            pose.scale(scale, scale * breathe, scale);
            var dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
            @SuppressWarnings("unchecked")
            var renderer = (EntityRenderer<Entity>) dispatcher.getRenderer(entity);
            renderer.render(entity, entity.getYRot(), partialTick, pose, buffers, light);
            pose.popPose();
        } catch (RuntimeException error) {
            // The pose is popped in this branch too, so a renderer exception does not leave the
            // stack unbalanced for the rest of the frame.
            pose.popPose();
            BrinoTro.LOGGER.warn(
                    "[Power of Energy] Espécime {} deu erro ao desenhar; mostrando holograma",
                    cache.name.getString(), error);
            // Subsequent frames draw the hologram instead of retrying the failing renderer.
            cache.failed = true;
        }
    }

    /// Holograma de fallback: silhueta ciano de três caixas com o nome acima.
    static void hologram(
            Cache cache, PoseStack pose, MultiBufferSource buffers, float cx, float baseY, float cz,
            float maxWidth, float maxHeight, float age
    ) {
        var holo = buffers.getBuffer(PoeRenderTypes.GLOW);
        var last = pose.last();
        // The silhouette is capped at 1.8 by 0.6 and shrinks to fit smaller spaces; alpha pulses
        // between 0.17 and 0.33.
        float height = Math.min(maxHeight, 1.8f);
        float width = Math.min(maxWidth, 0.6f);
        float alpha = 0.25f + 0.08f * net.minecraft.util.Mth.sin(age * 0.2f);
        // The head spans the top 28% of the height, the torso 38–72% and the legs the bottom 38%,
        // each narrower in depth.
        HoloDraw.box(holo, last, cx - width * 0.3f, baseY + height * 0.72f, cz - width * 0.3f,
                cx + width * 0.3f, baseY + height, cz + width * 0.3f, 0x4FD8FF, alpha);
        HoloDraw.box(holo, last, cx - width * 0.5f, baseY + height * 0.38f, cz - width * 0.25f,
                cx + width * 0.5f, baseY + height * 0.72f, cz + width * 0.25f, 0x4FD8FF, alpha);
        HoloDraw.box(holo, last, cx - width * 0.4f, baseY, cz - width * 0.2f,
                cx + width * 0.4f, baseY + height * 0.38f, cz + width * 0.2f, 0x4FD8FF, alpha);
        panel(pose, buffers, List.of(cache.name), cx, baseY + height + 0.25f, cz, 0.01f);
    }

    /// Painel voltado para a câmera com as linhas dadas; a primeira em destaque.
    static void panel(
            PoseStack pose, MultiBufferSource buffers, List<Component> lines,
            float cx, float y, float cz, float scale
    ) {
        var font = Minecraft.getInstance().font;
        pose.pushPose();
        pose.translate(cx, y, cz);
        // Applying the camera orientation billboards the panel toward the viewer; the negative Y
        // scale turns the font's downward Y into world up.
        pose.mulPose(Minecraft.getInstance().getEntityRenderDispatcher().cameraOrientation());
        pose.scale(scale, -scale, scale);
        var matrix = pose.last().pose();
        int width = 0;
        for (var line : lines) {
            width = Math.max(width, font.width(line));
        }
        // Each line takes 10 units, centred on 0 with padding; for 3 lines the box runs from -18
        // to 16, with text at -15, -5 and 5.
        float top = -lines.size() * 5 - 3;
        float bottom = lines.size() * 5 + 1;
        float half = width / 2f + 5;
        var holo = buffers.getBuffer(PoeRenderTypes.GLOW);
        HoloDraw.rect(holo, pose.last(), -half, top, half, bottom, 0f, 0x0A2A40, 0.55f);
        HoloDraw.frame(holo, pose.last(), -half, top, half, bottom, 0f, 0.8f, 0x4FD8FF, 0.8f);
        // A thin separator sits 10.5–11.1 below the top, just under the first line.
        HoloDraw.rect(holo, pose.last(), -half, top + 10.5f, half, top + 11.1f, 0f, 0x4FD8FF, 0.6f);
        for (int i = 0; i < lines.size(); i++) {
            var line = lines.get(i);
            float x = -font.width(line) / 2f;
            float linePy = i * 10 - lines.size() * 5;
            font.drawInBatch(line, x, linePy,
                    i == 0 ? 0xFFE6FBFF : 0xFF8FE0F5, false, matrix, buffers,
                    net.minecraft.client.gui.Font.DisplayMode.POLYGON_OFFSET, 0, 0xF000F0);
        }
        pose.popPose();
    }

    /// Texto do terminal, na tela inclinada do bloco.
    static void terminal(
            PoseStack pose, MultiBufferSource buffers, List<Component> lines, float cx, float k
    ) {
        var font = Minecraft.getInstance().font;
        // `k` is measured in sixteenths of a block; the translations and rotations move the origin
        // onto the screen, which is tilted 22.5° and turned 180° to face the front.
        float s = k / 16f;
        pose.pushPose();
        pose.translate(cx / 16f, 4.2f * s, -3f * s);
        pose.mulPose(com.mojang.math.Axis.XP.rotationDegrees(22.5f));
        pose.translate(0f, 3f * s, -0.77f * s);
        pose.mulPose(com.mojang.math.Axis.YP.rotationDegrees(180f));
        // Tamanho da fonte deriva do espaço útil: o texto enche a tela sem sair dela
        // (título até 1.15× da base, demais linhas até 0.8×).
        float pixelsX = 9.6f * s;
        float pixelsY = 4.2f * s;
        float base = pixelsY / 34f;
        float[] auto = new float[lines.size()];
        float totalHeight = 0f;
        for (int i = 0; i < lines.size(); i++) {
            float cap = i == 0 ? 1.15f : 0.8f;
            // Each line takes the smaller of its size cap and the scale that fits its width into
            // 9.6·s; for s = 1, base ≈ 0.1235, so a 60-pixel title gets min(0.142, 0.16) = 0.142.
            // `Math.max(1, …)` prevents division by zero on empty lines.
            auto[i] = Math.min(base * cap, pixelsX / Math.max(1, font.width(lines.get(i))));
            totalHeight += 10f * auto[i];
        }
        // Centraliza o bloco de linhas verticalmente.
        float rowOffset = totalHeight / 2f;
        for (int i = 0; i < lines.size(); i++) {
            var line = lines.get(i);
            float scale = auto[i];
            pose.pushPose();
            // Rows are stacked downward from half the total height, each shifted by one scaled
            // pixel, and the cursor drops by that row's own height.
            pose.translate(0f, rowOffset - 1f * scale, 0f);
            pose.scale(scale, -scale, scale);
            font.drawInBatch(line, -font.width(line) / 2f, 0, i == 0 ? 0xFFE6FBFF : 0xFF7FD6EE,
                    false, pose.last().pose(), buffers,
                    net.minecraft.client.gui.Font.DisplayMode.POLYGON_OFFSET, 0, 0xF000F0);
            pose.popPose();
            rowOffset -= 10f * scale;
        }
        pose.popPose();
    }

    /// Elementos ambientais da sala de estudos — anel de varredura, coluna do líquido em
    /// suspensão e poeira/bolhas subindo.
    static void study(
            PoseStack pose, MultiBufferSource buffers, SpecimenBlockEntity be, float age,
            float cx, float cz, float radius, float floorY, float ceilingY, boolean reduced
    ) {
        var holo = buffers.getBuffer(PoeRenderTypes.GLOW);
        var last = pose.last();

        // Anel de varredura subindo e descendo entre piso e teto.
        float sweep = reduced ? 0.5f : 0.5f + 0.5f * net.minecraft.util.Mth.sin(age * 0.035f);
        // `sweep` runs 0..1, keeping the scan ring 0.05 inside both the floor and the ceiling;
        // `reduced` parks it at mid height.
        float scanY = floorY + 0.05f + sweep * (ceilingY - floorY - 0.1f);
        HoloDraw.ring(holo, last, cx, scanY, cz, radius * 0.97f, radius * 0.06f, 32, 0xC8F6FF, 0.8f, 0);
        HoloDraw.ring(holo, last, cx, scanY, cz, radius * 0.97f, radius * 0.18f, 32, 0x4FD8FF, 0.25f, 0);

        if (be.liquid()) {
            // The alpha byte of the dye colour is masked off because `HoloDraw` takes a separate
            // alpha.
            int rgb = DyeColor.byId(be.color()).getTextureDiffuseColor() & 0xFFFFFF;
            HoloDraw.column(holo, last, cx, cz, radius * 0.96f, floorY, ceilingY, 24, rgb, 0.32f, 0.22f);
            // Disco na superfície do líquido.
            HoloDraw.ring(holo, last, cx, ceilingY, cz, radius * 0.48f, radius * 0.96f, 24, rgb, 0.18f, 0);
        }

        // Reduced mode keeps the static ring and liquid but skips every moving particle.
        if (reduced) {
            return;
        }
        // Partículas ambientais — bolhas ascendentes no líquido, poeira subindo no ar.
        int motes = Math.max(6, (int) (radius * 18));
        for (int i = 0; i < motes; i++) {
            float seed = i * 12.9898f;
            // `travel` is a looping 0..1 height fraction, and the per-index terms stagger the
            // phases so the motes are spread out; bubbles rise faster than dust.
            float travel = (age * (be.liquid() ? 0.01f : 0.006f) + seed % 1f + i * 0.137f) % 1f;
            float angle = (float) (seed * 7.3 % (Math.PI * 2));
            // Multiplying the index by 0.618 spreads the radii between 35% and 90% of the radius.
            float spread = radius * (0.35f + 0.55f * ((i * 0.618f) % 1f));
            float py = floorY + travel * (ceilingY - floorY);
            if (be.liquid()) {
                // Bubbles spiral as they rise (angle plus travel·3), while dust rises straight;
                // both fade to zero alpha at the top.
                HoloDraw.mote(holo, last, cx + Mth.cos(angle + travel * 3) * spread, py,
                        cz + Mth.sin(angle + travel * 3) * spread,
                        radius * 0.025f, 0xE8FFFF, (1f - travel) * 0.7f);
            } else {
                HoloDraw.mote(holo, last, cx + Mth.cos(angle) * spread, py,
                        cz + Mth.sin(angle) * spread, radius * 0.018f, 0xC8F6FF, (1f - travel) * 0.55f);
            }
        }
    }

    /// Som ambiente periódico, espaçado por gameTime: o ambiente do Beacon mais agudo e baixo,
    /// mais bolhas quando há líquido.
    static void sound(
            Cache cache, SpecimenBlockEntity be, Level level, BlockPos at, float volume
    ) {
        if (!be.sound()) {
            return;
        }
        long now = level.getGameTime();
        if (now < cache.nextSound) {
            return;
        }
        // The next sound is 80–159 game ticks away, a random gap after each play.
        cache.nextSound = now + 80 + level.random.nextInt(80);
        // `playLocalSound` plays only on this client; pitch 1.6 raises the beacon hum.
        level.playLocalSound(at, SoundEvents.BEACON_AMBIENT, SoundSource.BLOCKS,
                0.25f * volume, 1.6f, false);
        if (be.liquid()) {
            level.playLocalSound(at, SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT, SoundSource.BLOCKS,
                    0.35f * volume, 1.2f, false);
        }
    }

    /// Gira a geometria do bloco em torno do centro conforme o facing.
    static void rotateToFacing(PoseStack pose, Direction facing) {
        pose.translate(0.5, 0, 0.5);
        // `toYRot` is 0 for south and 180 for north, so south rotates 180° and north 0°, both
        // about the block centre.
        pose.mulPose(com.mojang.math.Axis.YP.rotationDegrees(-facing.toYRot() + 180f));
        pose.translate(-0.5, 0, -0.5);
    }
}
