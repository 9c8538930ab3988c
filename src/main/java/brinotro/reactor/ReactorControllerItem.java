/*
 * Controller item that either places the controller normally or, while sneaking, cycles the stored
 * cube size or builds the whole reactor. The size lives in the REACTOR_SIZE data component, and
 * getSize falls back to 5 when it is absent or rejected by the validator. Building runs on the
 * server only: the controller spot comes from the clicked block and face, ReactorBuilder.plan lays
 * out the cube facing the player, firstObstruction can abort it, survival players are charged for
 * casings, glass and stabilizers, and ReactorBuilder.place raises the shell with the glass count
 * actually taken. The tooltip runs the same plan at the origin to show part counts.
 */
package brinotro.reactor;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import brinotro.item.DescribedBlockItem;
import brinotro.registry.ModDataComponents;
import brinotro.registry.ModItems;

/**
 * Reactor controller item that can also build the whole shell. Sneak + use on a block builds a
 * reactor of the held size facing the player; sneak + use in the air cycles the size
 * (3/5/7/9/11/15).
 */
public class ReactorControllerItem extends DescribedBlockItem {
    public ReactorControllerItem(Block block, Properties properties) {
        super(block, properties);
    }

    public static int getSize(ItemStack stack) {
        int size = stack.getOrDefault(ModDataComponents.REACTOR_SIZE, 5);
        // Any stored value the validator rejects becomes 5, so every caller gets a buildable size.
        return ReactorValidator.isValidSize(size) ? size : 5;
    }

    /** the controller goes one block above the spot next to the clicked face. */
    public static BlockPos controllerPos(BlockPos clicked, Direction face) {
        // For example, clicking the top face of the block at (0, 64, 0) puts the controller at (0,
        // 66, 0).
        return clicked.relative(face).above();
    }

    // size cycle: sneak + use in the air
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!player.isShiftKeyDown()) {
            return super.use(level, player, hand);
        }
        // Steps 3, 5, 7, 9, 11, 15, then back to 3; 15 and any other valid size fall through to
        // the default.
        int next = switch (getSize(stack)) {
            case 3 -> 5;
            case 5 -> 7;
            case 7 -> 9;
            case 9 -> 11;
            case 11 -> 15;
            default -> 3;
        };
        stack.set(ModDataComponents.REACTOR_SIZE.get(), next);
        if (!level.isClientSide()) {
            // The size is passed three times to fill the N×N×N text; true shows it on the action
            // bar.
            player.displayClientMessage(Component.translatable("message.brinotro.reactor.size", next, next, next)
                    .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    // sneak + use on a block builds the reactor; otherwise the block is placed as usual
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        if (player != null && player.isShiftKeyDown()) {
            // Only the server builds; the client still returns success below, so a sneaking use
            // never places the block as usual, even when the build is refused.
            if (!context.getLevel().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                tryBuild(serverPlayer, context);
            }
            return InteractionResult.sidedSuccess(context.getLevel().isClientSide());
        }
        return super.useOn(context);
    }

    private void tryBuild(ServerPlayer player, UseOnContext context) {
        Level level = context.getLevel();
        ItemStack held = context.getItemInHand();
        int size = getSize(held);
        // The front is the reverse of the player's horizontal facing, so the controller faces back
        // toward the player.
        Direction front = context.getHorizontalDirection().getOpposite();
        ReactorBuilder.Plan plan = ReactorBuilder.plan(controllerPos(context.getClickedPos(), context.getClickedFace()), front, size);

        // The obstruction check runs before anything is charged, so a blocked build costs nothing.
        BlockPos blocked = ReactorBuilder.firstObstruction(level, plan);
        if (blocked != null) {
            player.displayClientMessage(Component.translatable("message.brinotro.reactor.blocked",
                    blocked.getX(), blocked.getY(), blocked.getZ()).withStyle(ChatFormatting.RED), true);
            return;
        }

        // a creative player raises it for free; others pay in shell parts
        Inventory inv = player.getInventory();
        // Creative players skip the material check and charges and get glass on every wall.
        boolean free = player.getAbilities().instabuild;
        Item casingItem = ModItems.REACTOR_CASING.get();
        Item glassItem = ModItems.REACTOR_GLASS.get();
        Item stabItem = ModItems.PLASMA_STABILIZER.get();
        int walls = plan.walls().size();
        // walls use glass while the player has it, casing for the rest
        int glassUse = free ? walls : Math.min(inv.countItem(glassItem), walls);
        int casingNeed = plan.casings().size() + (walls - glassUse);
        int stabNeed = plan.stabilizers().size();
        if (!free) {
            // Shortfalls clamp at 0 so surplus items never hide a shortage of the other part.
            int missingCasing = Math.max(0, casingNeed - inv.countItem(casingItem));
            int missingStab = Math.max(0, stabNeed - inv.countItem(stabItem));
            if (missingCasing > 0 || missingStab > 0) {
                player.displayClientMessage(Component.translatable("message.brinotro.reactor.missing",
                        missingCasing, missingStab, size, size, size).withStyle(ChatFormatting.RED), true);
                return;
            }
            // Each call removes exactly the counted amount, searching the inventory along with the
            // player's crafting grid.
            inv.clearOrCountMatchingItems(stack -> stack.is(casingItem), casingNeed, player.inventoryMenu.getCraftSlots());
            inv.clearOrCountMatchingItems(stack -> stack.is(glassItem), glassUse, player.inventoryMenu.getCraftSlots());
            inv.clearOrCountMatchingItems(stack -> stack.is(stabItem), stabNeed, player.inventoryMenu.getCraftSlots());
            // The held controller is used up because place sets a controller block at the planned
            // spot.
            held.shrink(1);
        }
        // Passing glassUse keeps the number of glass walls placed equal to the glass just taken.
        ReactorBuilder.place(level, plan, glassUse);
        player.displayClientMessage(Component.translatable("message.brinotro.reactor.built", size, size, size)
                .withStyle(ChatFormatting.GREEN), true);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        int size = getSize(stack);
        // A throwaway plan at the origin facing north, used only for the sizes of its part lists.
        ReactorBuilder.Plan plan = ReactorBuilder.plan(BlockPos.ZERO, Direction.NORTH, size);
        tooltip.add(Component.translatable("tooltip.brinotro.reactor.auto_size", size, size, size)
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        // These counts show walls separately; in survival, walls without glass are paid for with
        // extra casing.
        tooltip.add(Component.translatable("tooltip.brinotro.reactor.auto_needs",
                        plan.casings().size(), plan.walls().size(), plan.stabilizers().size())
                .withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("tooltip.brinotro.reactor.auto_build").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.brinotro.reactor.auto_cycle").withStyle(ChatFormatting.GRAY));
    }
}
