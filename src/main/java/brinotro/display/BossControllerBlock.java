/*
 * Controller block for a boss-sized specimen capsule. Its block state holds a facing and the
 * shared FORMED flag, and each instance gets a BossControllerBlockEntity. On the server, the
 * ticker passes every tick to the block entity if it implements ServerTickable. A click without an
 * item opens the block entity's menu and sends the position along. When the controller is replaced
 * by a different block, it first drops the specimen and then, if the structure was formed,
 * un-forms it from its own position and facing.
 */
package brinotro.display;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

import brinotro.machine.ServerTickable;

/**
 * Controller of the Containment Chamber: a boss-sized specimen capsule, at the front of the
 * 5x5x5 structure of {@link BossStructure}. {@link BossPartBlock#FORMED} tells whether the structure
 * is complete; the block entity checks that from time to time.
 */
public class BossControllerBlock extends HorizontalDirectionalBlock implements EntityBlock {

    public static final MapCodec<BossControllerBlock> CODEC = simpleCodec(BossControllerBlock::new);

    public BossControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // FORMED belongs to BossPartBlock, so it must also be added in createBlockStateDefinition;
        // otherwise setValue would throw for an unknown property.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(BossPartBlock.FORMED, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, BossPartBlock.FORMED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front faces the placer: a player looking north places a controller facing south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BossControllerBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Clients get no ticker at all. On the server the level is cast to ServerLevel, and any
        // block entity that is not ServerTickable is skipped.
        return level.isClientSide() ? null : (l, pos, s, be) -> {
            if (be instanceof ServerTickable tickable) {
                tickable.serverTick((ServerLevel) l);
            }
        };
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // This openMenu overload writes the block position into the opening packet's extra data,
        // for the client-side menu to read.
        if (player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof BossControllerBlockEntity controller) {
            serverPlayer.openMenu(controller, pos);
        }
        // Returns success on both sides, so the client does not fall through to other handling.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    /** Without the controller, the specimen drops out and the structure shows again. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Runs only when the block itself changes, not when only its state changes (for example,
        // FORMED or FACING being set). Otherwise re-forming would drop the specimen.
        if (!state.is(newState.getBlock())) {
            if (level.getBlockEntity(pos) instanceof BossControllerBlockEntity controller) {
                controller.dropSpecimen();
            }
            // Un-forming is skipped for a controller that was never formed; the facing lets the
            // structure be located relative to the front.
            if (state.getValue(BossPartBlock.FORMED)) {
                BossStructure.setFormed(level, pos, state.getValue(FACING), false);
            }
        }
        // The parent's onRemove comes last because it removes the block entity, which the steps
        // above still read.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
