/*
 * Defines a tiered machine block whose block entity holds one fluid tank. Using an item on it
 * first checks whether a single copy of that item exposes a fluid handler. If it does not, the
 * interaction falls through to the default block use from the base class. If it does, the server
 * runs the container exchange against the block entity's tank, and both sides report success so
 * the hand swings.
 */
package brinotro.fluid;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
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

import brinotro.machine.AbstractMachineBlock;

/**
 * Fluid tank of one tier (1 to 5). Fluid containers used on it fill or empty the
 * tank; any other interaction opens the screen.
 */
public class FluidTankBlock extends AbstractMachineBlock {

    /**
     * The tier is stored on the block instance, not in the block state, so each tier needs its own
     * registered block.
     */
    private final int tier;

    public FluidTankBlock(int tier, BlockBehaviour.Properties properties) {
        super(properties);
        this.tier = tier;
    }

    public int getTier() {
        return tier;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // The lambda captures this instance's tier, so a block rebuilt from properties keeps it: a
        // tier 3 tank decodes back to a tier 3 tank.
        return simpleCodec(props -> new FluidTankBlock(tier, props));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FluidTankBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Checking a one-item copy asks whether a single container holds or accepts fluid, even
        // when the held stack is larger, and leaves the held stack unchanged.
        if (FluidUtil.getFluidHandler(stack.copyWithCount(1)).isEmpty()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // Only the server changes the tank. The instanceof check also skips the exchange when the
        // position has no tank entity, and success is still returned.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof FluidTankBlockEntity tank) {
            FluidInteraction.useContainer(player, hand, tank.getTank());
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide());
    }
}
