/*
 * Defines the tier core item, whose only state is the tier fixed at construction. Its tooltip
 * passes the tier to the slots line, shows the configured per-tick energy for that tier and adds
 * hint lines that depend on the tier. Using it on a block hands the work to the refinery entity
 * found there, which levels itself up on the server.
 */
package brinotro.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;

import brinotro.config.PoeConfig;
import brinotro.refinery.OreRefineryBlock;
import brinotro.refinery.OreRefineryBlockEntity;

/**
 * Tier core: the tooltip lists the slots and per-tick energy of its tier; used on an ore refinery it
 * levels the refinery up.
 */
public class TierCoreItem extends Item {
    private final int tier;

    public TierCoreItem(int tier, Properties props) {
        super(props);
        this.tier = tier;
    }

    public int getTier() {
        return tier;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.translatable("tooltip.brinotro.tier_core.slots", tier).withStyle(ChatFormatting.GRAY));
        tip.add(Component.translatable("tooltip.brinotro.tier_core.energy",
                String.format("%,d", PoeConfig.energyPerTick(tier))).withStyle(ChatFormatting.GRAY));
        // The structure line appears only when REQUIRED_FOR_TIER is positive and this tier reaches
        // it; a value of 0 or less hides the line for every tier.
        int req = PoeConfig.REQUIRED_FOR_TIER.get();
        if (req > 0 && tier >= req) {
            tip.add(Component.translatable("tooltip.brinotro.tier_core.structure")
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        tip.add(Component.translatable("tooltip.brinotro.tier_core.hint").withStyle(ChatFormatting.DARK_GRAY));
        // Tier 1 cores get no refinery line.
        if (tier >= 2) {
            tip.add(Component.translatable("tooltip.brinotro.tier_core.refinery", tier)
                    .withStyle(ChatFormatting.DARK_AQUA));
        }
    }

    /** Using the core on an existing refinery levels it up (see {@link brinotro.refinery.OreRefineryBlockEntity#levelUp}). */
    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        OreRefineryBlockEntity be = OreRefineryBlock.refineryAt(ctx.getLevel(), ctx.getClickedPos());
        // When the clicked block holds no refinery, or no player started the use, the default item
        // behaviour runs instead.
        if (be == null || ctx.getPlayer() == null) return super.useOn(ctx);
        // Leveling runs only on the server, while sidedSuccess still reports success on the client
        // side. The player's shift state is passed on to levelUp as a flag.
        if (!ctx.getLevel().isClientSide()) {
            be.levelUp(ctx.getPlayer(), ctx.getItemInHand(), ctx.getPlayer().isShiftKeyDown());
        }
        return InteractionResult.sidedSuccess(ctx.getLevel().isClientSide());
    }
}
