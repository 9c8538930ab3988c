/*
 * Client-side block behaviour for the experience distiller, backed by one
 * ExperienceDistillerBlockEntity per placed block, which holds the tank. Right-clicks with a fluid
 * container reach that tank only on the server. The FACING state property picks the collision
 * shape from precomputed per-facing variants, and the ACTIVE property gates the client particle
 * effect.
 */
package brinotro.distiller;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.fluids.FluidUtil;

import org.joml.Vector3f;

import brinotro.fluid.FluidInteraction;
import brinotro.machine.AbstractMachineBlock;
import brinotro.machine.FacingShapes;
import brinotro.registry.ModSounds;

/**
 * The experience distiller: fluid containers used on it interact with its tank, and while active it
 * plays the processor loop sound and shows bubble particles.
 */
public class ExperienceDistillerBlock extends AbstractMachineBlock {

    /**
     * The state is ignored, so the same registered sound is returned whether or not the distiller
     * is active.
     */
    @Override
    public SoundEvent loopSound(BlockState state) {
        return ModSounds.PROCESSOR_LOOP.get();
    }

    /**
     * Three boxes in sixteenths of a block: a low base covering nearly the whole footprint up to
     * 3.8 high, a tall body from x 6 to 15.4, and a narrower column from x 0.7 to 5.3. getShape
     * looks up the variant by facing.
     */
    private static final FacingShapes SHAPES = new FacingShapes(
            Shapes.or(
                    Block.box(0.3, 0.0, 0.8, 15.7, 3.8, 15.2),
                    Block.box(6, 3, 3.4, 15.4, 13.6, 12.6),
                    Block.box(0.7, 3.8, 4.3, 5.3, 13.2, 11.7)));

    /**
     * Dust colour given as red, green and blue components in 0 to 1, with particle scale 0.6.
     */
    private static final DustParticleOptions BUBBLE =
            new DustParticleOptions(new Vector3f(0.75f, 1.0f, 0.3f), 0.6f);

    public ExperienceDistillerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // The codec rebuilds the block through the properties constructor, so it carries no other
        // data.
        return simpleCodec(ExperienceDistillerBlock::new);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The entity holds the tank that useItemOn reads, so fluid interaction depends on it being
        // present.
        return new ExperienceDistillerBlockEntity(pos, state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
                                  CollisionContext context) {
        return SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                              BlockPos pos, Player player, InteractionHand hand,
                                              BlockHitResult hit) {
        // Items without a fluid handler fall through to the default block interaction; fluid
        // containers fill from or drain into the distiller's tank on the server.
        if (FluidUtil.getFluidHandler(stack.copyWithCount(1)).isEmpty()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // If the entity is missing or of another type, nothing is transferred, yet the result
        // below still reports success.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof ExperienceDistillerBlockEntity be) {
            FluidInteraction.useContainer(player, hand, be.getTank());
        }
        // sidedSuccess yields SUCCESS on the client and CONSUME on the server.
        return ItemInteractionResult.sidedSuccess(level.isClientSide());
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (!state.getValue(ACTIVE)) {
            return;
        }
        // Two particles per animation tick, with x and z each between 0.38 and 0.62 into the block
        // and y between 0.3 and 0.6, rising at 0.04 per tick.
        for (int i = 0; i < 2; i++) {
            level.addParticle(BUBBLE,
                    pos.getX() + 0.38 + random.nextDouble() * 0.24,
                    pos.getY() + 0.3 + random.nextDouble() * 0.3,
                    pos.getZ() + 0.38 + random.nextDouble() * 0.24,
                    0, 0.04, 0);
        }
    }
}
