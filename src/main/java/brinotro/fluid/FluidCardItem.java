/*
 * Defines an item tied to one FluidCardType, whose tooltip names the fluid that type resolves to,
 * or shows a red missing-fluid warning when it resolves to nothing, followed by a gray machine
 * hint.
 */
package brinotro.fluid;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.material.Fluid;

public class FluidCardItem extends Item {
    private final FluidCardType type;

    public FluidCardItem(FluidCardType type, Properties properties) {
        super(properties);
        this.type = type;
    }

    public FluidCardType getType() {
        return type;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Resolved on each tooltip render, so a soul lava card reflects the current config and
        // registries; a null result selects the missing line instead.
        var fluid = type.resolve();
        if (fluid != null) {
            tooltip.add(Component.translatable("tooltip.brinotro.fluid_card.generates", fluid.getFluidType().getDescription())
                    .withStyle(ChatFormatting.AQUA));
        } else {
            tooltip.add(Component.translatable("tooltip.brinotro.fluid_card.missing").withStyle(ChatFormatting.RED));
        }
        tooltip.add(Component.translatable("tooltip.brinotro.fluid_card.machine").withStyle(ChatFormatting.GRAY));
    }
}
