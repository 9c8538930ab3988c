/*
 * Defines the cryo freezer block, a 2x2x2 machine built on the shared two-by-two machine base,
 * whose master part holds the CryoFreezerBlockEntity. A fluid container used on any part goes to
 * the master's reservoir, and other items get the base machine behaviour. Only the master plays
 * the loop sound and, while ACTIVE, spawns snowflake particles around the machine.
 */
package brinotro.freezer;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.fluids.FluidUtil;

import brinotro.machine.TwoByTwoMachineBlock;
import brinotro.registry.ModSounds;
import brinotro.research.ResearchLabBlock;

public class CryoFreezerBlock extends TwoByTwoMachineBlock {

    /** Uma caixa so, cobrindo o volume 2x2x2 inteiro. */
    private static final double[][] BOXES = {
            {0, 0, 0, 32, 32, 32},
    };

    public CryoFreezerBlock(BlockBehaviour.Properties properties) {
        super(properties, BOXES);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return simpleCodec(CryoFreezerBlock::new);
    }

    @Override
    protected BlockEntity createMaster(BlockPos pos, BlockState state) {
        return new CryoFreezerBlockEntity(pos, state);
    }

    @Override
    public SoundEvent loopSound(BlockState state) {
        // So o mestre toca o som em loop.
        return state.getValue(PART).isMaster() ? ModSounds.PROCESSOR_LOOP.get() : null;
    }

    /**
     * Item com fluido interage com o reservatorio do mestre; o resto segue
     * para o comportamento padrao da maquina.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // The lookup starts from whichever part was clicked, so clicking any of the eight blocks
        // reaches the same reservoir.
        CryoFreezerBlockEntity freezer = masterEntity(level, pos, state, CryoFreezerBlockEntity.class);
        // The isPresent check limits this path to items that carry a fluid handler. If the
        // transfer fails, for example because the tank is full or empty, control falls through to
        // the default machine use.
        if (freezer != null
                && FluidUtil.getFluidHandler(stack).isPresent()
                && FluidUtil.interactWithFluidHandler(player, hand, freezer.getFluidHandler())) {
            return ItemInteractionResult.sidedSuccess(level.isClientSide());
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    /**
     * Enquanto ativo, o mestre solta flocos de neve pela frente e pelo topo.
     */
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Non-master parts and idle machines return early, so each active machine spawns particles
        // only once per tick.
        if (!state.getValue(PART).isMaster() || !state.getValue(ACTIVE)) {
            return;
        }
        Direction facing = state.getValue(FACING);
        Direction right = facing.getCounterClockWise();
        // far is the offset of the diagonally opposite part, and half of it moves the master's
        // block centre to the middle of the 2x2 footprint. For example, an x offset of 1 puts cx
        // 0.5 further along x.
        BlockPos far = ResearchLabBlock.partOffset(facing, ResearchLabBlock.Part.P111);
        double cx = pos.getX() + 0.5 + far.getX() * 0.5;
        double cz = pos.getZ() + 0.5 + far.getZ() * 0.5;
        // On about half the ticks, a flake appears 1.05 blocks out from the centre along facing,
        // just past the front face. Math.abs on the right-hand step confines the ±0.6 random
        // spread to the sideways axis. For a north-facing machine, fz is cz minus 1.05 and fx is
        // cx ± 0.6.
        if (random.nextInt(2) == 0) {
            double fx = cx + facing.getStepX() * 1.05
                    + (random.nextDouble() - 0.5) * 1.2 * Math.abs(right.getStepX());
            double fz = cz + facing.getStepZ() * 1.05
                    + (random.nextDouble() - 0.5) * 1.2 * Math.abs(right.getStepZ());
            level.addParticle(ParticleTypes.SNOWFLAKE, fx, pos.getY() + 0.3 + random.nextDouble() * 0.4,
                    fz, facing.getStepX() * 0.01, -0.01, facing.getStepZ() * 0.01);
        }
        // On about a third of the ticks, a flake rises from just above the two-block-tall top, at
        // y+2.05, spread ±0.7 on both horizontal axes and drifting up at 0.04.
        if (random.nextInt(3) == 0) {
            level.addParticle(ParticleTypes.SNOWFLAKE,
                    cx + (random.nextDouble() - 0.5) * 1.4, pos.getY() + 2.05,
                    cz + (random.nextDouble() - 0.5) * 1.4, 0.0, 0.04, 0.0);
        }
    }
}
