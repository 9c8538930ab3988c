package brinotro.capture;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;

import brinotro.advancement.ModTriggers;
import brinotro.registry.ModEntities;
import brinotro.registry.ModItems;
import brinotro.registry.ModSounds;

/**
 * A esfera em voo. Ao acertar um mob capturável, guarda-o no item; em qualquer outro caso a esfera
 * cai vazia no chão para ser reutilizada.
 */
public class ContainmentSphereEntity extends ThrowableItemProjectile {

    public ContainmentSphereEntity(EntityType<? extends ContainmentSphereEntity> type, Level level) {
        super(type, level);
    }

    public ContainmentSphereEntity(Level level, LivingEntity shooter, ItemStack sphere) {
        super(ModEntities.CONTAINMENT_SPHERE.get(), shooter, level);
        setItem(sphere);
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.CONTAINMENT_SPHERES.get(0).get();
    }

    public int tier() {
        return getItem().getItem() instanceof ContainmentSphereItem sphere ? sphere.getTier() : 1;
    }

    public int color() {
        // The tier indexes COLORS from 1, so tier 1 reads index 0. tier() falls back to 1 when the
        // item is not a sphere.
        return ContainmentSphereItem.COLORS[tier() - 1];
    }

    @Override
    public void tick() {
        super.tick();
        // Particles are client-only; the server returns right after the base tick.
        if (!level().isClientSide || isRemoved()) {
            return;
        }
        // Rastro de três pontos ao longo do último movimento.
        Vec3 motion = getDeltaMovement();
        for (int i = 0; i < 3; i++) {
            // Points sit 0, 1/3 and 2/3 of one tick's motion behind the sphere.
            double back = i / 3.0;
            level().addParticle(ContainmentSphereItem.dust(color(), 0.9F),
                    getX() - motion.x * back, getY() + 0.1 - motion.y * back, getZ() - motion.z * back,
                    0, 0, 0);
        }
        if (tickCount % 2 == 0) {
            level().addParticle(ParticleTypes.END_ROD, getX(), getY() + 0.1, getZ(), 0, 0, 0);
        }
    }

    @Override
    protected void onHit(HitResult result) {
        if (level().isClientSide || isRemoved() || !(level() instanceof ServerLevel level)) {
            return;
        }
        // Discarding first makes any further hit in the same flight return at the isRemoved()
        // check.
        discard(); // um único impacto por voo
        if (result.getType() == HitResult.Type.ENTITY) {
            capture(level, ((EntityHitResult) result).getEntity(), result.getLocation());
        } else {
            dropEmpty(level, result.getLocation());
        }
    }

    private void capture(ServerLevel level, Entity target, Vec3 hit) {
        ServerPlayer player = getOwner() instanceof ServerPlayer sp ? sp : null;

        // Toda recusa cai no mesmo caminho: partícula + som surdo + esfera de volta ao chão vazia.
        // A mensagem diz o motivo.
        String fail = null;
        Object[] args = new Object[0];
        if (player == null) {
            fail = "no_owner";
        } else {
            switch (CaptureRules.check(tier(), target)) {
                case NOT_A_MOB -> fail = "not_a_mob";
                case BLOCKED -> fail = "blocked";
                case TIER_TOO_LOW -> {
                    fail = "tier";
                    // The required tier is passed as an argument to the translated message.
                    args = new Object[]{CaptureRules.classify(target.getType()).tier()};
                }
                case BOSS_HEALTH -> {
                    fail = "boss";
                    args = new Object[]{(int) CaptureRules.classify(target.getType()).threshold(),
                            (int) Math.ceil(CaptureRules.healthPercent((LivingEntity) target))};
                }
                case OK -> {
                    // Mesma checagem de um ataque: área protegida ou evento cancelado por outro mod.
                    // Pet de outro dono também não, exceto no criativo.
                    if (!level.mayInteract(player, target.blockPosition())
                            || !CommonHooks.onPlayerAttackTarget(player, target)) {
                        fail = "protected";
                    } else if (target instanceof OwnableEntity pet && pet.getOwnerUUID() != null
                            && !pet.getOwnerUUID().equals(player.getUUID()) && !player.isCreative()) {
                        fail = "owned";
                    }
                }
            }
        }
        if (fail != null) {
            if (player != null) {
                player.displayClientMessage(Component.translatable(
                        "message.brinotro.sphere.fail." + fail, args).withStyle(ChatFormatting.RED), true);
            }
            level.sendParticles(ParticleTypes.SMOKE, hit.x, hit.y, hit.z, 12, 0.15, 0.15, 0.15, 0.02);
            level.playSound(null, hit.x, hit.y, hit.z, ModSounds.SPHERE_BOUNCE.get(), SoundSource.PLAYERS, 0.7F, 1.0F);
            dropEmpty(level, hit);
            return;
        }

        // player is non-null from here on, because a missing owner already set fail and returned.
        Mob mob = (Mob) target;
        // Solta a guia e desfaz montarias antes de guardar o mob.
        if (mob.isLeashed()) {
            mob.dropLeash(true, true);
        }
        // Riders and the mount are detached before saving so they stay in the world. Otherwise
        // they would be written into the stored tag.
        mob.ejectPassengers();
        mob.stopRiding();

        // Serializa o mob; se ele não puder ser salvo, a captura falha.
        CompoundTag tag = new CompoundTag();
        // If saving fails after the detaching above, the mob simply stays in the world, unleashed
        // and dismounted.
        if (!mob.saveAsPassenger(tag)) {
            player.displayClientMessage(Component.translatable("message.brinotro.sphere.fail.not_a_mob")
                    .withStyle(ChatFormatting.RED), true);
            dropEmpty(level, hit);
            return;
        }

        // O Tier exigido fica gravado na esfera cheia.
        CaptureRules.Info info = CaptureRules.classify(mob.getType());
        int required = info.tier();
        if (player != null) {
            ModTriggers.award(player, "mob_captured");
            if (info.boss()) {
                ModTriggers.award(player, "boss_captured");
            }
        }
        ItemStack full = ContainmentSphereItem.fill(getItem(), tag, mob, required);

        captureEffects(level, mob, hit);
        // The mob is removed only after the item is filled and the effects have read its position.
        mob.discard();
        // A mensagem usa a cor do tier da esfera.
        player.displayClientMessage(Component.translatable("message.brinotro.sphere.captured", mob.getDisplayName())
                .withStyle(style -> style.withColor(color())), true);

        // Direto no inventário se o dono estiver perto; senão, ou com o inventário cheio, cai no chão.
        if (player.isAlive() && player.level() == level && player.distanceToSqr(mob) < 64.0 * 64.0
                && player.getInventory().add(full)) {
            return;
        }
        if (!full.isEmpty()) { // .add() pode ter consumido parte da pilha
            level.addFreshEntity(new ItemEntity(level, mob.getX(), mob.getY() + 0.3, mob.getZ(), full));
        }
    }

    private void dropEmpty(ServerLevel level, Vec3 at) {
        // Exactly one sphere comes back, whatever count the thrown stack carried.
        ItemStack sphere = getItem().copyWithCount(1);
        ContainmentSphereItem.clear(sphere); // a esfera sempre volta vazia
        level.addFreshEntity(new ItemEntity(level, at.x, at.y + 0.2, at.z, sphere));
    }

    private void captureEffects(ServerLevel level, Mob mob, Vec3 hit) {
        int rgb = color();

        // Espiral de pó que desce do topo do mob até os pés, fechando o raio.
        DustParticleOptions dust = ContainmentSphereItem.dust(rgb, 1.2F);
        double progress;
        double radius;
        double angle;
        // The radius has a floor of 0.5 so very thin mobs still show a visible spiral.
        double width = Math.max(0.5, mob.getBbWidth() * 0.7);
        double height = mob.getBbHeight();
        for (int i = 0; i < 48; i++) {
            progress = i / 48.0;
            // 6π gives three full turns from top to feet, while the radius shrinks to 30% of the
            // width.
            angle = progress * Math.PI * 6.0;
            radius = width * (1.0 - progress * 0.7);
            level.sendParticles(dust, mob.getX() + Math.cos(angle) * radius,
                    mob.getY() + height * (1.0 - progress), mob.getZ() + Math.sin(angle) * radius,
                    1, 0.0, 0.0, 0.0, 0.0);
        }
        // Sucção: um fio de partículas do centro do mob até o ponto do impacto.
        Vec3 center = mob.position().add(0.0, height * 0.5, 0.0);
        // The end point is pulled 0.6 back along the flight direction, toward where the sphere
        // came from.
        Vec3 sphere = hit.subtract(getDeltaMovement().normalize().scale(0.6));
        // The loop is inclusive, so it sends 21 points covering both ends of the line.
        for (int i = 0; i <= 20; i++) {
            Vec3 point = center.lerp(sphere, i / 20.0);
            level.sendParticles(ParticleTypes.END_ROD, point.x, point.y, point.z, 1, 0.02, 0.02, 0.02, 0.0);
            level.sendParticles(dust, point.x, point.y, point.z, 1, 0.05, 0.05, 0.05, 0.0);
        }
        // Portal invertido no centro do mob.
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, center.x, center.y, center.z,
                40, width * 0.5, height * 0.4, width * 0.5, 0.05);
        level.playSound(null, mob.getX(), mob.getY(), mob.getZ(), ModSounds.SPHERE_CAPTURE.get(),
                SoundSource.PLAYERS, 0.8F, 1.0F);
    }
}
