package brinotro.machine;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A shape drawn for the NORTH front and its copies turned to the other three
 * horizontal directions, computed only once.
 */
public final class FacingShapes {

    private final Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);

    public FacingShapes(VoxelShape north) {
        VoxelShape shape = north;
        for (Direction facing = Direction.NORTH; !shapes.containsKey(facing); facing = facing.getClockWise()) {
            shapes.put(facing, shape);
            shape = rotateClockwise(shape);
        }
    }

    /** Shape for the direction; vertical directions use the NORTH shape. */
    public VoxelShape get(Direction facing) {
        return shapes.getOrDefault(facing, shapes.get(Direction.NORTH));
    }

    /** Turns 90 degrees clockwise seen from above: (x, z) becomes (1 - z, x). */
    private static VoxelShape rotateClockwise(VoxelShape shape) {
        VoxelShape rotated = Shapes.empty();
        for (AABB box : shape.toAabbs()) {
            rotated = Shapes.or(rotated, Shapes.box(1 - box.maxZ, box.minY, box.minX, 1 - box.minZ, box.maxY, box.maxX));
        }
        return rotated;
    }
}
