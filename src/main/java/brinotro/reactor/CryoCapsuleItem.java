/*
 * Cryo capsule item whose only state is its tier. The tooltip shows the tier, then the heat from
 * ReactorCoolants.itemHeat for the stack, falling back to CellValues.cryoHeat for the tier.
 */
package brinotro.reactor;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import brinotro.machine.MachineReport;

/**
 * Cápsula criogênica. O item guarda só o tier; o calor mostrado vem do
 * stack ou, na falta dele, do config do tier.
 */
public class CryoCapsuleItem extends Item {

    private final int tier;

    public CryoCapsuleItem(int tier, Properties properties) {
        super(properties);
        this.tier = tier;
    }

    public int getTier() {
        return tier;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        // A result of zero or less counts as "no stack value". In that case the configured heat
        // for the tier is shown, for example 128000 for tier 2 when the config cannot be read.
        int heat = ReactorCoolants.itemHeat(stack);
        // Tier 2 and above is shown in gold, lower tiers in gray.
        tooltip.add(Component.translatable("tooltip.brinotro.cell_tier", tier)
                .withStyle(tier >= 2 ? ChatFormatting.GOLD : ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.brinotro.cryo_capsule.1",
                        MachineReport.formatNumber(heat > 0 ? (long) heat : CellValues.cryoHeat(tier)))
                .withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.brinotro.cryo_capsule.2")
                .withStyle(ChatFormatting.GRAY));
    }
}
