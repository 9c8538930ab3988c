// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface CollisionGetter extends BlockGetter {
    WorldBorder getWorldBorder();
    BlockGetter getChunkForCollisions(int x, int z);
    List<VoxelShape> getEntityCollisions(Entity entity, AABB area);

    /**
     * The world border is never checked here, while Minecraft counts it as a collision for a
     * non-null entity.
     */
    default boolean noCollision(Entity entity, AABB box) {
        CollisionContext ctx = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    for (AABB b : getBlockState(p).getCollisionShape(this, p, ctx).toAabbs())
                        if (b.move(p).intersects(box)) return false;
                }
        for (VoxelShape s : getEntityCollisions(entity, box))
            for (AABB b : s.toAabbs()) if (b.intersects(box)) return false;
        return true;
    }
}
