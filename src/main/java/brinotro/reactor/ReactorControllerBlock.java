/*
 * Defines the reactor controller block: a machine block whose state carries an extra ghost flag
 * that turns off normal rendering, occlusion, light blocking and shading. When the controller
 * block is replaced on the server, its block entity is told to dismantle the shell, and the link
 * core's first slot and every upgrade slot are dropped at the controller's position. On the
 * client, animateTick reads the formed size from the block entity, finds the cube centre from the
 * controller position, facing and size, and spawns particles placed around the core radius that
 * sphereRadius gives. Client config flags decide which effects appear and how many.
 */
package brinotro.reactor;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import brinotro.config.PoeClientConfig;
import brinotro.machine.AbstractMachineBlock;
import brinotro.multiblock.GhostBlocks;
import brinotro.registry.ModSounds;

/**
 * Controller of the reactor multiblock. Can be shown as a ghost block, in which case it lets
 * light through and isn't rendered as a normal block.
 */
public class ReactorControllerBlock extends AbstractMachineBlock {
    /**
     * Built from the one-argument constructor and handed back by codec().
     */
    public static final MapCodec<ReactorControllerBlock> CODEC = simpleCodec(ReactorControllerBlock::new);

    public ReactorControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // setValue works here because createBlockStateDefinition below adds GHOST while the
        // superclass constructor builds the state definition; defaulting to false makes a placed
        // controller render and block light like a normal machine.
        registerDefaultState(defaultBlockState().setValue(GhostBlocks.GHOST, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Calling super first keeps the parent's properties, FACING among them (animateTick reads
        // it), with GHOST added next to them.
        super.createBlockStateDefinition(builder);
        builder.add(GhostBlocks.GHOST);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The block check skips cleanup when only the state changes, such as flipping GHOST or
        // FACING, so the shell is dismantled and items dropped only when the controller itself is
        // replaced, and only on the server.
        if (!level.isClientSide() && !state.is(newState.getBlock())) {
            // Take the shell apart and drop the link core and every upgrade.
            if (level.getBlockEntity(pos) instanceof ReactorControllerBlockEntity reactor) {
                reactor.dismantle();
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), reactor.getLinkCore().getStackInSlot(0));
                // Every upgrade slot is dropped, up to the count slots() reports.
                for (int i = 0; i < reactor.getUpgrades().slots(); i++) {
                    Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), reactor.getUpgrades().getItems().getStackInSlot(i));
                }
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return GhostBlocks.renderShape(state.getValue(GhostBlocks.GHOST));
    }

    @Override
    protected VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
        // The parent's shape is passed in so GhostBlocks can hand it back for a non-ghost
        // controller.
        return GhostBlocks.occlusionShape(state.getValue(GhostBlocks.GHOST), super.getOcclusionShape(state, level, pos));
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        // A ghost controller lets skylight through; otherwise the parent decides.
        return state.getValue(GhostBlocks.GHOST) || super.propagatesSkylightDown(state, level, pos);
    }

    @Override
    protected int getLightBlock(BlockState state, BlockGetter level, BlockPos pos) {
        // A ghost controller blocks no light at all.
        return state.getValue(GhostBlocks.GHOST) ? 0 : super.getLightBlock(state, level, pos);
    }

    @Override
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        // 1.0 is full brightness, so a ghost controller casts no ambient-occlusion darkening on
        // its neighbours.
        return state.getValue(GhostBlocks.GHOST) ? 1.0F : super.getShadeBrightness(state, level, pos);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ReactorControllerBlockEntity(pos, state);
    }

    /** world-unit radius of the core sphere for a cube of edge {@code size}; 0 for unknown sizes. */
    public static float sphereRadius(int size) {
        // Sizes match the edge lengths the item cycles through; for example a 7-wide cube gets a
        // 1.6-block core. Any other size gives 0, so link orbs would start just 0.3 from the
        // centre.
        return switch (size) {
            case 3 -> 0.4F;
            case 5 -> 1.0F;
            case 7 -> 1.6F;
            case 9 -> 2.2F;
            case 11 -> 2.9F;
            case 15 -> 4.0F;
            default -> 0F;
        };
    }

    @Override
    public SoundEvent loopSound(BlockState state) {
        return ModSounds.REACTOR_LOOP.get();
    }

    @Override
    public float loopVolume(BlockState state) {
        return 0.6F;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // A formed size of 0 means no shell is formed, so nothing is spawned.
        if (!(level.getBlockEntity(pos) instanceof ReactorControllerBlockEntity reactor) || reactor.getFormedSize() == 0) {
            return;
        }
        int size = reactor.getFormedSize();
        // The same centre calculation the builder uses to lay out the cube, so particles line up
        // with the built shell.
        Vec3 center = Vec3.atCenterOf(ReactorValidator.center(pos, state.getValue(FACING), size));

        // power orbs streaming out to every active link in this dimension
        if (reactor.isTransmitting() && PoeClientConfig.LINK_PARTICLES.get()) {
            // Only the first activeLinkCount() links get orbs.
            for (GlobalPos link : reactor.getLinks().subList(0, reactor.activeLinkCount())) {
                // Links in other dimensions are skipped; each remaining link gets an orb on a 1 in
                // 2 chance per tick, or 1 in 4 with reduced effects.
                if (!link.dimension().equals(level.dimension()) || random.nextInt(PoeClientConfig.REDUCED_EFFECTS.get() ? 4 : 2) != 0) {
                    continue;
                }
                Vec3 toBattery = Vec3.atCenterOf(link.pos()).subtract(center).normalize();
                // start just outside the core sphere and fly towards the link
                Vec3 start = center.add(toBattery.scale(sphereRadius(size) + 0.3));
                // Orbs travel 0.25 blocks per tick outward along the unit direction; for size 5
                // they start 1.3 blocks from the centre.
                Vec3 velocity = toBattery.scale(0.25);
                level.addParticle(ParticleTypes.END_ROD, start.x, start.y, start.z, velocity.x, velocity.y, velocity.z);
            }
        }

        // The link orbs above depend on isTransmitting; everything below also needs the
        // reactor-particle setting and an active reactor.
        if (!PoeClientConfig.REACTOR_PARTICLES.get() || !reactor.isActive()) {
            return;
        }
        float radius = sphereRadius(size);

        // inward swirl: orbs spawned outside the core drifting back towards its centre
        int swarm = PoeClientConfig.REDUCED_EFFECTS.get() ? 1 : 3 + size / 3;
        // Swarm size is 1 with reduced effects, else 3 + size / 3 in integer division: size 9
        // gives 6 orbs, size 15 gives 8.
        for (int i = 0; i < swarm; i++) {
            Vec3 dir = new Vec3(random.nextGaussian(), random.nextGaussian(), random.nextGaussian()).normalize();
            // Orbs appear between radius + 0.8 and radius + 2.0 blocks from the centre, in a
            // direction spread evenly by the normalised Gaussian vector.
            double distance = radius + 0.8 + random.nextDouble() * 1.2;
            Vec3 start = center.add(dir.scale(distance));
            // Negative scale points the velocity back at the centre, at 0.04 to 0.08 blocks per
            // tick.
            Vec3 velocity = dir.scale(-0.04 - random.nextDouble() * 0.04);
            level.addParticle(ParticleTypes.END_ROD, start.x, start.y, start.z, velocity.x, velocity.y, velocity.z);
        }

        // a spark on one of the cube's vertical edges, one block above the bottom corner
        if (random.nextInt(3) == 0) {
            double h = (size - 1) / 2.0;
            double sx = random.nextBoolean() ? 1 : -1;
            double sz = random.nextBoolean() ? 1 : -1;
            // The two random signs pick one of the four vertical edges; for size 5, h is 2.0 and
            // the spark sits 2 blocks out on x and z and 1 block below the centre.
            Vec3 arm = center.add(sx * h, -h + 1, sz * h);
            level.addParticle(ParticleTypes.ELECTRIC_SPARK, arm.x, arm.y, arm.z, 0, 0, 0);
        }
    }
}
