package brinotro.display;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import brinotro.machine.AbstractMachineBlock;

/**
 * The display stands, one block per {@link DisplayKind}. Clicking with an item puts it in the first
 * free place (armour always goes to its own place, swapping with the piece that was there). An empty
 * hand opens the screen; with Shift it takes the last item placed, and on the Armour Stand it swaps
 * everything with what the player wears.
 */
public class DisplayBlock extends AbstractMachineBlock {

    private final DisplayKind kind;

    public DisplayBlock(DisplayKind kind, BlockBehaviour.Properties properties) {
        super(properties);
        this.kind = kind;
    }

    public DisplayKind kind() {
        return kind;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return simpleCodec(props -> new DisplayBlock(kind, props));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DisplayBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        if (stack.isEmpty() || !(level.getBlockEntity(pos) instanceof DisplayBlockEntity display)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        int slot = display.freeSlotFor(stack);
        if (slot < 0 || !kind.accepts(slot, stack)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide()) {
            ItemStack old = display.swap(slot, stack);
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
            give(player, hand, old);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof DisplayBlockEntity display)) {
            return super.useWithoutItem(state, level, pos, player, hit);
        }
        if (!player.isShiftKeyDown()) {
            // The client menu reads the kind and then the position from the extra data.
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.openMenu(display, buf -> {
                    buf.writeVarInt(kind.ordinal());
                    buf.writeBlockPos(pos);
                });
            }
            return InteractionResult.sidedSuccess(level.isClientSide());
        }
        if (!level.isClientSide()) {
            if (kind == DisplayKind.ARMOR) {
                swapArmor(display, player);
            } else {
                int last = display.lastFilled();
                if (last >= 0) {
                    give(player, InteractionHand.MAIN_HAND, display.swap(last, ItemStack.EMPTY));
                }
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    /** Swaps the four pieces the player wears with those on the Armour Stand. */
    public static void swapArmor(DisplayBlockEntity display, Player player) {
        for (int i = 0; i < DisplayKind.ARMOR_SLOTS.length; i++) {
            EquipmentSlot slot = DisplayKind.ARMOR_SLOTS[i];
            ItemStack worn = player.getItemBySlot(slot);
            player.setItemSlot(slot, display.swap(i, worn));
        }
    }

    /** Gives the item back to the player: into the hand if it is empty, otherwise into the inventory. */
    private static void give(Player player, InteractionHand hand, ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }
        if (player.getItemInHand(hand).isEmpty()) {
            player.setItemInHand(hand, stack);
        } else if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof DisplayBlockEntity display) {
            display.dropAll();
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
