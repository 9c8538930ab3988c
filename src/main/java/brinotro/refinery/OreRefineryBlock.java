package brinotro.refinery;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import brinotro.item.TierCoreItem;
import brinotro.machine.AbstractMachineBlock;
import brinotro.registry.ModSounds;

/**
 * Controller of the Ore Refinery, at the front corner of the 2x2x2 structure of
 * {@link OreRefineryStructure}. FORMED tells whether the structure is complete. On the client the tick
 * advances the lines between syncs; when broken, the structure shows again. A tier core used on the
 * controller levels the refinery up instead of opening the screen.
 */
public class OreRefineryBlock extends AbstractMachineBlock {

    public static final BooleanProperty FORMED = BooleanProperty.create("formed");

    public OreRefineryBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FORMED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(FORMED);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return simpleCodec(OreRefineryBlock::new);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new OreRefineryBlockEntity(pos, state);
    }

    /** The refinery of the controller, or of the formed structure the block belongs to, or null. */
    @Nullable
    public static OreRefineryBlockEntity refineryAt(Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof OreRefineryBlockEntity refinery
                ? refinery : OreRefineryStructure.findController(level, pos);
    }

    /** The core goes on to the item's {@code useOn}, which levels the refinery up. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        return stack.getItem() instanceof TierCoreItem
                ? ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION
                : super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    @Override
    public SoundEvent loopSound(BlockState state) {
        return ModSounds.PROCESSOR_LOOP.get();
    }

    @Override
    protected void clientTick(BlockEntity be) {
        if (be instanceof OreRefineryBlockEntity refinery) {
            refinery.clientTick();
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!level.isClientSide() && !state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof OreRefineryBlockEntity refinery) {
            refinery.onBroken(level);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
