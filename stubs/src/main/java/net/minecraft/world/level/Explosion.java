// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level;

import java.util.List;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x, y, z;
    private final float radius;
    /**
     * The fire flag is stored but never read, so no fire is placed, unlike Minecraft's explosion.
     */
    private final boolean fire;
    private final BlockInteraction interaction;
    private final ObjectArrayList<BlockPos> toBlow = new ObjectArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire, BlockInteraction interaction) {
        this.level = level; this.source = source; this.x = x; this.y = y; this.z = z; this.radius = radius; this.fire = fire; this.interaction = interaction;
    }

    // Esfera simples: quebra o que a força (que cai com a distância) vence pela resistência do bloco.
    public void explode() {
        if (interaction == BlockInteraction.KEEP) return;
        int r = (int) Math.ceil(radius);
        BlockPos c = BlockPos.containing(x, y, z);
        for (int dx = -r; dx <= r; dx++) for (int dy = -r; dy <= r; dy++) for (int dz = -r; dz <= r; dz++) {
            BlockPos p = c.offset(dx, dy, dz);
            double dist = Math.sqrt(p.distToCenterSqr(x, y, z));
            if (dist > radius) continue;
            BlockState s = level.getBlockState(p);
            if (s.isAir()) continue;
            float power = radius * 1.3F * (float) (1 - dist / (radius + 1)) - (s.getBlock().getExplosionResistance() + 0.3F) * 0.3F;
            if (power > 0) toBlow.add(p);
        }
    }

    public void finalizeExplosion(boolean spawnParticles) {
        List<Entity> hit = level.getEntities(source, new AABB(x - radius * 2, y - radius * 2, z - radius * 2, x + radius * 2, y + radius * 2, z + radius * 2));
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, hit));
        // dano pela distância (até 2 × raio) e pela exposição: impacto = (1 - d) × exposição; dano = (i² + i) / 2 × 7 × 2r + 1
        Vec3 center = new Vec3(x, y, z);
        for (Entity e : hit) {
            double d = Math.sqrt(e.distanceToSqr(center)) / (radius * 2);
            if (d > 1) continue;
            double impact = (1 - d) * seenPercent(center, e);
            // Entities only take damage here, while Minecraft also knocks them back by the same
            // impact.
            e.hurt(level.damageSources().source(DamageTypes.EXPLOSION, source), (float) ((impact * impact + impact) / 2 * 7 * radius * 2 + 1));
        }
        // spawnParticles is ignored and blocks are removed with no drops or sound, while
        // Minecraft's explosion plays sound, spawns particles and drops loot.
        for (BlockPos p : List.copyOf(toBlow)) level.destroyBlock(p, false, source);
    }

    // exposição: fração dos pontos de uma grade na caixa da entidade que veem o centro sem bloco no caminho
    private double seenPercent(Vec3 center, Entity e) {
        AABB b = e.getBoundingBox();
        double sx = 1 / ((b.maxX - b.minX) * 2 + 1), sy = 1 / ((b.maxY - b.minY) * 2 + 1), sz = 1 / ((b.maxZ - b.minZ) * 2 + 1);
        int seen = 0, all = 0;
        for (double fx = 0; fx <= 1; fx += sx) for (double fy = 0; fy <= 1; fy += sy) for (double fz = 0; fz <= 1; fz += sz) {
            Vec3 p = new Vec3(b.minX + (b.maxX - b.minX) * fx, b.minY + (b.maxY - b.minY) * fy, b.minZ + (b.maxZ - b.minZ) * fz);
            if (level.clip(new ClipContext(p, center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, e)).getType() == HitResult.Type.MISS) seen++;
            all++;
        }
        return (double) seen / all;
    }

    public List<BlockPos> getToBlow() { return toBlow; }

    public enum BlockInteraction { KEEP, DESTROY }
}
