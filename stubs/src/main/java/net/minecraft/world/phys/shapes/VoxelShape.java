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
        // An empty shape gives a zero box in this stub, while the game throws
        // UnsupportedOperationException.
        if (boxes.isEmpty()) return new AABB(0, 0, 0, 0, 0, 0);
        AABB b = boxes.get(0);
        for (AABB o : boxes) b = b.minmax(o);
        return b;
    }
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        BlockHitResult best = null;
        double bd = Double.MAX_VALUE;
        for (AABB b : boxes) {
            AABB box = b.move(pos);
            var hit = box.clip(from, to);
            if (hit.isPresent() && hit.get().distanceToSqr(from) < bd) {
                bd = hit.get().distanceToSqr(from);
                // The inside flag is always false in this stub; the game sets it true when the ray
                // starts inside the shape.
                best = new BlockHitResult(hit.get(), face(box, from, to.subtract(from)), pos, false);
            }
        }
        return best;
    }

    // A face da caixa que o raio cruza: a do eixo em que ele entra por último; de dentro da caixa, a oposta ao raio.
    private static Direction face(AABB box, Vec3 from, Vec3 d) {
        Direction face = Direction.getNearest(-d.x, -d.y, -d.z);
        double last = 0;
        double[] t = {d.x == 0 ? 0 : ((d.x > 0 ? box.minX : box.maxX) - from.x) / d.x,
                d.y == 0 ? 0 : ((d.y > 0 ? box.minY : box.maxY) - from.y) / d.y,
                d.z == 0 ? 0 : ((d.z > 0 ? box.minZ : box.maxZ) - from.z) / d.z};
        Direction[] faces = {d.x > 0 ? Direction.WEST : Direction.EAST, d.y > 0 ? Direction.DOWN : Direction.UP,
                d.z > 0 ? Direction.NORTH : Direction.SOUTH};
        for (int i = 0; i < 3; i++) {
            if (t[i] > last) {
                last = t[i];
                face = faces[i];
            }
        }
        return face;
    }
    @Override public String toString() { return "VoxelShape" + boxes; }
}
