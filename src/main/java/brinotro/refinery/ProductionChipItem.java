/*
 * Defines a chip item with a tier fixed when it is constructed. Static helpers turn any tier into
 * slot count, batch size, energy per slot and processing ticks by reading a per-tier config entry
 * through PoeConfig.tierValue. The tooltip shows those four values for this chip's own tier.
 */
package brinotro.refinery;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import brinotro.config.PoeConfig;

/**
 * A production chip of a fixed {@link #getTier()}. All the numbers below scale with the tier.
 */
public class ProductionChipItem extends Item {
    /**
     * Set once in the constructor and never changed, so every stack of this item shares one tier.
     */
    private final int tier;

    public ProductionChipItem(int tier, Properties properties) {
        super(properties);
        this.tier = tier;
    }

    public int getTier() {
        return tier;
    }

    /**
     * Chip values by tier, read from the REFINERY_CHIP_* config entries.
     */
    public static int slots(int tier) {
        return PoeConfig.tierValue(PoeConfig.REFINERY_CHIP_SLOTS, tier);
    }

    public static int batch(int tier) {
        return PoeConfig.tierValue(PoeConfig.REFINERY_CHIP_BATCH, tier);
    }

    /** The energy cost per slot. */
    public static int energyPerSlot(int tier) {
        return PoeConfig.tierValue(PoeConfig.REFINERY_CHIP_ENERGY, tier);
    }

    public static int ticks(int tier) {
        return PoeConfig.tierValue(PoeConfig.REFINERY_CHIP_TICKS, tier);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.brinotro.production_chip.slots", slots(tier))
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.brinotro.production_chip.batch", batch(tier))
                .withStyle(ChatFormatting.GRAY));
        // "%,d" groups digits by the default locale, so 12000 shows as "12,000".
        tooltip.add(Component.translatable("tooltip.brinotro.production_chip.energy",
                String.format("%,d", energyPerSlot(tier))).withStyle(ChatFormatting.GRAY));
        // Ticks divided by 20 gives seconds at 20 ticks per second, so 50 ticks shows as "2.5".
        // Locale.ROOT keeps the decimal point as a dot.
        tooltip.add(Component.translatable("tooltip.brinotro.production_chip.time",
                String.format(Locale.ROOT, "%.1f", ticks(tier) / 20.0)).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.brinotro.production_chip.level", tier)
                .withStyle(ChatFormatting.DARK_AQUA));
    }
}
