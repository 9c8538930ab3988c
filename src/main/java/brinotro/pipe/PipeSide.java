package brinotro.pipe;

import net.minecraft.util.StringRepresentable;

/** What a pipe is touching on one face. */
public enum PipeSide implements StringRepresentable {
    /** Nothing; or disabled by hand. */
    NONE("none"),
    /** Another pipe: connect and join the network across that face. */
    PIPE("pipe"),
    /** An adjacent machine's tank: filled from the network, or drained when it only outputs. */
    MACHINE("machine"),
    /** Same machine connection, but pull-only: never filled. */
    EXTRACT("extract");

    private final String name;

    PipeSide(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        // These names are the block-state values written to saves and used by models, so renaming
        // them breaks existing pipes.
        return name;
    }

    /**
     * Decides which arms appear in the shape.
     */
    public boolean connected() {
        return this != NONE;
    }
}
