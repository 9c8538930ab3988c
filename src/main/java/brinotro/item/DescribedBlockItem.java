/*
 * Adds a gray description line to the tooltip of a block item. The translation key is built from
 * the item's own description id plus ".desc", so each block only needs that extra language entry.
 */
package brinotro.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;

/**
 * Block item with a description line in the tooltip, from the block's {@code <descriptionId>.desc}
 * key.
 */
public class DescribedBlockItem extends BlockItem {

    public DescribedBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // The line is appended after the base tooltip lines, so it appears below them. A missing
        // translation shows the raw key text.
        tooltip.add(Component.translatable(getDescriptionId() + ".desc").withStyle(ChatFormatting.GRAY));
    }
}
