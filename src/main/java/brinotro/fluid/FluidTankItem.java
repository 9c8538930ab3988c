package brinotro.fluid;

import java.text.NumberFormat;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;

import brinotro.config.PoeConfig;
import brinotro.item.DescribedBlockItem;
import brinotro.machine.TierColors;
import brinotro.registry.ModDataComponents;

// Block item for the fluid tanks: it carries the contents (TANK_FLUID) so the fill survives being
// picked up/moved and re-applies on place, and its tooltip shows the tank size, fluid and transfer limit.
public class FluidTankItem extends DescribedBlockItem {

    private final int tier;

    public FluidTankItem(FluidTankBlock block, Item.Properties properties) {
        super(block, properties);
        // The tier is fixed from the block when the item is made. The tooltip and the bar never
        // read a block entity.
        this.tier = block.getTier();
    }

    public int getTier() {
        return tier;
    }

    private static FluidStack contents(ItemStack stack) {
        // A stack without the component counts as empty.
        return stack.getOrDefault(ModDataComponents.TANK_FLUID.get(), SimpleFluidContent.EMPTY).copy();
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        NumberFormat format = NumberFormat.getIntegerInstance();
        FluidStack fluid = contents(stack);
        Component fluidName = fluid.isEmpty() ? Component.translatable("gui.brinotro.fluid.empty") : fluid.getHoverName();
        // Capacity and transfer come from the config for this tier. Transfer is shown before any
        // upgrade scaling.
        tooltip.add(Component.translatable("tooltip.brinotro.tank.contents", fluidName, format.format(fluid.getAmount()), format.format(PoeConfig.tankCapacity(tier))).withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.brinotro.tank.transfer", format.format(PoeConfig.tankTransfer(tier))).withStyle(ChatFormatting.DARK_AQUA));
        super.appendHoverText(stack, context, tooltip, flag);
    }

    // The item's fluid bar: shown only when there's fluid, drawn in the tier colour for the fill fraction.

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return !contents(stack).isEmpty();
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        FluidStack fluid = contents(stack);
        // 13 is the full bar width. 4,000 of 16,000 gives round(3.25) = 3. The min keeps contents
        // over capacity from overflowing the bar, and the max avoids dividing by zero.
        return (int) Math.round(13 * Math.min(1.0, (double) fluid.getAmount() / Math.max(1, PoeConfig.tankCapacity(tier))));
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return TierColors.rgb(tier);
    }
}
