/*
 * Builds the upgrade card item, where each instance holds one card type and one level.
 * appendHoverText assembles the effect sentence, the list of machines the card works in, any
 * conflicting card and a stacking note. effectText switches over every card type and reads its
 * numbers from the config on each call, so a changed config value shows on the next tooltip.
 */
package brinotro.item;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import brinotro.config.PoeConfig;
import brinotro.machine.MachineType;
import brinotro.planter.PlanterCards;

/** One item per (upgrade type × level); tooltip numbers are read from the config. */
public class UpgradeCardItem extends Item {
    private final CardType type;
    private final int level;

    public UpgradeCardItem(CardType type, int level, Properties props) {
        super(props);
        this.type = type;
        this.level = level;
    }

    public CardType getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        tip.add(effectText().withStyle(ChatFormatting.AQUA));
        // When the card's set covers every machine type, a single translated "all machines" word
        // stands in for the list. Otherwise each machine is translated by its lowercased enum name
        // and the names are joined with commas.
        String machines = type.getMachines().size() == MachineType.values().length
                ? Component.translatable("tooltip.brinotro.card.all_machines").getString()
                : type.getMachines().stream()
                        .map(m -> Component.translatable("machine_type.brinotro." + m.name().toLowerCase()).getString())
                        .collect(Collectors.joining(", "));
        // Cards the planter accepts also list the planter; machines are appended, not substituted.
        if (PlanterCards.ACCEPTED.contains(type)) {
            String planter = Component.translatable("block.brinotro.planter").getString();
            // A card with no machines shows the planter on its own, so the text never starts with
            // a comma.
            machines = type.getMachines().isEmpty() ? planter : machines + ", " + planter;
        }
        // Speed and efficiency cards replace the machine list with a dedicated line.
        if (type == CardType.SPEED || type == CardType.EFFICIENCY) {
            // This step runs after the planter step, so any planter mention is dropped for these
            // two types.
            machines = Component.translatable(type == CardType.SPEED
                    ? "tooltip.brinotro.card.speed_everywhere"
                    : "tooltip.brinotro.card.efficiency_everywhere").getString();
        }
        tip.add(Component.translatable("tooltip.brinotro.card.machines", machines).withStyle(ChatFormatting.GRAY));
        // Only FORTUNE and SILK_TOUCH have a conflicting card, so only they get the red line.
        CardType inc = type.getIncompatible();
        if (inc != null) {
            tip.add(Component.translatable("tooltip.brinotro.card.incompatible", inc.getDisplayName())
                    .withStyle(ChatFormatting.RED));
        }
        // Both branches pass the configured stack limit. CardMath.stackable is false for
        // SILK_TOUCH, SMELTER, SEED_FILTER and COMPOSTING, and true for the other card types.
        tip.add((CardMath.stackable(stack)
                ? Component.translatable("tooltip.brinotro.card.unique", PoeConfig.CARD_MAX_STACK.get())
                : Component.translatable("tooltip.brinotro.card.single", PoeConfig.CARD_MAX_STACK.get()))
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    /** Effect sentence: numbers read from config fresh per tooltip. */
    public MutableComponent effectText() {
        String key = "tooltip.brinotro.card.effect." + type.getId();
        return switch (type) {
            // SPEED fills two placeholders: the time factor and the energy factor for this level.
            case SPEED -> Component.translatable(key, fmt(PoeConfig.speedTime(level)), fmt(PoeConfig.speedEnergy(level)));
            // Energy factor only rises when energy is proportional; otherwise it stays at 1×.
            case STACK -> Component.translatable(key, PoeConfig.stackMultiplier(level),
                    PoeConfig.STACK_ENERGY_PROPORTIONAL.get() ? PoeConfig.stackMultiplier(level) : 1);
            case FORTUNE -> Component.translatable(key, PoeConfig.fortuneLevel(level));
            // Looting passes the same level twice, filling two placeholders in the translation.
            case LOOTING -> Component.translatable(key, PoeConfig.lootingLevel(level), PoeConfig.lootingLevel(level));
            case SMELTER -> Component.translatable(key, fmt(PoeConfig.SMELTER_ENERGY.get()));
            case SILK_TOUCH -> Component.translatable(key, fmt(PoeConfig.SILK_TOUCH_ENERGY.get()));
            case EFFICIENCY -> Component.translatable(key, fmt(PoeConfig.efficiency(level)));
            // The energy figure is level × configured per-card energy × 100; for example, level 2
            // with 0.25 gives 50, printed as "50".
            case ABUNDANT_HARVEST -> Component.translatable(key, level,
                    fmt(level * PoeConfig.PLANTER_HARVEST_CARD_ENERGY.get() * 100));
            case SEED_FILTER -> Component.translatable(key, PoeConfig.PLANTER_SEED_RESERVE.get());
            case COMPOSTING -> Component.translatable(key, PoeConfig.PLANTER_COMPOST_RATIO.get());
        };
    }

    /** Config doubles print without a trailing ".0" when whole, otherwise with two decimals. */
    private static String fmt(double v) {
        // For example, 2.0 prints as 2 and 1.5 prints as 1.50.
        return v == Math.floor(v) ? String.valueOf((int) v) : String.format("%.2f", v);
    }
}
