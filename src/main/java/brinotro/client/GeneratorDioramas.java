package brinotro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import brinotro.machine.MachineType;
import brinotro.machine.TierColors;

/**
 * As cenas em miniatura dentro do orbe dos quatro geradores de progressão:
 * <ul>
 *   <li><b>Mineral</b> — o núcleo girando na cor do nível, com faíscas em órbita.</li>
 *   <li><b>Pastoril / Sombrio</b> — até quatro mobs da pool do nível andando em roda num chão de grama
 *       (ou de pedra escura); parado, ficam congelados num campo de estase.</li>
 *   <li><b>Nutritivo</b> — um canteiro com sol (ligado) ou lua (desligado) girando por cima; no modo
 *       oceano, água com peixes nadando.</li>
 * </ul>
 * A chave identifica cada cena (o bloco, o item, a tela) para guardar a transição suave entre ligado e
 * desligado e o último tick em que soltou partículas. O pose chega já virado para a frente da máquina,
 * em unidades de bloco.
 */
public final class GeneratorDioramas {

    /** Centro do orbe e raio do chão, em pixels do bloco. */
    private static final float CX = 8.0F, CZ = 8.0F, FLOOR = 4.5F, TOP = 12.5F, RADIUS = 4.2F;
    private static final int FULL_BRIGHT = 0xF000F0;

    private static final EntityType<?>[] OCEAN_DEFAULT = {
            EntityType.COD, EntityType.SALMON, EntityType.SQUID, EntityType.GLOW_SQUID};

    /** Estado por cena: o brilho que segue o ligado/desligado e o último tick com partículas. */
    private static final class Anim {
        float power = -1.0F;
        float lastTime;
        long lastParticleTick = Long.MIN_VALUE;
    }

    private static final Map<Object, Anim> ANIMS = new WeakHashMap<>();

    private GeneratorDioramas() {
    }

    /** Item: nível 1. */
    public static void render(Object key, @Nullable BlockPos pos, Direction facing, MachineType type, boolean ocean,
                              boolean active, @Nullable Level level, float partialTick, PoseStack pose,
                              MultiBufferSource buffers, int light) {
        render(key, pos, facing, type, ocean, active, 1, level, partialTick, pose, buffers, light);
    }

    /** Bloco (ou item): a cena em escala de bloco; no mundo, solta partículas sobre o bloco. */
    public static void render(Object key, @Nullable BlockPos pos, Direction facing, MachineType type, boolean ocean,
                              boolean active, int tier, @Nullable Level level, float partialTick, PoseStack pose,
                              MultiBufferSource buffers, int light) {
        float time = time(level, partialTick, true);
        scene(anim(key, active, time), type, ocean, active, tier, time, pose, buffers, light);
        if (pos != null && level != null) {
            particles(key, level, type, ocean, active, Vec3.atBottomCenterOf(pos).add(0, FLOOR / 16.0F, 0), 1.0F);
        }
    }

    /** Estrutura formada: o pose já vem ampliado; as partículas saem do centro da base da estrutura. */
    public static void renderScaled(Object key, BlockPos pos, Direction facing, MachineType type, boolean ocean,
                                    boolean active, int tier, @Nullable Level level, float partialTick, PoseStack pose,
                                    MultiBufferSource buffers, int light, float scale, Vec3 centerPos) {
        float time = time(level, partialTick, true);
        scene(anim(key, active, time), type, ocean, active, tier, time, pose, buffers, light);
        if (level != null) {
            particles(key, level, type, ocean, active, centerPos.add(0, FLOOR / 16.0F * scale, 0), scale);
        }
    }

    /** Telas (visor, prévia de estrutura): luz cheia; sem animações, a cena fica parada. */
    public static void renderGui(Object key, MachineType type, boolean ocean, boolean active, int tier,
                                 @Nullable Level level, float partialTick, PoseStack pose, MultiBufferSource buffers,
                                 boolean animations) {
        float time = time(level, partialTick, animations);
        scene(anim(key, active, time), type, ocean, active, tier, time, pose, buffers, FULL_BRIGHT);
    }

    private static float time(@Nullable Level level, float partialTick, boolean animations) {
        return animations && level != null ? (level.getGameTime() % 72000L) + partialTick : 0.0F;
    }

    /** Brilho suavizado da cena: sobe e desce em cerca de um segundo. */
    private static float anim(Object key, boolean active, float time) {
        Anim anim = ANIMS.computeIfAbsent(key, k -> new Anim());
        float target = active ? 1.0F : 0.0F;
        float dt = Mth.clamp(time - anim.lastTime, 0.0F, 5.0F);
        anim.lastTime = time;
        float step = dt * 0.05F;
        anim.power = anim.power < 0 ? target
                : anim.power < target ? Math.min(target, anim.power + step) : Math.max(target, anim.power - step);
        return anim.power;
    }

    private static void scene(float power, MachineType type, boolean ocean, boolean active, int tier, float time,
                              PoseStack pose, MultiBufferSource buffers, int light) {
        switch (type) {
            case MINERAL -> mineral(power, active, tier, time, pose, buffers, light);
            case PASTORAL -> herd(power, active, tier, time, pose, buffers, light, type, 0x6FCF4A,
                    PoolMobs.PASTORAL_DEFAULT);
            case SHADOW -> herd(power, active, tier, time, pose, buffers, light, type, 0x5A3A8C,
                    PoolMobs.SHADOW_DEFAULT);
            case NUTRITIVE -> {
                if (ocean) {
                    ocean(power, active, tier, time, pose, buffers, light);
                } else {
                    garden(power, active, tier, time, pose, buffers, light);
                }
            }
        }
    }

    // ---- mineral ----

    private static void mineral(float power, boolean active, int tier, float time, PoseStack pose,
                                MultiBufferSource buffers, int light) {
        int rgb = TierColors.forBlock(tier, active);
        float bob = Mth.sin(time * 0.06F) * 0.6F * power;
        pose.pushPose();
        pose.translate(0.5F, bob / 16.0F, 0.5F);
        pose.mulPose(Axis.YP.rotationDegrees(time * (0.5F + 3.5F * power)));
        pose.translate(-0.5F, 0.0F, -0.5F);
        ModuleModels.render(active ? "mineral_generator_active_core" : "mineral_generator_core", pose, buffers,
                active ? FULL_BRIGHT : light, PoeRenderTypes.BLOCK_MIPPED, rgb);
        pose.popPose();

        pose.pushPose();
        pose.scale(1.0F / 16.0F, 1.0F / 16.0F, 1.0F / 16.0F);
        VertexConsumer glow = buffers.getBuffer(PoeRenderTypes.GLOW);
        PoseStack.Pose p = pose.last();
        HoloDraw.ring(glow, p, CX, FLOOR + 0.05F, CZ, RADIUS - 0.4F, 0.4F, 32, rgb, 0.25F + 0.45F * power, 0);
        if (power > 0.01F) {
            for (int i = 0; i < 6; i++) {
                float a = time * 0.08F + i * Mth.TWO_PI / 6;
                float y = (FLOOR + TOP) / 2 + Mth.sin(time * 0.05F + i) * 2.0F;
                HoloDraw.mote(glow, p, CX + Mth.cos(a) * 3.4F, y, CZ + Mth.sin(a) * 3.4F, 0.22F,
                        i % 2 == 0 ? 0xFFFFFF : rgb, 0.8F * power);
            }
        }
        pose.popPose();
    }

    // ---- pastoril e sombrio ----

    private static void herd(float power, boolean active, int tier, float time, PoseStack pose,
                             MultiBufferSource buffers, int light, MachineType type, int ground,
                             EntityType<?>[] defaults) {
        floor(pose, buffers, ground, 0.55F + 0.25F * power, power);
        EntityType<?>[] mobs = PoolMobs.forPool(type.getPoolKey(), Math.max(1, tier), defaults, time);
        walkers(mobs, power, time, pose, buffers, light, 0.0F);
        stasis(pose, buffers, type == MachineType.SHADOW ? 0x9A6BFF : 0x7FD8FF, 1.0F - power, time);
    }

    // ---- nutritivo ----

    private static void garden(float power, boolean active, int tier, float time, PoseStack pose,
                               MultiBufferSource buffers, int light) {
        floor(pose, buffers, 0x4FA83A, 0.7F, power);
        pose.pushPose();
        pose.scale(1.0F / 16.0F, 1.0F / 16.0F, 1.0F / 16.0F);
        VertexConsumer glow = buffers.getBuffer(PoeRenderTypes.GLOW);
        PoseStack.Pose p = pose.last();
        // Brotos no canteiro, mais altos com o nível.
        float height = 0.8F + 0.35F * Math.max(1, tier);
        for (int i = 0; i < 7; i++) {
            float a = i * 2.4F;
            float r = 1.0F + (i % 3) * 1.1F;
            float sway = Mth.sin(time * 0.05F + i) * 0.15F * power;
            float x = CX + Mth.cos(a) * r, z = CZ + Mth.sin(a) * r;
            HoloDraw.box(glow, p, x - 0.12F + sway, FLOOR, z - 0.12F, x + 0.12F + sway, FLOOR + height, z + 0.12F,
                    0x7BE05A, 0.9F);
            HoloDraw.box(glow, p, x - 0.35F + sway, FLOOR + height - 0.2F, z - 0.35F,
                    x + 0.35F + sway, FLOOR + height, z + 0.35F, 0xB4F07A, 0.8F);
        }
        // O sol de dia (ligado), a lua de noite, girando em arco sobre o canteiro.
        float arc = time * 0.01F;
        float sx = CX + Mth.cos(arc) * 2.6F, sz = CZ + Mth.sin(arc) * 2.6F;
        pose.pushPose();
        pose.translate(sx, TOP - 1.2F, sz);
        int sky = active ? 0xFFD64A : 0xC8D8FF;
        SphereMesh.DEFAULT.render(glow, pose.last(), 0.9F, sky, 230, 0.35F);
        SphereMesh.DEFAULT.render(glow, pose.last(), 1.4F, sky, (int) (40 + 60 * power), 0.0F);
        pose.popPose();
        if (power > 0.01F) {
            HoloDraw.column(glow, p, sx, sz, 0.5F, TOP - 1.2F, FLOOR, 10, 0xFFE89A, 0.35F * power, 0.05F * power);
        }
        pose.popPose();
    }

    private static void ocean(float power, boolean active, int tier, float time, PoseStack pose,
                              MultiBufferSource buffers, int light) {
        EntityType<?>[] fish = PoolMobs.forPool(MachineType.NUTRITIVE_OCEAN_POOL, Math.max(1, tier), OCEAN_DEFAULT, time);
        walkers(fish, power, time, pose, buffers, light, 2.0F);
        pose.pushPose();
        pose.scale(1.0F / 16.0F, 1.0F / 16.0F, 1.0F / 16.0F);
        VertexConsumer glow = buffers.getBuffer(PoeRenderTypes.GLOW);
        PoseStack.Pose p = pose.last();
        // Água: colunas de cor com a superfície ondulando.
        float surface = TOP - 1.0F + Mth.sin(time * 0.08F) * 0.25F * power;
        HoloDraw.column(glow, p, CX, CZ, RADIUS, FLOOR, surface, 32, 0x2A7FD4, 0.45F, 0.3F);
        HoloDraw.ring(glow, p, CX, surface, CZ, RADIUS / 2, RADIUS, 32, 0x5FB8FF, 0.35F, 0);
        HoloDraw.ring(glow, p, CX, FLOOR + 0.05F, CZ, RADIUS / 2, RADIUS, 32, 0xE0D49A, 0.6F, 0);
        // Bolhas subindo.
        for (int i = 0; i < 6 && power > 0.01F; i++) {
            float t = Mth.frac(time * 0.012F + i * 0.37F);
            float a = i * 1.9F;
            HoloDraw.mote(glow, p, CX + Mth.cos(a) * 2.5F, Mth.lerp(t, FLOOR, surface), CZ + Mth.sin(a) * 2.5F,
                    0.14F, 0xE8FFFF, (1.0F - t) * 0.7F * power);
        }
        pose.popPose();
    }

    // ---- partes comuns ----

    /** Chão do orbe: disco na cor dada com uma borda acesa. */
    private static void floor(PoseStack pose, MultiBufferSource buffers, int rgb, float alpha, float power) {
        pose.pushPose();
        pose.scale(1.0F / 16.0F, 1.0F / 16.0F, 1.0F / 16.0F);
        VertexConsumer glow = buffers.getBuffer(PoeRenderTypes.GLOW);
        PoseStack.Pose p = pose.last();
        HoloDraw.ring(glow, p, CX, FLOOR, CZ, RADIUS / 2, RADIUS, 32, rgb, alpha, 0);
        HoloDraw.ring(glow, p, CX, FLOOR + 0.02F, CZ, RADIUS, 0.25F, 32, 0xFFFFFF, 0.2F + 0.4F * power, 0);
        pose.popPose();
    }

    /**
     * Até quatro mobs andando em roda pelo chão (ou nadando a {@code lift} pixels dele); com a cena
     * desligada ficam parados no lugar.
     */
    private static void walkers(EntityType<?>[] types, float power, float time, PoseStack pose,
                                MultiBufferSource buffers, int light, float lift) {
        int count = 0;
        for (EntityType<?> type : types) {
            if (type != null) count++;
        }
        float walk = time * 0.6F * power;
        int i = 0;
        for (EntityType<?> type : types) {
            Entity mob = MiniMobRenderer.ofType(type);
            if (mob == null) continue;
            float angle = i * Mth.TWO_PI / Math.max(1, count) + walk * 0.02F;
            float r = count == 1 ? 0.0F : 2.4F;
            float x = (CX + Mth.cos(angle) * r) / 16.0F;
            float z = (CZ + Mth.sin(angle) * r) / 16.0F;
            float y = (FLOOR + lift + (lift > 0 ? Mth.sin(time * 0.1F + i) * 0.6F * power : 0.0F)) / 16.0F;
            float s = MiniMobRenderer.fitScale(mob, 3.6F / 16.0F, 2.6F / 16.0F);
            // De lado para o centro: anda na tangente do círculo.
            float yaw = -(float) Math.toDegrees(angle) - 180.0F;
            MiniMobRenderer.render(mob, pose, buffers, 0.0F, x, y, z, s, yaw, power > 0.01F ? time : 0.0F);
            i++;
        }
    }

    /** Campo de estase: a cúpula translúcida que congela os mobs quando o gerador para. */
    private static void stasis(PoseStack pose, MultiBufferSource buffers, int rgb, float amount, float time) {
        if (amount <= 0.01F) return;
        pose.pushPose();
        pose.scale(1.0F / 16.0F, 1.0F / 16.0F, 1.0F / 16.0F);
        VertexConsumer glow = buffers.getBuffer(PoeRenderTypes.GLOW);
        PoseStack.Pose p = pose.last();
        float shimmer = 0.85F + 0.15F * Mth.sin(time * 0.1F);
        HoloDraw.column(glow, p, CX, CZ, RADIUS + 0.2F, FLOOR, TOP, 32, rgb, 0.22F * amount * shimmer, 0.06F * amount);
        HoloDraw.ring(glow, p, CX, TOP, CZ, (RADIUS + 0.2F) / 2, RADIUS + 0.2F, 32, rgb, 0.08F * amount, 0);
        pose.popPose();
    }

    /** Partículas no mundo, uma leva por tick de jogo, só com o gerador ligado. */
    private static void particles(Object key, Level level, MachineType type, boolean ocean, boolean active,
                                  Vec3 base, float scale) {
        Anim anim = ANIMS.computeIfAbsent(key, k -> new Anim());
        long tick = level.getGameTime();
        if (!active || Minecraft.getInstance().isPaused() || anim.lastParticleTick == tick) return;
        anim.lastParticleTick = tick;
        if (level.random.nextInt(6) != 0) return;
        ParticleOptions particle = switch (type) {
            case MINERAL -> ParticleTypes.ELECTRIC_SPARK;
            case SHADOW -> ParticleTypes.SMOKE;
            case NUTRITIVE -> ocean ? ParticleTypes.FALLING_WATER : ParticleTypes.HAPPY_VILLAGER;
            case PASTORAL -> ParticleTypes.HAPPY_VILLAGER;
        };
        float spread = RADIUS / 16.0F * scale;
        double x = base.x + (level.random.nextDouble() * 2 - 1) * spread;
        double z = base.z + (level.random.nextDouble() * 2 - 1) * spread;
        double y = base.y + level.random.nextDouble() * (TOP - FLOOR) / 16.0F * scale;
        level.addParticle(particle, x, y, z, 0.0, 0.02, 0.0);
    }
}
