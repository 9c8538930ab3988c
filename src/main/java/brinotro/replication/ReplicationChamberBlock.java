/*
 * Handles the replication chamber block: a held fluid container is used against the chamber's XP
 * handler, any other item goes on to the default block interaction, and the machine plays the
 * processor loop sound while running.
 */
package brinotro.replication;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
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

import brinotro.fluid.FluidInteraction;
import brinotro.machine.AbstractMachineBlock;
import brinotro.registry.ModSounds;

/** Câmara de Replicação; a tela e o tick vêm de {@link AbstractMachineBlock}. */
public class ReplicationChamberBlock extends AbstractMachineBlock {

    public ReplicationChamberBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return simpleCodec(ReplicationChamberBlock::new);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ReplicationChamberBlockEntity(pos, state);
    }

    /** Balde (ou outro recipiente) na Câmara tira o XP prensado; o resto abre a tela. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Checks a copy with count 1, so a stack of containers is tested as a single item and the
        // held stack is not changed.
        if (FluidUtil.getFluidHandler(stack.copyWithCount(1)).isEmpty()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // Only the server moves the fluid; the client returns success without touching the
        // handler.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof ReplicationChamberBlockEntity chamber) {
            FluidInteraction.useContainer(player, hand, chamber.getXpHandler());
        }
        // Success on both sides stops the default interaction for containers.
        return ItemInteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    public SoundEvent loopSound(BlockState state) {
        // The same loop sound the ore refinery uses.
        return ModSounds.PROCESSOR_LOOP.get();
    }
}
