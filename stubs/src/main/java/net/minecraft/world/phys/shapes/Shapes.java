// Substituto simples do Minecraft 1.21.1 (stand-in): só os membros que o mod usa.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    public static VoxelShape empty() { return EMPTY; }
    public static VoxelShape block() { return BLOCK; }
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) { return create(x1, y1, z1, x2, y2, z2); }
    public static VoxelShape create(double x1, double y1, double z1, double x2, double y2, double z2) { return new VoxelShape(List.of(new AABB(x1, y1, z1, x2, y2, z2))); }
    public static VoxelShape create(AABB b) { return new VoxelShape(List.of(b)); }
    public static VoxelShape or(VoxelShape a, VoxelShape... others) {
        List<AABB> l = new ArrayList<>(a.boxes);
        for (VoxelShape o : others) l.addAll(o.boxes);
        return new VoxelShape(l);
    }
    public static VoxelShape join(VoxelShape a, VoxelShape b, BooleanOp op) {
        if (op == BooleanOp.OR) return or(a, b);
        if (op == BooleanOp.AND) {
            List<AABB> l = new ArrayList<>();
            for (AABB x : a.boxes) for (AABB y : b.boxes) if (x.intersects(y)) l.add(x.intersect(y));
            return new VoxelShape(l);
        }
        // ONLY_FIRST e outras: fica com as caixas de a que sobram fora de b (aproximação por caixa inteira)
        List<AABB> l = new ArrayList<>();
        for (AABB x : a.boxes) if (b.boxes.stream().noneMatch(y -> y.intersects(x))) l.add(x);
        return new VoxelShape(l);
    }

}
