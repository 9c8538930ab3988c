package brinotro.gauntlet;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

import brinotro.config.PoeConfig;
import brinotro.drone.DroneEntity;
import brinotro.registry.ModEntities;
import brinotro.registry.ModSounds;

/**
 * Plasma bolt. Flies in a straight line without gravity and is removed on
 * its first impact.
 *
 * <ul>
 *   <li>Rapid fire / charged shot – damages the entity it hits.</li>
 *   <li>Area shot – hits every living entity within {@code areaRadius} of
 *       the impact point and, if configured, blows a crater.</li>
 * </ul>
 *
 * Colour and size are synced to the client.
 */
public class PlasmaBoltEntity extends Projectile {

    /**
     * Colour and size are synced so the client can render the bolt. shoot and shootAt set both
     * before the bolt is added to the level.
     */
    private static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.defineId(PlasmaBoltEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> SIZE = SynchedEntityData.defineId(PlasmaBoltEntity.class, EntityDataSerializers.FLOAT);

    /** Flight time in ticks. */
    private static final int LIFETIME = 60;

    /** Client hook, called once when a bolt first ticks on the client. */
    public static Consumer<PlasmaBoltEntity> clientSpawnHook = b -> {
    };
    /** Client: already passed to clientSpawnHook. */
    private boolean announced;

    /**
     * Damage, radii, flame and punch are server-side state. All impact effects return early
     * outside a ServerLevel, so the client copy never reads them.
     */
    private float damage;
    /** > 0: area shot – on impact the whole area is hit. */
    private float areaRadius;
    /** >= 0: blocks are mined in this radius on block impact; -1 for none. */
    private double miningRadius = -1d;
    /** Flame enchantment: sets hit targets on fire. */
    private boolean flame;
    /** Punch level: knockback on hit, 0 for none. */
    private int punch;

    public PlasmaBoltEntity(EntityType<? extends PlasmaBoltEntity> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    /**
     * Fires a bolt from the shooter's hand toward the point the shooter is
     * looking at.
     */
    public static PlasmaBoltEntity shoot(Level level, LivingEntity shooter, float damage, float areaRadius,
                                         int color, float size, double speed, boolean flame, int punch) {
        PlasmaBoltEntity bolt = new PlasmaBoltEntity(ModEntities.PLASMA_BOLT.get(), level);
        bolt.setOwner(shooter);
        Vec3 look = shooter.getViewVector(1f);
        Vec3 start = palm(level, shooter, look);
        bolt.setPos(start);
        bolt.setDeltaMovement(aim(level, shooter, start, look).scale(speed));
        bolt.damage = damage;
        bolt.areaRadius = areaRadius;
        bolt.flame = flame;
        bolt.punch = punch;
        bolt.entityData.set(COLOR, color);
        bolt.entityData.set(SIZE, size);
        level.addFreshEntity(bolt);
        return bolt;
    }

    /**
     * Spawn point at the hand holding the gauntlet; falls back to a point
     * just in front of the eyes when a block is in the way.
     */
    static Vec3 palm(Level level, LivingEntity shooter, Vec3 look) {
        Vec3 eye = shooter.getEyePosition();
        // Fallback spawn point, 0.6 ahead of the eyes and 0.15 below them, with no sideways
        // offset.
        Vec3 safe = eye.add(look.scale(0.6)).add(0, -0.15, 0);
        Vec3 up = shooter.getUpVector(1f);
        Vec3 right = look.cross(up);
        // A near-zero cross product cannot be normalized into a sideways axis, so the centred
        // fallback is used.
        if (right.lengthSqr() < 1.0E-6) return safe;
        HumanoidArm arm = shooter.getMainArm();
        // With the gauntlet only in the offhand, shoot from the other arm.
        if (!(shooter.getMainHandItem().getItem() instanceof PlasmaGauntletItem)
                && shooter.getOffhandItem().getItem() instanceof PlasmaGauntletItem) {
            arm = arm.getOpposite();
        }
        // While a gauntlet is being used, the hand actually in use overrides the held-item check
        // above.
        if (shooter.isUsingItem()
                && shooter.getUseItem().getItem() instanceof PlasmaGauntletItem) {
            arm = shooter.getUsedItemHand() == InteractionHand.MAIN_HAND
                    ? shooter.getMainArm() : shooter.getMainArm().getOpposite();
        }
        // Offset to the side of the arm holding the gauntlet.
        Vec3 palm = eye.add(look.scale(0.7))
                .add(right.normalize().scale(arm == HumanoidArm.RIGHT ? 0.37 : -0.37))
                .add(up.scale(-0.28));
        // Hand position blocked by a wall: use the point in front of the eyes.
        BlockHitResult wall = level.clip(new ClipContext(eye, palm,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, shooter));
        // The ray runs from the eye to the hand. Any collider in between means the hand point is
        // inside or behind a block, so the bolt starts at the fallback point instead.
        return wall.getType() == HitResult.Type.MISS ? palm : safe;
    }

    /**
     * Bolt direction: from {@code from} toward the block or entity hit by the
     * eye ray, so the bolt lands under the crosshair. Very close targets use
     * the look vector directly.
     */
    static Vec3 aim(Level level, LivingEntity shooter, Vec3 from, Vec3 look) {
        Vec3 eye = shooter.getEyePosition();
        // Aim rays reach 48 blocks. With nothing in range, the bolt heads for the point 48 blocks
        // along the look vector.
        Vec3 reference = eye.add(look.scale(48.0));
        BlockHitResult block = level.clip(new ClipContext(eye, reference,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, shooter));
        Vec3 limit = block.getType() == HitResult.Type.MISS ? reference : block.getLocation();
        // The search box is the shooter's box swept 48 blocks along the look vector with 1 block
        // of slack. Each candidate's box is grown by 0.3 for the ray test, and the shooter is
        // excluded.
        EntityHitResult entity = ProjectileUtil.getEntityHitResult(level, shooter, eye, limit,
                shooter.getBoundingBox().expandTowards(look.scale(48.0)).inflate(1.0),
                e -> !e.isSpectator() && e.isPickable() && e != shooter, 0.3f);
        Vec3 target = entity != null ? entity.getLocation() : limit;
        // The hand sits 0.37 to the side and 0.28 below the eye line. For targets this close, the
        // hand-to-target direction would swing sharply sideways.
        if (target.distanceTo(eye) < 1.5) return look;
        // The direction is measured from the spawn point, not the eye, so a bolt leaving the hand
        // still converges on the crosshair target.
        return target.subtract(from).normalize();
    }

    /** Fires a bolt from a given point toward a fixed target point. */
    public static PlasmaBoltEntity shootAt(Level level, Entity owner, Vec3 from, Vec3 to,
                                           float damage, int color, float size, double speed) {
        PlasmaBoltEntity bolt = new PlasmaBoltEntity(ModEntities.PLASMA_BOLT.get(), level);
        bolt.setOwner(owner);
        bolt.setPos(from);
        // When to equals from, Vec3.normalize gives a zero vector, and the bolt stays in place
        // until LIFETIME runs out.
        bolt.setDeltaMovement(to.subtract(from).normalize().scale(speed));
        // Area radius, flame and punch keep their defaults, so a shootAt bolt is always a
        // single-target shot without enchantment effects.
        bolt.damage = damage;
        bolt.entityData.set(COLOR, color);
        bolt.entityData.set(SIZE, size);
        level.addFreshEntity(bolt);
        return bolt;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // These defaults apply until the values set in shoot or shootAt arrive, and for bolts
        // created any other way.
        builder.define(COLOR, 0x3AD8FF);
        builder.define(SIZE, 0.15f);
    }

    public int getColor() {
        return entityData.get(COLOR);
    }

    public float getSize() {
        return entityData.get(SIZE);
    }

    public float getDamage() {
        return damage;
    }

    /**
     * Only a strictly positive radius makes an area shot. Zero, the default left by shootAt, means
     * single-target.
     */
    public boolean isArea() {
        return areaRadius > 0f;
    }

    /** Radius for mining blocks on block impact; -1 disables it. */
    public void setMiningRadius(double radius) {
        this.miningRadius = radius;
    }

    public double getMiningRadius() {
        return miningRadius;
    }

    @Override
    public void tick() {
        super.tick();
        // announced is not saved, so each client-side instance calls the hook exactly once.
        if (level().isClientSide() && !announced) {
            announced = true;
            clientSpawnHook.accept(this);
        }
        // The hit test runs along this tick's movement before the bolt moves. A bolt travelling 2
        // or more blocks per tick therefore cannot pass through a target between positions.
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        // A cancelled impact event lets the bolt fly on as if it had missed.
        if (hit.getType() != HitResult.Type.MISS && !EventHooks.onProjectileImpact(this, hit)) {
            hitTargetOrDeflectSelf(hit);
            // onHit discards the bolt, so stop here rather than move a removed bolt.
            if (isRemoved()) return;
        }
        Vec3 movement = getDeltaMovement();
        // There is no drag, so the bolt keeps its launch speed for its whole life.
        setPos(getX() + movement.x, getY() + movement.y, getZ() + movement.z);
        ProjectileUtil.rotateTowardsMovement(this, 1f);
        if (level().isClientSide()) {
            // Faint spark trail.
            if (tickCount % 3 == 0) level().addParticle(ParticleTypes.ELECTRIC_SPARK, getX(), getY(), getZ(),
                    (random.nextDouble() - 0.5) * 0.15, (random.nextDouble() - 0.5) * 0.15, (random.nextDouble() - 0.5) * 0.15);
        } else if (tickCount > LIFETIME) {
            // Only the server expires bolts. With LIFETIME 60, a bolt at speed 2.0 covers about
            // 120 blocks before removal on tick 61.
            discard();
        }
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        // Bolts fired by a drone ignore drones and the drone's owner.
        if (getOwner() instanceof DroneEntity drone
                && (target instanceof DroneEntity
                || target.getUUID().equals(drone.getOwnerId()))) {
            // A drone without an owner id only filters out other drones, since a UUID never equals
            // null.
            return false;
        }
        // The shooter is excluded explicitly on top of the base checks.
        return super.canHitEntity(target) && target != getOwner();
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        super.onHitEntity(hit);
        if (!(level() instanceof ServerLevel server)) return;
        // This runs from super.onHit, so single-target damage lands before the impact effects and
        // discard. Area shots skip it; otherwise the struck entity would be damaged twice.
        Entity entity = hit.getEntity();
        // Area shots deal their damage in onHit instead.
        if (!isArea()) strike(server, entity, damage);
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        if (!(level() instanceof ServerLevel server)) return;
        Vec3 at = hit.getLocation();
        // Mining needs a block hit, a radius of 0 or more, and a player owner. Bolts fired by
        // drones never mine.
        if (hit instanceof BlockHitResult blockHit && miningRadius >= 0d
                && getOwner() instanceof Player player) {
            GauntletMining.mine(server, player, GauntletMining.heldGauntlet(player),
                    blockHit.getBlockPos(), miningRadius);
        }
        if (isArea()) {
            // The box pre-filter is refined by distance to each entity's position plus its width.
            // With radius 3, a mob 0.6 wide is hit if its position is within 3.6 of the impact.
            // The owner is never hit.
            for (LivingEntity victim : server.getEntitiesOfClass(LivingEntity.class,
                    new AABB(at, at).inflate(areaRadius),
                    e -> e != getOwner() && e.isAlive()
                            && e.position().distanceTo(at) <= areaRadius + e.getBbWidth())) {
                strike(server, victim, damage);
            }
            // Crater under the area shot, if enabled in the config.
            if (PoeConfig.GAUNTLET_AREA_BREAKS_BLOCKS.get()) {
                // Explosion power is 0.6 of the radius, so radius 5 gives power 3.
                server.explode(this, at.x, at.y, at.z, areaRadius * 0.6f, Level.ExplosionInteraction.TNT);
            }
            server.sendParticles(ParticleTypes.EXPLOSION, at.x, at.y, at.z, 2, 0.3, 0.3, 0.3, 0);
            server.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z, 40, areaRadius * 0.4, areaRadius * 0.4, areaRadius * 0.4, 0.4);
            server.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.8f, 1.4f);
        } else {
            server.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z, 10, 0.12, 0.12, 0.12, 0.2);
            server.playSound(null, at.x, at.y, at.z, ModSounds.PLASMA_HIT.get(), SoundSource.PLAYERS, 0.5f, 1.1f + random.nextFloat() * 0.2f);
        }
        // Every impact that reaches this point removes the bolt, area or not.
        discard();
    }

    private void strike(ServerLevel level, Entity target, float amount) {
        Entity actor = getOwner();
        // Drone shots ignore invulnerability frames and are credited to the drone's owner.
        if (actor instanceof DroneEntity drone) {
            target.invulnerableTime = 0;
            // Without an owner, the drone itself stays the credited attacker.
            if (drone.owner() != null) actor = drone.owner();
        }
        // Fire and knockback apply only when hurt accepts the damage.
        if (target.hurt(level.damageSources().source(ModEntities.PLASMA_DAMAGE, this, actor), amount)) {
            if (flame) target.igniteForSeconds(5f);
            if (punch > 0 && target instanceof LivingEntity living) {
                Vec3 movement = getDeltaMovement().normalize();
                // knockback pushes away from the given direction, so the negated travel direction
                // pushes along the bolt's path. Strength is 0.6 per level, for example 1.2 at
                // punch 2.
                living.knockback(punch * 0.6, -movement.x, -movement.z);
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putFloat("Damage", damage);
        compound.putFloat("Area", areaRadius);
        compound.putDouble("Mining", miningRadius);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        damage = compound.getFloat("Damage");
        areaRadius = compound.getFloat("Area");
        // getDouble returns 0 for a missing key, which would mean mining with radius 0, so a
        // missing key maps to -1 instead.
        miningRadius = compound.contains("Mining") ? compound.getDouble("Mining") : -1d;
    }
}
