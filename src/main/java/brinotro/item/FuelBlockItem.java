package brinotro.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;

/** BlockItem for a tiered fuel block; the tooltip shows its burn time as a readable duration. */
public class FuelBlockItem extends BlockItem {
    private final int tier;

    public FuelBlockItem(Block block, int tier, Properties props) {
        super(block, props);
        this.tier = tier;
    }

    public int getTier() {
        return tier;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        // A burn time of zero or less adds no burn line, but the hint is still shown.
        int burn = stack.getBurnTime(RecipeType.SMELTING);
        if (burn > 0) {
            tip.add(Component.translatable("tooltip.brinotro.coal.burn_long", formatDuration(burn))
                    .withStyle(ChatFormatting.GOLD));
        }
        tip.add(Component.translatable("tooltip.brinotro.coal.block_hint").withStyle(ChatFormatting.GRAY));
    }

    /** Duration in game time: burn-time ticks readable as min/h/d at Minecraft time (20 ticks = 1 s). */
    public static String formatDuration(long ticks) {
        double s = ticks / 20.0;
        if (s < 3_600) return String.format("%.0f min", s / 60.0);
        // Values under 48 hours stay in hours, so the day format starts at 2.0 d.
        if (s < 172_800) return String.format("%.1f h", s / 3_600.0);
        return String.format("%.1f d", s / 86_400.0);
    }
}
