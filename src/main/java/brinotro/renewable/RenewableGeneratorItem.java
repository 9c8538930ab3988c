/*
 * Block item for renewable generators whose tooltip shows the configured base FE per tick with
 * thousands separators and two description lines for its kind. For solar panels it also shows
 * whether the stack carries the lunar lens component that RenewableBlockEntity writes into the
 * item.
 */
package brinotro.renewable;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;

import brinotro.config.PoeConfig;
import brinotro.registry.ModDataComponents;

public class RenewableGeneratorItem extends BlockItem {
    public RenewableGeneratorItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Blocks that are not a RenewableBlock get no extra lines.
        if (!(getBlock() instanceof RenewableBlock rb)) return;
        // The figure comes straight from config, without the upgrade scaling that maxRate applies.
        tooltip.add(Component.translatable("tooltip.brinotro.renewable.max", String.format("%,d", PoeConfig.renewableFe(rb.isSolar(), rb.getTier())))
                .withStyle(ChatFormatting.GREEN));
        String kind = rb.isSolar() ? "solar" : "wind";
        tooltip.add(Component.translatable("tooltip.brinotro.renewable." + kind + ".1").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.brinotro.renewable." + kind + ".2").withStyle(ChatFormatting.GRAY));
        if (rb.isSolar()) {
            boolean lens = stack.getOrDefault(ModDataComponents.LUNAR_LENS.get(), false);
            tooltip.add(Component.translatable(lens ? "tooltip.brinotro.renewable.lunar_on" : "tooltip.brinotro.renewable.lunar_off")
                    .withStyle(lens ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.DARK_GRAY));
        }
    }
}
