/*
 * A solar panel block of a given tier whose block entity is a RenewableBlockEntity, with a fixed
 * outline made of a base, a central post and a top plate. Using a Lunar Lens on it asks the block
 * entity, on the server, to install the lens. If that succeeds, one lens is consumed, a chime may
 * play and a message appears; if not, a warning message appears instead. Any other held item falls
 * through to the parent machine block's handling.
 */
package brinotro.renewable;

import com.mojang.serialization.MapCodec;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import brinotro.machine.AbstractMachineBlock;
import brinotro.machine.MachineSounds;
import brinotro.registry.ModItems;

/**
 * Painel solar de um tier. Clicar com a Lente Lunar instala a lente no painel e consome o item.
 */
public class SolarPanelBlock extends AbstractMachineBlock implements RenewableBlock {
    /** Base, haste central e placa no topo. */
    private static final VoxelShape SHAPE = Shapes.or(
            box(0, 0, 0, 16, 5, 16),
            box(6, 5, 6, 10, 12, 10),
            box(0, 10.5, 0, 16, 16, 16)
    );
    /**
     * Kept on the block because simpleCodec only supplies Properties, so codec() must capture it
     * to rebuild a panel of the same tier.
     */
    private final int tier;

    public SolarPanelBlock(int tier, Properties properties) {
        super(properties);
        this.tier = tier;
    }

    @Override public int getTier() { return tier; }
    @Override public boolean isSolar() { return true; }

    @Override protected MapCodec<? extends BaseEntityBlock> codec() {
        return BlockBehaviour.simpleCodec(props -> new SolarPanelBlock(tier, props));
    }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RenewableBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Only the Lunar Lens is handled here; every other item keeps the parent block's
        // behaviour.
        if (!stack.is(ModItems.LUNAR_LENS.get())) {
            return super.useItemOn(stack, state, level, pos, player, hand, hit);
        }
        // The work runs only on the server. It is also skipped when the position holds no
        // RenewableBlockEntity, yet the method still returns success below.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof RenewableBlockEntity installed) {
            // When this returns false, the lens is not consumed and only the yellow message is
            // shown.
            if (installed.installLunarLens()) {
                stack.consume(1, player);
                // The chime depends on MachineSounds accepting this block entity. A null player
                // makes the sound reach everyone nearby, the user included.
                if (MachineSounds.allowed(level.getBlockEntity(pos))) {
                    level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0F, 1.2F);
                }
                // The true flag shows the text on the action bar rather than in chat.
                player.displayClientMessage(Component.translatable("message.brinotro.lunar_lens.installed")
                        .withStyle(ChatFormatting.LIGHT_PURPLE), true);
            } else {
                player.displayClientMessage(Component.translatable("message.brinotro.lunar_lens.already")
                        .withStyle(ChatFormatting.YELLOW), true);
            }
        }
        // sidedSuccess gives SUCCESS on the client, which swings the hand, and CONSUME on the
        // server.
        return ItemInteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }
}
