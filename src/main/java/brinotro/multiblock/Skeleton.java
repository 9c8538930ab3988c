package brinotro.multiblock;

import org.joml.Vector3f;

/** The data types behind skeleton builders. */
public final class Skeleton {
    /** Not instantiable. */
    private Skeleton() {
    }

    /**
     * One reference to a module model.
     */
    public interface ModuleRef {
        /** The module's path. */
        String path();

        /** The module's anchor height. */
        float anchorY();
    }

    /**
     * A straight segment between two points, drawn with a module model at the given scale.
     */
    public record Segment(ModuleRef module, Vector3f a, Vector3f b, float scale) {
        /** Segment length. */
        public float length() {
            // The copy of b matters because JOML's sub changes the receiver in place. Without it,
            // b would be overwritten.
            return new Vector3f(b).sub(a).length();
        }
    }

    /** A module model placed at {@code pos}, turned by {@code yaw}, optionally flipped, with a
     *  per-axis {@code scale}. */
    public record Node(ModuleRef module, Vector3f pos, float yaw, boolean flip, Vector3f scale) {
        /** Uniform-scale convenience for call sites with a single multiplier. */
        public Node(ModuleRef module, Vector3f pos, float yaw, boolean flip, float scale) {
            // A fresh vector is built per node, so scale 2 gives (2, 2, 2), and no vector is
            // shared between nodes.
            this(module, pos, yaw, flip, new Vector3f(scale, scale, scale));
        }
    }
}
