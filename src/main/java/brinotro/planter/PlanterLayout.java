package brinotro.planter;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import brinotro.machine.AbstractMachineBlock;

/**
 * The layout of the bed.
 *
 * <p>The bed spans x,z 2.2-13.8 pixels at height 3.6, so it is 11.6 pixels wide.
 *
 * <p>Positions are computed in local space and rotated by the casing's facing.
 */
public final class PlanterLayout {
    private PlanterLayout() {}

    public static final float BED_MIN = 2.2F;
    public static final float BED_MAX = 13.8F;
    public static final float BED_Y = 3.6F;

    /** Headroom above the bed, in pixels. */
    public static final float CLEAR = 5.4F;
    public static final float SOIL_HEIGHT = 0.45F;
    /**
     * One pixel expressed in block units.
     */
    public static final float SOIL_MAX = 1.0f / 16.0f;

    /** Which cells of the 3x3 grid hold the plots, per plot count. */
    private static final int[][] CELLS = {
        {}, { 4 }, { 4, 3 }, { 3, 4, 5 }, { 3, 4, 5, 1 }, { 1, 3, 4, 5, 7 },
        { 0, 2, 3, 4, 5, 6 }, { 0, 2, 3, 4, 5, 6, 8 }, { 0, 1, 2, 3, 5, 6, 7, 8 }, { 0, 1, 2, 3, 4, 5, 6, 7, 8 },
    };

    /** Cell index for a plot, or -1 when the plot is not part of this bed. */
    public static int cell(int plotCount, int plot) {
        // The count is clamped to 0..PLOTS. Plots beyond the row's length get -1.
        int[] cells = CELLS[Math.max(0, Math.min(PlanterBlockEntity.PLOTS, plotCount))];
        return plot < cells.length ? cells[plot] : -1;
    }

    /** Cell width for a count; a single plot gets a wider cell. */
    public static float cellWidth(int plotCount) {
        float base = 0.22233334F;
        // A single plot gets 0.22233334 × 2.6 ≈ 0.578 blocks.
        return plotCount <= 1 ? base * 2.6F : base;
    }

    /** Height of a plot's soil (45% of its width, capped at 1/16). */
    public static float soilHeight(float cellWidth) {
        // For 0.2223 × 0.45 ≈ 0.1, the result is capped to 0.0625, so both widths used here get
        // one pixel of soil.
        return Math.min(cellWidth * SOIL_HEIGHT, SOIL_MAX);
    }

    /**
     * Display scale for a plant: no wider than its cell, and small enough that the plant fits
     * in the headroom above its soil.
     */
    public static float scale(float cellWidth, float clear, float plantHeight) {
        // Plants shorter than one block are scaled as if one block tall. For 9 plots and height 1,
        // min(0.2223, 0.3375 − 0.0625) gives 0.2223.
        return Math.min(cellWidth, (clear - soilHeight(cellWidth)) / Math.max(1.0F, plantHeight));
    }

    public static float scale(int plotCount, float plantHeight) {
        // CLEAR is converted from pixels to blocks: 5.4 / 16 = 0.3375.
        return scale(cellWidth(plotCount), CLEAR / 16.0F, plantHeight);
    }

    /** Centre of a plot's cell, in local x,z. */
    public static float[] cellCenter(int count, int plot) {
        int cell = cell(count, plot);
        if (cell < 0) {
            // Plots outside the bed fall back to the block centre.
            return new float[] { 0.5F, 0.5F };
        }
        // This is the bed width split in three: 11.6 / 3 ≈ 3.867 px.
        float w = 3.8666668F;
        // Cell 4 gives 2.2 + 3.867 + 1.933 = 8.0 px, the centre. A single plot is always centred.
        float x = count <= 1 ? 8.0F : BED_MIN + w * (cell % 3) + w / 2.0F;
        float z = count <= 1 ? 8.0F : BED_MIN + w * (cell / 3) + w / 2.0F;
        return new float[] { x / 16.0F, z / 16.0F };
    }

    /** Centre of a plot on top of its soil, turned by the casing's facing. */
    public static double[] plotCenter(int count, int plot, BlockState state) {
        float[] c = cellCenter(count, plot);
        Direction facing = state.hasProperty(AbstractMachineBlock.FACING)
            ? state.getValue(AbstractMachineBlock.FACING) : Direction.NORTH;
        double[] r = rotate(c[0], c[1], facing);
        // The height is the bed top plus the soil: 3.6 / 16 + 1/16 blocks.
        return new double[] { r[0], BED_Y / 16.0F + soilHeight(cellWidth(count)), r[1] };
    }

    /** Rotates a local x,z point to match the casing's FACING. */
    public static double[] rotate(double x, double z, Direction facing) {
        // This turns about the block centre. NORTH, and any vertical facing, is the identity,
        // matching yaw 0.
        return switch (facing) {
            case SOUTH -> new double[] { 1.0D - x, 1.0D - z };
            case WEST -> new double[] { z, 1.0D - x };
            case EAST -> new double[] { 1.0D - z, x };
            default -> new double[] { x, z };
        };
    }

    /** The casing's FACING as a model yaw about +Y. */
    public static float yaw(Direction facing) {
        return switch (facing) {
            case SOUTH -> 180.0F;
            case WEST -> 90.0F;
            case EAST -> -90.0F;
            default -> 0.0F;
        };
    }
}
