package brinotro.reactor;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Célula de plasma. O item guarda só o tier; duração e multiplicador vêm
 * da tabela de combustíveis ou, na falta dela, do config do tier.
 */
public class PlasmaCellItem extends Item {

    private final int tier;

    public PlasmaCellItem(int tier, Properties properties) {
        super(properties);
        this.tier = tier;
    }

    public int getTier() {
        return tier;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.brinotro.cell_tier", tier)
                .withStyle(tier >= 2 ? ChatFormatting.GOLD : ChatFormatting.GRAY));
        // Entrada da tabela de combustíveis tem prioridade sobre os valores do tier.
        PlasmaFuelManager.Fuel instance = PlasmaFuelManager.get(stack);
        // A stack with no fuel-table entry shows the tier's configured duration with multiplier
        // 1.0.
        int ticks = instance != null ? instance.duration() : CellValues.plasmaTicks(tier);
        double multiplier = instance != null ? instance.multiplier() : 1.0;
        // Integer division to seconds, so 3000 ticks shows 150 and 30 ticks shows 1. Locale.ROOT
        // keeps the decimal point the same in every client locale.
        tooltip.add(Component.translatable("tooltip.brinotro.plasma_cell.fuel",
                        ticks / 20, String.format(Locale.ROOT, "%.1f", multiplier))
                .withStyle(ChatFormatting.LIGHT_PURPLE));
    }
}
