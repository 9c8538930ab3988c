// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level;

import java.util.List;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x, y, z;
    private final float radius;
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
        for (BlockPos p : List.copyOf(toBlow)) level.destroyBlock(p, false, source);
    }

    public List<BlockPos> getToBlow() { return toBlow; }

    public enum BlockInteraction { KEEP, DESTROY }
}
