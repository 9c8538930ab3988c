/*
 * Defines the planter's casing block. It draws on the machine base for facing, the active state
 * and the looping sound, and it creates a PlanterBlockEntity. The outline and collision shapes are
 * built once in local space, and FacingShapes returns the copy for the current FACING. On the
 * client, animateTick asks the block entity whether it has water and drips particles from two
 * nozzles. The comparator output is read from the same block entity.
 */
package brinotro.planter;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import brinotro.config.PoeClientConfig;
import brinotro.machine.AbstractMachineBlock;
import brinotro.machine.FacingShapes;
import brinotro.registry.ModSounds;

public class PlanterBlock extends AbstractMachineBlock {
    /**
     * simpleCodec rebuilds the block from its properties alone, which matches the single
     * constructor.
     */
    public static final MapCodec<PlanterBlock> CODEC = simpleCodec(PlanterBlock::new);

    public PlanterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public SoundEvent loopSound(BlockState state) {
        return ModSounds.PROCESSOR_LOOP.get();
    }

    @Override
    public float loopVolume(BlockState state) {
        // A fixed quiet level for the looping processor sound, whatever the state.
        return 0.18F;
    }

    /**
     * The outline treats the tank as one solid box, while the collision shape below leaves it
     * hollow.
     */
    private static final FacingShapes SHAPE = new FacingShapes(Shapes.or(
        box(0.0D, 0.0D, 0.0D, 16.0D, 3.6D, 16.0D), // base
        box(0.2D, 3.6D, 0.2D, 15.8D, 10.8D, 15.8D), // tank
        box(0.4D, 10.8D, 2.0D, 15.6D, 13.0D, 14.0D) // cabinet
    ));

    /**
     * Collision leaves the tank hollow: the base, four thin walls, a thin deck on top and the
     * cabinet.
     */
    private static final FacingShapes COLLISION = new FacingShapes(Shapes.or(
        box(0.0D, 0.0D, 0.0D, 16.0D, 3.6D, 16.0D),
        box(0.2D, 3.6D, 0.2D, 15.8D, 10.8D, 0.8D),
        box(0.2D, 3.6D, 15.2D, 15.8D, 10.8D, 15.8D),
        box(0.2D, 3.6D, 0.8D, 0.8D, 10.8D, 15.2D),
        box(15.2D, 3.6D, 0.8D, 15.8D, 10.8D, 15.2D),
        box(0.2D, 10.2D, 0.2D, 15.8D, 10.8D, 15.8D),
        box(0.4D, 10.8D, 2.0D, 15.6D, 13.0D, 14.0D)
    ));

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Both shapes are looked up by the FACING value, so a turned casing gets matching rotated
        // boxes.
        return SHAPE.get(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return COLLISION.get(state.getValue(FACING));
    }

    /** Water dripping from the two nozzles while the planter runs with water. */
    private static final double[][] NOZZLES = { { 8.0D, 9.3D, 3.1D }, { 8.0D, 9.3D, 12.9D } };

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Particles only appear while the machine is active, and the client's reduced-effects
        // option turns them off entirely.
        if (!state.getValue(ACTIVE) || PoeClientConfig.REDUCED_EFFECTS.get()) {
            return;
        }
        // If there is no planter entity at this position, or it has no water, nothing drips.
        if (!(level.getBlockEntity(pos) instanceof PlanterBlockEntity planter) || !planter.hasWater()) {
            return;
        }
        Direction facing = state.getValue(FACING);
        for (double[] n : NOZZLES) {
            // Each nozzle skips one tick in three at random, so it drips on about two thirds of
            // the ticks.
            if (random.nextInt(3) == 0) {
                continue;
            }
            // Each nozzle is jittered by up to 0.2 pixels on x and z, converted from pixels to
            // block units and turned with the casing. A nozzle at x=8 facing NORTH lands at 0.5,
            // and facing SOUTH its z of 3.1/16 becomes 1 - 3.1/16.
            double[] r = PlanterLayout.rotate((n[0] + (random.nextDouble() - 0.5D) * 0.4D) / 16.0D,
                (n[2] + (random.nextDouble() - 0.5D) * 0.4D) / 16.0D, facing);
            level.addParticle(ParticleTypes.FALLING_WATER,
                pos.getX() + r[0], pos.getY() + n[1] / 16.0D, pos.getZ() + r[1], 0.0D, 0.0D, 0.0D);
        }
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PlanterBlockEntity(pos, state);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // Any other block entity at this position gives a signal of 0.
        return level.getBlockEntity(pos) instanceof PlanterBlockEntity planter
            ? planter.comparatorSignal() : 0;
    }
}
