// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VoxelShape {
    final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public List<AABB> toAabbs() { return boxes; }
    public boolean isEmpty() { return boxes.isEmpty(); }
    public AABB bounds() {
        if (boxes.isEmpty()) return new AABB(0, 0, 0, 0, 0, 0);
        AABB b = boxes.get(0);
        for (AABB o : boxes) b = b.minmax(o);
        return b;
    }
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        BlockHitResult best = null;
        double bd = Double.MAX_VALUE;
        for (AABB b : boxes) {
            var hit = b.move(pos).clip(from, to);
            if (hit.isPresent() && hit.get().distanceToSqr(from) < bd) {
                bd = hit.get().distanceToSqr(from);
                Vec3 d = to.subtract(from);
                best = new BlockHitResult(hit.get(), Direction.getNearest(-d.x, -d.y, -d.z), pos, false);
            }
        }
        return best;
    }
    @Override public String toString() { return "VoxelShape" + boxes; }
}
