/*
 * Short-lived, unsaved entity that carries a beam's two endpoints and its colour from server to
 * client for drawing. The start is the entity's own position, and the end and colour travel in
 * synced entity data, which clients read through getEnd and getColor. The server removes the
 * entity once tickCount passes LIFE.
 */
package brinotro.plasma;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import brinotro.registry.ModEntities;

/**
 * プラズマ弾の線を描画するための「光線」エンティティ（弾体ではない）。
 * 保存されず、{@link #LIFE} tick 後にサーバー側で消える。
 * {@code getBoundingBoxForCulling} のオーバーライドで、両端点を結ぶ AABB 単位の
 * 描画カリングに切り替えている。
 */
public class PlasmaBeamEntity extends Entity {

    /**
     * Synced so that clients receive the end point set by the four-argument constructor.
     */
    private static final EntityDataAccessor<Vector3f> END =
            SynchedEntityData.defineId(PlasmaBeamEntity.class, EntityDataSerializers.VECTOR3);
    private static final EntityDataAccessor<Integer> COLOR =
            SynchedEntityData.defineId(PlasmaBeamEntity.class, EntityDataSerializers.INT);

    /**
     * Lifetime in ticks; the check runs only on the server.
     */
    public static final int LIFE = 8;

    public PlasmaBeamEntity(EntityType<? extends PlasmaBeamEntity> type, Level level) {
        super(type, level);
        // Skips block collision when moving.
        this.noPhysics = true;
    }

    public PlasmaBeamEntity(Level level, Vec3 start, Vec3 end, int color) {
        this(ModEntities.PLASMA_BEAM.get(), level);
        setPos(start);
        this.entityData.set(END, end.toVector3f());
        this.entityData.set(COLOR, color);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(END, new Vector3f());
        // Defaults until the constructor overwrites them: the origin as end point, and white.
        builder.define(COLOR, 0xFFFFFF);
    }

    public Vec3 getEnd() {
        return new Vec3(this.entityData.get(END));
    }

    public int getColor() {
        return this.entityData.get(COLOR);
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide() && tickCount > LIFE) {
            discard();
        }
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // Spans start to end plus half a block, so a long beam is still drawn when only part of it
        // is on screen.
        return new AABB(position(), getEnd()).inflate(0.5);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Drawn only within 128 blocks, compared as a squared distance.
        return distance < 128.0 * 128.0;
    }

    @Override
    public boolean isPickable() {
        // Not pickable, so the gun's entity search, which filters on isPickable, never stops on a
        // beam.
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public boolean shouldBeSaved() {
        // Never written with the chunk, which is why both save methods are empty.
        return false;
    }
}
