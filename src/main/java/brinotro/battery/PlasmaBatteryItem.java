package brinotro.battery;

import java.text.NumberFormat;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import brinotro.config.PoeConfig;
import brinotro.item.DescribedBlockItem;
import brinotro.machine.TierColors;
import brinotro.registry.ModDataComponents;

/**
 * Plasma Battery item. Beyond the normal block item it carries its stored charge:
 * the {@code BATTERY_ENERGY} component (written by the block entity on break and applied on
 * place) drives both the durability bar and the tooltip's "stored/capacity" readout.
 */
public class PlasmaBatteryItem extends brinotro.item.DescribedBlockItem {
    private final int tier;

    public PlasmaBatteryItem(PlasmaBatteryBlock block, Properties properties) {
        super(block, properties);
        this.tier = block.getTier();
    }

    public int getTier() {
        return tier;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // A stack without the component reads as empty.
        long stored = stack.getOrDefault(ModDataComponents.BATTERY_ENERGY.get(), 0L);
        // Locale-grouped integers keep large capacities readable.
        NumberFormat format = NumberFormat.getIntegerInstance();
        tooltip.add(Component.translatable("gui.brinotro.energy_long",
                        format.format(stored), format.format(PoeConfig.batteryCapacity(tier)))
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.translatable("tooltip.brinotro.battery.transfer",
                        format.format(PoeConfig.batteryTransfer(tier)))
                .withStyle(ChatFormatting.DARK_AQUA));
        // base class appends its own tooltip lines
        super.appendHoverText(stack, context, tooltip, flag);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The bar is hidden for an empty battery.
        return stack.getOrDefault(ModDataComponents.BATTERY_ENERGY.get(), 0L) > 0L;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // A minimum of 1 avoids division by zero for a capacity of zero or less.
        long capacity = Math.max(1L, PoeConfig.batteryCapacity(tier));
        long stored = stack.getOrDefault(ModDataComponents.BATTERY_ENERGY.get(), 0L);
        // 13 is the full bar width in pixels. For example, 500 of 2000 gives round(3.25) = 3.
        return (int) Math.round(13D * Math.min(1D, (double) stored / capacity));
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return TierColors.rgb(tier);
    }
}
