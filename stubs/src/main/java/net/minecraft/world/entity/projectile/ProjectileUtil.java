// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter) {
        Vec3 from = projectile.position();
        Vec3 to = from.add(projectile.getDeltaMovement());
        Level level = projectile.level();
        HitResult hit = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, projectile));
        if (hit.getType() != HitResult.Type.MISS) to = hit.getLocation();
        EntityHitResult e = getEntityHitResult(level, projectile, from, to,
                projectile.getBoundingBox().expandTowards(projectile.getDeltaMovement()).inflate(1.0), filter, 0.3f);
        return e != null ? e : hit;
    }

    @Nullable
    public static EntityHitResult getEntityHitResult(Level level, Entity shooter, Vec3 from, Vec3 to, AABB box,
                                                     Predicate<Entity> filter, float inflate) {
        double best = Double.MAX_VALUE;
        EntityHitResult result = null;
        for (Entity e : level.getEntities(shooter, box, filter)) {
            var clip = e.getBoundingBox().inflate(inflate).clip(from, to);
            if (clip.isPresent()) {
                double d = from.distanceToSqr(clip.get());
                if (d < best) { best = d; result = new EntityHitResult(e, clip.get()); }
            }
        }
        return result;
    }

    @Nullable
    public static EntityHitResult getEntityHitResult(Level level, Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) {
        return getEntityHitResult(level, shooter, from, to, box, filter, 0.3f);
    }

    @Nullable
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, double maxDistSqr) {
        double best = maxDistSqr;
        EntityHitResult result = null;
        for (Entity e : shooter.level().getEntities(shooter, box, filter)) {
            AABB bb = e.getBoundingBox().inflate(e.getPickRadius());
            if (bb.contains(from)) return new EntityHitResult(e, from);
            var clip = bb.clip(from, to);
            if (clip.isPresent()) {
                double d = from.distanceToSqr(clip.get());
                if (d < best) { best = d; result = new EntityHitResult(e, clip.get()); }
            }
        }
        return result;
    }

    public static void rotateTowardsMovement(Entity e, float amount) {
        Vec3 m = e.getDeltaMovement();
        if (m.lengthSqr() == 0) return;
        float yRot = (float) Math.toDegrees(Math.atan2(m.x, m.z));
        float xRot = (float) Math.toDegrees(Math.atan2(m.y, m.horizontalDistance()));
        // Angles are not wrapped in this stub, so turning from 170 to -170 degrees sweeps through
        // 340 degrees, whereas Minecraft wraps them so the turn takes the short way.
        e.setYRot(e.getYRot() + (yRot - e.getYRot()) * amount);
        e.setXRot(e.getXRot() + (xRot - e.getXRot()) * amount);
    }
}
