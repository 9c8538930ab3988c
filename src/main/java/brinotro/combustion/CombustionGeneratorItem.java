/*
 * Block item for a combustion generator that stores its block's tier when created. Its tooltip
 * starts with a gold line showing the configured FE per tick and efficiency for that tier,
 * followed by the inherited description.
 */
package brinotro.combustion;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import brinotro.config.PoeConfig;
import brinotro.item.DescribedBlockItem;

public class CombustionGeneratorItem extends DescribedBlockItem {
	private final int tier;

	public CombustionGeneratorItem(CombustionGeneratorBlock block, Properties properties) {
		super(block, properties);
		this.tier = block.getTier();
	}

	public int getTier() {
		return tier;
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		// Shows the base config values for the tier, without upgrade scaling, with efficiency to
		// two decimals (e.g. 1.5 shows as "1.50").
		tooltip.add(Component.translatable("tooltip.brinotro.combustion.stats",
				PoeConfig.combustionFePerTick(tier),
				"%.2f".formatted(PoeConfig.combustionEfficiency(tier)))
				.withStyle(ChatFormatting.GOLD));
		super.appendHoverText(stack, context, tooltip, flag);
	}
}
