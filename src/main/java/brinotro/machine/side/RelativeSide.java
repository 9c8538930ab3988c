package brinotro.machine.side;

import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;

/**
 * Um lado relativo à frente da máquina. A configuração é guardada relativa, então girar
 * a máquina só muda a tradução {@link #toDirection}.
 */
public enum RelativeSide {

    FRONT,
    BACK,
    LEFT,
    RIGHT,
    TOP,
    BOTTOM;

    /** Lado do mundo correspondente, dada a direção horizontal para onde a máquina aponta. */
    public Direction toDirection(Direction facing) {
        // A facing that is not horizontal is treated as NORTH. This keeps the six sides mapped to
        // six different world directions.
        Direction front = facing.getAxis().isHorizontal() ? facing : Direction.NORTH;
        return switch (this) {
            case FRONT -> front;
            case BACK -> front.getOpposite();
            // Sides are as seen by someone looking at the front: facing NORTH, LEFT is EAST.
            case LEFT -> front.getClockWise();
            case RIGHT -> front.getCounterClockWise();
            case TOP -> Direction.UP;
            case BOTTOM -> Direction.DOWN;
        };
    }

    /** Inverso de {@link #toDirection}: que lado relativo cai naquela direção do mundo. */
    public static RelativeSide fromDirection(Direction facing, Direction world) {
        for (RelativeSide side : values()) {
            if (side.toDirection(facing) == world) {
                return side;
            }
        }
        // Only reached if no side matched. The six sides cover all six directions, so valid input
        // always matches first.
        return FRONT;
    }

    public Component getName() {
        return Component.translatable("gui.brinotro.side." + name().toLowerCase());
    }

    public static RelativeSide byId(int id) {
        RelativeSide[] all = values();
        // Out-of-range ids clamp to the first or last side instead of throwing.
        return all[Math.max(0, Math.min(all.length - 1, id))];
    }
}
