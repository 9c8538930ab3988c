package brinotro.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.RecipeType;

/** Tiered energized coal; the tooltip shows its burn time in seconds and in coal equivalents. */
public class EnergizedCoalItem extends Item {
    /** Burn time of one coal, used to express the burn time in coal equivalents. */
    private static final int COAL_BURN_TIME = 1_600;

    private final int tier;

    public EnergizedCoalItem(int tier, Properties props) {
        super(props);
        this.tier = tier;
    }

    public int getTier() {
        return tier;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        // The burn time comes from the stack's fuel value, not from tier.
        int burn = stack.getBurnTime(RecipeType.SMELTING);
        if (burn > 0) {
            // Both numbers round to whole values. Example: 3,200 ticks shows "160" seconds and "2"
            // coal.
            tip.add(Component.translatable("tooltip.brinotro.coal.burn",
                    String.format("%.0f", burn / 20.0),
                    String.format("%.0f", burn / (double) COAL_BURN_TIME))
                    .withStyle(ChatFormatting.GOLD));
        }
        tip.add(Component.translatable("tooltip.brinotro.coal.hint").withStyle(ChatFormatting.GRAY));
    }
}
