/*
 * Shows the refinery level stored on the controller item in its tooltip, after the lines the
 * described-block base adds.
 */
package brinotro.refinery;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import brinotro.item.DescribedBlockItem;
import brinotro.registry.ModDataComponents;

/** Item of the Refinery controller; carries the refinery's level when it is broken. */
public class OreRefineryItem extends DescribedBlockItem {

    public OreRefineryItem(OreRefineryBlock block, Properties properties) {
        super(block, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // getOrDefault yields 1 when the stack carries no REFINERY_LEVEL, so a stack without that
        // data still shows level 1; the number is the translation's argument.
        tooltip.add(Component.translatable("tooltip.brinotro.ore_refinery.level",
                stack.getOrDefault(ModDataComponents.REFINERY_LEVEL.get(), 1)).withStyle(ChatFormatting.AQUA));
    }
}
