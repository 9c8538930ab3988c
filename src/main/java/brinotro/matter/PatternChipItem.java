package brinotro.matter;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;

import brinotro.registry.ModDataComponents;

/**
 * Chip de Padrão: guarda o id de um item alvo; em branco até ser gravado. O
 * tooltip mostra o alvo e o valor dele em Matéria.
 */
public class PatternChipItem extends Item {

    public PatternChipItem(Properties properties) {
        super(properties);
    }

    /** O item alvo gravado no chip, ou {@code null} se o chip está em branco. */
    @Nullable
    public static Item pattern(ItemStack chip) {
        // No component means the chip was never recorded.
        ResourceLocation id = chip.get(ModDataComponents.MATTER_PATTERN.get());
        if (id == null) return null;
        // The item registry returns air for an unknown id, so a chip pointing at an item no longer
        // registered reads as blank.
        Item item = BuiltInRegistries.ITEM.get(id);
        return item == Items.AIR ? null : item;
    }

    public static void setPattern(ItemStack chip, Item item) {
        chip.set(ModDataComponents.MATTER_PATTERN.get(), BuiltInRegistries.ITEM.getKey(item));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        Item item = pattern(stack);
        if (item == null) {
            tooltip.add(Component.translatable("tooltip.brinotro.pattern_chip.blank")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        tooltip.add(Component.translatable("tooltip.brinotro.pattern_chip.item", item.getDescription())
                .withStyle(ChatFormatting.AQUA));
        // The cost is read live from the current values, so it follows reloads and shows 0 for a
        // blocked item.
        tooltip.add(Component.translatable("tooltip.brinotro.pattern_chip.cost", MatterValues.value(item))
                .withStyle(ChatFormatting.LIGHT_PURPLE));
    }
}
