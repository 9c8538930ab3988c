// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

public abstract class AbstractArrow extends Projectile {
    public Pickup pickup = Pickup.DISALLOWED;
    private double baseDamage = 2.0;
    private boolean inGround;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }

    public double getBaseDamage() { return baseDamage; }
    public void setBaseDamage(double damage) { baseDamage = damage; }

    // Voa em linha com gravidade e arrasto; acerta a primeira entidade ou bloco no caminho e, no bloco, fica parada.
    @Override
    public void tick() {
        super.tick();
        // An arrow stuck in a block never moves or despawns in this stub, whereas Minecraft's
        // arrow despawns after 1200 ticks and falls if its block goes away.
        if (inGround) return;
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS && !EventHooks.onProjectileImpact(this, hit)) onHit(hit);
        if (isRemoved() || inGround) return;
        Vec3 m = getDeltaMovement();
        setPos(getX() + m.x, getY() + m.y, getZ() + m.z);
        // Drag is always 0.99 here, whereas Minecraft uses 0.6 while the arrow is in water.
        setDeltaMovement(m.scale(0.99).add(0, -0.05, 0));
    }

    // Dano = velocidade x dano base, arredondado para cima; a flecha some ao ferir e ricocheteia se não feriu.
    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity owner = getOwner();
        int damage = (int) Math.ceil(Math.max(0, getDeltaMovement().length() * baseDamage));
        if (hit.getEntity().hurt(level().damageSources().arrow(this, owner == null ? this : owner), damage)) discard();
        else setDeltaMovement(getDeltaMovement().scale(-0.1));
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        setPos(hit.getLocation().x, hit.getLocation().y, hit.getLocation().z);
        setDeltaMovement(Vec3.ZERO);
        inGround = true;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putByte("pickup", (byte) pickup.ordinal());
        tag.putDouble("damage", baseDamage);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        pickup = Pickup.values()[tag.getByte("pickup")];
        if (tag.contains("damage")) baseDamage = tag.getDouble("damage");
    }

    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }
}
